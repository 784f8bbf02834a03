/*
 * Lists map search results (Baidu PoiInfo entries) as name-and-address rows and turns a tap on a
 * row into the hosting activity's result. The caller fills _listData, and getView binds each
 * recycled row through a ViewHolder tag. Each bind installs a click listener that copies the
 * tapped entry's name, address and coordinates into the activity's launching intent, sets
 * RESULT_OK and finishes the activity.
 */
package com.dravirix.neirushop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dravirix.neirushop.R;

import java.util.ArrayList;
import java.util.List;

public class MapSearchListDataAdapter extends BaseAdapter {
	/**
	 * Public so the caller can fill or replace it; the adapter only reads it, and a null list
	 * shows as zero rows.
	 */
	public List<PoiInfo> _listData;
	private LayoutInflater inflater;
	private Activity activity;

	public MapSearchListDataAdapter(Context context, Activity activity) {
		inflater = LayoutInflater.from(context);
		_listData = new ArrayList<PoiInfo>();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return _listData == null ? 0 : _listData.size();
	}

	@Override
	public Object getItem(int position) {
		return _listData == null ? null : _listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return _listData == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.common_map_search_item, null);
			holder.linearlayout = (LinearLayout) convertView.findViewById(R.id.linearlayout);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(_listData.get(position).name);
		holder.address.setText(_listData.get(position).address);
		holder.linearlayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Reuses the intent that started the activity, so its existing extras go back with
				// the result and same-named keys are overwritten by putExtras.
				Intent intent = activity.getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("name", _listData.get(position).name);
				bundle.putString("detail", _listData.get(position).address);
				// The coordinates go out as strings built by concatenating the double, so 31.5
				// becomes "31.5"; location must be non-null here or the tap throws.
				bundle.putString("latitude", ""+_listData.get(position).location.latitude);
				bundle.putString("longitude", ""+_listData.get(position).location.longitude);
				intent.putExtras(bundle);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		private LinearLayout linearlayout;
		private TextView name;
		private TextView address;
	}
}
