/*
 * Runs the splash screen: it logs the app's version and every field of Build, asks for camera,
 * location, phone-state and storage permissions, and then opens LaunchAdActivity. The permission
 * callback decides when to move on. If any permission is refused, a dialog must be confirmed
 * first. Either way it posts MSG_START_APP_WITH_DELAY with SHOW_SPLASH_IMAGE_DURATION as the
 * delay, and handleMessage then starts the next screen and finishes this one. onDestroy drops any
 * queued start message and launches the app-version check.
 */
package com.dravirix.neirushop.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.util.AndroidUtil;
import com.dravirix.neirushop.util.CheckAppVersion;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.PermissionChecker;

import java.lang.reflect.Field;
import java.util.Map;

import org.xwalk.core.XWalkView;

public class SplashActivity extends BaseActivity {
    /**
     * This id is posted by both permission outcomes and removed in onDestroy; handleMessage never
     * reads msg.what, so it only matters for that removal.
     */
    private static final int MSG_START_APP_WITH_DELAY = 1;

    /**
     * Delay value of 1000 passed with the start message, so the splash stays up for that long
     * after permissions are settled.
     */
    private static final int SHOW_SPLASH_IMAGE_DURATION = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentThemeEnable(true);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_splash);
        try {
            PackageManager pm = getApplicationContext().getPackageManager();  //得到pm对象
            PackageInfo pi = pm.getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_ACTIVITIES); //得到PackageInfo对象，封装了一些信息
            if (pi != null) {
                // A manifest without versionName gives null here, so the literal "null" is logged
                // instead.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                LogUtils.i("当前apk版本信息：");
                LogUtils.i("versionName:" + versionName);
                LogUtils.i("versionCode:" + versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("an error occured when collect package info");
        }
        // getDeclaredFields also returns private fields, which is why each is made accessible.
        // field.get(null) only works for static fields, so any instance field throws, gets logged
        // as an error, and the loop goes on to the next field.
        Field[] fields = Build.class.getDeclaredFields();
        // 逐个读取Build的反射字段并输出到日志
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                LogUtils.i(field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                LogUtils.e("an error occured when collect crash info");
            }
        }
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The callback has two paths: the rationale dialog, which asks again, and the final
        // result, which always leads on to the delayed start.
        check(this, permissions, new PermissionChecker.Callback() {
            @Override
            public void onShouldShowRequestPermissionRationale(@NonNull final Activity activity, @NonNull String[] permissions) {
                // The dialog cannot be cancelled, so the user's only way out is confirm, which
                // requests the permissions again.
                new AlertDialog.Builder(activity).setMessage("美约汇需要使用电话权限获取设备ID、使用存储权限保存图片、使用相机权限拍照、使用位置权限定位")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //重新请求权限
                                requestPermissionAfterChecked(activity);
                            }
                        }).setCancelable(false).show();
            }

            @Override
            public void onRequestPermissionsResult(@NonNull Map<String, Integer> result) {
                // This starts as true, and any value other than PERMISSION_GRANTED turns it false.
                // An empty result map therefore counts as all granted.
                boolean allGrand = true;
                for (String key : result.keySet()) {
                    if (result.get(key) != PackageManager.PERMISSION_GRANTED) {
                        allGrand = false;
                    }
                }
                //判断是否通过允许申请
                if (!allGrand) {
                    // Refusal does not stop the app. It only waits for the user to confirm this
                    // non-cancellable dialog before posting the same delayed start as the granted
                    // branch.
                    new AlertDialog.Builder(SplashActivity.this)
                            .setMessage("您拒绝了美约汇权限申请，部分功能可能将无法正常工作")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendEmptyMessageDelayed(MSG_START_APP_WITH_DELAY, SHOW_SPLASH_IMAGE_DURATION);
                                }
                            }).setCancelable(false).show();
                } else {
                    sendEmptyMessageDelayed(MSG_START_APP_WITH_DELAY, SHOW_SPLASH_IMAGE_DURATION);
                }
            }
        });
        //预初始化XWalkView
        new XWalkView(SplashActivity.this);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void handleMessage(Message msg) {
        // Every message reaching here starts LaunchAdActivity, whatever its what value is.
        // finish() then removes the splash from the back stack.
        Intent startAppIntent = new Intent();
        startAppIntent.setClass(this, LaunchAdActivity.class);
        AndroidUtil.startActivity(this, startAppIntent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a start message that may still be queued, so it cannot fire for an activity that
        // is already destroyed.
        this.removeMessages(MSG_START_APP_WITH_DELAY);
        // Uses the application context because this activity is going away; the check is kicked
        // off on every destroy.
        new CheckAppVersion(getApplicationContext()).execute("");
    }
}
