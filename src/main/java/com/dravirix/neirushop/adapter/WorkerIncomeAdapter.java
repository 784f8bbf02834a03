/*
 * Lists IncomeData entries as rows of time, amount, and a label with the order number, reusing
 * recycled rows through a holder kept in the view tag.
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.IncomeData;

import java.util.List;

public class WorkerIncomeAdapter extends BaseAdapter{
	private List<IncomeData> mlist;
	private Context mcontext;
	public WorkerIncomeAdapter(List<IncomeData> mlist, Context mcontext) {
		this.mlist = mlist;
		this.mcontext = mcontext;
	}

	@Override
	public int getCount() {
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
	public View getView(int positon, View converview, ViewGroup parent) {
		viewholder h=new viewholder();
		if (converview==null) {
			converview=LayoutInflater.from(mcontext).inflate(R.layout.item_income_list, null);
			h.tv_finished_time=(TextView) converview.findViewById(R.id.tv_finished_time);
			h.tv_income_amount=(TextView) converview.findViewById(R.id.tv_income_amount);
			h.tv_ordersn=(TextView) converview.findViewById(R.id.tv_ordersn);
			converview.setTag(h);
		}else {
			h=(viewholder) converview.getTag();
		}
		// The view named for finish time is filled from the created time.
		h.tv_finished_time.setText(mlist.get(positon).getCreated_time());
		// The amount is prefixed with the yuan sign, so 30 shows as ￥30.
		h.tv_income_amount.setText("￥"+mlist.get(positon).getAmount());
		// Income name and order number share one line: the name, two spaces, then the order-number
		// label and the number.
		h.tv_ordersn.setText(mlist.get(positon).getIncome_name()+"  订单号"+mlist.get(positon).getOrder_sn());
		return converview;
	}
	
	 /**
	  * Holds the three text views so a reused row skips findViewById.
	  */
	 class viewholder{
		 private TextView tv_finished_time;//订单完成时间
		 private TextView tv_income_amount;//订单收入
		 private TextView tv_ordersn;//订单编号
	}

}
