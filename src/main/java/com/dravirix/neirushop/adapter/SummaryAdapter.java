/*
 * Lists SummaryData entries as rows showing amount, finish time and order number, reusing recycled
 * rows through a holder kept in the view tag.
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.SummaryData;

import java.util.List;

public class SummaryAdapter extends BaseAdapter {
	private List<SummaryData> list_summary;
	private Context mcontext;

	public SummaryAdapter(List<SummaryData> list_summary, Context mcontext) {
		this.list_summary = list_summary;
		this.mcontext = mcontext;
	}

	@Override
	public int getCount() {
		return list_summary.size();
	}

	@Override
	public Object getItem(int index) {
		return list_summary.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int positon, View converview, ViewGroup arg2) {
		// This fresh holder is filled only when a row is inflated. The tag read below replaces it
		// in both cases, so a new row gets back the same holder it just stored.
		viewholder h = new viewholder();
		if (converview == null) {
			converview = LayoutInflater.from(mcontext).inflate(R.layout.item_summary, null);
			h.textview_price_summary = (TextView) converview.findViewById(R.id.textview_price_summary);
			h.summary_time = (TextView) converview.findViewById(R.id.summary_time);
			h.textview_ordersn_summary = (TextView) converview.findViewById(R.id.textview_ordersn_summary);
			converview.setTag(h);

		}
		h = (viewholder) converview.getTag();
		// The amount shows with a leading "+ ", so 25 becomes "+ 25"; the order number gets two
		// leading spaces.
		h.textview_price_summary.setText("+ " + list_summary.get(positon).getAmount());
		h.summary_time.setText(list_summary.get(positon).getFinished_time());
		h.textview_ordersn_summary.setText("  " + list_summary.get(positon).getOrder_sn());

		return converview;
	}

	/**
	 * Caches the three text views found at inflation, so reused rows skip findViewById.
	 */
	class viewholder {
		public TextView textview_price_summary;
		public TextView summary_time;
		public TextView textview_ordersn_summary;

	}

}
