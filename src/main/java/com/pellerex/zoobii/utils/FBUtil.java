/*
 * Shows short toasts on the given context: either an arbitrary tip or fixed texts for a successful
 * operation and a successful setting.
 */
package com.pellerex.zoobii.utils;

import android.content.Context;
import android.widget.Toast;

public class FBUtil {

	public static void showTipView(Context contex, String tip) {
		Toast.makeText(contex, tip, Toast.LENGTH_SHORT).show();
	}

	public static void showOperateSuccessTipView(Context contex) {
		Toast.makeText(contex, "操作成功!", Toast.LENGTH_SHORT).show();
	}

	public static void showSettingSuccessTipView(Context contex) {
		Toast.makeText(contex, "设置成功!", Toast.LENGTH_SHORT).show();
	}
}
