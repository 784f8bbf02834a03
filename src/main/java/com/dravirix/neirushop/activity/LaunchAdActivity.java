/*
 * Runs the launch ad screen: a countdown over a cached ad image, then the main or visitor screen.
 * initView reads the stored show time, displays it and starts one-second ticks through the base
 * handler. On every resume initData requests ad info from the server and sets the image from data
 * an earlier run saved. When the server's modify time differs from the saved one, initAdData saves
 * the JSON and the show time to preferences and downloads each picture to a file named by the MD5
 * of its URL. When the countdown ends, handleMessage finishes the screen and starts the next one.
 * Tapping an ad that has a target stops the countdown and opens AdWindowActivity.
 */
package com.dravirix.neirushop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.entity.AdInfoRespEntity;
import com.dravirix.neirushop.entity.AdInfoRespEntity.AdInfo;
import com.dravirix.neirushop.entity.AdUrlReq;
import com.dravirix.neirushop.entity.ResultMap;
import com.dravirix.neirushop.util.AndroidUtil;
import com.dravirix.neirushop.util.FileUtil;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.MD5;
import com.dravirix.neirushop.util.NeiruUtil;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LaunchAdActivity extends BaseActivity {
    private static final int MSG_START_APP_WITH_DELAY = 1;
    private static final int MSG_AD_COUNT_DOWN_TIME = 2;
    private static final int MSG_OPEN_NEW_WINDOW = 3;
    /**
     * Milliseconds between countdown ticks.
     */
    private static final int COUNT_DOWN_INTERVAL = 1000;
    private TextView adTime;
    private ImageView adImage;
    /**
     * Seconds left on the countdown; initView replaces it with the stored value.
     */
    private int delayTime = 3;
    /**
     * Holds the ad-info request so that onDestroy can cancel it.
     */
    private Subscription mSubscription;
    /**
     * Target of the ad on screen; it stays null until setAdImageInfo finds a cached image, and a
     * tap does nothing while it is null.
     */
    private String adUrl;
    private String adTitile;

    public static Intent newIntent(Context context) {
        return context == null ? null : new Intent(
                context, LaunchAdActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the layout set in initView already exists when the
        // window flags change.
        setTransparentThemeEnable(true);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_launch_ad);
        adTime = (TextView) findViewById(R.id.launch_ad_time);
        adImage = (ImageView) findViewById(R.id.launch_ad);
        // Written by initAdData from the server's show time.
        String countDownTime = PreferencesUtil.getString("count_down_time");
        // The stored value comes from the server's show time; a missing, blank or non-numeric one
        // gives the default of 3 seconds.
        try {
            // Integer.valueOf throws NumberFormatException for "" or non-numeric text, which falls
            // back to 3; a negative stored value ends the countdown at its first tick.
            delayTime =  countDownTime != null ? Integer.valueOf(countDownTime) : 3;
        } catch (NumberFormatException e) {
            delayTime = 3;
        }
        adTime.setText(String.valueOf(delayTime));
        // The first tick comes one interval after the initial value is displayed.
        sendEmptyMessageDelayed(MSG_AD_COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL);
    }

    @Override
    protected void setListeners() {
        adImage.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void initData() {
        // The request runs asynchronously, so setAdImageInfo shows what an earlier fetch cached,
        // and a newly fetched ad only appears on a later resume or launch.
        initAdData();
        setAdImageInfo();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_APP_WITH_DELAY:
                Intent startAppIntent = new Intent();
                if (NeiruUtil.isLogin()) {
                    startAppIntent = MainActivity.newIntent(this);
                } else {
                    startAppIntent.setClass(this, VisitorActivity.class);
                }
                // Finishing first takes this screen off the back stack before the next one starts.
                finish();
                AndroidUtil.startActivity(this, startAppIntent);
                break;
            case MSG_AD_COUNT_DOWN_TIME:
                // With delayTime 3, the ticks at 1 s, 2 s and 3 s display 3, 2 and 1, and the tick
                // at 4 s queues the start.
                if (delayTime > 0) {
                    adTime.setText(String.valueOf(delayTime));
                    sendEmptyMessageDelayed(MSG_AD_COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL);
                    delayTime--;
                } else {
                    // A 1 ms delay hands the start to the next handler message instead of doing it
                    // inside this tick.
                    sendEmptyMessageDelayed(MSG_START_APP_WITH_DELAY, 1);
                }
                break;
            case MSG_OPEN_NEW_WINDOW:
                break;
            default:
                break;
        }
    }

    /**
     * Every list entry that has a downloaded file overwrites the image, url and title, so the last
     * such entry in the list is the one shown.
     */
    public void setAdImageInfo() {
        AdInfoRespEntity adInfoObj = getLocalAdData();
        LogUtils.i("set ad bg");
        if (adInfoObj != null && adInfoObj.getList() != null) {
            List<AdInfo> adInfoList = adInfoObj.getList();
            for(AdInfo info : adInfoList) {
                // The name must match the one downloadImageFormRemote builds from the same picture
                // URL, or the cached file is not found.
                String localAdImageName = "ad_img_" + MD5.md5(info.getAdPicture()) + ".jpg";
                File adFile = new File(FileUtil.getImageDir(NeiruApplication.getContext()), localAdImageName);
                if (adFile.exists()) {
                    Drawable adDrawable = Drawable.createFromPath(adFile.getPath());
                    adUrl = info.getAdTarget();
                    adTitile = info.getAdTitle();
                    adImage.setImageDrawable(adDrawable);
                }
            }
        }
    }

    /**
     * Returns null when nothing is saved or when Gson fails to parse the saved JSON.
     */
    public AdInfoRespEntity getLocalAdData() {
        AdInfoRespEntity adInfoObj = null;
        String oldAdInfo = PreferencesUtil.getString("ad_data_path");
        if (oldAdInfo != null) {
            try {
                adInfoObj = new Gson().fromJson(oldAdInfo, AdInfoRespEntity.class);
            } catch (Exception e) {
                adInfoObj=null;
            }
        }
        return adInfoObj;
    }

    /**
     * Picasso's get() blocks, so the download and save both run on the io scheduler; a failed
     * download or save reaches onError, which only logs it.
     */
    public void downloadImageFormRemote(String url) {
        final String localAdImageName = "ad_img_" + MD5.md5(url) + ".jpg";
        Observable.just(url)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String s) {
                        Bitmap tmp = null;
                        try {
                            // An IOException leaves tmp null, which the next map turns into an
                            // error.
                            tmp = Picasso.with(NeiruApplication.getContext()).load(s).get();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return tmp;
                    }
                })
                .map(new Func1<Bitmap, Uri>() {
                    @Override
                    public Uri call(Bitmap bitmap) {
                        if (bitmap == null) {
                            throw new RuntimeException("图片下载失败");
                        }
                        File tmpFile = new File(FileUtil.getImageDir(NeiruApplication.getContext()), localAdImageName);
                        Uri tmpUri = FileUtil.saveBitmap(bitmap, tmpFile);
                        if (tmpUri == null) {
                            throw new RuntimeException("图片保存失败");
                        }
                        return tmpUri;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Uri>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.i("广告图片下载失败：" + e.getMessage());
                    }

                    @Override
                    public void onNext(Uri uri) {
                        LogUtils.i("广告图片保存成功");
                    }
                });
    }

    /**
     * Missing preferences give "0" for the shop and user ids; the device is always "android".
     */
    public AdUrlReq getAdUrlReqParam() {
        String shopId = PreferencesUtil.getString("login_shop_id");
        if (shopId == null) {
            shopId = "0";
        }
        String userId = PreferencesUtil.getString("login_user_id");
        if (userId == null) {
            userId = "0";
        }
        AdUrlReq req = new AdUrlReq();
        req.setDevice("android");
        req.setShopId(shopId);
        req.setUserId(userId);
        return req;
    }
    public void initAdData() {
        // The ad position id is fixed at "1".
        String positionId = "1";

        AdUrlReq adReq = getAdUrlReqParam();
        mSubscription=NeiruApplication.getApiNewService()
                .getAdInfo(positionId, adReq.getShopId(), adReq.getUserId(), adReq.getDevice())
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResultMap<AdInfoRespEntity>, AdInfoRespEntity>() {
                    @Override
                    public AdInfoRespEntity call(ResultMap<AdInfoRespEntity> adInfoResult) {
                        // A code other than 200 becomes an exception, so onError only logs it and
                        // the saved ad data stays as it was.
                        if (adInfoResult.getCode() != 200) {
                            throw new RuntimeException("广告信息异常：" + adInfoResult.getCode());
                        }
                        return adInfoResult.getData();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdInfoRespEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.i("广告信息异常：" + e.getMessage() + "code:" + e.toString());
                    }

                    @Override
                    public void onNext(AdInfoRespEntity entity) {
                        String newModifyTime = entity.getModifyTime();
                        AdInfoRespEntity oldAdInfoObj = getLocalAdData();
                        // When nothing is saved, the old time stays "" and the new data is always
                        // stored.
                        String oldModifyTime ="";
                        if (oldAdInfoObj != null) {
                            oldModifyTime = oldAdInfoObj.getModifyTime();
                        }
                        LogUtils.i("更新时间：" + newModifyTime + "old:" + oldModifyTime + "q:" + oldModifyTime.equals(newModifyTime));
                        // Stores when the old time is "" or differs from the new one: old "" gives
                        // a save, "A" against "B" gives a save, and "A" against "A" skips.
                        if (oldModifyTime.equals("") || !oldModifyTime.equals("") && !oldModifyTime.equals(newModifyTime)) {
                            String adInfo = new Gson().toJson(entity);
                            PreferencesUtil.saveString("ad_data_path", adInfo);
                            // Stored as a string and parsed by initView on the next launch.
                            PreferencesUtil.saveString("count_down_time", entity.getShowTime());
                            // With no list, the JSON and show time are still saved, but nothing is
                            // downloaded.
                            if (entity.getList() == null) {
                                return;
                            }
                            List<AdInfo> adInfoList = entity.getList();
                            for(AdInfo info : adInfoList) {
                                // Each picture gets its own download subscription, and none of
                                // them is kept in mSubscription.
                                downloadImageFormRemote(info.getAdPicture());
                            }
                        }
                    }
                });
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.launch_ad:
                    if (adUrl != null) {
                        // Stopping the ticks keeps the countdown from leaving the app while the ad
                        // page is open; from the ad page, its back button leads to the main or
                        // visitor screen.
                        removeMessages(MSG_AD_COUNT_DOWN_TIME);
                        AdUrlReq adReq = getAdUrlReqParam();
                        // Shop id, user id and device are appended to the stored target, each
                        // joined with a leading &.
                        adUrl += "&shopId=" + adReq.getShopId()+"&userId="+adReq.getUserId()+"&device="+adReq.getDevice();
                        // Passing true asks for the ad page without a title bar.
                        Intent openWindowIntent = AdWindowActivity.newIntent(NeiruApplication.getContext(), adUrl, adTitile, true);
                        AndroidUtil.startActivity(LaunchAdActivity.this, openWindowIntent);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the ad-info request keeps its callbacks from running after the screen is
        // destroyed.
        if(mSubscription!=null&&!mSubscription.isUnsubscribed()){
            mSubscription.unsubscribe();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

}
