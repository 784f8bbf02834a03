/*
 * Draws selectable tag rows on the item_style_list layout and keeps the selection in map_tag,
 * keyed by tag id. Each bind sets the check mark and the item's status, "OK" or "DELETED", from
 * map membership. A click toggles all three in place and flips is_changed.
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
import com.dravirix.neirushop.api.model.TagItemData;

import java.util.List;
import java.util.Map;

public class TagsListAdapter extends BaseAdapter {
	private Context context;
	private List<TagItemData> list;
	/**
	 * Not created here: the caller must assign it before the list is drawn, because getView and
	 * the click handler use it without a null check.
	 */
	public Map<String, TagItemData> map_tag;
	public TagsListAdapter(List<TagItemData> list, Context context) {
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
		final TagItemData data=list.get(position);
		textview_stylename_styleitem.setText(data.getTag_name());
		// Check mark and status are rebuilt from the map on every bind, since a recycled row may
		// have shown another tag.
		if(map_tag.containsKey(data.getTag_id())){
			imageview_chose_styleitem.setVisibility(ImageView.VISIBLE);
			data.status="OK";
		}else{
			imageview_chose_styleitem.setVisibility(ImageView.INVISIBLE);
			data.status="DELETED";
		}
		convertview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(map_tag.containsKey(data.getTag_id())){
					imageview_chose_styleitem.setVisibility(ImageView.INVISIBLE);
					map_tag.remove(data.getTag_id());
					data.status="DELETED";
				}else{
					imageview_chose_styleitem.setVisibility(ImageView.VISIBLE);
					map_tag.put(data.getTag_id(), data);
					data.status="OK";
				}
				// Flips on each click, so it differs from its starting value only after an odd
				// number of clicks.
				data.is_changed=!data.is_changed?true:false;
			}
		});
		return convertview;
	}
}
