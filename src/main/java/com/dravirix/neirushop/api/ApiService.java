/*
 * Declares the main Retrofit API as RxJava Observables: regions, order payment parameters, the
 * version check, SMS codes, registration, login, logout, password reset and multipart image
 * upload. Response shapes differ by endpoint: a bare list, ResultMap, CheckVersionEntity, or the
 * Result wrapper used by the account calls. The payment path begins with "/", so Retrofit resolves
 * it from the host root rather than under the base URL's path, unlike the relative paths beside
 * it.
 */
package com.dravirix.neirushop.api;

import com.dravirix.neirushop.entity.CheckVersionEntity;
import com.dravirix.neirushop.entity.CommonResponseEntity;
import com.dravirix.neirushop.entity.LoginEntity;
import com.dravirix.neirushop.entity.LoginParam;
import com.dravirix.neirushop.entity.RegionEntity;
import com.dravirix.neirushop.entity.RegisterParam;
import com.dravirix.neirushop.entity.Result;
import com.dravirix.neirushop.entity.ResultMap;
import com.dravirix.neirushop.entity.SmsCodeParam;
import com.dravirix.neirushop.entity.UploadImageEntity;
import com.dravirix.neirushop.entity.WechatPrePayParamRespEntity;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

import rx.Observable;

/**
 * API
 */
public interface ApiService {

    /**
     * 获取省市区
     */

    @GET("v1/regions/")
    Observable<List<RegionEntity>> getRegions();

    /**
     * 获取支付参数
     */
    @GET("/api/order-payment/{orderId}")
    Observable<ResultMap<WechatPrePayParamRespEntity>> getWechatPrePayParam(@Path("orderId") String orderId);

    /**
     * 查询是否有更新
     */
    @GET("v1/clients/")
    Observable<CheckVersionEntity> checkVersionUpdate();

    /**
     * The parameter object is sent as the request body through whichever converter the Retrofit
     * instance has.
     */
    @POST("profile/sms_vert_code")
    Observable<Result<CommonResponseEntity>> getSmsCode(@Body SmsCodeParam smsCodeParam);

    /**
     * Registration sits under v2/c, while the other account calls use profile; resetPwd reuses
     * RegisterParam as its body.
     */
    @POST("v2/c/register")
    Observable<Result<LoginEntity>> register(@Body RegisterParam registerParam);

    /**
     * Takes no arguments, so the request carries no body or parameters of its own.
     */
    @POST("profile/logout")
    Observable<Result<CommonResponseEntity>> logout();

    /**
     * 登录
     */
    @POST("profile/login")
    Observable<Result<LoginEntity>> login(@Body LoginParam loginParam);

    /**
     * 重置密码
     */
    @POST("profile/reset-password")
    Observable<Result<CommonResponseEntity>> resetPwd(@Body RegisterParam resetPwdParam);


    /**
     * 上传图片
     */
    @Multipart
    @POST("image")
    Observable<Result<UploadImageEntity>> uploadImage(
            @Part MultipartBody.Part file,
            @PartMap Map<String, RequestBody> params
    );
}
