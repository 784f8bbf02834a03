/*
 * Starts WeChat payments for an order and reports payment results to a page's script bridge.
 * newInstance() lazily creates one shared object that registers the app id with the SDK. toPay()
 * checks the installed client's API level, fetches prepay parameters from the backend and sends
 * them to the client as a PayReq. payCallback() wraps a result code as JSON and hands it to the
 * static JsCallback, which setJsCallback() must have set first. release() unregisters the app and
 * clears the shared instance, so the next newInstance() builds a fresh one.
 */
package com.dravirix.neirushop.util;

import android.content.Context;
import android.widget.Toast;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.entity.ResultMap;
import com.dravirix.neirushop.entity.WechatPrePayParamReqEntity;
import com.dravirix.neirushop.entity.WechatPrePayParamRespEntity;
import com.dravirix.neirushop.js.JsCallback;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WechatPayUtil {
    private static WechatPayUtil instance;
    /**
     * Static, so it is shared by every instance and is not cleared by release(); a callback set
     * before a release still receives later results.
     */
    private static JsCallback jsCallback;

    private IWXAPI mApi;

    /**
     * The context is used only when the instance is first built. Later calls return the existing
     * object and ignore their argument until release() clears it.
     */
    public static WechatPayUtil newInstance(Context context) {
        if (instance == null) {
            instance = new WechatPayUtil(context);
        }
        return instance;
    }

    private WechatPayUtil(Context context) {
        String AppId = "YOUR_WECHAT_APP_ID";
        LogUtils.i("注册微信id：" + AppId);
        mApi = WXAPIFactory.createWXAPI(context, AppId);
        mApi.registerApp(AppId);
    }

    public WechatPayUtil setJsCallback(JsCallback mjsCallbacks) {
        // The last page to set its callback receives the payment results.
        jsCallback = mjsCallbacks;
        return this;
    }

    public JsCallback getJsCallback() {
        return jsCallback;
    }

    /**
     * Code 0, for example, produces the string {"code":0}, which is passed to the callback set
     * earlier.
     */
    public void payCallback(int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getJsCallback().androidJsCallback(json.toString());
    }


    public IWXAPI getApi() {
        return mApi;
    }

    /**
     * After this, mApi is null, so this object's other methods must not be called again; callers
     * need a new object from newInstance().
     */
    public void release() {
        mApi.unregisterApp();
        instance = null;
        mApi = null;
    }

    /**
     * Passes only when the client reports an API level at or above the fixed threshold in the
     * comparison.
     */
    public boolean checkPaySupport() {
        int wxSdkVersion = mApi.getWXAppSupportAPI();
        // 支持支付的最低微信SDK版本
        return (wxSdkVersion < 570425345) ? false : true;
    }

    public void toPay(String orderId) {
        if (!checkPaySupport()) {
            Toast.makeText(NeiruApplication.getContext(), "微信版本太低，暂不支持微信支付", Toast.LENGTH_SHORT).show();
        } else {
            try {
                WechatPrePayParamReqEntity wechatPrePayParamReqEntity = new WechatPrePayParamReqEntity();
                wechatPrePayParamReqEntity.setOrderId(orderId);
                // The network call and the map step run on an io thread. onNext and onError run on
                // the main thread, so they can show toasts and call the SDK.
                NeiruApplication.getApiNewService()
                        .getWechatPrePayParam(orderId)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<ResultMap<WechatPrePayParamRespEntity>, WechatPrePayParamRespEntity>() {
                            @Override
                            public WechatPrePayParamRespEntity call(ResultMap<WechatPrePayParamRespEntity> weChatPayEntityResult) {
                                LogUtils.i("api result:" + weChatPayEntityResult.toString());
                                // A non-200 code becomes an exception that the stream routes to
                                // onError. A code of 500, for example, shows the toast "订单异常：500".
                                if (weChatPayEntityResult.getCode() != 200) {
                                    throw new RuntimeException("订单异常：" + weChatPayEntityResult.getCode());
                                }
                                return weChatPayEntityResult.getData();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<WechatPrePayParamRespEntity>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.i("微信支付起调失败：" + e.getMessage());
                                Toast.makeText(NeiruApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(WechatPrePayParamRespEntity entity) {
                                LogUtils.i("Api Response:" + entity.toString());
                                // Each PayReq field is copied unchanged from the backend response,
                                // so the signature the server computed is what reaches the client.
                                PayReq payReq = new PayReq();
                                payReq.appId = entity.getAppId();//微信开放平台应用APPID
                                payReq.partnerId = entity.getPartnerId();//商户号
                                payReq.prepayId = entity.getPrepayId();//预支付订单号
                                payReq.nonceStr = entity.getNoncestr();//随机字符串
                                payReq.timeStamp = entity.getTimestamp();//时间戳
                                payReq.packageValue = entity.getPackageVal();
                                payReq.sign = entity.getPaySign();//签名
                                mApi.sendReq(payReq);//调用支付接口
                            }
                        });
            } catch (Exception e) {
                LogUtils.i("微信调起失败：" + e.toString());
                Toast.makeText(NeiruApplication.getContext(), "网络开小差了~", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
