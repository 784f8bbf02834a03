/*
 * Fills a list of activity templates, one row per entry, showing its title, an image loaded by URL
 * and a label taken from its type. Rows are recycled through a holder kept in each view's tag.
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
import com.dravirix.neirushop.api.model.ActionModeData;
import com.dravirix.neirushop.api.service.LoadImageTask;

import java.util.List;

public class ActionModeAdapter extends BaseAdapter{
	private Context mcontext;
	private List<ActionModeData> mlist;
	private LoadImageTask loadImageTask=null;
	public ActionModeAdapter(List<ActionModeData> list,Context context) {
		this.mlist=list;
		this.mcontext=context;
		loadImageTask= new LoadImageTask();
	}

	@Override
	public int getCount() {
		return mlist.size();
	}
	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is filled and tagged only for a freshly inflated row; otherwise the one already
		// in the tag is used.
		mholder holder = new mholder();
		if (convertView==null) {
			convertView=LayoutInflater.from(mcontext).inflate(R.layout.item_action_mode, null);
			holder.imageview_mode = (ImageView) convertView.findViewById(R.id.imageview_mode);
			holder.textview_modedescript = (TextView) convertView.findViewById(R.id.textview_modedescript);
			holder.textview_modetitle = (TextView) convertView.findViewById(R.id.textview_modetitle);
			convertView.setTag(holder);
		}
		mholder viewHolder = (mholder) convertView.getTag();
		
		// The template's title goes into the description view; the title view holds the type label
		// set below.
		viewHolder.textview_modedescript.setText(mlist.get(position).getTitle());
		
		// Only "COUPON" has a label; any other type clears it, so a recycled row does not keep
		// one. getType() must not be null.
		if (mlist.get(position).getType().equals("COUPON")) {
			viewHolder.textview_modetitle.setText("红包");
		} else {
			viewHolder.textview_modetitle.setText("");
		}
		
		// The image is fetched by URL through the single LoadImageTask this adapter creates, with
		// null as the last argument.
		loadImageTask.loadDrawable(mlist.get(position).getImg_url(), viewHolder.imageview_mode, null);
		
		return convertView;
	}
	
	class mholder {
		public ImageView imageview_mode;
		public TextView textview_modetitle;
		public TextView textview_modedescript;
	}
}
