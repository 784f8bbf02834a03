/*
 * Shows the worker state screen from its layout, with no other behaviour.
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dravirix.neirushop.R;

public class WorkerStateActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_state);
	}
}
