/*
 * Shows the user comments on one order, whose id arrives in the Intent extra orderId. onCreate
 * fills the list with nine empty OrderCommentData rows so it has content before any reply, then
 * starts task 1. runTask calls the order service, and notifyTaskCompleted replaces the rows with
 * the parsed comment array and redraws the list.
 */
package com.dravirix.neirushop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.OrderCommentAdapter;
import com.dravirix.neirushop.api.model.OrderCommentData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCommentActivity extends BaseActivity {

	private ListView listview;

	/**
	 * Shared with the adapter and only changed in place (cleared and refilled), so the adapter
	 * keeps drawing from the same list.
	 */
	private List<OrderCommentData> listdata = new ArrayList<OrderCommentData>();

	private OrderCommentAdapter adapter;

	private ExtJsonForm commentExtJosnForm;

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {

		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_order_comment);

		getTitleActionBar().setTitle("用户评论");

		getTitleActionBar().setLeftImages(R.drawable.ic_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		listview = (ListView) findViewById(R.id.listview_comment_order);

		// Nine blank rows stay on screen until a successful reply replaces them.
		for (int i = 0; i < 9; i++) {

			OrderCommentData data = new OrderCommentData();
			listdata.add(data);

		}


		adapter = new OrderCommentAdapter(getApplicationContext(), listdata);
		listview.setAdapter(adapter);
		startTask(1, R.string.loading);

	}

	@Override
	protected int runTask(int taskId) {

		if (taskId == 1) {

			try {
				// The order id is the one the screen was opened with. If an exception occurs, the
				// result falls through to super.runTask.
				commentExtJosnForm = NeiruApplication.orderService
						.getOrderComment(getApplicationContext(), getIntent().getStringExtra("orderId"));
				// 1 tells notifyTaskCompleted that the fetch returned.
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return super.runTask(taskId);

	}

	@Override
	protected void notifyTaskCompleted(int taskId) {

		if (taskId == 1) {
			// When the reply is not a success, the nine placeholder rows stay as they are.
			if (commentExtJosnForm.isSuccess()) {

				try {
					LogUtils.i(commentExtJosnForm.getData());
					JSONObject jsonObject = new JSONObject(
							commentExtJosnForm.getData());

					LogUtils.i(jsonObject.toString());

					// The "comment" field holds a JSON array string, which Gson turns into a list
					// of OrderCommentData; it replaces the rows in the list the adapter holds.
					listdata.clear();
					listdata.addAll(new Gson().fromJson(
							jsonObject.getString("comment"),
							new  TypeToken<List<OrderCommentData>>() {
							}.getType()));

					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		super.notifyTaskCompleted(taskId);

	}
}
