/*
 * Collects a new worker's details, up to four images and a set of chosen products, then submits
 * them together as one JSON request. Each image view opens a picker popup; showPopupWindow records
 * the slot in imageFlag, letCamera or selectImages starts an external activity, and
 * onActivityResult decodes the file at selectPath into the matching Bitmap field, with the photo
 * slot first passing through TailoringImgActivity. The OK button runs the ID check and checkInfo,
 * then starts task 1. runTask(1) builds the request and stores the reply in addworker_data, which
 * notifyTaskCompleted(1) reads. getBase64Img leaves its result in the shared field s_image, so
 * each encode call must be read before the next one.
 */
package com.dravirix.neirushop.activity;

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
import android.view.ViewGroup;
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
import com.dravirix.neirushop.util.CheckNum;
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
 * 类： 添加技师
 */
public class WorkerInfoActivity extends BaseActivity {

	private EditText edittext_name_workerinfo;
	private EditText edittext_idnum_workerinfo;
	private EditText edittext_telnum_workerinfo;
	private EditText edittext_workyear_workerinfo;
	private EditText edittext_descript_workerinfo;
	private Button button_OK_workerinfo;
	private Button button_addproduct_workerinfo;
	
	private LinearLayout linear_products_workerinfo;  //编码负责项目 linearlayout
	private LinearLayout linear_job_workerinfo;       //工作技能 linearlayout
	
	private CheckBox checkbox_toshop_workerinfo;   //到店服务
	private CheckBox checkbox_todoor_workerinfo;   //到家服务
	
	private ImageView imageview_photo_workerinfo;       //相片...
	private ImageView imageview_cert_workerinfo;        //证书
	private ImageView imageview_healthy_workerinfo;     //健康证
	private ImageView imageview_starcert_workerinfo;	//星级技师证
 	
	/**
	 * Current product selection: sent as Gson JSON to the picker, rebuilt from the picker's
	 * result, shrunk by tapping a label, and sent as product_ids.
	 */
	private List<ProductItemData> products_chosed;
	
	private Bitmap avatar_img;  //Bitmap for photo
	private Bitmap quanlification_img;  //Bitmap for cert
	private Bitmap security_img;  //Bitmap for health certificate
	private Bitmap star_img;  //Bitmap for star cert.
	
	/**
	 * Reply of the add request, written by runTask(1) and read by notifyTaskCompleted(1).
	 */
	private ExtJsonForm addworker_data;
	
	private String to_the_door;
	private String to_the_shop;
	
	/**
	 * 创建popupWindow
	 */
	private PopupWindow popupWindow;
	
	/**
	 * Image slot being filled: 1 photo, 2 certificate, 3 health certificate, 4 star certificate; 0
	 * matches no slot in onActivityResult.
	 */
	private int imageFlag = 0;
	
	/**
	 * Request codes 1, 2 and 7, plus the literal 11 for the product picker, must stay distinct
	 * because onActivityResult tells results apart only by request code.
	 */
	public final static int IMAGES_ACTION_CAMERA = 1;

	public final static int IMAGES_ACTION_SELECT_IMAGES = 2;
	
	private final int FLAG_MODIFY_FINISH = 7;
	
	/**
	 * 存放已选择照片的路径
	 */
	private String selectPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_info);
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleActionBar().setTitle("添加美甲师");
		
		products_chosed = new ArrayList<ProductItemData>();
		
		/**
		 * 初始化控件
		 */
		edittext_name_workerinfo = (EditText)findViewById(R.id.edittext_name_workerinfo);
		edittext_idnum_workerinfo = (EditText)findViewById(R.id.edittext_idnum_workerinfo);
		edittext_telnum_workerinfo = (EditText)findViewById(R.id.edittext_telnum_workerinfo);
		edittext_workyear_workerinfo = (EditText)findViewById(R.id.edittext_workyear_workerinfo);
		edittext_descript_workerinfo = (EditText)findViewById(R.id.edittext_descript_workerinfo);
		button_OK_workerinfo = (Button)findViewById(R.id.button_OK_workerinfo);
		button_addproduct_workerinfo = (Button)findViewById(R.id.button_addproduct_workerinfo);
		
		checkbox_toshop_workerinfo = (CheckBox)findViewById(R.id.checkbox_toshop_workerinfo);
		checkbox_todoor_workerinfo = (CheckBox)findViewById(R.id.checkbox_todoor_workerinfo);

		imageview_photo_workerinfo = (ImageView)findViewById(R.id.imageview_photo_workerinfo);
		imageview_cert_workerinfo = (ImageView)findViewById(R.id.imageview_cert_workerinfo);
		imageview_healthy_workerinfo = (ImageView)findViewById(R.id.imageview_healthy_workerinfo);
		
		imageview_starcert_workerinfo = (ImageView)findViewById(R.id.imageview_starcert_workerinfo);
		
		linear_products_workerinfo = (LinearLayout)findViewById(R.id.linear_products_workerinfo);
		linear_products_workerinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		linear_job_workerinfo = (LinearLayout)findViewById(R.id.linear_job_workerinfo);
		linear_job_workerinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// The current selection goes to the picker as JSON so it can start from it; the reply
		// comes back under request code 11.
		button_addproduct_workerinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkerInfoActivity.this,ChoseProductsActivity.class);
				Gson gson = new Gson();
				intent.putExtra("product_chose", gson.toJson(products_chosed));
				startActivityForResult(intent, 11);
			}
		});
		
		button_OK_workerinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The ID format is checked only at 18 or more characters, so a shorter non-empty
				// number such as a 15-digit one passes here, and checkInfo only checks that it is
				// not empty.
				if(edittext_idnum_workerinfo.getText().toString().length() >= 18 && !CheckNum.checkIdcard(edittext_idnum_workerinfo.getText().toString())){
					ToastUtil.showToast(WorkerInfoActivity.this, "身份证号...外星人...");
					return;
				}
				// Validation runs on the UI thread before the task starts, so a rejected form
				// never reaches runTask.
				if(checkInfo()){
					startTask(1,R.string.loading);
				}
			}
		});
		
		// Each image view passes its own slot number, which onActivityResult later uses to pick
		// the target Bitmap and view.
		imageview_photo_workerinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(1);
			}
		});
		imageview_cert_workerinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(2);
			}
		});
		imageview_healthy_workerinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(3);
			}
		});
		imageview_starcert_workerinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(4);
			}
		});
	}
	
	/**
	 * Task 1 maps the form to JSON keys: nick, avatar, id_card_no, mobile, the two service flags
	 * as "1" or "0", and optional description, work_experience, image data and product_ids.
	 */
	protected int runTask(int id) {
		int ret;
		switch (id) {
		case 1:
			try {
				JSONObject jobject = new JSONObject();
				
					jobject.put("nick", edittext_name_workerinfo.getText().toString());
					
					getBase64Img(avatar_img);
					// checkInfo refuses a null avatar_img, so s_image here always holds the photo's
					// encoding.
					jobject.put("avatar", s_image);
					
					jobject.put("id_card_no", edittext_idnum_workerinfo.getText().toString());
					
					jobject.put("mobile", edittext_telnum_workerinfo.getText().toString());
					
					jobject.put("to_the_shop",checkbox_toshop_workerinfo.isChecked()?"1":"0");
					
					jobject.put("to_the_door",checkbox_todoor_workerinfo.isChecked()?"1":"0");
					
					if(!WorkerUtil.isNullOrEmpty(edittext_descript_workerinfo.getText()))
					jobject.put("description", edittext_descript_workerinfo.getText().toString());
					
					if(!WorkerUtil.isNullOrEmpty(edittext_workyear_workerinfo.getText().toString()))
					jobject.put("work_experience", edittext_workyear_workerinfo.getText().toString());
					
					// Optional images are encoded and added only when WorkerUtil reports the
					// bitmap present; each put reads s_image right after its own encode call.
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
						
					// An empty selection leaves product_ids out of the request rather than sending
					// an empty array.
					if(products_chosed.size() != 0){
						JSONArray jarray = new JSONArray();
						for(int i=0 ; i < products_chosed.size(); i++){
							jarray.put(products_chosed.get(i).getProduct_id());
						}
						jobject.put("product_ids", jarray);
					}
				
				// Any failure sets ret to -1 and leaves addworker_data as it was (null on a first
				// attempt); notifyTaskCompleted then gets -1 and does not read it.
				addworker_data = NeiruApplication.workerService.addWorker(this, jobject.toString());
				// The service reply sits in addworker_data, so the result code only signals
				// whether the call threw.
				ret = 1;
			} catch (Exception e) {
				e.printStackTrace();
				ret = -1;
			}
			break;

		default:
			ret = super.runTask(id);
		}
		return ret;
	}

	/**
	 * On success this closes the form; otherwise the reply's data is shown as the error message.
	 */
	protected void notifyTaskCompleted(int id) {
		switch(id){
		case 1:
			if(addworker_data.isSuccess()){
				ToastUtil.showToast(WorkerInfoActivity.this, "添加成功");
				finish();
			}
			else{
				ToastUtil.showToast(WorkerInfoActivity.this, addworker_data.getData());
			}
			default:
				break;
			}
			// The base handler is called for every task id, including 1.
			super.notifyTaskCompleted(id);
	}	
	
	
	private String s_image;            //转换为base64后的字符串
	//将Bitmap数据流编码成为base64字符串
	private void getBase64Img(Bitmap bm){
		if(bm == null)
			return;
		try{
			//将Bitmap转换为字节流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			//将字节组转位Base64 String
			s_image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 图片选择对话框
	 */
	private void showPopupWindow(int flag) {
		// Flags outside 1 to 4 leave the previous slot in place.
		if(flag == 1 || flag==2 || flag==3 || flag==4){
			imageFlag = flag;
		}
		
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_picture_select, null);
		// A new popup is built on each call and covers the whole screen, so tapping the background
		// area (line_bg) works as cancel.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);

		// 显示窗口
		popupWindow.showAtLocation((View) findViewById(R.id.linear_workerinfo_activity), Gravity.BOTTOM, 0, 0);

		//点击调用摄像头
		view.findViewById(R.id.btn_priture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup is dismissed before the picker starts, so it is not still showing on
				// return.
				popupWindow.dismiss();
				letCamera();
			}
		});
		
		view.findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				selectImages();
			}
		});
		
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		
		view.findViewById(R.id.line_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
	}
	
	
	/**
	 * 调用本地照相机
	 */
	protected void letCamera() {
		// Builds a millisecond-timestamped "<millis>.png" path under the app folder, creating the
		// folder if needed. The camera writes the image to the file named in EXTRA_OUTPUT, so the
		// same path is kept in selectPath for onActivityResult.
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		//设置图片输出路径
		String strImgPath = FileManagerUtils.getAppPath("neiruBuyer/", getApplicationContext());
		String fileName = System.currentTimeMillis() + ".png";
		
		File out = new File(strImgPath); 
        if (!out.exists()) {
            out.mkdirs();
        }
        
		File outFile = new File(strImgPath, fileName); 
        selectPath = (outFile.getAbsolutePath());
        
        Uri uri = Uri.fromFile(outFile);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        
		startActivityForResult(imageCaptureIntent, IMAGES_ACTION_CAMERA);
	}
	
	/**
	 * 跳转到选择图片界面
	 */
	protected void selectImages() {
		// Asks for any openable image content; the returned URI is turned into a file path in
		// onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        
        startActivityForResult(intent, IMAGES_ACTION_SELECT_IMAGES);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results, including from the product picker, are ignored and leave
		// the current data untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		//Photos
		if(requestCode == IMAGES_ACTION_CAMERA){
			try {
				// The photo is not decoded here; its path goes to the cropping activity, whose
				// result arrives under FLAG_MODIFY_FINISH.
				if(imageFlag == 1){
					//启动图片编辑界面
					Intent in = new Intent(WorkerInfoActivity.this,TailoringImgActivity.class);
					in.putExtra("path", selectPath);
					startActivityForResult(in, FLAG_MODIFY_FINISH);
				}
				else if(imageFlag == 2){
					// Certificate images are decoded from selectPath and passed to zoomDrawable
					// with 300 by 300.
					quanlification_img = CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(selectPath),300,300);
					imageview_cert_workerinfo.setImageBitmap(quanlification_img);
				}
				else if(imageFlag == 3){
					security_img = CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(selectPath),300,300);
					imageview_healthy_workerinfo.setImageBitmap(security_img);
				}
				else if(imageFlag == 4){
					star_img = CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(selectPath),300,300);
					imageview_starcert_workerinfo.setImageBitmap(star_img);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == IMAGES_ACTION_SELECT_IMAGES) {
			try {
				
				// For a gallery pick, selectPath is replaced by the path resolved from the
				// returned URI, so the code below reads the chosen file.
				this.selectPath = FilesUtils.getPath(this, intent.getData());
				LogUtils.i("get select image.........select Path:" +selectPath);
				
				if(imageFlag == 1){
					//启动图片编辑界面
					Intent in = new Intent(WorkerInfoActivity.this,TailoringImgActivity.class);
					in.putExtra("path", this.selectPath);
					startActivityForResult(in, FLAG_MODIFY_FINISH);
				}
				else if(imageFlag == 2){
					quanlification_img = CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(selectPath),300,300);
					imageview_cert_workerinfo.setImageBitmap(quanlification_img);
				}
				else if(imageFlag == 3){
					security_img = CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(selectPath),300,300);
					imageview_healthy_workerinfo.setImageBitmap(security_img);
				}
				else if(imageFlag == 4){
					star_img = CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(selectPath),300,300);
					imageview_starcert_workerinfo.setImageBitmap(star_img);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(requestCode == FLAG_MODIFY_FINISH){
			if(intent != null){
				// The cropped file's path comes back in the "path" extra and is scaled with 200 by
				// 200 to become the avatar checked by checkInfo.
				avatar_img = CreateBitmapThumbnail.zoomDrawable(BitmapFactory.decodeFile(intent.getStringExtra("path")),200,200);
				imageview_photo_workerinfo.setImageBitmap(avatar_img);
			}
		}
		else if(requestCode == 11){     //获取所要选择的产品列表
			try{
				Gson gson = new Gson();
				// The picker returns a JSON object whose values are product objects; the keys
				// themselves are not used.
				JSONObject jobject = new JSONObject(intent.getStringExtra("product_chose"));
				// Labels and list are cleared first so the result replaces the earlier selection
				// instead of adding to it.
				linear_products_workerinfo.removeAllViews();  //首先清除
				products_chosed.clear();
				Iterator<String> ite = jobject.keys();
				while(ite.hasNext()){
					String key = ite.next();
					final ProductItemData data = gson.fromJson(jobject.getJSONObject(key).toString(), ProductItemData.class);
					products_chosed.add(data);
					final TextView tv = new TextView(this);
					tv.setBackgroundColor(getResources().getColor(R.color.common_title_bar_bg));
					tv.setTextColor(getResources().getColor(R.color.white));
					tv.setText(data.getProduct_name());
					tv.setTextSize(17);
					linear_products_workerinfo.addView(tv);
					// addView gives the label default LinearLayout parameters, which is why
					// getLayoutParams is usable here; the margins are changed in place.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tv.getLayoutParams();
					params.setMargins(5,1,0,1);
					// Tapping a label drops that product from both the list and the layout, so
					// product_ids no longer includes it.
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							products_chosed.remove(data);
							linear_products_workerinfo.removeView(tv);
						}
					});
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 检查填写的信息是否合法
	 * @return true if success
	 */
	private boolean checkInfo(){
		if(WorkerUtil.isNullOrEmpty(edittext_name_workerinfo.getText().toString())){
			ToastUtil.showToast(WorkerInfoActivity.this, "名字...名字...");
			return false;
		}else if(WorkerUtil.isNullOrEmpty(edittext_telnum_workerinfo.getText().toString())){
			ToastUtil.showToast(WorkerInfoActivity.this, "留个电话呗...");
			return false;
		}else if(WorkerUtil.isNullOrEmpty(avatar_img)){
			ToastUtil.showToast(WorkerInfoActivity.this, "脸面啊...");
			return false;
		}else if(WorkerUtil.isNullOrEmpty(edittext_idnum_workerinfo.getText().toString())){
			ToastUtil.showToast(WorkerInfoActivity.this, "身份证...号");
			return false;
		}
		return true;
	}
}
