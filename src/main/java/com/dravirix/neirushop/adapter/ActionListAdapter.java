/*
 * Binds a list of shop activities into rows, each with a title, an image sized to the screen, and
 * buttons to put the activity online or offline, edit it or delete it. Editing and going online
 * open AddActionActivity for a result, passing the activity id and an "up" flag. Going offline and
 * deleting first ask for confirmation, then pass a task id, the activity id and a JSON body to the
 * hosting ActionListActivity. The is_expire flag fixes which of the online or offline actions
 * every row offers.
 */
package com.dravirix.neirushop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.ActionListActivity;
import com.dravirix.neirushop.activity.AddActionActivity;
import com.dravirix.neirushop.api.model.ActionListData;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.util.DialogUtils;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionListAdapter extends BaseAdapter {
	private Context mcontext;
	private List<ActionListData> list_action;
	/**
	 * True for expired activities, whose button brings them back online; false for live ones,
	 * whose button takes them offline.
	 */
	private boolean is_expire;
	private LoadImageTask loadImageTask;
	
	public ActionListAdapter(List<ActionListData> list,Context context,boolean is_expire) {
		this.list_action=list;
		this.mcontext=context;
		this.is_expire=is_expire;
		loadImageTask = new LoadImageTask();
	}
	
	/**
	 * Clears the shared list in place without notifying, so the caller must call
	 * notifyDataSetChanged for the view to show the empty list.
	 */
	public void removeActionList(){
		list_action.clear();
	}
	
	@Override
	public int getCount() {
		return list_action.size();
	}
	@Override
	public Object getItem(int position) {
		return list_action.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A holder is filled and tagged only when a new row is inflated; a recycled row reuses the
		// holder already in its tag.
		mholder holder = new mholder();
		if (convertView==null) {
			convertView=LayoutInflater.from(mcontext).inflate(R.layout.item_action_list, null);
			holder.imageview_action_bg = (ImageView) convertView.findViewById(R.id.imageview_action_bg);
			holder.textview_action_title = (TextView) convertView.findViewById(R.id.textview_action_title);
			holder.textview_up_down = (TextView) convertView.findViewById(R.id.textview_up_down);
			holder.textview_edit = (TextView) convertView.findViewById(R.id.textview_edit);
			holder.textview_delete = (TextView) convertView.findViewById(R.id.textview_delete);

			convertView.setTag(holder);
		}
		mholder viewHolder = (mholder) convertView.getTag();
		viewHolder.textview_action_title.setText(list_action.get(position).getTitle());
		
		ViewGroup.LayoutParams lp = viewHolder.imageview_action_bg.getLayoutParams();
		
		int width = mcontext.getResources().getDisplayMetrics().widthPixels;
		
		// The image height is three quarters of the screen width, so on a screen 1080 pixels wide
		// the image is 810 pixels tall.
		lp.height = width*3/4;
		
		viewHolder.imageview_action_bg.setLayoutParams(lp);
		
		loadImageTask.loadDrawable(list_action.get(position).getImg_url(), viewHolder.imageview_action_bg, null);
		
		// Listeners are set again on every bind, so a recycled row always acts on its current
		// position.
		if (is_expire) {
			viewHolder.textview_up_down.setText("上线");
			viewHolder.textview_up_down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context must be an Activity for startActivityForResult, and an
					// ActionListActivity for the offline and delete tasks.
					Intent intent = new Intent(mcontext,AddActionActivity.class);
					intent.putExtra("coupon_id", list_action.get(position).getShop_activity_id());
					// "1" asks the edit screen to bring the activity back online; the edit button
					// sends "0" with the same request code 1.
					intent.putExtra("up", "1");
					((Activity)mcontext).startActivityForResult(intent, 1);
				}
			});
		}else {
			viewHolder.textview_up_down.setText("下线");
			viewHolder.textview_up_down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.showDialog(mcontext, "活动下线", "确认活动下线", "取消", "确认", true, new DialogUtils.OnClickLeftListener() {
						@Override
						public void onClick() {
						}
					}, new DialogUtils.OnClickRightListener() {
						@Override
						public void onClick() {
							// end date is set to yesterday
							Calendar calendar= Calendar.getInstance();
							calendar.add(Calendar.DATE, -1);
							JSONObject jobject=new JSONObject();
							try {
								// Calendar.MONTH counts from zero, hence the +1. Parts are not
								// zero-padded, so the fifth of March ends the string as "-3-5".
								// Task 3 sends this end date as the JSON body.
								jobject.put("end_date", calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH));
								((ActionListActivity)mcontext).starttaskById(3, list_action.get(position).getShop_activity_id(), jobject.toString());
							}catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
		viewHolder.textview_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mcontext,AddActionActivity.class);
				intent.putExtra("coupon_id", list_action.get(position).getShop_activity_id());
				intent.putExtra("up", "0");
				((Activity)mcontext).startActivityForResult(intent, 1);
			}
		});
		
		viewHolder.textview_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showDialog(mcontext, "活动删除", "确认活动删除", "取消", "确认", true, new DialogUtils.OnClickLeftListener() {
					@Override
					public void onClick() {
					}
				}, new DialogUtils.OnClickRightListener() {
					// Task 4 deletes by activity id alone, so the JSON body is empty.
					@Override
					public void onClick() {
						((ActionListActivity)mcontext).starttaskById(4, list_action.get(position).getShop_activity_id(), "");
					}
				});
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds a row's views so findViewById runs only when the row is first inflated.
	 */
	class mholder {
		public ImageView imageview_action_bg;
		public TextView textview_action_title;
		public TextView textview_up_down;
		public TextView textview_edit;
		public TextView textview_delete;
	}
}
