/*
 * Shows the shop's name, address, avatar and QR code image, all read from
 * NeiruApplication.shopdata, plus the app's version name. ImageLoader loads the QR image
 * asynchronously and the bitmap is kept in bm_qrcode. The title bar's right action opens a popup
 * menu. From it the user can save that bitmap to the gallery or share the QR code URL through
 * ShareSDK's one-key share dialog. onCreate sets up the title bar before filling in the content.
 */
package com.dravirix.neirushop.activity;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.util.FileUtil;
import com.dravirix.neirushop.widget.AvatarImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;

public class DimensionCodeActivity extends BaseActivity {
	
	private  ImageView shop_dimension;
	LoadImageTask loadImageTask ;
	String shopName,shopAddr;
	ImageView code;
	AvatarImageView shopImg;
	
	/**
	 * Null until the QR image finishes loading; if the load fails it stays null and the save
	 * action does nothing.
	 */
	private Bitmap  bm_qrcode=null;
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_dimension_code);
		initCompnent();
		initQrCode();
	}
	
	/**
	 * 初始化组件
	 */
	public void initCompnent() {
		getTitleActionBar().getTitleTv().setText("店铺二维码");

		getTitleActionBar().setLeftImages(R.drawable.ic_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		
		getTitleActionBar().setRightTvCkick("分享", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopWind();
			}
		});
		

		
	}

	/**
	 * 数据处理
	 */
	public void initQrCode() {
		
		loadImageTask = new LoadImageTask();

		shopName =NeiruApplication.shopdata.getShop_name();
		shopAddr = NeiruApplication.shopdata.getAddr_detail();		
		// code and shop_dimension are looked up by the same id, so they refer to one view.
		code = (ImageView)findViewById(R.id.shop_dimension);
		shopImg = (AvatarImageView)findViewById(R.id.shop_img);
		ViewGroup.LayoutParams params = shopImg.getLayoutParams();
		// The avatar is made a square one third of the screen width, e.g. 360 by 360 pixels on a
		// 1080-pixel-wide screen.
		params.height = params.width = getResources().getDisplayMetrics().widthPixels / 3;
		shopImg.setLayoutParams(params);
		shop_dimension=(ImageView)findViewById(R.id.shop_dimension);
		((TextView) findViewById(R.id.shop_name)).setText(shopName);
		((TextView) findViewById(R.id.shop_addr)).setText(shopAddr);
		
		new LoadImageTask().loadDrawable(NeiruApplication.shopdata.getAvatar(),
				shopImg,null);
		
	   // The loaded bitmap is both displayed and kept for the save action; the cancel, failure and
	   // start callbacks do nothing, so the image view stays as laid out.
	   ImageLoader.getInstance().loadImage(NeiruApplication.shopdata.getQr_code(),new ImageLoadingListener(){

		
		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			bm_qrcode=arg2;
		    shop_dimension.setImageBitmap(bm_qrcode);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1,
				FailReason arg2) {
			
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			
		}
	   });
	   
		// Shows this app's versionName; on NameNotFoundException the trace is printed and the text
		// view keeps its layout value.
		PackageManager  manager=this.getPackageManager();
		try {
			TextView tv_version_code = (TextView)findViewById(R.id.tv_version_code);
			tv_version_code.setText(manager.getPackageInfo(this.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * PopWind
	 */
	public void showPopWind(){
        // The menu is anchored to the title bar's right text view, the one that opened it.
        PopupMenu popup = new PopupMenu(this,getTitleActionBar().getRightTv());
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.dimension_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	switch(item.getItemId()){
            	case R.id.save:
            		// Saves only when the QR bitmap has loaded and external storage is mounted;
            		// otherwise the tap is silently ignored.
            		if (bm_qrcode!=null){
            			String state = Environment.getExternalStorageState();            
                        if (state.equals(Environment.MEDIA_MOUNTED)) {
                            FileUtil.saveImageToGallery(DimensionCodeActivity.this,bm_qrcode);
                        }
            		}
            		break;
            	case R.id.share:
            		showShare();
            	}
                return true;
            }
        });
        popup.show();
	}
	
	
    private void showShare() {  
        // ShareSDK is initialised each time before the dialog is built. The shared image is the QR
        // code URL rather than the loaded bitmap, so sharing does not depend on bm_qrcode.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.share));
		oks.setText("扫一扫预约美丽");
		oks.setImageUrl(NeiruApplication.shopdata.getQr_code());
		// The callbacks only log the outcome; the user gets no message from this activity.
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
                LogUtils.i("shareSDK-------->error");
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                LogUtils.i("shareSDK-------->success");
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
                LogUtils. i("shareSDK-------->cancle");
			}
		});
        
        oks.show(this);

    } 

	@Override
    protected void onResume() {
       super.onResume();
    }  
	
}
