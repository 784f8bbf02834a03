/*
 * Shows the orders in _listData as common_order_item rows with customer name and mobile, product
 * name and a price line. Creating the adapter also writes actionFlag onto the given activity, so
 * that shared field holds the value of the adapter built last.
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.WorkerMainActivity;
import com.dravirix.neirushop.api.model.OrderListData;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.util.WorkerUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkerOrderFragmentListDataAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private LoadImageTask loadImageTask = new LoadImageTask();
    private WorkerMainActivity mainActivity;
    /**
     * Public and starts empty, so the count is 0 until callers fill it.
     */
    public List<OrderListData> _listData = new ArrayList<OrderListData>();

    private Context context;

    public WorkerOrderFragmentListDataAdapter(Context context,
                                              WorkerMainActivity activity, int actionFlag) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        mainActivity = activity;
        mainActivity.actionFlag = actionFlag;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.common_order_item, null);

            holder.address = (TextView) convertView.findViewById(R.id.address);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderListData orderData = _listData.get(position);
        holder.worker_name.setVisibility(View.VISIBLE);
        holder.address.setVisibility(View.VISIBLE);
        holder.action.setVisibility(View.VISIBLE);
        holder.add_fee.setVisibility(View.GONE);
        holder.customer_name.setText(orderData.getCustomer_name());
        holder.customer_mobile.setText(orderData.getCustomer_mobile());

        // The product line is chosen by product_id, not by product_name: a null or empty id shows
        // "未指定作品" even when a name is present.
        if (!WorkerUtil.isNullOrEmpty(orderData.getProduct_id())) {
            holder.product_name.setText(context.getString(
                    R.string.order_fragment_product_name,
                    orderData.getProduct_name()));
        } else {
            holder.product_name.setText(context.getString(
                    R.string.order_fragment_product_name, "未指定作品"));
        }
        // to_pay_amount must be a numeric string: null makes Double.parseDouble throw
        // NullPointerException, and other text makes it throw NumberFormatException. With paid
        // "100" and to pay "50" the line reads "已付:￥ 100 未付:￥ 50"; with to pay "0" or below it is
        // just "￥ 100".
        if (Double.parseDouble(orderData.getTo_pay_amount()) > 0) {
            holder.product_price.setText("已付:￥ " + orderData.getPaid_amount()
                    + " 未付:￥ " + orderData.getTo_pay_amount());
        } else {
            holder.product_price.setText("￥ " + orderData.getPaid_amount());
        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    private final class ViewHolder {
        private TextView status;
        private TextView product_name;
        private TextView product_price;
        private TextView booking_time;
        private TextView customer_name;
        private TextView customer_mobile;
        private TextView worker_name;
        private TextView add_fee;
        private TextView address;
        private TextView action;
        private LinearLayout linearLayout;
    }

}
