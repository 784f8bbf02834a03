/*
 * Shows the personal page, with a logout action in the title bar and a link to shop creation.
 * Logout asks for confirmation and then runs task 1 through the base task flow. The logout request
 * is sent on a background thread. Once it is done, the saved token is cleared and the login screen
 * replaces this activity.
 */
package com.dravirix.neirushop.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.CreateShopActivity;
import com.dravirix.neirushop.activity.ProfileLoginActivity;
import com.dravirix.neirushop.util.DialogUtils;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.ToastUtil;

public class CustomerPersonalFragment extends BaseFragment implements
        View.OnClickListener {
    private String shopapplystatus = "NONE";
    private ExtJsonForm logoutExtJsonForm;
    private ExtJsonForm applystatus;
    private TextView create_shop;
    private TextView textview_apply_status;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_personal,
                container, false);

        getTitleActionBar(view).setTitle(R.string.personal);
        getTitleActionBar(view).setRightTvCkick(R.string.logout,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        DialogUtils.showDialog(getActivity(), getResources().getString(R.string.logout_pop_up_title), getResources().getString(R.string.logout_pop_up_subtitle), getResources().getString(R.string.btn_mistake), getResources().getString(R.string.btn_ok), false,
                                new DialogUtils.OnClickLeftListener() {

                                    @Override
                                    public void onClick() {
                                    }
                                }, new DialogUtils.OnClickRightListener() {
                                    @Override
                                    public void onClick() {
                                        // Only the right-hand choice starts the logout, and the
                                        // left one has no action here. Passing R.string.loading
                                        // makes startTask show the loading dialog.
                                        startTask(1, R.string.loading);
                                    }
                                });
                    }
                });

        create_shop = (TextView) view.findViewById(R.id.tv_create_shop);
        create_shop.setOnClickListener(this);

        textview_apply_status = (TextView) view.findViewById(R.id.textview_apply_status);
        return view;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_create_shop:
                Intent intent = new Intent(getActivity(), CreateShopActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    protected int runTask(int taskId) {

        // A failed logout request is only logged. The task still returns 1, so the local logout
        // below runs whatever the server answered.
        if (taskId == 1) {
            try {
                logoutExtJsonForm = NeiruApplication.loginService
                        .logout(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        } else
            return super.runTask(taskId);
    }

    @Override
    protected void notifyTaskCompleted(int taskId) {
        // Task 1 always arrives here after the logout attempt. A result of -1 instead shows a
        // generic error toast.
        if (taskId == 1) {
            // The token is cleared both in memory and in preferences before the login screen
            // starts, so neither the running app nor the stored value keeps it.
            NeiruApplication.access_token = "";
            PreferencesUtil.saveString(getActivity(), "access_token",
                    NeiruApplication.access_token);

            Intent intent = new Intent(getActivity(), ProfileLoginActivity.class);
            startActivity(intent);
            // finish() closes the host activity, so back navigation does not return to this page.
            getActivity().finish();
            if (logoutExtJsonForm != null && logoutExtJsonForm.isSuccess()) {

            }
        } else if (taskId == -1)
            ToastUtil.showToast(getActivity(), "系统异常");

        // Called last so the base class hides the loading dialog and lifts the title bar cover.
        super.notifyTaskCompleted(taskId);
    }

}
