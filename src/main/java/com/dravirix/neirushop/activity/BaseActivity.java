/*
 * Base class for the app's screens that sets up shared state in onCreate and then hands control to
 * subclass hooks. onCreate pushes the activity onto ActivityManager's stack (onDestroy pops it),
 * creates a UIHandler and a PermissionChecker, and records the screen size before calling initView
 * and then setListeners. onResume reports to the JPush SDK and calls initData on every resume, so
 * subclasses reload data each time the screen returns. Handler messages reach handleMessage on the
 * main thread through a weak reference. startTask runs runTask on a background thread and delivers
 * the result to notifyTaskCompleted through the same handler.
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.util.ActivityManager;
import com.dravirix.neirushop.util.AndroidUtil;
import com.dravirix.neirushop.util.PermissionChecker;
import com.dravirix.neirushop.widget.FragmentTitleBarAction;
import com.dravirix.neirushop.widget.ProgressDialog;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created in onCreate, so every post/send/remove wrapper below does nothing when called before
     * that.
     */
    private UIHandler mHandler;
    /**
     * Receives the results forwarded from onRequestPermissionsResult so that it can call back
     * whoever started a check.
     */
    private PermissionChecker mPermissionChecker;
    /**
     * Created on first use and reused, so repeated showLoadingDialog calls show the same dialog.
     */
    private ProgressDialog mLoadingDialog;
    /**
     * One dialog is shared by all startTask calls that ask for one; the first task to finish
     * dismisses it.
     */
    private Dialog progressDlg;
    /**
     * Cached once a lookup finds R.id.main_title.
     */
    private FragmentTitleBarAction titleBarAction;
    /** Screen size in px. */
    protected int width, height;
    static{
        // Runs once when the class is first loaded, before any subclass inflates a layout, so
        // AppCompat can load vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with popActivity in onDestroy.
        ActivityManager.getInstance().pushActivity(this);
        // The handler must exist before initView, because subclasses send delayed messages from
        // there (LaunchAdActivity starts its countdown in initView).
        mHandler = new UIHandler(this);
        mPermissionChecker = new PermissionChecker();
        // Pixel values are taken once at creation and are not refreshed later.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // initView runs first so setListeners can find the views the layout created.
        initView();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with JPushInterface.onPause in onPause.
        JPushInterface.onResume(this);
        // Runs on every resume, not only after creation, so anything initData starts is started
        // again each time the screen comes back.
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionChecker != null) {
            mPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().popActivity(this);
    }

    protected void initView() {
    }

    protected void setListeners() {
    }

    protected void initData() {
    }

    /**
     * Called by UIHandler on the thread that created it, which is the thread running onCreate; the
     * default does nothing.
     */
    protected void handleMessage(Message msg) {
    }

    /**
     * The title bar of the content layout (common_title_bar), or null when the layout has none.
     */
    public FragmentTitleBarAction getTitleActionBar() {
        // While the layout lacks main_title, each call repeats the lookup and returns null.
        if (titleBarAction == null && findViewById(R.id.main_title) != null) {
            titleBarAction = new FragmentTitleBarAction(findViewById(R.id.main_title));
        }
        return titleBarAction;
    }

    protected void startTask(int taskId) {
        // A message of 0 means no progress dialog.
        startTask(taskId, 0);
    }

    /**
     * Runs runTask(taskId) off the main thread and hands its result to notifyTaskCompleted on the
     * main thread; a message other than 0 shows a progress dialog with it meanwhile (one for tasks
     * that overlap, closed by the first to finish).
     */
    protected void startTask(final int taskId, int message) {
        // No dialog is shown while the activity is finishing, and none is added while one is
        // already showing.
        if (message > 0 && !isFinishing() && (progressDlg == null || !progressDlg.isShowing())) {
            progressDlg = new ProgressDialog(this, message);
            progressDlg.show();
        }
        // Each call starts its own thread with no pool and no way to cancel it; the thread keeps
        // this activity referenced until runTask returns.
        new Thread() {
            @Override
            public void run() {
                final int result = runTask(taskId);
                // Posting through mHandler moves the call to notifyTaskCompleted back to the main
                // thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifyTaskCompleted(result);
                    }
                });
            }
        }.start();
    }

    /**
     * Runs on the background thread, so it must not touch views; the default returns 0.
     */
    protected int runTask(int taskId) {
        return 0;
    }

    /**
     * Receives the value runTask returned, not the task id; overrides need to call super to close
     * the progress dialog.
     */
    protected void notifyTaskCompleted(int taskId) {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
        }
    }

    /**
     * Does nothing when called before onCreate has created the checker.
     */
    protected void check(@NonNull Activity activity, @NonNull String permission, @NonNull PermissionChecker.SimpleCallback callback) {
        if (mPermissionChecker != null) {
            mPermissionChecker.check(activity, permission, callback);
        }
    }

    protected void check(@NonNull Activity activity, @NonNull String[] permissions, @NonNull PermissionChecker.Callback callback) {
        if (mPermissionChecker != null) {
            mPermissionChecker.check(activity, permissions, callback);
        }
    }

    /**
     * Forwards to the checker and does nothing when called before onCreate.
     */
    protected void requestPermissionAfterChecked(@NonNull Activity activity) {
        if (mPermissionChecker != null) {
            mPermissionChecker.requestPermissionAfterChecked(activity);
        }
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected void post(Runnable r) {
        if (mHandler != null) {
            mHandler.post(r);
        }
    }

    protected void postDelayed(Runnable r, long delayMillis) {
        if (mHandler != null) {
            mHandler.postDelayed(r, delayMillis);
        }
    }

    protected void removeCallbacks(Runnable r) {
        if (mHandler != null) {
            mHandler.removeCallbacks(r);
        }
    }

    protected void sendEmptyMessage(int what) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }

    protected void sendEmptyMessageDelayed(int what, long delayMillis) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    protected void sendMessage(Message msg) {
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    protected void sendMessageDelayed(Message msg, long delayMillis) {
        if (mHandler != null) {
            mHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    protected void sendEmptyMessageAtTime(int what, long uptimeMillis) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageAtTime(what, uptimeMillis);
        }
    }

    protected void sendMessageAtTime(Message msg, long uptimeMillis) {
        if (mHandler != null) {
            mHandler.sendMessageAtTime(msg, uptimeMillis);
        }
    }

    protected void removeMessages(int what) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
        }
    }

    public void showToast(String message) {
        // Uses the application context, so the toast does not depend on this activity staying
        // alive.
        Toast.makeText(NeiruApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog() {
        if (mLoadingDialog == null)
            mLoadingDialog = new ProgressDialog(this, "", false);
        mLoadingDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing if the loading dialog was never shown.
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * from being collected; messages that arrive after collection are dropped.
     */
    protected static class UIHandler extends Handler {
        private WeakReference<Activity> mReference;

        public UIHandler(Activity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = mReference.get();
            // Only BaseActivity instances get the message, through their handleMessage hook.
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).handleMessage(msg);
            }
        }
    }
    public void hideKeyboard() {
        // Hides the soft keyboard using the decor view's window token with no flags.
        InputMethodManager input_manager = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if(input_manager != null)
            input_manager.hideSoftInputFromWindow(this.getWindow().getDecorView()
                            .getWindowToken(),
                    0);
    }

    /**
     * With flag true the status bar becomes transparent over the content; with false it becomes
     * opaque grey. Nothing changes below Android 4.4.
     */
    protected void setTransparentThemeEnable(boolean flag) {
        // android 4.4 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Window window = getWindow();
            ((ViewGroup) window.getDecorView()).getChildAt(0)
                    .setFitsSystemWindows(true);

            if (flag) {
                // android 5.0 and up
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On 5.0 and up the window draws its own bar backgrounds, and the
                    // translucent-status flag is cleared so that setStatusBarColor takes effect;
                    // the navigation bar stays translucent.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    // On 4.4 the only available way to show content under the status bar is the
                    // translucent flag.
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                // Flyme devices get the translucent-status flag even on 5.0 and up, where it was
                // just cleared.
                if (AndroidUtil.isFlymeDevice()) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // An opaque grey status bar, with alpha 0xFF.
                    window.setStatusBarColor(0xFF9E9E9E);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
    }
}
