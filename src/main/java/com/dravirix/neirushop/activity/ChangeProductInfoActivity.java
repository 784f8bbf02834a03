/*
 * Shows one product's details, fetched from productService by the product_id extra, and lets the
 * user edit, re-picture, toggle or delete it. Server work runs as numbered tasks: startTask is
 * handed an id, runTask does the call for that id and stores the reply in product_data or
 * changed_data, and notifyTaskCompleted updates the screen for the same id. Field edits, category,
 * styles, tags and workers are made in other activities started for a result, and onActivityResult
 * applies what they return. A picture change passes through showPopupWindow, the camera or
 * gallery, and the crop screen, then is Base64-encoded and sent by task 5. Fields such as
 * imageFlag, what_changed, changed_value and price_type carry a choice from the UI step into the
 * task that sends it.
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.StyleData;
import com.dravirix.neirushop.api.model.TagItemData;
import com.dravirix.neirushop.api.model.WorkerListData;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.util.CreateBitmapThumbnail;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.FileManagerUtils;
import com.dravirix.neirushop.util.FilesUtils;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 修改作品信息
 */
public class ChangeProductInfoActivity extends BaseActivity {
	private static final String TAG = ChangeProductInfoActivity.class.getSimpleName();

	/**
	 * product_data holds the reply of task 1 (load). changed_data is shared by tasks 5, 6 and 13,
	 * so each of those overwrites it, and notifyTaskCompleted reads it right after the matching
	 * runTask.
	 */
	private ExtJsonForm product_data, changed_data;

	/**
	 * Value lines filled by task 1. The duration and time-cost lines carry a unit suffix that
	 * onClick strips again before editing.
	 */
	private TextView textview_productname_productinfo, textview_productprice_productinfo,
			textview_introduce_productinfo, textview_dravirix_price_productinfo, textview_shopprice_productinfo,
			textview_doorprice_productinfo, textview_duration_productinfo, textview_productcat_productinfo,
			textview_keep_time_productinfo;

	/**
	 * The three picture slots are tapped to replace their picture. The two toggles store 1 or 0 in
	 * their view tag to record on or off.
	 */
	private ImageView imageview_img1_productinfo, imageview_is_shop_productinfo, imageview_img2_productinfo,
			imageview_img3_productinfo, imageview_is_door_productinfo;

	/**
	 * Containers of chip TextViews, rebuilt from scratch each time their list changes.
	 */
	private LinearLayout linear_producttag_productinfo, linear_productstyle_productinfo, linear_workers_productinfo;

	/**
	 * In-memory lists that match the chips. They are filled by task 1 or by a picker result, and
	 * serialized with Gson into the matching picker's extras.
	 */
	private List<TagItemData> list_tags = new ArrayList<TagItemData>();
	private List<StyleData> list_styles = new ArrayList<StyleData>();
	private List<WorkerListData> worker_chosed = new ArrayList<WorkerListData>();

	/**
	 * what_changed and changed_value are the single key and value that task 5 sends. price_type
	 * names the toggle that task 6 turns off. current_cat_id is passed to the style picker.
	 */
	private String product_id, product_name, changed_value, what_changed, current_cat_id, price_type;

	/**
	 * Reused by every onClick branch. Each branch replaces both before starting an activity.
	 */
	private Intent intent = null;
	private Bundle bundle = null;
	private PopupWindow popupWindow;
	private LoadImageTask loadImageTask;
	/**
	 * Kept after the crop step so that task 5, on success, can show the new picture without
	 * decoding the file again.
	 */
	private Bitmap bm_forchange;
	
	/**
	 * Set by the picture-slot taps and cleared only by the popup's cancel button. onBackPressed
	 * reads it.
	 */
	private boolean isPopShow = false;

	private int imageFlag;  // 1原作，2修复，3局部

	/**
	 * Request codes for the picture flow. onActivityResult also uses the literal codes 0 and 11 to
	 * 14, so any new code must differ from all of these.
	 */
	private final int FLAG_MODIFY_FINISH = 7, TAKE_CAMERA = 1, SELECT_PHOTO = 2;
	
	private boolean is_worker = false;

	/**
	 * Reads product_id, product_name and is_worker from the intent, wires the title bar's back and
	 * delete actions, and binds the views. It then starts task 1, so the screen fills in only
	 * after that load completes.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_product_info);

		product_id = getIntent().getStringExtra("product_id");
		is_worker = getIntent().getBooleanExtra("is_worker", false);
		// When is_worker is true, the add-worker row is hidden.
		if(is_worker)
			findViewById(R.id.linear_addworker_productinfo).setVisibility(View.GONE);
		product_name = getIntent().getStringExtra("product_name");

		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		getTitleActionBar().setTitle(product_name);
		getTitleActionBar().setRightTvCkick(R.string.delete, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteTipDialog();
			}
		});

		loadImageTask = new LoadImageTask();

		textview_productname_productinfo = (TextView) findViewById(R.id.textview_productname_productinfo);
		textview_productprice_productinfo = (TextView) findViewById(R.id.textview_productprice_productinfo);
		textview_introduce_productinfo = (TextView) findViewById(R.id.textview_introduce_productinfo);

		textview_dravirix_price_productinfo = (TextView) findViewById(R.id.textview_dravirix_price_productinfo);

		textview_shopprice_productinfo = (TextView) findViewById(R.id.textview_shopprice_productinfo);
		imageview_is_shop_productinfo = (ImageView) findViewById(R.id.imageview_is_shop_productinfo);

		textview_doorprice_productinfo = (TextView) findViewById(R.id.textview_doorprice_productinfo);
		imageview_is_door_productinfo = (ImageView) findViewById(R.id.imageview_is_door_productinfo);

		imageview_img1_productinfo = (ImageView) findViewById(R.id.imageview_img1_productinfo);
		imageview_img2_productinfo = (ImageView) findViewById(R.id.imageview_img2_productinfo);
		imageview_img3_productinfo = (ImageView) findViewById(R.id.imageview_img3_productinfo);

		linear_producttag_productinfo = (LinearLayout) findViewById(R.id.linear_producttag_productinfo);
		textview_productcat_productinfo = (TextView) findViewById(R.id.textview_productcat_productinfo);
		linear_productstyle_productinfo = (LinearLayout) findViewById(R.id.linear_productstyle_productinfo);
		linear_workers_productinfo = (LinearLayout) findViewById(R.id.linear_workers_productinfo);

		textview_duration_productinfo = (TextView) findViewById(R.id.textview_duration_productinfo);
		textview_keep_time_productinfo = (TextView) findViewById(R.id.textview_keep_time_productinfo);

		startTask(1, R.string.loading);
	}

	/**
	 * Asks for confirmation. Only the positive button starts task 13 (delete), and
	 * notifyTaskCompleted closes the screen if that succeeds.
	 */
	private void deleteTipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("删除该作品?");

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startTask(13, R.string.loading);
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Routes taps by view id. Picture slots open the picture popup. Plain fields open
	 * ChangeInfoActivity with request code 0, passing title, what_change (the server key),
	 * current_value, task_id 2 and product_id, and an OK result reloads the whole product.
	 * Category, styles, tags and workers open their pickers with codes 12, 13, 11 and 14.
	 */
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.imageview_img1_productinfo: // 原作
			 // The number passed becomes imageFlag, which later picks the upload key img0_data,
			 // img1_data or img2_data.
			 showPopupWindow(1);
			 isPopShow = true;
			break;
		case R.id.imageview_img2_productinfo: // 全图
			showPopupWindow(2);
			isPopShow = true;
			break;
		case R.id.imageview_img3_productinfo: // 局部
			showPopupWindow(3);
			isPopShow = true;
			break;
		case R.id.pro_name:
			intent = new Intent(this, ChangeInfoActivity.class);
			bundle = new Bundle();
			bundle.putString("title", "作品名称");
			bundle.putString("what_change", "product_name"); // 改的是什么
			bundle.putString("current_value", textview_productname_productinfo.getText().toString());
			bundle.putInt("task_id", 2);
			bundle.putString("product_id", product_id);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.pro_price:
			intent = new Intent(this, ChangeInfoActivity.class);
			bundle = new Bundle();
			bundle.putString("what_change", "ori_price"); // 改的是什么
			bundle.putString("current_value", textview_productprice_productinfo.getText().toString());
			bundle.putInt("task_id", 2);
			bundle.putString("title", "作品原价");
			bundle.putString("product_id", product_id);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		// Edits the shop_price key, the same value that task 1 writes into this row.
		case R.id.dravirix_price: // 美约价
			intent = new Intent(this, ChangeInfoActivity.class);
			bundle = new Bundle();
			bundle.putString("what_change", "shop_price");
			bundle.putString("current_value", textview_dravirix_price_productinfo.getText().toString());
			bundle.putInt("task_id", 2);
			bundle.putString("title", "美约价");
			bundle.putString("product_id", product_id);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.pro_toshop:
			intent = new Intent(this, ChangeInfoActivity.class);
			bundle = new Bundle();
			bundle.putString("what_change", "shop_price");
			bundle.putString("current_value", textview_shopprice_productinfo.getText().toString());
			bundle.putInt("task_id", 2);
			bundle.putString("product_id", product_id);
			bundle.putString("title", "到店价格");
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.imageview_is_shop_productinfo:
			// The tag is the Integer 1 or 0 stored by setTag after the product loads (null before,
			// taken as off). While the service is on, a tap turns it off through task 6. While it
			// is off, the tap opens the price editor instead, because turning it on needs a price.
			if (Integer.valueOf(1).equals(imageview_is_shop_productinfo.getTag())) {
				price_type = "to_the_shop";
				startTask(6, R.string.loading);
			} else {
				intent = new Intent(this, ChangeInfoActivity.class);
				bundle = new Bundle();
				bundle.putString("what_change", "shop_price");
				bundle.putString("current_value", textview_shopprice_productinfo.getText().toString());
				bundle.putInt("task_id", 2);
				bundle.putString("product_id", product_id);
				bundle.putString("title", "到店价格");
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
			break;
		// Works like the to-shop toggle above, but with the to_the_door key and the door-price
		// editor.
		case R.id.imageview_is_door_productinfo:
			if (Integer.valueOf(1).equals(imageview_is_door_productinfo.getTag())) {
				price_type = "to_the_door";
				startTask(6, R.string.loading);
			} else {
				intent = new Intent(this, ChangeInfoActivity.class);
				bundle = new Bundle();
				bundle.putString("title", "上门价格");
				bundle.putString("what_change", "door_price");
				bundle.putString("current_value", textview_doorprice_productinfo.getText().toString());
				bundle.putInt("task_id", 2);
				bundle.putString("product_id", product_id);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.pro_tohome:
			intent = new Intent(this, ChangeInfoActivity.class);
			bundle = new Bundle();
			bundle.putString("title", "上门价格");
			bundle.putString("what_change", "door_price");
			bundle.putString("current_value", textview_doorprice_productinfo.getText().toString());
			bundle.putInt("task_id", 2);
			bundle.putString("product_id", product_id);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.pro_day:
		// The row and its value text both open the same editor.
		case R.id.textview_duration_productinfo:
			intent = new Intent(this, ChangeInfoActivity.class);
			bundle = new Bundle();
			bundle.putString("title", "保持时间");
			bundle.putString("what_change", "duration");
			String keepday = textview_duration_productinfo.getText().toString().trim();
			// Drops the single trailing "天" that was appended when the duration was displayed, so
			// the editor gets only the number. For example, "3天" becomes "3". An empty text (the
			// product did not load) stays empty.
			keepday = keepday.substring(0, Math.max(keepday.length() - 1, 0));
			bundle.putString("current_value", keepday);
			bundle.putInt("task_id", 2);
			bundle.putString("product_id", product_id);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.pro_keep_time:
			intent = new Intent(this, ChangeInfoActivity.class);
			bundle = new Bundle();
			bundle.putString("title", "作品耗时");
			bundle.putString("what_change", "time_cost");
			String keep_time = textview_keep_time_productinfo.getText().toString().trim();
			// Drops the two-character "小时" suffix that was appended to the time cost. For example,
			// "2小时" becomes "2". An empty text (the product did not load) stays empty.
			keep_time = keep_time.substring(0, Math.max(keep_time.length() - 2, 0));
			bundle.putString("current_value", keep_time);
			bundle.putInt("task_id", 2);
			bundle.putString("product_id", product_id);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.pro_type: // 品类选择
		case R.id.textview_productcat_productinfo:
			// The chosen category comes back as request 12 and is only applied on screen. No
			// reload follows.
			intent = new Intent(this, ChoseCatActivity.class);
			bundle = new Bundle();
			bundle.putInt("flag", 1);
			bundle.putString("product_id", product_id);
			intent.putExtras(bundle);
			startActivityForResult(intent, 12);
			break;
		case R.id.linear_addstyles_productinfo:
		case R.id.hs_productstyle_productinfo: // 风格
		case R.id.linear_productstyle_productinfo:
			// current_cat_id is null until task 1 or a category pick has set it. The current
			// styles go along as Gson JSON so the picker can preselect them.
			intent = new Intent(this, ChoseProductStyleActivity.class);
			bundle = new Bundle();
			bundle.putInt("flag", 1);
			bundle.putString("product_id", product_id);
			bundle.putString("cat_id", current_cat_id);
			bundle.putString("list_styles", new Gson().toJson(list_styles));
			intent.putExtras(bundle);
			startActivityForResult(intent, 13);
			break;
		case R.id.linear_addtags_productinfo:
		case R.id.hs_producttag_productinfo: // 标签
		case R.id.linear_producttag_productinfo:
			// The picker result comes back as request 11 and replaces list_tags and the chips.
			intent = new Intent(this, ChoseProductTagActivity.class);
			bundle = new Bundle();
			bundle.putString("product_id", product_id);
			bundle.putString("list_tags", new Gson().toJson(list_tags));
			bundle.putInt("flag", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 11);
			break;
		case R.id.pro_introduce: // 作品介绍
			intent = new Intent(this, ChangeInfoActivity.class);
			bundle = new Bundle();
			bundle.putString("what_change", "description"); // 改的是什么
			bundle.putString("current_value", textview_introduce_productinfo.getText().toString());
			bundle.putInt("task_id", 2);
			bundle.putString("title", "作品介绍");
			bundle.putString("product_id", product_id);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.linear_addworker_productinfo: // 成员添加
		case R.id.hs_workers_productinfo:
		case R.id.linear_workers_productinfo:
			// Sends the current workers as Gson JSON under worker_chose. The picker answers as
			// request 14.
			intent = new Intent(this, ChoseWorkersActivity.class);
			bundle = new Bundle();
			bundle.putInt("flag", 1);
			bundle.putString("product_id", product_id);
			bundle.putString("worker_chose", new Gson().toJson(worker_chosed));
			intent.putExtras(bundle);
			startActivityForResult(intent, 14);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the server call for a task id and returns that id as the status on success, or -1 when
	 * the call throws. The exception is printed and not rethrown. Ids not handled here go to
	 * BaseActivity.
	 */
	@Override
	protected int runTask(final int taskId) {
		int status = -1;

		if (taskId == 1) {
			try {
				product_data = NeiruApplication.productService.getProductInfo(this, product_id);
				status = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (taskId == 5) {
			JSONObject jobject = new JSONObject();
			try {
				// Task 5 sends a one-key JSON object such as {"img0_data": "<base64>"}. The key
				// and value must both be set before startTask(5).
				jobject.put(what_changed, changed_value);
				changed_data = NeiruApplication.productService.changeProductInfo(this, product_id, jobject.toString());
				status = 5;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (taskId == 6) {
			JSONObject jobject = new JSONObject();
			try {
				// Task 6 turns a service off by setting its flag key (to_the_shop or to_the_door)
				// to "0".
				jobject.put(price_type, "0");
				changed_data = NeiruApplication.productService.changeProductInfo(this, product_id, jobject.toString());
				status = 6;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else if (taskId == 13) {
			try {
				changed_data = NeiruApplication.productService.deleteProduct(this,  product_id);
				status = 13;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			status = super.runTask(taskId);
		}
		return status;
	}

	/**
	 * Applies a finished task to the screen, keyed by the same id that runTask used. The base
	 * class's handling runs last, after the branches below.
	 */
	@Override
	protected void notifyTaskCompleted(final int taskId) {
		if (taskId == 1) {
			if (product_data.isSuccess()) {
				try {
					LogUtils.i("test", "---> product_data.getData():" + product_data.getData());
					// The reply data is a JSON string with a product_info object. getString throws
					// for a missing key, so one absent key skips every field after it, because one
					// catch covers the whole block.
					JSONObject proinfo = new JSONObject(product_data.getData());
					JSONObject jobject = proinfo.getJSONObject("product_info");
					textview_productname_productinfo.setText(jobject.getString("product_name"));
					textview_productprice_productinfo.setText(jobject.getString("ori_price"));
					textview_dravirix_price_productinfo.setText(jobject.getString("shop_price"));
					textview_introduce_productinfo.setText(jobject.getString("description"));
					// A service price is shown only when its flag is "1". Otherwise the row reads
					// "0.00" and the toggle tag becomes 0, which onClick reads to decide between
					// turning off and editing.
					if (jobject.getString("to_the_shop").equals("1")) {
						textview_shopprice_productinfo.setText(jobject.getString("shop_price"));
						imageview_is_shop_productinfo.setImageResource(R.drawable.toggle_on);
						imageview_is_shop_productinfo.setTag(1);
					} else {
						textview_shopprice_productinfo.setText("0.00");
						imageview_is_shop_productinfo.setImageResource(R.drawable.toggle_off);
						imageview_is_shop_productinfo.setTag(0);
					}

					if (jobject.getString("to_the_door").equals("1")) {
						textview_doorprice_productinfo.setText(jobject.getString("door_price"));
						imageview_is_door_productinfo.setImageResource(R.drawable.toggle_on);
						imageview_is_door_productinfo.setTag(1);
					} else {
						textview_doorprice_productinfo.setText("0.00");
						imageview_is_door_productinfo.setImageResource(R.drawable.toggle_off);
						imageview_is_door_productinfo.setTag(0);
					}

					if (!WorkerUtil.isNullOrEmpty(jobject.getString("img0_url").equals(""))) {
						// loadImageTask loads each URL into its slot, and the slot is made
						// visible.
						loadImageTask.loadDrawable(jobject.getString("img0_url"), imageview_img1_productinfo, null);
						imageview_img1_productinfo.setVisibility(View.VISIBLE);
					}

					if (!WorkerUtil.isNullOrEmpty(jobject.getString("img1_url").equals(""))) {
						loadImageTask.loadDrawable(jobject.getString("img1_url"), imageview_img2_productinfo, null);
						imageview_img2_productinfo.setVisibility(View.VISIBLE);
					}

					if (!WorkerUtil.isNullOrEmpty(jobject.getString("img2_url").equals(""))) {
						loadImageTask.loadDrawable(jobject.getString("img2_url"), imageview_img3_productinfo, null);
						imageview_img3_productinfo.setVisibility(View.VISIBLE);
					}

					textview_duration_productinfo.setText(jobject.getString("duration") + "天");
					textview_keep_time_productinfo.setText(jobject.getString("time_cost") + "小时");

					JSONArray jarray = jobject.getJSONArray("tags");
					// Clearing the list and the container first keeps a reload, such as after
					// request 0, from adding duplicate chips.
					linear_producttag_productinfo.removeAllViews();
					list_tags.clear();
					for (int i = 0; i < jarray.length(); i++) {
						TagItemData data = new Gson().fromJson(jarray.getJSONObject(i).toString(), TagItemData.class);
						list_tags.add(data);
						TextView tv = new TextView(this);

						tv.setBackgroundResource(R.drawable.shape_button);
						tv.setTextColor(0xffffffff);
						tv.setText(data.getTag_name());
						tv.setTextSize(15);
						tv.setPadding(4, 1, 4, 1);

						// The margins are set after addView, because only then does the TextView
						// have LinearLayout.LayoutParams from its parent to cast and change.
						linear_producttag_productinfo.addView(tv, i);
						LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv.getLayoutParams();
						p.setMargins(5, 2, 0, 2);
						tv.setLayoutParams(p);
					}

					// Kept for the style picker, which is given the product's category.
					current_cat_id = jobject.getString("cat_id");
					textview_productcat_productinfo.setText(jobject.getString("cat_name"));

					JSONArray jarray_styles = jobject.getJSONArray("styles");
					list_styles.clear();

					linear_productstyle_productinfo.removeAllViews();
					for (int i = 0; i < jarray_styles.length(); i++) {
						StyleData data = new Gson().fromJson(jarray_styles.getJSONObject(i).toString(), StyleData.class);
						list_styles.add(data);
						TextView tv = new TextView(this);

						tv.setBackgroundResource(R.drawable.shape_button);
						tv.setText(data.getStyle_name());
						tv.setTextSize(15);
						tv.setTextColor(0xffffffff);
						tv.setPadding(4, 1, 4, 1);

						linear_productstyle_productinfo.addView(tv, i);
						LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv.getLayoutParams();
						p.setMargins(5, 2, 0, 2);
						tv.setLayoutParams(p);
					}

					// Worker chips are appended without an index, unlike the tag and style chips,
					// and use 16sp text here but 15sp after a picker result.
					JSONArray jarray_workers = jobject.getJSONArray("workers");
					worker_chosed.clear();

					linear_workers_productinfo.removeAllViews();
					for (int i = 0; i < jarray_workers.length(); i++) {
						WorkerListData data = new Gson().fromJson(jarray_workers.getJSONObject(i).toString(),
								WorkerListData.class);
						worker_chosed.add(data);
						TextView tv = new TextView(this);
						tv.setBackground(getResources().getDrawable(R.drawable.shape_button));
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setText(data.getWorker_name());
						tv.setTextSize(16);
						linear_workers_productinfo.addView(tv);
						LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv.getLayoutParams();
						p.setMargins(5, 1, 0, 1);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (taskId == 5) {
			if (changed_data.isSuccess()) {
				// The crop step's bitmap goes into the slot chosen by imageFlag only after the
				// server accepts it, so a failed upload leaves the old picture.
				if (imageFlag == 1) {
					imageview_img1_productinfo.setImageBitmap(bm_forchange);
				}
				if (imageFlag == 2) {
					imageview_img2_productinfo.setImageBitmap(bm_forchange);
				}
				if (imageFlag == 3) {
					imageview_img3_productinfo.setImageBitmap(bm_forchange);
				}
				ToastUtil.showToast(this, "修改成功");
			} else {
				ToastUtil.showToast(this, "修改失败");
			}
		}
		if (taskId == 6) {
			if (changed_data.isSuccess()) {
				ToastUtil.showToast(this, "修改成功");

				// On success, the toggle that task 6 turned off is shown off, its tag is set to 0
				// and its price reads "0.00". This matches what task 1 shows for a service that is
				// off.
				if (price_type.equals("to_the_shop")) {
					imageview_is_shop_productinfo.setImageResource(R.drawable.toggle_off);
					imageview_is_shop_productinfo.setTag(0);
					textview_shopprice_productinfo.setText("0.00");
				}

				if (price_type.equals("to_the_door")) {
					imageview_is_door_productinfo.setImageResource(R.drawable.toggle_off);
					imageview_is_door_productinfo.setTag(0);
					textview_doorprice_productinfo.setText("0.00");
				}
			} else {
				ToastUtil.showToast(this, "修改失败");
			}
		}
		// A successful delete ends this activity. A failure leaves it open with a toast.
		if (taskId == 13 || taskId == 12) {
			if (changed_data.isSuccess()) {
				ToastUtil.showToast(this, "删除成功");
				finish();
			} else {
				ToastUtil.showToast(this, "删除失败");
			}
		}
		super.notifyTaskCompleted(taskId);
	}

	// Bitmap转化为Base64
	private void getBase64Img(final Bitmap bm) {
		// Encodes the bitmap as PNG (a lossless format, so the quality argument 100 has no effect)
		// and stores the Base64 text in changed_value for task 5. Base64.DEFAULT adds line breaks
		// to the output. For a null bitmap, changed_value is left as it was.
		if (bm != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				changed_value = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param flag
	 *            1 原作，2 修复，3局部
	 */
	private void showPopupWindow(final int flag) {
		// Only 1, 2 or 3 update imageFlag. Any other value opens the popup but keeps the previous
		// slot.
		if (flag == 1 || flag == 2 || flag == 3) {
			imageFlag = flag;
		}

		View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.common_picture_select, null);
		// The popup fills the whole screen, so the line_bg area behind the buttons catches outside
		// taps.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); // 可点击背景即为退出
		popupWindow.showAtLocation((View) findViewById(R.id.changeproductinfo_activity), Gravity.BOTTOM, 0, 0); // 底端显示
	    // Each of the camera and gallery buttons dismisses the popup before it starts its own
	    // activity.
	    view.findViewById(R.id.btn_priture).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(final View arg0) {
				popupWindow.dismiss();
				letCamera();
			}
		});
		view.findViewById(R.id.btn_picture).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(final View arg0) {
				popupWindow.dismiss();
				selectImages();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(final View arg0) {
				popupWindow.dismiss();
				isPopShow = false;
			}
		});
		view.findViewById(R.id.line_bg).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(final View arg0) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Read by onActivityResult and passed to the crop screen.
	 */
	private String selectPath; // 上传图片的本地文件位置

	/*
	 * 相机
	 */
	protected void letCamera() {
		// Asks a camera app to write the photo to a file named with the current time in
		// milliseconds, so each shot gets a new name. The path is kept in selectPath because, when
		// EXTRA_OUTPUT is given, the result intent need not carry the image.
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String strImgPath = FileManagerUtils.getAppPath("neiruBuyer/", this.getApplicationContext());
		String fileName = System.currentTimeMillis() + ".png";// 照片命名
		File photoDir = new File(strImgPath);
		// Creates the folder, if missing, before the camera is asked to write into it.
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		File photoFile = new File(strImgPath, fileName);

		selectPath = photoFile.getAbsolutePath();

		Uri uri = Uri.fromFile(photoFile);

		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		startActivityForResult(imageCaptureIntent, TAKE_CAMERA);
	}

	/*
	 * 相册
	 */
	protected void selectImages() {
			// Lets the user pick any openable image. The returned content URI is turned into a
			// file path in onActivityResult.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_PHOTO);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TAKE_CAMERA) {
				Intent in = new Intent(this, CropImageUIActy.class);
				// Uses the path saved by letCamera, not data, because the camera wrote to that
				// file.
				in.putExtra("filepath", selectPath);
				startActivityForResult(in, FLAG_MODIFY_FINISH);
			} else if (requestCode == SELECT_PHOTO) {
				LogUtils.i(TAG, "---> onActivityResult 数据刷新了嘛？？？");
				// FilesUtils resolves the picked content URI to a file path for the crop screen.
				selectPath = FilesUtils.getPath(this, data.getData());
				Intent in = new Intent(this, CropImageUIActy.class);
				in.putExtra("filepath", selectPath);
				startActivityForResult(in, FLAG_MODIFY_FINISH);

			}
			// 图片裁剪完成的回调
			else if (requestCode == FLAG_MODIFY_FINISH) {
				if (data != null) {
					// 裁剪完成后的图片路径。
					String mpath = data.getStringExtra("cropImagePath");
					LogUtils.i(TAG, "---> photoData ChangeProductInfoActivity mpath: " + mpath);
					try {
						if (imageFlag == 1) {
							// The decoded file is passed to CreateBitmapThumbnail.zoomDrawable
							// with 600 and 400. The three branches differ only in the upload key,
							// which follows the slot in imageFlag (1 gives img0_data).
							bm_forchange = CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(mpath), 600, 400);
							what_changed = "img0_data";
						} else if (imageFlag == 2) {
							bm_forchange = CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(mpath), 600, 400);
							what_changed = "img1_data";
						} else if (imageFlag == 3) {
							bm_forchange = CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(mpath), 600, 400);
							what_changed = "img2_data";
						}

						// The encoding must finish before startTask(5), because runTask reads
						// changed_value.
						getBase64Img(bm_forchange);
						startTask(5, R.string.loading);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			else if (requestCode == 11) { // 标签选择
				try {
					// The picker returns a JSON object whose values are tag objects. Only the
					// values are used, and they replace list_tags and the chips, with num as the
					// insert position.
					JSONObject jobject = new JSONObject(data.getStringExtra("tags"));
					list_tags.clear();
					linear_producttag_productinfo.removeAllViews();
					Iterator ite = jobject.keys();
					int num = 0;
					while (ite.hasNext()) {
						String key = (String) ite.next();
						TagItemData tag = new Gson().fromJson(jobject.getJSONObject(key).toString(), TagItemData.class);

						list_tags.add(tag);

						TextView tv = new TextView(this);
						tv.setBackgroundResource(R.drawable.shape_button);
						tv.setText(tag.getTag_name());
						tv.setTextSize(15);
						tv.setTextColor(0xffffffff);
						tv.setPadding(4, 1, 4, 1);
						linear_producttag_productinfo.addView(tv, num);
						LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv.getLayoutParams();
						p.setMargins(5, 2, 0, 2);
						tv.setLayoutParams(p);
						num++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			else if (requestCode == 12) { // 品类选择
				// Only the displayed name and current_cat_id change here. The styles are not
				// reloaded.
				Bundle b = data.getExtras();
				textview_productcat_productinfo.setText(b.getString("cat_name"));
				current_cat_id = b.getString("cat_id");
			} 
			else if (requestCode == 13) { // 风格选择
				try {
					// Same handling as the tag result, with style objects under the styles extra.
					JSONObject jobject = new JSONObject(data.getStringExtra("styles"));
					list_styles.clear();
					linear_productstyle_productinfo.removeAllViews();
					Iterator ite = jobject.keys();
					int num = 0;
					
					while (ite.hasNext()) {
						String key = (String) ite.next();
						StyleData style = new Gson().fromJson(jobject.getJSONObject(key).toString(), StyleData.class);
						list_styles.add(style);

						TextView tv = new TextView(this);
						tv.setBackgroundResource(R.drawable.shape_button);
						tv.setText(style.getStyle_name());
						tv.setTextSize(15);
						tv.setTextColor(0xffffffff);
						tv.setPadding(4, 1, 4, 1);
						linear_productstyle_productinfo.addView(tv, num);
						LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv.getLayoutParams();
						p.setMargins(5, 2, 0, 2);
						tv.setLayoutParams(p);
						num++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (requestCode == 14) { // 关联成员
				try {
					Gson gson = new Gson();
					// Same handling for workers. Their chips are appended without an index.
					JSONObject jobject = new JSONObject(data.getStringExtra("worker_chose"));
					linear_workers_productinfo.removeAllViews();
					worker_chosed.clear();
					Iterator ite = jobject.keys();
					while (ite.hasNext()) {
						String key = (String) ite.next();
						WorkerListData worker = gson.fromJson(jobject.getJSONObject(key).toString(), WorkerListData.class);
						worker_chosed.add(worker);
						TextView tv = new TextView(this);

						tv.setBackground(getResources().getDrawable(R.drawable.shape_button));
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setText(worker.getWorker_name());
						tv.setTextSize(15);
						tv.setPadding(4, 1, 4, 1);
						linear_workers_productinfo.addView(tv);
						LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv.getLayoutParams();
						p.setMargins(5, 1, 0, 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Any OK result from a field editor started with code 0 reloads the whole product, so
			// every row shows the server's current values.
			if (requestCode == 0) {
				startTask(1, R.string.loading);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// While isPopShow is false, finish is called before the default back handling. While it is
		// true, only the default handling runs.
		if (!isPopShow) {
			finish();			
		}
		super.onBackPressed();
	}
}
