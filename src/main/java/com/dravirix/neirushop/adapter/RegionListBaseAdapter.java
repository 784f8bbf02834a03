/*
 * Adapts a list of region items to item_region_list rows, each showing the item's name. T is bound
 * to AllRegionItemData so all three levels share getRegion_name().
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.AllRegionItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the region picker (cities, districts or business areas). The caller sets _listData
 * and selectPosition and notifies; the selected row is shown in orange.
 */
public class RegionListBaseAdapter<T extends AllRegionItemData> extends BaseAdapter {
	public List<T> _listData = new ArrayList<T>();
	/**
	 * Not checked against the list size; a value past the end simply leaves no row highlighted.
	 */
	public int selectPosition = 0;
	private Context context;

	public RegionListBaseAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A caller may set _listData to null; the list then shows no rows, so getItem and getView
		// are never asked for one.
		return _listData == null ? 0 : _listData.size();
	}

	@Override
	public Object getItem(int position) {
		return _listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_region_list, null);
		}
		TextView region_name = (TextView) convertView.findViewById(R.id.region_name);
		region_name.setText(_listData.get(position).getRegion_name());
		region_name.setTextColor(context.getResources().getColor(
				position == selectPosition ? R.color.text_color_orange : R.color.text_color_gary));
		return convertView;
	}

}
