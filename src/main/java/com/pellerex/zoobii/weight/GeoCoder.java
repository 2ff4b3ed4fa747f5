/*
 * Reverse geocoding with the AMap search API: turns a LatLng into a formatted address string and
 * passes it to a GeoCoderResult callback. Calling GeoCoder starts an asynchronous query, and the
 * result later arrives in onRegeocodeSearched.
 */
package com.pellerex.zoobii.weight;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 逆地址解析
 */
public class GeoCoder implements GeocodeSearch.OnGeocodeSearchListener {
	private GeoCoderResult coderResult;
	private GeocodeSearch geocoderSearch;

	/**
	 * This is a void method, not a constructor, so it runs only when called on an existing
	 * instance.
	 */
	public void GeoCoder(Context context, LatLng latLon,
			GeoCoderResult mCoderResult) {
		coderResult = mCoderResult;
		geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(this);
		LatLonPoint latLonPoint = new LatLonPoint(latLon.latitude,
				latLon.longitude);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// The callback fires only when rCode equals 1000 and the address is non-empty. In every
		// other case the caller hears nothing.
		if (rCode == 1000) {
			String resultStr = "";
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				resultStr = result.getRegeocodeAddress().getFormatAddress();
			}
			if (resultStr != null && resultStr.length() > 0) {
				coderResult.addr(resultStr);
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}
}
