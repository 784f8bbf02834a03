/*
 * Draws selectable style rows and keeps the selection in map_style, keyed by style id. Each bind
 * sets the check mark and the item's status from map membership. A click toggles the membership,
 * check mark and status on the spot, and flips is_changed.
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.StyleData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyleListAdapter extends BaseAdapter {
	private Context context;
	private List<StyleData> list;
	/**
	 * Public so the caller can seed the current selection and read it back; the values are the
	 * StyleData objects from the list.
	 */
	public Map<String, StyleData> map_style=new HashMap<String,StyleData>();

	public StyleListAdapter(List<StyleData> list, Context context) {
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
	public View getView(final int position, View convertview, ViewGroup parent) {
		if(convertview==null){
			convertview=LayoutInflater.from(context).inflate(R.layout.item_style_list, null);
		}
		final TextView textview_stylename_styleitem=(TextView) convertview.findViewById(R.id.textview_stylename_styleitem);
		final ImageView imageview_chose_styleitem=(ImageView) convertview.findViewById(R.id.imageview_chose_styleitem);
		final StyleData data=list.get(position);
		textview_stylename_styleitem.setText(data.getStyle_name());
		// Status follows the map, "OK" when selected and "DELETE" when not. It is written onto the
		// shared StyleData each time the row is drawn, since a recycled row may have shown another
		// style.
		if(map_style.containsKey(data.getStyle_id())){
			imageview_chose_styleitem.setVisibility(ImageView.VISIBLE);
			data.status="OK";
		}else{
			imageview_chose_styleitem.setVisibility(ImageView.INVISIBLE);
			data.status="DELETE";
		}
		convertview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(map_style.containsKey(data.getStyle_id())){
					imageview_chose_styleitem.setVisibility(ImageView.INVISIBLE);
					data.status="DELETE";
					map_style.remove(data.getStyle_id());
				}else{
					imageview_chose_styleitem.setVisibility(ImageView.VISIBLE);
					data.status="OK";
					map_style.put(data.getStyle_id(), list.get(position));
				}
				// Flips on every click, so an even number of clicks returns it to where it
				// started. For example, selecting and then unselecting leaves it false if it began
				// false.
				data.is_changed=!data.is_changed?true:false;
			}
		});
		return convertview;
	}

}
