/*
 * Runs the main monitoring map. It loads the account's devices from the server, groups them by
 * group and by state, and draws one rotated marker per device IMEI on a Google map. A background
 * sync every 10 seconds keeps them fresh, while a one-second ticker shows the countdown to the
 * next sync. Every request reply lands in allListener, which stores the data in MyApp and calls
 * either updateUI (full repaint) or updateUI4Background (markers moved in place). Selecting a
 * device from the lists or from a marker sets MyApp's current device, which the info window, the
 * control-center popup and the screens it opens all read. The methods that draw on googleMap
 * depend on onMapReady having stored the map first.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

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
import com.pellerex.zoobii.adapter.DevExpandableListAdapter;
import com.pellerex.zoobii.adapter.FBDevicelistAdapter;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.net.HttpRequest;
import com.pellerex.zoobii.net.SyncDataRequest;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.ask_record.AskRecordActivity;
import com.pellerex.zoobii.ui.contacts.UserAdminActivity;
import com.pellerex.zoobii.ui.dev_add.DeviceAddActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceAddInfoActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceDetailActivity;
import com.pellerex.zoobii.ui.fence_list.FenceListActivity;
import com.pellerex.zoobii.ui.googlemap.common.GoogleLocation;
import com.pellerex.zoobii.ui.googlemap.common.GoogleMapUtils;
import com.pellerex.zoobii.ui.googlemap.common.SnalysisLocationData;
import com.pellerex.zoobii.ui.googlemap.infowindow.MapWrapperLayout;
import com.pellerex.zoobii.ui.googlemap.infowindow.OnInfoWindowElemTouchListener;
import com.pellerex.zoobii.ui.history_list.HistoryListActivity;
import com.pellerex.zoobii.ui.menu.DevAddGroupActivity;
import com.pellerex.zoobii.ui.menu.GroupAdminActivity;
import com.pellerex.zoobii.ui.oil_electronic.OilElectronicControlActivity;
import com.pellerex.zoobii.ui.params_setting.ParamsSettingActivity;
import com.pellerex.zoobii.ui.perion_location.LocationModeActivity;
import com.pellerex.zoobii.ui.perion_location.PerionLocationListActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.ui.push_setting.PushSettingActivity;
import com.pellerex.zoobii.ui.street.TenXunStreetActivity;
import com.pellerex.zoobii.ui.userswitching.TestInterfaceActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.ControlCenterUtils;
import com.pellerex.zoobii.utils.DevInfoMethod;
import com.pellerex.zoobii.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Acts as the map callback, the marker and map click listener, and the click listener for its own
 * views. One onClick switch therefore handles every registered view id, including those inside the
 * control-center popup.
 */
@SuppressLint("HandlerLeak")
public class GoogleMapMontorActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {
	/**
	 * Single slot for the foreground request. Each request method cancels the previous AllRequest
	 * before replacing it, so starting one request drops any reply still pending from another.
	 */
	private AllRequest allRequest;
	private FBDevicelistAdapter deviceListAdapter;
	private GoogleMap googleMap; // 地图
	private BitmapDescriptor carOnLine; // 在线标未转向
	private BitmapDescriptor carOffline; // 离线标未转向
	private BitmapDescriptor carDormant;
	private BitmapDescriptor gps_peo;
	/**
	 * Markers keyed by device IMEI, and each marker's title holds the same IMEI. Clicks and the
	 * info window use that title to map a marker back to its device. The map is cleared together
	 * with googleMap.clear(), so no entry points at a removed marker.
	 */
	private HashMap<String, Marker> deviceMarkerHashMap = new HashMap<String, Marker>();
	/**
	 * Latest CardInfo_new per IMEI, filled by addAllDevicesToMap and by the base-station reply.
	 * The info window and marker clicks read devices from here rather than from the lists.
	 */
	private Map<String, User.CardInfo_new> devInfo = new HashMap<String, User.CardInfo_new>();
	private MapWrapperLayout mapWrapperLayout;
	/**
	 * Selected status tab: 0 is all (grouped expandable list), 1 online, 2 parking and 3 offline
	 * (flat list). The list click handler and both updateUI methods pick their bucket by this
	 * value.
	 */
	public int stateIndex = 0;
	/**
	 * Time of the last back press that showed the exit toast. A second press within 2000 ms
	 * finishes the activity.
	 */
	private long keyPressTime = 0;
	private DrawerLayout mDrawerLayout;
	private ImageView ivLeftMenu, ivDevice, ivHistory, ivStapic, ivTraffic,
			ivPeoCar,ivSearch,ivEle,ivSignal;
	private LinearLayout llDevices, llRefresh, llSatpic, llTraffic, llPeoCar, llStreet,llAcc,llSpeed,
			llFenceSetting,llSleepWakeup, llRestart, llPeriodic, llOil_Ele, llRecord,
			llRealTimeTrack, llControlCenter, llContainer,llParams,llSwitchSetting,llButtomBar; 
	private LinearLayout lladdDevInfo;
	private TextView tvDevice, tvWhole, tvOnline, tvParking, tvOffline, tvAddDevices,
			tvOrganizeName;
	public TextView tvRefresh;
	private ListView lvDevices;
	private ExpandableListView expendlist;
	// popwindow
	private PopupWindow controlcenter;
	private TextView tvAddDevices2;
	private TextView tvSleepWakeup,tvPlate,tvSignal,tvLocSignal,tvAcc,tvSpeed,tvTXTime,tvLocationTime,
	tvMonitor,tvParkingTime,tvAddr,tvCarchase,tvTrack,tvDetail;
	/**
	 * Order matches stateIndex, and getTextColor treats index 0 as the all tab.
	 */
	private TextView[] devState;
	private String disfunction;
	private Timer requestOnLineTimer = null;
	private TimerTask onLineTask;
	private SyncDataRequest syncDataRequest;
	private LatLng mylocation;
	private String devVer;
	private Marker currentMarker, myLocationMarker;
	private MarkerOptions markerOption;
	private Prompt prompt;
	private ViewGroup infoWindow;
    private OnInfoWindowElemTouchListener infoBtnOnClick,infoBtnOnClick2,infoBtnOnClick3;
	List<User.GroupInfo> groupInfo;
	private DevExpandableListAdapter expandAdapter;
	private List<User.CardInfo_new> groupCarInfo;
	List<User.GroupCar_new> newGroupCar;
	private User.CardInfo_new devinfo;
	private List<Integer> expandIndex;
	User.GroupInfo.Builder group;
	/**
	 * First visible position of the expandable list when scrolling last stopped. It is restored
	 * after the adapter is rebuilt.
	 */
	private int groupScrollState = 0;
	/**
	 * Zoom used for single-point camera moves. Device selection zooms to 16.5 instead.
	 */
	private float mZoom = 11;
	/**
	 * Last position resolved from base-station/Wi-Fi data by doSelectMaker, whichever device it
	 * was for; bswifiImei records that device.
	 */
	LatLng bswifilocation;
	/** IMEI of the device that bswifilocation was resolved for. */
	private String bswifiImei;
	/** Coordinates whose address tvAddr currently shows, or null while none is shown. */
	private String addrLatlon;
	/**
	 * Time of the last accepted manual refresh, used to reject taps that come within 5000 ms.
	 */
	private long refreshTime = 0;
	/**
	 * Static, so it outlives this activity instance. onStop records whether the app is still in
	 * the foreground, and onStart skips the full reload when it was.
	 */
	public static boolean isAppRunOnForeground = false;
	/**
	 * Status buckets refilled by findDeviceListInGroup. State 1 goes to devOnline, state 2 to
	 * devParking, and every other value to devOffline.
	 */
	List<User.CardInfo_new> devOnline = new ArrayList<User.CardInfo_new>();
	List<User.CardInfo_new> devParking = new ArrayList<User.CardInfo_new>();
	List<User.CardInfo_new> devOffline = new ArrayList<User.CardInfo_new>();
	/**
	 * Marker icons indexed by device state number: 0 offline, 1 online, 2 dormant. The order of
	 * the adds in assignViews fixes this mapping, and only these three indexes exist.
	 */
	private List<BitmapDescriptor> deviceStatus = new ArrayList<BitmapDescriptor>();
	/**
	 * True after the people/car button has centred the camera on the user, so the next tap goes to
	 * the car. Marker selection resets it to false.
	 */
	private boolean isMyLocationInCenter;

	// 监听系统按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Every back press closes the drawer. A press more than 2000 ms after the last toast only
		// shows the toast again. Example: presses at t=0 and t=1500 ms exit; presses at t=0 and
		// t=2500 ms show the toast twice.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			if (System.currentTimeMillis() - keyPressTime > 2000) {
				Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
				keyPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			handled = true;
		} else {
			// Other keys fall through to the default handling.
			return super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Ticks once per second on the main looper. It decrements the shared countdown, asks mHandler
	 * to show it, and wraps from 0 back to 10. The message is handled after run returns, so when
	 * the count reaches 0 the screen shows the reset value 10 instead, and the display cycles 10
	 * down to 1.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// handler自带方法实现定时器
			MyApp.getInstance().countdown --;
			mHandler.sendEmptyMessage(1);
			if(MyApp.getInstance().countdown==0){
				MyApp.getInstance().countdown=10;
			}
			// Reschedules itself; onStop removes it with removeCallbacks.
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views and listeners are wired before the map is requested. The map arrives later in
		// onMapReady, so code that runs earlier still sees googleMap as null.
		setContentView(R.layout.activity_googlemap);
		assignViews();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_googleMap);
        mapFragment.getMapAsync(this);
		
	}
	
    @Override
    public void onMapReady(GoogleMap mMap) {
    	// Stores the map and registers this activity for marker and map clicks. The wrapper layout
    	// is then given the map and a 30 dp value in pixels before getInfoWindow installs the
    	// adapter.
    	googleMap = mMap;
    	googleMap.setOnMarkerClickListener(this);
    	googleMap.setOnMapClickListener (this);
    	googleMap.getUiSettings().setRotateGesturesEnabled(false);
		PermissionApp(Manifest.permission.ACCESS_FINE_LOCATION);
		mapWrapperLayout.init(mMap, getPixelsFromDp(this, 30));
		getInfoWindow(mMap);
    }

    public static int getPixelsFromDp(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.0, 30 dp gives
        // 60.5, cast to 60; at density 1.5 it gives 45.5, cast to 45.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    
    /**
     * 获取手机当前位置并添加标记
     */
     public void gpsLocation(){
     	// The location text is split at the comma, and its first and second parts are converted by
     	// GoogleMapUtils, then the user's marker is added or moved. An empty result leaves
     	// mylocation at its previous value.
     	String ll = GoogleLocation.getLocation(mContext);
     	if(!TextUtils.isEmpty(ll)){
     		   String[]  location = ll.split(",");
     			  mylocation =  GoogleMapUtils.getGoogleLocation(location[0], location[1]);   	
     		 if(mylocation!=null){
     			 addMyLocalMaker(mylocation);
     		 }
     	}
     }

	//注册控件后实例化
	private void assignViews() {
		// Reset here so the first onStart after creation always requests the device list.
		isAppRunOnForeground = false;
		mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_googlemap_drawerLayout);
		ivLeftMenu = (ImageView) findViewById(R.id.activity_googlemap_ivLeftMenu);
		llDevices = (LinearLayout) findViewById(R.id.activity_googlemap_llDevices);
		tvDevice = (TextView) findViewById(R.id.activity_googlemap_tvDevice);
		ivDevice = (ImageView) findViewById(R.id.activity_googlemap_ivDevice);
		ivSearch = (ImageView)findViewById(R.id.activity_googlemap_ivSearch);
		tvAddDevices = (TextView) findViewById(R.id.activity_googlemap_tvAddDevices);
		ivHistory = (ImageView) findViewById(R.id.activity_googlemap_ivHistory);
		llRefresh = (LinearLayout) findViewById(R.id.activity_googlemap_llRefresh);
		tvRefresh = (TextView) findViewById(R.id.activity_googlemap_tvRefresh);
		llSatpic = (LinearLayout) findViewById(R.id.activity_googlemap_llSatpic);
		ivStapic = (ImageView) findViewById(R.id.activity_googlemap_ivStapic);
		llTraffic = (LinearLayout) findViewById(R.id.activity_googlemap_llTraffic);
		ivTraffic = (ImageView) findViewById(R.id.activity_googlemap_ivTraffic);
		llTraffic.setVisibility(View.GONE);
		llPeoCar = (LinearLayout) findViewById(R.id.activity_googlemap_llPeoCar);
		ivPeoCar = (ImageView) findViewById(R.id.activity_googlemap_ivPeoCar);
		llStreet = (LinearLayout) findViewById(R.id.activity_googlemap_llStreet);
		llRealTimeTrack = (LinearLayout) findViewById(R.id.activity_googlemap_llRealTimeTrack);
		llControlCenter = (LinearLayout) findViewById(R.id.activity_googlemap_llControlCenter);
		llFenceSetting = (LinearLayout) findViewById(R.id.activity_googlemap_llFenceSetting);
		llContainer = (LinearLayout) findViewById(R.id.activity_googlemap_llcontainer);
		tvWhole = (TextView) findViewById(R.id.activity_googlemap_tvWhole);
		tvOnline = (TextView) findViewById(R.id.activity_googlemap_tvOnline);
		tvParking = (TextView) findViewById(R.id.activity_googlemap_tvParking);
		tvOffline = (TextView) findViewById(R.id.activity_googlemap_tvOffline);
		tvAddDevices2 = (TextView) findViewById(R.id.activity_googlemap_tvAddDevices2);
		tvOrganizeName = (TextView) findViewById(R.id.activity_googlemap_tvOrganizeName);
		devState = new TextView[] { tvWhole, tvOnline, tvParking, tvOffline };
		lvDevices = (ListView) findViewById(R.id.activity_googlemap_lvDevices);
		expendlist = (ExpandableListView) findViewById(R.id.activity_googlemap_expendlist);

		ivLeftMenu.setOnClickListener(this);
		llDevices.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		tvAddDevices.setOnClickListener(this);
		ivHistory.setOnClickListener(this);
		llRefresh.setOnClickListener(this);
		llSatpic.setOnClickListener(this);
		llTraffic.setOnClickListener(this);
		llPeoCar.setOnClickListener(this);
		llStreet.setOnClickListener(this);
		tvWhole.setOnClickListener(this);
		tvOnline.setOnClickListener(this);
		tvParking.setOnClickListener(this);
		tvOffline.setOnClickListener(this);
		tvAddDevices2.setOnClickListener(this);
		llRealTimeTrack.setOnClickListener(this);
		llControlCenter.setOnClickListener(this);
		llFenceSetting.setOnClickListener(this);
		
		carOnLine = BitmapDescriptorFactory.fromResource(R.drawable.car_online);
		carOffline = BitmapDescriptorFactory.fromResource(R.drawable.car_offline);
		carDormant = BitmapDescriptorFactory.fromResource(R.drawable.car_sleep);
		gps_peo = BitmapDescriptorFactory.fromResource(R.drawable.gps_point);
		deviceStatus.add(carOffline);
		deviceStatus.add(carOnLine);
		deviceStatus.add(carDormant);
				
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Clicking llDevices closes the list container, which was open for the tap. The
				// tapped row is then taken from the bucket that matches stateIndex; the flat list
				// is not shown for stateIndex 0, so the else branch covers offline.
				llDevices.performClick(); // 点击自动关闭菜单
				User.CardInfo_new cardInfo_new;
				if(stateIndex ==1){
					cardInfo_new = devOnline.get(position);
				}else if(stateIndex ==2){
					cardInfo_new = devParking.get(position);
				}else{
				    cardInfo_new = devOffline.get(position);
				}
				
				if (cardInfo_new != null) {
					MyApp.getInstance().setCurrentDevice(cardInfo_new);
					doSelectMaker(cardInfo_new);
					// Keeps the popup's sleep/wake label in step with the newly selected device's
					// state.
					if(controlcenter!=null&&controlcenter.isShowing()){
						isSleepWakeup();
					}
				}
			}
		});
		expendlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				llContainer.setVisibility(View.GONE);
				// Child rows index into MyApp.newGroupCar, the same group list the expandable
				// adapter was built from, so groupPosition and childPosition line up with it.
				User.CardInfo_new item = MyApp.getInstance().newGroupCar.get(groupPosition).getInfo(childPosition);
				if (item != null) {
					MyApp.getInstance().setCurrentDevice(item);
					doSelectMaker(item);
					if(controlcenter!=null&&controlcenter.isShowing()){
						isSleepWakeup();
					}
				}
				return false;
			}
		});
		expendlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, final int scrollState) {
				// 0 is SCROLL_STATE_IDLE, so the position is saved only once scrolling stops.
				if (scrollState == 0) {
					groupScrollState = view.getFirstVisiblePosition();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// 菜单布局
		View controlc = LinearLayout
				.inflate(mContext, R.layout.popup_map_menu, null);
		// Measuring with 0 specs (unspecified) lets the content size itself before the popup is
		// built around it.
		controlc.measure(0, 0);
		controlcenter = new PopupWindow(controlc,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is neither focusable nor closed by outside touches, so the map stays usable
		// while it is open. It closes through closePopupWindow, a second tap on the control-center
		// button, or a map tap.
		controlcenter.setOutsideTouchable(false);
		controlcenter.setFocusable(false); // popupwindow能否获得焦点
		controlcenter.setContentView(controlc);
		controlcenter.setBackgroundDrawable(null);

		llSleepWakeup = (LinearLayout)controlc.findViewById(R.id.map_menu_llSleepWakeup);
		tvSleepWakeup = (TextView)controlc.findViewById(R.id.map_menu_tvSleepWakeup);
		llRestart = (LinearLayout)controlc.findViewById(R.id.map_menu_llRestart);
		llPeriodic = (LinearLayout)controlc.findViewById(R.id.map_menu_llPeriodic);
		llOil_Ele = (LinearLayout)controlc.findViewById(R.id.map_menu_llOil_Ele);
		llRecord = (LinearLayout)controlc.findViewById(R.id.map_menu_llRecord);
		lladdDevInfo = (LinearLayout)controlc.findViewById(R.id.map_menu_lladdDevInfo);
		llParams = (LinearLayout)controlc.findViewById(R.id.map_menu_llParams);
		llSwitchSetting = (LinearLayout)controlc.findViewById(R.id.map_menu_llSwitchSetting);

		lladdDevInfo.setOnClickListener(this);
		llParams.setOnClickListener(this);
		llSwitchSetting.setOnClickListener(this);
		llSleepWakeup.setOnClickListener(this);
		llRestart.setOnClickListener(this);
		llPeriodic.setOnClickListener(this);
		llOil_Ele.setOnClickListener(this);
		llRecord.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When the flag says the app stayed in the foreground during the stop, the list is not
		// reloaded here; the periodic sync restarted in onResume updates it.
		if (!isAppRunOnForeground) {
			requestDeviceList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		gpsLocation();
		// The null check stops a resume from starting a second timer and ticker while one is
		// running. stopBackgroundTimer in onStop sets the field back to null.
		if (requestOnLineTimer == null) {
			MyApp.getInstance().countdown=10;
			mHandler.postDelayed(runnable, 1000);
			startBackgroundTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		devinfo = MyApp.getInstance().getCurrentDevice();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Recorded before the timers stop, so the next onStart knows whether a full reload is
		// needed.
		isAppRunOnForeground = CommonUtils.isAppOnForeground(mContext);
		stopBackgroundTimer();
		if(mHandler!=null){
			mHandler.removeCallbacks(runnable);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A PopupWindow still showing when the activity is destroyed would leak its window.
		closePopupWindow();
	}

	public void updateUI(List<User.CardInfo_new> DevInfos) {
		// A null or empty list clears every marker and shows only the add-device prompt, but the
		// counts and lists below are still refreshed.
		if (DevInfos == null || DevInfos.size() == 0) {
			llDevices.setVisibility(View.INVISIBLE);
			tvAddDevices.setVisibility(View.VISIBLE);
			llContainer.setVisibility(View.GONE);
			googleMap.clear();
			if(deviceMarkerHashMap!=null&&deviceMarkerHashMap.size()>0){
				deviceMarkerHashMap.clear();
			}
		} else {
			llDevices.setVisibility(View.VISIBLE);
			tvAddDevices.setVisibility(View.GONE);
		}
		// The whole count comes from MyApp.DevInfos while the others come from the buckets, so
		// findDeviceListInGroup must have run on the same data first. Example: 3 online, 1 parking
		// and 1 offline show 5, 3, 1 and 1.
		tvWhole.setText("全部" + MyApp.getInstance().DevInfos.size());
		tvOnline.setText("在线" + devOnline.size());
		tvParking.setText("停车" + devParking.size());
		tvOffline.setText("离线" + devOffline.size());
		if (stateIndex == 0) {
			expendlist.setVisibility(View.VISIBLE);
			lvDevices.setVisibility(View.GONE);
			SetExpandableUpdata();
		}else{
			expendlist.setVisibility(View.GONE);
			lvDevices.setVisibility(View.VISIBLE);
			if(stateIndex == 1){
				deviceListAdapter = new FBDevicelistAdapter(mContext,devOnline);
			}else if(stateIndex == 2){
				deviceListAdapter = new FBDevicelistAdapter(mContext,devParking);
			}else{
				deviceListAdapter = new FBDevicelistAdapter(mContext,devOffline);
			}
			lvDevices.setAdapter(deviceListAdapter);			
		}
		// Fits the camera to all devices first, then repaints every marker from scratch (isRepaint
		// true).
		changeCameraByDevice();
		addAllDevicesToMap(true);
	}
	

	// 处理handler消息
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				tvRefresh.setText(MyApp.getInstance().countdown+"秒");
			}else if(msg.what == 2){
				initJpushAliasAndTag();
			}else if (msg.what == 3) {
				System.out.println("-------3----"+(msg.obj.toString()));
				tvAddr.setText(msg.obj.toString());
			}
		}
	};

	/**
	 * Sync path: it rebuilds the same counts and lists as updateUI, but has no empty-list handling
	 * and does not fit the camera to all devices. Markers are moved in place (isRepaint false)
	 * instead of being cleared.
	 */
	public void updateUI4Background() {
		tvWhole.setText("全部" + MyApp.getInstance().DevInfos.size());
		tvOnline.setText("在线" + devOnline.size());
		tvParking.setText("停车" + devParking.size());
		tvOffline.setText("离线" + devOffline.size());
		if (stateIndex == 0) {
			expendlist.setVisibility(View.VISIBLE);
			lvDevices.setVisibility(View.GONE);
			SetExpandableUpdata();
		}else{
			expendlist.setVisibility(View.GONE);
			lvDevices.setVisibility(View.VISIBLE);
			if(stateIndex == 1){
				deviceListAdapter = new FBDevicelistAdapter(mContext,devOnline);
			}else if(stateIndex == 2){
				deviceListAdapter = new FBDevicelistAdapter(mContext,devParking);
			}else{
				deviceListAdapter = new FBDevicelistAdapter(mContext,devOffline);
			}
			lvDevices.setAdapter(deviceListAdapter);			
		}
		addAllDevicesToMap(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_googlemap_ivLeftMenu:
			boolean isOpen = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
			if (isOpen) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
			break;
		case R.id.activity_googlemap_llStreet:
			goToStreetView();
			break;
		case R.id.activity_googlemap_ivSearch:
			Intent intent = new Intent(mContext, TestInterfaceActivity.class);
			// Request code 103: onActivityResult reloads the device list when the opened screen
			// returns RESULT_OK.
			startActivityForResult(intent, 103);
			break;
		case R.id.activity_googlemap_ivHistory:
			intent = new Intent(mContext, HistoryListActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_googlemap_llRefresh:
			// A manual refresh is accepted at most once per 5000 ms. Example: taps at t=0 and
			// t=3000 ms give one request and one toast.
			if (System.currentTimeMillis() - refreshTime > 5000) {
				refreshTime = System.currentTimeMillis();
				requestDeviceList();
			} else {
				CommonUtils.showToast(mContext, "刷新速度过快");
			}
			break;
		case R.id.activity_googlemap_llSatpic:
			if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
				CommonUtils.showToast(mContext, "正在切换卫星图");
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				ivStapic.setImageResource(R.drawable.erdisanditu_0);
			} else {
				CommonUtils.showToast(mContext, "正在关闭卫星图");
				ivStapic.setImageResource(R.drawable.erdisanditu_1);
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			break;
		case R.id.activity_googlemap_llTraffic:
			if (googleMap.isTrafficEnabled()) {
				CommonUtils.showToast(mContext, "关闭实时路况");
				googleMap.setTrafficEnabled(false);
				ivTraffic.setImageResource(R.drawable.ic_traffic_0);
			} else {
				CommonUtils.showToast(mContext, "打开实时路况");
				googleMap.setTrafficEnabled(true);
				ivTraffic.setImageResource(R.drawable.ic_traffic_1);
			}
			break;
		case R.id.activity_googlemap_llPeoCar:
		// The camera alternates between the user and the selected car, and isMyLocationInCenter
		// says which of the two is shown now.
		if(mylocation!=null){
			if(MyApp.getInstance().getCurrentDevice() == null){
				CommonUtils.showToast(mContext, "只有先在主界面选择一辆车才可以设置!");
			}else	if(isMyLocationInCenter){
				ivPeoCar.setImageResource(R.drawable.ic_car);
				User.CardInfo_new item = MyApp.getInstance().getCurrentDevice();
				if(item!=null){
					LatLng thelocation = GoogleMapUtils.getGoogleLocation(item.getSomeinfo().getLat()+"", item.getSomeinfo().getLon()+"");
						// Only a positive latitude and longitude count as a fix here. A zero or
						// negative coordinate gives the no-data toast.
						if(thelocation.latitude>0.0&&thelocation.longitude>0.0){
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(thelocation,mZoom));
						CommonUtils.showToast(mContext, "已经跳转到车的位置");
					}else{
						CommonUtils.showToast(mContext, "没有定位数据!");
					}
				}
			}else{
				ivPeoCar.setImageResource(R.drawable.ic_people);
				LatLng thelocation = mylocation;
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(thelocation,mZoom));
				CommonUtils.showToast(mContext, "已经跳转到人的位置");
			}
			isMyLocationInCenter = isMyLocationInCenter?false:true;
		}else{
			CommonUtils.showToast(mContext, "无法获取到当前的定位信息");
		}
			break;
		case R.id.activity_googlemap_llDevices:
			if (llContainer.getVisibility() == View.GONE) {
				llContainer.setVisibility(View.VISIBLE);
				// The add-device button inside the container is shown only to admin accounts.
				if (CommonUtils.isAdmin()) {
					tvAddDevices2.setVisibility(View.VISIBLE);
				} else
					tvAddDevices2.setVisibility(View.GONE);
			} else {
				llContainer.setVisibility(View.GONE);
			}
			break;
		case R.id.activity_googlemap_llFenceSetting:
			startActivity(new Intent(mContext,FenceListActivity.class));
			break;
		case R.id.activity_googlemap_llRealTimeTrack:
			// With no selected device, the list is opened so the user can pick one.
			if (MyApp.getInstance().getCurrentDevice() == null) {
				CommonUtils.showToast(mContext, "请选择一辆车!");
				if (MyApp.getInstance().DevInfos != null
						&& MyApp.getInstance().DevInfos.size() > 0) {
					SetOpenList();
				}
			} else {
				User.CardInfo_new item = MyApp.getInstance().getCurrentDevice();
				devVer = item.getSomeinfo().getDevVer();
				// Versions exactly equal to A6S, D3 or A7 are refused. The others need a non-zero
				// converted position before the real-time screen opens.
				if (!devVer.equals("A6S") && !devVer.equals("D3")
						&& !devVer.equals("A7")) {
					LatLng thelocation = GoogleMapUtils.getGoogleLocation(item.getSomeinfo().getLat(),
							item.getSomeinfo().getLon());
					if(thelocation.latitude!=0.0&&thelocation.longitude!=0.0){
						startActivity(new Intent(mContext,GoogleRealTimeActivity.class));
					}else{
						CommonUtils.showToast(mContext, "没有定位数据!");
					}
				}else{
					CommonUtils.showToast(mContext, "该设备不支持实时追踪!");
				}		
			}
			break;
		case R.id.activity_googlemap_llControlCenter:
			// When isCheckedDevivce returns false, the device list is opened instead of the popup.
			if (CommonUtils.isCheckedDevivce(mContext)) {
			    if(!controlcenter.isShowing()){
			    controlcenter.showAtLocation(llControlCenter, Gravity.BOTTOM, 0, 0);
				}else{
				closePopupWindow();
				}
			} else {
				if (MyApp.getInstance().DevInfos != null
						&& MyApp.getInstance().DevInfos.size() > 0) {
					SetOpenList();
				}
			}
			break;
		case R.id.map_menu_llSleepWakeup:
			if (!CommonUtils.isAdmin()) {
				CommonUtils.showToast(mContext, "该账户无操作权限");
				return;
			}
			closePopupWindow();
			// Acts on the selected device's state. State 1 sends command type 0 after confirmation
			// and state 2 sends type 1; other states only call getOneKeySetting(3). disfunction
			// keeps the action word for the success toast in the 188 reply.
			int state = MyApp.getInstance().getCurrentDevice().getSomeinfo().getState().getNumber();
			if(state == 1){
				disfunction = "休眠";
				if (ControlCenterUtils.getOneKeySetting(1, mContext)) {
					DevSettingPrompt(disfunction,0);
			    }
			}else if(state == 2){
				disfunction = "唤醒";
				if (ControlCenterUtils.getOneKeySetting(2, mContext)) {
					DevSettingPrompt(disfunction,1);
			     }
			}else	if (ControlCenterUtils.getOneKeySetting(3, mContext)) {
				}
			break;
		case R.id.map_menu_llRestart:
			if (!CommonUtils.isAdmin()) {
				CommonUtils.showToast(mContext, "该账户无操作权限");
				return;
			}
			closePopupWindow();
			// Restart is command type 2, sent through the same confirm prompt.
			if (ControlCenterUtils.getOneKeySetting(0, mContext)) {
				disfunction = "重启";
				DevSettingPrompt(disfunction,2);
			}
			break;
		case R.id.activity_googlemap_tvAddDevices:
			intent = new Intent(mContext, DeviceAddActivity.class);
			startActivityForResult(intent, 103);
			break;
		case R.id.activity_googlemap_tvAddDevices2:
			// Reuses the header button's handler, so both open DeviceAddActivity with request code
			// 103.
			tvAddDevices.performClick();
			break;
		case R.id.activity_googlemap_tvOffline:
			// Each status tab sets stateIndex, recolours the tabs (which also swaps list
			// visibility) and binds a new adapter over the matching bucket. The all tab leaves the
			// expandable adapter as it is.
			stateIndex = 3;
			getTextColor(tvOffline);
			deviceListAdapter = new FBDevicelistAdapter(mContext,devOffline);
			lvDevices.setAdapter(deviceListAdapter);
			break;
		case R.id.activity_googlemap_tvOnline:
			stateIndex = 1;
			getTextColor(tvOnline);
			deviceListAdapter = new FBDevicelistAdapter(mContext,devOnline);
			lvDevices.setAdapter(deviceListAdapter);
			break;
		case R.id.activity_googlemap_tvParking:
			stateIndex = 2;
			getTextColor(tvParking);
			deviceListAdapter = new FBDevicelistAdapter(mContext,devParking);
			lvDevices.setAdapter(deviceListAdapter);
			break;
		case R.id.activity_googlemap_tvWhole:
			stateIndex = 0;
			getTextColor(tvWhole);
			break;
		case R.id.map_menu_llPeriodic:
			closePopupWindow();
		devVer = MyApp.getInstance().getCurrentDevice().getSomeinfo().getDevVer();
			if (ControlCenterUtils.getPLSetting(mContext)) {
				// Versions containing A6S_E, M1, M1W or D3_B get the location-mode screen; all
				// others get the periodic list with isOrdinary false.
				if(devVer.contains("A6S_E")||devVer.contains("M1")||devVer.contains("M1W")||devVer.contains("D3_B")){
					intent = new Intent(mContext,LocationModeActivity.class);
				}else{
					intent = new Intent(mContext,PerionLocationListActivity.class);
					intent.putExtra("isOrdinary", false);
				}
				startActivity(intent);
			}
			break;
		case R.id.map_menu_llOil_Ele:
			closePopupWindow();
			if (ControlCenterUtils.getOil_Ele(mContext)) {
				startActivity(new Intent(mContext,OilElectronicControlActivity.class));
			}
			break;
		case R.id.map_menu_llRecord:
			if(!CommonUtils.isAdmin()){
				CommonUtils.showToast(mContext, "该账户无操作权限");
				return;
			}
			closePopupWindow();
			if (ControlCenterUtils.getRecord(mContext)) {
				startActivity(new Intent(mContext,AskRecordActivity.class));
			}
			break;
		case R.id.map_menu_lladdDevInfo:
			closePopupWindow();
			startActivity(new Intent(mContext,DeviceAddInfoActivity.class));
			break;
		case R.id.map_menu_llParams:
			closePopupWindow();
			startActivity(new Intent(mContext,ParamsSettingActivity.class));
			break;
		case R.id.map_menu_llSwitchSetting:
			closePopupWindow();
			startActivity(new Intent(mContext,PushSettingActivity.class));
			break;
		default:
			break;
		}
	}
    public void DevSettingPrompt(String disfunction,final int type){
    	// Only a positive answer in the prompt calls setCmd with the given type, so cancelling
    	// sends nothing.
    	prompt = new Prompt(mContext, "是否"+disfunction+"设备?",
    			new  DeletePromptResult() {
					@Override
					public void result(boolean isDetermine) {
						if (isDetermine) {
							setCmd(type);
						}
					}
				});
			prompt.showAtLocation(tvAddDevices,
					Gravity.CENTER, 0, 0);	
    }
    // 如果选车列表没有打开,但又需要看车的状态则需要展开车辆列表
    public void SetOpenList(){
	// Unlike the llDevices click, this only opens the container and never closes it when it is
	// already open.
	if (llContainer.getVisibility() == View.GONE) {
		llContainer.setVisibility(View.VISIBLE);
		if (CommonUtils.isAdmin()) {
			tvAddDevices2.setVisibility(View.VISIBLE);
		} else
			tvAddDevices2.setVisibility(View.GONE);
	}
    }
	public void closePopupWindow() {
		if (controlcenter != null) {
			if (controlcenter.isShowing()) {
				controlcenter.dismiss();
			}
		}
	}
   
    public void isSleepWakeup(){
		// Sets the popup label from the current device's state: 1 offers sleep and 2 offers wake,
		// while any other state leaves the label unchanged. Expects a current device to be set.
		int state = MyApp.getInstance().getCurrentDevice().getSomeinfo().getState().getNumber();
		if(state == 1){
			tvSleepWakeup.setText("一键休眠");
		}else if(state == 2){
			tvSleepWakeup.setText("一键唤醒");
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 103 is the request code for every screen this activity starts for a result, and
		// RESULT_OK reloads the full device list.
		switch (requestCode) {
		case 103:
			if (resultCode == RESULT_OK) {
				requestDeviceList();
			}
			break;
		}
	}

	// 网络请求回调接口
	FBAllListener allListener = new FBAllListener() {
		@Override
		public void onSuccessedResponse(int requestType, byte[] response) {
			// The waiting dialog is dismissed for every reply before its type is checked.
			dismissWaitingDialog();
			try {
			// 请求用户设备列表
				if (requestType == 179) {
					// Device list reply. Groups are copied into GroupInfo entries, the group named
					// with the fixed default-group text is moved to the front, and all devices are
					// flattened into one list. Example: groups B, default, C become default, B, C.
					User.GetGroupCarInfo_newResponse response1 = User.GetGroupCarInfo_newResponse
							.parseFrom(response);
					if (response1.getCode().getNumber() == 0) {
						groupCarInfo = new ArrayList<User.CardInfo_new>();
						List<User.GroupInfo> groupData = new ArrayList<User.GroupInfo>();
						for (int i = 0; i < response1.getGroupsInfoCount(); i++) {
							group = User.GroupInfo.newBuilder()
									.setGid(response1.getGroupsInfo(i).getGid())
									.setName(response1.getGroupsInfo(i).getGname());
							if (response1.getGroupsInfo(i).getGname().equals("默认分组")) {
								groupData.add(0, group.build());
							}else{
							groupData.add(group.build());
							}
							groupCarInfo.addAll(response1.getGroupsInfo(i).getInfoList());
						}
						// DevGroupInfos must be stored before findDeviceListInGroup, which reads
						// it to build the groups. That call also replaces groupCarInfo with a
						// state-ordered list (online, parking, offline), and that new list is what
						// updateUI receives.
						MyApp.getInstance().DevGroupInfos = groupData;
						MyApp.getInstance().DevInfos = groupCarInfo;
						MyApp.getInstance().newGroupCar = findDeviceListInGroup(groupCarInfo);
						// This reuses allRequest, but the 179 reply has already arrived, so the
						// cancel inside drops nothing from it.
						requestJuniorAccountList();
						updateUI(groupCarInfo);
					} else {
						CommonUtils.showToast(mContext, FBConstants.getErrorText(response1.getCode().getNumber()));
					}
				} else if (requestType == 180) {
					// 设备数据同步
					System.out.println("----数据更新->");
					// Restarts the on-screen countdown at 10 whenever a sync reply arrives.
					MyApp.getInstance().countdown = 10;
					User.CardDataSync_newResponse response1 = User.CardDataSync_newResponse
							.parseFrom(response);
					if (response1.getResult().getNumber() == 0) {
						// Sync replies replace the device list but regroup it with the groups from
						// the last 179 reply.
						groupCarInfo = response1.getCarInfoList();
						MyApp.getInstance().DevInfos = groupCarInfo;
						MyApp.getInstance().newGroupCar = findDeviceListInGroup(groupCarInfo);
						updateUI4Background();
					} else {
						CommonUtils.showToast(mContext, FBConstants.getErrorText(response1.getResult().getNumber()));
					}
				} else if (requestType == 97) {
					UserQuick.DownAccountInfoResponse response1 = UserQuick.DownAccountInfoResponse
							.parseFrom(response);
					if (response1.getCode().getNumber() == 0) {
						MyApp.getInstance().downAccount=response1;
					}
				} else if (requestType == 149) {
					// Reply to requestListen2Device.
					User.NomalResponse nomal = User.NomalResponse
							.parseFrom(response);
					if (nomal.getCode().getNumber() == 0) {
						CommonUtils.showToast(mContext, "请求监听成功!");
					} else{
						CommonUtils.showToast(mContext, FBConstants.getErrorText(nomal.getCode().getNumber()));
					}
				} else if (requestType == 188) {
					// Reply to setCmd; disfunction still holds the action chosen before the
					// prompt.
					UserQuick.Setcommand_Response command=UserQuick.Setcommand_Response.parseFrom(response);
					if (command.getCode()==0) {
							CommonUtils.showToast(mContext, disfunction+"设置成功!");
					} else {
						CommonUtils.showToast(mContext, FBConstants.getErrorText(command.getCode()));
					}
				}
			} catch (Exception e) {
				System.out.println("-----异常-->"+e.toString());
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String error) {
			// Failures only close the dialog and log; nothing is retried.
			dismissWaitingDialog();
			CommonUtils.LogKevin("kevin", "-----Sync>" + error, "");
		}
	};

	/**
	 * Sends the given command type for the selected device's IMEI, and the 188 reply reports the
	 * result. Expects a current device.
	 */
	private void setCmd(int type) {
		showWaitingDialog(mContext, "正在下发指令!");
		String imei = MyApp.getInstance().getCurrentDevice().getImei();
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		allRequest.setAllListener(188, allListener);
		allRequest.requestWithPackage2(AllRequestData.setCmd(imei, type));
	}

	public void requestDeviceList() {
		// Without a network only a toast is shown. Otherwise the full list request (reply type
		// 179) replaces any pending request.
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			showWaitingDialog(mContext, "正在获取设备列表...");
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(179,allListener);
			allRequest.requestWithPackage2(AllRequestData.getDownLoadCarInfo());
		}
	}

	/**
	 * Reply type 97 stores the sub-account data in MyApp.downAccount.
	 */
	private void requestJuniorAccountList() {
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		allRequest.setAllListener(97,allListener);
		allRequest.requestWithPackage2(AllRequestData.getDownAcount());
	}

	/**
	 * Sent from the info window's monitor dialog after confirmation; the reply type is 149.
	 */
	private void requestListen2Device() {
		showWaitingDialog(mContext, "正在连接网络!");
		String imei = MyApp.getInstance().getCurrentDevice().getImei();
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		allRequest.setAllListener(149, allListener);
		allRequest.requestWithPackage2(AllRequestData.getDevMonitor(imei));
	}

	/**
	 * The first sync runs 10000 ms after start and then every 10000 ms on the Timer's own thread.
	 * Each run sends a sync for the IMEIs only when a device list is loaded. It uses its own
	 * SyncDataRequest, so foreground requests that cancel allRequest do not touch it. With no
	 * network nothing is scheduled and requestOnLineTimer stays null.
	 */
	public void startBackgroundTimer() {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),getString(R.string.network_hints));
		} else {
            requestOnLineTimer = new Timer();
			onLineTask = new TimerTask() {
				@Override
				public void run() {
					if (MyApp.getInstance().DevInfos != null && MyApp.getInstance().DevInfos.size() > 0) {
						syncDataRequest = new SyncDataRequest(180, allListener);
						syncDataRequest.requestWithPackage(AllRequestData.getCardDataSync(DevInfoMethod.getImeis()));
					}
				}
			};
			requestOnLineTimer.schedule(onLineTask, 10000, 10000);
		}
	}
	/**
	 * A new adapter starts with every group collapsed, so the expanded group indexes are read from
	 * the current one first and re-expanded afterwards. The last idle scroll position is then
	 * restored. Example: groups 0 and 2 open before a sync stay open after it. On the first call
	 * there is no adapter yet and nothing gets expanded.
	 */
	public void SetExpandableUpdata() {
		if (expandAdapter != null) {
			expandIndex = new ArrayList<Integer>();
			for (int i = 0; i < MyApp.getInstance().newGroupCar.size(); i++) {
				if (expendlist.isGroupExpanded(i)) {
					expandIndex.add(Integer.valueOf(i));
				}
			}
		}
			expandAdapter = new DevExpandableListAdapter(mContext, MyApp.getInstance().newGroupCar);
		expendlist.setAdapter(expandAdapter);
		if (expandIndex != null && expandIndex.size() > 0) {
			for (int i = 0; i < expandIndex.size(); i++) {
				expendlist.expandGroup(expandIndex.get(i).intValue());
			}
		}
		expendlist.setSelection(groupScrollState);
	}
	/**
	 * Splits devices by state into the three buckets and rebuilds groupCarInfo as online, then
	 * parking, then offline. Each group in DevGroupInfos then gets the devices whose groupid
	 * parses to its gid, in that state order. Groups keep their DevGroupInfos order and may be
	 * empty, and a device whose groupid matches no gid appears in no group. Example: gid 7 holding
	 * offline A and online B yields B, A.
	 */
	public List<User.GroupCar_new> findDeviceListInGroup(
			List<User.CardInfo_new> DevInfos) {
		ArrayInit();
		for (User.CardInfo_new item : DevInfos) {
			int state =	item.getSomeinfo().getState().getNumber();

			// 在线分组
			if (state == 1) {
				devOnline.add(item);
			} else if (state == 2) {
				devParking.add(item);
			} else {
				devOffline.add(item);
			}
		}
		groupCarInfo.addAll(devOnline);
		groupCarInfo.addAll(devParking);
		groupCarInfo.addAll(devOffline);
		groupInfo = MyApp.getInstance().DevGroupInfos;
		newGroupCar = new ArrayList<User.GroupCar_new>();
		for (int i = 0; i < groupInfo.size(); i++) {
			User.GroupCar_new.Builder customGroup = User.GroupCar_new.newBuilder().setGid(groupInfo.get(i).getGid())
							   .setGname(groupInfo.get(i).getName());
			for (int j = 0; j < groupCarInfo.size(); j++) {
				// groupid is text, and Long.parseLong throws on a non-numeric value, which ends
				// the whole rebuild.
				if (groupInfo.get(i).getGid() == Long.parseLong(groupCarInfo.get(j).getSomeinfo().getGroupid())) {
					customGroup.addInfo(groupCarInfo.get(j));
				}
			}
			newGroupCar.add(customGroup.build());
		}
		return newGroupCar;
	}
	
	public void ArrayInit(){
		// groupCarInfo gets a fresh list because in the 179 path the old one is the very list
		// being split. Appending to it would list every device twice.
		groupCarInfo = new ArrayList<User.CardInfo_new>();
		devOnline.clear();
		devParking.clear();
		devOffline.clear();
	}
	/**
	 * The passed tab turns blue and the rest black. The expandable list is shown only when the all
	 * tab (index 0) is chosen.
	 */
	public void getTextColor(TextView view) {
		for (int i = 0; i < devState.length; i++) {
			// 选中的状态标签显示蓝色,其余显示黑色
			if (devState[i] == view) {
				devState[i].setTextColor(getResources().getColor(R.color.blue));
			} else {
				devState[i].setTextColor(getResources().getColor(R.color.black));
			}
			if(devState[0] == view){
				expendlist.setVisibility(View.VISIBLE);
				lvDevices.setVisibility(View.GONE);
			}else{
				expendlist.setVisibility(View.GONE);
				lvDevices.setVisibility(View.VISIBLE);
			}
		}
	}
	private void goToStreetView() {
		if (MyApp.getInstance().getCurrentDevice() != null) {
			// Requires a selected device with a positive latitude and longitude; parseDouble
			// throws on empty or non-numeric text.
			Double lat = Double.parseDouble(MyApp.getInstance()
					.getCurrentDevice().getSomeinfo().getLat());
			Double lon = Double.parseDouble(MyApp.getInstance()
					.getCurrentDevice().getSomeinfo().getLon());
			if (lat > 0.0 && lon > 0.0) {
				CommonUtils.showToast(mContext, "进入街景");
				startActivity(new Intent(mContext,TenXunStreetActivity.class));
			} else {
				CommonUtils.showToast(mContext, "没有定位信息\n不能进入街景");
			}
		} else {
			ToastUtil.show(mContext, "请先选择一辆车");
		}

	}
	/**
	 * Fits the camera around every device with non-empty, non-zero coordinates, with 200 px
	 * padding. With none, it centres on a fixed fallback point at mZoom. These raw values are
	 * parsed directly rather than passed through GoogleMapUtils as marker positions are.
	 */
	private void changeCameraByDevice() {
		List<User.CardInfo_new> devInfo = MyApp.getInstance().DevInfos;
		if(devInfo!=null){
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			boolean isLatLonInfo = false;
			for (int i = 0; i < devInfo.size(); i++) {
				if(!TextUtils.isEmpty(devInfo.get(i).getSomeinfo().getLat())&&
						!TextUtils.isEmpty(devInfo.get(i).getSomeinfo().getLon())){
			  LatLng tmpLoc = new LatLng(Double.parseDouble(devInfo.get(i).getSomeinfo().getLat()),
			   		Double.parseDouble(devInfo.get(i).getSomeinfo().getLon()));
			if (tmpLoc != null && tmpLoc.latitude != 0.0 && tmpLoc.longitude != 0.0) {
				// With more than two devices and the first one located, a point 0.001 degrees
				// north-east of it is also included. Example: a first device at 10.0, 20.0 adds
				// 10.001, 20.001. If the first device has no fix, no extra point is added.
				if(i==0&&devInfo.size()>2){
					builder.include(new LatLng(tmpLoc.latitude+0.001, tmpLoc.longitude+0.001));
				}
				isLatLonInfo = true;
				builder.include(tmpLoc);
			}
		 }
			}
			if (isLatLonInfo) {
				LatLngBounds bounds = builder.build();
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
			} else {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9087311069,116.3975323161),mZoom));
			}
		}
	}

	/**
	 * Draws or moves one marker per located device, then restores the selection. After a repaint,
	 * a single device becomes the current device; otherwise the stored current device is refreshed
	 * from devInfo, centred, and its info window reopened. isRepaint true clears the map first.
	 */
	private void addAllDevicesToMap(boolean isRepaint) {
		if (MyApp.getInstance().DevInfos != null) {
	    	if(currentMarker!=null)
	    	  currentMarker.hideInfoWindow();
			currentMarker = null;
			// The toggle_user preference forces a one-time full clear and drops the current
			// device. It is then set back to false so later calls behave normally.
			if(CommonUtils.getPreference("toggle_user", Boolean.class)){
					CommonUtils.setPreferences("toggle_user", false);
					MyApp.getInstance().setCurrentDevice(null);
					myLocationMarker = null;
					googleMap.clear();
					deviceMarkerHashMap.clear();
			}else if (isRepaint) {
				// Clearing the map removes the user's marker too, so myLocationMarker is nulled
				// and the marker is re-added at the end.
				myLocationMarker = null;
				googleMap.clear();
				deviceMarkerHashMap.clear();
			}
			String organizeName = CommonUtils.getPreference("organize_name", String.class);
			if (TextUtils.isEmpty(organizeName)) {
				tvOrganizeName.setVisibility(View.GONE);
			} else {
				tvOrganizeName.setVisibility(View.VISIBLE);
				tvOrganizeName.setText(organizeName);
			}
			String oneDevImei = null;
			for (User.CardInfo_new item : MyApp.getInstance().DevInfos) {
				User.CardSomeInfo_new devDetail = item.getSomeinfo();
				// devInfo is refreshed for every device, including those without coordinates, so
				// the info window reads current data.
				devInfo.put(item.getImei(), item);
				System.out.println("-------time----->"+devDetail.getTime()+"------->"+devDetail.getComTime());
				if(devDetail.getType().getNumber()==1||devDetail.getType().getNumber()==1){
					
				}else{
				System.out.println("----imei-->"+item.getImei()+"--->"+devDetail.getAddr());
				}
				System.out.println("------type--->"+devDetail.getType().getNumber()+"--lat->"+devDetail.getLat());
				if(!TextUtils.isEmpty(devDetail.getLat())&&!TextUtils.isEmpty(devDetail.getLon())){
				LatLng location = GoogleMapUtils.getGoogleLocation(devDetail.getLat(), devDetail.getLon());
				if(location!=null){
					if (deviceMarkerHashMap != null
							&& deviceMarkerHashMap.get(item.getImei()) != null) {
						// Markers already on the map are moved, rotated by the device direction
						// and given a new icon by state, without being added again.
						deviceMarkerHashMap.get(item.getImei()).setPosition(location);
						deviceMarkerHashMap.get(item.getImei()).setRotation(item.getSomeinfo().getDirection()+0);
						deviceMarkerHashMap.get(item.getImei()).setIcon(deviceStatus.get(devDetail.getState().getNumber()));
							if(controlcenter!=null&&controlcenter.isShowing()){
								isSleepWakeup();
							}
					} else {
						markerOption = new MarkerOptions();
						markerOption.position(location);
						markerOption.title(item.getImei());
						markerOption.icon(deviceStatus.get(devDetail.getState().getNumber()));
						markerOption.draggable(false);
						markerOption.anchor(0.5f,0.5f);
						markerOption.rotation(item.getSomeinfo().getDirection()+0);
						Marker maker = googleMap.addMarker(markerOption);
						// oneDevImei is set only when a marker is created, which on a repaint
						// happens for every located device.
						oneDevImei= item.getImei();
						deviceMarkerHashMap.put(item.getImei(), maker);
					}
				 }	 
				}
			}
			User.CardInfo_new currentDevice = MyApp.getInstance().getCurrentDevice();
			// Auto-selection applies only to a repaint with exactly one device and one marker.
			if (isRepaint && deviceMarkerHashMap.size() == 1
					&& MyApp.getInstance().DevInfos != null
					&& MyApp.getInstance().DevInfos.size() == 1) {
				currentMarker = deviceMarkerHashMap.get(oneDevImei);
				MyApp.getInstance().setCurrentDevice(MyApp.getInstance().DevInfos.get(0));//设置当前车为第一车
				ivPeoCar.setImageResource(R.drawable.ic_car);
				isMyLocationInCenter = false;
				currentMarker.showInfoWindow();

			}else if(currentDevice!=null) {
				if(devInfo.get(currentDevice.getImei())!=null){
					currentDevice = devInfo.get(currentDevice.getImei());
				  MyApp.getInstance().setCurrentDevice(currentDevice);
				LatLng location = null; 
				String lat = currentDevice.getSomeinfo().getLat();
				String lon = currentDevice.getSomeinfo().getLon();
				// A missing or zero fix falls back to the last base-station/Wi-Fi position. If
				// there is none the method returns early, so the user's marker is not re-added on
				// this call.
				if(TextUtils.isEmpty(lat)||TextUtils.isEmpty(lon)||Double.parseDouble(lat)==0
						||Double.parseDouble(lon)==0){
					   if(bswifilocation==null){
						   return;
					   }
					location = bswifilocation;
				}else{
					location = GoogleMapUtils.getGoogleLocation(currentDevice.getSomeinfo().getLat(), currentDevice.getSomeinfo().getLon());
				}
				// Pans to the device without changing the zoom.
				googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
					Marker marker = deviceMarkerHashMap.get(currentDevice.getImei());
					if(marker != null){
					 currentMarker = marker;
					 ivPeoCar.setImageResource(R.drawable.ic_car);
					 isMyLocationInCenter = false;
					 currentMarker.showInfoWindow();
					}
				}else{
					// A current device whose IMEI is not in devInfo is dropped.
					MyApp.getInstance().setCurrentDevice(null);
				}
			}
			// The user's marker is re-added or moved last, after any clear above.
			if(mylocation!=null){
				addMyLocalMaker(mylocation);
			}
		}
	}
	@Override
	public void onMapClick(LatLng latLng) {
		// A map tap first closes the popup. Only a tap while the popup is closed hides the open
		// info window and clears the selected device.
		if(controlcenter!=null&&controlcenter.isShowing()){
			closePopupWindow();
		}else if(currentMarker!=null&&currentMarker.isInfoWindowShown()){
			currentMarker.hideInfoWindow();
			currentMarker = null;
			MyApp.getInstance().setCurrentDevice(null);
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The user's own marker (titled with the same text addMyLocalMaker uses) and untitled
		// markers return true. That consumes the click, so the map opens no info window for them.
		if (TextUtils.isEmpty(marker.getTitle())||marker.getTitle().equals("我的位置")) {
			return true;
		}else{
			if (googleMap != null && marker != null) {
				if(currentMarker!=null)
	            currentMarker.hideInfoWindow();
				String deviceIMEI = marker.getTitle();
				
				currentMarker = marker;
				ivPeoCar.setImageResource(R.drawable.ic_car);
				isMyLocationInCenter = false;
				MyApp.getInstance().setCurrentDevice(devInfo.get(deviceIMEI));
			}
		}
		closePopupWindow();
		// Returning false lets the map do its default: open this marker's info window and move the
		// camera to it.
		return false;
	}
	
	public void doSelectMaker(User.CardInfo_new theDevice) {
		 LatLng beijing = new LatLng(39.9087311069,116.3975323161);
		// A null device, or a GPS-type device with a zero coordinate, centres on the fallback
		// point and stops.
		if(theDevice == null){
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(beijing,mZoom));
			CommonUtils.showToast(mContext, "信息有误");
			return;
		}
		User.CardSomeInfo_new item = theDevice.getSomeinfo();
		 LatLng thelocation;
		// GPS fixes (types 1 and 4) keep their own coordinates. Otherwise, the position is resolved
		// from base station/Wi-Fi data asynchronously. The marker is created or moved when the
		// reply arrives, after the camera code below has already run.
		if(item.getType().getNumber()==1||item.getType().getNumber()==4){
		 thelocation = GoogleMapUtils.getGoogleLocation(item.getLat(), item.getLon());
		 if(thelocation.latitude==0.0||thelocation.longitude==0.0){
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(beijing,mZoom));
			 CommonUtils.showToast(mContext, "没有定位数据!");
			 return;
		 }
		}else{
			System.out.println("-------基站Wifi解析---->"+System.currentTimeMillis());
			// The device's addr text is turned into the request body; the reply's location.lat and
			// location.lng give the position.
			HttpRequest.sendPostRequest(this, SnalysisLocationData.getBaseStationData(item.getAddr()), new HttpRequest.SuccessResponse() {
				@Override
				public void onResponse(String response) {
					System.out.println("-------基站Wifi解析完---->"+System.currentTimeMillis());
					try {
						JSONObject object = new JSONObject(response);
						String lat = object.optJSONObject("location").optString("lat");
						String lon = object.optJSONObject("location").optString("lng");
						// Shared by all devices. addAllDevicesToMap reads the latest value; the
						// info window uses it only for the device it was resolved for.
						bswifilocation = GoogleMapUtils.getGoogleLocation(lat, lon);
						bswifiImei = theDevice.getImei();
					if(deviceMarkerHashMap != null
							&& deviceMarkerHashMap.get(theDevice.getImei()) != null) {
						deviceMarkerHashMap.get(theDevice.getImei()).setPosition(bswifilocation);
						deviceMarkerHashMap.get(theDevice.getImei()).setRotation(theDevice.getSomeinfo().getDirection()+0);
						deviceMarkerHashMap.get(theDevice.getImei()).setIcon(deviceStatus.get(theDevice.getSomeinfo().getState().getNumber()));
						devInfo.put(theDevice.getImei(), theDevice);
						if(controlcenter!=null&&controlcenter.isShowing()){
							isSleepWakeup();
						}
					}else{
							System.out.println("------2--result-->"+response);
							markerOption = new MarkerOptions();
							markerOption.position(bswifilocation);
							markerOption.title(theDevice.getImei());
							markerOption.icon(deviceStatus.get(theDevice.getSomeinfo().getState().getNumber()));
							markerOption.draggable(false);
							markerOption.anchor(0.5f,0.5f);
							markerOption.rotation(theDevice.getSomeinfo().getDirection());
							Marker maker = googleMap.addMarker(markerOption);
							deviceMarkerHashMap.put(theDevice.getImei(), maker);
							devInfo.put(theDevice.getImei(), theDevice);
					}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			});
			
		}
		// Runs right after the request is sent. For non-GPS types it therefore uses the marker
		// already on the map, and a device without one leaves currentMarker null.
		if(currentMarker!=null)
		 currentMarker.hideInfoWindow();
		Marker marker = deviceMarkerHashMap.get(theDevice.getImei());
		   currentMarker = marker;
		if(marker!=null){
		   marker.showInfoWindow();
		   // Zoom 16.5 is closer than mZoom so the selected device fills the view.
		   googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),16.5f));
		}
	}

	
	/**
	 * 停止后台数据同步定时器
	 */
	public void stopBackgroundTimer() {
		// Null fields tell onResume the timer has stopped, so it can start both the timer and the
		// ticker again.
		if (requestOnLineTimer != null) {
			requestOnLineTimer.cancel();
			requestOnLineTimer = null;
			onLineTask.cancel();
			onLineTask = null;
		}
	}

	private void addMyLocalMaker(LatLng location) {
		// Ignores null or non-positive coordinates and a map that is not ready. One user marker is
		// kept and only moved once it exists.
		if (location == null||location.latitude <= 0 || location.longitude <= 0||googleMap == null) {
			return;
		}
		if (myLocationMarker != null) {
			myLocationMarker.setPosition(location);
		} else {
			myLocationMarker = googleMap.addMarker(new MarkerOptions()
			.position(location).title("我的位置").icon(gps_peo));
		}
	}

	private void initJpushAliasAndTag() {
		// On a new thread, JPush is initialised, notifications are cleared, and tags are set to
		// the current tag (if any) plus "android". The TreeSet drops the duplicate when currentTag
		// is itself "android".
		new Thread(new Runnable() {
			@Override
			public void run() {
				JPushInterface.setDebugMode(true);
				// 初始化 JPush
				JPushInterface.init(getApplicationContext());
				JPushInterface.clearAllNotifications(getApplicationContext());
				Set<String> tags = new TreeSet<String>();
				if (MyApp.getInstance().currentTag != null) {
					tags.add(MyApp.getInstance().currentTag);
				}
				tags.add("android");
				JPushInterface.setTags(getApplicationContext(), tags,tagAliasCallback);
			}
		}).start();
	}

	TagAliasCallback tagAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// 6002 logs a timeout and posts a message to mHandler 60 s later; other non-zero codes
			// are only logged.
			switch (code) {
			case 0:
				CommonUtils.LogKevin("Jpush", "Set tag and alias success", "");
				break;
			case 6002:
				CommonUtils.LogKevin("Jpush",
						"Failed to set alias and tags due to timeout. Try again after 60s.",
						"");
				mHandler.sendMessageDelayed(new Message(), 1000 * 60);
				break;
			default:
				CommonUtils.LogKevin("Jpush", "Failed with errorCode = "
						+ code, "");
			}
		}
	};

	/**
	 * All three admin screens use request code 103, so returning RESULT_OK reloads the device
	 * list.
	 */
	public void UserAdmin() {
		Intent intent = new Intent(this, UserAdminActivity.class);
		startActivityForResult(intent, 103);
	}

	public void DevGroupAdmin() {
		Intent intent = new Intent(this, GroupAdminActivity.class);
		startActivityForResult(intent, 103);
	}

	public void DevAddGroup() {
		Intent intent = new Intent(this, DevAddGroupActivity.class);
		startActivityForResult(intent, 103);
	}
	/**
	 * Builds one info-window view and its three tap targets once, and the adapter refills this
	 * same view for whichever marker opens. Because getInfoWindow returns null, the map draws its
	 * default frame around the view from getInfoContents.
	 */
	public void getInfoWindow(GoogleMap mMap){
		infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.custom_info_window_google, null);
		tvPlate = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvPlate);
		tvSignal = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvSignal);
		tvLocSignal = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvLocSignal);
		ivSignal = (ImageView)infoWindow.findViewById(R.id.custom_info_window_ivSignal);
		ivEle = (ImageView)infoWindow.findViewById(R.id.custom_info_window_ivEle);
		llAcc = (LinearLayout)infoWindow.findViewById(R.id.custom_info_window_llAcc);
		llSpeed = (LinearLayout)infoWindow.findViewById(R.id.custom_info_window_llSpeed);
		tvAcc = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvAcc);
		tvSpeed = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvSpeed);
		tvTXTime = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvTXTime);
		tvLocationTime = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvLocationTime);
		tvMonitor = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvMonitor);
		tvParkingTime = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvParkingTime);
		tvAddr = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvAddr);
		
		tvCarchase = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvCarchase);
		tvTrack = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvTrack);
		tvDetail = (TextView)infoWindow.findViewById(R.id.custom_info_window_tvDetail);

		 // Each listener opens its screen for the current device, or shows a toast when none is
		 // selected. The marker each one acts on is set in getInfoContents.
		 infoBtnOnClick = new OnInfoWindowElemTouchListener(tvCarchase){
		        @Override
		        protected void onClickConfirmed(View v, Marker marker) {
		        	if(MyApp.getInstance().getCurrentDevice()!=null){
		        		startActivity(new Intent(mContext,GoogleFollowCarActivity.class));
		        	}else{
						CommonUtils.showToast(mContext, "请选择一辆车!");
				    }
		        }
		  };
		 
		 infoBtnOnClick2 = new OnInfoWindowElemTouchListener(tvTrack){
		        @Override
		        protected void onClickConfirmed(View v, Marker marker) {
		        		if(MyApp.getInstance().getCurrentDevice()!=null){
		        			startActivity(new Intent(mContext,GoogleTrackPlayActivity.class));
		        		}else{
							CommonUtils.showToast(mContext, "请选择一辆车!");
					    }
		        }
		  };
		  
		 infoBtnOnClick3 = new OnInfoWindowElemTouchListener(tvDetail){
		        @Override
		        protected void onClickConfirmed(View v, Marker marker) {
	        		if(MyApp.getInstance().getCurrentDevice()!=null){
	        			startActivity(new Intent(mContext, DeviceDetailActivity.class));
	        		}else{
							CommonUtils.showToast(mContext, "请选择一辆车!");
					    }
		        }
		  };
		     
		    tvCarchase.setOnClickListener(infoBtnOnClick);	     
		    tvTrack.setOnClickListener(infoBtnOnClick2);
		    tvDetail.setOnClickListener(infoBtnOnClick3);
		    
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				
				@Override
				public View getInfoWindow(Marker marker) {
					return null;
				}			
				@Override
				public View getInfoContents(Marker marker) {
					infoBtnOnClick.setMarker(marker);
					infoBtnOnClick2.setMarker(marker);
					infoBtnOnClick3.setMarker(marker);
					// The marker title is the IMEI, so the device comes from devInfo.
					String deviceIMEI = marker.getTitle();
					User.CardInfo_new item = devInfo.get(deviceIMEI);
					tvPlate.setText(DevInfoMethod.getCarNum(item));
					DevInfoMethod.getEle(item, ivEle);
					tvAcc.setText(DevInfoMethod.getAccState(item, llAcc));
					tvSpeed.setText(DevInfoMethod.getSpeed(item));
					// The speed row is hidden whatever getSpeed returns.
					llSpeed.setVisibility(View.GONE);
					tvTXTime.setText("通讯时间:"+item.getSomeinfo().getComTime());
					tvLocationTime.setText("定位时间:"+item.getSomeinfo().getTime());
					// The monitor click handler is attached only when getPhoneMonitor returns
					// true, and only admins reach the confirm dialog.
					if(DevInfoMethod.getPhoneMonitor(item, tvMonitor)){
					tvMonitor.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!CommonUtils.isAdmin()){
								CommonUtils.showToast(mContext, "该账户无操作权限!");
								return;
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("监听");
							builder.setMessage("监听会稍后让设备拨打你的电话,你确定是否要监听?");
							builder.setIcon(R.drawable.tingtong);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
											requestListen2Device();
										}
									});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					});
					}
					tvParkingTime.setText("停车时间:"+DevInfoMethod.getParkingTime(item, tvParkingTime));
					String latlon = "";
					// Types 1 and 4 use the device's own coordinates. Other types use the shared
					// base-station/Wi-Fi position when it was resolved for this device.
					if(item.getSomeinfo().getType().getNumber()==1||item.getSomeinfo().getType().getNumber()==4){
						latlon = item.getSomeinfo().getLat()+","+item.getSomeinfo().getLon();
					}else if(bswifilocation!=null&&deviceIMEI.equals(bswifiImei)){
						latlon = bswifilocation.latitude+","+bswifilocation.longitude;
					}else if (!TextUtils.isEmpty(item.getSomeinfo().getLat())&&
							!TextUtils.isEmpty(item.getSomeinfo().getLon())) {
				          latlon = item.getSomeinfo().getLat()+","+item.getSomeinfo().getLon();
					}
					// Requests an address only when the coordinates differ from those whose
					// address is already shown. The same check keeps the redraw in the reply from
					// starting another request.
					if(!TextUtils.isEmpty(latlon)&&!latlon.equals(addrLatlon)){
					final String reqLatlon = latlon;
					// Cleared while the request is pending, so reopening a marker before a reply
					// arrives asks again instead of trusting the old text.
					addrLatlon = null;
					tvAddr.setText("地址:正在解析地址中...");
					System.out.println("------解析-->"+System.currentTimeMillis());
					HttpRequest.addressRequest(GoogleMapMontorActivity.this
							, latlon,
					new  HttpRequest.SuccessResponse() {
							@Override
							public void onResponse(String response) {
								System.out.println("------解析2-->"+System.currentTimeMillis());
								// A failure reply (the placeholder) is ignored, so the next opening asks
								// again. A real address redraws the window while it is still open.
								if(!response.endsWith("正在解析地址中...")&&marker.isInfoWindowShown()){
								 tvAddr.setText(response);
								 addrLatlon = reqLatlon;
								 marker.showInfoWindow();
								}
							}
						});
				     }
				    // Hands the marker and the shared view to the wrapper layout on every opening.
				    mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
					return infoWindow;
				}
			});
			
	}
}
