/*
 * Declares Retrofit endpoints on a second service whose responses arrive as RxJava Observables
 * wrapped in ResultMap. One endpoint fetches WeChat prepay parameters for an order, the other
 * fetches ad content for a display position.
 */
package com.dravirix.neirushop.api;

import com.dravirix.neirushop.entity.AdInfoRespEntity;
import com.dravirix.neirushop.entity.ResultMap;
import com.dravirix.neirushop.entity.WechatPrePayParamRespEntity;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 新的API
 */
public interface ApiNewService {
    /**
     * The path has no leading slash, so Retrofit resolves it relative to the base URL of whichever
     * instance builds this interface.
     */
    @GET("order-payment/{orderId}")
    Observable<ResultMap<WechatPrePayParamRespEntity>> getWechatPrePayParam(@Path("orderId") String orderId);

    /**
     * positionId fills the path segment; shopId, userId and device become query parameters, and
     * Retrofit leaves out any that are null.
     */
    @GET("ad/{positionId}")
    Observable<ResultMap<AdInfoRespEntity>> getAdInfo(@Path("positionId") String positionId,
                                                      @Query("shopId") String shopId,
                                                      @Query("userId") String userId,
                                                      @Query("device") String device);
}
