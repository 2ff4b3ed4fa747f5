/*
 * Builds one shared Retrofit client for the payment order service and exposes its four form POST
 * calls as RxJava Observables. getPublicService creates the client on first use and returns the
 * same instance afterwards, and Gson turns each JSON reply into a WeixinPayBean or an AlipayBean.
 * Every call sends the same five form fields that WeixinPayPutBean holds.
 */
package com.pellerex.zoobii.network;

import com.pellerex.zoobii.bean.AlipayBean;
import com.pellerex.zoobii.bean.WeixinPayBean;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * HTTP 支付下单服务 (Retrofit + RxJava)
 */
public class ServiceManager {

    /**
     * Retrofit requires the base URL to end with a slash; the relative paths below are joined onto
     * it.
     */
    private static final String BASE_URL = "http://server.example/";

    private static PublicService publicService;

    /**
     * synchronized, so two threads calling at once cannot build two clients.
     */
    public static synchronized PublicService getPublicService() {
        if (publicService == null) {
            publicService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(PublicService.class);
        }
        return publicService;
    }

    /**
     * 录音时长套餐下单: 金额、设备IMEI、账号、是否录音套餐(1)、套餐类型
     */
    public interface PublicService {
        @FormUrlEncoded
        @POST("pay/weixin/zoobii")
        Observable<WeixinPayBean> getWeixinPayRecordForZoobii(@Field("total_fee") double total_fee, @Field("imei") String imei,
                                                              @Field("account") String account, @Field("isRecord") int isRecord, @Field("type") int type);

        @FormUrlEncoded
        @POST("pay/weixin/dzero")
        Observable<WeixinPayBean> getWeixinPayRecordForDZero(@Field("total_fee") double total_fee, @Field("imei") String imei,
                                                             @Field("account") String account, @Field("isRecord") int isRecord, @Field("type") int type);

        @FormUrlEncoded
        @POST("pay/alipay/zoobii")
        Observable<AlipayBean> getAlipayRecordForZoobii(@Field("total_fee") double total_fee, @Field("imei") String imei,
                                                        @Field("account") String account, @Field("isRecord") int isRecord, @Field("type") int type);

        @FormUrlEncoded
        @POST("pay/alipay/dzero")
        Observable<AlipayBean> getAlipayRecordForDZero(@Field("total_fee") double total_fee, @Field("imei") String imei,
                                                       @Field("account") String account, @Field("isRecord") int isRecord, @Field("type") int type);
    }
}
