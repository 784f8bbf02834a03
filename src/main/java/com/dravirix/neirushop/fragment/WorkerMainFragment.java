/*
 * Shows the order the worker is currently serving, using the order detail layout, and lets them
 * act on it. Tapping the title bar's refresh text runs task 1, which fetches the working order.
 * Its completion parses order_info into detail, keeps orderId and extraFee, fills the views in
 * setData and binds status-specific actions in addListener. Confirming, finishing service or
 * adding a fee each write the shared action JSON and run task 3, which posts it for orderId;
 * success rebinds the views and reruns task 1. Task 2 copies the shop's schedule settings into
 * NeiruApplication.shopscheduledata. While the fee popup is open, the activity window is dimmed
 * and onDismiss restores it.
 */
package com.dravirix.neirushop.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.OrderDetailData;
import com.dravirix.neirushop.api.model.Schedule;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerMainFragment extends BaseFragment {
    /**
     * Response of the schedule settings call made by task 2.
     */
    private ExtJsonForm schedule_type;
    /** 评价 */
    private LinearLayout ln_commet_lv;
    /** 订单编号 */
    private TextView tv_order_sn;
    /** 服务技师 */
    private TextView tv_worker_name;
    /** 预约时间 */
    private TextView tv_book_time;
    /** 客户信息 */
    private TextView tv_customer_name;
    /**
     * Shows the number of customers. Its parent row is hidden when there is a single customer.
     */
    private TextView tv_customer_number;
    /** 服务项目 */
    private TextView tv_product_name;
    /** 总金额 */
    private TextView tv_total_paid;
    /** 线上已付 */
    private TextView tv_paid_online;
    /** 下单时间 */
    private TextView tv_order_time;
    /** 付款标示 */
    private ImageView iv_is_paid;
    /** 操作按钮 */
    private TextView tv_action;

    /**
     * The order that task 3 sends its action for. It is set from the fetched order, or by the
     * public setAddFee.
     */
    private String orderId;
    /**
     * Request body for task 3: the action name and, for a fee, its note and amount. This one
     * object is shared by every action button and by the fee window.
     */
    private JSONObject action = new JSONObject();
    private String extraFee;
    /**
     * Starts as an empty model and is replaced each time task 1 succeeds.
     */
    private OrderDetailData detail = new OrderDetailData();
    private ExtJsonForm extJsonForm, orderDetailExtJsonForm;
    /**
     * Counts calls to refresh.
     */
    private int dataChangedFlag = 0;
    private View fragment_view;
    /**
     * The fee popup. A new one is built on each refresh.
     */
    private PopupWindow windowAddExtraFee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the layout parameters on the XML root are not applied.
        fragment_view = inflater.inflate(
                R.layout.activity_order_detail, null);
        getTitleActionBar(fragment_view).setTitle("工作台");
        // Only binds views and listeners. No order is loaded until refresh is tapped.
        refresh(fragment_view);
        return fragment_view;
    }

    /**
     * 初始化视图组件，设置刷新按钮并初始化追加费用窗口
     */
    private void refresh(View view) {
          iv_is_paid = (ImageView) view.findViewById(R.id.iv_is_paid);
          tv_order_sn = (TextView) view.findViewById(R.id.tv_order_sn);
          tv_book_time = (TextView) view.findViewById(R.id.tv_book_time);
          tv_customer_name = (TextView) view.findViewById(R.id.tv_customer_name);
          tv_customer_number = (TextView) view.findViewById(R.id.tv_customer_number);
          tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
          tv_worker_name = (TextView) view.findViewById(R.id.tv_worker_name);
          tv_total_paid = (TextView) view.findViewById(R.id.tv_total_paid);
                
          tv_paid_online = (TextView) view.findViewById(R.id.tv_paid_online);
          tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
          ln_commet_lv = (LinearLayout) view.findViewById(R.id.ln_commet_lv);
          tv_action = (TextView) view.findViewById(R.id.tv_action);
          dataChangedFlag++;
        // Each tap on the refresh text starts task 1 with a loading message.
        getTitleActionBar(fragment_view).setRightTvCkick("刷新",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTask(1, R.string.loading);
            }
        });
        // The popup is rebuilt here, so a refresh after a successful action drops the earlier
        // window and any text typed in it.
        initAddExtraFeeWindow();
    }

    /**
     * 将订单详情装载进控件中: 付款标示、客户人数、服务项目、金额、评价星级等,
     * 装载完毕后添加监听器
     */
    private void setData(View view) {
        // Expects pay_status, customers_number, product_id and comment_type to be non-null, since
        // equals is called on each. A null throws inside the caller's try in notifyTaskCompleted.
        if (detail.getPay_status().equals("PAID")) {
            iv_is_paid.setImageResource(R.drawable.green_triangle);
        } else {
            iv_is_paid.setImageResource(R.drawable.gray_triangle);
        }

        tv_order_sn.setText(detail.getOrder_sn());
        tv_book_time.setText(detail.getBook_time_precise());
        tv_customer_name.setText(detail.getCustomer_name() + "  "
                + detail.getCustomer_mobile());

        // A count of exactly "1" hides the whole row holding the count. Any other value, such as
        // "3", is shown as "3人".
        if (detail.getCustomers_number().equals("1")) {
            ((View) tv_customer_number.getParent()).setVisibility(View.GONE);

        } else {
            tv_customer_number.setText(detail.getCustomers_number() + "人");
            ((View) tv_customer_number.getParent()).setVisibility(View.VISIBLE);

        }
        // An empty product id hides the product row, while any other id shows the product name.
        if (!detail.getProduct_id().equals("")) {
            tv_product_name.setText(detail.getProduct_name());
            ((View) tv_product_name.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) tv_product_name.getParent()).setVisibility(View.GONE);
        }
        tv_worker_name.setText(detail.getWorker_name());
        tv_total_paid.setText(detail.getTotal_amount_real());
        tv_paid_online.setText(detail.getPaid_amount());
        tv_order_time.setText(detail.getOrder_time());
        // 点评

        if (detail.getComment_type().equals("NONE")) {
            view.findViewById(R.id.tv_comment).setVisibility(View.GONE);
            ln_commet_lv.setVisibility(View.GONE);
        } else if (detail.getComment_type().equals("UPDATE")) {
            // The trimmed star count colours that many leading children of the star row red. For
            // example, " 3" turns children 0, 1 and 2 red. Comment types other than NONE and
            // UPDATE leave the comment views as they are.
            int num = Integer.parseInt(detail.getComment_star().trim());

            for (int i = 0; i < num; i++) {
                ((ImageView) ln_commet_lv.getChildAt(i))
                        .setImageResource(R.drawable.red_star);
            }
        }
        // 数据装载完毕后,添加监听器
        addListener();

    }

    /**
     * 为界面上的控件添加监听器，并根据订单状态设置操作按钮
     */
    private void addListener() {
        tv_customer_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DIAL action opens the dialer with the customer's number filled in; it does
                // not place the call.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:" + detail.getCustomer_mobile()));
                startActivity(intent);
            }
        });
        tv_worker_name.setText(detail.getWorker_name());
        // 根据订单状态绑定操作按钮
        if (detail.getOrder_status().equals("ORDER_CONFIRMED_BY_CUSTOMER")) {

            // When the customer has confirmed the order, the button sends confirmOrder.
            tv_action.setText("确认");
            tv_action.setVisibility(View.VISIBLE);
            tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        action.put("action", "confirmOrder");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Task 3 posts this action for orderId, which task 1 set from the loaded
                    // order.
                    startTask(3,
                            R.string.loading);
                }
            });
        } else if (detail.getOrder_status().equals("SERVICE_CONFIRMED")) {

            // A service that is already confirmed has no action.
            tv_action.setVisibility(View.GONE);

        } else if (detail.getOrder_status().equals("ORDER_CONFIRMED_BY_SM")
                || detail.getOrder_status().equals("SERVICE_STARTED")) {
            // When the shop has confirmed the order or service has started, a pen icon at the end
            // of the total marks it as editable. Tapping the total opens the fee window.
            tv_total_paid.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.edit_pen, 0);
            tv_total_paid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setAddFee();
                }

            });
            // In these states the same button ends the service instead.
            tv_action.setText("服务结束");
            tv_action.setVisibility(View.VISIBLE);
            tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        action.put("action", "finishService");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startTask(3,
                            R.string.loading);
                }
            });
        } else if (detail.getOrder_status().equals("ORDER_CANCELLED")) {

            tv_action.setVisibility(View.GONE);
        } else {
            // Any other status, including an unrecognised one, hides the button.
            tv_action.setVisibility(View.GONE);

        }
    }

    /**
     * 为指定订单显示追加费用窗口
     * 
     * @param order_id
     *            订单id
     * @param parent
     *            包含订单详情布局的视图, 窗口显示在其中央
     */
    public void setAddFee(String order_id, View parent) {
        // Unlike the private overload, this one first sets the order id. It then centres the popup
        // on the detail layout found inside the given view.
        orderId = order_id;
        // The colour has zero alpha, so the popup background is fully transparent.
        ColorDrawable cd = new ColorDrawable(0x000000);
        windowAddExtraFee.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        // Dims the whole activity window to 40% opacity until onDismiss sets it back to 1.
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        windowAddExtraFee.showAtLocation(
                (View) parent.findViewById(R.id.activity_orderdetail), Gravity.CENTER,
                0, 0);
    }

    @Override
    protected int runTask(int taskId) {
        int result = 1;
        switch (taskId) {
            // 订单详情
            case 1:
                try {
                    orderDetailExtJsonForm = NeiruApplication.orderService
                            .getWorkeringOrder(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures return -1, matching the -1 case in notifyTaskCompleted, which only
                    // logs.
                    result = -1;
                }
                break;
            // 排班设置
            case 2:
                try {
                    schedule_type = NeiruApplication.loginService
                            .getShopScheduleSettings(getActivity());
                    result = 2;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = -1;
                }
                break;
            case 3:
                try {
                    // Sends the action JSON as a string for the current orderId.
                    extJsonForm = NeiruApplication.orderService.setOrderAction(
                            getActivity(), orderId, action.toString());
                    result = 3;
                } catch (Exception e) {
                    LogUtils.e("setOrderAction", e);
                    result = -1;
                }
                break;
            default:
                result = super.runTask(taskId);
        }
        return result;
    }

    @Override
    protected void notifyTaskCompleted(int taskId) {
        switch (taskId) {
            case 1:
                // A successful response shows the scroll view and fills it. A failed one, such as
                // when no order is in service, hides it.
                if (orderDetailExtJsonForm.isSuccess()) {
                    fragment_view.findViewById(R.id.sv_orderdetail).setVisibility(
                            View.VISIBLE);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(orderDetailExtJsonForm.getData());
                        // order_info is read as a string and then parsed again by Gson into the
                        // detail model.
                        detail = new Gson().fromJson(
                                jsonObject.getString("order_info"),
                                new TypeToken<OrderDetailData>() {
                                }.getType());
                        extraFee = detail.getAdded_amount();
                        // Task 3 targets this order only after this assignment.
                        orderId = detail.getOrder_id();
                        setData(fragment_view);
                    } catch (Exception e) {
                        // Any error in parsing or in setData, including a null field, hides the
                        // detail and shows a data-error toast.
                        e.printStackTrace();
                        fragment_view.findViewById(R.id.sv_orderdetail).setVisibility(
                                View.GONE);

                        ToastUtil.showMyToast(getActivity(), "数据错误...");
                        LogUtils.i("---------------------1" + e.getMessage());
                    }
                } else {

                    LogUtils.i("---------------------2"
                            + orderDetailExtJsonForm.getMsg());
                    ToastUtil.showToast(getActivity(), "暂无工作中订单!");
                    fragment_view.findViewById(R.id.sv_orderdetail).setVisibility(
                            View.GONE);
                }
                break;
            case 2:
                if (schedule_type.isSuccess()) {
                    try {
                        org.json.JSONObject object = new org.json.JSONObject(
                                schedule_type.getData());
                        JSONArray schedule_list = object
                                .getJSONArray("shop_schedule_list");
                        // The list is cleared only after shop_schedule_list is found, so a missing
                        // list leaves the old entries. A bad entry partway through leaves the
                        // entries parsed before it.
                        NeiruApplication.shopscheduledata.clear();
                        for (int i = 0; i < schedule_list.length(); i++) {
                            // Each element is turned back into a string and parsed by Gson into a
                            // Schedule.
                            NeiruApplication.shopscheduledata
                                    .add(new Gson().fromJson(schedule_list
                                            .getJSONObject(i).toString(),
                                            Schedule.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    ToastUtil.showToast(getActivity(), "数据出错了");
                }

                break;
            case 3:
                if (extJsonForm.isSuccess()) {
                    // A successful action rebinds the views and fetches the order again, so its
                    // new status, total and action button show.
                    refresh(fragment_view);
                    startTask(1, R.string.loading);
                } else {
                    // On failure the current view is left unchanged and only a toast is shown.
                    ToastUtil.showToast(getActivity(), R.string.fail);
                }
                break;
            case -1:

                LogUtils.i("---------------------3程序异常");
                break;
            default:
                break;
        }
        super.notifyTaskCompleted(taskId);
    }

    /**
     * 初始化追加费用的窗口
     */
    private void initAddExtraFeeWindow() {

        // 获取弹出窗口视图
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.window_add_extra_fee,
                null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的宽度
        // 参数3：height 指定PopupWindow的高度
        windowAddExtraFee =
                new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
        // Any dismissal of the popup runs the listener below, which restores the window's opacity.
        windowAddExtraFee.setOutsideTouchable(true);
        windowAddExtraFee.setFocusable(true);
        windowAddExtraFee.update();
        windowAddExtraFee.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Routes every dismissal, however it is triggered, through onDismiss so the
                // dimming is undone.
                WorkerMainFragment.this.onDismiss();
            }
        });
        final EditText etNameOfExtraFee =
                (EditText) popupView.findViewById(R.id.et_order_detail_name_of_extra_fee);
        final EditText etAmountExtraFee =
                (EditText) popupView.findViewById(R.id.et_order_detail_amount_of_extra_fee);
        TextView btnCancel = (TextView) popupView.findViewById(R.id.btn_window_add_extra_fee_cancel);
        TextView btnSure = (TextView) popupView.findViewById(R.id.btn_window_add_extra_fee_sure);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                ToastUtil.showToast(getActivity(), "取消");
                // Cancel closes the popup without changing action.
                onDismiss();

            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Both fields must be non-empty before anything is sent. The first empty field
                // gets its own prompt, and the popup stays open.
                if (WorkerUtil.isNullOrEmpty(etNameOfExtraFee.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "请输入项目名");
                } else if (WorkerUtil.isNullOrEmpty(etAmountExtraFee.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "请输入追加费");

                } else {
                    // 如果输入数据都不为null
                    try {
                        // A fresh object drops any earlier keys before the fee is written.
                        action = new JSONObject();
                        // An entry below the current total gives a negative amount: 200 against
                        // 250.00 sends -50.
                        action.put("action", "addFee");
                        action.put("note", etNameOfExtraFee.getText().toString().trim());
                        // The entered value is read as the new total and sent as the difference
                        // from the current total. Entering 300 against a total of 250.00 sends 50.
                        action.put("amount", Double.parseDouble(etAmountExtraFee.getText().toString().trim())
                                - Double.parseDouble(detail.getTotal_amount_real().trim()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        // An amount that is not a number, such as a lone ".", sends nothing.
                        ToastUtil.showToast(getActivity(), "请输入追加费");
                        // A current total that does not parse also ends here, with the same
                        // prompt.
                        return;
                    }

                    // The popup closes and the window is restored before the action task starts.
                    onDismiss();
                    startTask(3, R.string.loading);
                }
            }
        });

    }

    // 关闭追加费用窗口并恢复窗口透明度
    private void onDismiss() {
        if (windowAddExtraFee != null) {
            windowAddExtraFee.dismiss();
        }

        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        // Full opacity undoes the 0.4 set when the popup opened.
        lp.alpha = 1;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Shows the fee popup for the loaded order. orderId stays as task 1 set it, and the popup is
     * centred on the detail layout inside this fragment's view.
     */
    private void setAddFee() {
        ColorDrawable cd = new ColorDrawable(0x000000);
        windowAddExtraFee.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);

        windowAddExtraFee.showAtLocation(
                (View) fragment_view.findViewById(R.id.activity_orderdetail), Gravity.CENTER,
                0, 0);
    }

}
