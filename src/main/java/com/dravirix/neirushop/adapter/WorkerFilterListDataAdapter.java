/*
 * Adapts the worker filter options to item_worker_filter rows, each with a name and an underline.
 * The selected position is fixed when the adapter is built, so moving the highlight needs a new
 * adapter.
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.WorkerFilterData;

import java.util.ArrayList;
import java.util.List;

/**
 * 技师筛选列表: one worker name per row; the row at the position given at creation is drawn
 * selected (orange text and line).
 */
public class WorkerFilterListDataAdapter extends BaseAdapter {
	public List<WorkerFilterData> _listData = new ArrayList<WorkerFilterData>();
	private Context context;
	private int selectedPosition;

	public WorkerFilterListDataAdapter(Context context, int selectedPosition) {
		this.context = context;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		// _listData is public and filled by the caller, who must notify the adapter after changing
		// it.
		return _listData.size();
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
		// There is no view holder, so both child views are looked up again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_worker_filter, null);
		}
		TextView value = (TextView) convertView.findViewById(R.id.value);
		View line = convertView.findViewById(R.id.line);
		value.setText(_listData.get(position).getWorker_name());
		// Both branches set both colours because rows are recycled; otherwise a row drawn selected
		// would keep its orange when reused for another position.
		if (position == selectedPosition) {
			value.setTextColor(context.getResources().getColor(R.color.text_color_orange));
			line.setBackgroundColor(context.getResources().getColor(R.color.text_color_orange));
		} else {
			value.setTextColor(context.getResources().getColor(R.color.text_color_gary));
			line.setBackgroundColor(context.getResources().getColor(R.color.line_color));
		}
		return convertView;
	}

}
