/*
 * Shows a device's position and a driving route to it from the phone's own location on an AMap
 * map, and refreshes both while the screen is open. A five-second scheduled task posts messages to
 * the main-thread handler. On each tick the handler requests device data (key 180), and on every
 * twelfth tick it renews temporary tracking (key 208). The 180 reply replaces the app's current
 * device and realLocation. Each location fix moves the user marker, sets the zoom padding from the
 * straight-line distance, and starts an asynchronous drive-route search whose result redraws the
 * single polyline and the car marker, fitting the camera on the first result.
 */
package com.pellerex.zoobii.ui.follow_car;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.net.SyncDataRequest;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the map's location source, the location client's listener and the route search listener,
 * so all three kinds of callback arrive on this one instance.
 */
public class RealTimeActivity extends BaseActivity implements
		LocationSource, AMapLocationListener, RouteSearch.OnRouteSearchListener{
	private MapView mMapView;
	private AMap aMap;
	private RouteSearch routeSearch;// 路线规划
	private LatLngBounds bounds;
	private User.CardInfo_new devInfo;
	private LatLng peo;// 个人位置地址
	private LatLng realLocation;// 实时跟踪位置地址 中心
	/**
	 * Stays true until the first non-empty route result has been drawn; while true, each route
	 * query shows the waiting dialog and a successful result also fits the camera.
	 */
	private boolean firstTimeLoad = true;
	private ScheduledExecutorService scheduledThreadPool;
	/**
	 * Counts ticks of the five-second schedule since the last tracking renewal; it is reset to 0
	 * when it reaches 12.
	 */
	private int count = 0;
	private BitmapDescriptor gps_peo, car;
	private Polyline polyline;
	private List<String> imeis;
	/**
	 * Camera padding that zoomMap passes to newLatLngBounds, set by calcuteSize from the latest
	 * fix; it stays 0 until the first fix.
	 */
	private int size;
	private SyncDataRequest syncDataRequest;
	private AllRequest allRequest;
	// 实时获取
	Handler handler = new Handler() {

		// Runs on the main thread, where the handler was created, so messages from the executor
		// thread turn into requests sent from that thread: 1 fetches device data and 2 may renew
		// tracking.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				getDevInfo();
			} else if (msg.what == 2) {
				// Tracking is renewed only while the device state number is 1, as the latest 180
				// response set it on the current device.
				if (MyApp.getInstance().getCurrentDevice().getSomeinfo().getState().getNumber() == 1) {
					SetTempTracking();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_real_time);
		super.init("实时跟踪", false, "");
		// Must run before realLocation is computed below because it sets devInfo; it also starts
		// the schedule, whose first message is handled only after onCreate returns and aMap is
		// set.
		bindView();
		mMapView.onCreate(savedInstanceState);
		aMap = mMapView.getMap();
		aMap.setLocationSource(this);
		// Enabling the location layer makes the map call activate, which starts the location
		// client.
		aMap.setMyLocationEnabled(true);

		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		// Starting car position from the stored device; the camera opens on it at zoom 11 until
		// the first route result refits the view.
		realLocation = CommonUtils.getLocation(devInfo.getSomeinfo().getLat(),
				devInfo.getSomeinfo().getLon());
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(realLocation, 11));
	}

	/**
	 * Called on every resume, so coming back from the settings screen checks again and prompts
	 * again while GPS is still off.
	 */
	private void gpsClosePrompt() {
		boolean isOPen = CommonUtils.isOPenGPS(this);
		if (isOPen == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("GPS定位权限未打开,请前往设置");
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, 0);
						}
					});
			builder.setNegativeButton("取消", null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	private void bindView() {
		devInfo = MyApp.getInstance().getCurrentDevice();
		mMapView = (MapView) findViewById(R.id.map_real_time_map);
		gps_peo = BitmapDescriptorFactory.fromResource(R.drawable.gps_point);
		car = BitmapDescriptorFactory.fromResource(R.drawable.car_online);
		// State number 1 triggers an immediate tracking renewal instead of waiting 60 seconds for
		// the handler's message 2.
		if (devInfo.getSomeinfo().getState().getNumber() == 1) {
			SetTempTracking();
		}
		getCycleData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		// Stops and destroys the location client so no more fixes arrive after the map is
		// destroyed.
		deactivate();
		if (scheduledThreadPool != null) {
			// Ends the periodic ticks; otherwise the task would keep posting requests to the
			// handler after the screen closes.
			scheduledThreadPool.shutdownNow();
		}
		if (routeSearch != null) {
			// Clears the listener so a route search still in progress cannot call back into this
			// destroyed activity.
			routeSearch.setRouteSearchListener(null);
			routeSearch = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		gpsClosePrompt();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// Called by AMap after setMyLocationEnabled(true); the client is built only once, and
		// deactivate nulls it so a later call builds a new one.
		mListener = onLocationChangedListener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mLocationOption.setHttpTimeOut(30);
			// Requests a new fix every 30000 ms, so the route is queried again at that rate.
			mLocationOption.setInterval(30000);
			mlocationClient.setLocationListener(this);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;

	}

	OnLocationChangedListener mListener;
	AMapLocationClient mlocationClient;
	AMapLocationClientOption mLocationOption;

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Fixes are ignored once deactivate has cleared mListener.
		if (mListener != null && aMapLocation != null) {
			if (aMapLocation != null
					&& aMapLocation.getErrorCode() == 0) {
				// A fix with latitude or longitude of zero or below counts as failed and is
				// dropped, so peo keeps its previous value.
				if (aMapLocation.getLatitude() <= 0
						|| aMapLocation.getLongitude() <= 0) {
					// 定位失败
					return;
				}else {
					// 根据经纬度生成坐标
					peo = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
					addMyLocalMaker(peo);
					// Straight-line distance in metres from the user to the devInfo position
					// captured in bindView; for example, 7000 m gives size 150.
					float distance = AMapUtils.calculateLineDistance(peo, new LatLng(
							Double.parseDouble(devInfo.getSomeinfo().getLat()),
							Double.parseDouble(devInfo.getSomeinfo().getLon())));
					calcuteSize(distance);
					updateRouteLine(aMapLocation.getLatitude(),
							aMapLocation.getLongitude());
				}
			} else {
				// A failed fix only logs its error code and text; markers and route stay
				// unchanged.
				String errText = "定位失败," + aMapLocation.getErrorCode() + ": "
						+ aMapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	private void updateRouteLine(double e, double n) {
		CommonUtils.LogKevin("实时跟踪", "开始查询", this);
		// Reads the latest current device from MyApp, which the 180 reply replaces, rather than
		// the devInfo field.
		User.CardSomeInfo_new devInfo = MyApp.getInstance().getCurrentDevice()
				.getSomeinfo();
		// 车辆坐标
		LatLng carLocation = CommonUtils.getLocation(devInfo.getLat(),
				devInfo.getLon());
		// 个人坐标
		LatLonPoint startPoint = new LatLonPoint(e, n);
		LatLonPoint endPoint = new LatLonPoint(carLocation.latitude,
				carLocation.longitude);

		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		// Uses mode 0 with no waypoints or avoid areas; the result arrives in
		// onDriveRouteSearched.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, 0, null, null, "");
		routeSearch.calculateDriveRouteAsyn(query);
		// Only the first load shows the dialog; onDriveRouteSearched dismisses it.
		if(firstTimeLoad) 
			showWaitingDialog(this, "正在查询路线");
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
		CommonUtils.LogKevin("实时跟踪", "查询有结果onBusRouteSearched", this);
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
		CommonUtils.LogKevin("实时跟踪", "查询有结果onDriveRouteSearched", this);
		// The result code i is not checked; a missing or empty path list only closes the dialog
		// and leaves firstTimeLoad true, so the next fix queries with the dialog again.
		if (driveRouteResult == null || driveRouteResult.getPaths() == null
				|| driveRouteResult.getPaths().isEmpty()) {
			dismissWaitingDialog();
			return;
		}
		// Only the first path is drawn, its step polylines joined point by point in step order.
		DrivePath drivePath = driveRouteResult.getPaths().get(0);
		List<DriveStep> steps = drivePath.getSteps();
		final List<LatLng> latLngs = new ArrayList<LatLng>();
		LatLngBounds.Builder boundsBuilder = null;
		if(firstTimeLoad) {
			boundsBuilder = new LatLngBounds.Builder();
		}
		for (int j = 0; j < steps.size(); j++) {
			List<LatLonPoint> latLngPoints = steps.get(j).getPolyline();
			for (int k = 0; k < latLngPoints.size(); k++) {
				LatLonPoint latLngPoint = latLngPoints.get(k);
				LatLng latLng = new LatLng(latLngPoint
						.getLatitude(), latLngPoint
						.getLongitude());
				if(boundsBuilder != null) {
					boundsBuilder.include(latLng);
				}
				latLngs.add(latLng);
			}
		}
		if(firstTimeLoad && boundsBuilder != null) {
			// Map changes are posted with runOnUiThread so they run on the main thread whichever
			// thread delivers this callback.
			runOnUiThread(new Runnable() {
				public void run() {
					updateMapDisplay(latLngs);
					dismissWaitingDialog();
					// peo is set before every route query, so it is non-null here; the camera fits
					// both the user and the devInfo position.
					zoomMap(peo, CommonUtils.getLocation(devInfo.getSomeinfo().getLat(), devInfo.getSomeinfo().getLon()));
					firstTimeLoad = false;
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					updateMapDisplay(latLngs);
				}
			});
		}
	}
	
	private Marker myLocationMarker, carMarker;
	
	/**
	 * Removes the previous polyline first so only the latest route is shown; the car marker
	 * follows realLocation, which the 180 reply updates.
	 */
	private void updateMapDisplay(List<LatLng> latLngs) {
		if(polyline != null) {
			polyline.remove();
			polyline = null;
		}
		polyline = aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(10f).color(Color.argb(255, 0, 164, 228)));
		if(carMarker != null) {
			carMarker.setPosition(realLocation);
		} else {
			carMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f).position(realLocation).icon(car));
		}
	}

	/**
	 * A null position leaves the user marker alone; the car marker is created here at the devInfo
	 * position if no route has drawn it yet, and zIndex 1 keeps the user marker above it.
	 */
	private void addMyLocalMaker(LatLng latLng) {
		if(latLng != null) {
			if(myLocationMarker == null) {
				myLocationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f).position(latLng).icon(gps_peo).zIndex(1.0f));
			} else {
				myLocationMarker.setPosition(latLng);
			}
		}
		if(carMarker == null) {
			carMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f)
					.position(CommonUtils.getLocation(devInfo.getSomeinfo().getLat(), devInfo.getSomeinfo().getLon())).icon(car));
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
		CommonUtils.LogKevin("实时跟踪", "walkRouteResult", this);

	}

	@Override
	public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
		CommonUtils.LogKevin("实时跟踪", "onRideRouteSearched", this);

	}

	/**
	 * 实时跟踪获取数据
	 */
	public void getCycleData() {
		// Shuts down any earlier executor so a second call does not leave two schedules running.
		if (scheduledThreadPool != null) {
			scheduledThreadPool.shutdownNow();
		}
		scheduledThreadPool = Executors.newScheduledThreadPool(5);
		// Starts at once and repeats every 5 s, sending message 1 each tick; on the twelfth tick
		// count returns to 0 and message 2 is also sent, so tracking is renewed every 60 s.
		scheduledThreadPool.scheduleAtFixedRate(new Runnable() {

			public void run() {
				handler.sendEmptyMessage(1);
				count++;
				if (count == 12) {
					count = 0;
					handler.sendEmptyMessage(2);
				}
			}
		}, 0, 5, TimeUnit.SECONDS);
	}

	/**
	 * 获取设备详细信息
	 */
	public void getDevInfo() {
		// The IMEI list is built once from devInfo and reused for every sync request.
		if (imeis == null) {
			imeis = new ArrayList<String>();
			imeis.add(devInfo.getImei());
		}
		// Each call makes a new AllRequest; its reply reaches allListener under key 180.
		allRequest = new AllRequest();
		allRequest.setAllListener(180, allListener);
		allRequest.requestWithPackage2(AllRequestData.getCardDataSync(imeis));
	}
	/**
	 * 设置实时跟踪
	 */
	public void SetTempTracking(){
		allRequest = new AllRequest();
		allRequest.setAllListener(208, allListener);
		// Sends the device IMEI with 60; the reply reaches allListener under key 208.
		allRequest.requestWithPackage2(AllRequestData.SetTempTracking(devInfo.getImei(), 60));
	}
	FBAllListener allListener = new FBAllListener(){

		@Override
		public void onSuccessedResponse(int key, byte[] objects) {
			try {
				switch (key) {
				// On result 0 the first car entry becomes the app's current device and
				// realLocation, which the next route redraw and handler message 2 read; other
				// results show the error text as a toast.
				case 180:
					User.CardDataSync_newResponse respon = User.CardDataSync_newResponse.parseFrom(objects);
					if(respon.getResult().getNumber() == 0){
						MyApp.getInstance().setCurrentDevice(respon.getCarInfo(0));
						realLocation = CommonUtils.getLocation(respon.getCarInfo(0).getSomeinfo().getLat(), respon.getCarInfo(0).getSomeinfo().getLon());
					}else {
						CommonUtils.showToast(RealTimeActivity.this, FBConstants.getErrorText(respon.getResult().getNumber()));
					}
					break;
				case 208:
					// The reply is parsed, but neither result code leads to any action.
					UserQuick.TemporaryTrackingControlResponse response = UserQuick.TemporaryTrackingControlResponse.parseFrom(objects);
					if(response.getCode().getNumber() == 0){
					}
					break;
				default:
					break;
				}
			} catch (InvalidProtocolBufferException e) {
				// A reply that fails to parse is only printed, and the current state is kept.
				e.printStackTrace();
			}
		}

		// Failures do nothing; the next five-second tick simply requests again.
		@Override
		public void onFailResponse(String failMessage) {
			
		}
		
	};
	/**
	 * Maps distance in metres to camera padding that grows with distance: 3000 gives 120, 50000
	 * gives 180, 2000000 gives 300. Exactly 100000, 500000 or 1000000 match no branch and keep the
	 * previous size.
	 */
	private void calcuteSize(float distance) {
		if (distance <= 5000) {
			size = 120;
		} else if (distance > 5000 && distance <= 10000) {
			size = 150;
		} else if (distance > 10000 && distance < 100000) {
			size = 180;
		} else if (distance > 100000 && distance < 500000) {
			size = 200;
		} else if (distance > 500000 && distance < 1000000) {
			size = 250;
		} else if (distance > 1000000) {
			size = 300;
		}
	}
	/**
	 * Builds bounds that hold both points and moves the camera to fit them, using size as padding.
	 */
	private void zoomMap(LatLng peo, LatLng carLocation) {
		if(peo.latitude < carLocation.latitude) {
			bounds = new LatLngBounds.Builder().include(peo).include(carLocation).build();}
		else {
			bounds = new LatLngBounds.Builder().include(peo).include(carLocation).build();
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, size));
	}
}
