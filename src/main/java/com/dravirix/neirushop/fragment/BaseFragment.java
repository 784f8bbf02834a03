/*
 * Gives subclasses numbered background tasks and an animated loading dialog shown while they run.
 * startTask may cover the host's title bar and show the dialog, then starts a thread named after
 * the task id. That thread calls runTask and posts its return value to a Handler, which calls
 * notifyTaskCompleted with it on the thread that constructed the fragment. Subclasses override
 * runTask for the work and notifyTaskCompleted for the result, calling super so the cover is
 * cleared and the dialog hidden. The host activity must be a BaseActivity, since it is cast to
 * one.
 */
package com.dravirix.neirushop.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.BaseActivity;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.widget.FragmentTitleBarAction;

import java.util.Timer;
import java.util.TimerTask;

public class BaseFragment extends Fragment {

    private FragmentTitleBarAction titleBarAction;
    private boolean isFirst = true;
    /**
     * Index of the next loading frame. It is kept across showProgressDialog calls, so a new
     * animation resumes where the last one stopped.
     */
    private int frameIndex = 0;
    private AlertDialog loadingDialog;
    private Timer timer;

    private BaseActivity baseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        baseActivity = (BaseActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        baseActivity = (BaseActivity) getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Runs after super.startActivity, so the slide-in animation applies to the transition just
        // started. Every startActivity made by subclasses gets it.
        getActivity().overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
    }

    public FragmentTitleBarAction getTitleActionBar(View fragmentView) {
        // Created on the first call only. Later calls return that instance whatever view they
        // pass, so the title bar stays bound to the first view.
        if (titleBarAction == null) {
            titleBarAction = new FragmentTitleBarAction(fragmentView);
        }
        return titleBarAction;
    }

    protected void showProgressDialog(int titleresid,
                                      boolean flagCancelable, SearchManager.OnCancelListener listener) {

        try {
            // The dialog is reused across calls, but each call builds a new ImageView and a new
            // Timer, which replaces the previous one.
            if (loadingDialog == null)
                loadingDialog = new AlertDialog.Builder(getActivity()).create();
            final ImageView imageView = new ImageView(getActivity());
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.refresh1));

            try {
                final Drawable[] drawables = new Drawable[]{
                        getResources().getDrawable(R.drawable.refresh1),
                        getResources().getDrawable(R.drawable.refresh2),
                        getResources().getDrawable(R.drawable.refresh3),
                        getResources().getDrawable(R.drawable.refresh4),
                        getResources().getDrawable(R.drawable.refresh5),
                        getResources().getDrawable(R.drawable.refresh6),
                        getResources().getDrawable(R.drawable.refresh7),
                        getResources().getDrawable(R.drawable.refresh8)

                };

                // Cycles through the refresh frames to animate the loading indicator
                Handler handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The what value 11 marks a frame tick. frameIndex wraps after the last
                        // frame: at 7 it shows refresh8, becomes 8 and resets to 0.
                        if (msg.what == 11) {
                            try {
                                imageView.setImageDrawable(drawables[frameIndex++]);
                                if (frameIndex >= drawables.length)
                                    frameIndex = 0;
                            } catch (Exception e) {
                            }
                        }
                    }

                };
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread, so it only posts a message, and the
                        // image changes in handleMessage on the Handler's thread.
                        Message message = new Message();
                        message.what = 11;
                        handler.sendMessage(message);
                    }
                };
                // The earlier timer is cancelled first, so the previous animation stops advancing
                // the shared frameIndex.
                if (timer != null)
                    timer.cancel();
                timer = new Timer();
                // The timer's first tick is immediate and it then ticks every 50 ms, until
                // hideProgressDialog cancels it.
                timer.schedule(timerTask, 0, 50);
            } catch (Exception e) {
            }
            // The content view is set after show() because AlertDialog installs its own layout
            // when it is created during show(), and that layout would otherwise replace the image.
            loadingDialog.show();
            loadingDialog.setCanceledOnTouchOutside(false);
            Window window = loadingDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setContentView(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideProgressDialog() {
        try {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (timer != null)
                timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog progressDlg;

    protected void startTask(int taskId) {
        startTask(taskId, 0, false, false, null);
    }

    protected void startTask(int taskId, int message) {
        startTask(taskId, message, false, false, null);
    }

    protected void startTask(int taskId, int message,boolean isNeedCoverAll) {
        startTask(taskId, message, false, isNeedCoverAll, null);
    }

    protected void startTask(int taskId, int message, boolean flagCancelable, boolean isNeedCoverAll,
                             SearchManager.OnCancelListener listener) {

        // The title bar is covered only when the caller asks for it and isFirst is set.
        // notifyTaskCompleted lifts the cover.
        if (baseActivity.getTitleActionBar() != null && isFirst && isNeedCoverAll)
            baseActivity.getTitleActionBar().setCoverAll(true);
        LogUtils.i("message " + message);
        // message is a string resource id. A value of 0, as passed by startTask(taskId), means no
        // loading dialog.
        if (message > 0)
            showProgressDialog(message, flagCancelable, listener);

        Thread _thread = new BaseThread();
        _thread.setName("" + taskId);
        _thread.start();
    }

    // Runs the task in the background; the thread name carries the task id
    class BaseThread extends Thread {

        @Override
        public void run() {
            // The id is read back from the thread name set in startTask. The runTask result, not
            // the id, becomes msg.what.
            int taskId = Integer.parseInt(getName());
            handler.sendEmptyMessage(runTask(taskId));
        }

    }

    /**
     * Built at field initialization with the looper of the thread that constructs the fragment, so
     * notifyTaskCompleted runs there and not on the worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyTaskCompleted(msg.what);

        }
    };

    /**
     * Runs on the worker thread. The returned int is what notifyTaskCompleted receives, and
     * IncomeFragment returns -1 on failure. The default returns 0.
     */
    protected int runTask(int taskId) {
        LogUtils.i("runTask" + taskId);
        return 0;
    }

    protected void notifyTaskCompleted(int taskId) {
        // A result of -1 leaves the title bar cover in place, and any other value removes it.
        if (baseActivity.getTitleActionBar() != null && taskId != -1)
            baseActivity.getTitleActionBar().setCoverAll(false);
        LogUtils.i("notifyTaskCompleted" + taskId);
        synchronized (this) {
            hideProgressDialog();
        }
    }

}
