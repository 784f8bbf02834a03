/*
 * Shows one order fetched from the server and lets the user act on it: call the customer, pick a
 * worker, confirm the order, finish the service or change the total through a popup. onCreate
 * reads orderId, binds views, builds the fee popup and starts task 1. runTask makes the calls for
 * task 1 (load the order) and task 3 (send the JSON held in `action`), and notifyTaskCompleted
 * fills the screen or reloads. Every successful action or worker choice sets dataChangedFlag and
 * starts task 1 again, and each reload re-runs setdata and addListener so the views and click
 * handlers match the new order status.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.OrderDetailData;
import com.dravirix.neirushop.util.DialogUtils;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {

    private ImageView iv_is_paid;
    private TextView tv_order_sn;
    private TextView tv_book_time;
    private TextView tv_customer_name;
    private TextView tv_customer_number;
    private TextView tv_product_name;
    private TextView tv_worker_name;
    private TextView tv_total_paid;
    private TextView tv_paid_online;
    private TextView tv_order_note;
    private TextView tv_order_time;
    private LinearLayout ln_commet_lv;
    private TextView tv_action;

    /**
     * Stays null when the launching intent has no "orderId" extra. It is passed as-is to both
     * server calls and to the worker chooser.
     */
    private String orderId;
    /**
     * Built once in onCreate and reused each time the total is edited.
     */
    private PopupWindow windowAddExtraFee;
    /**
     * Result of task 1, read in notifyTaskCompleted.
     */
    private ExtJsonForm orderDetailExtJsonForm;
    /**
     * Result of task 3, read in notifyTaskCompleted.
     */
    private ExtJsonForm orderActionExtjsonform;
    /**
     * Null until task 1 first succeeds. All listeners that read it are attached only from setdata,
     * so they never run before it is set.
     */
    private OrderDetailData detail;
    /**
     * Request body for task 3, sent as JSON text. The confirm and finish handlers put an "action"
     * key into the current object, while the fee popup replaces the whole object.
     */
    private JSONObject action = new JSONObject();
    /**
     * Set to 1 after a successful action or a worker choice, and never reset.
     */
    private int dataChangedFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        getTitleActionBar().setTitle("订单详情");
        getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A positive flag returns RESULT_OK so the caller knows the order changed.
                if(dataChangedFlag > 0){
                    setResult(RESULT_OK);
                    finish();
                }else{
                    finish();
                }
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("orderId")) {
            orderId = intent.getStringExtra("orderId");
        }
        // Views are bound here, but they are filled only later by setdata, after task 1 completes.
        findID();
        initAddExtraFeeWindow();
        // Loads the order. Nothing is shown or clickable until notifyTaskCompleted parses the
        // result.
        startTask(1, R.string.loading);

    }

    private void findID() {
        iv_is_paid = (ImageView) findViewById(R.id.iv_is_paid);
        tv_order_sn = (TextView) findViewById(R.id.tv_order_sn);
        tv_book_time = (TextView) findViewById(R.id.tv_book_time);
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_customer_number = (TextView) findViewById(R.id.tv_customer_number);
        tv_product_name = (TextView) findViewById(R.id.tv_product_name);
        tv_worker_name = (TextView) findViewById(R.id.tv_worker_name);
        tv_total_paid = (TextView) findViewById(R.id.tv_total_paid);
        tv_paid_online = (TextView) findViewById(R.id.tv_paid_online);
        tv_order_note = (TextView) findViewById(R.id.tv_order_note);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        ln_commet_lv = (LinearLayout) findViewById(R.id.ln_commet_lv);
        tv_action = (TextView) findViewById(R.id.tv_action);
    }

    /**
     * Copies `detail` into the views, then calls addListener. It runs after every successful load,
     * so each branch must set or clear whatever an earlier load may have left.
     */
    private void setdata() {
        if (detail.getPay_status().equals("PAID")) {
            iv_is_paid.setImageResource(R.drawable.green_triangle);
        } else {
            iv_is_paid.setImageResource(R.drawable.gray_triangle);

        }
        tv_order_sn.setText(detail.getOrder_sn());
        tv_book_time.setText(detail.getBook_time_precise());
        // Keeps the first three characters and everything from index 6 on, so "13812345678"
        // becomes "138****45678". A mobile shorter than six characters makes substring throw.
        String mobile = detail.getCustomer_mobile().substring(0, 3) + "****"
                + detail.getCustomer_mobile().substring(6);
        tv_customer_name.setText(detail.getCustomer_name() + "  " + mobile);
        // A count of exactly "1" hides the whole row through its parent view.
        if (detail.getCustomers_number().equals("1")) {
            ((View) tv_customer_number.getParent()).setVisibility(View.GONE);
        } else {
            tv_customer_number.setText(detail.getCustomers_number() + "人");
        }
        // The product row is shown only when a product id is present, even if a name exists.
        if (!WorkerUtil.isNullOrEmpty(detail.getProduct_id())) {
            tv_product_name.setText(detail.getProduct_name());
            ((View) tv_product_name.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) tv_product_name.getParent()).setVisibility(View.GONE);
        }
        tv_worker_name.setText(detail.getWorker_name());
        tv_total_paid.setText(detail.getTotal_amount_real());
        // A reload drops the fee pen and its window; addListener adds them again while the fee may
        // still change.
        tv_total_paid.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        tv_total_paid.setOnClickListener(null);
        tv_paid_online.setText(detail.getPaid_amount());
        if (WorkerUtil.isNullOrEmpty(detail.getNote())) {
            tv_order_note.setText("无");
        } else {
            tv_order_note.setText(detail.getNote());
        }
        tv_order_time.setText(detail.getOrder_time());
        // "NONE" hides the comment block and "UPDATE" shows it. Any other value leaves both views
        // as the layout set them.
        if (detail.getComment_type().equals("NONE")) {
            findViewById(R.id.tv_comment).setVisibility(View.GONE);
            ln_commet_lv.setVisibility(View.GONE);

        } else if (detail.getComment_type().equals("UPDATE")) {
            findViewById(R.id.tv_comment).setVisibility(View.VISIBLE);
            ln_commet_lv.setVisibility(View.VISIBLE);
            // The star count comes from the server as text and is trimmed before parsing. Only the
            // first `stars` children of the star row are turned red, so the row must hold at least that
            // many ImageView children.
            int stars = Integer.parseInt(detail.getComment_star().trim());
            for (int i = 0; i < stars; ++i) {
                ((ImageView) ln_commet_lv.getChildAt(i))
                        .setImageResource(R.drawable.red_star);
            }
        }

        // Runs last because the listeners read fields that setdata has already filled.
        addListener();
    }

    /**
     * Attaches the click handlers that depend on the order status. In the branches that add them
     * it re-enables the total's pen and click. When `NeiruApplication.role` equals 3, neither
     * dialing nor worker selection is offered.
     */
    private void addListener() {
        tv_customer_name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NeiruApplication.role != 3) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    // Dials the full, unmasked mobile number, not the masked text shown on screen.
                    intent.setData(Uri
                            .parse("tel:" + detail.getCustomer_mobile()));
                    startActivity(intent);
                }
            }
        });

        // In these two states only the name is set. No worker-selection listener is added here.
        if(detail.getOrder_status().equals("SERVICE_STARTED")||detail.getOrder_status().equals("SERVICE_CONFIRMED")){
            tv_worker_name.setText(detail.getWorker_name());
        }else {
            // With no worker assigned, the row shows a forward arrow and a placeholder text
            // instead of a name.
            if (WorkerUtil.isNullOrEmpty(detail.getWorker_id())) {
                tv_worker_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_next, 0);
                tv_worker_name.setText("待指定");
            } else {
                tv_worker_name.setText(detail.getWorker_name());
            }
            if (NeiruApplication.role != 3) {
                tv_worker_name.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent_worker = new Intent(OrderDetailActivity.this,ChooseWorkerActivity.class);
                        Bundle bundle_worker = new Bundle();
                        bundle_worker.putString("orderId", orderId);
                        intent_worker.putExtras(bundle_worker);
                        // Request code 1 is matched in onActivityResult, which reloads the order.
                        startActivityForResult(intent_worker,1);
                    }
                });
            }
        }


        // Confirming needs a worker. Without a worker id the button opens the chooser instead, and
        // the user confirms again after the reload.
        if (detail.getOrder_status().equals("ORDER_CONFIRMED_BY_CUSTOMER")) {
            tv_action.setVisibility(View.VISIBLE);
            tv_action.setText("确认");
            tv_action.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (WorkerUtil.isNullOrEmpty(detail.getWorker_id())) {
                        Intent intent_worker = new Intent(OrderDetailActivity.this,ChooseWorkerActivity.class);
                        Bundle bundle_worker = new Bundle();
                        bundle_worker.putString("orderId", orderId);
                        intent_worker.putExtras(bundle_worker);
                        startActivityForResult(intent_worker,1);
                    }else{
                        try {
                            action.put("action","confirmOrder");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Task 3 sends the action, and on success notifyTaskCompleted reloads the
                        // order.
                        startTask(3, R.string.loading);
                    }
                }
            });
        } else if (detail.getOrder_status().equals("SERVICE_CONFIRMED")) {
            tv_action.setVisibility(View.GONE);
        } else if (detail.getOrder_status().equals("ORDER_CONFIRMED_BY_SM")||detail.getOrder_status().equals("SERVICE_STARTED")) {
            tv_action.setVisibility(View.VISIBLE);
            tv_total_paid.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.edit_pen, 0);
            tv_total_paid.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setAddFee();
                }
            });
            tv_action.setText("服务结束");
            tv_action.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        action.put("action","finishService");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An outstanding amount such as "12.5" asks whether cash was received, and
                    // only the left ("是") button sends the action. "0" sends it directly. Text
                    // that does not parse as a number throws here.
                    if(Double.parseDouble(detail.getTo_pay_amount().trim())>0){
                        DialogUtils.showDialog(
                                OrderDetailActivity.this,
                                "用户没有完成线上付款！",
                                "确认是否已收到现金款项？",
                                "是", "否", true, new DialogUtils.OnClickLeftListener() {
                                    @Override
                                    public void onClick() {
                                        startTask(3,R.string.loading);
                                    }
                                }, new DialogUtils.OnClickRightListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                });
                    }else{
                        startTask(3,R.string.loading);
                    }

                }
            });
        } else if (detail.getOrder_status().equals("ORDER_CANCELLED")) {
            tv_action.setVisibility(View.GONE);
        }else{
            tv_action.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the fee popup once. Its buttons validate the input, build an "addFee" action and
     * start task 3.
     */
    private void initAddExtraFeeWindow() {
        View view = getLayoutInflater().inflate(R.layout.window_add_extra_fee, null);
        // The last argument makes the popup focusable so its EditTexts can take input.
        windowAddExtraFee = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //点击popupwindow外以及按下返回键均可关闭PopupWindow
        windowAddExtraFee.setOutsideTouchable(true);
        windowAddExtraFee.setFocusable(true);
        windowAddExtraFee.update();
        // However the popup closes (outside touch, back key or a button), onDismiss restores the
        // dimmed window.
        windowAddExtraFee.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                OrderDetailActivity.this.onDismiss();
            }
        });
        final EditText etNameOfExtraFee = (EditText) view.findViewById(R.id.et_order_detail_name_of_extra_fee);
        final EditText etAmountExtraFee = (EditText) view.findViewById(R.id.et_order_detail_amount_of_extra_fee);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_window_add_extra_fee_cancel);
        TextView btnSure = (TextView) view.findViewById(R.id.btn_window_add_extra_fee_sure);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ToastUtil.showToast(getApplicationContext(), "取消");
                onDismiss();
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both fields must be non-empty before anything is sent.
                if(WorkerUtil.isNullOrEmpty(etNameOfExtraFee.getText().toString())){
                    ToastUtil.showToast(getApplicationContext(), "请输入项目名");
                }else if(WorkerUtil.isNullOrEmpty(etAmountExtraFee.getText().toString())){
                    ToastUtil.showToast(getApplicationContext(), "请输入追加费");
                }else{
                    try {
                        // A new object replaces `action`, so keys from any earlier action are
                        // dropped.
                        action = new JSONObject();
                        action.put("action","addFee");
                        action.put("note",etNameOfExtraFee.getText().toString().trim());
                        // the entered value is the new total; send the difference to the current total
                        action.put("amount",Double.parseDouble(etAmountExtraFee.getText().toString().trim()) - Double.parseDouble(detail.getTotal_amount_real().trim()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        // an amount that is not a number, such as a lone ".", sends nothing
                        ToastUtil.showToast(getApplicationContext(), "请输入追加费");
                        return;
                    }
                    // The popup is closed and the window brightness restored before the request
                    // starts.
                    onDismiss();
                    startTask(3,R.string.loading);
                }
            }
        });
    }

    /**
     * Closes the popup if it exists and resets the activity window to full opacity, undoing the
     * dimming in setAddFee.
     */
    public void onDismiss() {
        if (windowAddExtraFee != null) {
            windowAddExtraFee.dismiss();
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    private void setAddFee() {
        // 0x000000 has a zero alpha byte, so this background is fully transparent.
        ColorDrawable cd = new ColorDrawable(0x000000);
        windowAddExtraFee.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity behind the popup. onDismiss sets it back to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        // Centres the popup over the root view of this screen's layout.
        windowAddExtraFee.showAtLocation((View) findViewById(R.id.activity_orderdetail), Gravity.CENTER, 0, 0);
    }

    /**
     * Returns -1 when a call throws, 3 after a successful action call, and 1 after a successful
     * load. Other task ids go to the base class.
     */
    @Override
    protected int runTask(int taskId) {
        int ret = 1;

        if (taskId == 1) {
            try {
                orderDetailExtJsonForm = NeiruApplication.orderService
                        .getOrderDetail(getApplicationContext(), orderId);
            } catch (Exception e) {
                ret = -1;
                e.printStackTrace();
            }

        }else if(taskId == 3){
            try {
                orderActionExtjsonform = NeiruApplication.orderService
                        .setOrderAction(getApplicationContext(), orderId, action.toString());
                ret = 3;
            } catch (Exception e) {
                LogUtils.e("setOrderAction", e);
                ret = -1;
            }

        } else {
            ret = super.runTask(taskId);
        }

        return ret;
    }

    /**
     * A task 1 result that is not a success changes nothing on screen. A task 3 result either
     * reloads the order or shows the server's message.
     */
    @Override
    protected void notifyTaskCompleted(int taskId) {

        if (taskId == 1) {
            if (orderDetailExtJsonForm.isSuccess()) {
                try {
                    // The "order_info" object is read twice: Gson maps it to OrderDetailData, and
                    // its "price_detail" array is walked by hand below.
                    JSONObject jsonObject = new JSONObject(orderDetailExtJsonForm.getData());
                    detail = new Gson().fromJson(jsonObject.getString("order_info"),
                            new TypeToken<OrderDetailData>() {
                            }.getType());
                    setdata();
                    LinearLayout ln = (LinearLayout) findViewById(R.id.ln_coupon);
                    // Clears the rows from the previous load so a reload does not duplicate them.
                    ln.removeAllViews();
                    JSONArray jarray = jsonObject.getJSONObject("order_info")
                            .getJSONArray("price_detail");
                    // The price block is hidden when there are no entries.
                    if (jarray.length() > 0) {
                        ln.setVisibility(View.VISIBLE);
                    } else {
                        ln.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < jarray.length(); ++i) {
                        LinearLayout ln_child = new LinearLayout(this);
                        ln_child.setOrientation(LinearLayout.HORIZONTAL);
                        // Each entry must be an array whose index 0 is the label and index 1 is
                        // the amount text.
                        JSONArray array = jarray.getJSONArray(i);
                        TextView tv_label = new TextView(this);
                        tv_label.setText(array.getString(0));
                        tv_label.setTextSize(14);
                        tv_label.setPadding(10, 10, 10, 10);
                        ln_child.addView(tv_label);

                        TextView tv_amount = new TextView(this);
                        tv_amount.setText(array.getString(1));
                        // Any amount text containing "-" gets a different colour, for example
                        // "-5.00".
                        if (array.getString(1).contains("-")) {
                            tv_amount.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
                        }
                        ln_child.addView(tv_amount);
                        // addView without explicit params gives the child
                        // LinearLayout.LayoutParams, which is why this cast holds. Weight 1 lets
                        // the amount take the remaining width and align right.
                        LayoutParams params = (LayoutParams) tv_amount
                                .getLayoutParams();
                        params.setMarginStart(10);
                        params.weight = 1;
                        tv_amount.setLayoutParams(params);
                        tv_amount.setGravity(Gravity.RIGHT);
                        tv_amount.setTextSize(14);
                        tv_amount.setPadding(10, 10, 10, 10);
                        ln.addView(ln_child);

                        // A one-pixel-high separator follows each price row.
                        TextView line = new TextView(this);
                        line.setBackgroundResource(R.drawable.cutting_line);
                        ln.addView(line);
                        LayoutParams line_params = (LayoutParams) line
                                .getLayoutParams();
                        line_params.height = 1;
                        line.setLayoutParams(line_params);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        } else if (taskId == 3) {
            if (orderActionExtjsonform.isSuccess()) {
                // Tells the caller, through the back button's result, that the order changed.
                dataChangedFlag = 1;
                startTask(1, R.string.loading);
            } else {
                // The dialog shows the server's message, and neither button does anything but
                // close it.
                DialogUtils.showDialog(
                        this,
                        "价格修改失败！",
                        orderActionExtjsonform.getMsg(),
                        "取消", "确认", true, new DialogUtils.OnClickLeftListener() {
                            @Override
                            public void onClick() {

                            }
                        }, new DialogUtils.OnClickRightListener() {
                            @Override
                            public void onClick() {

                            }
                        });
            }
        }

        // Runs for every task id after the handling above.
        super.notifyTaskCompleted(taskId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode,resultCode,intent);
        // Only the worker chooser, started with request code 1, triggers a reload here.
        if((resultCode == RESULT_OK)&&(requestCode == 1)){
            dataChangedFlag = 1;
            startTask(1, R.string.loading);
        }
    }
}
