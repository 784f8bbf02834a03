/*
 * Shows one worker's profile and sends edits back to it, one field at a time. Loading, uploads,
 * deletion and password change are numbered tasks: runTask does the service call and returns the
 * task id (or -1 on an exception), and notifyTaskCompleted updates the views for that id. Every
 * single-field change shares one path. The caller sets what_changed and changed_value and starts
 * task 5, which sends them as a one-key JSON object. Text fields are edited in ChangeInfoActivity,
 * images come from the camera or gallery, and the avatar is cropped in TailoringImgActivity before
 * upload. Role 3 gets the engineer endpoints and a password popup, and other roles get a delete
 * action.
 */
package com.dravirix.neirushop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.ProductItemData;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.util.CreateBitmapThumbnail;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.FileManagerUtils;
import com.dravirix.neirushop.util.FilesUtils;
import com.dravirix.neirushop.util.HttpHelper;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.widget.AvatarImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeWorkerInfoActivity extends BaseActivity {
    protected static final String TAG = ChangeWorkerInfoActivity.class.getSimpleName();
    /**
     * Request body for the password change. The popup's confirm button builds it, and task
     * FLAG_MODIFY_FINISH sends it, so it must exist before that task starts.
     */
    private JSONObject passwordData;
    /**
     * Results that runTask stores and notifyTaskCompleted reads for the matching task id: profile
     * load (1), field change (5), delete (6) and password change (FLAG_MODIFY_FINISH).
     */
    private ExtJsonForm worker_data, changed_data, worker_delete_data,password_data;
    private ImageView button_toshop_changeworkerinfo, button_todoor_changeworkerinfo, img1_changeworkerinfo, img2_changeworkerinfo, img3_changeworkerinfo;
    /**
     * The first three hold images downloaded by tasks 2 to 4. bm_forchange is the resized picture
     * waiting to be uploaded, and it is put into a view only after task 5 succeeds.
     */
    private Bitmap security_img, quanlification_img, star_img, bm_forchange,avatar;
    private TextView textview_workeryears_changeworkerinfo, textview_title_changeworkerinfo, textview_description_changeworkerinfo,
            tv_name,tv_ID_card,tv_phone;
    private LinearLayout linelayout_img1_changeworkerinfo, linelayout_img2_changeworkerinfo, linelayout_img3_changeworkerinfo, linear_products_workerinfo,ln_change_password;
    /**
     * what_changed and changed_value are the single key and value that task 5 sends. Each image
     * URL is set before the task that downloads it starts.
     */
    private String what_changed, changed_value, worker_id, security_img_url, quanlification_img_url, star_img_url;
    private PopupWindow popupWindow,pop_change_password;
    /**
     * Absolute path of the image being handled: the camera's output file, or the file resolved
     * from a gallery pick.
     */
    private String selectPath;
    /**
     * Products now assigned to the worker. It is appended to on each load, so it is cleared before
     * any reload, and it is passed as JSON to the product chooser.
     */
    private List<ProductItemData> list_products = new ArrayList<ProductItemData>();
    /**
     * Which image slot the current pick targets: 1 security, 2 qualification, 3 star, 4 avatar.
     * onActivityResult reads it to pick the upload key, and notifyTaskCompleted reads it to pick
     * the view.
     */
    private int imageFlag;
    private AvatarImageView iv_avatar;
    private View layoutAvatar,layoutName,layoutIDcard;
    /**
     * Task id for the password change. It shares the value 7 with the crop request code in
     * onActivityResult, but task ids and request codes are checked in separate methods.
     */
    private final int FLAG_MODIFY_FINISH = 7;
    private boolean engineerLogin = false;
    /**
     * Length of the password text just before the latest edit. Both password watchers write it in
     * beforeTextChanged and compare against it in afterTextChanged.
     */
    private int pwd_length = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_change_worker_info);
        getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extras must be present; getExtras() returning null would throw here, before any view
        // is set up.
        getTitleActionBar().setTitle(getIntent().getExtras().getString("worker_name"));

        worker_id = getIntent().getExtras().getString("worker_id");
        // When true, task 1 loads the signed-in engineer's own profile without a worker id.
        engineerLogin = getIntent().getExtras().getBoolean("is_engineer");
        // Role 3 gets no delete action, and the row for changing products is hidden.
        if (3!= NeiruApplication.role)
            getTitleActionBar().setRightTvCkick(R.string.delete,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteTipDialog();
                }
            });
        else
            findViewById(R.id.linear_changeproduct_workerinfo).setVisibility(View.GONE);

        img1_changeworkerinfo = (ImageView) findViewById(R.id.img1_changeworkerinfo);
        img2_changeworkerinfo = (ImageView) findViewById(R.id.img2_changeworkerinfo);
        img3_changeworkerinfo = (ImageView) findViewById(R.id.img3_changeworkerinfo);
        layoutAvatar = findViewById(R.id.layout_avatar);
        layoutName = findViewById(R.id.layout_name);
        layoutIDcard = findViewById(R.id.layout_ID_card);
        iv_avatar = (AvatarImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_ID_card = (TextView) findViewById(R.id.tv_ID_card_NO);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        // Flag 4 marks the avatar slot, so the picked image is sent for cropping before upload.
        layoutAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(4);
            }
        });
        layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each text row opens ChangeInfoActivity with request code 0, passing the field
                // key and current text. ChangeInfoActivity saves the field itself; on RESULT_OK
                // this activity only reloads the whole profile.
                Intent intent = new Intent(ChangeWorkerInfoActivity.this,ChangeInfoActivity.class);
                Bundle b = new Bundle();
                b.putString("title","昵称");
                b.putString("what_change","worker_name");
                b.putInt("task_id",1);
                b.putString("current_value",tv_name.getText().toString());
                b.putString("worker_id",worker_id);
                intent.putExtras(b);
                ChangeWorkerInfoActivity.this.startActivityForResult(intent, 0);
            }
        });
        layoutIDcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangeWorkerInfoActivity.this,ChangeInfoActivity.class);
                Bundle b = new Bundle();
                b.putString("title","身份证号");
                b.putString("what_change","id_card_no");
                b.putInt("task_id",1);
                b.putString("current_value",tv_ID_card.getText().toString());
                b.putString("worker_id",worker_id);
                intent.putExtras(b);
                ChangeWorkerInfoActivity.this.startActivityForResult(intent, 0);
            }
        });
        textview_workeryears_changeworkerinfo = (TextView) findViewById(R.id.textview_workeryears_changeworkerinfo);
        textview_workeryears_changeworkerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangeWorkerInfoActivity.this,ChangeInfoActivity.class);
                Bundle b = new Bundle();
                b.putString("title","工作年限");
                b.putString("what_change","work_experience");
                b.putInt("task_id",1);
                b.putString("current_value",textview_workeryears_changeworkerinfo.getText().toString());
                b.putString("worker_id",worker_id);
                intent.putExtras(b);
                ChangeWorkerInfoActivity.this.startActivityForResult(intent, 0);
            }
        });
        button_toshop_changeworkerinfo = (ImageView) findViewById(R.id.button_toshop_changeworkerinfo);
        button_toshop_changeworkerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                what_changed = "to_the_shop";
                // The tag holds the value to send, always the opposite of the state shown. For
                // example, while the switch shows on, its tag is "0", so a tap asks the server to
                // turn it off.
                changed_value = (String) button_toshop_changeworkerinfo.getTag();
                startTask(5, R.string.loading);
            }
        });
        button_todoor_changeworkerinfo = (ImageView) findViewById(R.id.button_todoor_changeworkerinfo);
        button_todoor_changeworkerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                what_changed = "to_the_door";
                changed_value = (String) button_todoor_changeworkerinfo.getTag();
                startTask(5, R.string.loading);
            }
        });

        textview_title_changeworkerinfo = (TextView) findViewById(R.id.textview_title_changeworkerinfo);
        textview_title_changeworkerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangeWorkerInfoActivity.this,ChangeInfoActivity.class);
                Bundle b = new Bundle();
                b.putString("title","店内头衔");
                b.putString("what_change","title");
                b.putInt("task_id",1);
                b.putString("current_value",textview_title_changeworkerinfo.getText().toString());
                b.putString("worker_id",worker_id);
                intent.putExtras(b);
                ChangeWorkerInfoActivity.this.startActivityForResult(intent, 0);
            }
        });
        // Opens the product chooser with request code 3, passing the current list as JSON so the
        // chooser can show it as already chosen.
        linear_products_workerinfo = (LinearLayout) findViewById(R.id.linear_products_workerinfo);
        linear_products_workerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "---> ChangeWorkerInfoActivity onclick 111 role = " + NeiruApplication.role);
                Intent in = new Intent(ChangeWorkerInfoActivity.this, ChoseProductsActivity.class);
                Bundle b = new Bundle();
                b.putInt("flag", 1);
                b.putString("worker_id", worker_id);
                b.putString("product_chose", new Gson().toJson(list_products));
                in.putExtras(b);
                startActivityForResult(in, 3);
            }
        });
        ln_change_password = (LinearLayout) findViewById(R.id.ln_change_password);
        // Only role 3 can change the password here.
        if(NeiruApplication.role!=3) ln_change_password.setVisibility(View.GONE);
        ln_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is rebuilt on every open, so its fields and listeners start fresh.
                pop_change_password = null;
                initPasswordPOP();
                pop_change_password.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The window is dimmed while the popup is up. onDismiss sets alpha back to 1.0.
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                pop_change_password.showAtLocation((View) findViewById(R.id.changeworkerinfo_activity), Gravity.CENTER, 0, 0);
            }
        });
        // Does the same as the products row above, with the same request code 3.
        findViewById(R.id.linear_changeproduct_workerinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "---> ChangeWorkerInfoActivity onclick 222 role = " + NeiruApplication.role);
                Intent in = new Intent(ChangeWorkerInfoActivity.this, ChoseProductsActivity.class);
                Bundle b = new Bundle();
                b.putInt("flag", 1);
                b.putString("worker_id", worker_id);
                b.putString("product_chose", new Gson().toJson(list_products));
                in.putExtras(b);
                startActivityForResult(in, 3);
            }
        });
        textview_description_changeworkerinfo = (TextView) findViewById(R.id.textview_description_changeworkerinfo);
        textview_description_changeworkerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangeWorkerInfoActivity.this,ChangeInfoActivity.class);
                Bundle b = new Bundle();
                b.putString("title","个人介绍");
                b.putString("what_change","description");
                b.putInt("task_id",1);
                b.putString("current_value",textview_description_changeworkerinfo.getText().toString());
                b.putString("worker_id",worker_id);
                intent.putExtras(b);
                ChangeWorkerInfoActivity.this.startActivityForResult(intent, 0);
            }
        });

        linelayout_img1_changeworkerinfo = (LinearLayout) findViewById(R.id.linelayout_img1_changeworkerinfo);
        linelayout_img1_changeworkerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(1);
            }
        });
        linelayout_img2_changeworkerinfo = (LinearLayout) findViewById(R.id.linelayout_img2_changeworkerinfo);
        linelayout_img2_changeworkerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(2);
            }
        });
        linelayout_img3_changeworkerinfo = (LinearLayout) findViewById(R.id.linelayout_img3_changeworkerinfo);
        linelayout_img3_changeworkerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(3);
            }
        });
        // First load of the profile; it fills every view in notifyTaskCompleted.
        startTask(1, R.string.loading);

    }

    @Override
    protected int runTask(int taskId) {
        // Each branch returns its own task id on success and -1 when the service call throws, so
        // notifyTaskCompleted can tell which result to read.
        if (taskId == 1) {
            try {
                if(engineerLogin){
                    LogUtils.i("test","---> engineerLogin1 : " + engineerLogin);
                    worker_data = NeiruApplication.workerService.getWorkerInfo_Engineer(ChangeWorkerInfoActivity.this);

                }else{
                    LogUtils.i("test","---> engineerLogin2 : " + engineerLogin);
                    worker_data = NeiruApplication.workerService.getWorkerInfo(ChangeWorkerInfoActivity.this, worker_id);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return 1;
        } else if (taskId == 2) {
            // Tasks 2 to 4 have no catch. Each stores whatever getHttpBitmap returns and then
            // reports its id.
            security_img = HttpHelper.getHttpBitmap(security_img_url, NeiruApplication.access_token);
            return 2;
        } else if (taskId == 3) {
            quanlification_img = HttpHelper.getHttpBitmap(quanlification_img_url, NeiruApplication.access_token);
            return 3;
        } else if (taskId == 4) {
            star_img = HttpHelper.getHttpBitmap(star_img_url, NeiruApplication.access_token);
            return 4;
        } else if (taskId == 5) {
            // The body has one key, e.g. {"to_the_shop":"0"} for a switch or
            // {"avatar_data":"<base64>"} for an image.
            JSONObject jobject = new JSONObject();
            try {
                jobject.put(what_changed, changed_value);
                // The endpoint is chosen by role here, whereas task 1 chooses by the engineerLogin
                // extra.
                if (3 == NeiruApplication.role)
                    changed_data = NeiruApplication.workerService.changeWorkerInfo_engineer(ChangeWorkerInfoActivity.this, jobject.toString());
                else
                    changed_data = NeiruApplication.workerService.changeWorkerInfo(ChangeWorkerInfoActivity.this, worker_id, jobject.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return 5;
        } else if (taskId == 6) {
            try {
                worker_delete_data = NeiruApplication.workerService.deleteWorker(ChangeWorkerInfoActivity.this, worker_id);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return 6;
        }
        else if(taskId == FLAG_MODIFY_FINISH) {

           try {
                password_data = NeiruApplication.loginService.changePassword(ChangeWorkerInfoActivity.this, passwordData.toString());

           } catch (Exception e) {
                e.printStackTrace();
                return -1;
           }
           return FLAG_MODIFY_FINISH;

       }

    // Any other id is left to the base class.
    return super.runTask(taskId);
    }

    @Override
    protected void notifyTaskCompleted(int taskId) {
        if (taskId == 1) {
            if (worker_data.isSuccess()) {
                JSONObject jobject;
                try {
                    LogUtils.i("test","---> notifyTaskCOmpleted worker_data.getData(): " + worker_data.getData());
                    // The data string must hold a worker_info object. getString throws on any
                    // missing key, and the catch below then skips every field not yet filled.
                    jobject = new JSONObject(worker_data.getData());
                    jobject = jobject.getJSONObject("worker_info");
                    textview_workeryears_changeworkerinfo.setText(jobject.getString("work_experience"));
                    tv_name.setText(jobject.getString("nick"));
                    tv_ID_card.setText(jobject.getString("id_card_no"));
                    tv_phone.setText(jobject.getString("mobile"));
                    new LoadImageTask().loadDrawable(jobject.getString("avatar"), iv_avatar, null);
                    // As in the click handlers, the tag is set to the opposite of the server
                    // value, so the next tap sends the toggled value.
                    if (jobject.getString("to_the_shop").equals("1")) {
                        button_toshop_changeworkerinfo.setTag("0");
                        button_toshop_changeworkerinfo.setImageResource(R.drawable.toggle_on);
                    } else {
                        button_toshop_changeworkerinfo.setTag("1");
                        button_toshop_changeworkerinfo.setImageResource(R.drawable.toggle_off);
                    }
                    if (jobject.getString("to_the_door").equals("1")) {
                        button_todoor_changeworkerinfo.setTag("0");
                        button_todoor_changeworkerinfo.setImageResource(R.drawable.toggle_on);
                    } else {
                        button_todoor_changeworkerinfo.setTag("1");
                        button_todoor_changeworkerinfo.setImageResource(R.drawable.toggle_off);
                    }
                    textview_title_changeworkerinfo.setText(jobject.getString("title"));
                    textview_description_changeworkerinfo.setText(jobject.getString("description"));
                    // An empty URL means no image, so that download task is not started. Each
                    // image loads in its own task and fills its own view.
                    if (!jobject.getString("security_img").equals("")) {
                        security_img_url = jobject.getString("security_img");
                        startTask(2);
                    }
                    if (!jobject.getString("quanlification_img").equals("")) {
                        quanlification_img_url = jobject.getString("quanlification_img");
                        startTask(3);
                    }
                    if (!jobject.getString("star_img").equals("")) {
                        star_img_url = jobject.getString("star_img");
                        startTask(4);
                    }
                    // Each product becomes a chip at index i, so the chips keep the server's order
                    // ahead of any children already in the layout.
                    JSONArray jarray_products = jobject.getJSONArray("products");
                    ProductItemData data;
                    for (int i = 0; i < jarray_products.length(); i++) {
                        data = new Gson().fromJson(jarray_products.getJSONObject(i).toString(), ProductItemData.class);
                        list_products.add(data);
                        TextView tv = new TextView(this);
                        tv.setBackgroundColor(getResources().getColor(R.color.common_title_bar_bg));
                        tv.setTextColor(0xffffffff);
                        tv.setText(data.getProduct_name());
                        tv.setTextSize(15);
                        linear_products_workerinfo.addView(tv, i);
                        // addView without params gives the chip LinearLayout.LayoutParams, which
                        // is why this cast holds. The margins are applied through setLayoutParams.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                        params.setMargins(2, 0, 2, 0);
                        tv.setLayoutParams(params);
                        tv.setPadding(5, 5, 5, 5);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }if (taskId == 2) {
            img1_changeworkerinfo.setImageBitmap(security_img);
        }
        if (taskId == 3) {
            img2_changeworkerinfo.setImageBitmap(quanlification_img);
        }
        if (taskId == 4) {
            img3_changeworkerinfo.setImageBitmap(star_img);
        }
        if (taskId == 5) {
            if (changed_data.isSuccess()) {
                ToastUtil.showToast(ChangeWorkerInfoActivity.this, "修改成功！");
                // On success the switch is redrawn from the value just sent. For example, sending
                // "1" shows the on image and sets the tag to "0" for the next tap.
                if (what_changed.equals("to_the_door")) {
                    if (changed_value.equals("1")) {
                        button_todoor_changeworkerinfo.setTag("0");
                        button_todoor_changeworkerinfo.setImageResource(R.drawable.toggle_on);
                    } else {
                        button_todoor_changeworkerinfo.setTag("1");
                        button_todoor_changeworkerinfo.setImageResource(R.drawable.toggle_off);
                    }
                } else if (what_changed.equals("to_the_shop")) {
                    if (changed_value.equals("1")) {
                        button_toshop_changeworkerinfo.setTag("0");
                        button_toshop_changeworkerinfo.setImageResource(R.drawable.toggle_on);
                    } else {
                        button_toshop_changeworkerinfo.setTag("1");
                        button_toshop_changeworkerinfo.setImageResource(R.drawable.toggle_off);
                    }
                } else if (!what_changed.equals("to_the_door") && !what_changed.equals("to_the_shop")) {
                    if(imageFlag == 1)img1_changeworkerinfo.setImageBitmap(bm_forchange);
                    if(imageFlag == 2)img2_changeworkerinfo.setImageBitmap(bm_forchange);
                    if(imageFlag == 3)img3_changeworkerinfo.setImageBitmap(bm_forchange);
                    if(imageFlag == 4)iv_avatar.setImageBitmap(bm_forchange);
                }

            }else{
                ToastUtil.showToast(ChangeWorkerInfoActivity.this,"修改失败！");
            }

        }
        if(taskId == 6){
            // The screen closes only when the delete succeeds; a failure does nothing visible.
            if(worker_delete_data.isSuccess())finish();
        }

        if(taskId==FLAG_MODIFY_FINISH){
            if(password_data.isSuccess()){
                // Setting has_password to false makes the next popup show the old password field
                // and send old_password.
                PreferencesUtil.saveBooleanValues(this.getApplicationContext(),"has_password",false);
                // Closes the popup and restores the window's brightness.
                onDismiss();
                ToastUtil.showToast(this,"修改成功");
            }else {
                ToastUtil.showToast(this,password_data.getMsg());
            }
        }

        super.notifyTaskCompleted(taskId);
    }

    /**
     * Encodes the bitmap as PNG and then Base64 into changed_value, ready for task 5.
     * Base64.DEFAULT breaks the output into lines. A null bitmap or a failed encoding leaves
     * changed_value as it was.
     */
    private void getBase64Img(Bitmap bm) {
        if (bm != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                changed_value = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Flags outside 1 to 4 keep the previous imageFlag. The picker covers the whole screen, and
     * tapping its background or cancel only closes it.
     */
    private void showPopupWindow(int flag) {
        if (flag == 1 || flag == 2 || flag == 3||flag==4) {
            this.imageFlag = flag;
        }
        View conentView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.common_picture_select, null);
        popupWindow = new PopupWindow(conentView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        popupWindow.showAtLocation((View) findViewById(R.id.changeworkerinfo_activity),
                Gravity.BOTTOM, 0, 0);
        // btn_priture opens the camera, and btn_picture below opens the gallery.
        conentView.findViewById(R.id.btn_priture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                letCamera();
            }
        });

        conentView.findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectImages();
            }
        });
        conentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        conentView.findViewById(R.id.line_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * The camera writes to a new file named by the current time in milliseconds, e.g.
     * 1700000000000.png, inside the app folder, which is created if missing. The result Intent is
     * not read for camera shots, so selectPath is how onActivityResult finds the image.
     */
    protected void letCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String strImgPath = FileManagerUtils.getAppPath("neiruBuyer/",
                getApplicationContext());
        String fileName = System.currentTimeMillis() + ".png";
        File out = new File(strImgPath);
        if (!out.exists()) {
            out.mkdirs();
        }
        out = new File(strImgPath, fileName);

        selectPath = out.getAbsolutePath();

        Uri uri = Uri.fromFile(out);

        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(imageCaptureIntent, 1);
    }

    /**
     * Lets the user pick any openable image, with request code 2. The chosen Uri is turned into a
     * file path in onActivityResult.
     */
    protected void selectImages() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, crop or edit changes nothing.
        if (resultCode == RESULT_OK) {
            // Camera result: the slot sets the upload key. An avatar goes to cropping with request
            // code 7 and returns early, so it is uploaded only after the crop.
            if (requestCode == 1) {
                try {
                    if(imageFlag==1) what_changed = "security_img_data";
                    else if(imageFlag==2) what_changed = "quanlification_img_data";
                    else if(imageFlag==3) what_changed = "star_img_data";
                    else if(imageFlag==4) {
                        Intent in = new Intent(ChangeWorkerInfoActivity.this,TailoringImgActivity.class);
                        in.putExtra("path",selectPath);
                        startActivityForResult(in,7);
                        return;
                    }
                    // The photo is decoded from selectPath, scaled through zoomDrawable with 300
                    // by 300, encoded, and sent as task 5. Any exception is only logged, and
                    // nothing is sent.
                    bm_forchange = CreateBitmapThumbnail
                            .zoomDrawable(BitmapFactory.decodeFile(selectPath), 300,
                                    300);
                    getBase64Img(bm_forchange);
                    startTask(5,R.string.loading);
                } catch (Exception ec) {
                    ec.printStackTrace();
                }
            }

            if (requestCode == 2) {
                try {
                    // Gallery result: the content Uri is resolved to a file path. The rest follows
                    // the same steps as the camera branch.
                    selectPath = FilesUtils.getPath(this, data.getData());
                    LogUtils.i("get select image.........select Path:"
                            + selectPath);
                    if(imageFlag==1) what_changed = "security_img_data";
                    else if(imageFlag==2) what_changed = "quanlification_img_data";
                    else if(imageFlag==3) what_changed = "star_img_data";
                    else if(imageFlag==4) {
                        Intent in = new Intent(ChangeWorkerInfoActivity.this,TailoringImgActivity.class);
                        in.putExtra("path",selectPath);
                        startActivityForResult(in,7);
                        return;
                    }
                    bm_forchange = CreateBitmapThumbnail
                            .zoomDrawable(BitmapFactory.decodeFile(selectPath), 300,
                                    300);
                    getBase64Img(bm_forchange);
                    startTask(5,R.string.loading);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if(requestCode==7){
                // The crop screen returns the cropped file's path as the "path" extra. The avatar
                // is scaled with 200 by 200, not 300, and sent under avatar_data.
                if (data != null) {
                    bm_forchange = CreateBitmapThumbnail
                            .zoomDrawable(BitmapFactory.decodeFile(data.getStringExtra("path")), 200,
                                    200);
                    what_changed = "avatar_data";
                    getBase64Img(bm_forchange);
                    startTask(5,R.string.loading);
                }
            }else if(requestCode==3){
                try {
                    Gson gson = new Gson();
                    // The chooser returns a JSON object whose values are products. The chips and
                    // list are rebuilt from it, in the order its keys iterate.
                    JSONObject jobject = new JSONObject(data.getStringExtra("product_chose"));
                    linear_products_workerinfo.removeAllViews();
                    list_products.clear();
                    for(Iterator<String> ite=jobject.keys();ite.hasNext();){
                        String key = ite.next();
                        ProductItemData product = gson.fromJson(jobject.getJSONObject(key).toString(),ProductItemData.class);
                        list_products.add(product);
                        TextView tv = new TextView(this);
                        tv.setBackground(getResources().getDrawable(R.drawable.shape_button));
                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setText(product.getProduct_name());
                        tv.setTextSize(16);
                        linear_products_workerinfo.addView(tv);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                        params.setMargins(5, 1, 0, 1);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            // Request code 0 comes back from ChangeInfoActivity. The chips and list are cleared
            // first because task 1 appends to them.
            if(requestCode==0){//修改数据完毕后重新加载页面以更新数据
                linear_products_workerinfo.removeAllViews();
                list_products.clear();
                startTask(1, R.string.loading);
            }
        }
    }

    private void initPasswordPOP() {
        View root = getLayoutInflater().inflate(R.layout.pop_change_password, null);
        // A focusable popup, closed by an outside touch. Its dismiss listener runs onDismiss, so
        // the window dim is undone however the popup closes.
        pop_change_password = new PopupWindow(root, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        pop_change_password.setOutsideTouchable(true);
        pop_change_password.setFocusable(true);
        pop_change_password.update();
        pop_change_password.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ChangeWorkerInfoActivity.this.onDismiss();
            }
        });
        final EditText et_password = (EditText) root.findViewById(R.id.et_password);
        final EditText et_newpassword = (EditText) root.findViewById(R.id.et_newpassword);
        final EditText et_newpassword_cert = (EditText) root.findViewById(R.id.et_newpassword_cert);

        et_newpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the length before the edit, which afterTextChanged compares against.
                pwd_length = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    // Growth of more than one character in a single edit is rejected. An emoji
                    // (two chars) or a paste does this. For example, "abc" plus an emoji gives
                    // length 5, and 5 - 3 = 2 > 1, so the text is cut back to its first 3 chars.
                    // That restores the old text only when the insertion was at the end.
                    if (s.length() - pwd_length > 1) {
                        ToastUtil.showToast(getApplicationContext(), "不支持输入表情!");
                        et_newpassword.setText(s.subSequence(0, pwd_length));
                    }
                    // Only printable ASCII 32 to 126 is accepted. Only the last character is
                    // checked, which is the one just typed at the end. An edit already reverted
                    // above is not checked again: s is the old text and the nested setText has
                    // moved pwd_length.
                    else if (s.charAt(s.length() - 1) < 32 || s.charAt(s.length() - 1) > 126) {
                        et_newpassword.setText(s.subSequence(0, pwd_length));
                        ToastUtil.showToast(getApplicationContext(), "不支持特殊字符输入！");
                    }
                }
            }
        });
        // Uses the same two rules as the new-password watcher and shares pwd_length with it.
        et_newpassword_cert.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                pwd_length = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    if (s.length() - pwd_length > 1) {
                        ToastUtil.showToast(getApplicationContext(), "不支持输入表情!");
                        et_newpassword_cert.setText(s.subSequence(0, pwd_length));
                    }
                    else if (s.charAt(s.length() - 1) < 32 || s.charAt(s.length() - 1) > 126) {
                        et_newpassword_cert.setText(s.subSequence(0, pwd_length));
                        ToastUtil.showToast(getApplicationContext(), "不支持特殊字符输入！");
                    }
                }
            }
        });


        // When has_password is true, the old password field is hidden and old_password is not
        // sent.
        if (!PreferencesUtil.getBooleanValues(getApplicationContext(), "has_password")) {//判断有无密码
            //有密码
            et_password.setEnabled(true);
        } else {
            et_password.setVisibility(View.GONE);
        }//无密码就把那个隐掉
        TextView btnCancel = (TextView) root.findViewById(R.id.tv_cancle);
        TextView btnSure = (TextView) root.findViewById(R.id.tv_commit);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDismiss();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only the minimum length of 6 is checked here.
                    if (et_newpassword.getText().toString().length() < 6) {
                        ToastUtil.showToast(getApplicationContext(), "密码为6-16位!");
                    } else {

                        // Sends only when both new entries match. The request always carries role
                        // "CUSTOMER". The popup stays open until notifyTaskCompleted sees success.
                        if (et_newpassword.getText().toString().equals(et_newpassword_cert.getText().toString()) && et_newpassword.getText().toString().length() >= 6) {
                            passwordData = new JSONObject();
                            if (!PreferencesUtil.getBooleanValues(ChangeWorkerInfoActivity.this.getApplicationContext(), "has_password")) {
                                passwordData.put("old_password", et_password.getText().toString());
                            }
                            passwordData.put("password", et_newpassword.getText().toString());
                            passwordData.put("repassword", et_newpassword_cert.getText().toString());
                            passwordData.put("role", "CUSTOMER");
                            startTask(FLAG_MODIFY_FINISH, R.string.loading);
                        } else {
                            ToastUtil.showToast(ChangeWorkerInfoActivity.this, "密码长度或确认密码有误!");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 当popuwindow销毁时要执行的操作
     */
    public void onDismiss() {
        // Called from the cancel button, after a successful change, and from the dismiss listener,
        // so it runs once the popup has closed.
        if (pop_change_password != null)
            pop_change_password.dismiss();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }
    /**
     * Only the confirm button starts task 6. notifyTaskCompleted then closes the screen if the
     * delete succeeds.
     */
    private void deleteTipDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("删除该美甲师?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startTask(6, R.string.loading);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
