/*
 * Decides from saved preferences whether the app uses the built-in server.
 */
package com.pellerex.zoobii.utils;

import android.text.TextUtils;

import com.pellerex.zoobii.myapp.FBConstants;

public class Utils {

    /**
     * 是否使用内置的默认服务器: 登录时写入的 "host_address" 为空或等于 FBConstants.sHostAddress
     */
    public static boolean isDefaultServiceIp() {
        String host = CommonUtils.getPreference("host_address", String.class);
        // An empty value covers a key never written, since getPreference returns "" for it.
        return TextUtils.isEmpty(host) || FBConstants.sHostAddress.equals(host);
    }
}
