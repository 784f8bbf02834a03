/*
 * Shows a worker's hourly time slots for one day, colouring and labelling each row by its status
 * string. Slots at or before the current hour are shown as expired when date equals today, and
 * their clicks are swallowed.
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.TimeItemData;

import java.util.Calendar;
import java.util.List;

public class WorkerAvaliabletimeAdapter extends BaseAdapter {
	private Context context;
	private List<TimeItemData> list;
	/**
	 * The day being shown, in yyyy-MM-dd form. It must be set before any slot at or before the
	 * current hour is drawn, because it is compared without a null check.
	 */
	public String date;


	public WorkerAvaliabletimeAdapter(List<TimeItemData> list, Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no state from an
		// earlier row carries over.
		View view=LayoutInflater.from(context).inflate(R.layout.item_avaliabletime, null);
		TextView tvTime=(TextView) view.findViewById(R.id.textview_time_item);
		TextView tvState=(TextView) view.findViewById(R.id.textview_state_item);
		// Time holds only the hour, so "9" shows as "9:00".
		tvTime.setText(list.get(position).getTime()+":00");
		// A status not matched below leaves the row with the layout's default background and state
		// text.
		if(list.get(position).getStatus().equals("INIT")){
			view.setBackgroundResource(R.color.common_title_bar_bg);
			tvState.setText("空闲");
		}else if(list.get(position).getStatus().equals("LOCKED")){
			view.setBackgroundResource(R.color.zongse);
			tvState.setText("已锁定");
		}else if(list.get(position).getStatus().equals("BOOKED")){
			view.setBackgroundResource(R.color.pink);
			tvState.setText("已预约");
		}else if(list.get(position).getStatus().equals("REST")){
			view.setBackgroundResource(R.color.light_gray);
			tvState.setText("休息");
		}else if (list.get(position).getStatus().equals("WORKING")) {
			view.setBackgroundColor(Color.RED);
			tvState.setText("工作中");
		}else if (list.get(position).getStatus().equals("TO_SET")) {
			view.setBackgroundResource(R.color.linegreen);
			tvState.setText("未排班");
		}
		// Example: at 14:30 today, slot "14" has hour 14 <= 14 and is marked expired, while slot
		// "15" is not; on any other date neither slot changes.
		int hour=Integer.parseInt(list.get(position).getTime().trim());
		if(hour<=Calendar.getInstance().get(Calendar.HOUR_OF_DAY)){
			if(date.equals(DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()).toString())){
				view.setBackgroundResource(R.color.white_gray);
				tvState.setText("已过期");
				// swallow clicks on expired time slots
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
					}
				});
			}
		}
		return view;
	}
}
