/*
 * Screen for creating or editing a coupon-style promotion: it collects a title, amount, validity,
 * start and end dates and a description over a header image, then submits them through
 * NeiruApplication.actionService. Task ids tie the flow together: 1 adds, 2 changes an existing
 * coupon, and 3 loads one to prefill the form when a coupon_id extra is present. runTask makes the
 * service call and stores the result in commit_data, and notifyTaskCompleted reads it under the
 * same id. Dates come from a popup DatePicker, where edit_flag picks which of start_time or
 * end_time receives the chosen date and pop_isshow tracks whether the popup is open for the touch
 * and back-key handlers.
 */
package com.dravirix.neirushop.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.util.DialogUtils;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddActionActivity extends BaseActivity implements
        OnClickListener {
    private TextView starttime_action, endtime_action, button_OK;
    private String start_time, end_time;
    private PopupWindow popupWindow;
    /**
     * Read both when the picker date changes and when the popup's OK is pressed, so changing it
     * while the popup is open changes which label OK fills; any value other than 1 or 2 makes both
     * do nothing.
     */
    private int edit_flag = 1;// 1表示开始时间，2表示结束时间
    private EditText edittext_actionname, description_action, timekeeped_used,
            howmuch_coupon;
    /**
     * Set only in showPopupWindow and cleared by the popup's cancel and OK, by a touch reaching
     * the activity, and by the back key.
     */
    private boolean pop_isshow = false;
    private ImageView imageview_action_bc;
    /**
     * A non-empty coupon_id puts the screen in edit mode; activity_id is sent only when adding.
     */
    private String action_type, activity_id, coupon_id, image_url, is_up;
    /**
     * Result of the last service call, written in runTask and read in notifyTaskCompleted, so the
     * two must run in that order for each task.
     */
    private ExtJsonForm commit_data;
    private LoadImageTask loadImageTask =  null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_action);
        getTitleActionBar().setLeftImages(R.drawable.ic_back,new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleActionBar().setTitle(R.string.add_action);
        // 初始化控件
        coupon_id = getIntent().getStringExtra("coupon_id");
        // A missing or empty "up" extra defaults to "0".
        is_up = getIntent().getStringExtra("up");
        if (WorkerUtil.isNullOrEmpty(is_up)) {
            is_up = "0";
        }
        action_type = getIntent().getStringExtra("mode_type");
        activity_id = getIntent().getStringExtra("activity_id");
        imageview_action_bc = (ImageView) findViewById(R.id.imageview_action_bc);
        LayoutParams params = imageview_action_bc
                .getLayoutParams();
        // Height is three quarters of the screen width, giving a 4:3 box; multiplying before
        // dividing keeps integer precision, e.g. 1080 px wide gives 3240 / 4 = 810 px tall.
        params.height = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        imageview_action_bc.setLayoutParams(params);
        image_url = getIntent().getStringExtra("image_url");
        loadImageTask = new LoadImageTask();
        // Shows the image passed in the intent at once; task 3 may replace it with the stored
        // coupon image.
        loadImageTask.loadDrawable(image_url, imageview_action_bc, null);
        edittext_actionname = (EditText) findViewById(R.id.edittext_actionname);
        howmuch_coupon = (EditText) findViewById(R.id.howmuch_coupon);
        starttime_action = (TextView) findViewById(R.id.starttime_action);
        starttime_action.setOnClickListener(this);
        endtime_action = (TextView) findViewById(R.id.endtime_action);
        endtime_action.setOnClickListener(this);
        timekeeped_used = (EditText) findViewById(R.id.timekeeped_used);
        description_action = (EditText) findViewById(R.id.description_action);
        button_OK = (TextView) findViewById(R.id.button_OK);
        button_OK.setOnClickListener(this);
        // In edit mode the existing coupon is fetched first so the fields start filled.
        if (!WorkerUtil.isNullOrEmpty(coupon_id)) {
            startTask(3, R.string.loading);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.starttime_action:
                // With the popup already open only edit_flag changes; the newly chosen time string
                // is filled only by a later date change in the picker.
                if (pop_isshow) {// 已经显示时只切换正在编辑的时间
                    edit_flag = 1;
                    return;
                } else {
                    showPopupWindow(1);
                }
                break;
            case R.id.endtime_action:
                if (pop_isshow) {// 已经显示时只切换正在编辑的时间
                    edit_flag = 2;
                    return;
                } else {
                    showPopupWindow(2);
                }
                break;
            case R.id.button_OK:
                // 提交数据
                if (checkData()) {
                    // 如果有coupon_id,代表是修改
                    if (WorkerUtil.isNullOrEmpty(coupon_id)) {
                        startTask(1, R.string.loading);
                    } else {
                        startTask(2, R.string.loading);// 修改
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * Opens the date popup anchored to the bottom of the root view and makes it focusable and
     * dismissable by an outside touch.
     */
    private void showPopupWindow(int flag) {
        edit_flag = flag;
        pop_isshow = true;

        View parent = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.common_datepicker, null);
        popupWindow = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation((View) findViewById(R.id.addaction_activity),
                Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        DatePicker datePicker_actiontime = (DatePicker) parent
                .findViewById(R.id.datePicker_actiontime);
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int monthOfYear = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        // Runs after edit_flag is set so today's date is stored in the right string; pressing OK
        // without moving the picker therefore still fills in today.
        setTimeByFlag(year, monthOfYear, dayOfMonth);
        // The listener rewrites the pending string on every change, so OK always uses the last
        // date shown.
        datePicker_actiontime
                .init(year, monthOfYear, dayOfMonth,
                        new DatePicker.OnDateChangedListener() {// 选择时间改变的监听器

                            public void onDateChanged(DatePicker view,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                setTimeByFlag(year, monthOfYear, dayOfMonth);
                            }
                        });
        TextView textview_cancle = (TextView) parent
                .findViewById(R.id.textview_cancle);
        textview_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop_isshow = false;
                popupWindow.dismiss();
            }
        });
        TextView textview_ok = (TextView) parent.findViewById(R.id.textview_ok);
        textview_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the label text is submitted and validated; start_time and end_time are just
                // the pending picker values.
                if (edit_flag == 1) {
                    starttime_action.setText(start_time);
                } else if (edit_flag == 2) {
                    endtime_action.setText(end_time);
                }
                pop_isshow = false;
                popupWindow.dismiss();
            }
        });

    }

    @Override
    protected int runTask(int taskId) {
        // Builds the request from the current field text; any exception from the JSON or the
        // service call shows a toast and returns -1 instead of 1.
        if(taskId == 1){
            // 提交参数
            JSONObject jobject = new JSONObject();
            try {
                jobject.put("title", edittext_actionname.getText().toString());
                jobject.put("detail", description_action.getText().toString());
                jobject.put("img_url", image_url);
                jobject.put("amount", howmuch_coupon.getText().toString());
                jobject.put("validity", timekeeped_used.getText().toString());
                jobject.put("start_date", starttime_action.getText().toString());
                jobject.put("end_date", endtime_action.getText().toString());
                jobject.put("activity_id", activity_id);
                commit_data = NeiruApplication.actionService.addAction(this,
                        jobject.toString());
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(this, "数据错误");
                return -1;
            }
        }else if(taskId == 2){
            JSONObject jobject = new JSONObject();
            try {
                jobject.put("title", edittext_actionname.getText().toString());
                jobject.put("detail", description_action.getText().toString());
                jobject.put("img_url", image_url);
                jobject.put("amount", howmuch_coupon.getText().toString());
                jobject.put("validity", timekeeped_used.getText().toString());
                jobject.put("start_date", starttime_action.getText().toString());
                jobject.put("end_date", endtime_action.getText().toString());
                commit_data = NeiruApplication.actionService.changeAction(this, coupon_id,
                        jobject.toString());
                return 2;
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(this, "数据错误");
                return -1;
            }
        }else if(taskId ==3){
            try {
                commit_data = NeiruApplication.actionService.getAction(this, coupon_id);
                return 3;
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(this, "数据错误");
                return -1;
            }
        }

        // Ids other than 1, 2 and 3 fall through to BaseActivity.
        return super.runTask(taskId);
    }

    @Override
    protected void notifyTaskCompleted(int taskId) {
        if(taskId == 1){
            if (commit_data.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else {
                // The message quotes start_time and end_time, the picker strings, not the label
                // text.
                DialogUtils.simpleTipDialog(
                        "","时间段[" + start_time + "]-[" + end_time
                                + "]内有活动正在进行","确认","取消", this);
            }
        }
        if(taskId == 2){
            if (commit_data.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else {
                // A failed change only toasts and keeps the screen open for another try.
                ToastUtil.showToast(this, "添加失败");
            }

        }
        if(taskId==3){
            if (commit_data.isSuccess()) {
                try {
                    // The payload's "coupon" object supplies the fields; the image is reloaded
                    // only when img_url is not null or empty.
                    JSONObject jobject = new JSONObject(commit_data.getData()).getJSONObject("coupon");
                    edittext_actionname.setText(jobject.getString("title"));
                    starttime_action.setText(jobject.getString("start_date"));
                    endtime_action.setText(jobject.getString("end_date"));
                    if(!WorkerUtil.isNullOrEmpty(jobject.get("img_url"))) {
                        loadImageTask.loadDrawable(jobject.getString("img_url"),
                                imageview_action_bc, null);
                    }

                    // The payload is parsed again to fill the remaining fields, and the title is
                    // set a second time to the same value.
                    JSONObject json = new JSONObject(commit_data.getData()).getJSONObject("coupon");
                    timekeeped_used.setText(json.getString("validity"));
                    edittext_actionname.setText(json.getString("title"));
                    description_action.setText(json.getString("detail"));
                    howmuch_coupon.setText(json.getString("amount"));
                } catch (JSONException e) {
                    // A missing key or bad payload closes the screen, since the form cannot be
                    // prefilled.
                    e.printStackTrace();
                    ToastUtil.showToast(this, "数据异常");
                    finish();
                }
            }
        }
        // Runs for every task id, after the branches above.
        super.notifyTaskCompleted(taskId);
    }

    /**
     * Checks fields in screen order and toasts only the first empty one, then compares dates as
     * year-month-day numbers; e.g. with equal year and month, day 15 against day 9 fails, while
     * month 2 against month 3 passes without looking at days.
     */
    private boolean checkData() {
        if (WorkerUtil.isNullOrEmpty(edittext_actionname.getText().toString()
                .trim())) {
            ToastUtil.showToast(this, "请填写活动名");

        } else if (WorkerUtil.isNullOrEmpty(howmuch_coupon.getText().toString()
                .trim())) {
            ToastUtil.showToast(this, "请填写优惠额");
        } else if (WorkerUtil.isNullOrEmpty(starttime_action.getText()
                .toString().trim())) {
            ToastUtil.showToast(this, "请填写活动开始时间");
        } else if (WorkerUtil.isNullOrEmpty(endtime_action.getText()
                .toString().trim())) {
            ToastUtil.showToast(this, "请填写活动借宿时间");
        } else if (WorkerUtil.isNullOrEmpty(timekeeped_used.getText()
                .toString().trim())) {
            ToastUtil.showToast(this, "请填写优惠券持续时间");
        } else if (WorkerUtil.isNullOrEmpty(description_action.getText()
                .toString().trim())) {
            ToastUtil.showToast(this, "请填写详细描述");
        } else {
            // Labels hold "year-month-day" text from setTimeByFlag or the loaded coupon; splitting
            // on "-" gives the three parts.
            String[] st = starttime_action.getText().toString().trim()
                    .split("-");
            String[] et = endtime_action.getText().toString().trim()
                    .split("-");
            if (Integer.parseInt(st[0]) > Integer.parseInt(et[0])) {
                ToastUtil.showToast(this, "起始时间有误");
            } else {
                if (Integer.parseInt(st[0]) == Integer.parseInt(et[0])) {
                    if (Integer.parseInt(st[1]) > Integer.parseInt(et[1])) {
                        ToastUtil.showToast(this, "起始时间有误");
                    } else if (Integer.parseInt(st[1]) == Integer
                            .parseInt(et[1])) {
                        if (Integer.parseInt(st[2]) > Integer.parseInt(et[2])) {
                            ToastUtil.showToast(this, "起始时间有误");
                        } else {
                            // Equal start and end dates are accepted.
                            return true;
                        }
                    } else {

                        return true;
                    }
                } else {
                    return true;
                }
            }
        }

        // Reached after any empty field or any start date later than the end date.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch reaching the activity closes an open popup; returning false leaves the event
        // unconsumed.
        if (pop_isshow) {
            popupWindow.dismiss();
            pop_isshow = false;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (pop_isshow) {
            // Back closes an open popup and consumes the key; otherwise the default back handling
            // runs.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                popupWindow.dismiss();
                pop_isshow = false;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * DatePicker and Calendar months start at 0, hence the +1, and no zero padding is added, so
     * monthOfYear 0 and dayOfMonth 5 give a string ending in "-1-5".
     */
    private void setTimeByFlag(int year, int monthOfYear, int dayOfMonth) {
        if (edit_flag == 1) {
            start_time = year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth);
        } else if (edit_flag == 2) {
            end_time = year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth);
        }
    }
}
