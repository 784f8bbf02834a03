/*
 * Shows the current shop's profile, held in NeiruApplication.shopdata, and lets the owner edit
 * each field, then saves the whole record to preferences through storeShopInfo. Simple text fields
 * go to ChangeInfoActivity and are redrawn from shopdata by showShopData on every resume. Toggles,
 * images, region and address, categories and hours go through startTask ids 1 to 6: runTask builds
 * and sends the request, and notifyTaskCompleted with the same id applies a successful response to
 * shopdata and the views. The fields what_change and value carry the pending field name and new
 * value between click handlers, runTask and notifyTaskCompleted. An image edit chains two tasks:
 * task 2 uploads the picture, and its returned URL then drives task 1.
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.CatData;
import com.dravirix.neirushop.api.model.SimpleRegionData;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.CreateBitmapThumbnail;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.FileManagerUtils;
import com.dravirix.neirushop.util.FilesUtils;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;
import com.dravirix.neirushop.widget.AvatarImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoActivity extends BaseActivity{
	private TextView textview_shopname_shopinfo,textview_mobile_shopinfo,textview_region_shopinfo,textview_address_shopinfo,
					textview_adddetail_shopinfo,textview_time_shopinfo,textview_timedescript_shopinfo,textview_fixed_dialling_shopinfo
					,textview_introduce_shopinfo;// 店铺名、手机号、地址、详细地址
	/**
	 * The two toggles show toggle_on or toggle_off to mirror the "1"/"0" service flags; the three
	 * background views each open the picture popup with flags 1 to 3.
	 */
	private ImageView toggle_toshop_shopinfo,toggle_todoor_shopinfo,imageview_bg1_shopinfo,imageview_bg2_shopinfo,imageview_bg3_shopinfo;
	private AvatarImageView imageview_logo_shopinfo;
	private LinearLayout linear_cat_shopinfo,linear_timedescript_shopinfo,linear_password_shopinfo;
	/**
	 * Pending region, address and hours values, filled from activity results and read later by
	 * runTask (tasks 3 and 5) and by notifyTaskCompleted when a save succeeds.
	 */
	private String start_time,end_time,address_region,address_title,address_detail,region_code,citycode,city,regioncode,region
					,bussinesscode,bussinessname,lontitude,latitude;
	/**
	 * change_data holds the response of the last shop-service task (ids 1 to 5) and password_data
	 * the response of task 6; notifyTaskCompleted reads whichever matches the finished id.
	 */
	private ExtJsonForm change_data,password_data;
	/**
	 * jobject_address is built from the map search result and sent by task 3; passwordData is
	 * built by the popup's confirm button and sent by task 6.
	 */
	private JSONObject jobject_address,passwordData;
	/**
	 * what_change is the shop field key and value its new value; task 1 sends them as one pair,
	 * e.g. turning off to_the_shop sends {"to_the_shop":"0"}. For images, value first holds Base64
	 * data and is then replaced by the uploaded URL.
	 */
	private String value,what_change;
	/**
	 * Text length captured just before each edit in the password fields, so afterTextChanged can
	 * tell how many characters one edit added; both watchers share it.
	 */
	private int pwd_length=0;// 密码长度
	/**
	 * Request code for the crop or tailoring screen's result; it differs from the codes 1 to 6 and
	 * 11 used elsewhere in this activity.
	 */
	private final int FLAG_MODIFY_FINISH = 7;
	/**
	 * Categories currently shown; taken from shopdata in showShopData, refilled in place from the
	 * category picker result and sent as ids by task 4.
	 */
	private ArrayList<CatData> list_cats;// 经营品类
	/**
	 * Password popup, rebuilt by initPasswordPOP on every tap of the password row.
	 */
	private PopupWindow pop_change_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info);
		
		textview_shopname_shopinfo=(TextView)findViewById(R.id.textview_shopname_shopinfo);
		imageview_logo_shopinfo=(AvatarImageView)findViewById(R.id.imageview_logo_shopinfo);
		imageview_bg1_shopinfo=(ImageView)findViewById(R.id.imageview_bg1_shopinfo);
		imageview_bg2_shopinfo=(ImageView)findViewById(R.id.imageview_bg2_shopinfo);
		imageview_bg3_shopinfo=(ImageView)findViewById(R.id.imageview_bg3_shopinfo);
		imageview_logo_shopinfo=(AvatarImageView)findViewById(R.id.imageview_logo_shopinfo);
		textview_mobile_shopinfo=(TextView)findViewById(R.id.textview_mobile_shopinfo);
		textview_region_shopinfo=(TextView)findViewById(R.id.textview_region_shopinfo);
		textview_address_shopinfo=(TextView)findViewById(R.id.textview_address_shopinfo);
		textview_adddetail_shopinfo=(TextView)findViewById(R.id.textview_adddetail_shopinfo);
		toggle_toshop_shopinfo=(ImageView)findViewById(R.id.toggle_toshop_shopinfo);
		toggle_todoor_shopinfo=(ImageView)findViewById(R.id.toggle_todoor_shopinfo);
		linear_cat_shopinfo=(LinearLayout)findViewById(R.id.linear_cat_shopinfo);
		textview_time_shopinfo=(TextView)findViewById(R.id.textview_time_shopinfo);
		linear_timedescript_shopinfo=(LinearLayout)findViewById(R.id.linear_timedescript_shopinfo);
		textview_timedescript_shopinfo=(TextView)findViewById(R.id.textview_timedescript_shopinfo);
		textview_fixed_dialling_shopinfo=(TextView)findViewById(R.id.textview_fixed_dialling_shopinfo);
		textview_introduce_shopinfo=(TextView)findViewById(R.id.textview_introduce_shopinfo);
		linear_password_shopinfo=(LinearLayout)findViewById(R.id.linear_password_shopinfo);
		
		// Seeds the hours with the stored values; task 5 sends whatever these hold after the hours
		// editor returns.
		start_time=NeiruApplication.shopdata.getOpen_time_start();
		end_time=NeiruApplication.shopdata.getOpen_time_end();
		// Appends each region name followed by a space, giving the full region label used after an
		// address save.
		if(NeiruApplication.shopdata.getRegion_path()!=null){
			for(SimpleRegionData data:NeiruApplication.shopdata.getRegion_path()){
				address_region+=data.getRegion_name()+" ";
			}
		}
		
		// Expects the region path to hold at least three entries: index 0 is read as the city, 1
		// as the region and 2 as the business area. These act as the current selection until the
		// region picker replaces them.
		if(NeiruApplication.shopdata.getRegion_path()!=null){
			city=NeiruApplication.shopdata.getRegion_path().get(0).getRegion_name();
			region=NeiruApplication.shopdata.getRegion_path().get(1).getRegion_name();
			bussinessname=NeiruApplication.shopdata.getRegion_path().get(2).getRegion_name();
			citycode=NeiruApplication.shopdata.getRegion_path().get(0).getRegion_id();
			regioncode=NeiruApplication.shopdata.getRegion_path().get(1).getRegion_id();
			bussinesscode=NeiruApplication.shopdata.getRegion_path().get(2).getRegion_id();
		}
	
		// Region id sent as region_id by task 3 unless the region picker replaces it with the
		// chosen business area code.
		region_code=NeiruApplication.shopdata.getRegion_id();
		
		// The views are filled before listeners are attached; showShopData runs again from
		// onResume.
		showShopData();

		addListenter();
	}

	/**
	 * Fills the title bar and every row from shopdata. Because it reruns on each resume, values
	 * changed in shopdata by other screens appear here without a result callback.
	 */
	private void showShopData() {
		getTitleActionBar().setTitle(NeiruApplication.shopdata.getShop_name());
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textview_shopname_shopinfo.setText(NeiruApplication.shopdata.getShop_name());
		// The logo loads with no listener, so a failure leaves the view as it was.
		new LoadImageTask().loadDrawable(NeiruApplication.shopdata.getAvatar(), imageview_logo_shopinfo, null);
		// Each background loads only when its URL is non-empty; otherwise the layout's default
		// image stays in place.
		if(!WorkerUtil.isNullOrEmpty(NeiruApplication.shopdata.getBackground())){
			new LoadImageTask().loadDrawable(NeiruApplication.shopdata.getBackground(), imageview_bg1_shopinfo, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed or cancelled load shows the empty placeholder instead of leaving a
					// stale image.
					imageview_bg1_shopinfo.setImageResource(R.drawable.img_defaul_null);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Stored in bm_bg1_preview to bm_bg3_preview at a 90x60 preview size, the same
					// size used for freshly picked backgrounds.
					bm_bg1_preview=CreateBitmapThumbnail.zoomDrawable(loadedImage, 90, 60);
					imageview_bg1_shopinfo.setImageBitmap(bm_bg1_preview);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					imageview_bg1_shopinfo.setImageResource(R.drawable.img_defaul_null);
				}
			});
		}
		if(!WorkerUtil.isNullOrEmpty(NeiruApplication.shopdata.getBackground2())){
			new LoadImageTask().loadDrawable(NeiruApplication.shopdata.getBackground2(), imageview_bg2_shopinfo, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					imageview_bg2_shopinfo.setImageResource(R.drawable.img_defaul_null);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					bm_bg2_preview=CreateBitmapThumbnail.zoomDrawable(loadedImage, 90, 60);
					imageview_bg2_shopinfo.setImageBitmap(bm_bg2_preview);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					imageview_bg2_shopinfo.setImageResource(R.drawable.img_defaul_null);
				}
			});
		}if(!WorkerUtil.isNullOrEmpty(NeiruApplication.shopdata.getBackground3())){
			new LoadImageTask().loadDrawable(NeiruApplication.shopdata.getBackground3(), imageview_bg3_shopinfo, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					imageview_bg3_shopinfo.setImageResource(R.drawable.img_defaul_null);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					bm_bg3_preview=CreateBitmapThumbnail.zoomDrawable(loadedImage, 90, 60);
					imageview_bg3_shopinfo.setImageBitmap(bm_bg3_preview);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					imageview_bg3_shopinfo.setImageResource(R.drawable.img_defaul_null);
				}
			});
		}
		// Flags 1 to 3 become imageFlag in showPopupWindow, which later selects the field name
		// background, background2 or background3.
		imageview_bg1_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow(1);
			}
		});
		imageview_bg2_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow(2);
			}
		});
		imageview_bg3_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow(3);
			}
		});
		
		textview_mobile_shopinfo.setText(NeiruApplication.shopdata.getMobile());
		// Local variable that hides the region field; the names are joined with spaces, e.g. three
		// names give "A B C ".
		String region="";
		if(NeiruApplication.shopdata.getRegion_path()!=null){
			for(SimpleRegionData data:NeiruApplication.shopdata.getRegion_path()){
				region+=data.getRegion_name()+" ";
			}
		}
		textview_region_shopinfo.setText(region);
		textview_address_shopinfo.setText(NeiruApplication.shopdata.getAddr_title());
		textview_adddetail_shopinfo.setText(NeiruApplication.shopdata.getAddr_detail());
		// Only "1" counts as enabled; any other value shows the off image. The flag must be
		// non-null because equals is called on it.
		if(NeiruApplication.shopdata.getTo_the_shop().equals("1")){
			toggle_toshop_shopinfo.setImageResource(R.drawable.toggle_on);
		}else {
			toggle_toshop_shopinfo.setImageResource(R.drawable.toggle_off);
		}
		if(NeiruApplication.shopdata.getTo_the_door().equals("1")){
			toggle_todoor_shopinfo.setImageResource(R.drawable.toggle_on);
		}else {
			toggle_todoor_shopinfo.setImageResource(R.drawable.toggle_off);
		}
		// Cleared first because showShopData runs again on every resume; otherwise the category chips
		// would pile up.
		linear_cat_shopinfo.removeAllViews();
		list_cats=NeiruApplication.shopdata.getCategories();
		for(CatData data:NeiruApplication.shopdata.getCategories()){
			TextView tv = new TextView(this);
			tv.setText(data.getCat_name());
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundResource(R.color.common_title_bar_bg);
			linear_cat_shopinfo.addView(tv);
			// The layout params exist only after addView and are LinearLayout params because the
			// parent is a LinearLayout; the chip then gets a 10px left margin.
			android.widget.LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) tv.getLayoutParams();
			params.setMargins(10, 0, 0, 0);
			tv.setLayoutParams(params);
		}
		// Hours are stored as whole hours and shown with ":00", e.g. start "9" and end "21"
		// display "9:00-21:00".
		textview_time_shopinfo.setText(NeiruApplication.shopdata.getOpen_time_start()+":00-"+NeiruApplication.shopdata.getOpen_time_end()+":00");
		textview_timedescript_shopinfo.setText(NeiruApplication.shopdata.getOpen_time_note());
		// An empty or null phone number or description shows the placeholder text instead of a
		// blank row.
		if(TextUtils.isEmpty(NeiruApplication.shopdata.getTel())){
			textview_fixed_dialling_shopinfo.setText("无");
		}else {
			textview_fixed_dialling_shopinfo.setText(NeiruApplication.shopdata.getTel());
		}
		if(TextUtils.isEmpty(NeiruApplication.shopdata.getDescription())){
			textview_introduce_shopinfo.setText("无");
		}else {
			textview_introduce_shopinfo.setText(NeiruApplication.shopdata.getDescription());
		}
	}

	/**
	 * Attaches a click handler to each row. Rows edited in ChangeInfoActivity pass a title,
	 * task_id 3, the what_change key and the current value. Request code 11 has no branch in
	 * onActivityResult, so those rows, like the ones started without a result, show changes only
	 * when onResume redraws from shopdata.
	 */
	private void addListenter(){
		textview_fixed_dialling_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShopInfoActivity.this, ChangeInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "固定号码");
				bundle.putInt("task_id", 3);
				bundle.putString("what_change", "tel");
				bundle.putString("current_value", NeiruApplication.shopdata.getTel());
				intent.putExtras(bundle);
				startActivityForResult(intent, 11);
			}
		});
		textview_introduce_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShopInfoActivity.this, ChangeInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "店铺介绍");
				bundle.putInt("task_id", 3);
				bundle.putString("what_change", "description");
				bundle.putString("current_value", NeiruApplication.shopdata.getDescription());
				intent.putExtras(bundle);
				startActivityForResult(intent, 11);
			}
		});
		linear_password_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dropping the old reference forces a fresh popup with empty fields and a
				// has_set_pwd check that is current.
				pop_change_password=null;
				initPasswordPOP();
					ColorDrawable cd = new ColorDrawable(0x000000); 
						pop_change_password.setBackgroundDrawable(cd); 
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						// Dims the window behind the popup to half opacity; onDismiss sets alpha
						// back to 1.
						lp.alpha = 0.5f;
						getWindow().setAttributes(lp); 
						pop_change_password.showAtLocation((View) findViewById(R.id.shopinfo_activity),Gravity.CENTER, 0, 0);
			}
		});
		textview_shopname_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShopInfoActivity.this, ChangeInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "店铺名");
				bundle.putInt("task_id", 3);
				bundle.putString("what_change", "shop_name");
				bundle.putString("current_value", NeiruApplication.shopdata.getShop_name());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		imageview_logo_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow(0);
			}
		});
		textview_mobile_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShopInfoActivity.this, ChangeInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "手机号码");
				bundle.putInt("task_id", 3);
				bundle.putString("what_change", "mobile");
				bundle.putString("current_value", NeiruApplication.shopdata.getMobile());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The region picker opens only when a region path exists. Its result (code 3) chains
		// straight into map search (code 4), whose result triggers task 3 to save the whole
		// address.
		textview_region_shopinfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopInfoActivity.this, RegionActivity.class);
				if(NeiruApplication.shopdata.getRegion_path() != null){
					Bundle bundle = new Bundle();
					bundle.putString("cityCode", NeiruApplication.shopdata.getRegion_path().get(0).getRegion_id());
					bundle.putString("cityName", NeiruApplication.shopdata.getRegion_path().get(0).getRegion_id());
					bundle.putString("regionCode", NeiruApplication.shopdata.getRegion_path().get(1).getRegion_id());
					bundle.putString("regionName", NeiruApplication.shopdata.getRegion_path().get(1).getRegion_id());
					bundle.putString("businessCode", NeiruApplication.shopdata.getRegion_path().get(2).getRegion_id());
					bundle.putString("businessName", NeiruApplication.shopdata.getRegion_path().get(2).getRegion_id());
					intent.putExtras(bundle);
					startActivityForResult(intent, 3);
				}
			}
		});
		// Map search is scoped to the current city name; its result (code 4) builds the address
		// payload for task 3.
		textview_address_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_address=new Intent(ShopInfoActivity.this, MapSearchActivity.class);
				intent_address.putExtra("cityName", city);
				startActivityForResult(intent_address, 4);
			}
		});
		textview_adddetail_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShopInfoActivity.this, ChangeInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "详细地址");
				bundle.putInt("task_id", 3);
				bundle.putString("what_change", "address_detail");
				bundle.putString("current_value", NeiruApplication.shopdata.getAddr_detail());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// Requests the opposite of the stored flag ("1" becomes "0", anything else becomes "1").
		// The image and shopdata change only in notifyTaskCompleted after the server accepts it.
		toggle_toshop_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				what_change="to_the_shop";
				if(NeiruApplication.shopdata.getTo_the_shop().equals("1")){
					value="0";
				}else {
					value="1";
				}
				startTask(1, R.string.loading);
			}
		});
		toggle_todoor_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				what_change="to_the_door";
				if(NeiruApplication.shopdata.getTo_the_door().equals("1")){
					value="0";
				}else {
					value="1";
				}
				startTask(1, R.string.loading);
			}
		});
		// The picker receives the current categories as JSON plus the city code; its result (code
		// 5) replaces list_cats and starts task 4.
		findViewById(R.id.linear_cat_click).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShopInfoActivity.this, ChoseShopCatsActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("list_cats", new Gson().toJson(list_cats));
				bundle.putString("citycode", citycode);
				intent.putExtras(bundle);
				startActivityForResult(intent,5);
			}
		});
		// The editor gets the hours as "start-end", e.g. "9-21"; its result (code 6) returns
		// open_time_start and open_time_end, which task 5 saves.
		textview_time_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShopInfoActivity.this, ChangeInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "营业时间");
				bundle.putInt("task_id", 3);
				bundle.putString("what_change", "time");
				bundle.putString("current_value", NeiruApplication.shopdata.getOpen_time_start()+"-"+NeiruApplication.shopdata.getOpen_time_end());
				intent.putExtras(bundle);
				startActivityForResult(intent, 6);
			}
		});
		linear_timedescript_shopinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShopInfoActivity.this, ChangeInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "营业时间说明");
				bundle.putInt("task_id", 3);
				bundle.putString("what_change", "open_time_note");
				bundle.putString("current_value", NeiruApplication.shopdata.getOpen_time_note());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Redraws from shopdata so edits made in ChangeInfoActivity are visible when returning
		// here.
		showShopData();
		super.onResume();
	}
	
	@Override
	protected int runTask(int taskId) {
		int result = 1;
		if(taskId == 1){
			try {
				JSONObject jobject=new JSONObject();
				jobject.put(what_change, value);
				change_data = NeiruApplication.shopService.changeShopInfo(this, jobject.toString());
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}else if(taskId == 2){
			try {
				JSONObject jobjetc=new JSONObject();
				jobjetc.put("image_data", value);
				change_data = NeiruApplication.shopService.getImageUrl(this, jobjetc.toString());
				result = 2;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}else if(taskId == 3){
			try {
				change_data = NeiruApplication.shopService.changeShopInfo(this, jobject_address.toString());
				result = 3;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}else if(taskId == 4){
			// Collects the ids in list order, e.g. categories with ids 3 and 7 give
			// {"cat_ids":[3,7]}.
			JSONArray cat_ids=new JSONArray();
			for(CatData data:list_cats){
				cat_ids.put(data.getCat_id());
			}
			JSONObject jobject_cat=new JSONObject();
			try {
				jobject_cat.put("cat_ids", cat_ids);
				change_data = NeiruApplication.shopService.changeShopInfo(this, jobject_cat.toString());
				result = 4;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}else if(taskId == 5){
			JSONObject jobject_time=new JSONObject();
			try {
				jobject_time.put("open_time_start", start_time);
				jobject_time.put("open_time_end", end_time);
				change_data = NeiruApplication.shopService.changeShopInfo(this, jobject_time.toString());
				result = 5;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}else if(taskId == 6){
			try {
				password_data = NeiruApplication.loginService.changePassword(this, passwordData.toString());
				result = 6;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}else {
			result = super.runTask(taskId);
		}
		return result;
	}
	
	/**
	 * bm_current is the preview of the image being saved and appears once task 1 succeeds; the
	 * three bg previews hold 90x60 copies of the loaded backgrounds.
	 */
	private Bitmap bm_current,bm_bg1_preview,bm_bg2_preview,bm_bg3_preview;
	@Override
	protected void notifyTaskCompleted(int taskId) {
		if(taskId == 1){
			if(change_data.isSuccess()){
				// Task 1 serves both the toggles and the images; what_change picks which view and
				// shopdata field receive value.
				if(what_change.equals("to_the_shop")){
					if(value.equals("1")){
						toggle_toshop_shopinfo.setImageResource(R.drawable.toggle_on);
					}else if(value.equals("0")){
						toggle_toshop_shopinfo.setImageResource(R.drawable.toggle_off);
					}
					NeiruApplication.shopdata.setTo_the_shop(value);
				}else if(what_change.equals("to_the_door")){
					if(value.equals("1")){
						toggle_todoor_shopinfo.setImageResource(R.drawable.toggle_on);
					}else if(value.equals("0")){
						toggle_todoor_shopinfo.setImageResource(R.drawable.toggle_off);
					}
					NeiruApplication.shopdata.setTo_the_door(value);
				}else if(what_change.equals("avatar")){
					imageview_logo_shopinfo.setImageBitmap(bm_current);
					NeiruApplication.shopdata.setAvatar(value);
				}else if(what_change.equals("background")){
					imageview_bg1_shopinfo.setImageBitmap(bm_current);
					NeiruApplication.shopdata.setBackground(value);
				}else if(what_change.equals("background2")){
					imageview_bg2_shopinfo.setImageBitmap(bm_current);
					NeiruApplication.shopdata.setBackground2(value);
				}else if(what_change.equals("background3")){
					imageview_bg3_shopinfo.setImageBitmap(bm_current);
					NeiruApplication.shopdata.setBackground3(value);
				}
				storeShopInfo();
			}else {
				ToastUtil.showToast(this, "信息修改失败，请重试");
			}
		}
		if(taskId == 2){
			// Second step of an image save: the response's image_url replaces the Base64 data in
			// value, and task 1 then stores that URL under the what_change set when the image was
			// picked. A parse failure stops the chain silently.
			if(change_data.isSuccess()){
				try {
					Log.i("tag", change_data.getData());
					JSONObject jobject=new JSONObject(change_data.getData());
					value=jobject.getString("image_url");
					startTask(1, R.string.loading);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				ToastUtil.showToast(this, "图片提交失败，请重试");
			}
		}
		if(taskId == 3){
			if(change_data.isSuccess()){
				textview_region_shopinfo.setText(address_region);
				textview_address_shopinfo.setText(address_title);
				textview_adddetail_shopinfo.setText(address_detail);
				// Rebuilds the region path in city, region, business order from the pending
				// fields, so the saved shopdata has the same three-entry shape that onCreate
				// reads.
				NeiruApplication.shopdata.setRegion_id(region_code);
				ArrayList<SimpleRegionData> list=new ArrayList<SimpleRegionData>();
				list.add(new SimpleRegionData(citycode, city));
				list.add(new SimpleRegionData(regioncode, region));
				list.add(new SimpleRegionData(bussinesscode, bussinessname));
				NeiruApplication.shopdata.setRegion_path(list);
				NeiruApplication.shopdata.setAddr_title(address_title);
				NeiruApplication.shopdata.setAddr_detail(address_detail);
				NeiruApplication.shopdata.setAddr_longitude(lontitude);
				NeiruApplication.shopdata.setAddr_latitude(latitude);
				// Recomputes the label from the new path, replacing the text set from
				// address_region above.
				String region="";
				for(SimpleRegionData data:NeiruApplication.shopdata.getRegion_path()){
					region+=data.getRegion_name()+" ";
				}
				textview_region_shopinfo.setText(region);
			}else {
				ToastUtil.showToast(this, "信息修改失败，请重试");
			}
		}
		
		if(taskId == 4){
			if(change_data.isSuccess()){
				NeiruApplication.shopdata.setCategories(list_cats);
				// Chips are cleared before redrawing so the new list is not added after the old
				// one; these chips use a button shape and 5px/2px margins.
				linear_cat_shopinfo.removeAllViews();
				storeShopInfo();
				for(CatData data:list_cats){
					TextView tv = new TextView(this);
					tv.setBackgroundResource(R.drawable.shape_button);
					tv.setText(data.getCat_name());
					tv.setTextSize(15);
					tv.setTextColor(getResources().getColor(R.color.white));
					linear_cat_shopinfo.addView(tv);
					tv.setTag(data);
					android.widget.LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) tv.getLayoutParams();
					params.setMargins(5, 2, 0, 2);
					tv.setLayoutParams(params);
				}
			}else {
				ToastUtil.showToast(this, "信息修改失败，请重试");
			}
		}
		if(taskId == 5){
			if(change_data.isSuccess()){
				textview_time_shopinfo.setText(start_time+":00-"+end_time+":00");
				NeiruApplication.shopdata.setOpen_time_start(start_time);
				NeiruApplication.shopdata.setOpen_time_end(end_time);
				storeShopInfo();
			}else {
				ToastUtil.showToast(this, "信息修改失败，请重试");
			}
		}
		
		if(taskId == 6){
			if(password_data.isSuccess()){
				// Marks the password as set, so the next popup shows the old-password field and
				// sends old_password.
				NeiruApplication.shopdata.setHas_set_pwd("1");
				onDismiss();
				ToastUtil.showToast(this, "修改成功");
			}else {
				ToastUtil.showToast(this, password_data.getMsg());
			}
		}
		// Saves shopdata after every task, whether or not it succeeded.
		storeShopInfo();
		super.notifyTaskCompleted(taskId);
	}
	
	//获取图片的Base64
	private void getBase64Img(Bitmap bm) {
		// Encodes the bitmap as quality-100 JPEG in Base64 DEFAULT form, which inserts line
		// breaks. The result goes into value rather than being returned; a null bitmap or a
		// failure leaves value unchanged.
		if (bm != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				value = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private PopupWindow popupWindow;
	/**
	 * Flag 0 targets the logo and 1 to 3 the backgrounds; any other flag keeps the previous
	 * imageFlag. The full-screen sheet offers camera, gallery or cancel, and tapping the backdrop
	 * also dismisses it.
	 */
	private void showPopupWindow(int flag) {
		
		if(flag == 0 || flag==1||flag==2||flag==3){
			imageFlag = flag;
		}
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.common_picture_select, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation((View) findViewById(R.id.shopinfo_activity),
				Gravity.BOTTOM, 0, 0);
		view.findViewById(R.id.btn_priture).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						letCamera();
					}
				});
		view.findViewById(R.id.btn_picture).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						selectImages();
					}
				});
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		view.findViewById(R.id.line_bg).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		
	}
	/**
	 * Request codes for the two picture sources; the region, map, category, hours and crop results
	 * use 3, 4, 5, 6 and 7.
	 */
	private final int TAKE_CAMERA = 1;
	private final int SELECT_PHOTO = 2;
	/**
	 * Path of the photo to crop, set before the camera starts or resolved from the gallery URI,
	 * and read when the result returns.
	 */
	private String selectPath;
	/**
	 * Remembers which image is being changed across the camera, gallery and crop round trips.
	 */
	private int imageFlag;

	/**
	 * Makes the app picture folder if needed, names the file by the current milliseconds plus
	 * ".png", and passes its file URI as EXTRA_OUTPUT so the camera writes there. The path is kept
	 * in selectPath because it is not read from the result intent.
	 */
	protected void letCamera() {
		Intent   imageCaptureIntent = new Intent(  
	               MediaStore.ACTION_IMAGE_CAPTURE);  
	    String strImgPath = FileManagerUtils.getAppPath("neiruBuyer/", getApplicationContext());//存放照片的文件夹   
	    String fileName = System.currentTimeMillis()+".png";//照片命名   
	    File photoDir = new File(strImgPath);   
	    if(!photoDir.exists()) {   
	        photoDir.mkdirs();      
	    }   
	    File  photoFile = new File(strImgPath,fileName);   
	    selectPath = photoFile.getAbsolutePath();
	    Uri uri = Uri.fromFile(photoFile);     
	    imageCaptureIntent.putExtra( MediaStore.EXTRA_OUTPUT,  uri);    
	    startActivityForResult(imageCaptureIntent, TAKE_CAMERA);	
	}

	protected void selectImages() {
		// Asks for any openable image; the returned URI is turned into a file path by
		// FilesUtils.getPath in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, SELECT_PHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == TAKE_CAMERA){
				// The logo goes to TailoringImgActivity with extra "path", and backgrounds go to
				// CropImageUIActy with extra "filepath".
				if (imageFlag==0) {
					Intent in = new Intent(this, TailoringImgActivity.class);
					in.putExtra("path", selectPath);
					startActivityForResult(in, FLAG_MODIFY_FINISH);
				}else { 
					Intent in = new Intent(this, CropImageUIActy.class);
					in.putExtra("filepath", selectPath);
					startActivityForResult(in, FLAG_MODIFY_FINISH);
				}
			} else if (requestCode == SELECT_PHOTO) {
				if (imageFlag==0) {
					this.selectPath = FilesUtils.getPath(this, intent.getData());
					Intent in = new Intent(this, TailoringImgActivity.class);
					in.putExtra("path", selectPath);
					startActivityForResult(in, FLAG_MODIFY_FINISH);
				}else {
					this.selectPath = FilesUtils.getPath(this, intent.getData());
					Intent in = new Intent(this, CropImageUIActy.class);
					in.putExtra("filepath", selectPath);
					startActivityForResult(in, FLAG_MODIFY_FINISH);
				}
			} else if (requestCode == FLAG_MODIFY_FINISH) {
				// The logo result is read from "path" and scaled to 200x200 before encoding. A
				// background is decoded from "cropImagePath" at 900x600 and encoded at that size,
				// then a 90x60 preview becomes bm_current.
				if (intent != null) {
					try{ 
						if(imageFlag == 0){
							String mpath = intent.getStringExtra("path");
							bm_current = CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(mpath), 200,200);
							what_change="avatar";
							getBase64Img(bm_current);
						}
						if(imageFlag == 1){
							Bitmap bm_bg1 = CreateBitmapThumbnail.getBitmapThumbnail(intent.getStringExtra("cropImagePath"), 900, 600);
							getBase64Img(bm_bg1);
							what_change="background";
							bm_current=CreateBitmapThumbnail.zoomDrawable(bm_bg1, 90, 60);
							// Recycling must come after both the encoding and the preview copy,
							// since both read this bitmap.
							bm_bg1.recycle();
						}
						if(imageFlag == 2){
							Bitmap bm_bg2 = CreateBitmapThumbnail.getBitmapThumbnail(intent.getStringExtra("cropImagePath"), 900, 600);
							getBase64Img(bm_bg2);
							what_change="background2";
							bm_current=CreateBitmapThumbnail.zoomDrawable(bm_bg2, 90, 60);
							bm_bg2.recycle();
						}
						if(imageFlag == 3){
							Bitmap bm_bg3 = CreateBitmapThumbnail.getBitmapThumbnail(intent.getStringExtra("cropImagePath"), 900, 600);
							getBase64Img(bm_bg3);
							what_change="background3";
							bm_current=CreateBitmapThumbnail.zoomDrawable(bm_bg3, 90, 60);
							bm_bg3.recycle();
						}
						// Starts the upload only when decoding did not throw, so value holds the
						// new image.
						startTask(2, R.string.loading);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(requestCode == 3){
				Bundle bundle_result=intent.getExtras();
				// Label joined with spaces, e.g. "City District Area". The business area code also
				// becomes region_code, the region_id sent by task 3.
				address_region=bundle_result.getString("cityName") + " "+ bundle_result.getString("regionName") + " " + bundle_result.getString("businessName");
				region_code=bundle_result.getString("businessCode");
				citycode=bundle_result.getString("cityCode");
				city=bundle_result.getString("cityName");
				regioncode=bundle_result.getString("regionCode");
				region=bundle_result.getString("regionName");
				bussinesscode=bundle_result.getString("businessCode");
				bussinessname=bundle_result.getString("businessName");
				
				// Address selection continues at once with map search for the chosen city; nothing
				// is saved until its result arrives.
				Intent intent_address=new Intent(this, MapSearchActivity.class);
				intent_address.putExtra("cityName", bundle_result.getString("cityName"));
				startActivityForResult(intent_address, 4);
			}else if(requestCode == 4){
				try {
					Bundle bundle_result=intent.getExtras();
					// Sends the chosen place name, detail and coordinates with region_code, and
					// keeps copies so notifyTaskCompleted can update shopdata once task 3
					// succeeds.
					jobject_address=new JSONObject();
					jobject_address.put("region_id", region_code);
					jobject_address.put("addr_title", bundle_result.getString("name"));
					jobject_address.put("address_detail", bundle_result.getString("detail"));
					address_title=bundle_result.getString("name");
					address_detail=bundle_result.getString("detail");
					latitude=bundle_result.getString("latitude");
					lontitude=bundle_result.getString("longitude");
					jobject_address.put("addr_longitude", bundle_result.getString("longitude"));
					jobject_address.put("addr_latitude", bundle_result.getString("latitude"));
					startTask(3, R.string.loading);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(requestCode == 5){
				try {
					// The picker returns a JSON object whose values are category objects; the keys
					// are ignored, and the order follows the key iterator.
					JSONObject jobject=new JSONObject(intent.getExtras().getString("cats"));
					list_cats.clear();
					linear_cat_shopinfo.removeAllViews();
					Iterator<String> ite = jobject.keys();
					while (ite.hasNext()) {
						String key = ite.next();
						CatData data=new Gson().fromJson(jobject.getJSONObject(key).toString(), CatData.class);
						list_cats.add(data);
					}
					startTask(4, R.string.loading);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(requestCode == 6){
				// Keeps the new hours pending; task 5 sends them and notifyTaskCompleted stores
				// them once the server accepts.
				start_time=intent.getExtras().getString("open_time_start");
				end_time=intent.getExtras().getString("open_time_end");
				startTask(5, R.string.loading);
			}
			// Saves shopdata after any successful result, before the started task has finished.
			storeShopInfo();
		}
	}

	/**
	 * Builds a focusable popup that closes on an outside touch; any dismissal calls onDismiss,
	 * which restores the window's opacity.
	 */
	private void initPasswordPOP() {
		View v = getLayoutInflater().inflate(R.layout.pop_change_password, null);
		pop_change_password = new PopupWindow(v,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		pop_change_password.setOutsideTouchable(true);
		pop_change_password.setFocusable(true);
		pop_change_password.update();
		pop_change_password.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				ShopInfoActivity.this.onDismiss();
			}
		});
		
		final EditText et_password = (EditText) v.findViewById(R.id.et_password);
		final EditText et_newpassword = (EditText) v.findViewById(R.id.et_newpassword);
		final EditText et_newpassword_cert = (EditText) v.findViewById(R.id.et_newpassword_cert);
		// The old-password field appears only after a password has been set; otherwise it is
		// removed from the layout.
		if(NeiruApplication.shopdata.getHas_set_pwd().equals("1")){
			et_password.setEnabled(true);
		}else{
			et_password.setVisibility(View.GONE);
		}
		
		// beforeTextChanged records the old length, and afterTextChanged rejects the edit. If the
		// text grew by more than one character at once (e.g. 4 to 6 for an emoji stored as two
		// chars), or its last character is outside printable ASCII 32 to 126, the text is cut back
		// to its old length.
		et_newpassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				pwd_length=s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("=============>", s.length()+"-"+pwd_length);
				if(s.length()!=0){
					if(s.length()-pwd_length>1){
						ToastUtil.showToast(getApplicationContext(), "不支持输入表情!");
						et_newpassword.setText(s.subSequence(0, pwd_length));
					}
					if(s.charAt(s.length()-1)< 32 || s.charAt(s.length()-1)>126){
						et_newpassword.setText(s.subSequence(0, pwd_length));
						ToastUtil.showToast(getApplicationContext(), "不支持特殊字符输入！");
					}
				}
			}
		} );
		
		// Same filter for the confirmation field, sharing pwd_length with the first watcher.
		et_newpassword_cert.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				pwd_length=s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("=============>", s.length()+"-"+pwd_length);
				if(s.length()!=0){
					if(s.length()-pwd_length>1){
						ToastUtil.showToast(getApplicationContext(), "不支持输入表情!");
						et_newpassword_cert.setText(s.subSequence(0, pwd_length));
					}
					if(s.charAt(s.length()-1)< 32 || s.charAt(s.length()-1)>126){
						et_newpassword_cert.setText(s.subSequence(0, pwd_length));
						ToastUtil.showToast(getApplicationContext(), "不支持特殊字符输入！");
					}
				}
			}
		} );
		TextView btnCancel = (TextView) v.findViewById(R.id.tv_cancle);
		TextView btnSure = (TextView) v.findViewById(R.id.tv_commit);
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShopInfoActivity.this.onDismiss();
			}
		});

		// Requires a new password of at least 6 characters that matches the confirmation.
		// old_password is included only when one was set before, and role is always CUSTOMER. The
		// popup stays open until task 6 succeeds.
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					if(et_newpassword.getText().toString().length() >= 6 && et_newpassword.getText().toString().equals(et_newpassword_cert.getText().toString())){
						passwordData=new JSONObject();
						if(NeiruApplication.shopdata.getHas_set_pwd().equals("1")){
							passwordData.put("old_password", et_password.getText().toString());
						}
						passwordData.put("password", et_newpassword.getText().toString());
						passwordData.put("repassword", et_newpassword_cert.getText().toString());
						passwordData.put("role", "CUSTOMER");
						startTask(6, R.string.loading);
					}else {
						ToastUtil.showToast(ShopInfoActivity.this, "密码长度或确认密码有误");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Shared by the popup's dismiss listener, the cancel button and a successful password change;
	 * it closes the popup if one exists and returns the window alpha to 1 after the 0.5 dim.
	 */
	public void onDismiss() {
		if (pop_change_password != null) {
			pop_change_password.dismiss();
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}
	/**
	 * Writes the whole shopdata object under SHOP_INFO_DATA, so later reads of that key see the
	 * edits made here.
	 */
	public void storeShopInfo() {
		PreferencesUtil.storeObject(this, CommonUtil.SHOP_INFO_DATA, NeiruApplication.shopdata);
	}
}
