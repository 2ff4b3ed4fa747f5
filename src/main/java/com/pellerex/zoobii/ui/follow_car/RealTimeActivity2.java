/*
 * Shows a live-tracking map for the app's current device, with both the device's position and the
 * phone's own position on it. The window's first focus opens a popup that asks for a tracking time
 * in minutes. Confirming sends a temporary-tracking request (command 208) and schedules the
 * activity to close when that time runs out. Separately, a five-second poll posts to the
 * main-thread handler, which requests the device's data (command 180). Each reply moves the car
 * marker, adds the point to followLat and redraws the green path, while phone location fixes keep
 * both markers in view.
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
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.amap.api.services.route.RouteSearch;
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
 * @功能描述 实时跟踪
 */
@SuppressWarnings("deprecation")
public class RealTimeActivity2 extends BaseActivity implements LocationSource,
        AMapLocationListener, View.OnClickListener {
    private MapView mMapView;
    private AMap aMap;
    private boolean firstTimeLoad = true;
    private AllRequest allRequest;
    private User.CardInfo_new devInfo;
    private BitmapDescriptor gps_peo;
    private BitmapDescriptor car;
    private Marker carMarker;
    private LatLng peo;
    private LatLng realLocation;
    private Marker myLocationMarker;
    private View view;
    private PopupWindow RealTimePrompt;
    private TextView tvTitle;
    private TextView tvPrompt;
    private EditText edGroupName;
    private ImageView ivDelGroupName;
    private Button btnCancle;
    private Button btnDetermine;
    private int[] displayPx;
    private List<String> imeis;
    private RouteSearch routeSearch;
    /**
     * True until the first window focus, so the tracking-time popup is shown only once even though
     * focus can change many times.
     */
    private boolean isFlag = true;
    private ScheduledExecutorService scheduledThreadPool;
    private LatLngBounds bounds;
    /**
     * Camera padding passed to newLatLngBounds, chosen by calcuteSize from the phone-to-device
     * distance; it stays 0 until the first phone location fix.
     */
    private int size;

    private SyncDataRequest syncDataRequest;
    private Polyline polyline;
    /**
     * Track points drawn as the polyline: the device position at startup followed by one point per
     * successful poll reply, so it grows every five seconds even when the device has not moved.
     */
    public List<LatLng> followLat = new ArrayList<>();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The popup is shown here rather than in onCreate because showAtLocation needs the anchor
        // view to be attached to a window, which is true once focus arrives.
        if (isFlag) {
            isFlag = false;
            if (RealTimePrompt != null) {
                RealTimePrompt.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time);
        super.init("实时跟踪", false, "");
        bindView();
        mMapView.onCreate(savedInstanceState); // 此方法必须重写
        aMap = mMapView.getMap();
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        routeSearch = new RouteSearch(this);
        // devInfo was filled by bindView, so bindView must run before this line.
        realLocation = CommonUtils.getLocation(devInfo.getSomeinfo().getLat(), devInfo.getSomeinfo().getLon());
        followLat.add(realLocation);
        // Starts at zoom 11 on the device; the first phone fix later reframes the camera to cover
        // both points.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(realLocation,
                11));
        // Polling starts right away, before the user confirms a tracking time in the popup.
        getCycleData();
    }
    // 检测GPS定位是否打开
    private void gpsClosePrompt() {
        // Runs on every onResume, so the dialog appears again each time the user comes back with
        // GPS still off.
        if (!CommonUtils.isOPenGPS(this)) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("提示");
            builder1.setMessage("GPS定位权限未打开,请前往设置");
            builder1.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // 跳转GPS设置界面
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The request code 0 has no onActivityResult handler here; returning
                            // from settings triggers onResume, which checks GPS again.
                            startActivityForResult(intent, 0);
                        }
                    });
            builder1.setNegativeButton("取消", null);

            AlertDialog alert1 = builder1.create();
            alert1.show();
        }
    }

    private void bindView() {
        // Snapshot of the current device; later poll replies update MyApp's copy but not this
        // field.
        devInfo = MyApp.getInstance().getCurrentDevice();
        mMapView = (MapView) findViewById(R.id.map_real_time_map);
        view = findViewById(R.id.map_real_time_view);
        gps_peo = BitmapDescriptorFactory
                .fromResource(R.drawable.gps_point);
        car = BitmapDescriptorFactory
                .fromResource(R.drawable.car_online);

        displayPx = CommonUtils.getDisplayPx(mContext);
        View realTimeGroup = LinearLayout.inflate(mContext,
                R.layout.oil_electronic_pop, null);
        realTimeGroup.measure(0, 0);
        // The popup takes 80% of displayPx[0] as its width, and its height wraps its content.
        RealTimePrompt = new PopupWindow(realTimeGroup,
                (int) (displayPx[0] * 0.8),
                RadioGroup.LayoutParams.WRAP_CONTENT);
        RealTimePrompt.setOutsideTouchable(true);// 设置可以接收所有事件
        RealTimePrompt.setFocusable(true);
        RealTimePrompt.setContentView(realTimeGroup);
        RealTimePrompt.setBackgroundDrawable(null);
        tvTitle = (TextView) realTimeGroup.findViewById(R.id.tv_popup_oil_ele_popup_title);
        tvTitle.setText("设置追踪时间");
        tvPrompt = (TextView) realTimeGroup.findViewById(R.id.tv_popup_ele_popup_content);
        // State 1 hides the warning; 0 gets the offline text, and any other value gets the parked
        // text. In every case the user may still continue.
        int state = MyApp.getInstance().getCurrentDevice().getSomeinfo().getState().getNumber();
        if (state == 1) {
            tvPrompt.setVisibility(View.GONE);
        } else if (state == 0) {
            tvPrompt.setText("设备是离线的,需要设备在线才能执行,是否继续");
        } else {
            tvPrompt.setText("设备是停车的,需要设备在线才能执行,是否继续");
        }
        edGroupName = (EditText) realTimeGroup
                .findViewById(R.id.et_popup_oil_ele_input);
        // Numeric keyboard only, but the text is still checked in onClick because the field can be
        // empty or too long.
        edGroupName.setInputType(InputType.TYPE_CLASS_NUMBER);
        edGroupName.setHint("默认为1分钟  单位/分钟");
        ivDelGroupName = (ImageView) realTimeGroup
                .findViewById(R.id.iv_popup_oil_lookpwd);
        ivDelGroupName.setImageResource(R.drawable.ic_del);

        // 确定\取消
        btnCancle = (Button) realTimeGroup
                .findViewById(R.id.btn_oil_ele_popup_canel);
        btnDetermine = (Button) realTimeGroup
                .findViewById(R.id.btn_oil_ele_popup_positive);
        // 事件监听
        ivDelGroupName.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        btnDetermine.setOnClickListener(this);
    }

    // 主线程的handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Created on the main thread, so message 1 from the pool thread makes getDevInfo and
            // its map updates run on the UI thread. Message 2 is the tracking timeout.
            if (msg.what == 1) { // 发送位置请求
                getDevInfo();
            } else if (msg.what == 2) {// 定位和追踪都已超时
                finish();
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Posted with a delay by onClick; it closes the activity through message 2.
            handler.sendEmptyMessage(2);
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null)
            mMapView.onDestroy();
        // Clearing the track and stopping location updates keeps later callbacks from touching the
        // map after the MapView is destroyed.
        cancelFollow();
        deactivate();
        if (scheduledThreadPool != null)
            scheduledThreadPool.shutdownNow();
        if (routeSearch != null) {
            routeSearch.setRouteSearchListener(null);
            routeSearch = null;
        }
        if (RealTimePrompt != null && RealTimePrompt.isShowing()) {
            RealTimePrompt.dismiss();
        }
        if (runnable != null) {
            // Removes a pending timeout so a finish message is not delivered after the activity is
            // gone.
            handler.removeCallbacks(runnable);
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

    LocationSource.OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // The client is created only once; later activate calls just replace the listener.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setHttpTimeOut(30);
            // Phone fixes arrive every 30000 ms (30 s), while the device itself is polled every 5
            // s.
            mLocationOption.setInterval(30000);
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();// 开始定位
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

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // mListener is null after deactivate, so fixes that arrive late are ignored.
        if (mListener != null && aLocation != null) {
            if (aLocation != null && aLocation.getErrorCode() == 0) {
                // Fixes with a zero or negative latitude or longitude are dropped, so only
                // positive coordinates reach the map.
                if (aLocation.getLatitude() > 0 && aLocation.getLongitude() > 0) {
                    peo = new LatLng(aLocation.getLatitude(),aLocation.getLongitude());
                    addMyLocalMaker(peo); // 添加自己的定位标记
                    // The distance uses devInfo's raw lat/lon strings, parsed directly, from the
                    // snapshot taken in bindView, not the latest polled position.
                    float distance = AMapUtils.calculateLineDistance(peo,
                            new LatLng(Double.parseDouble(devInfo.getSomeinfo().getLat()), Double.parseDouble(devInfo.getSomeinfo().getLon())));
                    // The padding must be set before zoomMap, which reads size.
                    calcuteSize(distance);
                    if (peo != null && realLocation != null) {
                        zoomMap(peo, realLocation);
                    }
                }
            } else {
                String errText = "定位失败," + aLocation.getErrorCode() + ": " + aLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    private void updateMapDisplay(LatLng location, int rotateAngle) {
        // 添加Marker显示定位位置和更换显示图标
        if (carMarker != null) {
            carMarker.setPosition(location);
            // The marker angle is 360 minus the reported direction; for example, direction 90
            // gives a rotation of 270.
            carMarker.setRotateAngle((360 - rotateAngle));
        } else {
            carMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(location)
                    .icon(car)
                    .rotateAngle((360 - rotateAngle)));
        }
        // Every reply adds a point, including duplicates, and the polyline is redrawn with the
        // whole list.
        followLat.add(location);
        drawPolyline();
    }

    private void addMyLocalMaker(LatLng peo) {
        if (peo != null) {
            if (myLocationMarker == null) {
                // zIndex 1 keeps the phone marker above the car marker, which uses the default
                // z-index.
                myLocationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                        .position(peo)
                        .icon(gps_peo)
                        .zIndex(1));
            } else {
                myLocationMarker.setPosition(peo);
            }
        }
        // Creates the car marker from the startup snapshot if no poll reply has created it yet.
        if (carMarker == null) {
                carMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                        .rotateAngle((360 - devInfo.getSomeinfo()
                                .getDirection()))
                        .position(CommonUtils.getLocation(devInfo.getSomeinfo().getLat(), devInfo.getSomeinfo().getLon()))
                        .icon(car));
            }
    }

    public void getCycleData() {
        // Shutting down any earlier pool keeps repeated calls from stacking several pollers.
        if (scheduledThreadPool != null)
            scheduledThreadPool.shutdownNow();
        scheduledThreadPool = Executors.newScheduledThreadPool(5);
        // The first post happens immediately (delay 0), then one every 5 seconds. Each post only
        // sends message 1, so the network request is started on the main thread.
        scheduledThreadPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 0, 5, TimeUnit.SECONDS);
    }

    /**
     * [获取设备基础信息]
     *
     */
    public void getDevInfo() {
        // The IMEI list is built once with the single current device, and every poll reuses it.
        if (imeis == null) {
            imeis = new ArrayList<String>();
            imeis.add(devInfo.getImei());
        }
        allRequest = new AllRequest();
        // Each poll makes a new AllRequest under command 180, and replies go to allListener.
        allRequest.setAllListener(180, allListener);
        allRequest.requestWithPackage2(AllRequestData.getCardDataSync(imeis));
    }

    public void SetTempTracking(int trackTime) {
        allRequest = new AllRequest();
        // trackTime is in seconds; onClick converts minutes, so 5 minutes arrives here as 300.
        allRequest.setAllListener(208, allListener);
        allRequest.requestWithPackage2(AllRequestData.SetTempTracking(devInfo.getImei(), trackTime));
    }

    private void calcuteSize(float distance) {
        // Maps distance in metres to padding. For example, 3000 gives 120, 8000 gives 150 and
        // 250000 gives 200. Exactly 100000, 500000 or 1000000 matches no branch, so size keeps its
        // previous value.
        if (distance <= 5000.0f) {
            size = 120;
        } else if (distance > 5000.0f && distance <= 10000.0F) {
            size = 150;
        } else if (distance > 10000.0f && distance < 100000f) {
            size = 180;
        } else if (distance > 100000.0f && distance < 500000f) {
            size = 200;
        } else if (distance > 500000.0f && distance < 1000000f) {
            size = 250;
        } else if (distance > 1000000.0f) {
            size = 300;
        }
    }

    private void zoomMap(LatLng peoLatLng, LatLng carLatLng) {
        if (peoLatLng.latitude < carLatLng.latitude) {
            bounds = new LatLngBounds.Builder().include(peoLatLng).include(carLatLng).build();
        } else {
            bounds = new LatLngBounds.Builder().include(peoLatLng).include(carLatLng).build();
        }
        // Fits both the phone and the device on screen, with size as the padding around the
        // bounds.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, size));
    }

    /**
     * [点击处理事件]
     *
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_oil_ele_popup_canel:
                finish();
                break;
            case R.id.btn_oil_ele_popup_positive:
                if (RealTimePrompt != null && RealTimePrompt.isShowing()) {
                    RealTimePrompt.dismiss();
                }
                // The tracking time is read in minutes; an empty field means the default.
                String inputTime = edGroupName.getText().toString().toString().trim();
                if (TextUtils.isEmpty(inputTime)) {
                    // The default is 60 seconds of tracking, and the activity finishes after 60000
                    // ms.
                    SetTempTracking(60);
                    handler.postDelayed(runnable, 60 * 1000);// 定位和追踪超时
                } else {
                    // Fewer than 10 digits always fits in a long. Any non-digit text becomes -1
                    // and is rejected below.
                    long minutes = TextUtils.isDigitsOnly(inputTime) && inputTime.length() < 10 ? Long.parseLong(inputTime) : -1;
                    // The upper limit 35791394 (Integer.MAX_VALUE / 60) keeps minutes * 60 within
                    // int. For example, input 5 sends 300 seconds and finishes after 300000 ms.
                    // Input 0 sends 0 and finishes at once.
                    if (minutes >= 0 && minutes <= Integer.MAX_VALUE / 60) {
                        SetTempTracking((int) (minutes * 60));
                        // The multiplication is done in long, so the delay in milliseconds cannot
                        // overflow for any minutes value that passes the check.
                        handler.postDelayed(runnable, minutes * 60 * 1000);// 定位和追踪超时
                    } else CommonUtils.showToast(mContext, "输入内容有误!");
                }
                break;
            case R.id.iv_popup_oil_lookpwd:
                edGroupName.setText("");
                break;
            default:
                break;
        }
    }

    FBAllListener allListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int cmd, byte[] data) {
            try {
                if (cmd == 180) {
                    User.CardDataSync_newResponse deviceInfo = User.CardDataSync_newResponse
                            .parseFrom(data);
                    // Result 0 means success; any other code is shown as its error text, and the
                    // map is left unchanged.
                    if (deviceInfo.getResult().getNumber() == 0) {
                        MyApp.getInstance().setCurrentDevice(
                                deviceInfo.getCarInfo(0));// 设置当前设备信息
                        realLocation = CommonUtils.getLocation(deviceInfo.getCarInfo(0).getSomeinfo().getLat(),
                                deviceInfo.getCarInfo(0).getSomeinfo().getLon());
                        // Only the first car in the reply is used, matching the single IMEI that
                        // was sent.
                        updateMapDisplay(realLocation, deviceInfo.getCarInfo(0).getSomeinfo().getDirection());
                    } else {
                        CommonUtils.showToast(RealTimeActivity2.this, FBConstants.getErrorText(deviceInfo.getResult().getNumber()));
                    }
                } else if (cmd == 208) {
                    UserQuick.TemporaryTrackingControlResponse tempTracking = UserQuick.TemporaryTrackingControlResponse.parseFrom(data);
                    if (tempTracking.getCode().getNumber() == 0) {

                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Replies that fail to parse are only logged, and the map keeps its last state.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailResponse(String msg) {
        }
    };
    public void drawPolyline() {
        int strokewidth = 8;
        int color = Color.rgb(50, 205, 50);// 填充颜色
		// A line needs at least two points. The polyline is created once and after that only gets
		// its points replaced.
		if (followLat != null && followLat.size() >= 2) {
			if (polyline == null) {
				polyline = aMap
						.addPolyline(new PolylineOptions().addAll(followLat)
								.width(strokewidth).color(color));
			} else {
				polyline.setPoints(followLat);
			}
		}
	}
	public void cancelFollow() {
		// Empties the track and removes the drawn line from the map; it is called from onDestroy.
		followLat.clear();
		if (polyline != null) {
			polyline.remove();
		}
	}
}
