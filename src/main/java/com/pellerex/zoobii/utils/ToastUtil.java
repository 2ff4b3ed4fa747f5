/*
 * Forwards toast display to the shared ToastUtils helper.
 */
package com.pellerex.zoobii.utils;

import android.content.Context;

public class ToastUtil {

    /**
     * 通过共用的 ToastUtils 显示, 新消息替换正在显示的消息
     */
    public static void show(Context context, String msg) {
        ToastUtils.show(msg);
    }
}
