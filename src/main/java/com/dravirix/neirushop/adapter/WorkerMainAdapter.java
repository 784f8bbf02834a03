/*
 * Switches the fragments shown in one container as the checked button of a radio group changes,
 * with the child at index i standing for fragments.get(i). The constructor adds the first fragment
 * and only then registers this object as the group's listener. On a change, the current fragment
 * is paused, and the target is resumed if already added or else added. showTab then shows the
 * target, hides the others and records its index in curtab and old. addOrderFragment and
 * cancleLogin select a tab from code, which goes through the same listener when the checked button
 * changes.
 */
package com.dravirix.neirushop.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravirix.neirushop.R;

import java.util.List;

public class WorkerMainAdapter implements
        RadioGroup.OnCheckedChangeListener {
    private int id;
    /**
     * Index of the shown fragment; it starts at 0 to match the fragment added in init.
     */
    private int curtab;
    private RadioGroup rgp;
    // 当前fragmnet的index
    private int old = 0;
    private int current = 0;
    private List<Fragment> fragments;
    private FragmentActivity fragmentActivity;

    public WorkerMainAdapter(FragmentActivity fragmentActivity, int id, RadioGroup rgp, List<Fragment> fragments) {
        this.fragmentActivity = fragmentActivity;
        this.id=id;
        this.fragments=fragments;
        this.rgp = rgp;
        init();
    }

    public void init() {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        ft.add(id, fragments.get(0));
        ft.commit();
        rgp.setOnCheckedChangeListener(this);
    }

    public void showTab(int idx) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            FragmentTransaction ft = obtainFragmentTransaction(idx);
            if (idx == i) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            // Each fragment gets its own transaction. commitAllowingStateLoss does not throw after
            // the activity has saved its state, but such a change can be lost if the activity is
            // restored.
            ft.commitAllowingStateLoss();
        }
        curtab = idx;
        old = curtab;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps the checked id to a child position; every checkable child needs a fragment at the
        // same index, or fragments.get throws.
        for (int i = 0; i < rgp.getChildCount(); i++) {
            if (rgp.getChildAt(i).getId() == checkedId) {
                Fragment fragment = fragments.get(i);
                FragmentTransaction ft = obtainFragmentTransaction(i);

                getCurrentFragment().onPause(); // 暂停当前tab
                if (fragment.isAdded()) {
                    fragment.onResume(); // 启动目标tab的onResume()
                } else {
                    ft.add(id, fragment);
                }
                showTab(i);

                ft.commitAllowingStateLoss();
            }
        }
    }

    public void cancleLogin() {
        Log.i("old", "old-->" + old);
        // Only tabs 0 and 2 are restored, e.g. old 2 checks child 2; any other value of old leaves
        // the group as it is.
        if (old == 0) {
            ((RadioButton) (rgp.getChildAt(0))).setChecked(true);
        } else if (old == 2) {
            ((RadioButton) (rgp.getChildAt(2))).setChecked(true);
        }
    }

    public void addOrderFragment() {
        // check() also fires onCheckedChanged, so the switch below runs a second time for tab 1.
        // The add it queued is run first, so isAdded() sees it and the fragment is not added twice.
        rgp.check(R.id.tab2);
        fragmentActivity.getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = fragments.get(1);
        FragmentTransaction ft = obtainFragmentTransaction(1);

        getCurrentFragment().onPause(); // 暂停当前tab
        if (fragment.isAdded()) {
            fragment.onResume(); // 启动目标tab的onResume()
        } else {
            ft.add(id, fragment);
        }
        showTab(1);
        ft.commitAllowingStateLoss();
    }

    public int getCurrentTab() {
        return curtab;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(curtab);
    }

    private FragmentTransaction obtainFragmentTransaction(int index) {
        // Each call begins a new transaction on the activity's support fragment manager; index
        // does not change what is returned.
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();

        if (index > curtab) {
        }
        return ft;
    }
}
