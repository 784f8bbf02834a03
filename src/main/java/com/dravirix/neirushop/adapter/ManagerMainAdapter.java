/*
 * Switches fragments in one container when a tab in the radio group is checked, using the checked
 * button's position among the group's children as the fragment index. The first fragment is added
 * on construction; others are added the first time their tab is chosen and are shown or hidden
 * after that. curtab and old track the shown index, and cancleLogin and addOrderFragment check
 * tabs from code.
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

public class ManagerMainAdapter implements RadioGroup.OnCheckedChangeListener{
	private int id;
	private FragmentActivity fragmentActivity;
	private List<Fragment> fragments;
	private RadioGroup rgp;
    /**
     * Index of the shown fragment; getCurrentFragment reads it, so it must be a valid index into
     * fragments.
     */
    private int curtab;
    /**
     * Set to the same index as curtab in showTab and read by cancleLogin.
     */
    private int old = 0;
    private int current = 0;
	
	public ManagerMainAdapter(FragmentActivity fragmentActivity,int id,RadioGroup rgp,List<Fragment> fragments) {
		this.fragmentActivity=fragmentActivity;
		this.id=id;
		this.fragments=fragments;
		this.rgp=rgp;
		init();
	}
	public void init(){
		FragmentTransaction ft=fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(id,fragments.get(0));
		ft.commit();
		rgp.setOnCheckedChangeListener(this);
	}
	public void showTab(int idx){
		// Each fragment gets its own transaction, committed with state loss allowed, which shows
		// the fragment at idx and hides the rest.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment=fragments.get(i);
			FragmentTransaction ft=obtainFragmentTransaction(idx);
			if (idx==i) {
				ft.show(fragment);
			}else {
				ft.hide(fragment);
			}
			ft.commitAllowingStateLoss();
		}
		curtab = idx;
		old=curtab;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Tab buttons must be direct children of the group, in the same order as fragments,
		// because the child index picks the fragment.
		for (int i = 0; i < rgp.getChildCount(); i++) {
			if (rgp.getChildAt(i).getId()==checkedId) {
				Fragment fragment =fragments.get(i);
				FragmentTransaction ft=obtainFragmentTransaction(i);
				// The outgoing fragment is paused, and an already added incoming one resumed, by
				// direct calls, because hide and show alone do not pause or resume a fragment.
				getCurrentFragment().onPause();
				if (fragment.isAdded()) {
					fragment.onResume();
				}else {
					ft.add(id, fragment);
				}
				showTab(i);
				ft.commitAllowingStateLoss();
			}
		}
	}
	public void cancleLogin(){
		 Log.i("old","old-->" + old);
		// Only tabs 0 and 2 are restored; when old holds any other index, nothing is checked.
		if (old == 0) {
			((RadioButton)rgp.getChildAt(0)).setChecked(true);
		}else if (old==2) {
			((RadioButton)rgp.getChildAt(2)).setChecked(true);
		}
	}
	public void addOrderFragment(){
		// check() fires onCheckedChanged for R.id.tab2, and the steps below then repeat that
		// switch to index 1. The add it queued is run first, so isAdded() sees it and the
		// fragment is not added twice.
		rgp.check(R.id.tab2);
		fragmentActivity.getSupportFragmentManager().executePendingTransactions();
		Fragment fragment =fragments.get(1);
		FragmentTransaction ft=obtainFragmentTransaction(1);
		getCurrentFragment().onPause();
		if (fragment.isAdded()) {
			fragment.onResume();
		}else {
			ft.add(id, fragment);
		}
		showTab(1);
		ft.commitAllowingStateLoss();
	}
	public int getCurrentTab() {
		return curtab;
	}

	public Fragment getCurrentFragment(){
		return fragments.get(curtab);
	}
	private FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		if (index > curtab) {
		}
		return ft;
	}
}
