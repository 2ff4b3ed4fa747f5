/*
 * Prepares map marker images for track display at several sizes and returns the one that suits the
 * map's zoom level. The constructor decodes the drawables and builds two filled colour squares. It
 * turns each kind (start, end, parking, gps, wifi, jz) into seven BitmapDescriptors: the unscaled
 * image plus six copies made with CommonUtils.scaleBitmapBySize. Only three car sizes are kept, as
 * plain Bitmaps. The getters do no image work. They only compare the zoom against fixed
 * thresholds, mostly bands two levels wide, and return one of these prebuilt objects. All decoding
 * therefore happens once, on the thread that constructs the helper.
 */
package com.pellerex.zoobii.ui.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 行驶记录辅助类
 */
public class BitmapHelper {

	/**
	 * Used as both the width and height of orangeBitmap and as its corner-radius argument.
	 */
	private int circleRadius = 40;

	// 比例
	float _05size = 0.7f;
	/**
	 * Each factor pairs with the fields that share its suffix: _05 gets 0.7, _10 gets 0.5, down to
	 * _30 at 0.03, while _00 fields hold the unscaled image.
	 */
	float _10size = 0.5f;
	float _15size = 0.25f;
	float _20size = 0.1f;
	float _25size = 0.05f;
	float _30size = 0.03f;

	Bitmap orangeBitmap;
	BitmapDescriptor start_00;
	BitmapDescriptor start_05;
	BitmapDescriptor start_10;
	BitmapDescriptor start_15;
	BitmapDescriptor start_20;
	BitmapDescriptor start_25;
	BitmapDescriptor start_30;

	BitmapDescriptor end_00;
	BitmapDescriptor end_05;
	BitmapDescriptor end_10;
	BitmapDescriptor end_15;
	BitmapDescriptor end_20;
	BitmapDescriptor end_25;
	BitmapDescriptor end_30;

	BitmapDescriptor parking_00;
	BitmapDescriptor parking_05;
	BitmapDescriptor parking_10;
	BitmapDescriptor parking_15;
	BitmapDescriptor parking_20;
	BitmapDescriptor parking_25;
	BitmapDescriptor parking_30;

	BitmapDescriptor gps_00;
	BitmapDescriptor gps_05;
	BitmapDescriptor gps_10;
	BitmapDescriptor gps_15;
	BitmapDescriptor gps_20;
	BitmapDescriptor gps_25;
	BitmapDescriptor gps_30;

	BitmapDescriptor wifi_00;
	BitmapDescriptor wifi_05;
	BitmapDescriptor wifi_10;
	BitmapDescriptor wifi_15;
	BitmapDescriptor wifi_20;
	BitmapDescriptor wifi_25;
	BitmapDescriptor wifi_30;

	BitmapDescriptor jz_00;
	BitmapDescriptor jz_05;
	BitmapDescriptor jz_10;
	BitmapDescriptor jz_15;
	BitmapDescriptor jz_20;
	BitmapDescriptor jz_25;
	BitmapDescriptor jz_30;

	/**
	 * The car has only three sizes (unscaled, 0.7, 0.5) and is kept as Bitmaps rather than
	 * descriptors.
	 */
	Bitmap car_00;
	Bitmap car_05;
	Bitmap car_10;

	/**
	 * Decodes six drawables and builds 42 descriptors plus three car bitmaps, all on the calling
	 * thread.
	 */
	public BitmapHelper(Context context) {
		Bitmap gpsBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.gps);
		Bitmap wifiBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.wifi);
		Bitmap startBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.qi);
		Bitmap endBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.end);

		Bitmap carBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.car_online);
		Bitmap parkingBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_path_parking);
		// A 40 by 40 ARGB square filled with #FF6100, then passed to getRoundedCornerBitmap with
		// 40 as the radius.
		orangeBitmap = Bitmap.createBitmap(circleRadius, circleRadius, Bitmap.Config.ARGB_8888);
		orangeBitmap.eraseColor(Color.parseColor("#FF6100"));
		orangeBitmap = CommonUtils.getRoundedCornerBitmap(orangeBitmap, circleRadius);
		
		// Built the same way as orangeBitmap, but with the literal 40 and colour #B0171F; the jz
		// descriptors are scaled from it.
		Bitmap jzBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		jzBitmap.eraseColor(Color.parseColor("#B0171F"));
		jzBitmap = CommonUtils.getRoundedCornerBitmap(jzBitmap, 40);

		// initialize
		start_00 = BitmapDescriptorFactory.fromBitmap(startBitmap);

		start_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(startBitmap, _05size));
		start_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(startBitmap, _10size));
		start_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(startBitmap, _15size));
		start_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(startBitmap, _20size));
		start_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(startBitmap, _25size));
		start_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(startBitmap, _30size));

		end_00 = BitmapDescriptorFactory.fromBitmap(endBitmap);
		end_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(endBitmap, _05size));
		end_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(endBitmap, _10size));
		end_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(endBitmap, _15size));
		end_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(endBitmap, _20size));
		end_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(endBitmap, _25size));
		end_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(endBitmap, _30size));

		parking_00 = BitmapDescriptorFactory.fromBitmap(parkingBitmap);
		parking_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(parkingBitmap, _05size));
		parking_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(parkingBitmap, _10size));
		parking_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(parkingBitmap, _15size));
		parking_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(parkingBitmap, _20size));
		parking_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(parkingBitmap, _25size));
		parking_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(parkingBitmap, _30size));

		gps_00 = BitmapDescriptorFactory.fromBitmap(gpsBitmap);
		gps_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(gpsBitmap, _05size));
		gps_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(gpsBitmap, _10size));
		gps_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(gpsBitmap, _15size));
		gps_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(gpsBitmap, _20size));
		gps_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(gpsBitmap, _25size));
		gps_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(gpsBitmap, _30size));

		wifi_00 = BitmapDescriptorFactory.fromBitmap(wifiBitmap);
		wifi_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(wifiBitmap, _05size));
		wifi_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(wifiBitmap, _10size));
		wifi_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(wifiBitmap, _15size));
		wifi_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(wifiBitmap, _20size));
		wifi_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(wifiBitmap, _25size));
		wifi_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(wifiBitmap, _30size));

		jz_00 = BitmapDescriptorFactory.fromBitmap(jzBitmap);
		jz_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(jzBitmap, _05size));
		jz_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(jzBitmap, _10size));
		jz_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(jzBitmap, _15size));
		jz_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(jzBitmap, _20size));
		jz_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(jzBitmap, _25size));
		jz_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(jzBitmap, _30size));

		// car_00 is the decoded bitmap object itself, and getCarBitmap returns that same object.
		car_00 = carBitmap;
		car_05 = CommonUtils.scaleBitmapBySize(carBitmap, _05size);
		car_10 = CommonUtils.scaleBitmapBySize(carBitmap, _10size);
	}

	// 获取车辆
	public Bitmap get_Car_By_Zoom(float zoomLevel) {
		// There are three bands: 14 and above, above 10 but below 14, and everything else. For
		// example, zoom 12 gives car_05 (0.7) and zoom 10 gives car_10 (0.5), because the middle
		// band excludes 10.
		return (zoomLevel >= 14 ? car_00
				: ((zoomLevel < 14 && zoomLevel > 10) ? car_05 : car_10));
	}

	// 根据type和zoomLevel得到bitmap图标
	public BitmapDescriptor get_Bitmap_By_Type_And_ZoomLevel(int type,
			float zoomLevel, boolean isStart, boolean isEnd) {
		// Stays null when neither flag is set and type is not 0 to 5, so callers must handle a
		// null result.
		BitmapDescriptor target = null;

		// isStart is checked before isEnd, and when either is true type is ignored.
		if (isStart) {
			// The bands are two levels wide. For example, zoom 12.5 fails 17, 15 and 13 and meets
			// 11, so it gives start_15 at a scale of 0.25. Anything below 7 gets the smallest,
			// 0.03, copy.
			if (zoomLevel >= 17) {
				target = start_00;
			} else if (zoomLevel < 17 && zoomLevel >= 15) {
				target = start_05;
			} else if (zoomLevel < 15 && zoomLevel >= 13) {
				target = start_10;
			} else if (zoomLevel < 13 && zoomLevel >= 11) {
				target = start_15;
			} else if (zoomLevel < 11 && zoomLevel >= 9) {
				target = start_20;
			} else if (zoomLevel < 9 && zoomLevel >= 7) {
				target = start_25;
			} else {
				target = start_30;
			}
		} else if (isEnd) {
			if (zoomLevel >= 17) {
				target = end_00;
			} else if (zoomLevel < 17 && zoomLevel >= 15) {
				target = end_05;
			} else if (zoomLevel < 15 && zoomLevel >= 13) {
				target = end_10;
			} else if (zoomLevel < 13 && zoomLevel >= 11) {
				target = end_15;
			} else if (zoomLevel < 11 && zoomLevel >= 9) {
				target = end_20;
			} else if (zoomLevel < 9 && zoomLevel >= 7) {
				target = end_25;
			} else {
				target = end_30;
			}
		} else {
			// Types come in pairs that share an icon set: 0 and 3 use jz, 1 and 4 use gps, 2 and 5
			// use wifi.
			switch (type) {
			case 0:
			case 3:
				// JIZHAN
				if (zoomLevel >= 17) {
					target = jz_05;
				} else if (zoomLevel < 17 && zoomLevel >= 15) {
					target = jz_05;
				} else if (zoomLevel < 15 && zoomLevel >= 13) {
					target = jz_10;
				} else if (zoomLevel < 13 && zoomLevel >= 11) {
					target = jz_15;
				} else if (zoomLevel < 11 && zoomLevel >= 9) {
					target = jz_20;
				} else if (zoomLevel < 9 && zoomLevel >= 3) {
					target = jz_25;
				} else {
					target = jz_15;
				}
				break;
			case 1:
			case 4:
				// GPS
				if (zoomLevel >= 17) {
					target = gps_00;
				} else if (zoomLevel < 17 && zoomLevel >= 15) {
					target = gps_05;
				} else if (zoomLevel < 15 && zoomLevel >= 13) {
					target = gps_10;
				} else if (zoomLevel < 13 && zoomLevel >= 11) {
					target = gps_15;
				} else if (zoomLevel < 11 && zoomLevel >= 9) {
					target = gps_20;
				} else if (zoomLevel < 9 && zoomLevel >= 7) {
					target = gps_25;
				} else {
					target = gps_30;
				}
				break;
			case 2:
			case 5:
				// WIFI
				if (zoomLevel >= 17) {
					target = wifi_00;
				} else if (zoomLevel < 17 && zoomLevel >= 15) {
					target = wifi_05;
				} else if (zoomLevel < 15 && zoomLevel >= 13) {
					target = wifi_10;
				} else if (zoomLevel < 13 && zoomLevel >= 11) {
					target = wifi_15;
				} else if (zoomLevel < 11 && zoomLevel >= 9) {
					target = wifi_20;
				} else if (zoomLevel < 9 && zoomLevel >= 7) {
					target = wifi_25;
				} else {
					target = wifi_30;
				}
				break;
			// Any other type leaves target null.
			default:
				break;
			}
		}

		return target;
	}

	// get停靠bitmap
	public BitmapDescriptor getBitmapZoomLevel(float zoomLevel) {
		// Uses the same bands as gps, except that zoom 17 and above also gets the 0.7 copy; for
		// example, zoom 18 and zoom 16 both return parking_05.
		BitmapDescriptor target = null;

		if (zoomLevel >= 17) {
			target = parking_05;
		} else if (zoomLevel < 17 && zoomLevel >= 15) {
			target = parking_05;
		} else if (zoomLevel < 15 && zoomLevel >= 13) {
			target = parking_10;
		} else if (zoomLevel < 13 && zoomLevel >= 11) {
			target = parking_15;
		} else if (zoomLevel < 11 && zoomLevel >= 9) {
			target = parking_20;
		} else if (zoomLevel < 9 && zoomLevel >= 7) {
			target = parking_25;
		} else {
			target = parking_30;
		}

		return target;
	}

	/**
	 * Returns the same instance on every call, so changes made by one caller show up for all of
	 * them.
	 */
	public Bitmap getOrangeBitmap() {
		return orangeBitmap;
	}

	public Bitmap getCarBitmap() {
		return car_00;
	}

}
