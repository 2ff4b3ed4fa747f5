/*
 * Shows a driving route on an AMap map from the phone's last known location to the current device.
 * onCreate marks the car, checks for a phone fix, marks the phone and starts an asynchronous
 * drive-route search. onDriveRouteSearched then draws the first returned path, fits the camera to
 * it and prints its distance and time. The MapView is driven by the activity's lifecycle calls.
 */
package com.pellerex.zoobii.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地导航：从手机位置到当前车辆的驾车路线
 */
public class RoutePlanningActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {
	private MapView mMapView;
	private AMap aMap;
	private TextView tvInfo;
	/**
	 * Created only when a phone location exists, so it can still be null in onDestroy.
	 */
	private RouteSearch routeSearch;
	private LatLng peo;// 个人位置
	private LatLng car;// 车辆位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_planning);
		init("路线规划", false, "");
		mMapView = (MapView) findViewById(R.id.route_planning_map);
		tvInfo = (TextView) findViewById(R.id.route_planning_tv_info);
		// MapView needs its own onCreate before getMap, and the same lifecycle calls are forwarded
		// in onResume, onPause and onDestroy below.
		mMapView.onCreate(savedInstanceState);
		aMap = mMapView.getMap();

		User.CardSomeInfo_new devInfo = MyApp.getInstance().getCurrentDevice().getSomeinfo();
		car = CommonUtils.getLocation(devInfo.getLat(), devInfo.getLon());
		peo = new LatLng(MyApp.getInstance().getmLocationLat(), MyApp.getInstance().getmLocationLng());
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(car)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_online)));
		// Centres on the car at zoom 14 first, so the map shows it even when no route can be
		// planned.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(car, 14));
		// 没有手机定位时无法规划
		if (peo.latitude == 0 && peo.longitude == 0) {
			tvInfo.setText("未获取到当前位置,无法规划路线");
			return;
		}
		// zIndex 1 draws the phone marker above the car marker where the two overlap.
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(peo)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point)).zIndex(1.0f));

		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				new LatLonPoint(peo.latitude, peo.longitude), new LatLonPoint(car.latitude, car.longitude));
		// Uses strategy 0 with no waypoints, no avoid areas and an empty avoid road; the result
		// comes back in onDriveRouteSearched.
		routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, ""));
		showWaitingDialog(this, "正在查询路线");
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
		dismissWaitingDialog();
		// Any code other than 1000, a null result or an empty path list ends here with a message;
		// after this point only the first path is used.
		if (rCode != 1000 || driveRouteResult == null || driveRouteResult.getPaths().isEmpty()) {
			tvInfo.setText("未查询到路线");
			return;
		}
		DrivePath drivePath = driveRouteResult.getPaths().get(0);
		List<LatLng> latLngs = new ArrayList<LatLng>();
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		// Flattens every step's polyline into one list and grows the bounds with each point, so
		// the whole route can be framed.
		for (DriveStep step : drivePath.getSteps()) {
			for (LatLonPoint point : step.getPolyline()) {
				LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
				boundsBuilder.include(latLng);
				latLngs.add(latLng);
			}
		}
		aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(10f).color(Color.argb(255, 0, 164, 228)));
		// Fits the route into view with 100 pixels of padding.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
		// Distance is in metres and duration in seconds, so 12345 m shows as 12.3 km. Adding 59
		// before dividing rounds minutes up: 61 s gives 2 and 60 s gives 1.
		tvInfo.setText(String.format("全程%.1f公里  预计%d分钟", drivePath.getDistance() / 1000,
				(drivePath.getDuration() + 59) / 60));
	}

	/**
	 * Only a driving route is requested, so the other search callbacks do nothing.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// routeSearch is null when onCreate returned early for lack of a phone fix; otherwise the
		// activity is detached as listener.
		if (routeSearch != null) {
			routeSearch.setRouteSearchListener(null);
		}
		mMapView.onDestroy();
	}
}
