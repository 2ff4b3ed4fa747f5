/*
 * Guards control-centre actions for the app's current device. Each method reads the device version
 * from MyApp and asks FunctionType whether that version supports the feature, and some methods
 * also check the device state number, where 1 means online. A refusal shows a toast on the given
 * context and returns false, so callers proceed only on true. Every call overwrites the shared
 * static devVer.
 */
package com.pellerex.zoobii.utils;

import android.content.Context;

import com.pellerex.zoobii.myapp.MyApp;

public class ControlCenterUtils {
	public static String devVer;

	// 定位模式
	public static boolean getPLSetting(Context mContext) {
		devVer = MyApp.getInstance().getCurrentDevice().getSomeinfo().getDevVer();
		boolean haveFunction = FunctionType.allowFunctionWithDeivceType(
				FunctionType.PerionLocation, devVer);
		if (!haveFunction) {
			CommonUtils.showToast(mContext, "该设备不支持定位模式!");
			return false;
		}
		return true;
	}

	public static boolean getRecord(Context mContext) {
		devVer = MyApp.getInstance().getCurrentDevice().getSomeinfo().getDevVer();
		boolean haveFunction = FunctionType.allowFunctionWithDeivceType(
				FunctionType.Record, devVer);
		if (!haveFunction) {
			CommonUtils.showToast(mContext, "该设备不支持录音功能!");
			return false;
		}
		return true;
	}

	public static boolean getOil_Ele(Context mContext) {
		devVer = MyApp.getInstance().getCurrentDevice().getSomeinfo().getDevVer();
		boolean haveFunction = FunctionType.allowFunctionWithDeivceType(
				FunctionType.ReplayControl, devVer);
		// State 1 is the only value treated as online here, so any other number, such as 2, is
		// refused.
		int state = MyApp.getInstance().getCurrentDevice().getSomeinfo()
				.getState().getNumber();
		boolean online = false;
		if (state == 1)
			online = true;

		if (!haveFunction) {
			CommonUtils.showToast(mContext, "设备不支持该功能!");
		} else if (!online) {
			CommonUtils.showToast(mContext, "设备不在线，不能进行本操作!");

		} else {
			return true;
		}
		return false;
	}

	/**
	 * 一键设置权限的判断
	 * 
	 * @param type
	 * @return
	 */
	public static boolean getOneKeySetting(int type, Context mContext) {
		devVer = MyApp.getInstance().getCurrentDevice().getSomeinfo().getDevVer();
		boolean haveFunction = FunctionType.allowFunctionWithDeivceType(
				FunctionType.OnekeySet, devVer);
		int state = MyApp.getInstance().getCurrentDevice().getSomeinfo()
				.getState().getNumber();
		boolean online = false;
		if (state == 1)
			online = true;

		if (!haveFunction) {
			CommonUtils.showToast(mContext, "该设备不支持一键设置!");
		} else {
			// Only state 0 is rejected at this point; the model list and the type checks below
			// decide the other states.
			if (state == 0) {
				CommonUtils.showToast(mContext, "设备不在线，不能进行本操作!");
			} else {
				if (devVer.equals("A6S_P") || devVer.equals("A6S_E")
						|| devVer.equals("D3_B") || devVer.equals("M1")
						|| devVer.equals("M1W")) {
					// These listed models need a state of exactly 1, so a state of 2 is refused
					// with a toast.
					if (state == 1) {
						return true;
					} else {
						CommonUtils.showToast(mContext, "A6S设备只可在线操作!");
						return false;
					}
				} else {
					if (type == 0) {
						if (!online) {
							CommonUtils.showToast(mContext, "设备不在线，不能操作!");
							return false;
						}
					} else if (type == 1) {
						if (!online) {
							CommonUtils.showToast(mContext, "设备不在线，不能进行本操作!");
							return false;
						}
					}
					// Type 2 passes with any non-zero state, including 2, while types 0 and 1
					// above need state 1; any other type value falls through to true.
					if (type == 2) {
						if (state == 0) {
							CommonUtils.showToast(mContext, "设备不在线，不能进行本操作!");
						} else {
							return true;
						}
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}
}
