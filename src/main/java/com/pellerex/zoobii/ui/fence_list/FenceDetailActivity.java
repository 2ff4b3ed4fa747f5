/*
 * Lets the user create a geofence for the current device, or view and then edit a stored one, in
 * one of three modes held in fenceTypeState: 0 for a circle, 1 for an administrative region and 2
 * for a hand-drawn polygon. onCreate sets up the map and a GeoFenceClient, then reads an optional
 * "fence_info" bundle. Without the bundle it draws a new fence around the device's location. With
 * it, the stored fence is shown read-only until the save button is tapped once. Map taps, the
 * radius controls and the city popups edit shared state (fenceCircle, the polygon list and
 * cityFence), while region outlines arrive asynchronously in onGeoFenceCreateFinished and are
 * drawn from there. Saving checks the rules for the current mode, sends an add or modify request
 * through AllRequest, and allListener either finishes with RESULT_OK or, after a save prompted by
 * a device switch, resets the screen for the new device.
 */
package com.pellerex.zoobii.ui.fence_list;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.CityResult;
import com.pellerex.zoobii.interfas.DevResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.googlemap.common.FenceCityPopup;
import com.pellerex.zoobii.ui.googlemap.common.SecondCityPopup;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.ui.track.TrackPopupWindow;
import com.pellerex.zoobii.utils.AdministrativeArea;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as every map, location, geofence and click listener it needs, so
 * all callbacks land in the methods below and share its fields.
 */
public class FenceDetailActivity extends BaseActivity implements AMapLocationListener, LocationSource, AMap.OnMapClickListener, GeoFenceListener, View.OnClickListener, AMap.OnCameraChangeListener {
    /**
     * Rebuilt for each sub-list of points in drawPolygon; it only lives between building and
     * adding one region polygon.
     */
    private PolygonOptions polygonOption;

    private LinearLayout llFenceDetailGoBack;
    private TextView tvFenceDetailSave;
    private TextView tvFenceDetailTitlebarTitle;
    private RelativeLayout rlFenceDetailTitlebar;
    private EditText edFenceName;
    private TextView tvFenceAlarmType;
    private MapView mapView;
    private TextView tvFenceDetailFenceRadius;
    private TextView tvFenceDetailFencePlus;
    private SeekBar seekbarFenceDetailChangeRadius;
    private TextView tvFenceDetailFenceMinus;
    private TrackPopupWindow carPopup;
    /**
     * Alarm kind sent to the server through getAlarmId(). New fences start as Alarm_In_And_Out,
     * and the alarm-type popup replaces it.
     */
    private FenceAlarmType fenceType;
    private AMap gaoDeMap;
    /**
     * The one editable circle used in mode 0. Null means no circle is on the map; the radius
     * controls resize it and the save check in mode 0 needs it.
     */
    private Circle fenceCircle;
    /**
     * Location fields set in activate and cleared in deactivate; mListener being non-null is what
     * lets onLocationChanged act.
     */
    LocationSource.OnLocationChangedListener mListener;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;
    /**
     * Marker for the phone's own position. It is created on the first location fix and then only
     * moved.
     */
    private Marker myLocationMarker;

    /**
     * Filled by the device picker's callback and read by updateData, which makes it the app-wide
     * current device.
     */
    private User.CardInfo_new switchdevInfo;//用于设备改变对照当前的设备
    /**
     * Read from the current device's stored lat/lon. It is the centre of the default circle and
     * the point switchFence recentres on.
     */
    private LatLng carLatLng;//当前设备的位置
    private Marker carMarker;

    /**
     * Region name or keyword passed to addGeoFence and sent with save requests. clearData resets
     * it to "", and saving in region mode needs it to be non-empty.
     */
    private String cityFence;

    private TextView tvProvinceCity;
    private TextView tvCityDistrict;

    /**
     * Last region circle and polygon drawn. The full sets live in listCircle and listPolygon,
     * which clearData empties.
     */
    private Circle circle;
    private Polygon polygonCity;

    private RadioGroup radioGroup;
    private RadioButton rbCircular;
    private RadioButton rbPolygon;
    private RadioButton rbRegion;

    private LinearLayout llPolygonCancel;
    private TextView tvEliminate;
    private TextView tvRevoke;
    private RelativeLayout rlSetRadius;
    private LinearLayout llRegion;

    /**
     * Polygon vertices in tap order. Saving needs 3 to 50 of them, sent as "lon,lat" pairs joined
     * by ";".
     */
    private List<LatLng> polygon = new ArrayList<>();
    private Marker marker;
    /**
     * One marker per vertex, added as points are tapped or redrawn. getRidOfMarker always removes
     * them all.
     */
    private List<Marker> listMarker = new ArrayList<>();
    /**
     * Outline through the vertices, closed back to the first one; it is replaced each time
     * setDrawLine runs.
     */
    private Polyline polyline;

    /**
     * 0 circle, 1 region, 2 polygon. Decides what a map tap does, which save checks apply and
     * which fields the request carries.
     */
    private int fenceTypeState = 0;//当前围栏的模式
    /**
     * Comma-separated list of sub-cities, split into the entries of SecondCityPopup.
     */
    private String citySecond;//次级城市
    /**
     * Set when a save is started from the device-switch prompt. A successful add then clears the
     * name and switches device instead of finishing.
     */
    private boolean savaNoBack = false;
    private Prompt prompt;
    /**
     * False while a stored fence is only being shown. The map-tap handler, the radius buttons and
     * the popups all check it.
     */
    private boolean allowModify = true;//在编辑不能修改的情况下，是否能通过点击保存图标变为可以修改的状态

    /**
     * Every point of the region fences drawn so far, used by drawFence to fit the camera around
     * all of them.
     */
    private List<LatLng> listLatLon = new ArrayList<>();

    private List<Polygon> listPolygon = new ArrayList<>();
    private List<Circle> listCircle = new ArrayList<>();

    private GeoFenceClient fenceClient = null;

    private FenceAlarmTypePopup fenceAlarmTypePopup;
    /**
     * Colours used only for region outlines. The editable circle is drawn with its own colours in
     * setDrawCircle.
     */
    public static final int STROKE_COLOR = Color.argb(180, 63, 145, 252);
    public static final int FILL_COLOR = Color.argb(163, 118, 212, 243);
    public static final float STROKE_WIDTH = 5;
    /**
     * Null means a new fence. Otherwise it holds the stored fence's fields, and saving sends a
     * modify request for its "fid".
     */
    private Bundle editFence;
    private FenceCityPopup cityPopup;
    private SecondCityPopup secondCity;
    /**
     * Allows one retry of addGeoFence after a failure. cityResult resets it to false before each
     * new city request.
     */
    private boolean isRepaint = false;
    /**
     * One-shot switch: the next onCameraChangeFinish refits the camera around the circle and then
     * clears it.
     */
    private boolean flag = false;

    /**
     * Shared by both city popups: resultId 0 comes from the province list and 1 from the sub-city
     * list. Each choice first removes the overlays drawn for the previous region.
     */
    CityResult cityResult = new CityResult() {
        @Override
        public void result(int resultId, String city, String second) {
            clearData();
            if (resultId == 0) {
                citySecond = second;
                tvProvinceCity.setText(city);
                tvCityDistrict.setText("");
                // A first-level choice is requested at once when its name contains "市" or it has
                // no sub-cities. Otherwise cityFence stays "", so saving shows "请选择地区!" until a
                // sub-city is picked.
                if (city.contains("市") || TextUtils.isEmpty(second)) {
                    cityFence = city;
                    if (fenceClient != null) {
                        isRepaint = false;
                        fenceClient.addGeoFence(city, "");
                    }

                }
            } else if (resultId == 1) {
                tvCityDistrict.setText(city);
                cityFence = city;
                if (fenceClient != null) {
                    isRepaint = false;
                    // For this one name, the fixed string "210300" is passed to addGeoFence
                    // instead of the name itself.
                    if (city.equals("鞍山市")) {
                        fenceClient.addGeoFence("210300", "");
                    } else {
                        fenceClient.addGeoFence(city, "");
                    }

                }
            }

        }
    };
    private AllRequest allRequest;
    /**
     * Handles replies to both requests. dateType is the id given to setAllListener: 167 for an
     * add, 165 for a modify.
     */
    FBAllListener allListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int dateType, byte[] byte_data) {
            // The waiting dialog is closed before parsing, so it also closes when parsing throws.
            FenceDetailActivity.this.dismissWaitingDialog();
            try {
                if (dateType == 167) {
                    User.ResponseFenceSet responseFenceSet = User.ResponseFenceSet.parseFrom(byte_data);
                    int code = responseFenceSet.getCode().getNumber();
                    if (code == 0) {
                        CommonUtils.showToast(FenceDetailActivity.this, "添加成功");
                        // A save started from the device-switch prompt keeps the screen open, then
                        // updateData moves to the chosen device.
                        if (savaNoBack) {
                            edFenceName.setText("");
                            updateData();
                        } else {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } else {
                        CommonUtils.showToast(FenceDetailActivity.this, FBConstants.getErrorText(code));
                    }
                } else if (dateType == 165) {
                    User.SetFenceInfoResponse setFenceInfoResponse = User.SetFenceInfoResponse.parseFrom(byte_data);
                    int code = setFenceInfoResponse.getCode().getNumber();
                    if (code == 0) {
                        CommonUtils.showToast(FenceDetailActivity.this, "修改成功");
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        CommonUtils.showToast(FenceDetailActivity.this, FBConstants.getErrorText(code));
                    }
                }

            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailResponse(String resultStr) {
            FenceDetailActivity.this.dismissWaitingDialog();
            CommonUtils.showToast(FenceDetailActivity.this, resultStr);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; returning false skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_detail);
        bindView();

        // Starts forwarding the activity lifecycle to the MapView; onResume, onPause, onDestroy
        // and onSaveInstanceState below continue it.
        mapView.onCreate(savedInstanceState);
        if (gaoDeMap == null) {
            gaoDeMap = mapView.getMap();
            gaoDeMap.setMapType(AMap.MAP_TYPE_NORMAL);
            // With this activity as location source and my-location enabled, the map calls
            // activate, which starts the location client.
            gaoDeMap.setLocationSource(this);
            gaoDeMap.setMyLocationEnabled(true);
            gaoDeMap.setOnMapClickListener(this);
            gaoDeMap.setOnCameraChangeListener(this);
            UiSettings uiSettings = gaoDeMap.getUiSettings();
            uiSettings.setCompassEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            // The geofence client is used here only to fetch region outlines for drawing. Its
            // results come back in onGeoFenceCreateFinished.
            fenceClient = new GeoFenceClient(getApplicationContext());
            fenceClient.setGeoFenceListener(this);
            fenceClient.setActivateAction(1);
            // Keys read from this bundle: name, alarmType, typeState, radius, lat, lon, city,
            // polygon and fid.
            editFence = getIntent().getBundleExtra("fence_info");
            if (editFence == null) {
                fenceType = FenceAlarmType.Alarm_In_And_Out;
                flag = true;
                // Reads the device position, places its marker and rebuilds the drawing for
                // whichever mode button is checked.
                updateCarLocation();
                allowModify = true;
                tvFenceAlarmType.setTextColor(getResources().getColor(R.color.black));
                tvProvinceCity.setTextColor(getResources().getColor(R.color.black));
                tvCityDistrict.setTextColor(getResources().getColor(R.color.black));
                tvFenceDetailSave.setText("保存");

            } else {
                // Edit path: the fields are locked and the mode buttons hidden; the first tap on
                // "修改" unlocks everything except the mode.
                tvFenceDetailSave.setText("修改");
                allowModify = false;
                radioGroup.setVisibility(View.GONE);

                edFenceName.setEnabled(false);
                seekbarFenceDetailChangeRadius.setEnabled(false);
                edFenceName.setText(editFence.getString("name"));
                edFenceName.setSelection(editFence.getString("name").length());
                // Stored values 0 to 3 select the matching alarm enum and its label.
                switch (editFence.getInt("alarmType")) {
                    case 0:
                        fenceType = FenceAlarmType.Alarm_In;
                        tvFenceAlarmType.setText(FenceAlarmType.Alarm_In.getAlarmName());
                        break;
                    case 1:
                        fenceType = FenceAlarmType.Alarm_Out;
                        tvFenceAlarmType.setText(FenceAlarmType.Alarm_Out.getAlarmName());
                        break;
                    case 2:
                        fenceType = FenceAlarmType.Alarm_In_And_Out;
                        tvFenceAlarmType.setText(FenceAlarmType.Alarm_In_And_Out.getAlarmName());
                        break;
                    case 3:
                        fenceType = FenceAlarmType.Alarm_Close;
                        tvFenceAlarmType.setText(FenceAlarmType.Alarm_Close.getAlarmName());
                        break;
                }
                User.CardInfo_new cardInfo = MyApp.getInstance().getCurrentDevice();
                // Edit mode also centres its device marker on the current device's stored
                // position.
                carLatLng = CommonUtils.getLocation(cardInfo.getSomeinfo().getLat(),cardInfo.getSomeinfo().getLon());
                gaoDeMap.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .position(carLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_online)));
                fenceTypeState = editFence.getInt("typeState");
                if (fenceTypeState == 0) {
                    int editRaidus = editFence.getInt("radius");
                    seekbarFenceDetailChangeRadius.setProgress(editRaidus);
                    tvFenceDetailFenceRadius.setText("半径:" + editRaidus + "m");
                    // Stored coordinates arrive as strings. When either is empty no circle is
                    // drawn and the user is told to edit the fence.
                    if (!TextUtils.isEmpty(editFence.getString("lat")) && !TextUtils.isEmpty(editFence.getString("lon"))) {
                        flag = true;
                        Double lat = Double.valueOf(editFence.getString("lat"));
                        Double lon = Double.valueOf(editFence.getString("lon"));
                        LatLng editLatLng = new LatLng(lat, lon);
                        setDrawCircle(editLatLng, editRaidus);
                    } else {
                        CommonUtils.showToast(mContext, "请修改围栏!");
                    }

                } else if (fenceTypeState == 1) {
                    // setChecked fires the radio listener, which runs switchFence(1); that clears
                    // polygon markers and the circle and shows the region row.
                    rbRegion.setChecked(true);
                    rlSetRadius.setVisibility(View.GONE);
                    cityFence = editFence.getString("city");
                    // Fills the province and sub-city labels for the stored name; addGeoFence then
                    // fetches its outline for drawing.
                    citydDisplay(cityFence);
                    if (fenceClient != null) {
                        fenceClient.addGeoFence(cityFence, "");
                    }

                }

                if (fenceTypeState == 2) {
                    try {
                        // The stored value is JSON like {"Polygon":"116.1,39.9;116.2,39.8"}, with
                        // longitude first in each pair. It parses to LatLng(39.9,116.1) and
                        // LatLng(39.8,116.2). On a parse error, points added before the error stay
                        // in polygon.
                        JSONObject polJson = new JSONObject(editFence.getString("polygon"));
                        Object objPol = polJson.get("Polygon");
                        String stringArr = objPol.toString();
                        String[] splitPol = stringArr.split(";");
                        for (int i = 0; i < splitPol.length; i++) {
                            String[] latlon = splitPol[i].split(",");
                            polygon.add(new LatLng(Double.parseDouble(latlon[1]), Double.parseDouble(latlon[0])));

                        }
                        // The points are parsed before this call; the switchFence(2) it triggers
                        // clears region overlays but leaves the polygon list alone.
                        rbPolygon.setChecked(true);
                        rlSetRadius.setVisibility(View.GONE);

                        // Also fits the camera around all the points, with 30 px padding.
                        setPolygonArrMarker(polygon);//画点
                        setDrawLine(polygon);//画线
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }
        }
    }

    /**
     * Walks AdministrativeArea.CityInfo in order. The first entry whose provincial name equals
     * city sets only the province label. Otherwise the first entry whose municipal string contains
     * city sets the province, the sub-city label and citySecond. The municipal test is a substring
     * match, and when nothing matches the labels are left unchanged.
     */
    public void citydDisplay(String city) {
        try {
            JSONArray jsonArr = new JSONArray(AdministrativeArea.CityInfo);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject cityObj = jsonArr.optJSONObject(i);
                String provincial = cityObj.optString("provincial");
                String municipal = cityObj.optString("municipal");
                if (city.equals(provincial)) {
                    tvProvinceCity.setText(provincial);
                    return;
                }
                if (!TextUtils.isEmpty(municipal)) {
                    if (municipal.contains(city)) {
                        tvProvinceCity.setText(provincial);
                        citySecond = municipal;
                        tvCityDistrict.setText(city);
                        return;
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Re-reads the current device's position, moves the camera and device marker there, then
     * redoes the checked mode for the new location.
     */
    private void updateCarLocation() {
        User.CardInfo_new cardInfo = MyApp.getInstance().getCurrentDevice();//获取当前设备
        carLatLng = CommonUtils.getLocation(cardInfo.getSomeinfo().getLat(),cardInfo.getSomeinfo().getLon());
        seekbarFenceDetailChangeRadius.getProgress();
        gaoDeMap.moveCamera(CameraUpdateFactory.newLatLng(carLatLng));
        if (carMarker != null) {
            carMarker.setPosition(carLatLng);
        } else {
            carMarker = gaoDeMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(carLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_online)));
        }
        // The circle comes back at 500 m around the device, region mode also drops its labels and
        // overlays, and polygon mode drops every vertex.
        if (rbCircular.isChecked()) {
            fenceTypeState = 0;
            switchFence(0);
        } else if (rbRegion.isChecked()) {
            fenceTypeState = 1;
            switchFence(1);
            tvProvinceCity.setText("");
            tvCityDistrict.setText("");
            clearData();

        } else if (rbPolygon.isChecked()) {
            fenceTypeState = 2;
            switchFence(2);
            getRidOfMarker(true);
        }

    }

    /**
     * Looks up the views and attaches all listeners. onCreate relies on this running before it
     * touches any view.
     */
    private void bindView() {
        rlFenceDetailTitlebar = (RelativeLayout) this.findViewById(R.id.rl_fence_detail_titlebar);
        rlFenceDetailTitlebar.setBackgroundColor(getResources().getColor(R.color.main_color));
        llFenceDetailGoBack = (LinearLayout) this.findViewById(R.id.ll_fence_detail_go_back);
        tvFenceDetailSave = (TextView) this.findViewById(R.id.tv_fence_detail_save);
        tvFenceDetailTitlebarTitle = (TextView) this.findViewById(R.id.tv_fence_detail_titlebar_title);
        edFenceName = (EditText) this.findViewById(R.id.tv_fence_detail_input_fence_name);
        tvFenceAlarmType = (TextView) this.findViewById(R.id.tv_fence_detail_select_fence_alarm_type);
        mapView = (MapView) this.findViewById(R.id.mapview_fence_detail_content);
        tvFenceDetailFenceRadius = (TextView) this.findViewById(R.id.tv_fence_detail_fence_radius);
        tvFenceDetailFencePlus = (TextView) this.findViewById(R.id.tv_fence_detail_fence_plus);
        seekbarFenceDetailChangeRadius = (SeekBar) this.findViewById(R.id.seekbar_fence_detail_change_radius);
        tvFenceDetailFenceMinus = (TextView) this.findViewById(R.id.tv_fence_detail_fence_minus);
        tvProvinceCity = (TextView) findViewById(R.id.activity_fencedetail_tvProvinceCity);
        tvCityDistrict = (TextView) findViewById(R.id.activity_fencedetail_tvCityDistrict);
        rlSetRadius = (RelativeLayout) findViewById(R.id.activity_fencedetail_rlSetRadius);
        llRegion = (LinearLayout) findViewById(R.id.activity_fencedetail_llRegion);

        radioGroup = (RadioGroup) findViewById(R.id.activity_fencedetail_radioGroup);
        rbCircular = (RadioButton) findViewById(R.id.activity_fencedetail_rbCircular);
        rbPolygon = (RadioButton) findViewById(R.id.activity_fencedetail_rbPolygon);
        rbRegion = (RadioButton) findViewById(R.id.activity_fencedetail_rbRegion);

        // Also fires on programmatic setChecked, so every mode change, user-made or not, runs
        // switchFence and resets that mode's drawing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbCircular.getId() == checkedId) {
                    fenceTypeState = 0;
                    switchFence(0);
                } else if (rbRegion.getId() == checkedId) {
                    fenceTypeState = 1;
                    switchFence(1);
                } else if (rbPolygon.getId() == checkedId) {//多边形
                    fenceTypeState = 2;
                    switchFence(2);
                }
            }
        });
        llPolygonCancel = (LinearLayout) findViewById(R.id.activity_fencedetail_llPolygonCancel);
        tvEliminate = (TextView) findViewById(R.id.activity_fencedetail_tvEliminate);
        tvRevoke = (TextView) findViewById(R.id.activity_fencedetail_tvRevoke);


        // The title shows the device number, or "未设置" when it is empty. Tapping it opens the
        // device picker.
        if (!TextUtils.isEmpty(MyApp.getInstance().getCurrentDevice().getNumber())) {
            String imei = MyApp.getInstance().getCurrentDevice().getNumber();
            tvFenceDetailTitlebarTitle.setText(imei);
        } else {
            tvFenceDetailTitlebarTitle.setText("未设置");
        }
        llFenceDetailGoBack.setOnClickListener(this);
        tvFenceDetailSave.setOnClickListener(this);
        tvFenceDetailTitlebarTitle.setOnClickListener(this);
        tvFenceAlarmType.setOnClickListener(this);
        tvFenceDetailFencePlus.setOnClickListener(this);
        tvFenceDetailFenceMinus.setOnClickListener(this);
        tvProvinceCity.setOnClickListener(this);
        tvCityDistrict.setOnClickListener(this);
        tvEliminate.setOnClickListener(this);
        tvRevoke.setOnClickListener(this);

        seekbarFenceDetailChangeRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dropping the thumb at 0 snaps it to 500 m; every other value is used as it is,
                // so 300 stays 300.
                int progress = seekBar.getProgress();
                if (progress == 0) {
                    progress = 500;
                    seekBar.setProgress(500);
                }
                tvFenceDetailFenceRadius.setText("半径:" + progress + "m");
                // A stored circle without coordinates has no circle until the map is tapped.
                if (fenceCircle != null) {
                    fenceCircle.setRadius(progress);
                    adjustCamera(fenceCircle.getCenter(), progress);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_fence_detail_titlebar_title://选择车辆
                // A stored fence stays tied to its device, so switching is refused while one is
                // being edited.
                if (editFence != null) {
                    CommonUtils.showToast(this, "修改不能切换设备");
                    break;
                }
                List<User.CardInfo_new> devInfos = MyApp.getInstance().DevInfos;
                List<User.CardInfo_new> list = new ArrayList<>();
                // Only devices whose stored longitude or latitude is non-zero are offered in the
                // picker.
                for (User.CardInfo_new cardInfo : devInfos) {
                    if (Double.parseDouble(cardInfo.getSomeinfo().getLon()) != 0 || Double.parseDouble(cardInfo.getSomeinfo().getLat()) != 0) {
                        list.add(cardInfo);
                    }
                }
                carPopup = new TrackPopupWindow(this, list, new DevResult() {
                    @Override
                    public void result(int resultState, User.CardInfo_new cardInfo) {
                        // Keeps the choice, then getKeepPropt either asks whether to save the
                        // current drawing first or switches at once.
                        switchdevInfo = cardInfo;
                        getKeepPropt();
                    }
                });
                carPopup.showAtLocation(tvFenceDetailSave, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_fence_detail_select_fence_alarm_type://选择报警类型
                if (allowModify) {
                    fenceAlarmTypePopup = new FenceAlarmTypePopup(this, new OnSelectFenceTypeListener() {
                        @Override
                        public void onSelectFenceType(FenceAlarmType fenceAlarmType) {
                            fenceType = fenceAlarmType;
                            tvFenceAlarmType.setText(fenceAlarmType.getAlarmName());
                        }
                    });
                    fenceAlarmTypePopup.showAtLocation(tvFenceAlarmType, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.tv_fence_detail_fence_minus:
                if (allowModify) {
                    // Steps down by 500 with a floor of 500. For example, 1200 becomes 700, while
                    // 800 and 500 both become 500.
                    int progressMinu = seekbarFenceDetailChangeRadius.getProgress();
                    if (progressMinu <= 500) {
                        progressMinu = 500;
                    } else if (progressMinu - 500 < 500) {
                        progressMinu = 500;
                    } else {
                        progressMinu = progressMinu - 500;
                    }
                    if (fenceCircle != null) {
                        fenceCircle.setRadius(progressMinu);
                        adjustCamera(fenceCircle.getCenter(), progressMinu);
                    }
                    seekbarFenceDetailChangeRadius.setProgress(progressMinu);
                    tvFenceDetailFenceRadius.setText("半径:" + progressMinu + "m");
                }

                break;
            case R.id.tv_fence_detail_fence_plus:
                if (allowModify) {
                    // Steps up by 500 with a ceiling of 300000. For example, 1000 becomes 1500 and
                    // 299800 becomes 300000.
                    int progressPlus = seekbarFenceDetailChangeRadius.getProgress();
                    if (progressPlus + 500 > 300000) {
                        progressPlus = 300000;
                    } else {
                        progressPlus = progressPlus + 500;
                    }
                    if (fenceCircle != null) {
                        fenceCircle.setRadius(progressPlus);
                        adjustCamera(fenceCircle.getCenter(), progressPlus);
                    }
                    seekbarFenceDetailChangeRadius.setProgress(progressPlus);
                    tvFenceDetailFenceRadius.setText("半径:" + progressPlus + "m");
                }

                break;
            case R.id.ll_fence_detail_go_back://关闭当前页面
                finish();
                break;
            case R.id.tv_fence_detail_save://保存或修改围栏
                // In read-only edit mode, the first tap only unlocks editing and renames the
                // button. The mode buttons stay hidden, so the fence keeps its type.
                if (!allowModify) {
                    allowModify = true;
                    tvFenceDetailSave.setText("保存");
                    seekbarFenceDetailChangeRadius.setEnabled(true);
                    tvFenceAlarmType.setTextColor(getResources().getColor(R.color.black));
                    tvProvinceCity.setTextColor(getResources().getColor(R.color.black));
                    tvCityDistrict.setTextColor(getResources().getColor(R.color.black));
                    edFenceName.setEnabled(true);
                    break;
                }

                // A stored circle without coordinates has no circle until the map is tapped. The
                // radius is at least 500.
                if (fenceTypeState == 0 && fenceCircle == null) {
                    CommonUtils.showToast(mContext, "请修改围栏!");
                    break;
                }
                // Region mode needs a chosen region, and polygon mode needs 3 to 50 points; with 2
                // points the toast asks for at least 3.
                if (rbRegion.isChecked()) {//当这个选框勾中时
                    if (TextUtils.isEmpty(cityFence)) {
                        CommonUtils.showToast(mContext, "请选择地区!");
                        break;
                    }
                }else if(rbPolygon.isChecked()){
                    if (polygon == null) {
                        CommonUtils.showToast(mContext,"请设置多边形围栏!");
                        break;
                    } else if (polygon.size() <= 2) {
                        CommonUtils.showToast(mContext, "设置多边形围栏最少3个点");
                        break;
                    }else if (polygon.size() > 50) {
                        CommonUtils.showToast(mContext, "绘制点已超过最大限制数!(50)");
                        break;
                    }
                }

                // Permission, network and fence-name checks happen inside before any request is
                // sent.
                saveOrUpdateFenceInServer();

                break;
            case R.id.activity_fencedetail_tvProvinceCity://选择省市
                if (allowModify) {
                    try {
                        // The province popup is built from the same CityInfo JSON that
                        // citydDisplay searches.
                        JSONArray jsonArr = new JSONArray(AdministrativeArea.CityInfo);
                        cityPopup = new FenceCityPopup(mContext, jsonArr, cityResult);
                        cityPopup.showAtLocation(tvFenceAlarmType, Gravity.CENTER, 0, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case R.id.activity_fencedetail_tvCityDistrict:
                if (allowModify) {
                    if (TextUtils.isEmpty(tvProvinceCity.getText().toString())) {
                        CommonUtils.showToast(mContext, "请选择省/市!");
                        break;
                    }

                    // Sub-cities come from citySecond, so "A,B" becomes two popup entries; with
                    // none stored the user is told there are none.
                    if (!TextUtils.isEmpty(citySecond)) {
                        String[] citySplit = citySecond.split(",");

                        secondCity = new SecondCityPopup(mContext, citySplit, cityResult);
                        secondCity.showAtLocation(tvFenceAlarmType, Gravity.CENTER, 0, 0);
                    } else {
                        CommonUtils.showToast(mContext, "无下级城市!");
                    }
                }


                break;
            case R.id.activity_fencedetail_tvEliminate://清除多边形
                if (allowModify) {
                    getRidOfMarker(true);
                } else {
                    CommonUtils.showToast(mContext, "请点击修改!");
                }
                break;
            case R.id.activity_fencedetail_tvRevoke://撤销点
                if (allowModify) {

                    // Drops the last vertex, then redraws the markers for the rest. The outline
                    // only reappears once at least 2 points remain, and the redraw refits the
                    // camera.
                    if (polygon != null && polygon.size() > 0) {
                        getRidOfMarker(false);
                        if (polygon != null && polygon.size() > 0) {
                            setPolygonArrMarker(polygon);
                            setDrawLine(polygon);
                        }
                    } else {
                        CommonUtils.showToast(mContext, "没有可撤销数据");
                        break;
                    }
                } else {
                    CommonUtils.showToast(mContext, "请点击修改!");
                }

                break;
        }
    }

    /**
     * 清除地图上的围栏
     */
    public void clearData() {
        // The region overlays are removed only when the geofence client exists, but cityFence and
        // the point list are reset either way.
        if (fenceClient != null) {
            if (listPolygon != null) {
                for (int i = 0; i < listPolygon.size(); i++) {
                    listPolygon.get(i).remove();
                }
                listPolygon.clear();
            }

            if (listCircle != null) {
                for (int i = 0; i < listCircle.size(); i++) {
                    listCircle.get(i).remove();
                }
                listCircle.clear();
            }

        }

        cityFence = "";//重新选择省市时将原方案清除
        if (circle != null) {
            circle.remove();
        }
        if (polygonCity != null) {
            polygonCity.remove();
        }
        if (listLatLon != null) {
            listLatLon.clear();
        }
    }



    /**
     * 保存或修改围栏信息
     */
    private void saveOrUpdateFenceInServer() {
        // Checks run in order: admin rights, network, then a non-blank name. Only then does
        // editFence choose between add and modify.
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(this, "该账户无操作权限!");
        } else if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        } else if (TextUtils.isEmpty(edFenceName.getText().toString().trim())) {
            CommonUtils.showToast(MyApp.getInstance(), "请输入围栏名称!");
        } else {
            if (editFence == null) {

                requestAddFenceInServer();
            } else {
                //当前为修改
                requestModifyFenceInserver();
            }

        }

    }

    /**
     * 向服务器请求添加围栏
     */
    private void requestAddFenceInServer() {
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            CommonUtils.showToast(getApplicationContext(), "网络未连接,请检查网络后重试!");
        } else {
            showWaitingDialog(FenceDetailActivity.this, "正在添加...");
            String name = edFenceName.getText().toString().trim();
            // Any earlier request is cancelled and replaced, so only the newest request's listener
            // is registered.
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            allRequest.setAllListener(167, allListener);
            String imei = MyApp.getInstance().getCurrentDevice().getImei();
            // Modes other than the circle send "0" coordinates and range 0. The region name goes
            // in cityFence and the polygon in fance.
            String lat = "0";
            String lon = "0";
            String fance = "";
            int range = 0;
            if (fenceTypeState == 0) {//圆圈
                // Saving in mode 0 is blocked while fenceCircle is null, so its centre is
                // available here; the radius is read from the seek bar.
                LatLng latLng = fenceCircle.getCenter();
                lat = latLng.latitude + "";
                lon = latLng.longitude + "";
                range = seekbarFenceDetailChangeRadius.getProgress();
            } else if (fenceTypeState == 1) {//区域

            } else if (fenceTypeState == 2) {//多边形
                // Builds "lon,lat;lon,lat": points (39.9,116.1) and (39.8,116.2) give
                // {"Polygon":"116.1,39.9;116.2,39.8"}, which is the format onCreate parses back.
                StringBuffer stringbuff = new StringBuffer();
                for (int i = 0; i < polygon.size(); i++) {
                    if (i == 0) {
                        stringbuff.append(polygon.get(i).longitude + "," + polygon.get(i).latitude);
                    } else {
                        stringbuff.append(";" + polygon.get(i).longitude + "," + polygon.get(i).latitude);
                    }
                }
                String text = stringbuff.toString();
                fance = "{\"Polygon\":\"" + text + "\"}";
            }
            // cityFence is sent whatever the mode; after clearData it is "".
            allRequest.requestWithPackage2(AllRequestData.getAddFence(imei, name, fenceTypeState, fenceType.getAlarmId(), lat, lon, range, cityFence, fance));
        }
    }

    /**
     * 向服务器请求修改围栏
     */
    private void requestModifyFenceInserver() {
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            CommonUtils.showToast(getApplicationContext(), "网络未连接,请检查网络后重试!");
        } else {
            showWaitingDialog(FenceDetailActivity.this, "正在修改围栏...");
            String name = edFenceName.getText().toString().trim();
            String imei = MyApp.getInstance().getCurrentDevice().getImei();
            // Unlike the add request, unused coordinates default to "", and the city is sent only
            // in region mode.
            String lat = "";
            String lon = "";
            String fance = "";
            String city = "";
            int range = 0;

            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            allRequest.setAllListener(165, allListener);

            if (fenceTypeState == 0) {
                LatLng latLng = fenceCircle.getCenter();
                lat = latLng.latitude + "";
                lon = latLng.longitude + "";
                range = seekbarFenceDetailChangeRadius.getProgress();
            } else if (fenceTypeState == 1) {
                city = cityFence;
            } else if (fenceTypeState == 2) {

                StringBuffer stringbuff = new StringBuffer();
                for (int i = 0; i < polygon.size(); i++) {
                    if (i == 0) {
                        stringbuff.append(polygon.get(i).longitude + "," + polygon.get(i).latitude);
                    } else {
                        stringbuff.append(";" + polygon.get(i).longitude + "," + polygon.get(i).latitude);
                    }
                }
                String text = stringbuff.toString();
                fance = "{\"Polygon\":\"" + text + "\"}";
            }
            // The stored fence is identified by "fid". Note that this call takes lon before lat
            // and the alarm id after the range, unlike getAddFence.
            allRequest.requestWithPackage2(AllRequestData.updataFence(imei, name, editFence.getInt("fid"), fenceTypeState, lon, lat, range, fenceType.getAlarmId(), fance, city));
        }
    }

    /**
     * 由于Android终端操作系统整体限制，建议应用在UI生命周期调用对应周期，以免后台出现无法预知现象
     * 实现mapview的生命周期方法
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Besides destroying the map, this stops the location client and cancels any request still
        // pending.
        if (mapView != null) {
            mapView.onDestroy();
        }
        deactivate();
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Turns the radius into pixels at the current scale and projects the centre to the screen. It
     * offsets that screen point to get edge points, converts them back to coordinates and fits
     * bounds around them with 10 px padding. For example, 500 m at 2 m per pixel gives a 250 px
     * offset.
     */
    private void adjustCamera(LatLng centerLatLng, int radius) {
        float perPixelMeter = gaoDeMap.getScalePerPixel();//获取地图上每像素对应的米数
        int pixels = Math.round(radius / perPixelMeter);
        Projection projection = gaoDeMap.getProjection();
        Point centerPoint = projection.toScreenLocation(centerLatLng);

        Point pointRight = new Point(centerPoint.x + pixels, centerPoint.y);
        Point pointLeft = new Point(centerPoint.x - pixels, centerPoint.y);
        Point pointTop = new Point(centerPoint.x, centerPoint.y + pixels);
        Point pointButtom = new Point(centerPoint.x - pixels, centerPoint.y - pixels);

        LatLng rightLatlng = projection.fromScreenLocation(pointRight);
        LatLng leftLatlng = projection.fromScreenLocation(pointLeft);
        LatLng topLatlng = projection.fromScreenLocation(pointTop);
        LatLng buttomLatlng = projection.fromScreenLocation(pointButtom);
        // Any converted point whose latitude or longitude is not above 1 makes the camera fall
        // back to centring on the circle at the zoom CommonUtils.getZoom gives for the radius.
        if (rightLatlng.latitude > 1 && rightLatlng.longitude > 1) {
            if (leftLatlng.latitude > 1 && leftLatlng.longitude > 1) {
                if (topLatlng.latitude > 1 && topLatlng.longitude > 1) {
                    if (buttomLatlng.latitude > 1 && buttomLatlng.longitude > 1) {
                        LatLngBounds latLngBounds = LatLngBounds.builder().include(rightLatlng).include(centerLatLng).include(leftLatlng).include(topLatlng).include(buttomLatlng).build();
                        gaoDeMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
                    } else {
                        gaoDeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, CommonUtils.getZoom(radius)));
                    }
                } else {
                    gaoDeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, CommonUtils.getZoom(radius)));
                }
            } else {
                gaoDeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, CommonUtils.getZoom(radius)));
            }
        } else {
            gaoDeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, CommonUtils.getZoom(radius)));
        }


    }

    /**
     * 定位成功后回调函数   是实现aMap定位的响应，如果不响应的话 aMap定位图标（气泡）会处于一直转的状态
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Acts only while the map has activated the source. Fixes with an error code are logged,
        // and the rest update the phone's own marker.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                LatLng lastPoint = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // Fixes with a latitude or longitude at or below 0 are dropped without moving the
                // marker.
                if (aMapLocation.getLatitude() <= 0 || aMapLocation.getLongitude() <= 0) {
                    return;
                }
                addMyLocalMaker(lastPoint);
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // The client is created and started only once per activation, in high-accuracy mode;
        // deactivate nulls it so the next activation starts a fresh one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Also called from onDestroy; the null check lets it run when the map has already
        // deactivated the source.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 在地图上添加标注，用于标示当前位置
     */
    private void addMyLocalMaker(LatLng newLatLon) {
        if (newLatLon != null) {
            if (myLocationMarker == null) {
                myLocationMarker = gaoDeMap.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .position(newLatLon)
                        .draggable(false)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point)));//设置Marker的icon图标
            } else {
                myLocationMarker.setPosition(newLatLon);
            }
        }
    }

    /**
     * 地图点击事件回调
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Taps are ignored while the fence is read-only. In mode 0 a tap moves the circle there at
        // the current radius, in mode 2 it appends a vertex with its marker and redraws the
        // outline, and in mode 1 it does nothing.
        if (allowModify) {
            if (fenceTypeState == 0) {//圆圈闭包
                int progress = seekbarFenceDetailChangeRadius.getProgress();
                setDrawCircle(latLng, progress);
            } else if (fenceTypeState == 1) {//区域

            }
            if (fenceTypeState == 2) {//多边形
                polygon.add(latLng);
                setPolygonMarker(latLng);
                setDrawLine(polygon);

            }
        }

    }

    /**
     * rediobututton 选择事件
     *
     * @param pos 0、圆圈，1、区域，2、多边形
     */
    public void switchFence(int pos) {

        // Circle mode clears polygon points and region overlays, then draws a 500 m circle at
        // carLatLng and resets the radius controls and the region labels.
        if (pos == 0) {
            getRidOfMarker(true);
            clearData();//清除数据
            llRegion.setVisibility(View.GONE);
            rlSetRadius.setVisibility(View.VISIBLE);
            llPolygonCancel.setVisibility(View.GONE);
            setDrawCircle(carLatLng, 500);
            seekbarFenceDetailChangeRadius.setProgress(500);
            tvFenceDetailFenceRadius.setText("半径:500m");
            tvCityDistrict.setText("");
            tvProvinceCity.setText("");

        } else if (pos == 1) {
            // Region mode drops the polygon and the circle but does not call clearData, so region
            // overlays and labels already drawn stay.
            getRidOfMarker(true);
            if (fenceCircle != null) {
                fenceCircle.remove();
                fenceCircle = null;
            }
            llRegion.setVisibility(View.VISIBLE);
            rlSetRadius.setVisibility(View.GONE);
            llPolygonCancel.setVisibility(View.GONE);
        } else if (pos == 2) {
            // Polygon mode removes the circle and region overlays but keeps the vertex list, which
            // lets onCreate load stored points before switching.
            if (fenceCircle != null) {
                fenceCircle.remove();
                fenceCircle = null;
            }
            clearData();
            llRegion.setVisibility(View.GONE);
            rlSetRadius.setVisibility(View.GONE);
            llPolygonCancel.setVisibility(View.VISIBLE);
            tvCityDistrict.setText("");
            tvProvinceCity.setText("");
        }
        // Recentres on the device last, keeping the zoom; in circle mode this runs after
        // setDrawCircle has fitted the circle.
        if (carLatLng != null) {
            gaoDeMap.moveCamera(CameraUpdateFactory.newLatLng(carLatLng));
        }
    }

    /**
     * 切换选择时清除数据
     * <p/>
     * boolean : true 全部删除，false 只删除最后一个元素
     */
    public void getRidOfMarker(boolean bool) {
        // Always removes the outline and every vertex marker. true empties the point list, and
        // false removes only the last point, leaving the caller to redraw the rest.
        if (polyline != null) {
            polyline.remove();
        }
        for (int i = 0; i < listMarker.size(); i++) {
            listMarker.get(i).remove();
        }
        listMarker.clear();
        if (bool) {
            polygon.clear();
        } else {
            if (polygon != null && polygon.size() > 0) {
                polygon.remove(polygon.size() - 1);
            }
        }

    }

    /**
     * 设置画圆圈
     *
     * @param latLng
     */
    public void setDrawCircle(LatLng latLng, int radus) {
        // Reuses the existing circle when there is one and creates it otherwise. Either way the
        // camera is then fitted around it.
        if (fenceCircle != null) {
            fenceCircle.setCenter(latLng);
            fenceCircle.setRadius(radus);
        } else {
            fenceCircle = gaoDeMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(radus)
                    .fillColor(Color.argb(51, 0, 164, 228))
                    .strokeColor(getResources().getColor(R.color.main_color))
                    .strokeWidth(2));
        }
        adjustCamera(fenceCircle.getCenter(), radus);
    }

    /**
     * 根据集合画线
     *
     * @param polygon 坐标结合
     */
    public void setDrawLine(List<LatLng> polygon) {
        // With fewer than 2 points nothing is drawn. Otherwise the outline also returns to the
        // first point, so A, B, C draws A-B-C-A.
        if (polygon != null && polygon.size() < 2) {
            return;
        }
        if (polyline != null) {
            polyline.remove();
        }
        polyline = gaoDeMap.addPolyline((new PolylineOptions())
                .addAll(polygon)
                .add(polygon.get(0))
                .width(8)
                .color(color));
    }

    /**
     * 画多边闭包时算点的方法
     *
     * @param latLng
     */
    public void setPolygonMarker(LatLng latLng) {

        // Each tapped vertex gets a marker kept in listMarker, so getRidOfMarker can remove it
        // later.
        marker = gaoDeMap.addMarker(new
                MarkerOptions().position(latLng).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_polygon)));
        listMarker.add(marker);
    }

    /**
     * 撤销或者编辑多边形时将重新绘制的多边形与点的方法
     */
    public void setPolygonArrMarker(List<LatLng> polygonArr) {
        // Adds a marker for every point and fits the camera to them. Callers pass a non-empty
        // list: revoke checks the size, and onCreate reaches here only after at least one point
        // has parsed.
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < polygonArr.size(); i++) {
            b.include(polygonArr.get(i));

            marker = gaoDeMap.addMarker(new
                    MarkerOptions().position(polygonArr.get(i)).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_polygon)));
            listMarker.add(marker);
        }

        LatLngBounds bounds = b.build();
        gaoDeMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
    }

    /**
     * Enables or disables every child of the group according to flag.
     */
    private void setRadioGroup(RadioGroup radioGroup, boolean flag) {

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            (radioGroup.getChildAt(i)).setEnabled(flag);
        }
    }

    /**
     * 后台创建围栏成功回调
     * 创建围栏是异步的，需判断围栏是否创建成功
     */
    @Override
    public void onGeoFenceCreateFinished(final List<GeoFence> geoFenceList, int errorCode, String customId) {
        // Called by the geofence client once an addGeoFence request completes. Success draws every
        // returned fence, and a failure retries the same cityFence once.
        if (errorCode == 0) {
            // Drawing runs on the UI thread, where each fence adds overlays and moves the camera
            // and clearData empties the shared lists listCircle, listPolygon and listLatLon.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (GeoFence fence : geoFenceList) {
                        drawFence(fence);
                    }
                }
            });

        } else {
            // isRepaint limits this to one retry for each region choice, because cityResult sets
            // it back to false before each new request.
            if (fenceClient != null && isRepaint == false) {
                isRepaint = true;
                fenceClient.addGeoFence(cityFence, "");
            }
        }
    }

    /**
     * Types 0 and 2 are drawn as circles and types 1 and 3 as polygons. The camera is then fitted,
     * with 150 px padding, around all points gathered since the last clearData, not just this
     * fence's.
     */
    private void drawFence(GeoFence fence) {
        switch (fence.getType()) {
            case 0:
            case 2:
                drawCircle(fence);
                break;
            case 1:
            case 3:
                drawPolygon(fence);
                break;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < listLatLon.size(); i++) {
            builder.include(listLatLon.get(i));
        }

        LatLngBounds bounds = builder.build();
        gaoDeMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
    }

    /**
     * 绘制圆形
     *
     * @param fence
     */
    private void drawCircle(GeoFence fence) {
        // Records the circle for later removal and its centre for the camera fit.
        LatLng center = new LatLng(fence.getCenter().getLatitude(),
                fence.getCenter().getLongitude());
        circle = gaoDeMap.addCircle(new CircleOptions().center(center).radius(fence.getRadius())
                .strokeColor(STROKE_COLOR).fillColor(FILL_COLOR)
                .strokeWidth(STROKE_WIDTH));
        listCircle.add(circle);
        listLatLon.add(center);
    }

    /**
     * Each sub-list becomes its own polygon, and every vertex is added to listLatLon. An empty
     * point list draws nothing.
     */
    private void drawPolygon(GeoFence fenceList) {
        List<List<DPoint>> pointList = fenceList.getPointList();
        if (pointList == null || pointList.isEmpty()) {
            return;
        }
        for (List<DPoint> subList : pointList) {
            List<LatLng> lst = new ArrayList<LatLng>();
            polygonOption = new PolygonOptions();

            for (DPoint point : subList) {
                lst.add(new LatLng(point.getLatitude(), point.getLongitude()));
                listLatLon.add(lst.get(lst.size() - 1));
            }
            polygonOption.addAll(lst);

            polygonOption.strokeColor(STROKE_COLOR).strokeWidth(STROKE_WIDTH).fillColor(FILL_COLOR);
            polygonCity = gaoDeMap.addPolygon(polygonOption);
            listPolygon.add(polygonCity);
        }
    }

    /**
     * Outline colour for setDrawLine; as a field initializer it is set when the activity is
     * created, before any drawing.
     */
    int color = Color.rgb(50, 205, 50);//多边形连线颜色

    /**
     * Required by the camera listener interface; only the finish event is used.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /*地图状态改变结束回调接口
      */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Runs once after the first camera settle for a new fence, or for a stored circle, and
        // refits the view around the circle.
        if (flag) {
            flag = false;
            if (fenceCircle != null) {
                adjustCamera(fenceCircle.getCenter(), seekbarFenceDetailChangeRadius.getProgress());
            }
        }
    }

    /**
     * Decides whether the current drawing counts as unsaved before a device switch. A circle
     * counts when its radius is not 500, a region when polygons are drawn, and a polygon when at
     * least 3 vertex markers exist. A circle moved but left at 500 m switches without asking.
     */
    private void getKeepPropt() {
        boolean isSavePropt = false;
        if (rbCircular.isChecked()) {
            int progressMinu = seekbarFenceDetailChangeRadius.getProgress();
            if (fenceCircle != null) {
                if (progressMinu == 500) {
                } else {
                    isSavePropt = true;
                }
            }
        } else if (rbRegion.isChecked()) {
            if (listCircle != null && listPolygon != null && listPolygon.size() > 0) {
                isSavePropt = true;
            }
        }
        if (rbPolygon.isChecked()) {
            if (listMarker != null && listMarker.size() >= 3) {
                isSavePropt = true;
            }
        }
        if (isSavePropt) {
            prompt = new Prompt(this, "是否保存围栏信息!", new DeletePromptResult() {
                @Override
                public void result(boolean isDelete) {
                    // "Yes" goes through the normal save click, with all its checks. The switch
                    // then happens only after a successful add, in allListener; if a check fails,
                    // the device is not switched.
                    if (isDelete) {
                        savaNoBack = true;
                        tvFenceDetailSave.performClick();
                    } else {
                        updateData();
                    }
                }
            });
            prompt.showAtLocation(tvFenceDetailTitlebarTitle, Gravity.CENTER, 0, 0);
        } else {
            updateData();
        }

    }

    /**
     * Makes the picked device current app-wide, shows its number or "未设置", and rebuilds the marker
     * and fence drawing around it. switchdevInfo is only set by the picker callback, which is the
     * only route into this method.
     */
    public void updateData() {
        /**
         * 1.将popu中选择的车辆复制给全局
         */
        MyApp.getInstance().setCurrentDevice(switchdevInfo);
        if (!TextUtils.isEmpty(switchdevInfo.getNumber())) {
            tvFenceDetailTitlebarTitle.setText(switchdevInfo.getNumber());
        } else {
            tvFenceDetailTitlebarTitle.setText("未设置");
        }
        updateCarLocation();
    }


}
