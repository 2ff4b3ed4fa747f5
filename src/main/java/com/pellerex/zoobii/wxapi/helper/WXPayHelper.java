/*
 * Starts WeChat Pay requests. The constructor creates an API handle and registers it under the
 * shared app id. doPay then copies an order config field by field into a PayReq and sends it
 * through that handle.
 */
package com.pellerex.zoobii.wxapi.helper;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayHelper{
	IWXAPI msgApi;
	public WXPayHelper(Context context){
		// IWXAPI 是第三方app和微信通信的openApi接口
		msgApi = WXAPIFactory.createWXAPI(context, Constants.APP_ID_WX);
		// 将该app注册到微信
		msgApi.registerApp(Constants.APP_ID_WX);
	}
	
	/**
	 * Each config value is passed through unchanged, and getPack fills packageValue. The
	 * constructor's registration must already have run on msgApi.
	 */
	public void doPay(WeChatPayConfig config){
		PayReq req = new PayReq();
		req.appId = config.getAppid();
		req.partnerId = config.getPartnerid();
		req.prepayId =config.getPrepayid();
		req.packageValue = config.getPack();
		req.nonceStr = config.getNoncestr();
		req.timeStamp = config.getTimestamp();
		req.sign = config.getSign();
		msgApi.sendReq(req);
	}
}
