/*
 * Collects a new technician's name, ID card number, phone, service modes, optional experience and
 * description, up to four photos and a set of chosen products, then submits them as one JSON
 * string through NeiruApplication.workerService.addWorker. Photos come from the camera or the
 * gallery through a shared popup. imageFlag records which of the four image slots the next result
 * fills, and selectPath carries the file path from launch to onActivityResult. Products are picked
 * in ChoseProductsActivity, kept in products_chosed keyed by product id, and shown as tappable
 * tags. The OK button runs checkInfo and then startTask(1); runTask builds and sends the request,
 * and notifyTaskCompleted handles the reply.
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.ProductItemData;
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
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述： 新增技师
 */
public class AddWorkerActivity extends BaseActivity {
	//等待修改完毕消息
	private final int FLAG_MODIFY_FINISH = 7;
	
	private EditText edittext_name_workerinfo;
	private EditText edittext_workyear_workerinfo;
	private ImageView imageview_photo_workerinfo;
	private LinearLayout linear_products_workerinfo;
	private EditText edittext_idnum_workerinfo;
	private EditText edittext_telnum_workerinfo;
	private CheckBox checkbox_toshop_workerinfo;
	private CheckBox checkbox_todoor_workerinfo;
	private ImageView imageview_cert_workerinfo;
	private LinearLayout linear_job_workerinfo;
	private ImageView imageview_healthy_workerinfo;
	private ImageView imageview_starcert_workerinfo;
	private EditText edittext_descript_workerinfo;
	private Button button_OK_workerinfo;
	private LinearLayout button_addproduct_workerinfo;
	private PopupWindow popupWindow;
	
	/**
	 * Reply of the add call: set in runTask and read in notifyTaskCompleted for task id 1.
	 */
	private ExtJsonForm  addworker_data;

	
	//选择的服务
	private HashMap<String,ProductItemData> products_chosed;
	/**
	 * One bitmap per image slot: 1 avatar, 2 qualification, 3 security (shown in the healthy
	 * view), 4 star. checkInfo requires only avatar_img; runTask sends the other three only when
	 * WorkerUtil.isNullOrEmpty reports them present.
	 */
	private Bitmap avatar_img,quanlification_img,security_img,star_img;
	
	/**
	 * Set from the "isFirst" extra. When true, back navigation finishes every activity in
	 * NeiruApplication.activityList, and a successful add continues to AddProductActivity.
	 */
	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_worker);
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(isFirst){
				  for (Activity act : NeiruApplication.activityList) {
					  act.finish();
				  }	
				} else {
				  finish();
				}
            }
        });
		getTitleActionBar().setTitle("新增技师");

		// The step indicator is shown whenever the extra exists, even if its value is false.
		if(getIntent().hasExtra("isFirst")) {
			this.isFirst = getIntent().getBooleanExtra("isFirst", false);
			findViewById(R.id.shop_open_step).setVisibility(View.VISIBLE);
		}
		products_chosed = new HashMap<String,ProductItemData>();
		edittext_name_workerinfo =	(EditText)findViewById(R.id.edittext_name_workerinfo);
		edittext_workyear_workerinfo =	(EditText)findViewById(R.id.edittext_workyear_workerinfo);
		imageview_photo_workerinfo =	(ImageView)findViewById(R.id.imageview_photo_workerinfo);
		linear_products_workerinfo =	(LinearLayout)findViewById(R.id.linear_products_workerinfo);
		edittext_idnum_workerinfo =	(EditText)findViewById(R.id.edittext_idnum_workerinfo);
		edittext_telnum_workerinfo =	(EditText)findViewById(R.id.edittext_telnum_workerinfo);
		checkbox_toshop_workerinfo =	(CheckBox)findViewById(R.id.checkbox_toshop_workerinfo);
		checkbox_todoor_workerinfo =	(CheckBox)findViewById(R.id.checkbox_todoor_workerinfo);
		imageview_cert_workerinfo =	(ImageView)findViewById(R.id.imageview_cert_workerinfo);
		linear_job_workerinfo =	(LinearLayout)findViewById(R.id.linear_job_workerinfo);
		imageview_healthy_workerinfo =	(ImageView)findViewById(R.id.imageview_healthy_workerinfo);
		imageview_starcert_workerinfo =	(ImageView)findViewById(R.id.imageview_starcert_workerinfo);
		edittext_descript_workerinfo =	(EditText)findViewById(R.id.edittext_descript_workerinfo);
		button_OK_workerinfo =	(Button)findViewById(R.id.button_OK_workerinfo);
		button_addproduct_workerinfo =	(LinearLayout)findViewById(R.id.button_addproduct_workerinfo);
		
		linear_products_workerinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the current selection as a JSON array of ProductItemData values so the
				// chooser can start from it. Request code 11 is matched in onActivityResult, and
				// the add-product button below opens the same chooser.
				Intent intent = new Intent(AddWorkerActivity.this, ChoseProductsActivity.class);
				Gson gson = new Gson();
				intent.putExtra("product_chose", gson.toJson(products_chosed.values()));
				startActivityForResult(intent, 11);
			}
		});
		button_addproduct_workerinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddWorkerActivity.this, ChoseProductsActivity.class);
				Gson gson = new Gson();
				intent.putExtra("product_chose", gson.toJson(products_chosed.values()));
				startActivityForResult(intent, 11);
			}
		});
		
		linear_job_workerinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		//添加技师
		button_OK_workerinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id 1 given to startTask is the id that runTask and notifyTaskCompleted check
				// for.
				if(checkInfo()){
					startTask(1, R.string.loading);
				}
			}
		});		
		
		imageview_photo_workerinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each image view opens the popup with its slot number 1–4, which onActivityResult
				// uses to pick the target bitmap and view.
				showPopupWindow(1);
			}
		});
		
		imageview_cert_workerinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow(2);
			}
		});
		
		imageview_healthy_workerinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow(3);
			}
		});
		
		imageview_starcert_workerinfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow(4);
			}
		});
		
	}
	
	@Override
	protected int runTask(int taskId) {
		// Returns 1 on success and -1 if building or sending the request throws; other task ids
		// are passed to BaseActivity.
		int flag = 1;
		if(taskId == 1){
			JSONObject jobject = new JSONObject();
			try {
				jobject.put("nick", edittext_name_workerinfo.getText().toString());
				// avatar_img is always set here because checkInfo() rejects a missing photo, so
				// avatar_data always holds the avatar's encoding and never a leftover value.
				getBase64Img(avatar_img);
				jobject.put("avatar_data", s_image);
				
				jobject.put("id_card_no", edittext_idnum_workerinfo.getText().toString());

				jobject.put("mobile", edittext_telnum_workerinfo.getText().toString());
				// The service modes are sent as the strings "1" or "0", not as booleans.
				jobject.put("to_the_shop", checkbox_toshop_workerinfo.isChecked() ? "1" : "0");
				jobject.put("to_the_door", checkbox_todoor_workerinfo.isChecked() ? "1" : "0");
				if(!WorkerUtil.isNullOrEmpty(edittext_descript_workerinfo.getText())){
					jobject.put("description", edittext_descript_workerinfo.getText().toString());
				}
				if(!WorkerUtil.isNullOrEmpty(edittext_workyear_workerinfo.getText().toString())){
					jobject.put("work_experience", edittext_workyear_workerinfo.getText().toString());
				}
				// Each optional image reuses s_image, so it is read right after its own
				// getBase64Img call and before the next one overwrites it.
				if(!WorkerUtil.isNullOrEmpty(quanlification_img)){
					getBase64Img(quanlification_img);
					jobject.put("quanlification_img_data", s_image);
				}
				if(!WorkerUtil.isNullOrEmpty(security_img)){
					getBase64Img(security_img);
					jobject.put("security_img_data", s_image);
				}
				if(!WorkerUtil.isNullOrEmpty(star_img)){
					getBase64Img(star_img);
					jobject.put("star_img_data", s_image);
				}
				// Only the keys (product ids) are sent, as a JSON array. The field is left out
				// entirely when nothing is chosen.
				if(products_chosed.keySet().size() != 0){
					JSONArray jarray = new JSONArray();
					for(Iterator<String> ite = products_chosed.keySet().iterator(); ite.hasNext();){
						jarray.put(ite.next());
					}
					jobject.put("product_ids", jarray);
				}

				addworker_data = NeiruApplication.workerService.addWorker(this, jobject.toString());

			} catch (Exception e) {
				e.printStackTrace();
				flag = -1;
			}
	    } else {
	    	return super.runTask(taskId);
	    }
		return flag;
	}


	@Override
	protected void notifyTaskCompleted(int taskId) {
		if (taskId == 1) {
	          if (addworker_data.isSuccess()) {
	        	ToastUtil.showToast(this, "添加成功");
	        	// On success, marks the shop as having a worker and saves the updated shopdata
	        	// under CommonUtil.SHOP_INFO_DATA.
	        	NeiruApplication.shopdata.setHas_worker("1");
	        	PreferencesUtil.storeObject(this,
    					CommonUtil.SHOP_INFO_DATA, NeiruApplication.shopdata);//存入本地
				// The next screen is started before finish() so the first-run flow continues with
				// isFirst still set.
				if(isFirst){
					Intent intent = new Intent(this, AddProductActivity.class);
					intent.putExtra("isFirst", true);
					startActivity(intent);
				}
	            finish();
		      } else {
		        // On failure the screen stays open with the form intact and shows the server's
		        // message.
		        ToastUtil.showToast(this, addworker_data.getMsg());
		      }
		    }
		super.notifyTaskCompleted(taskId);
	}
	
	// 二进制图片base64编码
	private String s_image;
	/**
	 * Writes into the field s_image instead of returning a value. When bm is null or compression
	 * throws, s_image keeps its previous content. The bitmap is PNG-encoded, where the quality
	 * argument 100 has no effect, and Base64.DEFAULT inserts line breaks into the output.
	 */
	private void getBase64Img(Bitmap bm) {
		try {
			if(bm != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(CompressFormat.PNG, 100, baos);
				s_image= Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 0 until the first popup. A flag outside 1–4 leaves the previous slot in place.
	 */
	private int imageFlag = 0;
	private void showPopupWindow(final int flag) {
		if(flag == 1 || flag == 2 || flag == 3 || flag == 4)
			imageFlag = flag;
		View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.common_picture_select, null);
		
		// The popup is full screen and anchored to the root layout. Every button dismisses it, and
		// tapping line_bg also dismisses it without an action.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		popupWindow.showAtLocation((View) findViewById(R.id.linear_workerinfo_activity), Gravity.BOTTOM,0, 0);

		// btn_priture starts the camera and btn_picture the gallery. Each result comes back
		// through onActivityResult with the slot already stored in imageFlag.
		view.findViewById(R.id.btn_priture).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
				letCamera();
			}
		});
		view.findViewById(R.id.btn_picture).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
				selectImages();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.line_bg).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * selected path of pictures (taken).
	 */
	private String selectPath;
	
	/**
	 * *camera action
	 */
	public static final int IMAGES_ACTION_CAMERA = 1;
	/**
	 * select photo action
	 */
	public static final int IMAGES_ACTION_SELECT_IMAGES = 2;
	
	/**
	 * let camera
	 */
	protected void letCamera()
	{
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Each capture gets a new timestamp-named PNG under the "neiruBuyer/" app path, and the
        // directory is created if it is missing.
        String strImgPath = FileManagerUtils.getAppPath("neiruBuyer/",this.getApplicationContext() );
        String fileName = System.currentTimeMillis() + ".png";
        
        File photoDir = new File(strImgPath);
        if (!photoDir.exists()) {
             photoDir.mkdirs();
        }
       
        File photoFile = new File(strImgPath, fileName);
        // The path is stored before launch because onActivityResult reads selectPath for camera
        // results and does not use the returned intent.
        selectPath = photoFile.getAbsolutePath();
        
        Uri uri = Uri.fromFile(photoFile);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        
		startActivityForResult(imageCaptureIntent, IMAGES_ACTION_CAMERA);	
	}
	
	/**
	 * let Select Images
	 */
	protected void selectImages()
	{
		// Any openable image type may be picked. The returned content Uri is resolved to a file
		// path in onActivityResult.
		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);  
		galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);  
		galleryIntent.setType("image/*"); 
		startActivityForResult(galleryIntent, IMAGES_ACTION_SELECT_IMAGES);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Canceled or failed results are ignored, so the slot keeps its previous image and the
		// product selection stays as it was.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == IMAGES_ACTION_CAMERA)
			{
				try
				{	        		    
					LogUtils.i("get camera image.........select Path:" + selectPath);
					if(imageFlag == 1){
						// The file is decoded by Bimp.revitionImageSize, passed to
						// DrawCircleBitmap.createSqureImage and then to
						// CreateBitmapThumbnail.zoomDrawable. The avatar's target is 100 by 100,
						// and the other slots use 300 by 300.
						avatar_img = CreateBitmapThumbnail.zoomDrawable(DrawCircleBitmap.createSqureImage(Bimp.revitionImageSize(selectPath)), 100, 100);
						imageview_photo_workerinfo.setImageBitmap(avatar_img);
					} else if(imageFlag == 2){
						quanlification_img = CreateBitmapThumbnail.zoomDrawable(DrawCircleBitmap.createSqureImage(Bimp.revitionImageSize(selectPath)), 300, 300);
						imageview_cert_workerinfo.setImageBitmap(quanlification_img);
					} else if(imageFlag == 3){
						security_img = CreateBitmapThumbnail.zoomDrawable(DrawCircleBitmap.createSqureImage(Bimp.revitionImageSize(selectPath)), 300, 300);
						imageview_healthy_workerinfo.setImageBitmap(security_img);
					} else if(imageFlag == 4){
						star_img = CreateBitmapThumbnail.zoomDrawable(DrawCircleBitmap.createSqureImage(Bimp.revitionImageSize(selectPath)), 300, 300);
						imageview_starcert_workerinfo.setImageBitmap(star_img);
					}
				}
				catch (IOException e)
				{
					// A decode IOException is only logged, so the slot keeps its previous bitmap.
					e.printStackTrace();
				}
				
			}
			else if (requestCode == IMAGES_ACTION_SELECT_IMAGES)
			{
				try {		
					// The gallery's content Uri is turned into a file path by FilesUtils.getPath
					// before the same per-slot pipeline used for camera results.
					selectPath = FilesUtils.getPath(this, data.getData());
					LogUtils.i("get select image.........select Path:" + selectPath);
					if(imageFlag == 1){
						avatar_img = CreateBitmapThumbnail.zoomDrawable(DrawCircleBitmap.createSqureImage(Bimp.revitionImageSize(selectPath)), 100, 100);
						imageview_photo_workerinfo.setImageBitmap(avatar_img);
					} else if(imageFlag == 2){
						quanlification_img = CreateBitmapThumbnail.zoomDrawable(DrawCircleBitmap.createSqureImage(Bimp.revitionImageSize(selectPath)), 300, 300);
						imageview_cert_workerinfo.setImageBitmap(quanlification_img);
					} else if(imageFlag == 3){
						security_img = CreateBitmapThumbnail.zoomDrawable(DrawCircleBitmap.createSqureImage(Bimp.revitionImageSize(selectPath)), 300, 300);
						imageview_healthy_workerinfo.setImageBitmap(security_img);
					} else if(imageFlag == 4){
						star_img = CreateBitmapThumbnail.zoomDrawable(DrawCircleBitmap.createSqureImage(Bimp.revitionImageSize(selectPath)), 300, 300);
						imageview_starcert_workerinfo.setImageBitmap(star_img);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if(requestCode == FLAG_MODIFY_FINISH){
				
			} else if(requestCode == 11){
				try {
					Gson gson = new Gson();
					// The chooser returns a JSON object keyed by product id, with each value a
					// ProductItemData. The selection is replaced wholesale: tags and map are
					// cleared and then rebuilt from this object.
					JSONObject jobject = new JSONObject(data.getStringExtra("product_chose"));
					linear_products_workerinfo.removeAllViews();
					products_chosed.clear();
					for(Iterator<String> ite = jobject.keys();ite.hasNext();){
						final String key = ite.next();
						ProductItemData product = gson.fromJson(jobject.getJSONObject(key).toString(), ProductItemData.class);
						products_chosed.put(key, product);
						final TextView tv = new TextView(this);
						tv.setBackgroundColor(getResources().getColor(R.color.common_title_bar_bg));
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setText(product.getProduct_name());
						tv.setTextSize(17);
						linear_products_workerinfo.addView(tv);
						// The layout params are read after addView because the LinearLayout
						// assigns them at that point. The margins are 5 left, 1 top and 1 bottom,
						// in pixels.
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tv.getLayoutParams();
						lp.setMargins(5, 1, 0, 1);
						tv.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Tapping a tag removes the product from both the map and the row,
								// so it no longer appears in product_ids.
								products_chosed.remove(key);
								linear_products_workerinfo.removeView(tv);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
    private boolean checkInfo(){// 检查录入的信息
        // Stops at the first failed check and toasts its message. The order is: name, photo, ID
        // number present, ID number valid per CheckNum.checkIdcard, phone. Work years,
        // description, service modes and the three optional images are not checked.
        boolean flag = false;
        if(WorkerUtil.isNullOrEmpty(edittext_name_workerinfo.getText().toString())){
        	ToastUtil.showToast(this, "请输入姓名！");
        }else if(WorkerUtil.isNullOrEmpty(avatar_img)){
        	ToastUtil.showToast(this, "请选择照片！");
        }else if(WorkerUtil.isNullOrEmpty(edittext_idnum_workerinfo.getText().toString())){
        	ToastUtil.showToast(this,"请输入身份证号！");
        }else if(!CheckNum.checkIdcard(edittext_idnum_workerinfo.getText().toString())){
        	ToastUtil.showToast(this,"请输入合法的身份证号");
        }else if(WorkerUtil.isNullOrEmpty(edittext_telnum_workerinfo.getText().toString())){
        	ToastUtil.showToast(this,"请输入电话！");
        }else{
        	flag = true;
        }

        return flag;
    }

	@Override
	public void onBackPressed() {
		if(isFirst){
		  // In the first-run flow, going back finishes every activity in the tracked list before
		  // the normal back handling runs.
		  for (Activity act : NeiruApplication.activityList) {
			  act.finish();
		  }	
		}
		super.onBackPressed();
	}
	
}
