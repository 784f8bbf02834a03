/*
 * Shows categories as a list in which tapping a row toggles it in or out of a selection. The
 * selection is the public map_cat, keyed by category id, which the caller must set before any row
 * is bound. Each row reads the map to show or hide its check mark, and each tap updates the map.
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.CatData;

import java.util.List;
import java.util.Map;

public class CatListAdapter extends BaseAdapter {
	private Context context;
	private List<CatData> list;
	public Map<String,CatData> map_cat;
	public CatListAdapter(List<CatData> list,Context context) {
		this.list=list;
		this.context=context;
	}
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_style_list, null);
		}
		TextView textview_stylename_styleitem = (TextView) convertView.findViewById(R.id.textview_stylename_styleitem);
		final ImageView imageview_chose_styleitem = (ImageView) convertView.findViewById(R.id.imageview_chose_styleitem);
		final CatData data = list.get(position);
		
		textview_stylename_styleitem.setText(data.getCat_name());
		// The mark is set on every bind, so a recycled row shows the state of its current
		// category.
		if (map_cat.containsKey(data.getCat_id())) {
			imageview_chose_styleitem.setVisibility(View.VISIBLE);
		}else {
			imageview_chose_styleitem.setVisibility(View.INVISIBLE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap changes the map and this row's mark directly, without notifying the
				// adapter.
				if (map_cat.containsKey(data.getCat_id())) {
					imageview_chose_styleitem.setVisibility(View.INVISIBLE);
					map_cat.remove(data.getCat_id());
				}else {
					imageview_chose_styleitem.setVisibility(View.VISIBLE);
					map_cat.put(data.getCat_id(), data);
				}
			}
		});
		
		return convertView;
	}

}
