/*
 * Shows the user's tracked devices on a Google map, alongside a filterable device list, a search
 * popup, a control-center menu grid and one custom info window for the selected marker. The map
 * arrives asynchronously in onMapReady, which creates the marker maps, finds most views and wires
 * listeners. After that, HomeActivity pushes data through updateUI or updateUI4Background. Both
 * split MyApp.DevInfos into online, parking and offline lists and redraw markers through
 * addAllDevicesToMap. The selected device lives in MyApp's current device, which marker clicks,
 * list and search picks, menu actions and requests all read or write. Most device requests go
 * through one shared allListener, which branches on the integer tag given to setAllListener.
 */
package com.pellerex.zoobii.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.DevExpandableListAdapter;
import com.pellerex.zoobii.adapter.DevSearchAdapter;
import com.pellerex.zoobii.adapter.FBDevicelistAdapter;
import com.pellerex.zoobii.adapter.MenuMapAdapter;
import com.pellerex.zoobii.bean.AlertBean;
import com.pellerex.zoobii.bean.CutIconSelectBean;
import com.pellerex.zoobii.bean.DeviceLocationInfoBean;
import com.pellerex.zoobii.entity.MenuListBean;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.ask_record_new.RecordExpandActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceAddInfoActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceDetailActivity;
import com.pellerex.zoobii.ui.fence_list.FenceListActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleFollowCarActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleRealTimeActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleSteetActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleTrackPlayActivity;
import com.pellerex.zoobii.ui.googlemap.common.GoogleLocation;
import com.pellerex.zoobii.ui.googlemap.common.GoogleMapUtils;
import com.pellerex.zoobii.ui.googlemap.infowindow.MapWrapperLayout;
import com.pellerex.zoobii.ui.googlemap.infowindow.OnInfoWindowElemTouchListener;
import com.pellerex.zoobii.ui.googlemap.infowindow.OnInfoWindowElemTouchListenerEx;
import com.pellerex.zoobii.ui.history_list.HistoryListActivity;
import com.pellerex.zoobii.ui.login.LoginActivity;
import com.pellerex.zoobii.ui.oil_electronic.OilElectronicControlActivity;
import com.pellerex.zoobii.ui.params_setting.ParamsSettingActivity;
import com.pellerex.zoobii.ui.perion_location.LocationModeActivity;
import com.pellerex.zoobii.ui.perion_location.OnTimerActivity;
import com.pellerex.zoobii.ui.perion_location.OnTimerMode;
import com.pellerex.zoobii.ui.perion_location.PerionLocationListActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.ui.push_setting.PushSettingActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.Constants;
import com.pellerex.zoobii.utils.ControlCenterUtils;
import com.pellerex.zoobii.utils.DateUtils;
import com.pellerex.zoobii.utils.DevInfoMethod;
import com.pellerex.zoobii.utils.DeviceUtils;
import com.pellerex.zoobii.utils.FunctionType;
import com.pellerex.zoobii.utils.GpsUtils;
import com.pellerex.zoobii.utils.ToastUtil;
import com.pellerex.zoobii.utils.ToastUtils;
import com.pellerex.zoobii.view.CustomProgressDialog;
import com.pellerex.zoobii.weight.AlertAppDialog;
import com.pellerex.zoobii.weight.BreakdownExamineDialog;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the map's info-window adapter and as its listener for clicks, marker clicks,
 * camera changes and my-location changes, all inside onMapReady. Entry points such as updateUI,
 * onClick and getInfoContents use views and maps that onMapReady creates, so they expect it to
 * have run.
 */
public class GoogleFragment extends Fragment implements IMapFragment, OnMapReadyCallback, View.OnClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationChangeListener {

    /**
     * Request code for the parameter-settings screen. onActivityResult only reacts when this code
     * comes back with RESULT_OK, and then reloads the device list through HomeActivity.
     */
    private static final int INTENT_PARAMS_SET = 10;
    private HomeActivity homeActivity = null;

    private View mapLayout;
    private Gson gson;

    // 设备分组 组总
    public int stateIndex = 0; // 0：全部   1：在线    2：静止    3：离线
    /**
     * These lists are rebuilt from MyApp.DevInfos on every updateUI call. State 1 goes to the
     * online list, state 2 to the parking list, and any other state to the offline list. The flat
     * ListView shows one of them when stateIndex is 1, 2 or 3, and the IMapFragment accessors
     * below index straight into them.
     */
    public List<UserQuick.DeviceInfo> onLineList = new ArrayList<>();
    public List<UserQuick.DeviceInfo> onParkingList = new ArrayList<>();
    public List<UserQuick.DeviceInfo> onOffList = new ArrayList<>();

    private TextView add_dev;
    private ListView listview;
    private ExpandableListView lvGroupDev;
    private View addButton;
    private LinearLayout ll_Control, ll_shishizuizong, ll__weilanshezhi, ll_map_fragment_devices;
    private ImageView iv_skidbar, iv_historynotice, ivDownArrow;
    private FBDevicelistAdapter deviceListAdapter;

    private boolean isLocalFirstTime;
    private PopupWindow controlcenter;
    private GridView gridViewMenu;    // 控制中心GridView
    private MenuMapAdapter menuAdapter;
    private Prompt prompt;
    private String disfunction;

    private boolean haveDownloadMap = false;
    /**
     * First visible position of the grouped list, saved when scrolling stops. SetExpandableUpdata
     * restores it after it swaps in a new adapter, so the list does not jump back to the top on
     * every refresh.
     */
    private int groupScrollState = 0;

    /**
     * Holds the latest shared request. Most senders cancel the previous one before creating a new
     * one, so a later command replaces an earlier one that has not finished. The base-station
     * switch calls use their own local AllRequest instead.
     */
    private AllRequest allRequest;
    /**
     * initBitmap fills this list in the order offline, online, dormant, so index 0 is offline, 1
     * is online and 2 is dormant.
     */
    private List<BitmapDescriptor> deviceStatus = new ArrayList<>();
    /**
     * Starts at 14 and is overwritten on every camera change. Later jumps to a device or to the
     * user therefore keep whatever zoom the user last chose.
     */
    private float mZoom = 14;

    /**
     * Results shown in the search popup. The text watcher rebuilds this list on every edit, and
     * the clear button refills it with every device.
     */
    public List<UserQuick.DeviceInfo> devSearchInfo = new ArrayList<>();
    private PopupWindow searchPopu;
    private EditText edUser;
    private ImageView ivDel;
    private TextView tvCancel;
    private ListView lvSearch;
    private TextView tvPrompt;
    private DevSearchAdapter searchAdapter;

    private TextView tvWhole, tvOnline, tvParking, tvOffline, tvOrganizeName;
    /**
     * The four filter tabs in the order all, online, parking, offline. getTextColor treats index 0
     * as the tab that shows the grouped expandable list instead of the flat list.
     */
    private TextView[] devState;

    // 设备标注 组总
    private CustomProgressDialog progressDialog;
    /**
     * Device markers keyed by IMEI. Each marker's title is also its IMEI, which is how
     * getInfoContents and onMarkerClick find the device again. The map is created in onMapReady
     * and cleared together with googleMap.clear().
     */
    private HashMap<String, Marker> deviceMarkerHashMap;
    /**
     * Latest DeviceInfo for each IMEI that has a marker. addAllDevicesToMap refreshes it on each
     * pass, so info-window lookups by marker title see current state.
     */
    private Map<String, UserQuick.DeviceInfo> devInfo;
    private View deviceListContainer;
    /**
     * The marker whose info window is open, or that was last selected. Map clicks,
     * addAllDevicesToMap and doSelectMaker hide or replace it before choosing another.
     */
    private Marker currentMarker;

    /**
     * Views inside the single shared info window, filled by initInfoWindow. getInfoContents
     * rewrites them for whichever marker is being shown.
     */
    private TextView tvPlate = null;
    private ImageView ivLocation = null;
    private TextView tvSatellite = null;
    private ImageView ivSignal = null;
    private TextView tvSignal = null;
    private ImageView ivEle = null;
    private LinearLayout llAcc = null;
    private LinearLayout llSpeed = null;
    private TextView tvAcc = null;
    private TextView tvSpeed = null;
    private TextView tvTXTime = null;
    private TextView tvLocationTime = null;
    private TextView tvMonitor = null;
    private TextView tvmileage = null;
    private TextView tvParkingTime = null;
    private TextView tvAddr = null;
    private TextView tvAddrEx = null;
    private TextView tvCarchase = null;
    private TextView tvTrack = null;
    private TextView tvDetail = null;

    private LinearLayout tvLinearLayout = null;

    /**
     * Wraps the map so that touches on child views of the rendered info window can reach their
     * touch listeners. onMapReady sets it up with a 60 dp vertical offset.
     */
    private MapWrapperLayout mapWrapperLayout;
    private ViewGroup infoWindow;

    private LinearLayout llFuzzySearch, llRefresh, llPeoCar, llTraffic, llWeixingtu, llStreet, llPush, llJizhanSwitch;
    private ImageView ivenlarge, ivnarrow, ivPush, ivJizhanSwitch;
    private ImageView ivWeixingtu, ivTraffic, ivPeoCar, ivSearch;
    private TextView tvRefresh, tvPeoCar;
    private MarkerOptions markerOption;

    private GoogleMap googleMap;
    /**
     * Marker for the phone's own position. It is reset to null whenever the map is cleared, so
     * that addMyLocalMaker adds a new one instead of moving a removed one.
     */
    private Marker myLocationMarker;
    private BitmapDescriptor gps_peo, carOnLine, carOffline, carDormant;
    /**
     * mylocation is the user's position, possibly converted for the satellite map. target is the
     * camera centre reported by onCameraChange, which the zoom buttons and the refresh button use.
     */
    private LatLng mylocation, target;
    private double[] mylocationWGS84;

    /**
     * Click throttles in milliseconds. refreshTime limits the refresh button to one request per
     * 5000 ms. system_time limits the satellite toggle to once per 2500 ms. keyPressTime limits
     * getAlarmSetMessage to once per 3000 ms.
     */
    private long refreshTime = 0;
    private long system_time;
    private long keyPressTime = 0;
    /**
     * True while currentMarker's info window is considered open. onMapClick only hides the window
     * and clears the selection when this is set.
     */
    private boolean isShowInfoWindows = false; // 是否显示底部弹窗
    /**
     * Tells the tag-34 device-mode response which follow-up to run. onMenuSleepWakeup sets it to 1
     * before requestDevMode, value 0 selects the recording branch, and the response handler resets
     * it to -1 after use.
     */
    private int isA6S_E_One_Key = -1; // 0：远程录音  1：一键休眠/唤醒

    /**
     * Address text cache for the info window, shared by every way of selecting a device.
     */
    private GoogleAddressTrams googleAddressTrams = new GoogleAddressTrams();
    /**
     * When true, the camera is centred on the user. moveCameraEx then skips every update, so
     * device refreshes and selections do not pull the view away from the user.
     */
    private boolean isMyLocationInCenter;
    /**
     * Passed to gpsLocation so that only the first successful position fix recentres the map.
     * addMyLocalMaker clears it after that move.
     */
    private boolean isFirstLocation = true;
    /**
     * Per-IMEI marker icon choices, loaded from the JSON preference "icon_type". getDevState adds
     * an entry with id "4" for C2 devices that have none and writes the list back.
     */
    private List<CutIconSelectBean> iconBeans;
    private String icon_list;

    /**
     * Backing list of the control-center grid adapter. addMapMenuData clears and refills this same
     * list, so the adapter only needs notifyDataSetChanged.
     */
    private List<MenuListBean> menuListBeans = new ArrayList<>();
    private String loginType;
    /**
     * Tells the tag-38 command response apart. True means it answers the find-device command,
     * whose success also stores the time for the 60-unit rate limit. False means it answers sleep,
     * wake or reboot.
     */
    private boolean isLookingDevice = false;
    private LatLng deviceLocation;
    private double[] deviceWGS84;
    private UserQuick.DeviceInfo devinfo;
    /**
     * Local copy of the device's base-station switch. It is flipped only after the server confirms
     * a change, and isShowJizhanSwitch mirrors it in the icon.
     */
    private boolean isJizhanSwitch = false;

    /**
     * Cache of the info-window address. strLatLng holds the raw address string last taken from a
     * device. infoWindowsAddr is the text to show. isTrams becomes true once a reverse geocode has
     * replaced the raw text. Selection code only resets the cache when the raw string differs, so
     * reselecting the same device keeps an address that was already looked up.
     */
    private class GoogleAddressTrams {
        public String infoWindowsAddr = "";
        public String strLatLng = "";
        public boolean isTrams = false;
    }

    /**
     * True until the first addAllDevicesToMap pass finishes. It gates picking the first device
     * automatically and the one-time toasts about missing positions or an invalid account.
     */
    private boolean isFirstGetData = true;
    private boolean isMapSatellite = false; // 是否是卫星图
    /**
     * Set by gpsLocation from the raw user position. The satellite toggle uses it to pick pure
     * satellite tiles inside China and hybrid tiles elsewhere.
     */
    private boolean isLocationChina = true; // 定位是否在中国

    private String devVer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, creates the AMap reverse geocoder, reads the login type and icon
     * choices, and then asks for the map asynchronously. Most other views are found later in
     * onMapReady. Any exception is printed and the view is still returned, possibly only partly
     * set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            mapLayout = inflater.inflate(R.layout.fragment_googlemap, null);
            gson = new Gson();

            // The AMap geocoder sends its results to aMaplistener, which writes into tvAddr. That
            // view only exists after initInfoWindow has run in onMapReady.
            geocoderSearch = new GeocodeSearch(getContext());
            geocoderSearch.setOnGeocodeSearchListener(aMaplistener);

            llJizhanSwitch = (LinearLayout) mapLayout.findViewById(R.id.ll_jizhan_switch);
            ivJizhanSwitch = (ImageView) mapLayout.findViewById(R.id.iv_jizhan_switch);
            llJizhanSwitch.setOnClickListener(this);

            iconBeans = new ArrayList<>();
            // Must run after gson is assigned above, because addIconData parses the saved icon
            // JSON with it.
            addIconData();

            loginType = (String) CommonUtils.getPreference("login_type", String.class);
            SupportMapFragment mapFragment =
                    (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            // Returns at once. The map is delivered later to onMapReady, where the rest of the
            // setup happens.
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return mapLayout;
    }

    private GeocodeSearch geocoderSearch;
    private RegeocodeQuery query;
    private String strAddress;

    // 高德逆地理编码结果，显示到信息窗口地址栏
    private GeocodeSearch.OnGeocodeSearchListener aMaplistener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            // With no formatted address, it falls back to the raw address string of MyApp's
            // current device.
            if (TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getFormatAddress())) {
                DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(MyApp.getInstance().getCurrentDevice().getLocInfo());
                tvAddr.setText(getString(R.string.new_address) + infoBean.getAddr());
                return;
            }

            // Removes parentheses and any literal "null" text the service put into the formatted
            // address.
            String address = regeocodeResult.getRegeocodeAddress().getFormatAddress()
                    .replace("(", "").replace(")", "").replace("null", "");
            // A nearby road is preferred over a POI. Road name, direction and the distance cut to
            // whole metres are appended after a full-width comma. For example, a road at distance
            // 35.8 in direction 东 adds "，<road>东35" plus the metre label.
            if (regeocodeResult.getRegeocodeAddress().getRoads() != null
                    && regeocodeResult.getRegeocodeAddress().getRoads().size() > 0) {
                RegeocodeRoad road = (RegeocodeRoad) regeocodeResult.getRegeocodeAddress().getRoads().get(0);
                int distance = (int) road.getDistance();
                address += "，" + road.getName() + road.getDirection() + distance + getString(R.string.txt_meter);
            } else if (regeocodeResult.getRegeocodeAddress().getPois().size() > 0) {
                PoiItem poiItem = (PoiItem) regeocodeResult.getRegeocodeAddress().getPois().get(0);
                if (!TextUtils.isEmpty(poiItem.getSnippet())) {
                    address += "，" + poiItem.getSnippet();
                } else {
                    address += poiItem.getDirection() + poiItem.getDistance() + getString(R.string.txt_meter);
                }
            }
            tvAddr.setText(getString(R.string.new_address) + address);
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        }
    };

    /**
     * Reverse-geocodes with the platform Geocoder on the calling thread, in Chinese or English
     * depending on FBConstants.isEn. It keeps the first result, joins its first three address
     * lines with commas and shows it with the address label. For example, lines "1 Main St" and
     * "Springfield" become "1 Main St,Springfield". An empty result gives just the label. Any
     * exception falls back to the addr argument.
     */
    private void getLocationAddress(double lat, double lon, String addr) {
        String addressText = "";
        strAddress = "";
        try {
            Geocoder geocoder = null;
            if (!FBConstants.isEn) {
                geocoder = new Geocoder(MyApp.getInstance().getBaseContext(), Locale.CHINA);
            } else {
                geocoder = new Geocoder(MyApp.getInstance().getBaseContext(), Locale.ENGLISH);
            }
            List<Address> addresss = geocoder.getFromLocation(lat, lon, 1);
            if (addresss != null && addresss.size() > 0) {
                Address address = addresss.get(0);
                if (address.getMaxAddressLineIndex() >= 0) {
                    addressText += address.getAddressLine(0);
                }
                if (address.getMaxAddressLineIndex() >= 1) {
                    // A comma is only added when text is already present, so a blank first line
                    // does not leave a leading comma.
                    if (!"".equals(addressText)) {
                        addressText += ",";
                    }
                    addressText += address.getAddressLine(1);
                }
                if (address.getMaxAddressLineIndex() >= 2) {
                    if (!"".equals(addressText)) {
                        addressText += ",";
                    }
                    addressText += address.getAddressLine(2);
                }
            }
            strAddress = getString(R.string.new_address) + addressText;
        } catch (Exception e) {
            strAddress = getString(R.string.new_address) + addr;
            e.printStackTrace();
        }
        tvAddr.setText(strAddress);
    }

    /**
     * Reloads the per-device icon choices from preferences, replacing the list's contents. If the
     * preference is empty or the JSON fails to parse, the list stays empty, and every marker then
     * uses the default icon for its state.
     */
    private void addIconData() {
        iconBeans.clear();
        icon_list = (String) CommonUtils.getPreference("icon_type", String.class);
        if (!TextUtils.isEmpty(icon_list)) {
            try {
                iconBeans.addAll(gson.fromJson(icon_list, new TypeToken<List<CutIconSelectBean>>() {
                }.getType()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the people/car toggle to "device centred", because isMyLocationInCenter is cleared
     * here. It then reselects the device remembered in onPause, but only if that device has a
     * non-zero latitude and longitude.
     */
    @Override
    public void onResume() {
        super.onResume();
        isMyLocationInCenter = false;
        try {
            // ivPeoCar is only found in onMapReady, so on an early resume it can still be null.
            if (ivPeoCar != null) {
                ivPeoCar.setImageResource(R.drawable.ic_car);
                tvPeoCar.setText(getString(R.string.txt_user_location));
            }
        } catch (Exception e) {
        }

        if (devinfo != null && !TextUtils.isEmpty(devinfo.getLocInfo())) {
            DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(devinfo.getLocInfo());
            if (Double.parseDouble(infoBean.getLat()) == 0 || Double.parseDouble(infoBean.getLon()) == 0) {
                return;
            }
            MyApp.getInstance().setCurrentDevice(devinfo);
            doSelectMaker(devinfo);

            // Only a different raw address resets the cache. The same address keeps any geocoded
            // text already shown.
            if (!infoBean.getAddr().equals(googleAddressTrams.strLatLng)) {
                googleAddressTrams.infoWindowsAddr = infoBean.getAddr();
                googleAddressTrams.strLatLng = infoBean.getAddr();
                googleAddressTrams.isTrams = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Both popups are created with the fragment's views, so they are dismissed here if showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchPopu != null && searchPopu.isShowing()) {
            searchPopu.dismiss();
        }

        if (controlcenter != null && controlcenter.isShowing()) {
            controlcenter.dismiss();
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    /**
     * Remembers the selected device so onResume can select it again and move the camera back to
     * it.
     */
    @Override
    public void onPause() {
        super.onPause();
        devinfo = MyApp.getInstance().getCurrentDevice();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows MyApp's countdown followed by the seconds label. Exceptions are swallowed, which
     * covers calls that arrive before onMapReady has found tvRefresh.
     */
    @Override
    public void updateRefreshTime() {
        try {
            tvRefresh.setText(MyApp.getInstance().countdown + getString(R.string.second));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Indexes straight into the list rebuilt by updateUI. An out-of-range index throws
     * IndexOutOfBoundsException.
     */
    @Override
    public UserQuick.DeviceInfo onLineList(int index) {
        return onLineList.get(index);
    }

    @Override
    public UserQuick.DeviceInfo onParkingList(int index) {
        return onParkingList.get(index);
    }

    @Override
    public UserQuick.DeviceInfo onOffList(int index) {
        return onOffList.get(index);
    }

    @Override
    public int stateIndex() {
        return stateIndex;
    }

    /**
     * 刷新设备列表
     */
    @Override
    public void updateUI() {
        try {
            if (MyApp.getInstance().DevInfos == null || MyApp.getInstance().DevInfos.size() == 0) {
                ll_map_fragment_devices.setVisibility(View.INVISIBLE);
                add_dev.setVisibility(View.VISIBLE);
                deviceListContainer.setVisibility(View.GONE);

                // The marker map is cleared along with the map, because its markers have just been
                // removed and later code would otherwise update dead markers.
                googleMap.clear();
                deviceMarkerHashMap.clear();
            } else {
                ll_map_fragment_devices.setVisibility(View.VISIBLE);
                add_dev.setVisibility(View.GONE);
            }

            // 添加设备文字变换
            onLineList.clear();
            onParkingList.clear();
            onOffList.clear();

            if (MyApp.getInstance().DevInfos != null) {
                for (UserQuick.DeviceInfo item : MyApp.getInstance().DevInfos) {

                    // Any state other than 1 or 2, including 0, counts as offline.
                    if (item.getState() == 1) {
                        onLineList.add(item);
                    } else if (item.getState() == 2) {
                        onParkingList.add(item);
                    } else {
                        onOffList.add(item);
                    }
                }

                tvWhole.setText(getString(R.string.new_all) + ":" + MyApp.getInstance().DevInfos.size());
                tvOnline.setText(getString(R.string.new_online) + ":" + onLineList.size());
                tvParking.setText(getString(R.string.new_stop_car) + ":" + onParkingList.size());
                tvOffline.setText(getString(R.string.new_offline) + ":" + onOffList.size());

                if (stateIndex == 0) {
                    lvGroupDev.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                    // The "all" tab uses the grouped expandable list from MyApp.newGroupCar, not
                    // the three state lists.
                    SetExpandableUpdata();
                } else {
                    lvGroupDev.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    if (stateIndex == 1) {
                        deviceListAdapter = new FBDevicelistAdapter(getActivity(), onLineList);
                    } else if (stateIndex == 2) {
                        deviceListAdapter = new FBDevicelistAdapter(getActivity(), onParkingList);
                    } else {
                        deviceListAdapter = new FBDevicelistAdapter(getActivity(), onOffList);
                    }
                    listview.setAdapter(deviceListAdapter);
                }
                // The bounds fit comes first so that a selected device, focused inside
                // addAllDevicesToMap, wins the final camera position.
                changeCameraByDevice();
                addAllDevicesToMap(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新设备列表
     */
    @Override
    public void updateUI4Background() {
        try {
            onLineList.clear();
            onParkingList.clear();
            onOffList.clear();

            if (MyApp.getInstance().DevInfos != null) {
                for (UserQuick.DeviceInfo item : MyApp.getInstance().DevInfos) {

                    if (item.getState() == 1) {
                        onLineList.add(item);
                    } else if (item.getState() == 2) {
                        onParkingList.add(item);
                    } else {
                        onOffList.add(item);
                    }
                }
            }

            tvWhole.setText(getString(R.string.new_all) + ":" + MyApp.getInstance().DevInfos.size());
            tvOnline.setText(getString(R.string.new_online) + ":" + onLineList.size());
            tvParking.setText(getString(R.string.new_stop_car) + ":" + onParkingList.size());
            tvOffline.setText(getString(R.string.new_offline) + ":" + onOffList.size());

            if (stateIndex == 0) {
                lvGroupDev.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                SetExpandableUpdata();
            } else {
                lvGroupDev.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                if (stateIndex == 1) {
                    deviceListAdapter = new FBDevicelistAdapter(getActivity(), onLineList);
                } else if (stateIndex == 2) {
                    deviceListAdapter = new FBDevicelistAdapter(getActivity(), onParkingList);
                } else {
                    deviceListAdapter = new FBDevicelistAdapter(getActivity(), onOffList);
                }
                listview.setAdapter(deviceListAdapter);
            }
            addAllDevicesToMap(false);
        } catch (Exception e) {

        }
    }

    @Override
    public void closePopupWindow() {
        if (controlcenter != null && controlcenter.isShowing()) {
            controlcenter.dismiss();
        }
    }

    /**
     * 更新设备信息标注图标
     */
    @Override
    public void updateDeviceIcon() {
        addIconData();
    }

    /**
     * Turns off rotation gestures and zoom controls, keeps the my-location button, and registers
     * this fragment for all map callbacks. It creates the marker and device maps and starts at
     * Constants.SHENZHEN_GOOGLE with zoom mZoom. It then finds the remaining views, builds the
     * info window and prepares the wrapper layout.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (googleMap != null) {
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.setInfoWindowAdapter(this);
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnMapClickListener(this);
            googleMap.setOnMyLocationChangeListener(this);
            googleMap.setOnCameraChangeListener(this);
            // Both maps are created here, so updateUI and addAllDevicesToMap depend on onMapReady
            // having run.
            deviceMarkerHashMap = new HashMap<>();
            devInfo = new HashMap<>();
            CameraPosition cameraPosition = new CameraPosition.Builder().target(Constants.SHENZHEN_GOOGLE).zoom(mZoom).bearing(0).tilt(0).build();

            // Goes through moveCameraEx, so it is skipped while the camera is centred on the user.
            moveCameraEx(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            if (mapLayout.getParent() != null) {
                ((ViewGroup) mapLayout.getParent()).removeView(mapLayout);
            }
        }
        gps_peo = BitmapDescriptorFactory.fromResource(R.drawable.jz);
        // Order matters: initBitmap assigns mapWrapperLayout, which mapWrapperLayout.init below
        // needs, and initInfoWindow needs an attached activity to inflate the window.
        initDeviceListContainer(mapLayout);
        initBitmap(mapLayout);
        initInfoWindow();
        // We want to reuse the info window for all the markers,
        // so let's create only one class member instance
        mapWrapperLayout.init(googleMap, getPixelsFromDp(getContext(), 60));
        googleMap.setInfoWindowAdapter(this);
    }

    /**
     * Routes every click registered with this fragment by view id. Most actions need a selected
     * device in MyApp and show a toast instead when there is none.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // For login type "2", the history screen requires a selected device first.
            case R.id.btn_map_fragment_refresh:
                if (loginType.equals("2") && MyApp.getInstance().getCurrentDevice() == null) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_select_car));
                    break;
                }
                Intent intent = new Intent(HomeActivity.instance, HistoryListActivity.class);
                intent.putExtra("history", "chuang");
                startActivity(intent);
                break;
            case R.id.fragment_map_tvadd_dev:
                // Accounts flagged isHighest add a device through HomeActivity. Other accounts get
                // a prompt, and confirming it returns to LoginActivity with CLEAR_TOP and the
                // "from_login_out" flag, then finishes this activity.
                if ((boolean) CommonUtils.getPreference("isHighest", Boolean.class)) {
                    HomeActivity activity3 = (HomeActivity) getActivity();
                    activity3.addDevice();
                } else {
                    prompt = new Prompt(getActivity(), getString(R.string.new_terminal_not_bind), new DeletePromptResult() {
                        @Override
                        public void result(boolean isDetermine) {
                            if (isDetermine) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("from_login_out", true);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    });
                    prompt.showAtLocation(add_dev, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.ll_map_fragment_kongzhizhongxin:
                // With no device selected, the click opens the device list, if there are devices,
                // instead of the menu.
                if (!CommonUtils.isCheckedDevivce(getActivity())) {
                    if (MyApp.getInstance().DevInfos != null && MyApp.getInstance().DevInfos.size() > 0) {
                        SetOpenList();
                    }
                    break;
                }

                if (controlcenter.isShowing()) {
                    controlcenter.dismiss();
                } else {
                    // The menu is rebuilt on every open, so its items match the currently selected
                    // device's type.
                    addMapMenuData();
                    controlcenter.showAtLocation(ll_Control, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.ib_map_fragment_qiehuan_street:
                goToStreetView();
                break;
            case R.id.ll_map_fragment_devices:
                showDevice();
                break;
            case R.id.iv_map_fragment_setting:
                HomeActivity activity2 = (HomeActivity) getActivity();
                activity2.toggle();
                break;
            case R.id.map_ivSearch:
                HomeActivity home = (HomeActivity) getActivity();
                home.DevSwtich();
                break;
            // Real-time tracking needs an admin account and a selected device with position data.
            // Types A6S, D3 and A7 are refused.
            case R.id.ll_map_fragment_shishizuizong: {
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(getContext(), getString(R.string.new_account_no_author));
                    return;
                }

                if (MyApp.getInstance().getCurrentDevice() == null) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_select_car));
                    if (MyApp.getInstance().DevInfos != null && MyApp.getInstance().DevInfos.size() > 0) {
                        SetOpenList();
                    }
                    return;
                }

                UserQuick.DeviceInfo item = MyApp.getInstance().getCurrentDevice();
                // 检测跟踪是否出错
                devVer = item.getDevType().toUpperCase();

                if (devVer.equals("A6S") ||
                        devVer.equals("D3") ||
                        devVer.equals("A7")) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_not_support_trace));
                    return;
                }

                if (TextUtils.isEmpty(item.getLocInfo())) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_no_position_data));
                    return;
                }

                DeviceLocationInfoBean bean = DeviceUtils.parseDeviceData(item.getLocInfo());
                LatLng thelocation = CommonUtils.getLocationGoogle(bean.getLat(), bean.getLon());
                // Tracking needs a non-zero latitude and longitude. C2 devices go through a
                // confirmation dialog first.
                if (thelocation.latitude != 0 && thelocation.longitude != 0) {
                    if (devVer.equals("C2")) {
                        onRealTimeForC2();
                    } else {
                        startActivity(new Intent(getActivity(), GoogleRealTimeActivity.class));
                    }
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_no_position_data));
                }
                break;
            }
            case R.id.ll_map_fragment_weilanshezhi: // 电子围栏
                // The fence screen needs a selected device with position data.
                UserQuick.DeviceInfo devInfo = MyApp.getInstance().getCurrentDevice();

                if (devInfo == null) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_select_car));
                    if (MyApp.getInstance().DevInfos != null && MyApp.getInstance().DevInfos.size() > 0) {
                        SetOpenList();
                    }
                    break;
                }

                if (TextUtils.isEmpty(devInfo.getLocInfo())) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_no_position_data));
                    break;
                }

                DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(devInfo.getLocInfo());
                // The fence screen needs a non-zero latitude and longitude.
                if (Double.parseDouble(infoBean.getLat()) == 0 || Double.parseDouble(infoBean.getLon()) == 0) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_no_position_data));
                    break;
                }

                startActivity(new Intent(getActivity(), FenceListActivity.class));
                break;

            case R.id.map_fragment_ivenlarge: // 放大
                // Builds the zoom update from the current camera centre and zoom. Both buttons are
                // passed so the helper can change them. onCameraChange enables both again whenever
                // the zoom is strictly between 3 and 19.
                googleMap.moveCamera(CommonUtils.setScaleZoomGoogle(true, target, mZoom, ivenlarge, ivnarrow));
                break;
            case R.id.map_fragment_ivnarrow: // 缩小
                googleMap.moveCamera(CommonUtils.setScaleZoomGoogle(false, target, mZoom, ivenlarge, ivnarrow));
                break;
            case R.id.map_fragment_llFuzzySearch:
                if (MyApp.getInstance().DevInfos == null || MyApp.getInstance().DevInfos.size() <= 0) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_no_car_data));
                    break;
                }
                // Opening the popup clears old results. Setting the text to empty also runs the
                // watcher, which leaves the result list empty until the user types.
                if (searchPopu != null && !searchPopu.isShowing()) {
                    searchPopu.showAtLocation(ll_Control, 0, 0, 0);
                    devSearchInfo.clear();
                    tvPrompt.setVisibility(View.GONE);
                    edUser.setText("");
                    searchAdapter = new DevSearchAdapter(getActivity(), devSearchInfo);
                    lvSearch.setAdapter(searchAdapter);
                } else {
                    searchPopu.dismiss();
                }
                break;

            case R.id.map_fragment_llRefresh: //  刷新
                // At most one list reload per 5000 ms. For example, a second tap 3 s after the
                // first only shows the too-fast toast. The map-click call below runs in both
                // cases, closing the menu or the open info window.
                if (System.currentTimeMillis() - refreshTime > 5000) {
                    refreshTime = System.currentTimeMillis();
                    HomeActivity activity = (HomeActivity) getActivity();
                    activity.requestDeviceList();
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_fresh_too_fast));
                }
                onMapClick(target);
                break;
            case R.id.map_fragment_llWeixingtu: // 切换卫星图
                // Throttled to once per 2500 ms. Inside China the map switches to pure satellite,
                // elsewhere to hybrid. isMapSatellite then makes addAllDevicesToMap and
                // gpsLocation convert China positions to WGS-84 when the host refreshes devices.
                if (System.currentTimeMillis() - system_time > 2500) {
                    system_time = System.currentTimeMillis();
                    if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        CommonUtils.showToast(getActivity(), getString(R.string.new_switch_satellite_map));
                        if (isLocationChina) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        } else {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                        ivWeixingtu.setImageResource(R.drawable.erdisanditu_0);
                        isMapSatellite = true;
                    } else {
                        CommonUtils.showToast(getActivity(), getString(R.string.new_close_satellite_map));
                        ivWeixingtu.setImageResource(R.drawable.erdisanditu_1);
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        isMapSatellite = false;
                    }
                    HomeActivity activity = (HomeActivity) getActivity();
                    activity.startRefreshDevice();
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_fresh_too_fast));
                }
                break;
            case R.id.map_fragment_llTraffic: // 切换路况图
                // The traffic layer is toggled straight from the map's own current state, so no
                // local flag is kept.
                if (googleMap.isTrafficEnabled()) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_close_traffic));
                    googleMap.setTrafficEnabled(false);
                    ivTraffic.setImageResource(R.drawable.ic_traffic_0);
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_open_traffic));
                    googleMap.setTrafficEnabled(true);
                    ivTraffic.setImageResource(R.drawable.ic_traffic_1);
                }
                break;

            case R.id.custom_info_window_tvCarchase: // 右键跟车
                startActivity(new Intent(getActivity(), GoogleFollowCarActivity.class));
                break;
            case R.id.custom_info_window_tvTrack:    // 右键轨迹
                onGoogleTrack();
                break;
            case R.id.custom_info_window_tvDetail: // 右键详情
                startActivity(new Intent(getActivity(), DeviceDetailActivity.class));
                break;
            // Tab clicks only change which prepared list is shown. They do not recompute the
            // lists, which stay as the last updateUI or updateUI4Background built them.
            case R.id.map_tvWhole: // 导航栏设备总数
                stateIndex = 0;
                // getTextColor also switches which of the two lists is visible.
                getTextColor(tvWhole);
                SetExpandableUpdata();
                break;
            case R.id.map_tvOnline:// 全部在线
                stateIndex = 1;
                getTextColor(tvOnline);
                deviceListAdapter = new FBDevicelistAdapter(getActivity(), onLineList);
                listview.setAdapter(deviceListAdapter);
                break;
            case R.id.map_tvParking: // 设备静止
                stateIndex = 2;
                getTextColor(tvParking);
                deviceListAdapter = new FBDevicelistAdapter(getActivity(), onParkingList);
                listview.setAdapter(deviceListAdapter);
                break;
            case R.id.map_tvOffline: // 全部离线
                stateIndex = 3;
                getTextColor(tvOffline);
                deviceListAdapter = new FBDevicelistAdapter(getActivity(), onOffList);
                listview.setAdapter(deviceListAdapter);
                break;
            // Switches the camera between the user and the selected device, and needs a known user
            // position. A camera helper would be skipped while the user is centred, so these
            // branches call googleMap.moveCamera directly.
            case R.id.map_fragment_llPeoCar: // 人车切换
                if (mylocation == null) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_current_posiiton));
                    return;
                }

                if (isMyLocationInCenter) { //切换为车
                    if (MyApp.getInstance().getCurrentDevice() == null) {
                        CommonUtils.showToast(getActivity(), getString(R.string.new_main_need_terminal));
                        return;
                    }
                    ivPeoCar.setImageResource(R.drawable.ic_people);
                    tvPeoCar.setText(getString(R.string.txt_user_location));
                    UserQuick.DeviceInfo item2 = MyApp.getInstance().getCurrentDevice();
                    if (item2 != null && !TextUtils.isEmpty(item2.getLocInfo())) {
                        DeviceLocationInfoBean infoBean2 = DeviceUtils.parseDeviceData(item2.getLocInfo());
                        LatLng thelocation2 = CommonUtils.getLocationGoogle(infoBean2.getLat(), infoBean2.getLon());
                        // On the satellite map, device positions inside China are converted to
                        // WGS-84 so the camera lands on the right spot of the imagery.
                        if (thelocation2 != null && isMapSatellite && GpsUtils.isChinaLocation(thelocation2.latitude, thelocation2.longitude)) {
                            mylocationWGS84 = GpsUtils.toWGS84Point(thelocation2.latitude, thelocation2.longitude);
                            thelocation2 = new LatLng(mylocationWGS84[0], mylocationWGS84[1]);
                        }
                        // Only positive latitude and longitude count as a position here. Anything
                        // else, including zero, gets the no-position toast.
                        if (thelocation2 != null && thelocation2.latitude > 0 && thelocation2.longitude > 0) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(thelocation2, mZoom));
                            CommonUtils.showToast(getActivity(), getString(R.string.new_skip_car_position));
                        } else {
                            CommonUtils.showToast(getActivity(), getString(R.string.new_no_position_data));
                        }
                    } else {
                        CommonUtils.showToast(getActivity(), getString(R.string.new_no_position_data));
                    }
                } else {
                    ivPeoCar.setImageResource(R.drawable.ic_car);
                    tvPeoCar.setText(getString(R.string.txt_device_location));
                    LatLng thelocation = mylocation;
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(thelocation, mZoom));
                    CommonUtils.showToast(getActivity(), getString(R.string.new_skip_person_position));
                }
                // Flips only after one of the branches above ran. The early returns leave the mode
                // unchanged.
                isMyLocationInCenter = !isMyLocationInCenter;
                break;
            case R.id.map_fragment_llPush: // 极光推送
                requestPush();
                break;
            case R.id.ll_jizhan_switch: // 基站开关
                onSetJizhanSwitchConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * Opens track playback with the current map type as the "type" extra, after setting the
     * "base_station" preference. C2 devices always get true. Other devices in mode 8 are refused.
     * LW1 gets false and every other type true. Needs a selected device.
     */
    private void onGoogleTrack() {
        if (MyApp.getInstance().getCurrentDevice().getDevType().toUpperCase().equals("C2")) {
            CommonUtils.setPreferences("base_station", true);
            Intent intentTmp = new Intent(getActivity(), GoogleTrackPlayActivity.class);
            intentTmp.putExtra("type", googleMap.getMapType());
            startActivity(intentTmp);
        } else if (MyApp.getInstance().getCurrentDevice().getMode() != 8) {
            if (MyApp.getInstance().getCurrentDevice().getDevType().toUpperCase().equals("LW1")) {
                CommonUtils.setPreferences("base_station", false);
            } else {
                CommonUtils.setPreferences("base_station", true);
            }
            Intent intentTmp = new Intent(getActivity(), GoogleTrackPlayActivity.class);
            intentTmp.putExtra("type", googleMap.getMapType());
            startActivity(intentTmp);
        } else {
            CommonUtils.showToast(getActivity(), getString(R.string.txt_mode_track_error));
        }
    }

    // C2 实时追踪
    private void onRealTimeForC2() {
        if (MyApp.getInstance().getCurrentDevice().getState() == 0) {
            ToastUtils.show(getString(R.string.txt_real_time_trace_off_line_hint));
        } else if (MyApp.getInstance().getCurrentDevice().getState() == 2) {
            ToastUtils.show(getString(R.string.txt_real_time_trace_sleep_hint));
        } else {
            AlertBean bean = new AlertBean();
            bean.setType(0);
            bean.setAlert(getString(R.string.txt_real_time_trace_hint));

            AlertAppDialog dialog = new AlertAppDialog();
            dialog.show(getFragmentManager(), bean, new AlertAppDialog.onAlertDialogChange() {
                @Override
                public void onConfirm() {
                    startActivity(new Intent(getActivity(), GoogleRealTimeActivity.class));
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private String versionTime;
    private String versionType;

    // 机型判断
    private String currentDeviceType() {
        versionTime = MyApp.getInstance().getCurrentDevice().getVersionTime();
        versionType = "P5";

        if (!TextUtils.isEmpty(versionTime)&& versionTime.contains(" ")) {
            String[] arrTime = versionTime.split(" ");
            // This local shadows the versionTime field, so the field keeps the full unsplit
            // string.
            String versionTime = arrTime[1] + " " + arrTime[2];

            if (!TextUtils.isEmpty(versionTime)) {
                String	mankunTime="2019/08/02 11:47";
                String	mankunTime_2="2020/01/16 10:26";

                if (mankunTime.equals(versionTime) || mankunTime_2.equals(versionTime)) {
                    versionType = "P5_A";
                }
            }
        }

        return versionType;
    }

    /**
     * Rebuilds the control-center items for the selected device. Numeric ids map to actions in
     * initEvent. The SIM-card item (12) is always first. C2, the M1 family and other types each
     * get their own set. For example, A8 gets no switch item (2), and Q2L with one-key support
     * gets reboot (5) but not sleep (4).
     */
    private void addMapMenuData() {
        String devVerTmp = MyApp.getInstance().getCurrentDevice().getDevType().toUpperCase();

        if (devVerTmp.equals("P5")) {
            // P5 devices are split into P5 and P5_A before the type checks below.
            devVerTmp = currentDeviceType();
        }

        menuListBeans.clear();
        menuListBeans.add(new MenuListBean(12, getString(R.string.txt_sim_card_2)));

        if (devVerTmp.equals("C2")) {
            menuListBeans.add(new MenuListBean(2, getString(R.string.new_control_switch)));
            menuListBeans.add(new MenuListBean(3, getString(R.string.new_control_car_info)));
            menuListBeans.add(new MenuListBean(6, getString(R.string.new_control_params)));
            menuListBeans.add(new MenuListBean(13, getString(R.string.txt_location_now)));
        } else if (FunctionType.isHasFunctionM1(devVerTmp)) {
            menuListBeans.add(new MenuListBean(0, getString(R.string.new_control_position_mode)));
            menuListBeans.add(new MenuListBean(1, getString(R.string.new_control_remote_record)));
            menuListBeans.add(new MenuListBean(2, getString(R.string.new_control_switch)));
            menuListBeans.add(new MenuListBean(3, getString(R.string.new_control_car_info)));

            MenuListBean bean = new MenuListBean(4, getString(R.string.new_one_key_sleep));
            // Passes the current device state to the sleep/wake item.
            bean.setOneType(MyApp.getInstance().getCurrentDevice().getState());
            menuListBeans.add(bean);

            menuListBeans.add(new MenuListBean(5, getString(R.string.new_control_one_key_reboot)));
            menuListBeans.add(new MenuListBean(6, getString(R.string.new_control_params)));
            if (devVerTmp.equals("M2")) {
                menuListBeans.add(new MenuListBean(10, getString(R.string.device_look)));
            }
            if (FunctionType.isRemoteSwitch(devVerTmp)) {
                menuListBeans.add(new MenuListBean(8, getString(R.string.txt_time_timer_title)));
                menuListBeans.add(new MenuListBean(11, getString(R.string.txt_remote_switch_menu)));
            }

            menuListBeans.add(new MenuListBean(14, getString(R.string.menu_find_name_14)));
            menuListBeans.add(new MenuListBean(15, getString(R.string.menu_find_name_15)));
        } else {
            // These four checks add the same position-mode item. At most one adds it, because they
            // form a single if/else chain.
            if (FunctionType.allowFunctionWithDeivceType(FunctionType.FourPerionLocation, devVerTmp)) {
                menuListBeans.add(new MenuListBean(0, getString(R.string.new_control_position_mode)));
            } else if (FunctionType.allowFunctionWithDeivceType(FunctionType.PerionLocation, devVerTmp)) {
                menuListBeans.add(new MenuListBean(0, getString(R.string.new_control_position_mode)));
            } else if (devVerTmp.equals("A7_P") || devVerTmp.equals("A9_P") || devVerTmp.equals("D3A") || devVerTmp.equals("D3C") || devVerTmp.equals("R1")) {
                menuListBeans.add(new MenuListBean(0, getString(R.string.new_control_position_mode)));
            } else if (FunctionType.isRealTimeLocationPublic(devVerTmp)) {
                menuListBeans.add(new MenuListBean(0, getString(R.string.new_control_position_mode)));
            }

            if (FunctionType.allowFunctionWithDeivceType(FunctionType.Record, devVerTmp)) {
                menuListBeans.add(new MenuListBean(1, getString(R.string.new_control_remote_record)));
            }

            if (!devVerTmp.equals("A8")) {
                menuListBeans.add(new MenuListBean(2, getString(R.string.new_control_switch)));
            }

            menuListBeans.add(new MenuListBean(3, getString(R.string.new_control_car_info)));

            if (FunctionType.allowFunctionWithDeivceType(FunctionType.OnekeySet, devVerTmp)) {
                if (!devVerTmp.equals("Q2L")) {
                    MenuListBean bean = new MenuListBean(4, getString(R.string.new_one_key_sleep));
                    bean.setOneType(MyApp.getInstance().getCurrentDevice().getState());
                    menuListBeans.add(bean);
                }

                menuListBeans.add(new MenuListBean(5, getString(R.string.new_control_one_key_reboot)));
            }

            menuListBeans.add(new MenuListBean(6, getString(R.string.new_control_params)));
            if (FunctionType.allowFunctionWithDeivceType(FunctionType.ReplayControl, devVerTmp)) {
                menuListBeans.add(new MenuListBean(7, getString(R.string.new_control_oil_power)));
            }

            if (FunctionType.isRemoteSwitch(devVerTmp)) {
                menuListBeans.add(new MenuListBean(8, getString(R.string.txt_time_timer_title)));
                menuListBeans.add(new MenuListBean(11, getString(R.string.txt_remote_switch_menu)));
            }

            menuListBeans.add(new MenuListBean(14, getString(R.string.menu_find_name_14)));
            menuListBeans.add(new MenuListBean(15, getString(R.string.menu_find_name_15)));
        }

        // The adapter holds this same list object, so a notify is enough after the in-place
        // rebuild.
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the single info-window view shared by every marker and finds its fields. Each
     * tappable element gets a touch listener (the Ex variants) and a click listener carrying the
     * same action. Both kinds need setMarker for the shown marker, which getInfoContents does
     * every time it renders.
     */
    private void initInfoWindow() {
        // 自定义窗口图片
        infoWindow = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
        LinearLayout tmpLinearLayout = (LinearLayout) infoWindow.findViewById(R.id.id_border);
        // The border's background is removed, and the down arrow is hidden below.
        tmpLinearLayout.setBackground(null);
        tmpLinearLayout.setOnClickListener(this);

        ImageView tmpImageViewDown = (ImageView) infoWindow.findViewById(R.id.id_down);
        tmpImageViewDown.setVisibility(View.GONE);

        tvPlate = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvPlate);
        ivLocation = (ImageView) infoWindow.findViewById(R.id.custom_info_window_ivLocation);
        tvSatellite = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvSatellite);
        ivSignal = (ImageView) infoWindow.findViewById(R.id.custom_info_window_ivSignal);
        tvSignal = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvSignal);
        ivEle = (ImageView) infoWindow.findViewById(R.id.custom_info_window_ivEle);
        llAcc = (LinearLayout) infoWindow.findViewById(R.id.custom_info_window_llAcc);
        llSpeed = (LinearLayout) infoWindow.findViewById(R.id.custom_info_window_llSpeed);
        tvAcc = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvAcc);
        tvSpeed = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvSpeed);
        tvTXTime = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvTXTime);
        tvLocationTime = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvLocationTime);
        tvMonitor = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvMonitor);
        tvParkingTime = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvParkingTime);
        tvmileage = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvmileage);
        tvAddr = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvAddr);
        tvAddrEx = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvAddrEx);
        tvCarchase = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvCarchase);
        tvTrack = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvTrack);
        tvDetail = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvDetail);
        tvState = (TextView) infoWindow.findViewById(R.id.custom_info_window_tvmode);
        tvAccState = (TextView) infoWindow.findViewById(R.id.tv_acc_state);

        tvAddrEx.setTextSize(13);
        tvAddrEx.setTextColor(getResources().getColor(R.color.main_color));

        // Tapping the raw coordinate address reverse-geocodes it. The device's address string is
        // read as "longitude,latitude". For example, "120.5,30.2" gives latitude 30.2 and
        // longitude 120.5. Up to three address lines are joined with commas. On a non-empty result
        // the text is cached as geocoded, and the info window is shown again so it redraws with
        // the new text.
        infoBtnOnClick5 = new OnInfoWindowElemTouchListener(tvAddrEx) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                String addressText = "";
                try {
                    if (TextUtils.isEmpty(MyApp.getInstance().getCurrentDevice().getLocInfo())) {
                        CommonUtils.showToast(getActivity(), getString(R.string.new_no_position_data));
                        return;
                    }

                    DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(MyApp.getInstance().getCurrentDevice().getLocInfo());

                    String tmpAddr = infoBean.getAddr();
                    Geocoder geocoder = null;
                    if (!FBConstants.isEn) {
                        geocoder = new Geocoder(getContext(), Locale.CHINA);
                    } else {
                        geocoder = new Geocoder(getContext(), Locale.ENGLISH);
                    }
                    String[] arrTmp = tmpAddr.split(",");
                    List<Address> addresss = geocoder.getFromLocation(Double.parseDouble(arrTmp[1]),
                            Double.parseDouble(arrTmp[0]), 1);
                    if (addresss != null && addresss.size() > 0) {
                        Address address = addresss.get(0);
                        if (address.getMaxAddressLineIndex() >= 0) {
                            addressText += address.getAddressLine(0);
                        }
                        if (address.getMaxAddressLineIndex() >= 1) {
                            if (!"".equals(addressText)) {
                                addressText += ",";
                            }
                            addressText += address.getAddressLine(1);
                        }
                        if (address.getMaxAddressLineIndex() >= 2) {
                            if (!"".equals(addressText)) {
                                addressText += ",";
                            }
                            addressText += address.getAddressLine(2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(addressText)) {
                    googleAddressTrams.infoWindowsAddr = addressText;
                    googleAddressTrams.isTrams = true;
                    // Info-window content is drawn once when shown, so showInfoWindow is called
                    // again to rebuild it through getInfoContents.
                    currentMarker.showInfoWindow();
                    isShowInfoWindows = true;
                }
            }
        };

        // Same geocoding action as the click listener above, but reached through the
        // touch-listener variant that the wrapper layout feeds.
        infoBtnOnClickEx5 = new OnInfoWindowElemTouchListenerEx(tvAddrEx) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                String addressText = "";
                try {
                    if (TextUtils.isEmpty(MyApp.getInstance().getCurrentDevice().getLocInfo())) {
                        CommonUtils.showToast(getActivity(), getString(R.string.new_no_position_data));
                        return;
                    }

                    DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(MyApp.getInstance().getCurrentDevice().getLocInfo());

                    String tmpAddr = infoBean.getAddr();
                    Geocoder geocoder = null;
                    if (!FBConstants.isEn) {
                        geocoder = new Geocoder(getContext(), Locale.CHINA);
                    } else {
                        geocoder = new Geocoder(getContext(), Locale.ENGLISH);
                    }
                    String[] arrTmp = tmpAddr.split(",");
                    List<Address> addresss = geocoder.getFromLocation(Double.parseDouble(arrTmp[1]),
                            Double.parseDouble(arrTmp[0]), 1);
                    if (addresss != null && addresss.size() > 0) {
                        Address address = addresss.get(0);
                        if (address.getMaxAddressLineIndex() >= 0) {
                            addressText += address.getAddressLine(0);
                        }
                        if (address.getMaxAddressLineIndex() >= 1) {
                            if (!"".equals(addressText)) {
                                addressText += ",";
                            }
                            addressText += address.getAddressLine(1);
                        }
                        if (address.getMaxAddressLineIndex() >= 2) {
                            if (!"".equals(addressText)) {
                                addressText += ",";
                            }
                            addressText += address.getAddressLine(2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(addressText)) {
                    googleAddressTrams.infoWindowsAddr = addressText;
                    googleAddressTrams.isTrams = true;
                    currentMarker.showInfoWindow();
                    isShowInfoWindows = true;
                }
            }
        };

        // Follow-car needs a selected device. The Ex variant below does the same through touch
        // events.
        infoBtnOnClick = new OnInfoWindowElemTouchListener(tvCarchase) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                if (MyApp.getInstance().getCurrentDevice() != null) {
                    Intent intent = new Intent(getActivity(), GoogleFollowCarActivity.class);
                    startActivity(intent);
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_select_car));
                }
            }
        };

        infoBtnOnClickEx = new OnInfoWindowElemTouchListenerEx(tvCarchase) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                if (MyApp.getInstance().getCurrentDevice() != null) {
                    Intent intent = new Intent(getActivity(), GoogleFollowCarActivity.class);
                    startActivity(intent);
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_select_car));
                }
            }
        };

        // Both variants just call onGoogleTrack, which requires a selected device.
        infoBtnOnClick2 = new OnInfoWindowElemTouchListener(tvTrack) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                onGoogleTrack();
            }
        };

        infoBtnOnClickEx2 = new OnInfoWindowElemTouchListenerEx(tvTrack) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                onGoogleTrack();
            }
        };

        // Opens device details only when a device is selected.
        infoBtnOnClick3 = new OnInfoWindowElemTouchListener(tvDetail) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                if (MyApp.getInstance().getCurrentDevice() != null) {
                    startActivity(new Intent(getActivity(), DeviceDetailActivity.class));
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_select_car));
                }
            }
        };

        infoBtnOnClickEx3 = new OnInfoWindowElemTouchListenerEx(tvDetail) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                if (MyApp.getInstance().getCurrentDevice() != null) {
                    startActivity(new Intent(getActivity(), DeviceDetailActivity.class));
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_select_car));
                }
            }
        };

        // Needs an admin account. The confirmation dialog only appears when the local phone string
        // has more than five characters; otherwise a toast asks for a monitor number.
        // getInfoContents later replaces tvMonitor's click listener for every device it renders.
        infoBtnOnClick4 = new OnInfoWindowElemTouchListener(tvMonitor) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_account_operation_author));
                    return;
                }

                UserQuick.DeviceInfo deviceInfo = MyApp.getInstance().getCurrentDevice();
                String phone = "";
                if (!TextUtils.isEmpty(phone) && phone.length() > 5) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.new_monitor));
                    builder.setMessage(getString(R.string.new_confirm_monitor));
                    builder.setIcon(R.drawable.tingtong);
                    builder.setPositiveButton(getString(R.string.new_ok), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestListen2Device();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.new_cancel), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_set_monitor_number));
                }
            }
        };

        infoBtnOnClickEx4 = new OnInfoWindowElemTouchListenerEx(tvMonitor) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_account_operation_author));
                    return;
                }

                UserQuick.DeviceInfo deviceInfo = MyApp.getInstance().getCurrentDevice();
                String phone = "";
                if (!TextUtils.isEmpty(phone) && phone.length() > 5) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.new_monitor));
                    builder.setMessage(getString(R.string.new_confirm_monitor));
                    builder.setIcon(R.drawable.tingtong);
                    builder.setPositiveButton(getString(R.string.new_ok), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestListen2Device();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.new_cancel), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // Dialog buttons only exist after show(), so the all-caps change has to come
                    // after it.
                    Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    ok.setAllCaps(false);
                    Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    cancel.setAllCaps(false);
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_set_monitor_number));
                }
            }
        };

        // Touch listeners go on first, then click listeners on the same views.
        tvCarchase.setOnTouchListener(infoBtnOnClickEx);
        tvTrack.setOnTouchListener(infoBtnOnClickEx2);
        tvDetail.setOnTouchListener(infoBtnOnClickEx3);
        tvMonitor.setOnTouchListener(infoBtnOnClickEx4);

        tvAddrEx.setOnTouchListener(infoBtnOnClickEx5);

        tvCarchase.setOnClickListener(infoBtnOnClick);
        tvTrack.setOnClickListener(infoBtnOnClick2);
        tvDetail.setOnClickListener(infoBtnOnClick3);
        tvMonitor.setOnClickListener(infoBtnOnClick4);

        tvAddrEx.setOnClickListener(infoBtnOnClick5);
    }

    private OnInfoWindowElemTouchListener infoBtnOnClick5;
    private OnInfoWindowElemTouchListenerEx infoBtnOnClickEx5;

    private OnInfoWindowElemTouchListener infoBtnOnClick;
    private OnInfoWindowElemTouchListener infoBtnOnClick2;
    private OnInfoWindowElemTouchListener infoBtnOnClick3;
    private OnInfoWindowElemTouchListener infoBtnOnClick4;

    private OnInfoWindowElemTouchListenerEx infoBtnOnClickEx;
    private OnInfoWindowElemTouchListenerEx infoBtnOnClickEx2;
    private OnInfoWindowElemTouchListenerEx infoBtnOnClickEx3;
    private OnInfoWindowElemTouchListenerEx infoBtnOnClickEx4;

    /**
     * InfoWindow 接口
     *
     * @param marker
     * @return
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    private TextView tvState;
    private TextView tvAccState;

    @SuppressLint("SetTextI18n")
    @Override
    public View getInfoContents(final Marker marker) {
        if (TextUtils.isEmpty(marker.getTitle())) {
            return null;
        }

        String deviceIMEI = marker.getTitle();
        final UserQuick.DeviceInfo item = devInfo.get(deviceIMEI);

        if (item == null || TextUtils.isEmpty(item.getLocInfo())) {
            return infoWindow;
        }

        // The base-station switch row is hidden whenever a device window is rendered.
        llJizhanSwitch.setVisibility(View.GONE);
        DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(item.getLocInfo());
        tvPlate.setText(DevInfoMethod.getCarNum(item, getContext()));
        tvSatellite.setText(String.valueOf(item.getSignal()));
        DevInfoMethod.getLocationSignal(item, ivLocation, ivSignal, tvSignal);
        DevInfoMethod.getEle(item, ivEle);
        tvAcc.setText(DevInfoMethod.getAccState(item, llAcc, getContext()));
        tvSpeed.setText(DevInfoMethod.getSpeed(item, getContext()));

        // Offline devices (state 0) show how long they have been offline. Every other state shows
        // the parking duration.
        if (item.getState() == 0) {
            tvParkingTime.setText(getString(R.string.new_off_cat_time) + DevInfoMethod.getOfflineTime(item, tvParkingTime, getContext()));
        } else {
            tvParkingTime.setText(getString(R.string.new_stop_cat_time) + DevInfoMethod.getParkingTime(item, tvParkingTime, getContext()));
        }
        DevInfoMethod.getMileage(item, tvmileage, getContext());
        tvState.setText(DevInfoMethod.getCarMode(item, getContext()));
        String mComTime = item.getComTime();
        String mTime = infoBean.getTime();

        // For a C2 in state 2, location time becomes "now" and communication time one second
        // later. For example, with "now" at 12:00:00, location shows 12:00:00 and communication
        // 12:00:01. If parsing fails, communication time keeps the device's value.
        if (item.getDevType().toUpperCase().equals("C2")) {
            if (item.getState() == 2) {
                mTime = DateUtils.getTodayDateTime();
                try {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date recrodEndTime = df.parse(DateUtils.getTodayDateTime());
                    Date newRecrodEndTime = new Date(recrodEndTime.getTime() + 1000);

                    mComTime = df.format(newRecrodEndTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A C2 that is not offline and reports an accele value of 0 shows an ACC hint. It is
            // blue when power is 100 and red otherwise.
            if (item.getState() != 0 && item.getAccele() == 0) {
                tvAccState.setVisibility(View.VISIBLE);
                if (infoBean.getPower() == 100) {
                    tvAccState.setText(getString(R.string.txt_acc_hint_100));
                    tvAccState.setTextColor(getResources().getColor(R.color.colorBlue));
                } else {
                    tvAccState.setText(getString(R.string.txt_acc_hint));
                    tvAccState.setTextColor(getResources().getColor(R.color.color_FF4044));
                }
            } else {
                tvAccState.setVisibility(View.GONE);
            }
        } else {
            tvAccState.setVisibility(View.GONE);
        }
        tvTXTime.setText(getString(R.string.new_communication_time) + FBConstants.chinaTimeZoneToLocal(mComTime));
        tvLocationTime.setText(getString(R.string.new_position_time) + FBConstants.chinaTimeZoneToLocal(mTime));

        // Choosing how to show the address. Geocoded text is shown plainly. A raw address that
        // parses as two comma-separated numbers is shown as a clickable link that starts
        // geocoding. Anything else is shown as plain text.
        if (googleAddressTrams.isTrams) {
            tvAddrEx.setClickable(false);
            tvAddrEx.setText("");
            tvAddrEx.setVisibility(View.GONE);
            tvAddr.setText(getString(R.string.new_address) + googleAddressTrams.infoWindowsAddr);
        } else {
            boolean isException = true;
            try {
                String[] arrTmp = googleAddressTrams.infoWindowsAddr.split(",");
                Double.parseDouble(arrTmp[1]);
                Double.parseDouble(arrTmp[0]);
                isException = false;
            } catch (Exception ex) {
            }

            if (isException) {
                tvAddrEx.setClickable(false);
                tvAddrEx.setText("");
                tvAddrEx.setVisibility(View.GONE);
                tvAddr.setText(getString(R.string.new_address) + googleAddressTrams.infoWindowsAddr);
            } else {
                tvAddrEx.setVisibility(View.VISIBLE);
                tvAddrEx.setClickable(true);
                tvAddrEx.setText(googleAddressTrams.infoWindowsAddr);
                tvAddrEx.setTextColor(getResources().getColor(R.color.main_color));
                tvAddr.setText(getString(R.string.new_address));
            }
        }

        // This step runs after the one above and can overwrite tvAddr. After removing dots,
        // commas, dashes and spaces, an address of only digits is treated as coordinates and
        // geocoded synchronously. For example, "120.5,30.2" becomes "1205302". Any other address
        // is shown as is. The regex also matches an empty remainder.
        if (!TextUtils.isEmpty(infoBean.getAddr())) {
            String address = infoBean.getAddr().replace(".", "").replace(",", "").replace("-", "").replace(" ", "");
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(address);
            if (!isNum.matches()) {
                tvAddr.setText(getString(R.string.new_address) + infoBean.getAddr());
            } else {
                getLocationAddress(Double.parseDouble(infoBean.getLat()), Double.parseDouble(infoBean.getLon()), infoBean.getAddr());
            }
        }

        // For these four types the monitor action opens the dialer with the device phone, without
        // an admin check. Other types only get a click listener when DevInfoMethod.getPhoneMonitor
        // returns true.
        String devVer = item.getDevType().toUpperCase();
        if (devVer.equals("M1") ||
                devVer.equals("M2") ||
                devVer.equals("LW1") ||
                devVer.equals("C6")) { // 动态设置收听电话
            tvMonitor.setVisibility(View.VISIBLE);
            tvMonitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmMobile(item.getDevPhone());
                }
            });
        } else {
            if (DevInfoMethod.getPhoneMonitor(item, tvMonitor)) {
                tvMonitor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonUtils.isAdmin()) {
                            CommonUtils.showToast(getActivity(), getString(R.string.new_account_operation_author));
                            return;
                        }

                        // A phone number of five characters or fewer sends the user to parameter
                        // settings for a result. Coming back with RESULT_OK then reloads the
                        // device list.
                        String devPhone = item.getDevPhone();
                        if (!TextUtils.isEmpty(devPhone) && devPhone.length() > 5) {
                            onConfirmMobile(item.getDevPhone());
                        } else {
                            CommonUtils.showToast(getActivity(), getString(R.string.new_set_monitor_number));
                            Intent intent2 = new Intent(getActivity(), ParamsSettingActivity.class);
                            startActivityForResult(intent2, INTENT_PARAMS_SET);
                        }
                    }
                });
            }
        }

        // Every touch and click listener is told which marker is shown, because the one info
        // window is reused for all markers.
        infoBtnOnClick.setMarker(marker);      // 跟车
        infoBtnOnClick2.setMarker(marker);     // 轨迹回放
        infoBtnOnClick3.setMarker(marker);     // 详情
        infoBtnOnClick4.setMarker(marker);     // 监听

        infoBtnOnClick5.setMarker(marker);     // 地址

        infoBtnOnClickEx.setMarker(marker);
        infoBtnOnClickEx2.setMarker(marker);
        infoBtnOnClickEx3.setMarker(marker);
        infoBtnOnClickEx4.setMarker(marker);

        infoBtnOnClickEx5.setMarker(marker);

        // We must call this to set the current marker and infoWindow references
        // to the MapWrapperLayout
        mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call. An
     * empty number opens parameter settings for a result instead.
     */
    private void onConfirmMobile(String mobile) {
        if (!TextUtils.isEmpty(mobile)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + mobile);
            intent.setData(data);
            startActivity(intent);
        } else {
            CommonUtils.showToast(getActivity(), getString(R.string.txt_photo_error));
            Intent intent2 = new Intent(getActivity(), ParamsSettingActivity.class);
            startActivityForResult(intent2, INTENT_PARAMS_SET);
        }
    }


    /**
     * On RESULT_OK from parameter settings, the refresh throttle is restarted and the device list
     * reloaded, so the refresh button counts its 5000 ms from this point.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case INTENT_PARAMS_SET: // 刷新数据
                    refreshTime = System.currentTimeMillis();
                    HomeActivity activity = (HomeActivity) getActivity();
                    activity.requestDeviceList();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Remembers zoom and centre for the zoom buttons and later camera moves. The buttons are only
     * enabled again when the zoom is strictly between 3 and 19. At exactly 19 they keep whatever
     * state the zoom helper gave them.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        mZoom = cameraPosition.zoom;
        if (mZoom > 3 && mZoom < 19) {
            ivenlarge.setEnabled(true);
            ivnarrow.setEnabled(true);
        }
        target = cameraPosition.target;
    }

    /**
     * Offline C2 devices (state 0) are refused. Others are asked to confirm before the locate-now
     * request.
     */
    private void onLocationC2Now() {
        if (MyApp.getInstance().getCurrentDevice().getState() == 0) {
            ToastUtils.show(getString(R.string.txt_location_off_line_hint));
        } else {
            AlertBean bean = new AlertBean();
            bean.setType(0);
            bean.setAlert(getString(R.string.txt_location_device_now));

            AlertAppDialog dialog = new AlertAppDialog();
            dialog.show(getFragmentManager(), bean, new AlertAppDialog.onAlertDialogChange() {
                @Override
                public void onConfirm() {
                    submitLocationC2Now();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Only an online device (state 1) gets a real request. For any other state no request is sent,
     * and a success toast is posted on the grid view after 1000 ms.
     */
    private void submitLocationC2Now() {
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        } else {
            if (MyApp.getInstance().getCurrentDevice().getState() == 1) {
                submitLocationNowC2();
            } else {
                gridViewMenu.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitingDialog();
                        ToastUtils.show(getString(R.string.txt_location_device_success));
                    }
                }, 1 * 1000);
            }
        }
    }

    /**
     * Cancels the previous shared request and sends locate-now under tag 17, whose result
     * allListener reports.
     */
    private void submitLocationNowC2() {
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        } else {
            showWaitingDialog(getString(R.string.txt_location_device_hint));
            String imei = MyApp.getInstance().getCurrentDevice().getImei();
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            allRequest.setAllListener(17, allListener);
            allRequest.requestWithPackage2(AllRequestData.getLocationNowC2DataSync(imei));
        }
    }

    private void showLooking_equipment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.tip));
        builder.setMessage(getString(R.string.txt_looking_for_equipment_dialog));
        builder.setPositiveButton(getString(R.string.new_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onLookingForEquipment();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.new_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Find-device command. It needs a network and a device that is not offline. It is rate-limited
     * by comparing DateUtils.data_2 of now against the stored "now_time", and a difference under
     * 60 is refused. It then sends command type 3 under tag 38. isLookingDevice makes the success
     * branch store the new time.
     */
    private void onLookingForEquipment() {
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
            return;
        }

        int status = MyApp.getInstance().getCurrentDevice().getState();
        if (status == 0) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.new_device_offline));
            return;
        }

        String beforTime = CommonUtils.getPreference("now_time", String.class).toString();
        String nowTime = DateUtils.getTodayDateTime();
        if (!TextUtils.isEmpty(beforTime) && !TextUtils.isEmpty(nowTime)) {
            int nowTimeIn = Integer.valueOf(DateUtils.data_2(nowTime));
            int beforTimeIn = Integer.valueOf(DateUtils.data_2(beforTime));
            int timer = nowTimeIn - beforTimeIn;

            if (timer < 60) {
                CommonUtils.showToast(MyApp.getInstance(), getString(R.string.txt_looking_for_equipment_error));
                return;
            }
        }

        showWaitingDialog(getString(R.string.new_get_device_list));
        isLookingDevice = true;
        String imei = MyApp.getInstance().getCurrentDevice().getImei();
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(38, allListener);
        allRequest.requestWithPackage2(AllRequestData.setCmd(imei, 3));
    }

    /**
     * Needs an admin account. The listed types first ask for the device's position mode, and the
     * tag-34 response decides between the sleep and wake prompts, because waking depends on that
     * mode. Other types prompt directly: state 1 offers sleep (command 0), state 2 offers wake
     * (command 1), each only if ControlCenterUtils.getOneKeySetting allows it.
     */
    private void onMenuSleepWakeup() {
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(getActivity(), getString(R.string.new_account_operation_author));
            return;
        }

        closePopupWindow();
        int state = MyApp.getInstance().getCurrentDevice().getState();
        String devVer = MyApp.getInstance().getCurrentDevice().getDevType().toUpperCase();
        if (devVer.equals("A6S_E") ||
                devVer.equals("P1") ||
                devVer.equals("P2") ||
                devVer.equals("P3") ||
                devVer.equals("P4") ||
                devVer.equals("P5") ||
                devVer.equals("Q1A") ||
                devVer.equals("Q1") ||
                devVer.equals("Q1W") ||
                devVer.equals("Q2") ||
                devVer.equals("M1") ||
                devVer.equals("M2") ||
                devVer.equals("LW1") ||
                devVer.equals("A6L") ||
                devVer.equals("C6")) {
            // Marks the coming tag-34 response as a sleep/wake decision, not a recording one.
            isA6S_E_One_Key = 1;

            if (state == 0) {
                CommonUtils.showToast(getActivity(), getString(R.string.new_device_offline));
            } else if (state == 1 || state == 2) {
                // 请求设备模式
                requestDevMode();
            } else {
                CommonUtils.showToast(getActivity(), getString(R.string.new_not_support_one_key));
            }
        } else {

            if (state == 1) {
                disfunction = getString(R.string.new_sleep);
                if (ControlCenterUtils.getOneKeySetting(1, getActivity())) {
                    DevSettingPrompt(disfunction, 0);
                }
            } else if (state == 2) {
                disfunction = getString(R.string.new_wake);
                if (ControlCenterUtils.getOneKeySetting(2, getActivity())) {
                    DevSettingPrompt(disfunction, 1);
                }
            } else {
                if (ControlCenterUtils.getOneKeySetting(3, getActivity())) {

                }
            }
        }
    }

    private void onMenuOilAndEle() {
        closePopupWindow();
        if (ControlCenterUtils.getOil_Ele(getActivity())) {
            startActivity(new Intent(getActivity(), OilElectronicControlActivity.class));
        }
    }

    private void onMenuRecord() {
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(getActivity(), getString(R.string.new_account_operation_author));
            return;
        }

        closePopupWindow();
        startActivity(new Intent(getActivity(), RecordExpandActivity.class));
    }

    /**
     * Reboot goes out as command type 2 after the one-key setting check and a confirmation prompt.
     */
    private void onMenuRestart() {
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(getActivity(), getString(R.string.new_account_operation_author));
            return;
        }
        closePopupWindow();
        if (ControlCenterUtils.getOneKeySetting(0, getActivity())) {
            disfunction = getString(R.string.new_reboot);
            DevSettingPrompt(disfunction, 2);
        }
    }

    /**
     * When ControlCenterUtils.getPLSetting returns false, D3_P gets an unsupported toast and other
     * types fetch real-time parameters (tag 43), which open OnTimerMode. When it returns true,
     * four-period types open LocationModeActivity and the rest open the period list with
     * isOrdinary set to false.
     */
    private void onMenuMode() {
        closePopupWindow();

        devVer = MyApp.getInstance().getCurrentDevice().getDevType().toUpperCase();

        if (!ControlCenterUtils.getPLSetting(getActivity())) {
            if (devVer.equals("D3_P")) {
                CommonUtils.showToast(getContext(), getContext().getString(R.string.new_not_support_mode));
            } else {
                getPushSetting();
            }
        } else {
            Intent mode;
            if (FunctionType.allowFunctionWithDeivceType(FunctionType.FourPerionLocation, devVer)) {
                mode = new Intent(getActivity(), LocationModeActivity.class);
            } else {
                mode = new Intent(getActivity(), PerionLocationListActivity.class);
                mode.putExtra("isOrdinary", false);
            }
            startActivity(mode);
        }
    }

    /**
     * Finds the map toolbar views, registers this fragment as their click listener, and prepares
     * the three device marker bitmaps. It also assigns mapWrapperLayout, which onMapReady
     * initialises right after.
     */
    private void initBitmap(View mapLayout) {
        mapWrapperLayout = (MapWrapperLayout) mapLayout.findViewById(R.id.map_relative_layout);

        llFuzzySearch = (LinearLayout) mapLayout.findViewById(R.id.map_fragment_llFuzzySearch);
        llRefresh = (LinearLayout) mapLayout.findViewById(R.id.map_fragment_llRefresh);
        llPeoCar = (LinearLayout) mapLayout.findViewById(R.id.map_fragment_llPeoCar);
        llTraffic = (LinearLayout) mapLayout.findViewById(R.id.map_fragment_llTraffic);
        llWeixingtu = (LinearLayout) mapLayout.findViewById(R.id.map_fragment_llWeixingtu);
        llStreet = (LinearLayout) mapLayout.findViewById(R.id.ib_map_fragment_qiehuan_street);
        llPush = (LinearLayout) mapLayout.findViewById(R.id.map_fragment_llPush);
        ivPush = (ImageView) mapLayout.findViewById(R.id.map_fragment_ivPush);

        ivenlarge = (ImageView) mapLayout.findViewById(R.id.map_fragment_ivenlarge);
        ivnarrow = (ImageView) mapLayout.findViewById(R.id.map_fragment_ivnarrow);
        ivWeixingtu = (ImageView) mapLayout.findViewById(R.id.ib_map_fragment_qiehuan_weixingtu);
        ivTraffic = (ImageView) mapLayout.findViewById(R.id.ib_map_fragment_qiehuan_traffic_status);
        ivPeoCar = (ImageView) mapLayout.findViewById(R.id.ib_map_fragment_qiehuan_renchehuihuan);

        tvPeoCar = (TextView) mapLayout.findViewById(R.id.tv_qiehuan_renchehuihuan);
        tvRefresh = (TextView) mapLayout.findViewById(R.id.map_fragment_tvRefresh);
        ivDownArrow = (ImageView) mapLayout.findViewById(R.id.iv_map_fragment_device);

        // Only the exact preference value "1" shows push as on. Any other value shows it as off.
        if (CommonUtils.getPreference("push", String.class).equals("1")) {
            ivPush.setImageResource(R.drawable.tuisong_on);
        } else {
            ivPush.setImageResource(R.drawable.tuisong_off);
        }

        tvWhole = (TextView) mapLayout.findViewById(R.id.map_tvWhole);
        tvOnline = (TextView) mapLayout.findViewById(R.id.map_tvOnline);
        tvParking = (TextView) mapLayout.findViewById(R.id.map_tvParking);
        tvOffline = (TextView) mapLayout.findViewById(R.id.map_tvOffline);
        devState = new TextView[]{tvWhole, tvOnline, tvParking, tvOffline};

        tvOrganizeName = (TextView) mapLayout.findViewById(R.id.map_tvOrganizeName);

        llFuzzySearch.setOnClickListener(this);
        llRefresh.setOnClickListener(this);

        llWeixingtu.setOnClickListener(this);
        llTraffic.setOnClickListener(this);
        llPeoCar.setOnClickListener(this);
        llStreet.setOnClickListener(this);
        llPush.setOnClickListener(this);
        ivenlarge.setOnClickListener(this);
        ivnarrow.setOnClickListener(this);

        tvWhole.setOnClickListener(this);
        tvOnline.setOnClickListener(this);
        tvParking.setOnClickListener(this);
        tvOffline.setOnClickListener(this);

        //地图设备图标
        carOnLine = BitmapDescriptorFactory.fromResource(R.drawable.car_online);
        carOffline = BitmapDescriptorFactory.fromResource(R.drawable.car_offline);
        carDormant = BitmapDescriptorFactory.fromResource(R.drawable.car_sleep);

        deviceStatus.add(carOffline);
        deviceStatus.add(carOnLine);
        deviceStatus.add(carDormant);
    }

    /**
     * An open control menu is closed first, and in that case the info window stays. Otherwise an
     * open info window is hidden and the selection cleared. A user-centred camera then switches
     * back and refits to the devices. The flag is cleared before changeCameraByDevice so that
     * moveCameraEx is not skipped.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (controlcenter != null && controlcenter.isShowing()) {
            closePopupWindow();
        } else if (currentMarker != null && isShowInfoWindows) {
            currentMarker.hideInfoWindow();
            currentMarker = null;
            MyApp.getInstance().setCurrentDevice(null);
            llJizhanSwitch.setVisibility(View.GONE);
        }

        if (isMyLocationInCenter) {
            isMyLocationInCenter = false;
            ivPeoCar.setImageResource(R.drawable.ic_people);
            tvPeoCar.setText(getString(R.string.txt_user_location));
            changeCameraByDevice();
        }
    }

    /**
     * Returning true for the user's own marker, or an untitled one, stops the map's default
     * behaviour. For device markers it returns false, so the map also runs its default behaviour.
     * Before that, the previous window is hidden, the device selected, the people/car toggle reset
     * and the camera moved to the marker at the current zoom.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (TextUtils.isEmpty(marker.getTitle()) || marker.getTitle().equals(getString(R.string.new_my_position))) {
            return true;
        }

        if (googleMap != null) {
            if (marker != null) {
                if (currentMarker != null) {
                    currentMarker.hideInfoWindow();
                    isShowInfoWindows = false;
                }

                String deviceIMEI = marker.getTitle();
                currentMarker = marker;

                ivPeoCar.setImageResource(R.drawable.ic_people);
                tvPeoCar.setText(getString(R.string.txt_user_location));
                isMyLocationInCenter = false;

                MyApp.getInstance().setCurrentDevice(devInfo.get(deviceIMEI));

                if (TextUtils.isEmpty(devInfo.get(deviceIMEI).getLocInfo())) {
                    CommonUtils.showToast(getActivity(), getString(R.string.new_no_position_data));
                } else {
                    DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(devInfo.get(deviceIMEI).getLocInfo());
                    // Same address-cache rule as elsewhere: a new raw address resets the cached
                    // geocoded text.
                    if (!infoBean.getAddr().equals(googleAddressTrams.strLatLng)) {
                        googleAddressTrams.infoWindowsAddr = infoBean.getAddr();
                        googleAddressTrams.strLatLng = infoBean.getAddr();
                        googleAddressTrams.isTrams = false;
                    }

                    moveCameraEx(CameraUpdateFactory.newLatLngZoom(currentMarker.getPosition(), mZoom));
                    currentMarker.showInfoWindow();
                    isShowInfoWindows = true;
                }
            }
        }
        closePopupWindow();
        return false;
    }

    /**
     * Toggles the device-list panel. The add button is shown only for admin accounts also flagged
     * isHighest.
     */
    public void showDevice() {
        if (deviceListContainer.getVisibility() == LinearLayout.GONE) {
            deviceListContainer.setVisibility(View.VISIBLE);
            ivDownArrow.setImageResource(R.drawable.down_arrow);
            if (CommonUtils.isAdmin() && (boolean) CommonUtils.getPreference("isHighest", Boolean.class)) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        } else {
            deviceListContainer.setVisibility(LinearLayout.GONE);
            ivDownArrow.setImageResource(R.drawable.down_up);
        }

    }

    /**
     * Runs once, guarded by deviceListContainer being null. It wires the title bar, device lists,
     * control-center popup and search popup. Each list pick selects the device in MyApp, resets
     * the address cache and calls doSelectMaker.
     */
    private void initDeviceListContainer(View root) {
        if (deviceListContainer == null) {

            RelativeLayout titleBar = (RelativeLayout) root.findViewById(R.id.rl_mapfragment_title_bar);
            int color = getResources().getColor(com.pellerex.zoobii.R.color.main_color);
            titleBar.setBackgroundColor(color);

            deviceListContainer = root.findViewById(R.id.device_list_container);
            ll_map_fragment_devices = (LinearLayout) root.findViewById(R.id.ll_map_fragment_devices);
            ll_map_fragment_devices.setOnClickListener(this);

            addButton = root.findViewById(R.id.deviceAddbtn);
            iv_skidbar = (ImageView) root.findViewById(R.id.iv_map_fragment_setting);
            iv_skidbar.setOnClickListener(this);
            iv_historynotice = (ImageView) root.findViewById(R.id.btn_map_fragment_refresh);
            iv_historynotice.setOnClickListener(this);
            add_dev = (TextView) root.findViewById(R.id.fragment_map_tvadd_dev);
            add_dev.setOnClickListener(this);

            ll_shishizuizong = (LinearLayout) root.findViewById(R.id.ll_map_fragment_shishizuizong);
            ll_shishizuizong.setOnClickListener(this);
            ll_Control = (LinearLayout) root.findViewById(R.id.ll_map_fragment_kongzhizhongxin);
            ll_Control.setOnClickListener(this);
            ll__weilanshezhi = (LinearLayout) root.findViewById(R.id.ll_map_fragment_weilanshezhi);
            ll__weilanshezhi.setOnClickListener(this);

            ivSearch = (ImageView) root.findViewById(R.id.map_ivSearch);
            ivSearch.setOnClickListener(this);

            listview = (ListView) root.findViewById(R.id.devicelistView);
            lvGroupDev = (ExpandableListView) root.findViewById(R.id.dev_group_expendlist);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The panel is open when a row can be tapped, so this call closes it.
                    showDevice();
                    UserQuick.DeviceInfo cardInfo_new;
                    // The flat list is only visible for tabs 1 to 3, so stateIndex picks the list
                    // the rows came from. Any other value falls through to the offline list.
                    if (stateIndex == 1) {
                        cardInfo_new = onLineList.get(position);
                    } else if (stateIndex == 2) {
                        cardInfo_new = onParkingList.get(position);
                    } else {
                        cardInfo_new = onOffList.get(position);
                    }
                    if (cardInfo_new == null || TextUtils.isEmpty(cardInfo_new.getLocInfo())) {
                        return;
                    }
                    MyApp.getInstance().setCurrentDevice(cardInfo_new);
                    DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(cardInfo_new.getLocInfo());
                    if (!infoBean.getAddr().equals(googleAddressTrams.strLatLng)) {
                        googleAddressTrams.infoWindowsAddr = infoBean.getAddr();
                        googleAddressTrams.strLatLng = infoBean.getAddr();
                        googleAddressTrams.isTrams = false;
                    }

                    doSelectMaker(cardInfo_new);
                }
            });

            lvGroupDev.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    deviceListContainer.setVisibility(View.GONE);
                    // Grouped rows are read from MyApp.newGroupCar, the same data the expandable
                    // adapter was built from.
                    UserQuick.DeviceInfo cardInfo_new = MyApp.getInstance().newGroupCar.get(groupPosition).getData(childPosition);
                    if (cardInfo_new != null && !TextUtils.isEmpty(cardInfo_new.getLocInfo())) {
                        MyApp.getInstance().setCurrentDevice(cardInfo_new);
                        DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(cardInfo_new.getLocInfo());
                        if (!infoBean.getAddr().equals(googleAddressTrams.strLatLng)) {
                            googleAddressTrams.infoWindowsAddr = infoBean.getAddr();
                            googleAddressTrams.strLatLng = infoBean.getAddr();
                            googleAddressTrams.isTrams = false;
                        }
                        doSelectMaker(cardInfo_new);
                    }
                    return false;
                }
            });

            lvGroupDev.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Only the idle state (0) saves the position, so a fling records where it
                    // stopped.
                    if (scrollState == 0) {  // SCROLL_STATE_IDLE
                        groupScrollState = view.getFirstVisiblePosition();   // 保存滚动时第一位置Id
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            // The control menu is neither focusable nor closed by outside touches, so the map
            // stays usable underneath. Map and marker clicks close it instead.
            int control = R.layout.popup_map_menu_new;
            View controlc = LinearLayout.inflate(getActivity(), control, null);
            controlc.measure(0, 0);
            controlcenter = new PopupWindow(controlc, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            controlcenter.setOutsideTouchable(false);
            controlcenter.setFocusable(false);
            controlcenter.setContentView(controlc);
            controlcenter.setBackgroundDrawable(null);

            gridViewMenu = (GridView) controlc.findViewById(R.id.gridView_menu);
            menuAdapter = new MenuMapAdapter(getActivity(), R.layout.item_menu_map, menuListBeans);
            gridViewMenu.setAdapter(menuAdapter);
            initEvent();

            // 搜索框布局
            int search = R.layout.layout_search;
            View searchView = LinearLayout.inflate(getActivity(), search, null);
            searchView.measure(0, 0);
            // The search popup covers the screen and is focusable, so its EditText can take the
            // keyboard.
            searchPopu = new PopupWindow(searchView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            searchPopu.setOutsideTouchable(true);
            searchPopu.setFocusable(true);
            searchPopu.setContentView(searchView);
            searchPopu.setBackgroundDrawable(null);

            edUser = (EditText) searchView.findViewById(R.id.layout_search_edUser);
            ivDel = (ImageView) searchView.findViewById(R.id.layout_search_ivDel);
            tvCancel = (TextView) searchView.findViewById(R.id.layout_search_tvCancel);
            lvSearch = (ListView) searchView.findViewById(R.id.layout_search_lvSearch);
            tvPrompt = (TextView) searchView.findViewById(R.id.layout_search_tvPrompt);

            // Clearing the text runs the watcher first, which empties the results. The lines after
            // it then fill the list with every device, so the clear button shows all devices, not
            // none.
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edUser.setText("");
                    ivDel.setVisibility(View.GONE);
                    devSearchInfo.clear();
                    devSearchInfo.addAll(MyApp.getInstance().DevInfos);
                    searchAdapter = new DevSearchAdapter(getActivity(), devSearchInfo);
                    lvSearch.setAdapter(searchAdapter);
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchPopu.isShowing())
                        searchPopu.dismiss();
                }
            });

            lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (searchPopu != null && searchPopu.isShowing()) {
                        searchPopu.dismiss();
                    }
                    // Indexes devSearchInfo directly. The adapter was built on this same list, so
                    // positions match.
                    UserQuick.DeviceInfo cardInfo_new = devSearchInfo.get(position);
                    if (cardInfo_new == null || TextUtils.isEmpty(cardInfo_new.getLocInfo())) {
                        return;
                    }
                    MyApp.getInstance().setCurrentDevice(cardInfo_new);
                    DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(cardInfo_new.getLocInfo());
                    if (!infoBean.getAddr().equals(googleAddressTrams.strLatLng)) {
                        googleAddressTrams.infoWindowsAddr = infoBean.getAddr();
                        googleAddressTrams.strLatLng = infoBean.getAddr();
                        googleAddressTrams.isTrams = false;
                    }

                    doSelectMaker(cardInfo_new);
                }
            });

            edUser.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Filters on every edit. The query matches, case-insensitively, a device's number
                // or IMEI; the phone is lower-cased but compared with the query as typed. For
                // example, query "AB" matches number "xab1". An empty query shows no results and
                // hides the prompt.
                @Override
                public void afterTextChanged(Editable s) {
                    List<UserQuick.DeviceInfo> devInfo = MyApp.getInstance().DevInfos;
                    devSearchInfo.clear();
                    ivDel.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(s.toString())) {
                        tvPrompt.setVisibility(View.GONE);
                        ivDel.setVisibility(View.GONE);
                        devSearchInfo.clear();
                        searchAdapter = new DevSearchAdapter(getActivity(), devSearchInfo);
                        lvSearch.setAdapter(searchAdapter);
                    } else {
                        for (int i = 0; i < devInfo.size(); i++) {
                            String phoneBook = devInfo.get(i).getDevPhone();
                            if (devInfo.get(i).getNumber().toLowerCase().contains(s.toString().toLowerCase()) ||
                                    devInfo.get(i).getImei().toLowerCase().contains(s.toString().toLowerCase()) ||
                                    (!TextUtils.isEmpty(phoneBook) && phoneBook.toLowerCase().contains(s.toString()))) {
                                devSearchInfo.add(devInfo.get(i));
                            }
                        }
                        searchAdapter = new DevSearchAdapter(getActivity(), devSearchInfo);
                        lvSearch.setAdapter(searchAdapter);

                        if (devSearchInfo != null && devSearchInfo.size() > 0) {
                            tvPrompt.setVisibility(View.GONE);
                        } else {
                            tvPrompt.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps each menu item's id, not its position, to an action, so the set and order built by
     * addMapMenuData can vary by device type.
     */
    private void initEvent() {
        gridViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuListBean listBean = menuListBeans.get(position);
                switch (listBean.getId()) {
                    case 0:
                        onMenuMode();
                        break;
                    case 1:
                        onMenuRecord();
                        break;
                    case 2:
                        closePopupWindow();
                        startActivity(new Intent(getActivity(), PushSettingActivity.class));
                        break;
                    case 3:
                        closePopupWindow();
                        startActivity(new Intent(getActivity(), DeviceAddInfoActivity.class));
                        break;
                    case 4:
                        onMenuSleepWakeup();
                        break;
                    case 5:
                        onMenuRestart();
                        break;
                    case 6:
                        closePopupWindow();
                        Intent intent = new Intent(getActivity(), ParamsSettingActivity.class);
                        startActivityForResult(intent, INTENT_PARAMS_SET);
                        break;
                    case 7:
                        onMenuOilAndEle();
                        break;
                    case 8:
                        if (!CommonUtils.isAdmin()) {
                            CommonUtils.showToast(getContext(), getString(R.string.new_account_no_author));
                            return;
                        }
                        // Timer switching (8) needs an admin account and is refused while the
                        // device is in mode 6.
                        if (MyApp.getInstance().getCurrentDevice().getMode() == 6) {
                            CommonUtils.showToast(getContext(), getString(R.string.txt_remote_switch_error_set));
                            return;
                        }
                        startActivity(new Intent(getActivity(), OnTimerActivity.class));
                        break;
                    case 9:
                        closePopupWindow();
                        Intent intent2 = new Intent(getActivity(), ParamsSettingActivity.class);
                        startActivityForResult(intent2, INTENT_PARAMS_SET);
                        break;
                    case 10:
                        closePopupWindow();
                        showLooking_equipment();
                        break;
                    case 11: // 远程开关
                        if (!CommonUtils.isAdmin()) {
                            CommonUtils.showToast(getContext(), getString(R.string.new_account_no_author));
                            return;
                        }
                        startActivity(new Intent(getContext(), RemoteSwitchActivity.class));
                        break;
                    case 12: // SIM卡详情
                        startActivity(new Intent(getContext(), SimDetailActivity.class));
                        break;
                    case 13: // 立即定位
                        onLocationC2Now();
                        break;
                    case 14: // 故障检测
                        BreakdownExamineDialog dialog = new BreakdownExamineDialog();
                        dialog.show(getFragmentManager());
                        break;
                    case 15: // 里程统计
                        startActivity(new Intent(getContext(), MileageStatisticsActivity.class));
                        break;
                }
            }
        });
    }

    /**
     * Opens the info window of the given device's marker and zooms to 16.5. The position check
     * reads MyApp's current device while the marker is looked up by theDevice's IMEI, so callers
     * set the current device first. A null device, or a zero latitude or longitude, moves to the
     * fallback point named beijing with a toast.
     */
    public void doSelectMaker(UserQuick.DeviceInfo theDevice) {
        isMyLocationInCenter = false;
        ivPeoCar.setImageResource(R.drawable.ic_people);
        tvPeoCar.setText(getString(R.string.txt_user_location));

        LatLng beijing = new LatLng(39.9087311069, 116.3975323161);
        if (theDevice == null) {
            moveCameraEx(CameraUpdateFactory.newLatLngZoom(beijing, mZoom));
            CommonUtils.showToast(getActivity(), getString(R.string.new_info_error));
            return;
        }
        UserQuick.DeviceInfo item = MyApp.getInstance().getCurrentDevice();
        if (TextUtils.isEmpty(item.getLocInfo())) {
            CommonUtils.showToast(getActivity(), getString(R.string.new_no_position_data));
        } else {
            DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(item.getLocInfo());

            LatLng thelocation = CommonUtils.getLocationGoogle(infoBean.getLat(), infoBean.getLon());

            if (thelocation.latitude == 0 || thelocation.longitude == 0) {
                moveCameraEx(CameraUpdateFactory.newLatLngZoom(beijing, mZoom));
                CommonUtils.showToast(getActivity(), getString(R.string.new_no_position_data));
                return;
            }

            if (currentMarker != null) {
                currentMarker.hideInfoWindow();
                isShowInfoWindows = false;
            }
            Marker marker = deviceMarkerHashMap.get(theDevice.getImei());
            currentMarker = marker;

            if (marker != null) {
                marker.showInfoWindow();
                isShowInfoWindows = true;
                // A z-index of 100 lifts the selected marker above overlapping device markers.
                marker.setZIndex(100);
                moveCameraEx(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16.5f));
            }
        }
    }

    /**
     * 标注全部设备
     */
    private void addAllDevicesToMap(boolean isRepaint) {
        if (MyApp.getInstance().DevInfos != null) {
            if (currentMarker != null) {
                currentMarker.hideInfoWindow();
                isShowInfoWindows = false;
            }
            currentMarker = null;

            boolean isChange = (boolean) CommonUtils.getPreference("toggle_user", Boolean.class);
            if (isChange) {
                CommonUtils.setPreferences("toggle_user", false);
                MyApp.getInstance().setCurrentDevice(null);
                myLocationMarker = null;
                googleMap.clear();
                deviceMarkerHashMap.clear();
            } else {
                if (isRepaint) {
                    myLocationMarker = null;
                    googleMap.clear();
                    deviceMarkerHashMap.clear();
                }
            }

            String organizeName = (String) CommonUtils.getPreference("organize_name", String.class);
            if (TextUtils.isEmpty(organizeName)) {
                tvOrganizeName.setVisibility(View.GONE);
            } else {
                tvOrganizeName.setVisibility(View.VISIBLE);
                tvOrganizeName.setText(organizeName);
            }

            // Runs before the device loop, so the user's own marker is added back right after a
            // clear.
            gpsLocation(isFirstLocation);
            String oneDevImei = null;
            for (UserQuick.DeviceInfo item : MyApp.getInstance().DevInfos) {
                DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(item.getLocInfo());

                // Devices without location text or coordinates get no marker. The toast only
                // appears on the first pass when there is exactly one device.
                if (TextUtils.isEmpty(item.getLocInfo()) || TextUtils.isEmpty(infoBean.getLat()) || TextUtils.isEmpty(infoBean.getLon())) {
                    if (isFirstGetData && MyApp.getInstance().DevInfos.size() == 1) {
                        CommonUtils.showToast(getActivity(), getString(R.string.new_no_position_data));
                    }
                    continue;
                }

                // On the satellite map, positions inside China are converted to WGS-84 so markers
                // sit on the imagery. Everywhere else, CommonUtils.getLocationGoogle is used.
                if (isMapSatellite) {
                    if (GpsUtils.isChinaLocation(Double.valueOf(infoBean.getLat()), Double.valueOf(infoBean.getLon()))) {
                        deviceWGS84 = GpsUtils.toWGS84Point(Double.valueOf(infoBean.getLat()), Double.valueOf(infoBean.getLon()));
                        deviceLocation = new LatLng(deviceWGS84[0], deviceWGS84[1]);
                    } else {
                        deviceLocation = CommonUtils.getLocationGoogle(infoBean.getLat(), infoBean.getLon());
                    }
                } else {
                    deviceLocation = CommonUtils.getLocationGoogle(infoBean.getLat(), infoBean.getLon());
                }

                if (deviceLocation != null) {
                    if (deviceMarkerHashMap == null || deviceMarkerHashMap.get(item.getImei()) == null) {
                        markerOption = new MarkerOptions();
                        markerOption.position(deviceLocation);
                        markerOption.title(item.getImei());
                        markerOption.icon(getMarkerIcon(item, Float.valueOf(infoBean.getDirection())));
                        // Anchored at 70% of the icon height, so the point sits inside the icon
                        // and not at its bottom edge.
                        markerOption.anchor(0.5f, 0.7f);
                        markerOption.draggable(false);
                        Marker maker = googleMap.addMarker(markerOption);

                        // Records the first marker created in this pass. On in-place updates no
                        // marker is created, so it stays null.
                        if (TextUtils.isEmpty(oneDevImei)) {
                            oneDevImei = item.getImei();
                        }

                        deviceMarkerHashMap.put(item.getImei(), maker);
                        devInfo.put(item.getImei(), item);
                    } else {
                        deviceMarkerHashMap.get(item.getImei()).setPosition(deviceLocation);
                        deviceMarkerHashMap.get(item.getImei()).setIcon(getMarkerIcon(item, Float.valueOf(infoBean.getDirection())));
                        devInfo.put(item.getImei(), item);
                    }
                }
            }

            // 选中的设备
            UserQuick.DeviceInfo currentDevice = MyApp.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                // The selection is replaced with the freshly received object, so the info window
                // and later actions see current data.
                if ((devInfo.get(currentDevice.getImei()) != null)) {
                    UserQuick.DeviceInfo currentDevice1 = devInfo.get(currentDevice.getImei());
                    MyApp.getInstance().setCurrentDevice(currentDevice1);

                    if (TextUtils.isEmpty(currentDevice1.getLocInfo())) {
                        return;
                    }
                    DeviceLocationInfoBean bean = DeviceUtils.parseDeviceData(currentDevice1.getLocInfo());

                    if (!bean.getAddr().equals(googleAddressTrams.strLatLng)) {
                        googleAddressTrams.infoWindowsAddr = bean.getAddr();
                        googleAddressTrams.strLatLng = bean.getAddr();
                        googleAddressTrams.isTrams = false;
                    }

                    // A zero coordinate ends the method here, before isFirstGetData is cleared.
                    if (Double.parseDouble(bean.getLat()) == 0 || Double.parseDouble(bean.getLon()) == 0) {
                        return;
                    }

                    LatLng location = CommonUtils.getLocationGoogle(bean.getLat(), bean.getLon());
                    onDeviceLocation(location);

                    Marker marker = deviceMarkerHashMap.get(currentDevice1.getImei());

                    if (marker != null) {
                        currentMarker = marker;
                        if (!isMyLocationInCenter) {
                            ivPeoCar.setImageResource(R.drawable.ic_people);
                            tvPeoCar.setText(getString(R.string.txt_user_location));
                            isMyLocationInCenter = false;
                        }

                        currentMarker.showInfoWindow();
                        isShowInfoWindows = true;
                    }
                } else {
                    // Auto-selects the first newly added device on the first pass when the
                    // selected device has no marker. It sets the address cache, shows its window
                    // and centres on it.
                    if (isFirstGetData && deviceMarkerHashMap.size() > 0 && MyApp.getInstance().DevInfos != null && MyApp.getInstance().DevInfos.size() > 0) {
                        for (UserQuick.DeviceInfo item : MyApp.getInstance().DevInfos) {
                            if (item.getImei().equals(oneDevImei)) {
                                MyApp.getInstance().setCurrentDevice(item);
                            }
                        }
                        currentMarker = deviceMarkerHashMap.get(oneDevImei);
                        if (!TextUtils.isEmpty(MyApp.getInstance().getCurrentDevice().getLocInfo())) {
                            DeviceLocationInfoBean bean = DeviceUtils.parseDeviceData(MyApp.getInstance().getCurrentDevice().getLocInfo());

                            if (!bean.getAddr().equals(googleAddressTrams.strLatLng)) {
                                googleAddressTrams.infoWindowsAddr = bean.getAddr();
                                googleAddressTrams.strLatLng = bean.getAddr();
                                googleAddressTrams.isTrams = false;
                            }
                            if (!isMyLocationInCenter) {
                                ivPeoCar.setImageResource(R.drawable.ic_people);
                                tvPeoCar.setText(getString(R.string.txt_user_location));
                                isMyLocationInCenter = false;
                            }

                            currentMarker.showInfoWindow();
                            isShowInfoWindows = true;

                            LatLng location = CommonUtils.getLocationGoogle(bean.getLat(), bean.getLon());
                            onDeviceLocation(location);
                        }
                    }
                }
            } else {
                if (isFirstGetData && deviceMarkerHashMap.size() > 0 && MyApp.getInstance().DevInfos != null && MyApp.getInstance().DevInfos.size() > 0) {
                    for (UserQuick.DeviceInfo item : MyApp.getInstance().DevInfos) {
                        if (item.getImei().equals(oneDevImei)) {
                            MyApp.getInstance().setCurrentDevice(item);
                        }
                    }
                    currentMarker = deviceMarkerHashMap.get(oneDevImei);
                    if (!TextUtils.isEmpty(MyApp.getInstance().getCurrentDevice().getLocInfo())) {
                        DeviceLocationInfoBean bean = DeviceUtils.parseDeviceData(MyApp.getInstance().getCurrentDevice().getLocInfo());

                        if (!bean.getAddr().equals(googleAddressTrams.strLatLng)) {
                            googleAddressTrams.infoWindowsAddr = bean.getAddr();
                            googleAddressTrams.strLatLng = bean.getAddr();
                            googleAddressTrams.isTrams = false;
                        }
                        if (!isMyLocationInCenter) {
                            ivPeoCar.setImageResource(R.drawable.ic_people);
                            tvPeoCar.setText(getString(R.string.txt_user_location));
                            isMyLocationInCenter = false;
                        }

                        currentMarker.showInfoWindow();
                        isShowInfoWindows = true;

                        LatLng location = CommonUtils.getLocationGoogle(bean.getLat(), bean.getLon());
                        onDeviceLocation(location);
                    }
                }
            }

            // Login type "2" with no devices on the first pass gets a one-time invalid-account
            // toast.
            if (isFirstGetData && AllRequestData.getLoginType().equals("2") && MyApp.getInstance().DevInfos.size() == 0) {
                CommonUtils.showToast(MyApp.getInstance(), getString(R.string.new_account_invalid));
            }

            isFirstGetData = false;
        }
    }

    // 锁定地图当前位置
    private void onDeviceLocation(LatLng location) {
        if (isMapSatellite && GpsUtils.isChinaLocation(location.latitude, location.longitude)) {
            deviceWGS84 = GpsUtils.toWGS84Point(location.latitude, location.longitude);
            location = new LatLng(deviceWGS84[0], deviceWGS84[1]);
        }
        moveCameraEx(CameraUpdateFactory.newCameraPosition(new CameraPosition(location, mZoom, 0, 0)));
    }

    /**
     * Draws a marker from the view_marker layout: the device number, or a "not set" label, above a
     * state- and type-specific car image. The view is then turned into a bitmap.
     */
    public BitmapDescriptor getMarkerIcon(UserQuick.DeviceInfo theDevice, float direction) {
        View view = View.inflate(getActivity(), R.layout.view_marker, null);
        final TextView textView = (TextView) view.findViewById(R.id.view_marker_txt);
        final ImageView imageView = (ImageView) view.findViewById(R.id.view_marker_img);
        textView.setText(TextUtils.isEmpty(theDevice.getNumber()) ? getString(R.string.new_no_set) : theDevice.getNumber());
        getDevState(theDevice, imageView, textView, direction);
        return convertViewToBitmap(view);
    }

    /**
     * Picks text colour, border and image from state: 1 online, 2 parking, anything else offline.
     * A saved icon id "0" to "4" picks that image set; any other id leaves the layout's default
     * image. With a saved id, only offline icons 0 or 1 rotate to the heading. Without one, non-C2
     * icons rotate. For example, state 2 with saved id "3" shows car_sleep_3 on blue, with no
     * rotation.
     */
    public void getDevState(UserQuick.DeviceInfo theDevice, ImageView img, TextView view, float direction) {
        if (iconBeans.size() != 0) {
            String iconId = "0";
            boolean isHas = false;
            for (CutIconSelectBean bean : iconBeans) {
                if (bean.getImei().equals(theDevice.getImei())) {
                    iconId = bean.getIconId();
                    isHas = true;
                    break;
                }
            }
            if (isHas) {
                if (theDevice.getState() == 1) {
                    view.setTextColor(getResources().getColor(R.color.green));
                    view.setBackgroundResource(R.drawable.marker_online_border);
                    switch (iconId) {
                        case "0":
                            img.setImageResource(R.drawable.car_online);
                            break;
                        case "1":
                            img.setImageResource(R.drawable.car_online_1);
                            break;
                        case "2":
                            img.setImageResource(R.drawable.car_online_2);
                            break;
                        case "3":
                            img.setImageResource(R.drawable.car_online_3);
                            break;
                        case "4":
                            img.setImageResource(R.drawable.car_online_4);
                            break;
                    }
                } else if (theDevice.getState() == 2) {
                    view.setTextColor(getResources().getColor(R.color.river_blue));
                    view.setBackgroundResource(R.drawable.marker_parking_border);
                    switch (iconId) {
                        case "0":
                            img.setImageResource(R.drawable.car_sleep);
                            break;
                        case "1":
                            img.setImageResource(R.drawable.car_sleep_1);
                            break;
                        case "2":
                            img.setImageResource(R.drawable.car_sleep_2);
                            break;
                        case "3":
                            img.setImageResource(R.drawable.car_sleep_3);
                            break;
                        case "4":
                            img.setImageResource(R.drawable.car_sleep_4);
                            break;
                    }
                } else {
                    view.setTextColor(getResources().getColor(R.color.grey));
                    view.setBackgroundResource(R.drawable.marker_offline_border);
                    switch (iconId) {
                        case "0":
                            img.setImageResource(R.drawable.car_offline);
                            break;
                        case "1":
                            img.setImageResource(R.drawable.car_offline_1);
                            break;
                        case "2":
                            img.setImageResource(R.drawable.car_offline_2);
                            break;
                        case "3":
                            img.setImageResource(R.drawable.car_offline_3);
                            break;
                        case "4":
                            img.setImageResource(R.drawable.car_offline_4);
                            break;
                    }
                    if (iconId.equals("0") || iconId.equals("1")) {
                        img.setRotation(direction);
                    }
                }
            } else {
                if (theDevice.getState() == 1) {
                    view.setTextColor(getResources().getColor(R.color.green));
                    view.setBackgroundResource(R.drawable.marker_online_border);
                    if (theDevice.getDevType().toUpperCase().equals("C2")) {
                        img.setImageResource(R.drawable.car_online_4);
                    } else {
                        img.setImageResource(R.drawable.car_online);
                    }
                } else if (theDevice.getState() == 2) {
                    view.setTextColor(getResources().getColor(R.color.river_blue));
                    view.setBackgroundResource(R.drawable.marker_parking_border);
                    if (theDevice.getDevType().toUpperCase().equals("C2")) {
                        img.setImageResource(R.drawable.car_sleep_4);
                    } else {
                        img.setImageResource(R.drawable.car_sleep);
                    }
                } else {
                    view.setTextColor(getResources().getColor(R.color.grey));
                    view.setBackgroundResource(R.drawable.marker_offline_border);
                    if (theDevice.getDevType().toUpperCase().equals("C2")) {
                        img.setImageResource(R.drawable.car_offline_4);
                    } else {
                        img.setImageResource(R.drawable.car_offline);
                    }
                }
                if (!theDevice.getDevType().toUpperCase().equals("C2")) {
                    img.setRotation(direction);
                }
                // C2 devices without a saved choice get id "4" stored and written to preferences,
                // so later calls take the saved-icon path.
                if (theDevice.getDevType().toUpperCase().equals("C2")) {
                    iconBeans.add(new CutIconSelectBean(theDevice.getImei(), "4"));
                    String list = gson.toJson(iconBeans);
                    CommonUtils.setPreferences("icon_type", list);
                }
            }
        } else {
            if (theDevice.getState() == 1) {
                view.setTextColor(getResources().getColor(R.color.green));
                view.setBackgroundResource(R.drawable.marker_online_border);
                if (theDevice.getDevType().toUpperCase().equals("C2")) {
                    img.setImageResource(R.drawable.car_online_4);
                } else {
                    img.setImageResource(R.drawable.car_online);
                }
            } else if (theDevice.getState() == 2) {
                view.setTextColor(getResources().getColor(R.color.river_blue));
                view.setBackgroundResource(R.drawable.marker_parking_border);
                if (theDevice.getDevType().toUpperCase().equals("C2")) {
                    img.setImageResource(R.drawable.car_sleep_4);
                } else {
                    img.setImageResource(R.drawable.car_sleep);
                }
            } else {
                view.setTextColor(getResources().getColor(R.color.grey));
                view.setBackgroundResource(R.drawable.marker_offline_border);
                if (theDevice.getDevType().toUpperCase().equals("C2")) {
                    img.setImageResource(R.drawable.car_offline_4);
                } else {
                    img.setImageResource(R.drawable.car_offline);
                }
            }
            if (!theDevice.getDevType().toUpperCase().equals("C2")) {
                img.setRotation(direction);
            }
            if (theDevice.getDevType().toUpperCase().equals("C2")) {
                iconBeans.add(new CutIconSelectBean(theDevice.getImei(), "4"));
                String list = gson.toJson(iconBeans);
                CommonUtils.setPreferences("icon_type", list);
            }
        }
    }

    /**
     * Measures the view with no size limits, lays it out at its natural size and returns its
     * drawing cache as a marker bitmap.
     */
    public static BitmapDescriptor convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return BitmapDescriptorFactory.fromBitmap(view.getDrawingCache());
    }

    // 当前Index
    private List<Integer> expandIndex;
    private DevExpandableListAdapter expandAdapter;

    /**
     * Replaces the grouped-list adapter while keeping the user's view. It records which groups
     * were expanded in the old adapter, builds a new one from MyApp.newGroupCar, expands the same
     * group indexes again and restores the saved scroll position. If the group count shrank, old
     * indexes can point past the new groups.
     */
    public void SetExpandableUpdata() {
        if (MyApp.getInstance().newGroupCar != null) {
            if (expandAdapter != null) {
                expandIndex = new ArrayList<>();
                // 遍历整个ExpandableList
                for (int i = 0; i < MyApp.getInstance().newGroupCar.size(); i++) {
                    if (lvGroupDev.isGroupExpanded(i)) {
                        expandIndex.add(i);
                    }
                }
            }

            expandAdapter = new DevExpandableListAdapter(getActivity(), MyApp.getInstance().newGroupCar);
            lvGroupDev.setAdapter(expandAdapter);

            if (expandIndex != null && expandIndex.size() > 0) {
                for (int i = 0; i < expandIndex.size(); i++) {
                    lvGroupDev.expandGroup(expandIndex.get(i));
                }
            }
            lvGroupDev.setSelection(groupScrollState);
        }
    }

    /**
     * Fits the camera to every device with non-zero coordinates, using 200 px padding.
     * newLatLngBounds with padding needs the map view already laid out. With more than two devices
     * and a located first device, a point 0.001° north-east of it is also included. For example,
     * (22.5, 114.0) also adds (22.501, 114.001). With no located device, it uses the same fallback
     * point as doSelectMaker.
     */
    private void changeCameraByDevice() {
        List<UserQuick.DeviceInfo> devInfo = MyApp.getInstance().DevInfos;
        if (devInfo != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean isLatLonInfo = false;
            for (int i = 0; i < devInfo.size(); i++) {
                if (TextUtils.isEmpty(devInfo.get(i).getLocInfo())) {
                    continue;
                }
                DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(devInfo.get(i).getLocInfo());
                LatLng tmpLoc = CommonUtils.getLocationGoogle(infoBean.getLat(), infoBean.getLon());
                if (tmpLoc == null || tmpLoc.latitude == 0 || tmpLoc.longitude == 0) {
                    continue;
                }

                if (i == 0 && devInfo.size() > 2) {
                    builder.include(new LatLng(tmpLoc.latitude + 0.001, tmpLoc.longitude + 0.001));
                }

                isLatLonInfo = true;
                builder.include(tmpLoc);
            }

            if (isLatLonInfo) {
                moveCameraEx(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
            } else {
                moveCameraEx(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9087311069, 116.3975323161), mZoom));
            }
        }
    }

    // 列表弹出
    public void SetOpenList() {
        if (deviceListContainer.getVisibility() == LinearLayout.GONE) {
            deviceListContainer.setVisibility(View.VISIBLE);
            if (CommonUtils.isAdmin() && (boolean) CommonUtils.getPreference("isHighest", Boolean.class)) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    // 远程设置 重启 休眠 唤醒
    public void DevSettingPrompt(String disfunction, final int type) {
        prompt = new Prompt(getActivity(), getString(R.string.new_whether) + disfunction + getString(R.string.new_device), new DeletePromptResult() {
            @Override
            public void result(boolean isDetermine) {
                if (isDetermine) {
                    setCmd(type);
                }
            }
        });
        prompt.showAtLocation(add_dev, Gravity.CENTER, 0, 0);
    }

    /**
     * Highlights the chosen tab in blue and the rest in black. It also shows the grouped list only
     * for the first tab; this visibility is set again on each loop pass with the same result.
     */
    public void getTextColor(TextView view) {
        for (int i = 0; i < devState.length; i++) {
            if (devState[i] == view) {
                devState[i].setTextColor(getResources().getColor(R.color.blue));
            } else {
                devState[i].setTextColor(getResources().getColor(R.color.black));
            }
            if (devState[0] == view) {
                lvGroupDev.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            } else {
                lvGroupDev.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 进入街景
     */
    private void goToStreetView() {
        if (MyApp.getInstance().getCurrentDevice() == null || TextUtils.isEmpty(MyApp.getInstance().getCurrentDevice().getLocInfo())) {
            ToastUtil.show(getActivity(), getString(R.string.new_select_car));
            return;
        }

        DeviceLocationInfoBean infoBean = DeviceUtils.parseDeviceData(MyApp.getInstance().getCurrentDevice().getLocInfo());
        Double lat = Double.parseDouble(infoBean.getLat());
        Double lon = Double.parseDouble(infoBean.getLon());
        if (lat == 0 || lon == 0) {
            CommonUtils.showToast(getActivity(), getString(R.string.new_no_enter_street_view));
            return;
        }

        CommonUtils.showToast(getActivity(), getString(R.string.new_enter_street_view));
        startActivity(new Intent(getActivity(), GoogleSteetActivity.class));
    }

    /**
     * Sends the monitor request under tag 149 after cancelling any pending shared request.
     */
    private void requestListen2Device() {
        showWaitingDialog(getString(R.string.new_connect_netwrok));
        String imei = MyApp.getInstance().getCurrentDevice().getImei();
        if (allRequest != null) {
            allRequest.cancelRequest();
        }

        allRequest = new AllRequest();
        allRequest.setAllListener(149, allListener);
        allRequest.requestWithPackage2(AllRequestData.getDevMonitor(imei));
    }

    /**
     * Asks the server to flip global push: a current value of "1" sends 2, anything else sends 1.
     * The tag-162 response updates the preference, the icon and the JPush alias and tags.
     */
    private void requestPush() {
        showWaitingDialog(getString(R.string.new_global_push));

        if (allRequest != null) {
            allRequest.cancelRequest();
        }

        allRequest = new AllRequest();
        allRequest.setAllListener(162, allListener);
        allRequest.requestWithPackage2(AllRequestData.SettingJpush(CommonUtils.getPreference("push", String.class).equals("1") ? 2 : 1, loginType));
    }

    /**
     * Sends sleep, wake or reboot as command type under tag 38. isLookingDevice is cleared so the
     * response is not mistaken for find-device.
     */
    private void setCmd(int type) {
        showWaitingDialog(getString(R.string.new_send_cmd));
        String imei = MyApp.getInstance().getCurrentDevice().getImei();
        isLookingDevice = false;
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(38, allListener);
        allRequest.requestWithPackage2(AllRequestData.setCmd(imei, type));
    }

    /**
     * Shared response handler for most requests in this fragment. It dismisses the waiting dialog
     * first, parses the bytes as the protobuf type that belongs to the tag, and treats code 0 as
     * success. Unknown tags are ignored. Parse failures are printed.
     */
    FBAllListener allListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int state, byte[] data) {
            dismissWaitingDialog();

            try {
                if (state == 149) {
                    User.NomalResponse nomal = User.NomalResponse.parseFrom(data);
                    if (nomal.getCode().getNumber() == 0) {
                        CommonUtils.showToast(getActivity(), getString(R.string.new_request_monitor));
                    } else {
                        CommonUtils.showToast(getActivity(), getString(R.string.new_monitor_failed));
                    }
                } else if (state == 38) {
                    // Tag 38 answers both find-device and the sleep/wake/reboot commands.
                    // isLookingDevice tells them apart. A successful find stores the device IMEI
                    // and the time for the rate limit.
                    UserQuick.Response2 command = UserQuick.Response2.parseFrom(data);
                    if (command.getCode().getNumber() == 0) {
                        if (isLookingDevice) {
                            CommonUtils.showToast(getActivity(), getString(R.string.txt_looking_for_equipment_success));
                            String nowTime = DateUtils.getTodayDateTime();
                            CommonUtils.setPreferences("device_imei", MyApp.getInstance().getCurrentDevice().getImei());
                            CommonUtils.setPreferences("now_time", nowTime);
                        } else {
                            CommonUtils.showToast(getActivity(), disfunction + getString(R.string.new_set_success));
                        }
                    } else {
                        CommonUtils.showToast(getActivity(), FBConstants.getErrorText(command.getCode().getNumber()));
                    }
                } else if (state == 162) {
                    // The preference and icon flip only after server success, so a failed call
                    // leaves the local push state unchanged.
                    UserQuick.Response2 jpush = UserQuick.Response2.parseFrom(data);
                    if (jpush.getCode().getNumber() == 0) {
                        if (CommonUtils.getPreference("push", String.class).equals("1")) {
                            CommonUtils.setPreferences("push", String.valueOf(2));
                            ivPush.setImageResource(R.drawable.tuisong_off);
                            HomeActivity home = (HomeActivity) getActivity();
                            home.initDeleteJpushAliasAndTag();
                        } else {
                            CommonUtils.setPreferences("push", String.valueOf(1));
                            ivPush.setImageResource(R.drawable.tuisong_on);
                            HomeActivity home = (HomeActivity) getActivity();
                            home.initJpushAliasAndTag();
                        }
                    } else {
                        CommonUtils.showToast(getActivity(), FBConstants.getErrorText(jpush.getCode().getNumber()));
                    }
                } else if (state == 43) {
                    // Tag 43 opens OnTimerMode with the returned mode and value on success. On
                    // failure it shows nothing beyond the dismissed dialog.
                    UserQuick.GetRtlsModeResponse pushInfo = UserQuick.GetRtlsModeResponse.parseFrom(data);
                    if (pushInfo.getCode().getNumber() == 0) {
                        Intent intent = new Intent(getContext(), OnTimerMode.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("mode", pushInfo.getMode());
                        bundle.putInt("mode_value", pushInfo.getValue());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (state == 34) {
                    // Tag 34 reads the device's state as it is now, not when the request was sent.
                    int stateTmp = MyApp.getInstance().getCurrentDevice().getState();
                    UserQuick.GetLocModeResponse getDevMode = UserQuick.GetLocModeResponse.parseFrom(data);
                    if (getDevMode.getCode().getNumber() == 0) {
                        int PositionMode = getDevMode.getMode();

                        // Recording mode (0): online devices open recording, and parked devices
                        // only in position mode 1 or 2.
                        if (isA6S_E_One_Key == 0) {
                            if (stateTmp == 1) {
                                startActivity(new Intent(getActivity(), RecordExpandActivity.class));
                            } else if (stateTmp == 2) {
                                if (PositionMode == 1 || PositionMode == 2) {
                                    startActivity(new Intent(getActivity(), RecordExpandActivity.class));
                                } else {
                                    CommonUtils.showToast(getActivity(), getString(R.string.new_mode_suppurt));
                                }
                            } else {
                                CommonUtils.showToast(getActivity(), getString(R.string.new_device_offline));
                            }
                        } else if (isA6S_E_One_Key == 1) {
                            if (stateTmp == 1) {
                                disfunction = getString(R.string.new_sleep);
                                DevSettingPrompt(disfunction, 0);
                            } else if (stateTmp == 2) {
                                if (PositionMode == 1 || PositionMode == 7 || PositionMode == 8) {
                                    if (PositionMode == 7) {
                                        String devVer = MyApp.getInstance().getCurrentDevice().getDevType().toUpperCase();
                                        if (devVer.equals("M1") ||
                                                devVer.equals("M2") ||
                                                devVer.equals("LW1") ||
                                                devVer.equals("C6")) {
                                            disfunction = getString(R.string.new_wake);
                                            DevSettingPrompt(disfunction, 1);
                                        } else {
                                            CommonUtils.showToast(getActivity(), getString(R.string.new_mode_suppurt));
                                        }
                                    } else {
                                        disfunction = getString(R.string.new_wake);
                                        DevSettingPrompt(disfunction, 1);
                                    }
                                } else {
                                    CommonUtils.showToast(getActivity(), getString(R.string.new_mode_suppurt));
                                }
                            } else {
                                CommonUtils.showToast(getActivity(), getString(R.string.new_device_offline));
                            }
                        }
                    } else {
                        CommonUtils.showToast(getActivity(), FBConstants.getErrorText(getDevMode.getCode().getNumber()));
                    }

                    // Reset after every tag-34 response, successful or not, so a stale choice
                    // cannot steer a later one.
                    isA6S_E_One_Key = -1;
                } else if (state == 17) {  // 立即定位 请求数据返回
                    try {
                        UserQuick.GetDeviceInfoResponse cardDataSync = UserQuick.GetDeviceInfoResponse.parseFrom(data);
                        if (cardDataSync.getCode().getNumber() == 0) {
                            ToastUtils.show(getString(R.string.txt_location_device_success));
                        } else {
                            CommonUtils.showToast(getContext(), FBConstants.getErrorText(cardDataSync.getCode().getNumber()));
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        // Any failed request dismisses the waiting dialog and shows the error text it was given.
        @Override
        public void onFailResponse(String errorTip) {
            dismissWaitingDialog();
            CommonUtils.showToast(getActivity(), errorTip);
        }
    };

    /**
     * 检查网络是否可用以及是否已选择设备
     *
     * @return
     */
    private boolean checkNoWorkPush() {
        if (!CommonUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            CommonUtils.showToast(getContext().getApplicationContext(), getString(R.string.new_connect_network));
        } else if (MyApp.getInstance().getCurrentDevice() == null) {
            CommonUtils.showToast(getContext().getApplicationContext(), getString(R.string.new_no_choose_device));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Requests real-time location parameters under tag 43. It replaces the shared request without
     * cancelling the previous one.
     */
    private void getPushSetting() {
        if (checkNoWorkPush()) {
            showWaitingDialog(getString(R.string.new_requesting_info));
            String imei = MyApp.getInstance().getCurrentDevice().getImei();
            allRequest = new AllRequest();
            allRequest.setAllListener(43, allListener);
            allRequest.requestWithPackage2(AllRequestData.getRealTimeLocationParams(imei));
        }
    }

    /**
     * Requests the device's position mode under tag 34 without a waiting dialog. isA6S_E_One_Key
     * must be set before this so the response picks the right follow-up.
     */
    private void requestDevMode() {
        String imei = MyApp.getInstance().getCurrentDevice().getImei();
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(34, allListener);
        allRequest.requestWithPackage2(AllRequestData.getDevMode(imei));
    }

    /**
     * Sets an empty tag set on a background thread, which clears this device's JPush tags. The
     * callback only logs the result code and tags.
     */
    private void setJPushNoneTags() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<String> tags = new TreeSet<>();
                JPushInterface.setTags(getActivity(), tags, new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        CommonUtils.LogKevin("Jpush", "极光推送 清空 tags 收到的错误码" + i + "收到的tags" + set, "");
                    }
                });
            }
        }).start();
    }


    /**
     * Creates a new dialog on each call and keeps only the newest. dismissWaitingDialog therefore
     * closes only the most recently shown one.
     */
    public void showWaitingDialog(String message) {
        progressDialog = CustomProgressDialog.create(getActivity(), message, true, null);
        progressDialog.show();
    }


    public void dismissWaitingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the map's own location fix in MyApp and in mylocation, and moves the user marker if
     * one exists. This path uses the fix as given and does not apply the WGS-84 conversion that
     * gpsLocation does.
     */
    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            // 定位发生改变时调用此方法
            MyApp.getInstance().setmLocationLat(location.getLatitude());
            MyApp.getInstance().setmLocationLng(location.getLongitude());
            mylocation = new LatLng(location.getLatitude(), location.getLongitude());
            if (myLocationMarker != null) {
                myLocationMarker.setPosition(mylocation);
            }
        }
    }

    /**
     * dp 转换为像素
     *
     * @param context
     * @param dp
     * @return
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Reads the saved position as "lat,lon", converts it to WGS-84 for the satellite map inside
     * China, and records whether the raw point is in China. It then places or moves the user
     * marker. An empty string leaves everything unchanged.
     */
    public void gpsLocation(boolean isFirst) {
        String ll = GoogleLocation.getLocation(getActivity());
        if (!TextUtils.isEmpty(ll)) {
            String[] location = ll.split(",");
            if (isMapSatellite) {
                if (GpsUtils.isChinaLocation(Double.valueOf(location[0]), Double.valueOf(location[1]))) {
                    mylocationWGS84 = GpsUtils.toWGS84Point(Double.valueOf(location[0]), Double.valueOf(location[1]));
                    mylocation = new LatLng(mylocationWGS84[0], mylocationWGS84[1]);
                } else {
                    mylocation = GoogleMapUtils.getGoogleLocation(location[0], location[1]);
                }
            } else {
                mylocation = GoogleMapUtils.getGoogleLocation(location[0], location[1]);
            }

            if (GpsUtils.isChinaLocation(Double.valueOf(location[0]), Double.valueOf(location[1]))) {
                isLocationChina = true;
            } else {
                isLocationChina = false;
            }

            if (mylocation != null) {
                addMyLocalMaker(mylocation, isFirst);
            }
        }
    }

    /**
     * Needs a non-zero position and a ready map. It creates the user marker or moves the existing
     * one. On the first call the camera recentres on it at the current zoom, and isFirstLocation
     * is cleared so later refreshes do not move the camera.
     */
    private void addMyLocalMaker(LatLng mylocation, boolean isFirst) {
        // 第一次进入移动地图中心位置
        if (mylocation != null && mylocation.latitude != 0 && mylocation.longitude != 0 && googleMap != null) {
            if (myLocationMarker != null) {
                myLocationMarker.setPosition(mylocation);
            } else {
                myLocationMarker = googleMap.addMarker(new MarkerOptions().
                        position(mylocation).
                        title(getString(R.string.new_my_position)).icon(gps_peo));
            }

            if (isFirst) {
                moveCameraEx(CameraUpdateFactory.newLatLngZoom(mylocation, googleMap.getCameraPosition().zoom));
                isFirstLocation = false;
            }
        }
    }

    /**
     * All automatic camera moves go through here, so that nothing moves the view while it is
     * centred on the user.
     */
    private void moveCameraEx(CameraUpdate cameraUpdate) {
        if (!isMyLocationInCenter) {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * The confirmation text depends on the current switch state. Confirming sends the opposite
     * value through submitAlarmConfirm.
     */
    private void onSetJizhanSwitchConfirm() {
        AlertBean bean = new AlertBean();
        bean.setTitle(getString(R.string.tip));
        if (isJizhanSwitch) {
            bean.setAlert(getString(R.string.txt_jizhan_close_hint));
        } else {
            bean.setAlert(getString(R.string.txt_jizhan_open_hint));
        }
        bean.setType(0);
        AlertAppDialog dialog = new AlertAppDialog();

        dialog.show(getFragmentManager(), bean, new AlertAppDialog.onAlertDialogChange() {
            @Override
            public void onConfirm() {
                submitAlarmConfirm();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Reads the base-station switch from the device parameters, at most once every 3000 ms. An
     * lbsswitch value of 1 means on. It uses its own AllRequest, cancelled after the reply, so the
     * shared allListener is not involved.
     */
    private void getAlarmSetMessage(String imei) {
        if (System.currentTimeMillis() - keyPressTime > 3 * 1000) {
            keyPressTime = System.currentTimeMillis();
            if (!CommonUtils.isNetworkAvailable(getContext())) {
                CommonUtils.showToast(getContext(), getString(R.string.new_connect_network));
            } else {
                final AllRequest allRequest = new AllRequest();
                allRequest.setAllListener(20, new FBAllListener() {
                    @Override
                    public void onSuccessedResponse(int state, byte[] data) {
                        try {
                            User.GetDeviceParamResponse pushInfo = User.GetDeviceParamResponse.parseFrom(data);
                            if (pushInfo.getCode().getNumber() == 0) {
                                isJizhanSwitch = pushInfo.getDevParam().getLbsswitch() == 1 ? true : false;
                                isShowJizhanSwitch();
                            } else {
                                CommonUtils.showToast(getContext(), FBConstants.getErrorText(pushInfo.getCode().getNumber()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        allRequest.cancelRequest();
                    }

                    @Override
                    public void onFailResponse(String errorTip) {
                        CommonUtils.showToast(getContext(), errorTip);
                        allRequest.cancelRequest();
                    }
                });
                allRequest.requestWithPackage2(AllRequestData.getPushSettingInfo(imei));
            }
        }
    }

    /**
     * 提交服务器
     */
    private void submitAlarmConfirm() {
        if (!CommonUtils.isNetworkAvailable(getContext())) {
            CommonUtils.showToast(getContext(), getString(R.string.new_connect_network));
        } else {
            showWaitingDialog(getString(R.string.new_setting_info));

            final AllRequest allRequest = new AllRequest();
            allRequest.setAllListener(29, new FBAllListener() {
                @Override
                public void onSuccessedResponse(int state, byte[] data) {
                    dismissWaitingDialog();
                    try {
                        User.Response response = User.Response.parseFrom(data);
                        if (response.getCode().getNumber() == 0) {
                            CommonUtils.showToast(getContext(), getString(R.string.txt_set_success));
                            isJizhanSwitch = !isJizhanSwitch;
                            isShowJizhanSwitch();
                        } else {
                            CommonUtils.showToast(getContext(), FBConstants.getErrorText(response.getCode().getNumber()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    allRequest.cancelRequest();
                }

                @Override
                public void onFailResponse(String errorTip) {
                    dismissWaitingDialog();
                    CommonUtils.showToast(getContext(), errorTip);
                    allRequest.cancelRequest();
                }
            });

            allRequest.requestWithPackage2(AllRequestData.setPushJizhanSwitchSetting(MyApp.getInstance().getCurrentDevice().getImei(), !isJizhanSwitch));
        }
    }

    /**
     * Shows the base-station switch state with the same on/off icons as the push toggle.
     */
    private void isShowJizhanSwitch() {
        if (isJizhanSwitch) {
            ivJizhanSwitch.setImageResource(R.drawable.tuisong_on);
        } else {
            ivJizhanSwitch.setImageResource(R.drawable.tuisong_off);
        }
    }
}
