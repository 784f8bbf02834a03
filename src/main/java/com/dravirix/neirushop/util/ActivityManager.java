package com.dravirix.neirushop.util;

import android.app.Activity;

import com.dravirix.neirushop.NeiruApplication;

/**
 * The stack of open screens, kept in NeiruApplication.activityList: each BaseActivity pushes
 * itself when created and pops itself when destroyed.
 */
public class ActivityManager {

	/**
	 * There is one shared instance; the state itself lives in the static list.
	 */
	private static final ActivityManager instance = new ActivityManager();

	public static ActivityManager getInstance() {
		return instance;
	}

	public void pushActivity(Activity activity) {
		NeiruApplication.activityList.add(activity);
	}

	public void popActivity(Activity activity) {
		NeiruApplication.activityList.remove(activity);
	}

	/**
	 * The screen opened last that is still open, or null.
	 */
	public Activity getCurrentActivity() {
		return NeiruApplication.activityList.isEmpty() ? null
				: NeiruApplication.activityList.get(NeiruApplication.activityList.size() - 1);
	}

	public void popAllActivities() {
		// The loop runs over a copy, so screens that pop themselves while finishing cannot break
		// it.
		for (Activity activity : new java.util.ArrayList<Activity>(NeiruApplication.activityList)) {
			activity.finish();
		}
	}
}
