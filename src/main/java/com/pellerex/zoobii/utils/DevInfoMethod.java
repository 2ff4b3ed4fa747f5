/*
 * Turns a device record from the User proto classes into display text and icon choices: plate and
 * status, a multi-line info block, location-source and signal icons, a battery icon, ACC text,
 * speed and parking duration. Helpers that take a View also show or hide it to match whether the
 * feature applies. Capability checks go to FunctionType with the record's device version, and the
 * IMEI list is rebuilt from MyApp's device list.
 */
package com.pellerex.zoobii.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.HttpRequest;
import com.pellerex.zoobii.proto.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DevInfoMethod {
	/**
	 * Shared across calls: getImeis clears and refills this same list, so a list obtained earlier
	 * changes when the method is called again.
	 */
	static List<String> imei = new ArrayList<String>();
	private static String[] locationType = { "基站", "GPS", "WIFI", "基站", "GPS",
			"WIFI" };

	public static List<String> getImeis() {
		if (imei != null)
			imei.clear();
		for (int i = 0; i < MyApp.getInstance().DevInfos.size(); i++) {
			imei.add(MyApp.getInstance().DevInfos.get(i).getImei());
		}
		return imei;
	}

	public static String getCarNum(User.CardInfo_new item) {
		String tipString = "";
		if (!TextUtils.isEmpty(item.getNumber())) {
			tipString = item.getNumber();
		} else {
			tipString = "未设置";
		}

		// State 0 reads as offline, 2 as parked, and every other number as online.
		return item.getSomeinfo().getState().getNumber() == 0 ? String.format(
				"车牌:%s 离线", tipString) : item.getSomeinfo().getState()
				.getNumber() == 2 ? String.format("车牌:%s 停车", tipString)
				: String.format("车牌:%s 在线", tipString);
	}

	public static String getTipString(User.CardInfo_new item) {
		String tipString = "";
		User.CardSomeInfo_new carInfo = item.getSomeinfo();
		if (TextUtils.isEmpty(carInfo.getSpeed())) {
			tipString += String.format("速度:  0.00 km/h\n");
		} else {
			tipString += String.format("速度:  %s km/h\n", carInfo.getSpeed());
		}
		if (TextUtils.isEmpty(carInfo.getComTime())) {
			tipString += String.format("通讯时间:  \n");
		} else {
			tipString += String.format("通讯时间:  %s\n", carInfo.getComTime());
		}
		tipString += String.format("定位时间:  %s\n", carInfo.getTime());
		// Location types 3 and above add a parking line, computed as the current time minus the
		// location time and formatted by CommonUtils.
		if (carInfo.getType().getNumber() >= 3) {
			long currentTimeMill = Calendar.getInstance().getTimeInMillis();
			long staticTime = CommonUtils.convert2long(carInfo.getTime());
			String diffTime = CommonUtils.convertTimemills(currentTimeMill
					- staticTime);
			tipString += String.format("停车:  %s\n", diffTime);

		}
		if (FunctionType.allowFunctionWithDeivceType(FunctionType.AccStatus,
				carInfo.getDevVer())) {
			// When ACC is supported but the ACC type is neither 0 nor 1, no ACC line is added.
			if (carInfo.getAccType() == 0) {
				tipString += "ACC状态:关闭\n";
			} else if (carInfo.getAccType() == 1) {
				tipString += "ACC状态:打开\n";
			}
		}

		tipString += String.format("地址:  %s", carInfo.getAddr());
		return tipString;
	}

	public static void getLocationSignal(User.CardInfo_new item,
			ImageView ivLocation, ImageView ivSignal, TextView tvSignal) {
		// The location type:
		int locationType = item.getSomeinfo().getType().getNumber();
		// Types pair up by source: 0 and 3 are base station, 1 and 4 are GPS, 2 and 5 are WIFI;
		// any other type falls back to the GPS icon.
		switch (locationType) {
		case 1:
		case 4:
			ivLocation.setImageResource(R.drawable.ic_location_gps);
			break;
		case 3:
		case 0:
			ivLocation.setImageResource(R.drawable.ic_location_bs);
			break;
		case 2:
		case 5:
			ivLocation.setImageResource(R.drawable.ic_location_wifi);
			break;
		default:
			ivLocation.setImageResource(R.drawable.ic_location_gps);
			break;
		}
		// the signal and tip text
		if (item.getSomeinfo().getSignalrate() <= 20) {
			ivSignal.setImageResource(R.drawable.ic_map_signal1);
		} else if (item.getSomeinfo().getSignalrate() <= 40) {
			ivSignal.setImageResource(R.drawable.ic_map_signal2);
		} else if (item.getSomeinfo().getSignalrate() <= 60) {
			ivSignal.setImageResource(R.drawable.ic_map_signal3);
		} else if (item.getSomeinfo().getSignalrate() <= 80) {
			ivSignal.setImageResource(R.drawable.ic_map_signal4);
		} else {
			ivSignal.setImageResource(R.drawable.ic_map_signal5);
		}
		tvSignal.setText(String.valueOf(item.getSomeinfo().getSignalrate()));
	}

	public static void getEle(User.CardInfo_new item, ImageView ivEle) {
		int batteryRate = item.getSomeinfo().getPower();
		// Values 0 to 5 both map to the lowest icon, and 30 falls into 26–50 and shows ele3;
		// negative values or values over 100 leave the current image untouched.
		if (batteryRate == 0) {
			ivEle.setImageResource(R.drawable.ic_map_ele1);
		} else if (batteryRate > 0 && batteryRate <= 5) {
			ivEle.setImageResource(R.drawable.ic_map_ele1);
		} else if (batteryRate > 5 && batteryRate <= 25) {
			ivEle.setImageResource(R.drawable.ic_map_ele2);
		} else if (batteryRate > 25 && batteryRate <= 50) {
			ivEle.setImageResource(R.drawable.ic_map_ele3);
		} else if (batteryRate > 50 && batteryRate <= 75) {
			ivEle.setImageResource(R.drawable.ic_map_ele4);
		} else if (batteryRate > 75 && batteryRate <= 100) {
			ivEle.setImageResource(R.drawable.ic_map_ele5);
		}
	}

	public static String getAccState(User.CardInfo_new item, View view) {
		if (FunctionType.allowFunctionWithDeivceType(FunctionType.AccStatus,
				item.getSomeinfo().getDevVer())) {
			view.setVisibility(View.VISIBLE);
			if (item.getSomeinfo().getAccType() == 0) {
				return "ACC:关闭";
			} else if (item.getSomeinfo().getAccType() == 1) {
				return "ACC:打开";
			}
		}
		// Reached when the feature is unsupported or the ACC type is not 0 or 1, so the view is
		// hidden and the text is empty.
		view.setVisibility(View.GONE);
		return "";
	}

	public static String getSpeed(User.CardInfo_new item) {
		return TextUtils.isEmpty(item.getSomeinfo().getSpeed()) ? String
				.format("速度: 0.00 km/h") : String.format("速度: %s km/h", item
				.getSomeinfo().getSpeed());
	}

	public static String getParkingTime(User.CardInfo_new item, View view) {
		long currentTimeMill = Calendar.getInstance().getTimeInMillis();
		long staticTime = CommonUtils.convert2long(item.getSomeinfo().getTime());
		// Differences under 360000 ms (six minutes) show as zero; larger ones are formatted by
		// CommonUtils.
		return (currentTimeMill - staticTime < 360000L) ? "0时0分0秒"
				: CommonUtils.convertTimemills(currentTimeMill - staticTime);
	}

	// 电话监听
	public static boolean getPhoneMonitor(User.CardInfo_new item, View view) {
		boolean allowListen2Device = FunctionType.allowFunctionWithDeivceType(
				FunctionType.Liston2Device, item.getSomeinfo().getDevVer());
		// The view is shown, and true returned, only when the device state is 1 and the model
		// supports listening.
		if (item.getSomeinfo().getState().getNumber() == 1
				&& allowListen2Device) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
			return false;
		}
		return true;
	}

	public final void getAddress(Context context, User.CardInfo_new item) {
		User.CardSomeInfo_new info = item.getSomeinfo();
		// Coordinates are joined as latitude, then longitude, separated by a comma.
		String latlon = info.getLat() + "," + info.getLon();
		HttpRequest.addressRequest(context, latlon,
				new HttpRequest.SuccessResponse() {
					@Override
					public void onResponse(String result) {
					}

				});
	}
}
