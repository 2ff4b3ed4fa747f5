/*
 * Registers the app with WeChat each time this receiver gets a broadcast, creating an API handle
 * from the shared app id with signature checking turned on.
 */
package com.pellerex.zoobii.wxapi.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		 IWXAPI msgApi = WXAPIFactory.createWXAPI(context, Constants.APP_ID_WX,true);
		msgApi.registerApp(Constants.APP_ID_WX);
	}
}
