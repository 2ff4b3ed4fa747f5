/*
 * Shows the current device (the car) on a Google map next to the phone's own position, reports the
 * distance between them, and offers hand-off to external navigation apps. onCreate inflates the
 * layout, starts the asynchronous map load and runs bindView, which caches device info, builds the
 * full-screen choice popup and wires every clickable view to onClick. When the map arrives,
 * onMapReady places the car marker, reads the phone's last location into myLocaion through
 * gpsLocation, formats the distance and calls zoomMap, which adds the phone marker. Each onResume
 * re-checks that location services are on.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.lbsapi.tools.CoordinateConverter;
import com.baidu.lbsapi.tools.Point;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.navigation.RoutePlanningActivity;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.googlemap.common.GoogleLocation;
import com.pellerex.zoobii.ui.googlemap.common.GoogleMapUtils;
import com.pellerex.zoobii.utils.CommonUtils;

import java.net.URISyntaxException;
import java.util.Locale;

public class GoogleFollowCarActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {
    private GoogleMap googleMap;
    private Marker myLocationMarker;
    private BitmapDescriptor gps_peo;
    private TextView tvDistance, tvAddress;
    /**
     * Rebuilt by zoomMap each time it runs with a usable phone position.
     */
    private LatLngBounds bounds;
    /**
     * Band value chosen by calcuteSize; it starts at the value for distances up to 5000.
     */
    private int size = 120;
    private LinearLayout llOnekey;
    /**
     * Snapshot of the current device's info taken in bindView; the navigation branches in onClick
     * read its coordinates.
     */
    User.CardSomeInfo_new devInfo;
    /**
     * Phone position set by gpsLocation; it stays null until a non-empty location string is read.
     */
    LatLng myLocaion;
    /**
     * Full-screen popup listing navigation apps; its buttons share this activity's onClick.
     */
    PopupWindow mapChoice;
    private TextView tvCancel, tvNavGaode, tvNavBaidu, tvNavTenxun, tvNavLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_followcar);
        super.init("实时追车", false, "");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_followcar_googleMap);
        // The map arrives later through onMapReady, so nothing before that may touch googleMap.
        mapFragment.getMapAsync(this);
        bindView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Reads the device info again rather than using the field set in bindView, so the marker
        // uses the device current at map-ready time.
        User.CardSomeInfo_new devInfo = MyApp.getInstance().getCurrentDevice().getSomeinfo();
        // The raw coordinates go through GoogleMapUtils before being used as a map position.
        LatLng location = GoogleMapUtils.getGoogleLocation(devInfo.getLat(), devInfo.getLon());
        // Anchor 0.5,0.5 centres the car icon on the point instead of the default bottom-centre.
        this.googleMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(location)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_online)));
        // Must run before the distance and zoom steps because it is what fills myLocaion.
        gpsLocation();
        // The result is treated as metres: 2345.6 gives "2.35" kilometres below, and 850 gives
        // "850.00" metres.
        double distance = GoogleMapUtils.toRadiusMeters(location, myLocaion);
        if (distance >= 1000) {
            // Locale.CHINA keeps a dot as the decimal separator whatever the device locale.
            tvDistance.setText(String.format(Locale.CHINA, "人车相距约%.2f公里", distance / 1000));
        } else {
            tvDistance.setText(String.format(Locale.CHINA, "人车相距约%.2f米", distance));
        }
        // With no usable phone position, zoomMap just centres on the car.
        zoomMap(myLocaion, location);
    }

    /**
     * Expects a "first,second" string and passes the parts in that order to getGoogleLocation; an
     * empty string leaves myLocaion unchanged.
     */
    public void gpsLocation() {
        String l = GoogleLocation.getLocation(mContext);
        if (!TextUtils.isEmpty(l)) {
            String[] split = l.split(",");
            myLocaion = GoogleMapUtils.getGoogleLocation(split[0], split[1]);
        }
    }

    private void bindView() {
        devInfo = MyApp.getInstance().getCurrentDevice().getSomeinfo();
        tvDistance = (TextView) findViewById(R.id.activity_googlefollow_tvdistance);
        tvAddress = (TextView) findViewById(R.id.activity_googlefollow_tvaddress);
        llOnekey = (LinearLayout) findViewById(R.id.activity_googlefollow_llOnkey);
        gps_peo = BitmapDescriptorFactory.fromResource(R.drawable.gps_point);
        // Inflated with no parent so the popup can own the view; measure(0, 0) uses unspecified
        // specs to compute its natural size.
        View auGroup = LinearLayout.inflate(mContext, R.layout.map_navigation, null);
        auGroup.measure(0, 0);
        mapChoice = new PopupWindow(auGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mapChoice.setOutsideTouchable(true);
        // Focusable so the popup takes key input such as Back while it is showing.
        mapChoice.setFocusable(true);
        mapChoice.setContentView(auGroup);
        mapChoice.setBackgroundDrawable(null);
        tvNavGaode = (TextView) auGroup.findViewById(R.id.navigation_tvgaode);
        tvNavBaidu = (TextView) auGroup.findViewById(R.id.navigation_tvbaidu);
        tvNavTenxun = (TextView) auGroup.findViewById(R.id.navigation_tvtenxun);
        tvNavLocal = (TextView) auGroup.findViewById(R.id.navigation_tvlocal);
        tvCancel = (TextView) auGroup.findViewById(R.id.navigation_tvcancel);
        // Every clickable view, on the screen and in the popup, routes to the single onClick
        // switch.
        llOnekey.setOnClickListener(this);
        tvNavGaode.setOnClickListener(this);
        tvNavBaidu.setOnClickListener(this);
        tvNavTenxun.setOnClickListener(this);
        tvNavLocal.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // The address line is filled only when the device reports a non-empty address; otherwise
        // the layout's text stays.
        if (MyApp.getInstance().getCurrentDevice() != null && !TextUtils.isEmpty(MyApp.getInstance().getCurrentDevice().getSomeinfo().getAddr())) {
            // 当前位置
            String addr = MyApp.getInstance().getCurrentDevice().getSomeinfo().getAddr();
            tvAddress.setText("地址:" + addr);
        }
    }

    private void gpsClosePrompt() {
        // Called from each onResume, so the prompt comes back after returning from settings while
        // location is still off.
        if (!CommonUtils.isOPenGPS(GoogleFollowCarActivity.this)) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(GoogleFollowCarActivity.this);
            builder1.setTitle("提示");
            builder1.setMessage("GPS定位权限未打开,请前往设置");
            builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system location settings screen by its action string.
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
                }
            });
            // With a null listener, Cancel just closes the dialog.
            builder1.setNegativeButton("取消", null);
            builder1.create().show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gpsClosePrompt();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 添加我的位置
     */
    private void addMyLocalMaker(LatLng latLng) {

        // A null position is ignored, leaving any existing marker where it was.
        if (latLng != null) {

            // One marker is reused and moved, so repeated calls never stack duplicates; zIndex 1
            // draws it above markers at the default 0, such as the car.
            if (myLocationMarker != null && latLng != null) {
                myLocationMarker.setPosition(latLng);
            } else {
                myLocationMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                        .draggable(false).icon(gps_peo).zIndex(1));
            }
        }

    }

    /**
     * Maps a distance in metres to a band value stored in size; for example 7500 falls in the
     * second band and sets 150, and 60000 sets 180.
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

    private void zoomMap(LatLng point1, LatLng point2) {
        // A null position or a zero coordinate counts as no fix. The camera then centres on the
        // car at the close zoom 18, and no phone marker is added.
        if (point1 == null || point1.latitude == 0d || point1.longitude == 0d) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point2, 18));
            return;
        }

        addMyLocalMaker(point1);
        // The bounds cover both points plus a point 0.01 degrees north and east of point2; for
        // example, a car at 29.50,106.65 adds 29.51,106.66.
        if (point1.latitude < point2.latitude)
            bounds = new LatLngBounds.Builder()
                    .include(point1)
                    .include(point2)
                    .include(new LatLng(point2.latitude + 0.01, point2.longitude + 0.01))
                    .build();
        else
            bounds = new LatLngBounds.Builder()
                    .include(point1)
                    .include(point2)
                    .include(new LatLng(point2.latitude + 0.01, point2.longitude + 0.01))
                    .build();

        // The camera centres on the car at zoom 12, whatever the distance.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point2, 12));//地图缩放级别
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_googlefollow_llOnkey:
                // 导航
                if (!mapChoice.isShowing()) {
                    // Anchored at the top-left with no offset; since the popup is match-parent, it
                    // covers the whole window.
                    mapChoice.showAtLocation(tvDistance, Gravity.NO_GRAVITY, 0, 0);
                }
                // Labels are refreshed on every opening, so any change in install state since the
                // last opening shows up.
                UserPrompt();
                CommonUtils.isPkgInstalled(mContext, "com.autonavi.minimap");
                break;
            case R.id.navigation_tvgaode:   // 高德
                // Each app branch dismisses the popup first, so it is gone whether the launch
                // succeeds or not.
                ClosePopou();
                if (CommonUtils.isPkgInstalled(mContext, "com.autonavi.minimap")) {
                    try {
                        // The device's raw latitude and longitude go into the app's navigation URI
                        // unchanged, and the launch is pinned to that package.
                        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://navi?sourceApplication=卓比&lat=" + devInfo.getLat() + "&lon=" + devInfo.getLon() + "&dev=0"));
                        intent.setPackage("com.autonavi.minimap");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.showToast(mContext, "您尚未安装高德地图");
                    // When the app is missing, a toast is shown and the store page for that
                    // package is opened.
                    CheckMap("com.autonavi.minimap");
                }
                break;
            case R.id.navigation_tvbaidu:   // 百度
                ClosePopou();
                if (CommonUtils.isPkgInstalled(mContext, "com.baidu.BaiduMap")) {
                    try {
                        // Point takes longitude as x and latitude as y. The Baidu library
                        // converter is given the GCJ02 type, and the URI below writes y before x,
                        // so latitude comes first.
                        Point point = new Point(Double.valueOf(devInfo.getLon()), Double.valueOf(devInfo.getLat()));
                        Point pointLL = CoordinateConverter.converter(CoordinateConverter.COOR_TYPE.COOR_TYPE_GCJ02, point);
                        // Intent.getIntent parses the intent: URI, which names the scheme and
                        // target package, and throws URISyntaxException when the URI is malformed.
                        Intent intent = Intent.getIntent("intent://map/navi?" + "location=" + pointLL.y + "," + pointLL.x + "&" + "src=thirdapp.navi.示例科技.卓比" + "#" + "Intent;scheme=bdapp;" + "package=com.baidu.BaiduMap;end");
                        startActivity(intent); // 启动调用
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.showToast(mContext, "您尚未安装百度地图");
                    CheckMap("com.baidu.BaiduMap");
                }
                break;
            case R.id.navigation_tvtenxun:  // 腾讯
                ClosePopou();
                if (CommonUtils.isPkgInstalled(mContext, "com.tencent.map")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.DEFAULT");
                        // The destination is sent as latitude,longitude without conversion; the
                        // destination label is a fixed string.
                        Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&to=我的目的地&tocoord=" + devInfo.getLat() + "," + devInfo.getLon());
                        intent.setData(uri);
                        intent.setPackage("com.tencent.map");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.showToast(mContext, "您尚未安装腾讯地图");
                    CheckMap("com.tencent.map");
                }
                break;
            case R.id.navigation_tvlocal:   // 本地
                ClosePopou();
                // The in-app route screen is started with no extras.
                Intent toedit = new Intent(this, RoutePlanningActivity.class);
                startActivity(toedit);
                break;
            case R.id.navigation_tvcancel:  // 取消
                ClosePopou();
                break;
        }
    }

    /**
     * Does nothing when the popup is absent or already hidden.
     */
    public void ClosePopou() {
        if (mapChoice != null && mapChoice.isShowing()) {
            mapChoice.dismiss();
        }
    }

    /**
     * Runs one package check per label; each label gets the not-installed suffix when its package
     * is absent.
     */
    public void UserPrompt() {
        if (!CommonUtils.isPkgInstalled(mContext, "com.autonavi.minimap")) {
            tvNavGaode.setText("高德地图(未安装)");
        } else {
            tvNavGaode.setText("高德地图");
        }
        if (!CommonUtils.isPkgInstalled(mContext, "com.baidu.BaiduMap")) {
            tvNavBaidu.setText("百度地图(未安装)");
        } else {
            tvNavBaidu.setText("百度地图");
        }
        if (!CommonUtils.isPkgInstalled(mContext, "com.tencent.map")) {
            tvNavTenxun.setText("腾讯地图(未安装)");
        } else {
            tvNavTenxun.setText("腾讯地图");
        }
    }

    /**
     * Opens the market details page for packageName; this relies on a store app handling market:
     * URIs.
     */
    public void CheckMap(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        mContext.startActivity(intent);
    }
}
