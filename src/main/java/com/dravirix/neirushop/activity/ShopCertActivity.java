/*
 * Lets the shop owner view and replace three certification images, the ID card front and back and
 * the business license, and submit them for review. Task 1 loads the stored certification and
 * shows its images. Picking a slot sets imageFlag and opens a popup for the camera or the gallery.
 * The returned bitmap is base64-encoded and uploaded by task 2, and the URL it returns is stored
 * for that slot. Task 3 sends the three URLs, creating or changing the certification according to
 * the shop's status. Each task id has one branch in runTask, which makes the service call, and one
 * in notifyTaskCompleted, which reads the stored response.
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.util.Bimp;
import com.dravirix.neirushop.util.CreateBitmapThumbnail;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.FileManagerUtils;
import com.dravirix.neirushop.util.FilesUtils;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCertActivity extends BaseActivity{
	/**
	 * Used only by task 1 to fill each image view from a URL in the stored certification.
	 */
	private LoadImageTask loadImageTask;
	private LinearLayout linear_idcard_img1;
	private ImageView imageview_idcard_img1;
	private LinearLayout linear_idcard_img2;
	private ImageView imageview_idcard_img2;
	private LinearLayout linear_license_img;
	private ImageView imageview_license_img;
	private PopupWindow popupWindow;
	
	/**
	 * Responses of task 1, task 3 and task 2 in that order; runTask stores each and
	 * notifyTaskCompleted reads it for the same task id.
	 */
	private ExtJsonForm shopcert_data,commit_data,imgpost_data;
	/**
	 * Each stays null until an upload for its slot succeeds in task 2.
	 */
	private String idcard1_url,idcard2_url,license_url;//已经选择图片的地址
	/**
	 * It persists from the popup to the activity result, so the result goes to the slot tapped
	 * last.
	 */
	private int imageFlag;//选择的哪张图片。1：身份证正面；2：身份证反面；3：营业执照
	/**
	 * Set by letCamera before the camera starts and by the gallery result, then read to load the
	 * bitmap.
	 */
	private String selectPath;//刚刚选择的图片的地址
	/**
	 * The *_change bitmaps hold a picked image for display; they are set on the activity result
	 * and shown once that upload succeeds.
	 */
	private Bitmap bm_idcard1,bm_idcard1_change,bm_idcard2,bm_idcard2_change,bm_license,bm_license_change;
	/**
	 * Body of the next upload, written by getBase64Img and read by task 2.
	 */
	private String image_base64;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_cert);
		
		loadImageTask = new LoadImageTask();
		linear_idcard_img1 = (LinearLayout) findViewById(R.id.linear_idcard_img1);
		imageview_idcard_img1 = (ImageView) findViewById(R.id.imageview_idcard_img1);
		linear_idcard_img2 = (LinearLayout) findViewById(R.id.linear_idcard_img2);
		imageview_idcard_img2 = (ImageView) findViewById(R.id.imageview_idcard_img2);
		linear_license_img = (LinearLayout) findViewById(R.id.linear_license_img);
		imageview_license_img = (ImageView) findViewById(R.id.imageview_license_img);
		getTitleActionBar().setTitle(R.string.shop_cert);
		getTitleActionBar().setLeftImages(R.drawable.ic_back,
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		// While the certification is REVIEWING, no pick or commit listeners are attached, so the
		// page only shows the stored images.
		if(!NeiruApplication.shopdata.getCertification_status().equals("REVIEWING")){
			linear_idcard_img1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPopupWindow(1);
				}
			});
			linear_idcard_img2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPopupWindow(2);
				}
			});
			linear_license_img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPopupWindow(3);
				}
			});
			
			getTitleActionBar().setRightTvCkick(R.string.btn_commit, new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					startTask(3,R.string.loading);
				}
			});
		}
		startTask(1,R.string.loading);
	}
	
	@Override
	protected int runTask(int taskId) {
		// Stays -1 when the service call throws; otherwise the task id is returned.
		int result = -1;
		if(taskId == 1){
			try {
				shopcert_data = NeiruApplication.shopService.getShopCert(this);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(taskId == 2){
			try {
				JSONObject jobjetc = new JSONObject();
				// The body is a single field, image_data, carrying the base64 PNG.
				jobjetc.put("image_data", image_base64);
				imgpost_data = NeiruApplication.shopService.getImageUrl(this,jobjetc.toString());
				result = 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(taskId ==3){
			JSONObject jobject = new JSONObject();
			try {
				// A slot still null is left out of the body, because JSONObject.put with a null
				// value removes the key.
				jobject.put("shop_owner_id_card_img1", idcard1_url);
				jobject.put("shop_owner_id_card_img2", idcard2_url);
				jobject.put("license_img", license_url);
				// UNSUBMIT creates a new certification; PASSED or DENIED changes the existing one.
				if(NeiruApplication.shopdata.getCertification_status().equals("UNSUBMIT"))
					commit_data = NeiruApplication.shopService.createShopCertification(this,jobject.toString());
				else if(NeiruApplication.shopdata.getCertification_status().equals("PASSED")||NeiruApplication.shopdata.getCertification_status().equals("DENIED"))
					commit_data = NeiruApplication.shopService.changeShopCertification(this,jobject.toString());
				result = 3;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			result = super.runTask(taskId);
		}
		return result;
	}
	
	@Override
	protected void notifyTaskCompleted(int taskId) {
		if(taskId == 1){
			if(shopcert_data.isSuccess()){
				try {
					// The response data holds a certification object with one URL field per image.
					JSONObject jobject = new JSONObject(shopcert_data.getData()).getJSONObject("certification");
					// A view whose image was picked and uploaded in this session keeps showing it.
					if(idcard1_url == null)
						loadImageTask.loadDrawable(jobject.getString("shop_owner_id_card_img1"), imageview_idcard_img1, null);
					if(idcard2_url == null)
						loadImageTask.loadDrawable(jobject.getString("shop_owner_id_card_img2"),imageview_idcard_img2,null);
					if(license_url == null)
						loadImageTask.loadDrawable(jobject.getString("license_img"), imageview_license_img, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if(taskId == 2){
			if(imgpost_data.isSuccess()){
				try {
					// imageFlag is still the slot chosen when the popup opened, so the returned
					// image_url is stored for that slot and its new bitmap is shown.
					if(imageFlag == 1){
						idcard1_url = new JSONObject(imgpost_data.getData()).getString("image_url");
						imageview_idcard_img1.setImageBitmap(bm_idcard1_change);
					}
					else if(imageFlag == 2){
						idcard2_url = new JSONObject(imgpost_data.getData()).getString("image_url");
						imageview_idcard_img2.setImageBitmap(bm_idcard2_change);
					}
					else if(imageFlag == 3){
						license_url = new JSONObject(imgpost_data.getData()).getString("image_url");
						imageview_license_img.setImageBitmap(bm_license_change);
					}
					// Reloads the certification afterwards, and that load sets the views not
					// picked in this session again from the server data.
					startTask(1, R.string.loading);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			else{
				ToastUtil.showToast(this, "图片提交失败，请重试");
			}

		}
		if(taskId == 3){
			if(commit_data.isSuccess()){
				ToastUtil.showToast(this, "提交成功");
				// The status is updated only locally; listeners attached in onCreate stay in place
				// until the activity is created again.
				NeiruApplication.shopdata.setCertification_status("REVIEWING");
			}
			else{
				ToastUtil.showToast(this, "提交失败，请重试！");
			}
		}
		// The base handler runs after this class's own handling, for every task id.
		super.notifyTaskCompleted(taskId);
	}
	
	private void showPopupWindow(int flag) {// 显示底部选择图片弹出窗口
		// Any other flag leaves imageFlag at its previous value.
		if(flag == 1 || flag == 2 || flag == 3){//传入图片的标记
			imageFlag = flag;
		}
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_picture_select, null);
		// A full-screen popup: btn_priture starts the camera, btn_picture the gallery, and
		// btn_cancel or a tap on line_bg just dismisses it.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation((View) findViewById(R.id.activity_shopcert), Gravity.BOTTOM, 0, 0);

		view.findViewById(R.id.btn_priture).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				letCamera();
			}
		});
		view.findViewById(R.id.btn_picture).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				selectImages();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.line_bg).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Builds a timestamped PNG file path in the directory FileManagerUtils.getAppPath gives for
	 * neiruBuyer/, creating the directory first, and starts the camera with request code 1.
	 */
	protected void letCamera() {
		// 启动拍照
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String strImgPath = FileManagerUtils.getAppPath("neiruBuyer/", getApplicationContext());
		// 指定照片保存路径，文件名为当前时间戳
		String fileName = System.currentTimeMillis() + ".png";

		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		// 获取图片存储路径
		selectPath = out.getAbsolutePath();

		// The camera writes the photo to this Uri. selectPath keeps the same file's path because
		// onActivityResult reads the photo from it, not from the returned intent.
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, 1);
	}

	/**
	 * Opens a content picker for any image type, with request code 2.
	 */
	protected void selectImages() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Encodes the bitmap as a quality-100 PNG. PNG ignores the quality value. A null bitmap leaves
	 * image_base64 unchanged, so the previous image could be uploaded again.
	 */
	private void getBase64Img(Bitmap bm){
		ByteArrayOutputStream baos;
		byte[] bytes;
		if (bm != null) {
			try {
				baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				bytes = baos.toByteArray();
				image_base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent intent) {
		Bitmap bm;
		// Cancelled results are ignored, leaving imageFlag and selectPath as they were.
		if (resultcode == Activity.RESULT_OK) {
			if (requestcode == 1) {// 拍照
				try {
					LogUtils.i("get camera image.........select Path:" + selectPath);
					// The bitmap read from selectPath is encoded for upload as is, while the copy
					// from zoomDrawable(bm, 400, 300) is what the slot shows later.
					bm = Bimp.revitionImageSize(selectPath);
					getBase64Img(bm);
					if(imageFlag == 1)
						bm_idcard1_change = CreateBitmapThumbnail.zoomDrawable(bm, 400, 300);
					if(imageFlag == 2)
						bm_idcard2_change = CreateBitmapThumbnail.zoomDrawable(bm, 400, 300);
					if(imageFlag == 3)
						bm_license_change = CreateBitmapThumbnail.zoomDrawable(bm, 400, 300);
					startTask(2,R.string.loading);
					// Returning here ends handling once the upload has started. An IOException
					// instead falls through to the request-code-2 check, which does not match.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (requestcode == 2) {
				try {
					// The picked content Uri is turned into a file path so the image loads the
					// same way as a camera photo.
					selectPath = FilesUtils.getPath(this, intent.getData());
					LogUtils.i("get select image.........select Path:" + selectPath);
					bm = Bimp.revitionImageSize(selectPath);
					// Unlike the camera branch, this keeps the gallery bitmap itself for display,
					// with no thumbnail.
					if(imageFlag == 1)
						bm_idcard1_change = bm;
					if(imageFlag == 2)
						bm_idcard2_change = bm;
					if(imageFlag == 3)
						bm_license_change = bm;
					getBase64Img(bm);
					startTask(2,R.string.loading);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
