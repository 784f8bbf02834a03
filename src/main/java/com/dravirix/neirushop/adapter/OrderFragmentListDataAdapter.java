/*
 * Binds a list of orders into rows with an optional day divider, payment state, booking time, a
 * partly masked customer phone, the assigned worker, order status marks, the order number and the
 * order time. Rows are recycled through a ViewHolder, so every branch below sets both the shown
 * and the hidden state. A tap opens OrderDetailActivity for that order with startActivityForResult
 * and request code 1, so the context must be an Activity that handles the result. One constructor
 * also writes actionFlag into the given MainActivity, which changes activity state as a side
 * effect.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.MainActivity;
import com.dravirix.neirushop.activity.OrderDetailActivity;
import com.dravirix.neirushop.api.model.OrderListData;

import java.util.ArrayList;
import java.util.List;

public class OrderFragmentListDataAdapter extends BaseAdapter {
    public List<OrderListData> _listData;
    private Context context;
    private LayoutInflater inflater;
    private MainActivity mainActivity = null;

    public OrderFragmentListDataAdapter(Context context) {
        _listData = new ArrayList<OrderListData>();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public OrderFragmentListDataAdapter(Context context, MainActivity mainActivity, int actionFlag) {
        _listData = new ArrayList<OrderListData>();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mainActivity = mainActivity;
        // Besides keeping the reference, this stores the flag on the activity; mainActivity must
        // not be null or this line throws.
        this.mainActivity.actionFlag = actionFlag;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show up
     * in this adapter.
     */
    public OrderFragmentListDataAdapter(Context context, List<OrderListData> list) {
        _listData = list;
        inflater = LayoutInflater.from(context);
        this.context = context;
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
            convertView = inflater.inflate(R.layout.common_order_item, null);
            holder.ln_divider = (LinearLayout) convertView.findViewById(R.id.ln_divider);
            holder.tv_data_div = (TextView) convertView.findViewById(R.id.tv_data_div);
            holder.iv_pay_status = (ImageView) convertView.findViewById(R.id.iv_pay_status);
            holder.tv_booking_time = (TextView) convertView.findViewById(R.id.tv_booking_time);
            holder.tv_customer_name = (TextView) convertView.findViewById(R.id.tv_customer_name);
            holder.tv_worker_name = (TextView) convertView.findViewById(R.id.tv_worker_name);
            holder.iv_order_status = (ImageView) convertView.findViewById(R.id.iv_order_status);
            holder.tv_pay_status = (TextView) convertView.findViewById(R.id.tv_pay_status);
            holder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
            holder.tv_order_sn = (TextView) convertView.findViewById(R.id.tv_order_sn);
            holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderListData data = _listData.get(position);

        // is_devide is set outside this adapter and marks a row that starts a new group; the
        // divider shows book_time up to its first space, so book_time must contain a space,
        // because indexOf returns -1 and substring(0, -1) throws.
        if (data.is_devide) {
        	holder.ln_divider.setVisibility(View.VISIBLE);
        	holder.tv_data_div.setText(data.getBook_time().substring(0, data.getBook_time().indexOf(" ")));
        } else {
        	holder.ln_divider.setVisibility(View.GONE);
        }
        
        // Only the exact string "PAID" gives the green mark and the paid label; any other value,
        // including lowercase, shows as unpaid. pay_status must not be null.
        if (data.getPay_status().equals("PAID")) {
            holder.iv_pay_status.setImageResource(R.drawable.green_triangle);
            holder.tv_pay_status.setText("已支付");
            holder.tv_pay_status.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            holder.iv_pay_status.setImageResource(R.drawable.gray_triangle);
            holder.tv_pay_status.setText("未支付");
            holder.tv_pay_status.setTextColor(context.getResources().getColor(R.color.line_color));
        }

        holder.tv_booking_time.setText(data.getBook_time());

        // Keeps the first three characters, inserts four stars and then appends the rest from
        // index 6, so "12345678901" becomes "123****78901"; the number must be at least six
        // characters long.
        String mobile = data.getCustomer_mobile().substring(0, 3) + "****" + data.getCustomer_mobile().substring(6);
        holder.tv_customer_name.setText(data.getCustomer_name() + " " + mobile);

        holder.tv_worker_name.setText(data.getWorker_name());

        // Two statuses share the grey confirm mark and customer confirmation gets the red one;
        // every other status uses INVISIBLE, which hides the icon but keeps its space in the
        // layout.
        if (data.getOrder_status().equals("ORDER_CONFIRMED_BY_SM") || data.getOrder_status().equals("SERVICE_STARTED")) {
            holder.iv_order_status.setVisibility(View.VISIBLE);
            holder.iv_order_status.setImageResource(R.drawable.gray_confirm);
        } else if (data.getOrder_status().equals("ORDER_CONFIRMED_BY_CUSTOMER")) {
            holder.iv_order_status.setVisibility(View.VISIBLE);
            holder.iv_order_status.setImageResource(R.drawable.red_confirm);
        } else {
            holder.iv_order_status.setVisibility(View.INVISIBLE);
        }

        // The empty text in the last branch clears a label left in this recycled row by the
        // previous order shown there.
        if (data.getOrder_status().equals("ORDER_CANCELLED")) {
            holder.tv_order_status.setText("订单取消");
        } else if (data.getOrder_status().equals("SERVICE_CONFIRMED")) {
            holder.tv_order_status.setText("订单完结");
        } else {
            holder.tv_order_status.setText("");
        }

        holder.tv_order_sn.setText("订单编号:" + data.getOrder_sn());
        holder.tv_order_time.setText(data.getOrder_time());
        
        // The listener is set again on each bind, so a recycled row opens the order now at this
        // position; the id is read from _listData when the tap happens.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderId", _listData.get(position).getOrder_id());
                intent.putExtras(bundle);
                ((Activity) context).startActivityForResult(intent, 1);
            }
        });

        return convertView;
    }

    private static final class ViewHolder {
    	private LinearLayout ln_divider;
    	private TextView tv_data_div;
        private ImageView iv_pay_status;
        private TextView tv_booking_time;
        private TextView tv_customer_name;
        private TextView tv_worker_name;
        private ImageView iv_order_status;
        private TextView tv_pay_status;
        private TextView tv_order_status;
        private TextView tv_order_sn;
        private TextView tv_order_time;
    }
}
