/*
 * Holds the WeChat app id used for registration and payment.
 */
package com.pellerex.zoobii.wxapi.helper;

public class Constants {
	
		 public static final String APP_ID_WX = "YOUR_WX_APP_ID";
}
