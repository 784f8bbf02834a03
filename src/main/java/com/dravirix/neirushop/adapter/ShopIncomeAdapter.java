/*
 * Binds a list of monthly income records to item_shop_income rows, showing year and month as a
 * label and the two totals with a yuan sign. The constructor keeps the caller's list itself, so a
 * caller that changes it and notifies the adapter sees the change.
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.ShopIncomeData;

import java.util.List;

/**
 * 月收入列表: one row per month with its income and extra-fee totals.
 */
public class ShopIncomeAdapter extends BaseAdapter {
	private List<ShopIncomeData> mlist;
	private Context mcontext;

	public ShopIncomeAdapter(List<ShopIncomeData> mlist, Context mcontext) {
		this.mlist = mlist;
		this.mcontext = mcontext;
	}

	@Override
	public int getCount() {
		// mlist must not be null, since there is no null check here.
		return mlist.size();
	}

	@Override
	public Object getItem(int index) {
		return mlist.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View converview, ViewGroup parent) {
		viewholder h;
		// A new row inflates the layout once and caches its three text views in the tag. A
		// recycled row reuses them and skips findViewById.
		if (converview == null) {
			h = new viewholder();
			converview = LayoutInflater.from(mcontext).inflate(R.layout.item_shop_income, null);
			h.tv_income_month = (TextView) converview.findViewById(R.id.tv_income_month);
			h.tv_income_summary = (TextView) converview.findViewById(R.id.tv_income_summary);
			h.tv_extra_summary = (TextView) converview.findViewById(R.id.tv_extra_summary);
			converview.setTag(h);
		} else {
			h = (viewholder) converview.getTag();
		}
		ShopIncomeData data = mlist.get(position);
		// Year and month are joined as the record holds them, with no padding or other formatting.
		h.tv_income_month.setText(data.getAction_year() + "年" + data.getAction_month() + "月");
		h.tv_income_summary.setText("收入:￥" + data.getIncome_summary());
		h.tv_extra_summary.setText("追加费:￥" + data.getExtra_summary());
		return converview;
	}

	class viewholder {
		private TextView tv_income_month;//年月
		private TextView tv_income_summary;//当月收入
		private TextView tv_extra_summary;//当月追加费
	}

}
