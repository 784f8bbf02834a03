/*
 * Only shows the activity_shopapply_cert layout; it sets no listeners, starts no tasks and has no
 * other behaviour.
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dravirix.neirushop.R;

public class ShopapplyCertActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopapply_cert);
	}
}
