/*
 * Shows a list of ShopCenterItemData as icon-and-text rows from common_shop_center_item, reusing
 * recycled rows through a holder kept in the view tag.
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
import com.dravirix.neirushop.api.model.ShopCenterItemData;

import java.util.ArrayList;
import java.util.List;

public class ShopCenterAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty and is filled by the caller through this public field. getImage must return a
	 * drawable resource id, because the value goes to setImageResource.
	 */
	public List<ShopCenterItemData> listdata=new ArrayList<ShopCenterItemData>();
	public ShopCenterAdapter(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemView itemview;
		if (convertView == null) {
			itemview=new ItemView();
			convertView=LayoutInflater.from(context).inflate(R.layout.common_shop_center_item, null);
			// The 10-pixel padding on each side is set only when a row is inflated; recycled rows
			// keep it from then on.
			convertView.setPadding(10, 10, 10, 10);
			itemview.image=(ImageView) convertView.findViewById(R.id.iv_item_image);
			itemview.text=(TextView) convertView.findViewById(R.id.tv_item_text);
			convertView.setTag(itemview);
		} else{
			itemview=(ItemView)convertView.getTag();
		}
		itemview.image.setImageResource(listdata.get(position).getImage());
		itemview.text.setText(listdata.get(position).getText());
		return convertView;
	}
	/**
	 * Holds the row's two views found at inflation, so reused rows skip findViewById.
	 */
	class ItemView{
		public ImageView image;
		public TextView text;
	}
}
