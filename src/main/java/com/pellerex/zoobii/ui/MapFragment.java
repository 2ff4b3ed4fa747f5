/*
 * Shows the user's devices as rotated, state-coloured markers on an AMap view and handles
 * everything the main map screen can do with the selected device. Device data comes from the
 * shared MyApp device list. updateUI and updateUI4Background split that list by state into three
 * lists, rebuild the side list or the grouped list, and call addAllDevicesToMap, which keeps one
 * marker per IMEI next to an IMEI-to-record map. The selected device is MyApp's current device:
 * list taps, search results, marker taps and onResume set it, doSelectMaker then centres on it and
 * opens its info window, and a map tap clears it. onClick routes every button, popup entry and
 * info-window link. Control commands, the listen request and the push toggle share one AllRequest,
 * whose replies arrive in allListener keyed by request code.
 */
package com.pellerex.zoobii.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.DevExpandableListAdapter;
import com.pellerex.zoobii.adapter.DevSearchAdapter;
import com.pellerex.zoobii.adapter.FBDevicelistAdapter;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.ask_record.AskRecordActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceAddInfoActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceDetailActivity;
import com.pellerex.zoobii.ui.fence_list.FenceListActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleFollowCarActivity;
import com.pellerex.zoobii.ui.follow_car.RealTimeActivity2;
import com.pellerex.zoobii.ui.history_list.HistoryListActivity;
import com.pellerex.zoobii.ui.login.LoginActivity;
import com.pellerex.zoobii.ui.oil_electronic.OilElectronicControlActivity;
import com.pellerex.zoobii.ui.params_setting.ParamsSettingActivity;
import com.pellerex.zoobii.ui.perion_location.LocationModeActivity;
import com.pellerex.zoobii.ui.perion_location.PerionLocationListActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.ui.push_setting.PushSettingActivity;
import com.pellerex.zoobii.ui.street.TenXunStreetActivity;
import com.pellerex.zoobii.ui.track.TrackPlayActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.Constants;
import com.pellerex.zoobii.utils.ControlCenterUtils;
import com.pellerex.zoobii.utils.DevInfoMethod;
import com.pellerex.zoobii.utils.ToastUtil;
import com.pellerex.zoobii.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The fragment is its own info-window adapter and its own listener for marker, map, click,
 * my-location and camera events, so all of those callbacks share the fields below.
 */
public class MapFragment extends Fragment implements AMap.InfoWindowAdapter,
		AMap.OnMarkerClickListener, AMap.OnMapClickListener, View.OnClickListener,
		AMap.OnMyLocationChangeListener ,AMap.OnCameraChangeListener{

	/**
	 * newInstance always returns this same object, so fields such as mapLayout and gaodeMap
	 * survive when the fragment's view is created again.
	 */
	private static MapFragment map;
	
	/**
	 * Side panel holding the device lists. showDevice and SetOpenList open it, and list taps close
	 * it again.
	 */
	private View deviceListContainer;
	public int stateIndex = 0; // 0全部 1在线 2停车 3离线
	/*
	 * 按组分
	 */
	private ExpandableListView lvGroupDev; // 按组分设备

	/**
	 * Replaced with a fresh adapter on every refresh and every state-tab tap rather than updated
	 * in place.
	 */
	private FBDevicelistAdapter deviceListAdapter;

	/**
	 * updateUI and updateUI4Background fill these from state number 1, state number 2 and any
	 * other state. Positions in the flat list index straight into whichever list matches
	 * stateIndex, so these lists must be refilled before that adapter is set.
	 */
	public List<User.CardInfo_new> onLineList = new ArrayList<User.CardInfo_new>();
	public List<User.CardInfo_new> onParkingList = new ArrayList<User.CardInfo_new>();
	public List<User.CardInfo_new> onOffList = new ArrayList<User.CardInfo_new>();
	/*
	 * 搜索
	 */
	private ListView listview; // 设备列表
	private ImageView ivSearch; // 搜索
	private PopupWindow searchPopu; // 搜索
	/**
	 * Recreated whenever the search text changes or is cleared, and it always wraps devSearchInfo.
	 */
	private DevSearchAdapter searchAdapter;
	/*
	 * 高德地图
	 */
	private AMap gaodeMap;
	private LinearLayout ll_map_fragment_devices, ll_shishizuizong,
			ll_Control, ll__weilanshezhi; // 设备列表
	/**
	 * Holds whichever confirmation prompt was shown last, either the add-device prompt or a
	 * command prompt.
	 */
	private Prompt prompt;
	/*
	 * 控制中心
	 */

	private ImageView iv_historynotice, ivPeoCar, iv_skidbar; // 人车切换

	private LinearLayout llSleepWakeup, llRestart,llPeriodic, llOil_Ele, llRecord, lladdDevInfo,
			llParams,llSwitchSetting; // 控制中心列表

	private TextView tvSleepWakeup, add_dev; // 添加设备

	/**
	 * Built once in initDeviceListContainer. The control button shows and hides it, and most of
	 * its own entries close it before acting.
	 */
	private PopupWindow controlcenter; // 控制中心

	/*
	 * 锁定车辆
	 */

	private TextView tvPlate, tvSatellite, tvSignal, tvAcc, tvSpeed, tvTXTime,
			tvLocationTime, tvMonitor, tvParkingTime, tvAddr, tvCarchase,
			tvTrack, tvDetail; // 自定义弹出框
	private LinearLayout llAcc, llSpeed;

	private ImageView ivLocation, ivSignal, ivEle; // 自定义弹出框图标
	/*
	 * 搜索
	 */
	private EditText edUser; // 搜索设备
	private ImageView ivDel; // 删除
	private TextView tvCancel, tvPrompt; // 取消
	private ListView lvSearch; // 设备列表
	/*
	 * 地图类型切换
	 */
	private TextView tvRefresh;
	private LinearLayout llRefresh, llPeoCar, llTraffic, llWeixingtu,llStreet,llPush; // 刷新
	private ImageView ivWeixingtu, ivTraffic,ivPush; // 人车切换
	private TextView[] devState; // 设备状态文字
	private MapView mapview;
	private TextView tvWhole, tvOnline, tvParking, tvOffline, tvOrganizeName;
	private View mapLayout, addButton;
	public List<User.CardInfo_new> devSearchInfo = new ArrayList<User.CardInfo_new>();

	/**
	 * Marker icons. initBitmap adds them to deviceStatus so that a device's state number picks its
	 * icon.
	 */
	private BitmapDescriptor carOnLine, carOffline, carDormant;

	/**
	 * 设备IMEI对应的Marker
	 */
	private HashMap<String, Marker> deviceMarkerHashMap;

	private Marker myLocationMarker;

	/**
	 * The current device captured in onPause and selected again in onResume, so the map returns to
	 * the same car.
	 */
	private User.CardInfo_new devinfo;
	/* 用于保存需要打开的分组id */
	private List<Integer> expandIndex;
	/**
	 * disfunction holds the action word shown in the command prompt and reused in that command's
	 * success toast. devVer holds the selected device's version string for feature checks.
	 */
	private String disfunction, devVer;

	/**
	 * Latest position from onMyLocationChange. It stays null until the first fix, and while null
	 * the people/car switch only shows a toast.
	 */
	private LatLng mylocation;
	
	private DevExpandableListAdapter expandAdapter;
	
	/**
	 * The marker whose info window is open. It is hidden before another is shown, so at most one
	 * window stays open.
	 */
	private Marker currentMarker;

	/**
	 * True while the camera was last moved to the user's own position. The people/car button flips
	 * it, and selecting a marker or device sets it back to false.
	 */
	private boolean isMyLocationInCenter;
	private CustomProgressDialog progressDialog;
	/**
	 * Only one request is live at a time: each new request cancels the previous one before
	 * replacing this field.
	 */
	private AllRequest allRequest;
	private boolean isLocalFirstTime;
	private MarkerOptions markerOption;

	private boolean haveDownloadMap = false;
	/**
	 * First visible row of the grouped list, saved when scrolling stops and restored after
	 * SetExpandableUpdata swaps the adapter.
	 */
	private int groupScrollState = 0;
	/***
	 * 记录marker对应的设备信息
	 */
	private Map<String, User.CardInfo_new> devInfo;

	/**
	 * addAllDevicesToMap reads this by a device's state number when it sets or updates a marker
	 * icon.
	 */
	private List<BitmapDescriptor> deviceStatus = new ArrayList<BitmapDescriptor>();
	/*
	 * 定位所需
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Zoom level used by most camera moves. It starts at 11, and onCameraChangeFinish replaces it
	 * with whatever zoom the user last settled on.
	 */
	private float mZoom = 11f;

	MyLocationStyle myLocationStyle;

	/**
	 * Drawable used in place of the default my-location dot.
	 */
	private BitmapDescriptor gps_peo;


	/**
	 * Creates the shared instance lazily under a class lock, so repeated calls return the same
	 * fragment.
	 */
	public static Fragment newInstance() {
		if (map == null) {
			synchronized (MapFragment.class) {
				if (map == null)
					map = new MapFragment();
			}
		}
		return map;
	}

	/**
	 * 设备列表展开
	 */
	public void showDevice() {
		// Toggles the side panel. When opening it, the add-device button appears only for an admin
		// account whose isHighest preference is true.
		if (deviceListContainer.getVisibility() == View.GONE) {
			deviceListContainer.setVisibility(View.VISIBLE);
			if (CommonUtils.isAdmin()&& CommonUtils.getPreference("isHighest", Boolean.class))
				addButton.setVisibility(View.VISIBLE);
			else
				addButton.setVisibility(View.GONE);
		} else
			deviceListContainer.setVisibility(View.GONE);
	}

	/**
	 * 初始化侧边布局
	 * 
	 * @param mapLayout
	 */
	private void initDeviceListContainer(View mapLayout) {
		// The body runs once: the panel, both popups and all their listeners are built on first
		// use and kept, since mapLayout is reused.
		if (deviceListContainer == null) {

			RelativeLayout rl_mapfragment_title_bar = (RelativeLayout) mapLayout.findViewById(R.id.rl_mapfragment_title_bar);
			int color = getResources().getColor(R.color.main_color);
			rl_mapfragment_title_bar.setBackgroundColor(color);

			deviceListContainer = mapLayout.findViewById(R.id.device_list_container);
			ll_map_fragment_devices = (LinearLayout) mapLayout.findViewById(R.id.ll_map_fragment_devices); // 设备列表
			ll_map_fragment_devices.setOnClickListener(this);
			addButton = mapLayout.findViewById(R.id.deviceAddbtn);
			iv_skidbar = (ImageView) mapLayout.findViewById(R.id.iv_map_fragment_setting); // 设置
			iv_skidbar.setOnClickListener(this);

			iv_historynotice = (ImageView) mapLayout.findViewById(R.id.btn_map_fragment_refresh); // 消息
			iv_historynotice.setOnClickListener(this);

			add_dev = (TextView) mapLayout.findViewById(R.id.fragment_map_tvadd_dev); // 没有设备
			add_dev.setOnClickListener(this);

			ll_shishizuizong = (LinearLayout) mapLayout.findViewById(R.id.ll_map_fragment_shishizuizong); // 实时追踪
			ll_shishizuizong.setOnClickListener(this);

			ll_Control = (LinearLayout) mapLayout.findViewById(R.id.ll_map_fragment_kongzhizhongxin); // 控制中心
			ll_Control.setOnClickListener(this);

			ll__weilanshezhi = (LinearLayout) mapLayout.findViewById(R.id.ll_map_fragment_weilanshezhi); // 围栏设置
			ll__weilanshezhi.setOnClickListener(this);

			ivSearch = (ImageView) mapLayout.findViewById(R.id.map_ivSearch); // 搜索
			ivSearch.setOnClickListener(this);

			listview = (ListView) mapLayout.findViewById(R.id.devicelistView); // 设备列表

			lvGroupDev = (ExpandableListView) mapLayout.findViewById(R.id.dev_group_expendlist); // 按组分设备

			// Flat list used for the online, parking and offline tabs. The tapped position is
			// looked up in the list matching stateIndex; any value other than 1 or 2 reads from
			// the offline list.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
					showDevice();
					User.CardInfo_new cardInfo_new;
					if (stateIndex == 1) {
						cardInfo_new = onLineList.get(position);
					} else if (stateIndex == 2) {
						cardInfo_new = onParkingList.get(position);
					} else {
						cardInfo_new = onOffList.get(position);
					}
					// The record is stored as the current device first, because doSelectMaker
					// reads coordinates from MyApp rather than from its argument. The sleep/wake
					// label is then refreshed if the control popup is open.
					if (cardInfo_new != null) {
						MyApp.getInstance().setCurrentDevice(cardInfo_new);
						doSelectMaker(cardInfo_new);
                        if(controlcenter !=null && controlcenter.isShowing()){
                        	isSleepWakeup();
                        }
					}
				}
			});
			// 展开按组分设备
			lvGroupDev.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id) {
					// Hides the panel directly rather than through showDevice, so a tap always
					// closes it.
					deviceListContainer.setVisibility(View.GONE);
					// Child records come from the group at groupPosition in MyApp.newGroupCar,
					// which is the same list SetExpandableUpdata hands to the adapter.
					User.CardInfo_new cardInfo_new = MyApp.getInstance().newGroupCar.get(groupPosition).getInfo(childPosition);
					
					if (cardInfo_new != null) {
						MyApp.getInstance().setCurrentDevice(cardInfo_new);
						doSelectMaker(cardInfo_new);
						
                        if(controlcenter !=null && controlcenter.isShowing()){
                        	isSleepWakeup();
                        }
					}
					// Returning false leaves the list's default child-click handling in place.
					return false;
				}
			});

			lvGroupDev.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Only the idle state saves the position, so the value is where scrolling came
					// to rest. For example, if row 12 is at the top when a fling ends, 12 is
					// saved.
					if (scrollState == SCROLL_STATE_IDLE) {
						groupScrollState = view.getFirstVisiblePosition();
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});

			// 弹出控制中心
			int control = R.layout.popup_map_menu;
			View controlc = LinearLayout.inflate(getActivity(), control, null);
			// Measured in advance. The popup is full width and wraps its content height.
			controlc.measure(0, 0);
			controlcenter = new PopupWindow(controlc,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Neither focusable nor closed by outside touches, so the map stays usable while it is
			// open. onMapClick, most menu entries and a second tap on the control button close it.
			controlcenter.setOutsideTouchable(false);
			controlcenter.setFocusable(false);
			controlcenter.setContentView(controlc);
			controlcenter.setBackgroundDrawable(null);

			llSleepWakeup = (LinearLayout) controlc.findViewById(R.id.map_menu_llSleepWakeup); // 休眠唤醒
			tvSleepWakeup = (TextView) controlc.findViewById(R.id.map_menu_tvSleepWakeup);
			llRestart = (LinearLayout) controlc.findViewById(R.id.map_menu_llRestart); // 重启
			llPeriodic = (LinearLayout) controlc.findViewById(R.id.map_menu_llPeriodic); //周期定位
			llOil_Ele = (LinearLayout) controlc.findViewById(R.id.map_menu_llOil_Ele); // 断油断电
			llRecord = (LinearLayout) controlc.findViewById(R.id.map_menu_llRecord); // 历史录音
			lladdDevInfo = (LinearLayout) controlc.findViewById(R.id.map_menu_lladdDevInfo); // 添加设备信息
			llParams = (LinearLayout) controlc.findViewById(R.id.map_menu_llParams);// 参数设置
			llSwitchSetting = (LinearLayout) controlc.findViewById(R.id.map_menu_llSwitchSetting);// 开关量设置
			lladdDevInfo.setOnClickListener(this);
			llParams.setOnClickListener(this);
			llSwitchSetting.setOnClickListener(this);
			
			llSleepWakeup.setOnClickListener(this);
			llRestart.setOnClickListener(this);
			llPeriodic.setOnClickListener(this);
			llOil_Ele.setOnClickListener(this);
			llRecord.setOnClickListener(this);

			// 弹出搜索
			int search = R.layout.layout_search;
			View searchView = LinearLayout.inflate(getActivity(), search, null);
			searchView.measure(0, 0);
			// The search popup covers the whole screen and takes focus so its text field can
			// receive input; touching outside dismisses it.
			searchPopu = new PopupWindow(searchView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			searchPopu.setOutsideTouchable(true);
			searchPopu.setFocusable(true);
			searchPopu.setContentView(searchView);
			searchPopu.setBackgroundDrawable(null);

			edUser = (EditText) searchView.findViewById(R.id.layout_search_edUser);
			ivDel = (ImageView) searchView.findViewById(R.id.layout_search_ivDel);
			tvCancel = (TextView) searchView.findViewById(R.id.layout_search_tvCancel);
			lvSearch = (ListView) searchView.findViewById(R.id.layout_search_lvSearch);
			tvPrompt = (TextView) searchView.findViewById(R.id.layout_search_tvPrompt);

			ivDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the text resets the results to the full device list, the same
					// result the empty-text branch of afterTextChanged gives.
					edUser.setText("");
					ivDel.setVisibility(View.GONE);
					devSearchInfo.clear();
					devSearchInfo.addAll(MyApp.getInstance().DevInfos);
					searchAdapter = new DevSearchAdapter(getActivity(),devSearchInfo);
					lvSearch.setAdapter(searchAdapter);

				}
			});

			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only closes the popup; the typed text and results stay for the next
					// time it opens.
					if (searchPopu.isShowing())
						searchPopu.dismiss();
				}
			});

			lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The popup is closed before selecting, so the map and info window are visible
					// when the camera moves.
					if (searchPopu != null && searchPopu.isShowing())
						searchPopu.dismiss();
					
					// Positions index devSearchInfo, the same list the current search adapter
					// wraps.
					User.CardInfo_new cardInfo_new = devSearchInfo.get(position);
					if (cardInfo_new != null) {
						MyApp.getInstance().setCurrentDevice(cardInfo_new);
						doSelectMaker(cardInfo_new);
                     
						 if(controlcenter !=null && controlcenter.isShowing()){
							 isSleepWakeup();
		                }
					}
				}
			});

			edUser.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Filters on every edit. A record matches when its number or its IMEI contains
					// the typed text; for example, typing 358 keeps any IMEI with 358 anywhere in
					// it. Empty text shows every device, and non-empty text with no match shows
					// the prompt view.
					List<User.CardInfo_new> devInfo = MyApp.getInstance().DevInfos;

					devSearchInfo.clear();
					// Shown first and hidden again below only when the text is empty.
					ivDel.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(s.toString())) {
						tvPrompt.setVisibility(View.GONE);
						ivDel.setVisibility(View.GONE);
						devSearchInfo.addAll(devInfo);
						searchAdapter = new DevSearchAdapter(getActivity(),devSearchInfo);
						lvSearch.setAdapter(searchAdapter);
					} else {
						for (int i = 0,leng = devInfo.size(); i < leng; i++) {
							if (devInfo.get(i).getNumber().contains(s.toString()) || devInfo.get(i).getImei().contains(s.toString())) {
								devSearchInfo.add(devInfo.get(i));
							}
						}
						searchAdapter = new DevSearchAdapter(getActivity(),devSearchInfo);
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The layout and the map are built only once. On later calls the cached view is first
		// removed from its old parent, because Android throws when a view that already has a
		// parent is added to another.
		if (mapLayout == null) {
			mapLayout = inflater.inflate(R.layout.fragmet_map, null);
			
			mapview = (MapView) mapLayout.findViewById(R.id.map);
			// MapView needs the host's lifecycle calls forwarded to it; onResume, onPause,
			// onSaveInstanceState and onDestroy below forward the rest.
			mapview.onCreate(savedInstanceState);

			if (gaodeMap == null) {
				gaodeMap = mapview.getMap();

				gaodeMap.getUiSettings().setScaleControlsEnabled(true); // 设置比例尺
				gaodeMap.getUiSettings().setRotateGesturesEnabled(false);

				gaodeMap.setInfoWindowAdapter(this);
				gaodeMap.setOnMarkerClickListener(this);
				gaodeMap.setOnMapClickListener(this);
				gaodeMap.setOnMyLocationChangeListener(this);

				myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
				myLocationStyle.myLocationType(5);

				// The accuracy circle takes the main colour for its stroke and a transparent fill.
				myLocationStyle.strokeColor(getResources().getColor(R.color.main_color));
				myLocationStyle.radiusFillColor(getResources().getColor(R.color.transparent));

				gps_peo = BitmapDescriptorFactory.fromResource(R.drawable.jz);

				myLocationStyle.myLocationIcon(gps_peo); // 蓝点即为小人图标

				gaodeMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style

				gaodeMap.setMyLocationEnabled(true); // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

				gaodeMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器，在onCameraChangeFinish中记录缩放级别
				// Both maps are keyed by IMEI and created together with the map, so they persist
				// across view recreation.
				deviceMarkerHashMap = new HashMap<String, Marker>();
				devInfo = new HashMap<String, User.CardInfo_new>();
				// Starts on the Constants.SHENZHEN position at the initial zoom until device data
				// moves the camera.
				gaodeMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(Constants.SHENZHEN ,mZoom,0,0)));

			}
		} else {
			// Without this detach, returning the cached layout from a second onCreateView would
			// fail because it is still attached to the previous container.
			if (mapLayout.getParent() != null) {
				((ViewGroup) mapLayout.getParent()).removeView(mapLayout);
			}
		}

		// Both init methods run on every view creation. initDeviceListContainer skips its work
		// after the first time, while initBitmap rebinds its views and loads the icons again.
		initDeviceListContainer(mapLayout);
		initBitmap(mapLayout);
		return mapLayout;
	}

	private void initBitmap(View mapLayout) {
		llRefresh = (LinearLayout) mapLayout.findViewById(R.id.map_fragment_llRefresh); // 刷新
		llPeoCar = (LinearLayout) mapLayout.findViewById(R.id.map_fragment_llPeoCar); // 人车切换
		llTraffic = (LinearLayout) mapLayout.findViewById(R.id.map_fragment_llTraffic); // 实时路况
		llWeixingtu = (LinearLayout) mapLayout.findViewById(R.id.map_fragment_llWeixingtu); // 卫星图
		llStreet = (LinearLayout) mapLayout.findViewById(R.id.ib_map_fragment_qiehuan_street); // 街景
		llPush = (LinearLayout) mapLayout.findViewById(R.id.map_fragment_llPush); // 推送
		ivPush = (ImageView) mapLayout.findViewById(R.id.map_fragment_ivPush); // 推送图
		
		ivWeixingtu = (ImageView) mapLayout.findViewById(R.id.ib_map_fragment_qiehuan_weixingtu); // 卫星图片
		ivTraffic = (ImageView) mapLayout.findViewById(R.id.ib_map_fragment_qiehuan_traffic_status); // 实时路况图片
		ivPeoCar = (ImageView) mapLayout.findViewById(R.id.ib_map_fragment_qiehuan_renchehuihuan);

		tvRefresh = (TextView) mapLayout.findViewById(R.id.map_fragment_tvRefresh); // 刷新


		// A push preference of "1" means push is on; any other value shows the off icon.
		if (CommonUtils.getPreference("push", String.class).equals("1")) {
			ivPush.setImageResource(R.drawable.tuisong_on);
		} else {
			ivPush.setImageResource(R.drawable.tuisong_off);
		}

		tvWhole = (TextView) mapLayout.findViewById(R.id.map_tvWhole);// 全部
		tvOnline = (TextView) mapLayout.findViewById(R.id.map_tvOnline);// 在线
		tvParking = (TextView) mapLayout.findViewById(R.id.map_tvParking);// 停车
		tvOffline = (TextView) mapLayout.findViewById(R.id.map_tvOffline);// 离线
		// The order matters: getTextColor treats devState[0] as the "all" tab that shows the
		// grouped list.
		devState = new TextView[] { tvWhole, tvOnline, tvParking, tvOffline };
		tvOrganizeName = (TextView) mapLayout.findViewById(R.id.map_tvOrganizeName);

		llRefresh.setOnClickListener(this);
		llWeixingtu.setOnClickListener(this);
		llTraffic.setOnClickListener(this);
		llPeoCar.setOnClickListener(this);
		llStreet.setOnClickListener(this);
		llPush.setOnClickListener(this);

		tvWhole.setOnClickListener(this);
		tvOnline.setOnClickListener(this);
		tvParking.setOnClickListener(this);
		tvOffline.setOnClickListener(this);

		carOnLine = BitmapDescriptorFactory.fromResource(R.drawable.car_online);
		carOffline = BitmapDescriptorFactory.fromResource(R.drawable.car_offline);
		carDormant = BitmapDescriptorFactory.fromResource(R.drawable.car_sleep);

		// Insertion order sets the state-number mapping: index 0 is the offline icon, 1 the online
		// icon and 2 the sleep icon.
		deviceStatus.add(carOffline);
		deviceStatus.add(carOnLine);
		deviceStatus.add(carDormant);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so gaodeMap already exists here.
		gaodeMap.getUiSettings().setZoomControlsEnabled(false); // 设置不显示缩放按钮

	}

	@Override
	public void onResume() {
		super.onResume();
		mapview.onResume();
		// A saved latitude or longitude of 0 counts as no fix, so nothing is reselected.
		// Empty coordinates are skipped; parseDouble throws on a non-numeric string.
		if (devinfo != null && !TextUtils.isEmpty(devinfo.getSomeinfo().getLat())
				&& !TextUtils.isEmpty(devinfo.getSomeinfo().getLon())
				&& Double.parseDouble(devinfo.getSomeinfo().getLat()) != 0
				&& Double.parseDouble(devinfo.getSomeinfo().getLon()) != 0) {
			// Sets the current device before doSelectMaker, because that method reads coordinates
			// from MyApp.
			MyApp.getInstance().setCurrentDevice(devinfo);
			doSelectMaker(devinfo);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapview.onPause();
		// Saves the selection so onResume can centre on it again after the user returns from
		// another screen.
		devinfo = MyApp.getInstance().getCurrentDevice();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view's own state goes into the same bundle that onCreateView later passes back
		// to mapview.onCreate.
		mapview.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the map view, the location client if one exists, and both popup windows if they
		// are showing.
		if (mapview != null)
			mapview.onDestroy();
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
		if (searchPopu != null && searchPopu.isShowing()) {
			searchPopu.dismiss();

		}
		if (controlcenter != null && controlcenter.isShowing()) {
			controlcenter.dismiss();
		}

	}

	public void doSelectMaker(User.CardInfo_new theDevice) {
		
		// Fixed fallback centre used whenever there is no usable position.
		LatLng beijing = new LatLng(39.9087311069,116.3975323161);

		if (theDevice != null) {
			// Coordinates come from MyApp's current device, not from theDevice, so callers must
			// set the current device first. theDevice only supplies the IMEI used to find the
			// marker.
			User.CardSomeInfo_new item = MyApp.getInstance().getCurrentDevice().getSomeinfo();
			LatLng thelocation = CommonUtils.getLocation(item.getLat(), item.getLon());
			// A zero latitude or longitude counts as no fix: the camera moves to the fallback
			// centre at the current zoom and a toast reports the missing location.
			if (thelocation.latitude == 0 || thelocation.longitude == 0) {
				gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(beijing,mZoom));
				CommonUtils.showToast(getActivity(), "没有定位数据!");
			} else {
				if (currentMarker != null) {
					currentMarker.hideInfoWindow();
				}

				// Markers are looked up by IMEI; if the device has no marker yet, the camera stays
				// where it is. Otherwise the marker's window opens, the marker is drawn above the
				// others and the camera zooms to 16.5.
				Marker marker = deviceMarkerHashMap.get(theDevice.getImei());
				currentMarker = marker;
				if (marker != null) {
					marker.showInfoWindow();
					marker.setToTop();
					gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),16.5f));
				}
			}
		} else {
			// A null device also falls back to the fixed centre, with an error toast.
			gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(beijing,mZoom));
			CommonUtils.showToast(getActivity(), "信息有误");
		}
	}

	/**
	 * 添加设备到地图上
	 */
	private void addAllDevicesToMap(boolean isRepaint) {
		// Builds or refreshes markers from MyApp.DevInfos. With isRepaint true, the map and the
		// marker table are wiped first. With it false, existing markers are moved in place and
		// only new devices get new markers.
		if (MyApp.getInstance().DevInfos != null) {
			// Any open info window is closed and the selected marker forgotten; the code below
			// picks the selection again.
			if (currentMarker != null)
				currentMarker.hideInfoWindow();
			currentMarker = null;

			// 切换用户时清除上一个用户的信息
			if (CommonUtils.getPreference("toggle_user", Boolean.class)) {
				CommonUtils.setPreferences("toggle_user", false);
				MyApp.getInstance().setCurrentDevice(null);
				myLocationMarker = null;
				gaodeMap.clear();
				deviceMarkerHashMap.clear();
			} else if (isRepaint) {
				myLocationMarker = null;
				gaodeMap.clear();
				deviceMarkerHashMap.clear();
			}
			// The organization name bar appears only when that preference holds text.
			String organizeName = CommonUtils.getPreference("organize_name", String.class);
			if (TextUtils.isEmpty(organizeName)) {
				tvOrganizeName.setVisibility(View.GONE);
			} else {
				tvOrganizeName.setVisibility(View.VISIBLE);
				tvOrganizeName.setText(organizeName);
			}
			LatLng location = null;
			Marker maker = null;
			String oneDevImei = null;
			User.CardSomeInfo_new devDetail;
			for (User.CardInfo_new item : MyApp.getInstance().DevInfos) {
				devDetail = item.getSomeinfo();
				// Devices with an empty latitude or longitude get no marker, and a null result
				// from getLocation is skipped too.
				if (!TextUtils.isEmpty(devDetail.getLat())&& !TextUtils.isEmpty(devDetail.getLon())) {
					location = CommonUtils.getLocation(devDetail.getLat(), devDetail.getLon());
					if (location == null)
						continue;

					// For an existing marker, the code moves it, rotates it by 360 minus the
					// heading (a heading of 90 gives 270) and swaps its icon by state number. It
					// then stores the fresh record so info windows show the new data.
					if (deviceMarkerHashMap != null&& deviceMarkerHashMap.get(item.getImei()) != null) {
						deviceMarkerHashMap.get(item.getImei()).setPosition(location);
						deviceMarkerHashMap.get(item.getImei()).setRotateAngle(360 - item.getSomeinfo().getDirection());

						deviceMarkerHashMap.get(item.getImei()).setIcon(
								deviceStatus.get(devDetail.getState().getNumber()));
						devInfo.put(item.getImei(), item);
						if(controlcenter !=null && controlcenter.isShowing()){
                        	isSleepWakeup();
                        }
					} else {
						// For a new marker, the title is set to the IMEI, which onMarkerClick,
						// getInfoWindow and render use to find the record again in devInfo.
						markerOption = new MarkerOptions();
						markerOption.position(location);
						markerOption.title(item.getImei());
						markerOption.icon(deviceStatus.get(devDetail.getState().getNumber()));
						markerOption.infoWindowEnable(true);
						markerOption.draggable(false);
						markerOption.rotateAngle(360 - item.getSomeinfo().getDirection());
						maker = gaodeMap.addMarker(markerOption);
						// Remembers the IMEI of the last marker created in this pass; it is used
						// below when exactly one device exists.
						oneDevImei = item.getImei();

						deviceMarkerHashMap.put(item.getImei(), maker);
						devInfo.put(item.getImei(), item);

					}

				}
			}
			User.CardInfo_new currentDevice = MyApp.getInstance().getCurrentDevice();
			// After a repaint with exactly one device and one marker, that device is selected
			// automatically and its window shown. oneDevImei is set in this case because the wipe
			// above forces its marker to be created anew.
			if (isRepaint && deviceMarkerHashMap.size() == 1&& MyApp.getInstance().DevInfos != null&& MyApp.getInstance().DevInfos.size() == 1) {
				currentMarker = deviceMarkerHashMap.get(oneDevImei);
				MyApp.getInstance().setCurrentDevice(MyApp.getInstance().DevInfos.get(0));
				ivPeoCar.setImageResource(R.drawable.ic_car);
				isMyLocationInCenter = false;
				currentMarker.showInfoWindow();
			} else if (currentDevice != null) {
				if (devInfo.get(currentDevice.getImei()) != null) {
					User.CardInfo_new currentDevice1 = devInfo.get(currentDevice.getImei());
					MyApp.getInstance().setCurrentDevice(currentDevice1);

					// Both coordinates are parsed as numbers, and zero in either one skips the
					// camera move and the window.
					if (Double.parseDouble(currentDevice1.getSomeinfo().getLat()) != 0 && Double.parseDouble(currentDevice1.getSomeinfo().getLon()) != 0) {
						location = CommonUtils.getLocation(currentDevice1.getSomeinfo().getLat(), currentDevice1.getSomeinfo().getLon());
						gaodeMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(location, mZoom, 0, 0)));

						Marker marker = deviceMarkerHashMap.get(currentDevice1.getImei());

						if (marker != null) {
							currentMarker = marker;
							ivPeoCar.setImageResource(R.drawable.ic_car);
							isMyLocationInCenter = false;
							currentMarker.showInfoWindow();
						}
					}
				} else {
					MyApp.getInstance().setCurrentDevice(null);
				}
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean handled = false;
		// Markers with no title, or with the my-location title, are consumed by returning true, so
		// nothing more happens for them. Device markers return false, which leaves the map's
		// default marker handling to run after the selection is updated here.
		if (TextUtils.isEmpty(marker.getTitle()) || marker.getTitle().equals("我的位置"))
			handled = true;
		else {
			if (gaodeMap != null && marker != null) {
				if (currentMarker != null) {
					currentMarker.hideInfoWindow();
				}
				String deviceIMEI = marker.getTitle();
				currentMarker = marker;
				ivPeoCar.setImageResource(R.drawable.ic_car);
				isMyLocationInCenter = false;

				// The marker title is the IMEI, so this selects that device's stored record. The
				// car icon shows that the camera is no longer on the user.
				MyApp.getInstance().setCurrentDevice(devInfo.get(deviceIMEI));
			}
			closePopupWindow();
		}
		return handled;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// The first tap on the map only closes the control popup. A later tap, with no popup open,
		// closes the info window and clears the selection.
		if (controlcenter != null && controlcenter.isShowing()) {
			closePopupWindow();
		} else if (currentMarker != null && currentMarker.isInfoWindowShown()) {
			currentMarker.hideInfoWindow();
			currentMarker = null;
			MyApp.getInstance().setCurrentDevice(null);
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Only titled markers get the custom window; for an untitled marker this returns null.
		View view = null;
		if (!TextUtils.isEmpty(marker.getTitle())) {
			view = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
			render(marker, view);
		}
		return view;
	}

	public void render(Marker marker, View view) {

		// Looks up the record by marker title. If the IMEI is unknown, nothing is filled in and
		// the layout keeps its defaults.
		String deviceIMEI = marker.getTitle();
		User.CardInfo_new item = devInfo.get(deviceIMEI);

		if (item != null) {

			// 绑定控件
			tvPlate = (TextView) view.findViewById(R.id.custom_info_window_tvPlate);// 车牌号码
			ivLocation = (ImageView) view.findViewById(R.id.custom_info_window_ivLocation);// 定位方式图标
			tvSatellite = (TextView) view.findViewById(R.id.custom_info_window_tvSatellite);// 星数
			ivSignal = (ImageView) view.findViewById(R.id.custom_info_window_ivSignal);// 信号方式图标
			tvSignal = (TextView) view.findViewById(R.id.custom_info_window_tvSignal);// 信号数
			ivEle = (ImageView) view.findViewById(R.id.custom_info_window_ivEle);// 电量
			llAcc = (LinearLayout) view.findViewById(R.id.custom_info_window_llAcc);
			llSpeed = (LinearLayout) view.findViewById(R.id.custom_info_window_llSpeed); 
			tvAcc = (TextView) view.findViewById(R.id.custom_info_window_tvAcc);// ACC
			tvSpeed = (TextView) view.findViewById(R.id.custom_info_window_tvSpeed);// 速度
			tvTXTime = (TextView) view.findViewById(R.id.custom_info_window_tvTXTime);// 通讯时间
			tvLocationTime = (TextView) view.findViewById(R.id.custom_info_window_tvLocationTime);// 定位时间
			tvMonitor = (TextView) view.findViewById(R.id.custom_info_window_tvMonitor);// 监听
			tvParkingTime = (TextView) view.findViewById(R.id.custom_info_window_tvParkingTime);// 停车时间
			tvAddr = (TextView) view.findViewById(R.id.custom_info_window_tvAddr);// 地址
			tvCarchase = (TextView) view.findViewById(R.id.custom_info_window_tvCarchase);
			tvTrack = (TextView) view.findViewById(R.id.custom_info_window_tvTrack);
			tvDetail = (TextView) view.findViewById(R.id.custom_info_window_tvDetail);
			// 赋值

			tvPlate.setText(DevInfoMethod.getCarNum(item));// 车牌号码
			// The satellite text is filled from the record's signal value.
			tvSatellite.setText(String.valueOf((item.getSomeinfo().getSignal())));
			// 定位方式图标 signal 信号数
			DevInfoMethod.getLocationSignal(item, ivLocation, ivSignal,
					tvSignal);
			// 电量
			DevInfoMethod.getEle(item, ivEle);
			// INFO: acc状态
			tvAcc.setText(DevInfoMethod.getAccState(item, llAcc));

			// INFO: 速度
			tvSpeed.setText(DevInfoMethod.getSpeed(item));
			// The speed row is always hidden, even though its text is set above.
			llSpeed.setVisibility(View.GONE);

			tvTXTime.setText("通讯时间:" + item.getSomeinfo().getComTime());
			tvLocationTime.setText("定位时间:" + item.getSomeinfo().getTime());
			// The listen handler is attached only when getPhoneMonitor returns true. For admin
			// accounts it then asks for confirmation before calling requestListen2Device.
			if(DevInfoMethod.getPhoneMonitor(item, tvMonitor))
				tvMonitor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 判断权限
						if (!CommonUtils.isAdmin()) {
							CommonUtils.showToast(getActivity(), "该账户无操作权限!");
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle("监听");
							builder.setMessage("监听会稍后让设备拨打你的电话,你确定是否要监听?");
							builder.setIcon(R.drawable.tingtong);
							builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									requestListen2Device();
								}
							});
							builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
				});
			
			// 停车时间
			tvParkingTime.setText("停车时间:"+DevInfoMethod.getParkingTime(item, tvParkingTime));
			tvAddr.setText("地址:"+item.getSomeinfo().getAddr() );

			// Info-window links go to this fragment's onClick, which opens the matching screen for
			// the current device.
			tvCarchase.setOnClickListener(this);
			tvTrack.setOnClickListener(this);
			tvDetail.setOnClickListener(this);
		}
	}

	public void updateRefreshTime() {
		// Shows MyApp's countdown value in seconds; for example, 30 becomes 30秒.
		tvRefresh.setText(MyApp.getInstance().countdown + "秒");
	}

	/**
	 * 后台定时刷新UI
	 */
	public void updateUI4Background() {
		// Periodic refresh. It classifies devices like updateUI but skips the empty-list handling
		// and the camera fit, and markers are updated in place (isRepaint false), so the user's
		// view is not reset.
		onLineList.clear();
		onParkingList.clear();
		onOffList.clear();

		if (MyApp.getInstance().DevInfos != null) {
			for (User.CardInfo_new item : MyApp.getInstance().DevInfos) {
				// State number 1 goes to the online list, 2 to the parking list, and every other
				// state to the offline list.
				if (item.getSomeinfo().getState().getNumber() == 1) {
					onLineList.add(item);
				} else if (item.getSomeinfo().getState().getNumber() == 2) {
					onParkingList.add(item);
				} else {
					onOffList.add(item);
				}
			}
		}

		// A null device list counts as zero devices.
		tvWhole.setText("全部" + (MyApp.getInstance().DevInfos == null ? 0 : MyApp.getInstance().DevInfos.size()));
		tvOnline.setText("在线" + onLineList.size());
		tvParking.setText("停车" + onParkingList.size());
		tvOffline.setText("离线" + onOffList.size());
		// Tab 0 shows the grouped list built from MyApp.newGroupCar; tabs 1 to 3 show the flat
		// list over the matching state list.
		if (stateIndex == 0) {
			lvGroupDev.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			SetExpandableUpdata();
		} else {
			lvGroupDev.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			if (stateIndex == 1) { // 在线设备
				deviceListAdapter = new FBDevicelistAdapter(getActivity(),onLineList);
			} else if (stateIndex == 2) { // 停车设备
				deviceListAdapter = new FBDevicelistAdapter(getActivity(),onParkingList);
			} else { // 离线设备
				deviceListAdapter = new FBDevicelistAdapter(getActivity(),onOffList);
			}
			listview.setAdapter(deviceListAdapter);
		}
		addAllDevicesToMap(false);

	}

	public void SetExpandableUpdata() {
		// Records which groups are open before the adapter is replaced. On the first call there is
		// no adapter yet, so nothing is recorded and no group is reopened.
		if (expandAdapter != null) {

			expandIndex = new ArrayList<Integer>();
			for (int i = 0; i < MyApp.getInstance().newGroupCar.size(); i++) {
				if (lvGroupDev.isGroupExpanded(i))
					expandIndex.add(i);
			}
		}
		expandAdapter = new DevExpandableListAdapter(
				getActivity(), MyApp.getInstance().newGroupCar);
		lvGroupDev.setAdapter(expandAdapter);
		// Reopens the recorded groups by index. For example, if groups 0 and 2 were open, groups 0
		// and 2 of the new adapter are opened, so the positions must still match.
		if (expandIndex != null && expandIndex.size() > 0) {
			for (int i = 0; i < expandIndex.size(); i++) {
				lvGroupDev.expandGroup(expandIndex.get(i));
			}
		}
		// Restores the scroll point saved by the scroll listener.
		lvGroupDev.setSelection(groupScrollState);
	}

	/**
	 * 更新设备在线数量，【更新左侧设备列表+地图设备覆盖物】
	 */
	public void updateUI() {
		// A missing or empty device list hides the device button, shows the add-device link,
		// closes the side panel and removes every marker.
		if (MyApp.getInstance().DevInfos == null||MyApp.getInstance().DevInfos.size() == 0) {

			this.ll_map_fragment_devices.setVisibility(View.INVISIBLE);
			this.add_dev.setVisibility(View.VISIBLE);

			deviceListContainer.setVisibility(View.GONE);

			gaodeMap.clear();
			if (deviceMarkerHashMap != null
					&& deviceMarkerHashMap.size() > 0)
				deviceMarkerHashMap.clear();
		} else {
			this.ll_map_fragment_devices.setVisibility(View.VISIBLE);
			this.add_dev.setVisibility(View.GONE);
		}

		onLineList.clear();
		onParkingList.clear();
		onOffList.clear();

		if (MyApp.getInstance().DevInfos != null) {
			for (User.CardInfo_new item : MyApp.getInstance().DevInfos) {
				if (item.getSomeinfo().getState().getNumber() == 1) {
					onLineList.add(item);
				} else if (item.getSomeinfo().getState().getNumber() == 2) {
					onParkingList.add(item);
				} else {
					onOffList.add(item);
				}
			}

			tvWhole.setText("全部" + MyApp.getInstance().DevInfos.size());
			tvOnline.setText("在线" + onLineList.size());
			tvParking.setText("停车" + onParkingList.size());
			tvOffline.setText("离线" + onOffList.size());
			if (stateIndex == 0) {
				lvGroupDev.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				SetExpandableUpdata();
			} else {
				lvGroupDev.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				if (stateIndex == 1) { // 在线设备
					deviceListAdapter = new FBDevicelistAdapter(
							getActivity(), onLineList);
				} else if (stateIndex == 2) { // 停车设备
					deviceListAdapter = new FBDevicelistAdapter(
							getActivity(), onParkingList);
				} else { // 离线设备
					deviceListAdapter = new FBDevicelistAdapter(
							getActivity(), onOffList);
				}
				listview.setAdapter(deviceListAdapter);
			}

			// The camera is fitted to all devices first; addAllDevicesToMap(true) may then centre
			// it on the selected device at the stored zoom.
			changeCameraByDevice();
			addAllDevicesToMap(true);

		}
	}

	/**
	 * 通过设备更新地图Camera
	 */
	private void changeCameraByDevice() {
		List<User.CardInfo_new> devInfo = MyApp.getInstance().DevInfos;
		LatLng tmpLoc;
		LatLngBounds bounds;
		if (devInfo != null) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			boolean isLatLonInfo = false;
			for (int i = 0; i < devInfo.size(); i++) {
				tmpLoc = CommonUtils.getLocation(devInfo.get(i)
						.getSomeinfo().getLat(), devInfo.get(i)
						.getSomeinfo().getLon());
				// Only devices with a non-null, non-zero position count toward the bounds.
				if (tmpLoc == null || tmpLoc.latitude == 0
						|| tmpLoc.longitude == 0)
					continue;
				// With more than two devices, the device at index 0, if it has a position, also
				// adds a point 0.001 degrees further north-east. For example, 22.5,114.0 also adds
				// 22.501,114.001, which widens the box slightly.
				if (i == 0 && devInfo.size() > 2) {
					builder.include(new LatLng(tmpLoc.latitude + 0.001,
							tmpLoc.longitude + 0.001));
				}
				isLatLonInfo = true;
				builder.include(tmpLoc);
			}
			// Fits the box with 200 pixels of padding. If no device has a position, the camera
			// falls back to the fixed centre at the current zoom.
			if (isLatLonInfo) {
				bounds = builder.build();
				gaodeMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,200));
			} else {
				gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9087311069, 116.3975323161),mZoom));
			}
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
		// Each fix is stored both in MyApp and locally; the local copy is what the people/car
		// button jumps to.
		if (location != null) {
			MyApp.getInstance().setmLocationLat(location.getLatitude());
			MyApp.getInstance().setmLocationLng(location.getLongitude());

			mylocation = new LatLng(location.getLatitude(),location.getLongitude());
		}
	}

	@Override
	public void onClick(View v) {
		// Handles every click registered with this fragment: title bar, map tools, state tabs,
		// control popup entries and info-window links.
		switch (v.getId()) {

		case R.id.ib_map_fragment_ask_record:
			Intent record = new Intent(getActivity(),AskRecordActivity.class);
			startActivity(record);
			break;

		case R.id.iv_map_fragment_setting:// 设置
			// Casts the host to HomeActivity and calls its toggle.
			HomeActivity homeActivity = (HomeActivity) getActivity();
			homeActivity.toggle();
			break;

		case R.id.btn_map_fragment_refresh: // 消息
			Intent intenthis = new Intent(HomeActivity.instance,
					HistoryListActivity.class);
			intenthis.putExtra("history", "chuang");
			startActivity(intenthis);
			break;
		case R.id.fragment_map_tvadd_dev: // 添加设备
			// Without the isHighest preference the user cannot add devices. Confirming the prompt
			// returns to the login screen with from_login_out set and finishes this activity.
			if (!CommonUtils.getPreference("isHighest", Boolean.class)) {
				prompt = new Prompt(getActivity(), "该账号还未绑定设备，请联系经销商!",new DeletePromptResult() {
					@Override
					public void result(boolean isDetermine) {
						if (isDetermine) {
							Intent intent1 = new Intent(getActivity(),LoginActivity.class);
							intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent1.putExtra("from_login_out", true);
							startActivity(intent1);
							getActivity().finish();
						}

					}
				});
				// 显示窗口
				prompt.showAtLocation(add_dev, Gravity.CENTER, 0, 0);
			} else {
				// With isHighest set, adding a device is handed to the host activity.
				HomeActivity homeActivity1 = (HomeActivity) getActivity();
				homeActivity1.addDevice();
			}
			break;

		case R.id.ll_map_fragment_devices: // 设备列表
			showDevice();
			break;
		case R.id.ib_map_fragment_qiehuan_street: // 街景
			goToStreetView();
			break;

		case R.id.ll_map_fragment_shishizuizong: // 实时追踪

			// Real-time tracking needs a selected device. Without one, a toast asks for a car and
			// the device list opens if there are any devices.
			if (MyApp.getInstance().getCurrentDevice() == null) {
				CommonUtils.showToast(getActivity(), "请选择一辆车!");
				if (MyApp.getInstance().DevInfos != null
						&& MyApp.getInstance().DevInfos.size() > 0) {
					SetOpenList();
				}
				return;
			}
			User.CardInfo_new item = MyApp.getInstance().getCurrentDevice();
			devVer = item.getSomeinfo().getDevVer();
			// Versions exactly equal to A6S, D3 or A7 are refused. Other versions need a non-zero
			// position before the tracking screen opens.
			if (!devVer.equals("A6S") && !devVer.equals("D3")&& !devVer.equals("A7")) {
				LatLng thelocation = CommonUtils.getLocation(item.getSomeinfo().getLat(), item.getSomeinfo().getLon());

				// A zero latitude or longitude counts as no fix.
				if (thelocation.latitude == 0 || thelocation.longitude == 0) {
					CommonUtils.showToast(getActivity(), "没有定位数据!");
				} else {
					Intent intent = new Intent(getActivity(),RealTimeActivity2.class);
					startActivity(intent);
				}
			} else {
				CommonUtils.showToast(getActivity(), "该设备不支持实时追踪!");
			}
			break;

		case R.id.ll_map_fragment_kongzhizhongxin: // 控制中心
			// Without a checked device, the list opens instead. Otherwise the button toggles the
			// control popup at the bottom of the screen and refreshes the sleep/wake label.
			if(!CommonUtils.isCheckedDevivce(getActivity())){
				if (MyApp.getInstance().DevInfos != null && MyApp.getInstance().DevInfos.size() > 0)
					SetOpenList();
			}else{
				if(!controlcenter.isShowing()){
					controlcenter.showAtLocation(ll_Control,Gravity.BOTTOM, 0, 0);
				}else{
					controlcenter.dismiss();
				}
				
				isSleepWakeup();
			}
			break;

		case R.id.ll_map_fragment_weilanshezhi: // 围栏设置

			User.CardInfo_new devInfo = MyApp.getInstance().getCurrentDevice();
			if (devInfo == null) {
				CommonUtils.showToast(getActivity(), "请选择一辆车!");
				if (MyApp.getInstance().DevInfos != null
						&& MyApp.getInstance().DevInfos.size() > 0)
					SetOpenList();
				return;
			}
			// The fence screen needs a non-zero latitude and longitude.
			if(Double.parseDouble(devInfo.getSomeinfo().getLat())==0||Double.parseDouble(devInfo.getSomeinfo().getLon())==0){
				CommonUtils.showToast(getActivity(), "没有定位数据!");
				return;
			}
			Intent fence = new Intent(getActivity(),FenceListActivity.class);
			startActivity(fence);

			break;

		case R.id.map_fragment_llRefresh: // 刷新
		{
			// Manual refresh is limited to once per 5000 ms. A tap 3 seconds after the last
			// accepted one only shows a toast; a tap after 6 seconds asks HomeActivity to reload
			// the list.
			if (System.currentTimeMillis() - refreshTime > 5 * 1000) {
				refreshTime = System.currentTimeMillis();

				HomeActivity activity = (HomeActivity) getActivity();
				activity.requestDeviceList();
			} else
				CommonUtils.showToast(getActivity(), "刷新速度过快");
		}
			break;

		case R.id.map_fragment_llPeoCar: // 人车切换
			// Switches the camera between the car and the user. When it is on the user, it goes to
			// the car, but only if both of the car's coordinates are positive; otherwise it goes
			// to mylocation. The flag flips after either branch.
			if (mylocation != null) {
				if(MyApp.getInstance().getCurrentDevice() == null){
					CommonUtils.showToast(getActivity(), "只有先在主界面选择一辆车才可以设置!");
					return;
				}
				
				if (isMyLocationInCenter) {
					ivPeoCar.setImageResource(R.drawable.ic_car);
					User.CardInfo_new item1 = MyApp.getInstance().getCurrentDevice();
					if(item1!=null){
						LatLng thelocation = CommonUtils.getLocation(item1.getSomeinfo().getLat(), item1.getSomeinfo().getLon());
						if(thelocation.latitude>0&&thelocation.longitude>0){
							gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(thelocation,mZoom));
							CommonUtils.showToast(getActivity(), "已经跳转到车的位置");
						}else
							CommonUtils.showToast(getActivity(), "没有定位数据!");
					}
				} else {
					ivPeoCar.setImageResource(R.drawable.ic_people);
					LatLng thelocation =mylocation;
					gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(thelocation,mZoom));
					CommonUtils.showToast(getActivity(), "已经跳转到人的位置");
				}

				isMyLocationInCenter = !isMyLocationInCenter;
			} else {
				CommonUtils.showToast(getActivity(), "无法获取到当前的定位信息");
			}

			break;
		case R.id.map_fragment_llPush: // 推送
			// Sends the push on/off request. The preference and the icon change only after the
			// server confirms, in allListener.
			requestPush();
			break;
		case R.id.map_ivSearch: // “搜索图标”
			HomeActivity home = (HomeActivity) getActivity();
			home.DevSwtich();
			break;

		case R.id.map_fragment_llTraffic: // 实时路况

			// The traffic layer and the satellite mode each toggle from the map's current setting,
			// and the icon is updated to match.
			if (gaodeMap.isTrafficEnabled()) {
				CommonUtils.showToast(getActivity(), "关闭实时路况");
				gaodeMap.setTrafficEnabled(false);
				ivTraffic.setImageResource(R.drawable.ic_traffic_0);
			} else {
				CommonUtils.showToast(getActivity(), "打开实时路况");
				gaodeMap.setTrafficEnabled(true);
				ivTraffic.setImageResource(R.drawable.ic_traffic_1);
			}
			break;

		case R.id.map_fragment_llWeixingtu: // 卫星图

			if (gaodeMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
				CommonUtils.showToast(getActivity(), "正在切换卫星图");
				gaodeMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				ivWeixingtu.setImageResource(R.drawable.erdisanditu_0);
			} else {
				CommonUtils.showToast(getActivity(), "正在关闭卫星图");
				ivWeixingtu.setImageResource(R.drawable.erdisanditu_1);
				gaodeMap.setMapType(AMap.MAP_TYPE_NORMAL);
			}
			break;

		case R.id.custom_info_window_tvCarchase: // 锁定车辆
		{
			Intent intentEnd = new Intent(getActivity(), GoogleFollowCarActivity.class);
			startActivity(intentEnd);
		}
			break;

		case R.id.custom_info_window_tvDetail: // 车辆明细
			Intent intentDetail = new Intent(getActivity(),DeviceDetailActivity.class);
			startActivity(intentDetail);
			break;

		case R.id.custom_info_window_tvTrack: // 车辆轨迹
			Intent intentTrack = new Intent(getActivity(),TrackPlayActivity.class);
			startActivity(intentTrack);

			break;

		case R.id.map_tvOffline: // 离线
			// Each state tab sets stateIndex, highlights itself and rebinds the flat list to its
			// current list without reclassifying. The "all" tab rebuilds the grouped list instead.
			stateIndex = 3;
			getTextColor(tvOffline);
			deviceListAdapter = new FBDevicelistAdapter(getActivity(),
					onOffList);
			listview.setAdapter(deviceListAdapter);
			break;

		case R.id.map_tvOnline: // 在线
			stateIndex = 1;
			getTextColor(tvOnline);
			deviceListAdapter = new FBDevicelistAdapter(getActivity(),
					onLineList);
			listview.setAdapter(deviceListAdapter);
			break;

		case R.id.map_tvParking: // 停车
			stateIndex = 2;
			getTextColor(tvParking);
			deviceListAdapter = new FBDevicelistAdapter(getActivity(),
					onParkingList);
			listview.setAdapter(deviceListAdapter);
			break;

		case R.id.map_tvWhole: // 全部
			stateIndex = 0;
			getTextColor(tvWhole);
			SetExpandableUpdata();
			break;
		
		case R.id.map_menu_llSleepWakeup:
			// Sleep/wake, recording and restart are refused for non-admin accounts before the
			// popup closes.
			if(!CommonUtils.isAdmin()){
				CommonUtils.showToast(getActivity(), "该账户无操作权限");
				return;
			}
			//休眠唤醒
			closePopupWindow();
			// State 1 offers sleep (command type 0) and state 2 offers wake (type 1), each only if
			// ControlCenterUtils.getOneKeySetting allows it; restart below uses type 2. Any other
			// state only runs that check. The word in disfunction is reused in the success toast.
			int state = MyApp.getInstance().getCurrentDevice().getSomeinfo().getState().getNumber();
			if (state == 1) {
				disfunction = "休眠";
				if(ControlCenterUtils.getOneKeySetting(1, getActivity()))
				  DevSettingPrompt(disfunction,0);
			}else if(state == 2){
				disfunction = "唤醒";
				if(ControlCenterUtils.getOneKeySetting(2, getActivity()))
				  DevSettingPrompt(disfunction,1);
			}else{
				if(!ControlCenterUtils.getOneKeySetting(3, getActivity())){
				}
			}
			break;
		case R.id.map_menu_llRecord:
			if(!CommonUtils.isAdmin()){
				CommonUtils.showToast(getActivity(), "该账户无操作权限");
				return;
			}
			//录音
			closePopupWindow();
			// The recording screen opens only when ControlCenterUtils.getRecord allows it for the
			// current device.
			if(ControlCenterUtils.getRecord(getActivity())){
				Intent intentRecord2 = new Intent(getActivity(),AskRecordActivity.class);
				startActivity(intentRecord2);
			}
			break;
		case R.id.map_menu_llRestart:
			if(!CommonUtils.isAdmin()){
				CommonUtils.showToast(getActivity(), "该账户无操作权限");
				return;
			}
			//重启
			closePopupWindow();
			// Restart asks for confirmation only after the setting check passes.
			if(ControlCenterUtils.getOneKeySetting(0, getActivity())){
				disfunction = "重启";
				DevSettingPrompt(disfunction,2);
			}
			break;
			
		case R.id.map_menu_llPeriodic:
			//周期定位
			closePopupWindow();
			 devVer = MyApp.getInstance().getCurrentDevice().getSomeinfo().getDevVer();			
			 if(ControlCenterUtils.getPLSetting(getActivity())){
				// Once ControlCenterUtils.getPLSetting allows it, versions containing A6S_E, M1 or
				// D3_B open the location mode screen. Other versions open the periodic location
				// list with isOrdinary false.
				if (devVer.contains("A6S_E")||devVer.contains("M1")||devVer.contains("M1W")||devVer.contains("D3_B")) {
					Intent mode = new Intent(getActivity(), LocationModeActivity.class);
					startActivity(mode); //定位模式
				} else {
					Intent periodic = new Intent(getActivity(), PerionLocationListActivity.class);
					periodic.putExtra("isOrdinary", false);
					startActivity(periodic);
				}
			 }
			break;
		case R.id.map_menu_llOil_Ele:
			//断油断电
			closePopupWindow();
			// The fuel and power cut screen opens only when ControlCenterUtils.getOil_Ele allows
			// it.
			if(ControlCenterUtils.getOil_Ele(getActivity())){
				Intent oil = new Intent(getActivity(),OilElectronicControlActivity.class);
				startActivity(oil);
			}
			break;
		case R.id.map_menu_lladdDevInfo:
			//添加设备信息
			closePopupWindow();
			// Device info, parameter and switch settings open their screens without any permission
			// check here.
			Intent addInfo = new Intent(getActivity(), DeviceAddInfoActivity.class);
			startActivity(addInfo);
			break;
			
		case R.id.map_menu_llParams:
			//参数设置
			closePopupWindow();
			Intent param = new Intent(getActivity(),ParamsSettingActivity.class);
			startActivity(param);
			break;
		case R.id.map_menu_llSwitchSetting:
			//开关量设置
			closePopupWindow();
			Intent push = new Intent(getActivity(),PushSettingActivity.class);
			startActivity(push);
			break;
		default:
			break;
		}
	}


	public void SetOpenList() { // 打开设备列表
		// Works like the opening branch of showDevice but leaves an already open panel as it is.
		if (deviceListContainer.getVisibility() == View.GONE) {
			deviceListContainer.setVisibility(View.VISIBLE);
			if (CommonUtils.isAdmin()&& CommonUtils.getPreference("isHighest", Boolean.class))
				addButton.setVisibility(View.VISIBLE);
			else
				addButton.setVisibility(View.GONE);
		}
	}

	public void closePopupWindow() {
		// Used before most popup entries act, and on marker and map taps.
		if (controlcenter != null && controlcenter.isShowing()) {
			 controlcenter.dismiss();
		 }
	}
	public void isSleepWakeup(){
		// Reads the current device's state on each call: 1 shows the sleep label, 2 the wake
		// label, and any other state leaves the previous text. A current device must be set.
		int state = MyApp.getInstance().getCurrentDevice().getSomeinfo().getState().getNumber();
		if (state == 1) {
			tvSleepWakeup.setText("一键休眠");
		}else if(state == 2){
			tvSleepWakeup.setText("一键唤醒");
		}
	}
	/*
	 * 指令下发确认提示框
	 */
	public void DevSettingPrompt(String disfunction,final int type){
		// Confirming the prompt sends command type to the current device through setCmd;
		// cancelling does nothing.
		prompt = new Prompt(getActivity(), "是否"+disfunction+"设备?",
				new DeletePromptResult() {
					@Override
					public void result(boolean isDetermine) {
						if (isDetermine) {
							setCmd(type);
						}
					}
		});
		// 显示窗口
		prompt.showAtLocation(add_dev, Gravity.CENTER, 0,0);
	}
	public void getTextColor(TextView view) {
		// 文字变色
		for (int i = 0; i < devState.length; i++) {
			// Turns the tapped tab blue and the others black. It shows the grouped list only when
			// the first tab ("all") is the one tapped.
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
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		
	}
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Keeps the user's last zoom, so later moves at mZoom keep that zoom.
		mZoom  = cameraPosition.zoom;
	}
  
	/**
	 * Time in ms of the last accepted manual refresh; the starting value of 0 lets the first tap
	 * through.
	 */
	long refreshTime = 0;
	

	
	private void goToStreetView(){
		
		// Street view is refused on API level 26 and above. Below that, it needs a selected device
		// with both coordinates positive.
		if (Build.VERSION.SDK_INT >= 26) {
			ToastUtil.show(getActivity(), "暂不支持街景功能!");
		} else {
			if(MyApp.getInstance().getCurrentDevice() != null) {
				Double lat = Double.parseDouble(MyApp.getInstance().getCurrentDevice().getSomeinfo().getLat());
				Double lon = Double.parseDouble(MyApp.getInstance().getCurrentDevice().getSomeinfo().getLon());
				if (lat > 0 && lon > 0) {
					CommonUtils.showToast(getActivity(), "进入街景");
					Intent intent = new Intent(getActivity(), TenXunStreetActivity.class);
					startActivity(intent);
				} else {
					CommonUtils.showToast(getActivity(), "没有定位信息\n不能进入街景");
				}
			} else {
				ToastUtil.show(getActivity(), "请先选择一辆车");
			}
		}

	}

	/**
	 * One callback handles all three request codes this fragment sends: 149 from
	 * requestListen2Device, 188 from setCmd and 212 from requestPush. Each reply body is parsed as
	 * the protobuf type for that code. A code of 0 means success; any other value is turned into a
	 * message by FBConstants.getErrorText.
	 */
	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int state, byte[] data) {
			String message;
			// The waiting dialog closes before parsing, so it also closes when parsing fails, in
			// which case only the stack trace is printed.
			dismissWaitingDialog();
			try {
				if (state == 149) {// 请求监听
					User.NomalResponse nomal = User.NomalResponse.parseFrom(data);
					if (nomal.getCode().getNumber() == 0)
						CommonUtils.showToast(getActivity(), "请求监听成功!");
					else {
						message = FBConstants.getErrorText(nomal.getCode().getNumber());
						CommonUtils.showToast(getActivity(), message);
					}
				}else if(state == 188){//一键设置
		      	 	  UserQuick.Setcommand_Response command = UserQuick.Setcommand_Response.parseFrom(data);
					// disfunction still holds the word chosen when the command was sent, for
					// example 重启 for a restart.
					if (command.getCode() == 0)
						CommonUtils.showToast(getActivity(),disfunction+ "设置成功!");
					else {
						CommonUtils.showToast(getActivity(),
								FBConstants.getErrorText(command.getCode()));
					}
				}else if (state == 212) {// 手机推送
					UserQuick.JpushResponse jpush = UserQuick.JpushResponse.parseFrom(data);
					if (jpush.getCode().getNumber() == 0) {
						// On success the stored push flag flips. "1" becomes "2" and JPush tags
						// are cleared; any other value becomes "1" and the alias and tags are set
						// again. Example: flag "1", request sent with type 2, reply code 0, flag
						// now "2" with the off icon.
						if (CommonUtils.getPreference("push", String.class).equals("1")) {
							CommonUtils.setPreferences("push", String.valueOf(2));
							ivPush.setImageResource(R.drawable.tuisong_off);
							setJPushNoneTags();
						} else {
							CommonUtils.setPreferences("push", String.valueOf(1));
							ivPush.setImageResource(R.drawable.tuisong_on);
							new HomeActivity().initJpushAliasAndTag();
						}
					} else {
						CommonUtils.showToast(getActivity(),FBConstants.getErrorText(jpush.getCode().getNumber()));
					}
				}
			} catch (InvalidProtocolBufferException e1) {
				e1.printStackTrace();
			}

		}

		@Override
		public void onFailResponse(String errorTip) {
			// On failure the dialog closes and the error text is shown as given.
			dismissWaitingDialog();
			CommonUtils.showToast(getActivity(), errorTip);
		}

	};

	/**
	 * 请求监听
	 */
	private void requestListen2Device() {

		showWaitingDialog("正在连接网络!");

		// Needs a current device for its IMEI; the waiting dialog is already showing at this
		// point.
		String imei = MyApp.getInstance().getCurrentDevice().getImei();
		if (allRequest != null)
			allRequest.cancelRequest();
		allRequest = new AllRequest();
		// The code passed here selects the listen branch in allListener.
		allRequest.setAllListener(149, allListener);
		allRequest.requestWithPackage2(AllRequestData.getDevMonitor(imei));
	}

	/**
	 * 切换全局推送开关
	 */
	private void requestPush() {
		showWaitingDialog("正在设置全局推送!");
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		allRequest.setAllListener(212, allListener);
		// Asks for the opposite of the stored setting: a flag of "1" sends 2, any other value
		// sends 1.
		int pushType = 1;

		if (CommonUtils.getPreference("push", String.class).equals("1")) 
			pushType = 2;
		
		allRequest.requestWithPackage2(AllRequestData.SettingJpush(pushType));
	}
	
	/**
	 * 指令下发：休眠、唤醒、重启
	 */
	private void setCmd(int type) {
		showWaitingDialog("正在下发指令!");

		// Any request in flight is cancelled, so only the reply to this command reaches
		// allListener.
		String imei = MyApp.getInstance().getCurrentDevice().getImei();
		if (allRequest != null)
			allRequest.cancelRequest();
		allRequest = new AllRequest();
		allRequest.setAllListener(188, allListener);
		allRequest.requestWithPackage2(AllRequestData.setCmd(imei, type));
	}

	private void setJPushNoneTags() {
		// Runs on a worker thread. Passing an empty tag set clears the JPush tags for this
		// install, and the result code is only logged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Set<String> tags = new TreeSet<String>();
				JPushInterface.setTags(getActivity(), tags,
						new TagAliasCallback() {

							@Override
							public void gotResult(int code, String alias,
									Set<String> tags) {
								CommonUtils.LogKevin("Jpush", "极光推送 清空 tags 收到的错误码"
										+ code + "收到的tags" + tags, "");
							}
						});
			}
		}).start();
	}

	public void showWaitingDialog(String tip) {
		// Creates a new dialog on every call; dismissWaitingDialog closes only the most recent
		// one.
		progressDialog = CustomProgressDialog.create(getActivity(), tip, true,
				null);
		progressDialog.show();
	}

	public void dismissWaitingDialog() {
		// Does nothing before any dialog has been shown.
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
