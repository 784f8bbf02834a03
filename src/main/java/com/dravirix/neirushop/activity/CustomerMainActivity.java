/*
 * Shows a single CustomerPersonalFragment in its placeholder and starts an app version check on
 * creation. Back presses are intercepted: a press shows a toast unless the previous toast came
 * less than two seconds earlier. In that case it finishes every activity in
 * NeiruApplication.activityList and ends the process.
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.fragment.CustomerPersonalFragment;
import com.dravirix.neirushop.util.CheckAppVersion;
import com.dravirix.neirushop.util.ToastUtil;

public class CustomerMainActivity extends BaseActivity implements View.OnClickListener {
    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;
    
    private CustomerPersonalFragment customerPersonalFragment=null;
    /**
     * Time of the last back press that showed the toast, in milliseconds; starting at 0 makes the
     * first press always show it.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_main);
        fragmentManager = getSupportFragmentManager();
        setTabSelection(1);
        new CheckAppVersion(this).execute("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        default:
            break;
        }
    }

    /**
     * Only index 1 does anything: it puts a new fragment instance in the placeholder and commits.
     */
    protected void setTabSelection(int index) {

        fragmentTransaction = fragmentManager.beginTransaction();
        switch (index) {
        case 1:
            customerPersonalFragment = new CustomerPersonalFragment();
            fragmentTransaction.replace(R.id.fragment_placeholder, customerPersonalFragment);
            fragmentTransaction.show(customerPersonalFragment);
            fragmentTransaction.commit();
            break;

        default:
            break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at t=10000 shows the toast and records it. A press at t=11500 is
            // 1500 ms later, not over 2000, so the app exits. A press at t=12500 instead would
            // show the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showToast(getApplicationContext(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                for (Activity act : NeiruApplication.activityList)
                    act.finish();
                System.exit(0);
            }
            // Returning true consumes the back press, so the default back handling does not close
            // the activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
