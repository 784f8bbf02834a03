/*
 * Runs a three-page form for opening a new shop. Page one takes the logo, background, name and
 * phone numbers, page two the region and map location, and page three the categories, service
 * types and opening hours. The `step` field tracks the current page: nextStep and preStep swap the
 * page layouts and restyle the step labels, and checkData shows the next button only while the
 * current page's fields pass their checks. Photos go from the picker popup to the camera or
 * gallery, come back through onActivityResult as scaled bitmaps, and are uploaded by task 3, which
 * stores the returned URL. Submitting runs isCheckData and then task 1; when that succeeds, task 2
 * loads and stores the shop info and the user moves on to MainActivity.
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.CatData;
import com.dravirix.neirushop.api.model.ShopData;
import com.dravirix.neirushop.util.Bimp;
import com.dravirix.neirushop.util.CheckNum;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.CreateBitmapThumbnail;
import com.dravirix.neirushop.util.DrawCircleBitmap;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.FileManagerUtils;
import com.dravirix.neirushop.util.FilesUtils;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateShopActivity extends BaseActivity{
	private LinearLayout ln_create_info1,ln_create_info2,ln_create_info3,shop_cats;
	private ImageView shop_logo,shop_background;
	private EditText shop_name,shop_mobile,shop_telephone,shop_address_detail,shop_begin_time,shop_end_time;
	private TextView shop_region,shop_address,next_step,pre_step,agreement_to_activity;
	private CheckBox shop_to_the_shop,shop_to_the_door,shop_agree_2;
	/**
	 * Each holds the reply of one task, read by notifyTaskCompleted: create_data for task 1,
	 * image_data for task 3, avaliable_catsdata for task 4 and shop_info_data for task 2.
	 */
	private ExtJsonForm create_data,image_data,avaliable_catsdata,shop_info_data;
	/**
	 * selectPath is the camera output file or the gallery file path. image_urllogo and image_urlbg
	 * are set only from a successful upload reply. s_image holds the last Base64 encoding made.
	 * region_id is the most specific of the business, region and city codes.
	 */
	private String selectPath, image_urllogo,image_urlbg,s_image,cityCode,cityName, regionCode,regionName, businessCode,businessName, region_id, longitude,latitude;
	public final static int IMAGES_ACTION_CAMERA = 1;
	public final static int IMAGES_ACTION_SELECT_IMAGES = 2;
	/**
	 * Set by showPopupWindow to 4 for the logo and 5 for the background. onActivityResult and task
	 * 3 read it to know which bitmap and which URL field an image belongs to.
	 */
	private int imageFlag = 0;
	/**
	 * bm_logo ends up as a 100 by 100 square and bm_bg as a 600 by 400 image from the crop screen.
	 */
	private Bitmap bm_logo, bm_bg;
	private PopupWindow popupWindow = null;
	/**
	 * The categories currently shown in shop_cats. They are sent as JSON to the category chooser
	 * so it opens with them.
	 */
	private List<CatData> list_cats = new ArrayList<CatData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_shop);
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		getTitleActionBar().setTitle(getResources().getString(R.string.create_shop_info));
		init();
		addListrner();
		// Task 4 fills shop_cats with the available categories as soon as the screen opens.
		startTask(4,R.string.loading);
	}
	/**
	 * The final check before submitting. It stops at the first rule that fails, shows a toast with
	 * that field's label and "错误", and returns false, so only one problem is reported per tap.
	 * Unlike checkTime, it also rejects a start hour after the end hour: begin 20 and end 8 fails
	 * here.
	 */
	private boolean isCheckData(){
		boolean isOk = false;
		// This checks the uploaded URL, not the bitmap, so the logo must have been uploaded
		// through task 3, not only picked.
		if(WorkerUtil.isNullOrEmpty(image_urllogo)){
			ToastUtil.showToast(getApplicationContext(), "店铺logo错误");
		}else if(WorkerUtil.isNullOrEmpty(shop_name.getText().toString().trim())){
			ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.create_shop_name)+"错误");
		}else if(WorkerUtil.isNullOrEmpty(region_id)){
			ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.create_shop_region)+"错误");
		}else if(WorkerUtil.isNullOrEmpty(longitude) || WorkerUtil.isNullOrEmpty(latitude)){
			ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.create_shop_address)+"错误");
		}else if(WorkerUtil.isNullOrEmpty(shop_address_detail.getText().toString().trim())){
			ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.create_shop_address_detail)+"错误");
		}else if(WorkerUtil.isNullOrEmpty(shop_mobile.getText().toString().trim())){
			ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.create_shop_mobile)+"错误");
		}else if(WorkerUtil.isNullOrEmpty(shop_telephone.getText().toString().trim())){
			ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.create_shop_telephone_number)+"错误");
		}else if(!shop_to_the_shop.isChecked() && !shop_to_the_door.isChecked()){
			ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.create_shop_service_type)+"错误");
		}else if(WorkerUtil.isNullOrEmpty(shop_begin_time.getText().toString().trim()) || WorkerUtil.isNullOrEmpty(shop_end_time.getText().toString().trim())){
			ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.create_shop_service_time)+"错误");
		}else{
			// Hours are whole numbers no greater than 24 with begin not after end. For example 8
			// to 22 passes, while 22 to 8 and 8 to 25 both fail.
			int begin=Integer.parseInt(shop_begin_time.getText().toString().trim());
			int end = Integer.parseInt(shop_end_time.getText().toString().trim());
			if(begin>end || begin>24 || end>24){
				ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.create_shop_service_time)+"错误");
			}else if(!shop_agree_2.isChecked()){
				ToastUtil.showToast(getApplicationContext(), "请同意服务公约");
			}else if(!CheckNum.isTelNumberValid(shop_mobile.getText()+"")){
				ToastUtil.showToast(getApplicationContext(), "手机号码错误");
			}else{
				isOk = true;
			}
		}
		return isOk;
	}
	@Override
	protected int runTask(int id) {
		if (id == 1) {
			try {
				JSONObject jobject = new JSONObject();
				jobject.put("city_id", cityCode);
				jobject.put("avatar", image_urllogo);
				jobject.put("background", image_urlbg);
				jobject.put("region_id", region_id);
				jobject.put("shop_name", shop_name.getText().toString().trim());
				jobject.put("mobile", shop_mobile.getText().toString().trim());
				jobject.put("tel", shop_telephone.getText().toString().trim());
				jobject.put("addr_title", shop_address.getText().toString().trim());
				jobject.put("addr_detail", shop_address_detail.getText().toString().trim());
				jobject.put("addr_longitude", longitude);
				jobject.put("addr_latitude", latitude);
				// The service flags are sent as the strings "1" and "0", not booleans.
				jobject.put("to_the_door", shop_to_the_door.isChecked() ? "1" : "0");
				jobject.put("to_the_shop", shop_to_the_shop.isChecked() ? "1" : "0");
				jobject.put("open_time_start", shop_begin_time.getText().toString().trim());
				jobject.put("open_time_end", shop_end_time.getText().toString().trim());
				JSONArray jarray_cat = new JSONArray();
				// Every child of shop_cats is cast to CheckBox, and only ticked boxes contribute
				// their tag, the cat_id. The container must therefore hold nothing but category
				// checkboxes.
				for(int i=0;i<shop_cats.getChildCount();i++){
					if(((CheckBox)shop_cats.getChildAt(i)).isChecked()){
						jarray_cat.put(shop_cats.getChildAt(i).getTag().toString());
					}
				}
				jobject.put("cat_ids", jarray_cat);
				create_data = NeiruApplication.shopService.createShop(getApplicationContext(), jobject.toString());
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 1;
		}
		else if(id==2){
			try {
				shop_info_data = NeiruApplication.shopService.getShopInfo(this);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 2;
		}
		else if(id==3){
			// imageFlag picks the bitmap to encode into s_image. If that bitmap is null,
			// getBase64Img leaves s_image as it was.
			if(imageFlag==4){
				getBase64Img(bm_logo);
			}
			else if(imageFlag==5){
				getBase64Img(bm_bg);
			}
			try {
				JSONObject jobject = new JSONObject();
				jobject.put("image_data", s_image);
				image_data = NeiruApplication.shopService.getImageUrl(this, jobject.toString());
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 3;
		}
		else if(id==4){
			try {
				avaliable_catsdata = NeiruApplication.shopService.getAvaliableCats(this);
				return 4;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.runTask(id);
	}
	@Override
	protected void notifyTaskCompleted(int id) {
		if(id==1){
			if(create_data.isSuccess()){
				ToastUtil.showToast(getApplicationContext(), "提交成功");
				// A successful creation is chained into task 2, which fetches the shop record the
				// server now holds.
				startTask(2,R.string.loading);
			}else{
				// On failure, the server's data text is shown as the toast message.
				ToastUtil.showToast(getApplicationContext(), create_data.getData());
			}
		}
		if(id==2){
			if(shop_info_data.isSuccess()){
				try {
					// The "shop_info" object of the reply becomes the ShopData kept in
					// NeiruApplication.shopdata, and it is also persisted under
					// CommonUtil.SHOP_INFO_DATA.
					JSONObject jobject = new JSONObject(shop_info_data.getData()).getJSONObject("shop_info");
					LogUtils.i("test", "---> ShopcenterFragment shopdata : " + shop_info_data.getData());
					NeiruApplication.shopdata = new Gson().fromJson(jobject.toString(), ShopData.class);
					PreferencesUtil.storeObject(getApplicationContext(), CommonUtil.SHOP_INFO_DATA, NeiruApplication.shopdata);
					// Role 2 is set in memory and saved under the "role" preference key.
					NeiruApplication.role = 2;
					PreferencesUtil.saveIntValues(getApplicationContext(), "role", NeiruApplication.role);
					Intent intent = new Intent(this,MainActivity.class);
					startActivity(intent);
					// After MainActivity starts, every activity in NeiruApplication.activityList
					// is finished, and then this one is too. A failed task 2 does nothing and
					// shows no message.
					for (Activity act : NeiruApplication.activityList) {
						act.finish();
					}
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if(id==3){
			if(image_data.isSuccess()){
				try {
					JSONObject jobject = new JSONObject(image_data.getData());
					// The preview is set only after the upload succeeds, so the image view shows
					// the image whose URL was stored.
					if(imageFlag==4){
						this.image_urllogo = jobject.getString("image_url");
						shop_logo.setImageBitmap(bm_logo);
					}
					else if(imageFlag==5){
						this.image_urlbg = jobject.getString("image_url");
						shop_background.setImageBitmap(bm_bg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtil.showToast(getApplicationContext(), image_data.getData());
			}
		}
		if(id==4){
			if(avaliable_catsdata.isSuccess()){
				try {
					// Each entry of "available_category" becomes an unticked CheckBox tagged with
					// its cat_id. Its listener reruns checkData, so ticking a category can reveal
					// the next button on page three.
					JSONArray jarray_cats = new JSONObject(avaliable_catsdata.getData()).getJSONArray("available_category");
					for(int i=0;i<jarray_cats.length();i++){
						CatData data = new Gson().fromJson(jarray_cats.getJSONObject(i).toString(), CatData.class);
						list_cats.add(data);
						CheckBox check_box = new CheckBox(this);
						check_box.setText(data.getCat_name());
						check_box.setTag(data.getCat_id());
						check_box.setOnCheckedChangeListener(checkChangeListener);
						shop_cats.addView(check_box);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		super.notifyTaskCompleted(id);
	}
	/**
	 * Flags other than 4 and 5 leave imageFlag unchanged. The popup covers the whole screen,
	 * anchored to the root layout at the bottom. The camera and gallery buttons dismiss it and
	 * open their source, while cancel and a tap on the background only dismiss it.
	 */
	private void showPopupWindow(int flag) {
		if (flag == 4){
			imageFlag = 4;
		}
		else if(flag==5){
			imageFlag=5;
		}
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_picture_select, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation((View) findViewById(R.id.layout_create_shop), Gravity.BOTTOM, 0, 0);
		contentView.findViewById(R.id.btn_priture).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				letCamera();
			}
		});
		contentView.findViewById(R.id.btn_picture).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				selectImages();
			}
		});
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.line_bg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	// 打开照相机
	protected void letCamera() {
		// The output path is saved to selectPath before launching because the camera writes to the
		// EXTRA_OUTPUT file and onActivityResult reads it from there. The file name comes from the
		// current time in milliseconds, and the folder is created if missing.
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String strImgPath = FileManagerUtils.getAppPath("neiruBuyer/", getApplicationContext());// 用来设置图片
		String fileName = System.currentTimeMillis() + ".png";// 照相后图片名称
		File photoDir = new File(strImgPath);
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		File photoFile = new File(strImgPath, fileName);
		selectPath = photoFile.getAbsolutePath();
		Uri uri = Uri.fromFile(photoFile);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, IMAGES_ACTION_CAMERA);
	}

	// 打开相册
	protected void selectImages() {
		// Asks for any openable image. The result arrives as a content Uri under request code 2.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, IMAGES_ACTION_SELECT_IMAGES);
	}

	// 获取图片路径 响应startActivityForResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case IMAGES_ACTION_CAMERA:
					// 打开相机拿到数据
					try {
						LogUtils.i("get camera image.........select Path:" + selectPath);
						// A logo is down-sampled, squared, scaled to 100 by 100 and uploaded at
						// once. A background goes first to the crop screen, whose result comes
						// back as request 6.
						if (imageFlag == 4){
							bm_logo = Bimp.revitionImageSize(selectPath);
							bm_logo = DrawCircleBitmap.createSqureImage(bm_logo);
							bm_logo = CreateBitmapThumbnail.zoomDrawable(bm_logo, 100, 100);
							startTask(3, R.string.loading);
						}
						else if(imageFlag==5){
							Intent in=new Intent(this,CropImageUIActy.class); //图片剪切界面
							in.putExtra("filepath", selectPath);
							startActivityForResult(in, 6);
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case IMAGES_ACTION_SELECT_IMAGES: // 打开相册后拿到数据
					try {
						// The returned Uri is turned into a file path, so both sources feed the
						// same decoding as the camera path.
						selectPath = FilesUtils.getPath(this, data.getData());
						LogUtils.i("get select image.........select Path:" + selectPath);
						if (imageFlag == 4) {
							bm_logo = Bimp.revitionImageSize(selectPath);
							bm_logo = DrawCircleBitmap.createSqureImage(bm_logo);
							bm_logo = CreateBitmapThumbnail.zoomDrawable(bm_logo, 100, 100);
							startTask(3, R.string.loading);
						}
						else if(imageFlag==5){
							Intent in=new Intent(this,CropImageUIActy.class); //图片剪切界面
							in.putExtra("filepath", selectPath);
							startActivityForResult(in, 6);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 6:
					// The crop screen returns its output path under "cropImagePath". The decoded
					// image is scaled to 600 by 400 and uploaded, with imageFlag still 5 from the
					// popup.
					String cropPath=data.getStringExtra("cropImagePath");
					try {
						bm_bg = CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(cropPath), 600, 400);
						startTask(3, R.string.loading);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 11://所在地区
					if(resultCode == Activity.RESULT_OK){
						cityCode = data.getExtras().getString("cityCode");
						cityName = data.getExtras().getString("cityName");
						regionCode = data.getExtras().getString("regionCode");
						regionName = data.getExtras().getString("regionName");
						businessCode = data.getExtras().getString("businessCode");
						businessName = data.getExtras().getString("businessName");
						// Missing region or business names are shown as empty text instead of
						// "null".
						shop_region.setText(cityName+" "+(regionName==null ? "":regionName)+" "+(businessName==null ? "":businessName));
						String result_region_id;
						// The most specific code wins. For example, an empty business code and
						// region code "R" make "R" the region id. When the id changes, the address
						// text, detail text and coordinates are cleared because they were picked
						// inside the old area, and this hides the next button on page two.
						if(!WorkerUtil.isNullOrEmpty(businessCode)){
							result_region_id = businessCode;
						}else if(!WorkerUtil.isNullOrEmpty(regionCode)){
							result_region_id = regionCode;
						}else{
							result_region_id = cityCode;
						}
						if(!result_region_id.equals(region_id)){
							shop_address.setText("");
							shop_address_detail.setText("");
							latitude = null;
							longitude = null;
							region_id = result_region_id;
						}
					}
					break;
				case 12://商圈定位
					if(resultCode == Activity.RESULT_OK){
						// The coordinates are assigned before the text fields change, so the
						// checkData run fired by the address text watcher already sees them.
						latitude = data.getExtras().getString("latitude");
						longitude = data.getExtras().getString("longitude");
						shop_address.setText(data.getExtras().getString("name"));
						shop_address_detail.setText(data.getExtras().getString("detail"));
					}
					break;
				case 13://商铺类目
					try {
						// The returned categories are a JSON object keyed by id. The category list
						// and its views are rebuilt from scratch, as ticked boxes tagged with the
						// cat_id like those of task 4, so picks from an earlier visit are dropped.
						JSONObject jobject = new JSONObject(data.getExtras().getString("cats"));
						list_cats.clear();
						shop_cats.removeAllViews();
						Iterator<String> ite = jobject.keys();
						int index = 0;
						while(ite.hasNext()){
							String key = ite.next();
							CatData cat = new Gson().fromJson(jobject.getJSONObject(key).toString(), CatData.class);
							list_cats.add(cat);
							CheckBox tv = new CheckBox(this);
							// Categories returned by the chooser start ticked and are styled as
							// white text on the button shape.
							tv.setChecked(true);
							tv.setOnCheckedChangeListener(checkChangeListener);
							tv.setBackgroundResource(R.drawable.shape_button);
							tv.setText(cat.getCat_name());
							tv.setTextSize(15);
							tv.setTextColor(getResources().getColor(R.color.white));
							// The layout params are read only after addView, because adding a view
							// without params gives it LinearLayout's default params, which the
							// margins then adjust.
							shop_cats.addView(tv, index);
							tv.setTag(cat.getCat_id());
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tv.getLayoutParams();  
							params.setMargins(5, 2, 0, 2);
							tv.setLayoutParams(params);
							index++;
		                }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 14:
					// Request 14 closes this screen on success.
					if(resultCode == Activity.RESULT_OK){
						finish();
					}
					break;
			}
		}
	}
	
	/**
	 * Encodes the bitmap as PNG, where the quality value has no effect, and then as Base64 with
	 * the default flags, which wrap lines. A null bitmap or any exception leaves s_image
	 * unchanged.
	 */
	private void getBase64Img(Bitmap bm) {
		try {
			if(bm!=null){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				s_image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Looks up every view used by the form. Mobile and telephone are prefilled from the values
	 * held in NeiruApplication.
	 */
	private void init() {
		ln_create_info1 = (LinearLayout)findViewById(R.id.ln_create_info1);
		shop_logo = (ImageView)findViewById(R.id.shop_logo);
		shop_background = (ImageView)findViewById(R.id.shop_background);
		shop_name = (EditText)findViewById(R.id.shop_name);
		shop_mobile = (EditText)findViewById(R.id.shop_mobile);
		shop_mobile.setText(NeiruApplication.mobile);
		shop_telephone = (EditText)findViewById(R.id.shop_telephone);
		shop_telephone.setText(NeiruApplication.teltphone);
		ln_create_info2 = (LinearLayout)findViewById(R.id.ln_create_info2);
		shop_region = (TextView)findViewById(R.id.shop_region);
		shop_address = (TextView)findViewById(R.id.shop_address);
		shop_address_detail = (EditText)findViewById(R.id.shop_address_detail);
		ln_create_info3 = (LinearLayout)findViewById(R.id.ln_create_info3);
		shop_cats = (LinearLayout)findViewById(R.id.shop_cats);
		shop_to_the_shop = (CheckBox)findViewById(R.id.shop_to_the_shop);
		shop_to_the_door = (CheckBox)findViewById(R.id.shop_to_the_door);
		shop_begin_time = (EditText)findViewById(R.id.shop_begin_time);
		shop_end_time = (EditText)findViewById(R.id.shop_end_time);
		shop_agree_2 = (CheckBox)findViewById(R.id.shop_agree_2);
		next_step = (TextView)findViewById(R.id.next_step);
		pre_step = (TextView)findViewById(R.id.pre_step);
		agreement_to_activity = (TextView)findViewById(R.id.agreement_to_activity);
	}

	/** 监听 **/
	private void addListrner() {
		// Wires up each control. The text watchers and checkbox listeners all end in checkData, so
		// the next button follows the input as it is typed.
		agreement_to_activity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateShopActivity.this,AgreementActivity.class);
				startActivity(intent);
			}
		});
		
		shop_name.addTextChangedListener(twatcher);
		shop_mobile.addTextChangedListener(twatcher);
		shop_telephone.addTextChangedListener(twatcher);
		shop_logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(4);
			}
		});
		shop_background.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(5);
			}
		});
		// The region chooser opens with the current selection and answers under request 11.
		shop_region.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CreateShopActivity.this,RegionActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("cityCode", cityCode);
				bundle.putString("cityName", cityName);
				bundle.putString("regionCode", regionCode);
				bundle.putString("regionName", regionName);
				bundle.putString("businessCode", businessCode);
				bundle.putString("businessName", businessName);
				intent.putExtras(bundle);
				startActivityForResult(intent, 11);
			}
		});
		shop_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// The map search needs a city, so the region has to be chosen first. Any
					// exception becomes a toast of its message.
					if(!WorkerUtil.isNullOrEmpty(cityCode) && !WorkerUtil.isNullOrEmpty(cityName)){
						Intent intent = new Intent(CreateShopActivity.this,MapSearchActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("cityName", cityName);
						intent.putExtras(bundle);
						startActivityForResult(intent, 12);
					}else{
						ToastUtil.showToast(getApplicationContext(),"请先选择所在地区");
					}
				} catch (Exception e) {
					ToastUtil.showToast(getApplicationContext(),e.getMessage());
				}
			}
		});
		// The category chooser receives the current list as JSON plus the city code and answers
		// under request 13.
		shop_cats.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateShopActivity.this,ChoseShopCatsActivity.class);
				intent.putExtra("list_cats", new Gson().toJson(list_cats));
				intent.putExtra("citycode", cityCode);
				startActivityForResult(intent, 13);
			}
		});
		shop_address_detail.addTextChangedListener(twatcher);
		shop_to_the_shop.setOnCheckedChangeListener(checkChangeListener);
		shop_to_the_door.setOnCheckedChangeListener(checkChangeListener);
		shop_begin_time.addTextChangedListener(twatcher);
		shop_end_time.addTextChangedListener(twatcher);
		
		next_step.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The agreement box is checked before every step, so it must be ticked even to
				// leave page one.
				if(!shop_agree_2.isChecked()){
					ToastUtil.showToast(CreateShopActivity.this, "请同意云禾平台公约");
				}else{
					nextStep();
				}
			}
		});
		pre_step.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				preStep();
			}
		});
	}
	
	/**
	 * Only onTextChanged acts, rerunning checkData after every edit of the watched fields.
	 */
	private TextWatcher twatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkData();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private OnCheckedChangeListener checkChangeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			checkData();
		}
	};
	
	/**
	 * Sets the next button's visibility from the rules for the current page only. Page one checks
	 * the local bm_logo, not the uploaded URL, validating the landline with isPhoneNumberValid and
	 * the mobile with isTelNumberValid. Page two needs region, coordinates and address detail.
	 * Page three needs at least one ticked category, a service type and valid hours.
	 */
	private void checkData(){
		switch (step) {
		case 1:
			if(bm_logo == null || shop_name.getText().toString().trim().isEmpty() ||
			shop_telephone.getText().toString().trim().isEmpty() || !CheckNum.isPhoneNumberValid(shop_telephone.getText().toString().trim()) ||
			shop_mobile.getText().toString().trim().isEmpty() || !CheckNum.isTelNumberValid(shop_mobile.getText().toString()))
			{
				next_step.setVisibility(View.GONE);
			}else{
				next_step.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if(WorkerUtil.isNullOrEmpty(region_id) || WorkerUtil.isNullOrEmpty(longitude) || WorkerUtil.isNullOrEmpty(latitude) || WorkerUtil.isNullOrEmpty(shop_address_detail.getText().toString().trim()))
			{
				next_step.setVisibility(View.GONE);
			}else{
				next_step.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			if(!checkCat() || (!shop_to_the_shop.isChecked() && !shop_to_the_door.isChecked()) || !checkTime())
			{
				next_step.setVisibility(View.GONE);
			}else{
				next_step.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true as soon as one child box is ticked, and false for an empty container.
	 */
	private boolean checkCat(){
		boolean flag = false;
		for(int i=0;i<shop_cats.getChildCount();i++){
			if(((CheckBox)shop_cats.getChildAt(i)).isChecked()){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Both hours must be filled and no greater than 24. Their order is not compared here, so 20
	 * and 8 shows the next button, and isCheckData rejects it on submit.
	 */
	private boolean checkTime(){
		boolean flag = false;
		if(!WorkerUtil.isNullOrEmpty(shop_begin_time.getText().toString().trim()) && !WorkerUtil.isNullOrEmpty(shop_end_time.getText().toString().trim())){
			int begin=Integer.parseInt(shop_begin_time.getText().toString().trim());
			int end=Integer.parseInt(shop_end_time.getText().toString().trim());
			if(begin<=24 && end<=24){
				flag = true;
			}
		}
		return flag;
	}
	/**
	 * Holds the current page, from 1 to 3, and is changed only by nextStep and preStep.
	 */
	private int step = 1;
	/**
	 * Pages one and two hide the current layout, show the next one, advance step and mark the
	 * matching label. Then checkData decides whether next stays visible. On page three the tap
	 * submits through isCheckData and task 1 instead.
	 */
	private void nextStep(){
		switch (step) {
		case 1:
			pre_step.setVisibility(View.VISIBLE);
			next_step.setVisibility(View.VISIBLE);
			ln_create_info1.setVisibility(View.GONE);
			ln_create_info2.setVisibility(View.VISIBLE);
			step++;
			// Child 1 of shop_open_step is taken as the second step's label and child 2 as the
			// third's.
			TextView step2_label = (TextView)((LinearLayout)findViewById(R.id.shop_open_step)).getChildAt(1);
			step2_label.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
			step2_label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_check, 0, 0);
			checkData();
			break;
		case 2:
			ln_create_info2.setVisibility(View.GONE);
			ln_create_info3.setVisibility(View.VISIBLE);
			pre_step.setVisibility(View.VISIBLE);
			next_step.setVisibility(View.GONE);
			step++;
			TextView step3_label = (TextView)((LinearLayout)findViewById(R.id.shop_open_step)).getChildAt(2);
			step3_label.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
			step3_label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_check, 0, 0);
			checkData();
			break;
		case 3:
			if(isCheckData()){
				startTask(1,R.string.loading);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Reverses nextStep: the label goes back to black with the unchecked icon and the previous
	 * layout shows. Next becomes visible without checkData being run, and on page one nothing
	 * happens.
	 */
	private void preStep(){
		switch (step) {
		case 2:
			TextView step2_label = (TextView)((LinearLayout)findViewById(R.id.shop_open_step)).getChildAt(1);
			step2_label.setTextColor(getResources().getColor(R.color.black));
			step2_label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_uncheck, 0, 0);
			ln_create_info2.setVisibility(View.GONE);
			ln_create_info1.setVisibility(View.VISIBLE);
			pre_step.setVisibility(View.GONE);
			next_step.setVisibility(View.VISIBLE);
			step--;
			break;
		case 3:
			TextView step3_label = (TextView)((LinearLayout)findViewById(R.id.shop_open_step)).getChildAt(2);
			step3_label.setTextColor(getResources().getColor(R.color.black));
			step3_label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_uncheck, 0, 0);
			ln_create_info3.setVisibility(View.GONE);
			ln_create_info2.setVisibility(View.VISIBLE);
			pre_step.setVisibility(View.VISIBLE);
			next_step.setVisibility(View.VISIBLE);
			step--;
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		// Results from the chooser screens are delivered before onResume, so this re-evaluates the
		// current page after returning from any of them.
		checkData();
		super.onResume();
	}
}
