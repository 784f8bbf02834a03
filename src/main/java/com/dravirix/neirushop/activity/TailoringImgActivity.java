/*
 * Lets the user crop a picture: the file named by the "path" extra is decoded at a reduced size,
 * turned upright from its EXIF orientation and shown in a TailoringImageView. Cropping captures
 * the whole window, cuts out the view's selection rectangle shifted down by the status bar and
 * title bar heights, saves it through ImgUtil under the source file's name and returns the saved
 * location as the "path" extra with RESULT_OK. getBarHeight must run before each cut so the
 * offsets are current.
 */
package com.dravirix.neirushop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.util.ImgUtil;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.widget.TailoringImageView;

import java.io.File;
import java.io.IOException;

/**
 * 图片剪切
 */
public class TailoringImgActivity extends BaseActivity {
	public static final String TAG = "dravirix_TailoringImgActivity";

	/**
	 * File path from the launching intent; its last segment is reused as the saved crop's file
	 * name.
	 */
	private String path;

	private TailoringImageView img_tail;

	/** 启动，返回时intent */
	private Intent intent = null;

	/** 屏幕状态栏高度 */
	private int statusBarHeight;

	/** 屏幕标题栏高度 */
	private int titleBarHeight = 0;

	/**
	 * Holds the decoded picture after init, then is replaced by the cropped bitmap in
	 * TailoringImg.
	 */
	private Bitmap mBitmap;

	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tailoringimg);
		context = getApplicationContext();
		init();
	}

	private void init() {
		/** 返回键监听 */
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes with RESULT_OK and no data intent, so the caller gets no "path" extra;
				// onBackPressed also ends up here through performClick.
				setResult(RESULT_OK);
				finish();
			}
		});
		/** 剪切按钮 */
		findViewById(R.id.btn_tailoring).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TailoringImg();
			}
		});

		img_tail = (TailoringImageView) findViewById(R.id.img_tail);
		// Null when the extra is absent, which makes the decode below fail and close the screen.
		path = getIntent().getStringExtra("path");

		try {
			// Reads the file's size first and decodes it sub-sampled; a null result or any exception
			// closes the screen with a toast, and a null path also ends up here.
			mBitmap = createBitmap(path, width, height);
			int angle = readPictureDegree(path);
			if (mBitmap == null) {
				Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				resetImageView(mBitmap, angle);
			}
		} catch (Exception e) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * Back here answers RESULT_CANCELED with an empty intent, unlike the listener set in init,
	 * which answers RESULT_OK.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			intent = new Intent();
			this.setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.btn_tailoring:
			TailoringImg();
			break;

		default:
			break;
		}
	}

	/* 读取图片的旋转角度 */
	public static int readPictureDegree(String path) {
		// Only the three pure rotations give a non-zero angle; normal, flipped or transposed
		// orientations and an unreadable file all return 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			/**
			 * 读取图片中相机方向信息
			 * 
			 */
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degree;
	}

	private void resetImageView(Bitmap mBitmap, int angle) {
		Bitmap bMap;
		if (angle != 0) {
			// 如果图片有旋转角度，旋转图片
			Matrix m = new Matrix();
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			m.setRotate(angle); // 旋转angle度
			// Builds a new rotated bitmap with filtering; for 90 or 270 degrees its width and
			// height are swapped compared with the source.
			bMap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, m, true);// 从新生成图片
		} else {
			bMap = mBitmap;
		}
		img_tail.setImageBitmap(bMap);
	}

	/**
	 * 缩放图片，避免大图片OOM
	 *
	 * @param mPhotoPath
	 * @param width
	 * @param height
	 */
	private Bitmap createBitmap(String mPhotoPath, int width, int height) {
		// Returns null on any exception, including when the second decode yields null and
		// bmp.getWidth() throws.
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the size is read here; the pixels are decoded below, sub-sampled by the scale.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mPhotoPath, options);

			int bmpWidth = options.outWidth;
			int bmpHeight = options.outHeight;

			float scaleW = 1f;
			float scaleH = 1f;
			// Images smaller than the target in both dimensions keep scale 1; landscape images are
			// halved whatever their size; the rest are fitted into width by height with one scale,
			// e.g. 1000x2000 into 500x800 gives 0.4 for both.
			if (bmpWidth < width && bmpHeight < height) {

			} else if (bmpWidth > bmpHeight) {
				scaleW = 0.5f;
				scaleH = 0.5f;
			} else {
				scaleW = Math.min((float) width / bmpWidth, (float) height / bmpHeight);
				scaleH = scaleW;
			}

			// Turns the scale into a sample step, e.g. 0.4 gives 1/0.4 = 2.5, cut to 2; scale 1
			// gives 1, so nothing is skipped.
			options.inSampleSize = (int) (1 / scaleW);
			options.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeFile(mPhotoPath, options);// 这里一定要将其设置回false

			Matrix matrix = new Matrix();
			// Scales the sub-sampled bitmap the rest of the way to the target: 1000x2000 sampled
			// by 2 gives 500x1000, then 0.4*1000/500 = 0.8 on each axis yields 400x800.
			matrix.postScale(scaleW * bmpWidth / bmp.getWidth(), scaleH * bmpHeight / bmp.getHeight());
			bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		} catch (Exception e) {

		}
		return bitmap;
	}

	private void TailoringImg() {
		// Bar heights are read again on every crop because they are 0 until the layout has been
		// measured.
		getBarHeight();
		Log.i("tag", "tag11");

		Bitmap screenShoot = takeScreenShot();
		if (screenShoot == null || screenShoot.isRecycled()) {
			mBitmap = null;
		} else {
			RectF rect = img_tail.getRect();

			float left = rect.left;
			// Example: rect (10,50)-(310,350) with a 24 px status bar and a 48 px title bar crops
			// x 12, y 124, 302 wide and 302 high, since 2 is added to each value.
			float top = statusBarHeight + titleBarHeight + rect.top;
			float width = rect.right - rect.left;
			float height = rect.bottom - rect.top;
			mBitmap = Bitmap.createBitmap(screenShoot, (int) (left + 2), (int) (top + 2), (int) (width + 2),
					(int) (height + 2));
		}
		Log.i("tag", "tag3");

		// A path with no "/" gives -1 here, so the whole path becomes the file name.
		int lindex = path.lastIndexOf("/");
		String imgname = path.substring(lindex + 1, path.length());

		ImgUtil imgUtil = new ImgUtil();
		imgUtil.saveBmpToSd(mBitmap, imgname);

		String mpath = null;
		try {
			// If this block throws, mpath stays null and is still returned as the "path" extra.
			File filePath = new File(ImgUtil.ALBUM_PATH);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}

			mpath = filePath.getAbsolutePath() + "/" + imgname;
			LogUtils.i(TAG, "save Bitmap:" + mpath);

		} catch (Exception e) {
			LogUtils.e(TAG, "Exception:" + e.getMessage());
		}

		Intent intent = new Intent();
		intent.putExtra("path", mpath);
		setResult(RESULT_OK, intent);
		finish();
		Log.i("tag", "tag22");
	}

	/***
	 * 获取标题栏高度和屏幕状态栏高度
	 *
	 * @return void
	 */
	private void getBarHeight() {
		// 获取状况栏高度
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the window's visible frame is taken as the status bar height.
		statusBarHeight = frame.top;

		// 获取标题栏高度
		titleBarHeight = findViewById(R.id.ll_top).getHeight();
		LogUtils.i(TAG, "statusBarHeight = " + statusBarHeight + ", titleBarHeight = " + titleBarHeight);
	}

	/**
	 * 截取整屏大小Bitmap
	 *
	 */
	private Bitmap takeScreenShot() {
		// 获取当前屏幕view的同时设置参数获取最新的截图
		final View view = this.getWindow().getDecorView();
		// The drawing cache stays enabled after the capture; getDrawingCache can return null,
		// which TailoringImg checks.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	@Override
	public void onBackPressed() {
		// Sends the hardware back key through the back button's listener so both paths finish the
		// same way.
		findViewById(R.id.back).performClick();
	}

}
