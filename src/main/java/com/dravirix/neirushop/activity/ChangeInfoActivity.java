/*
 * Lets the user edit one field of a worker, product or shop record, or an opening-hours range, and
 * then either returns the new value to the caller or sends it to the server. initExtras reads the
 * caller's extras (task_id for the target record, what_change for the field, current_value and
 * title) and sets up the input fields to match. The save button validates the input and then
 * either returns it through setResult or calls startTask with task_id. runTask builds a JSON body
 * keyed by what_change and calls the matching service, and notifyTaskCompleted reports the result,
 * closing the screen only on success.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;

import org.json.JSONObject;

public class ChangeInfoActivity extends BaseActivity{


    private static final String TAG = ChangeInfoActivity.class.getSimpleName();

    /**
     * Set only when task_id is 1, and sent with the update unless the role is 3.
     */
    private String worker_id;
    /**
     * Set only when task_id is 2.
     */
    private String product_id;
    /**
     * Field key from the caller: it becomes the JSON key of the update and chooses the input
     * limits, and "time" switches to the two-field hours editor.
     */
    private String what_change;
    private String current_value;
    private EditText edittext_info_change;
    private EditText edittext_info2_change;
    /**
     * Server response, written by runTask and read afterwards by notifyTaskCompleted.
     */
    private ExtJsonForm changed_data;
    /**
     * Chooses the target record (1 worker, 2 product, 3 shop) and is passed straight to startTask,
     * so it must match a branch of runTask.
     */
    private int task_id;
    private String title_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info);
        getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edittext_info_change = (EditText)findViewById(R.id.edittext_info_change);
        edittext_info2_change = (EditText)findViewById(R.id.edittext_info2_change);

        // This must run before the save listener can fire, because the listener reads what_change
        // and task_id, which are set only in initExtras.
        initExtras();
        getTitleActionBar().setRightTvCkick(R.string.save, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // For "time" nothing is sent to the server. Both hours must be filled, start must
                // not exceed end, and end must be at most 24. For example, 10 and 8 is rejected, 8
                // and 25 is rejected, and 8 and 22 is returned as open_time_start and
                // open_time_end.
                if(what_change.equals("time")){
                    // The emptiness check runs before parseInt, so a blank field gets the
                    // empty-content toast instead of reaching the parse.
                    if(!WorkerUtil.isNullOrEmpty(edittext_info_change.getText().toString())&&!WorkerUtil.isNullOrEmpty(edittext_info2_change.getText().toString())){
                        if(Integer.parseInt(edittext_info_change.getText().toString().trim())>Integer.parseInt(edittext_info2_change.getText().toString().trim())){
                            ToastUtil.showToast(ChangeInfoActivity.this,"时间设置错误");
                        }else if(Integer.parseInt(edittext_info2_change.getText().toString().trim())>24){
                            ToastUtil.showToast(ChangeInfoActivity.this,"时间设置错误");
                        }else{
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("open_time_start", edittext_info_change.getText().toString());
                            bundle.putString("open_time_end", edittext_info2_change.getText().toString());
                            intent.putExtras(bundle);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }else{
                        ToastUtil.showToast(ChangeInfoActivity.this,"修改内容不能为空");
                    }

                }else{
                    // For every other field, the result intent carrying common_str from the second
                    // field is set before the emptiness check. A non-empty first field then starts
                    // the server update for task_id.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("common_str", edittext_info2_change.getText().toString());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    if(WorkerUtil.isNullOrEmpty(edittext_info_change.getText().toString())){
                        ToastUtil.showToast(ChangeInfoActivity.this,"修改内容不能为空");
                    }else{
                        startTask(task_id, R.string.loading);
                    }
                }

            }
        });

    }

    @Override
    protected int runTask(int taskId) {
        // Returns the task id on success and -1 when building the JSON or the service call throws;
        // a successful task 1 keeps the initial 1.
        int result = 1;
        if (taskId == 1) {
            JSONObject jobject = new JSONObject();
            try {
                // Only the edited field is sent, as a one-key object such as {"worker_name":
                // text}.
                jobject.put(what_change, edittext_info_change.getText().toString());
                LogUtils.i(TAG, "---> ChangeInfoActivity role : "+ PreferencesUtil.getIntValues(this,"role"));
                // Role 3 updates its own record through the engineer call, which takes no worker
                // id. Other roles update the worker named by worker_id.
                if (3 == NeiruApplication.role) {
                    changed_data = NeiruApplication.workerService.changeWorkerInfo_engineer(this,jobject.toString());
                }else {
                    changed_data = NeiruApplication.workerService.changeWorkerInfo(this, worker_id,jobject.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            }
        }else if (taskId==2) {

            JSONObject jobject = new JSONObject();
            try {
                // Price edits also send a flag for the matching service mode. For example,
                // shop_price 88 gives a body holding "to_the_shop":"1" and "shop_price":"88".
                if (what_change.equals("shop_price")){
                    jobject.put("to_the_shop", "1");
                }else if (what_change.equals("door_price")) {
                    jobject.put("to_the_door", "1");
                }
                jobject.put(what_change, edittext_info_change.getText().toString());
                changed_data = NeiruApplication.productService.changeProductInfo(this, product_id, jobject.toString());
                result = 2;
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            }
        }else if (taskId == 3) {
            try {
                JSONObject jobject = new JSONObject();
                jobject.put(what_change, edittext_info_change.getText().toString());
                // Shop updates take no id; the service call receives only the JSON body.
                changed_data = NeiruApplication.shopService.changeShopInfo(this, jobject.toString());
                result = 3;
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            }
        }else{
            // Any other id is passed on to BaseActivity.
            result = super.runTask(taskId);
        }
        return result;
    }

    @Override
    protected void notifyTaskCompleted(int taskId) {
        // Each branch closes the screen only when the server reports success. The shop branch
        // also updates the cached NeiruApplication.shopdata and its saved copy so other screens
        // show the new value without reloading.
        if (taskId == 3) {
        if (changed_data.isSuccess()) {
                ToastUtil.showToast(ChangeInfoActivity.this, "修改成功！");
                setResult(RESULT_OK);
                // Only these six keys change the cached shop object. Any other key still stores
                // the cache, unchanged, and closes the screen.
                if (what_change.equals("tel")) {
                    NeiruApplication.shopdata.setTel(edittext_info_change.getText().toString());
                } else if (what_change.equals("description")) {
                    NeiruApplication.shopdata.setDescription(edittext_info_change.getText().toString());

                } else if (what_change.equals("shop_name")) {
                    NeiruApplication.shopdata.setShop_name(edittext_info_change.getText().toString());

                } else if (what_change.equals("mobile")) {
                    NeiruApplication.shopdata.setMobile(edittext_info_change.getText().toString());
                } else if (what_change.equals("address_detail")) {
                    NeiruApplication.shopdata.setAddr_detail(edittext_info_change.getText().toString());
                } else if (what_change.equals("open_time_note")) {
                    NeiruApplication.shopdata.setOpen_time_note(edittext_info_change.getText().toString());
                }
                PreferencesUtil.storeObject(this, CommonUtil.SHOP_INFO_DATA, NeiruApplication.shopdata);
                finish();
            } else {
                ToastUtil.showToast(ChangeInfoActivity.this, "修改失败！请重试");
            }
        }else if (taskId == 1||taskId == 2) {
            if (changed_data.isSuccess()) {
                ToastUtil.showToast(this, "修改成功！");
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showToast(ChangeInfoActivity.this, "修改失败！请重试");
            }
        }
        // The base call runs for every id, including ids this method does not handle.
        super.notifyTaskCompleted(taskId);
    }

    private void initExtras() {
        // The extras are read without null checks, so the caller must supply a bundle that
        // includes what_change, since what_change.equals is called directly.
        Bundle bundle = getIntent().getExtras();
        task_id = bundle.getInt("task_id");
        if(task_id==1){
            worker_id = bundle.getString("worker_id");
        }else if(task_id==2){
            product_id = bundle.getString("product_id");
        }else if(task_id==3){

        }
        // The title is shown in the bar and also matched later to choose the multi-line layout.
        title_str = bundle.getString("title");
        getTitleActionBar().setTitle(title_str);
        current_value = bundle.getString("current_value");
        // The current value is filled in first; the "time" branch below overwrites it with the
        // split parts.
        edittext_info_change.setText(current_value);

        what_change = bundle.getString("what_change");
        if (what_change.equals("shop_price") || what_change.equals("door_price") || what_change.equals("duration") || what_change.equals("work_experience")) {
            edittext_info_change.setEnabled(true);
            edittext_info_change.setEnabled(true);
        }else if(what_change.equals("time")){
            findViewById(R.id.textview_line).setVisibility(View.VISIBLE);
            edittext_info2_change.setVisibility(View.VISIBLE);
            edittext_info_change.setInputType(InputType.TYPE_CLASS_NUMBER);
            edittext_info2_change.setInputType(InputType.TYPE_CLASS_NUMBER);
            // For "time", current_value must have the form "start-end". For example, "9-21" fills
            // 9 and 21, and a value with no dash gives one element, so times[1] throws.
            String[] times = current_value.split("-");
            edittext_info_change.setText(times[0]);
            edittext_info2_change.setText(times[1]);
        }
        // setFilters replaces any earlier filters, and LengthFilter caps the character count; for
        // example, shop_name accepts no input past 20 characters. Keys not listed here fall
        // through to plain text input.
        if (what_change.equals("shop_name")) {
            edittext_info_change.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        }else if (what_change.equals("mobile")) {
            edittext_info_change.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
            edittext_info_change.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if (what_change.equals("description")) {
            edittext_info_change.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300) });
        }else if (what_change.equals("tel")) {
            edittext_info_change.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
            edittext_info_change.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if (what_change.equals("address_detail")) {
            edittext_info_change.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        }else if (what_change.equals("worker_name")) {
            edittext_info_change.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        }else if (what_change.equals("id_card_no")) {
            edittext_info_change.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
        }else if (what_change.equals("work_experience")) {
            edittext_info_change.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
            edittext_info_change.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if (what_change.equals("title")) {
            edittext_info_change.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
        }else if (what_change.equals("product_name")) {
            edittext_info_change.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        }else if (what_change.equals("ori_price")) {
            edittext_info_change.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if (what_change.equals("shop_price")) {
            edittext_info_change.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if (what_change.equals("door_price")) {
            edittext_info_change.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if (what_change.equals("duration")) {
            edittext_info_change.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
            edittext_info_change.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if (what_change.equals("time_cost")) {
            edittext_info_change.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
            edittext_info_change.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            edittext_info_change.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // The multi-line layout is chosen by the title text, not by what_change. Its input type
        // replaces the one set above, while the length filter stays in place.
        if("店铺介绍".equals(title_str)){
            edittext_info_change.setLines(5);
            edittext_info_change.setGravity(Gravity.TOP);
            edittext_info_change.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            edittext_info_change.setSingleLine(false);
            edittext_info_change.setHorizontallyScrolling(false);
            edittext_info_change.setHeight(300);
        }
        if("作品介绍".equals(title_str)){
            edittext_info_change.setLines(4);
            edittext_info_change.setGravity(Gravity.TOP);
            edittext_info_change.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            edittext_info_change.setSingleLine(false);
            edittext_info_change.setHorizontallyScrolling(false);
            edittext_info_change.setHeight(300);
        }
    }

}
