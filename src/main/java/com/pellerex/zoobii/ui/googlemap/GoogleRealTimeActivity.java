/*
 * Tracks a vehicle in real time on a Google map alongside the phone's own GPS position. On
 * creation it builds a popup asking how many minutes to track, and starts a timer that every five
 * seconds posts a message to a main-thread handler. The handler requests the device's latest data,
 * and the response listener updates the shared realLocation and direction, then redraws both
 * markers through gpsLocation. Confirming the popup sends a temporary-tracking request and
 * schedules a runnable that closes the activity when the chosen time ends; onDestroy stops the
 * timer, the popup and the pending close.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.pellerex.zoobii.ui.googlemap.common.GoogleLocation;
import com.pellerex.zoobii.ui.googlemap.common.GoogleMapUtils;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GoogleRealTimeActivity extends BaseActivity implements OnMapReadyCallback,View.OnClickListener{


	private View view;
	private GoogleMap googleMap;
	private BitmapDescriptor gps_peo, car;
	private Marker myLocationMarker;
	private Marker carMarker;
	private LatLng peo, realLocation;
	private LatLngBounds bounds;
	private boolean firstTimeLoad = true;
	private User.CardInfo_new devInfo;
	private int size = 120;
	private int direction = 0;
	private PopupWindow RealTimePrompt;
	private int[] displayPx;
	private TextView tvTitle,tvPrompt;
	/**
	 * True until the first window focus change, so the popup is shown only once.
	 */
	private boolean isFlag=true;
	private EditText edGroupName;
	private ImageView ivDelGroupName;
	private Button btnCancle,btnDetermine;
	private ScheduledExecutorService scheduledThreadPool;
	/**
	 * Bound to the main looper, so messages sent from the timer's pool thread are handled on the
	 * UI thread. What 1 polls the device and what 2 closes the activity.
	 */
	Handler handler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				getDevInfo();
			}else if(msg.what==2){
				finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_googlemap_realtime);
		super.init("实时跟踪", false, "");
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.activity_googleMap);
		// onMapReady runs later, once the map is ready; until then googleMap is null and
		// locationPeoCar does nothing.
		mapFragment.getMapAsync(this);
		// bindView also sets devInfo, which getDevInfo reads for the IMEI on each poll.
		bindView();
		getCycleData();  //开始循环获取车辆信息

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//当首次执行onWindowFocusChanged的时候弹出PopupWindow
		if (isFlag) {
			isFlag = false;
			if (RealTimePrompt != null) {
				RealTimePrompt.showAtLocation(view, Gravity.CENTER, 0, 0);
			}
		}

	}

	@Override
	public void onMapReady(GoogleMap gMap) {
		googleMap = gMap;
		devInfo = MyApp.getInstance().getCurrentDevice();
		// Arguments go latitude first, then longitude.
		realLocation = GoogleMapUtils.getGoogleLocation(devInfo.getSomeinfo().getLat(), devInfo.getSomeinfo().getLon());
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(realLocation, 11)); //将汽车位置放在谷歌地图初始位置
		locationPermission();

		gpsLocation();
	}


	public void locationPermission() {  //动态注册权限
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { //如果没有权限
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);// 申请权限

		}


	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 matches the one passed in locationPermission. An empty grantResults, as
		// when the request is interrupted, shows no toast.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					CommonUtils.showToast(MyApp.getInstance(), "权限申请失败!");
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;

		}

	}

	public void gpsLocation() {  //GPS定位
	   String ll = GoogleLocation.getLocation(mContext);  //获取最新的GPS坐标
		// With no fix, peo keeps its previous value, so the person marker stays where it was.
		if (!TextUtils.isEmpty(ll)) {
			// The location string is read as "lat,lon". For example "22.5,114.0" yields latitude
			// 22.5 and longitude 114.0.
			String[] location = ll.split(",");
			peo = GoogleMapUtils.getGoogleLocation(location[0], location[1]);
			if (peo != null && realLocation != null && isZoom) {
				isZoom = false;
				double distance = GoogleMapUtils.toRadiusMeters(peo, realLocation);
				calcuteSize(distance);
				zoomMap(peo, realLocation);

			}

		}
		// Runs even without a GPS fix, so the car marker still moves on each poll.
		locationPeoCar(peo, realLocation);
	}




	private void gpsClosePrompt() {

		if (!CommonUtils.isOPenGPS(GoogleRealTimeActivity.this)) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("提示");
			builder1.setMessage("GPS定位权限未打开,请前往设置");
			builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
			builder1.setNegativeButton("取消", null);
			builder1.create().show();
		}
	}

	private void bindView() {
		devInfo = MyApp.getInstance().getCurrentDevice();
		view=findViewById(R.id.map_real_time_view);
		gps_peo = BitmapDescriptorFactory.fromResource(R.drawable.gps_point);  //获取本地图片信息
		car = BitmapDescriptorFactory.fromResource(R.drawable.car_online);
		//计算pop窗口
		displayPx = CommonUtils.getDisplayPx(mContext);
		View popupView = LinearLayout.inflate(mContext, R.layout.oil_electronic_pop, null);  //加载oil_electronic_pop布局

		// Measuring with unspecified sizes lets the popup's content size itself before the window
		// is built.
		popupView.measure(0, 0);  //调用view里面的measure()计算出pop宽高

		// The width is 80% of displayPx[0]; for example 1080 gives 864, and the height wraps the
		// content.
		RealTimePrompt = new PopupWindow(popupView, (int)(displayPx[0] * 0.8),LinearLayout.LayoutParams.WRAP_CONTENT);
		RealTimePrompt.setOutsideTouchable(true);
		// Focusable so the EditText inside the popup can take keyboard input.
		RealTimePrompt.setFocusable(true);
		RealTimePrompt.setContentView(popupView);
		RealTimePrompt.setBackgroundDrawable(null);
		tvTitle=(TextView)popupView.findViewById(R.id.tv_popup_oil_ele_popup_title);
		tvTitle.setText("设置追踪时间");
		tvPrompt=(TextView)popupView.findViewById(R.id.tv_popup_ele_popup_content);
		int state = MyApp.getInstance().getCurrentDevice().getSomeinfo().getState().getNumber();  //判断车辆状态从而弹出提示
		// State 1 hides the warning line. State 0 gets the offline text, and every other state
		// gets the parked text.
		switch (state) {
			case 1:
				tvPrompt.setVisibility(View.GONE);
				break;
			case 0:
				tvPrompt.setText("设备是离线的,需要设备在线才能执行,是否继续");
				break;
			default:
				tvPrompt.setText("设备是停车的,需要设备在线才能执行,是否继续");
				break;
		}
		edGroupName = (EditText) popupView.findViewById(R.id.et_popup_oil_ele_input);
		edGroupName.setInputType(InputType.TYPE_CLASS_NUMBER);
		edGroupName.setHint("默认为1分钟  单位/分钟");
		ivDelGroupName = (ImageView) popupView.findViewById(R.id.iv_popup_oil_lookpwd);
		ivDelGroupName.setImageResource(R.drawable.ic_del);
		btnCancle=(Button)popupView.findViewById(R.id.btn_oil_ele_popup_canel);
		btnDetermine=(Button)popupView.findViewById(R.id.btn_oil_ele_popup_positive);
		ivDelGroupName.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		btnDetermine.setOnClickListener(this);

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow stops the five-second polling so no further fetch messages are sent.
		if(scheduledThreadPool != null){
			scheduledThreadPool.shutdownNow();
		}
		if(RealTimePrompt != null && RealTimePrompt.isShowing()){
			RealTimePrompt.dismiss();
		}
		// Removes a pending close so the handler does not call finish after destruction.
		if(runnable!=null){
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void locationPeoCar(LatLng mylocation,LatLng carlocation){  //将汽车和GPS定位在地图上
		if(googleMap==null){
			return;
		}
		if(mylocation!=null){
			// Each marker is created on the first non-null position and moved afterwards, so no
			// duplicate markers build up.
			if(myLocationMarker==null){
				myLocationMarker= googleMap.addMarker(new MarkerOptions().position(mylocation)
						.icon(gps_peo).zIndex(1));
			}else {
				myLocationMarker.setPosition(mylocation);
			}
		}
		if(carlocation!=null) {
			if (carMarker != null) {
				carMarker.setPosition(carlocation);
				carMarker.setRotation(direction);
			} else {
				// A centred anchor makes the rotation by direction pivot about the icon's middle.
				carMarker = googleMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f).position(carlocation)
						.icon(car).rotation(direction));

			}
		}

	}
	public void getCycleData(){  //如果线程池存在   重新初始化
		// Shuts down any earlier pool before creating a new one, so repeated calls never run two
		// timers.
		if(scheduledThreadPool != null){
			scheduledThreadPool.shutdownNow();
		}
		scheduledThreadPool = Executors.newScheduledThreadPool(5);
		// No initial delay, so the first poll is queued at once and then every 5 seconds. The task
		// only posts a message; the request itself starts on the UI thread.
		scheduledThreadPool.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 0, 5, TimeUnit.SECONDS);

	}
	private List<String> imeis;
	private AllRequest allRequest;

	public void getDevInfo() {
		// The IMEI list is built once from devInfo and reused on every later poll.
		if (imeis == null) {
			imeis = new ArrayList<String>();
			imeis.add(devInfo.getImei());

		}
		// A new request is made per call with ack 180, and its response is routed to allListener's
		// 180 case.
		allRequest = new AllRequest();
		allRequest.setAllListener(180,
				allListener);
		allRequest.requestWithPackage2(AllRequestData
				.getCardDataSync(imeis));
	}

	public void SetTempTracking(int time){
		// The time argument is in seconds; onClick passes minutes times 60. The response comes
		// back under ack 208.
		allRequest = new AllRequest();
		allRequest.setAllListener(208,
				allListener);
		allRequest.requestWithPackage2(AllRequestData
				.SetTempTracking(devInfo.getImei(),time));

	}

	private SyncDataRequest syncDataRequest;

	private void calcuteSize(double distance) {

		// Maps the distance from toRadiusMeters to a size band. For example, 7000 falls in the
		// second band and gives 150.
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

	private void zoomMap(LatLng peoLatLng, LatLng carLatLng) {
		if (peoLatLng.latitude < carLatLng.latitude) {
			bounds = new LatLngBounds.Builder().include(peoLatLng)
					.include(carLatLng).build();
		} else {
			bounds = new LatLngBounds.Builder().include(peoLatLng)
					.include(carLatLng).build();
		}
		// The bounds cover both points, with 200 pixels of padding at the map edges.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
	}

	private boolean isZoom = false;


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_popup_oil_lookpwd:
				edGroupName.setText("");
				break;
			case R.id.btn_oil_ele_popup_canel:
				// Cancelling closes the screen without sending a tracking request.
				finish();
				break;
			case R.id.btn_oil_ele_popup_positive:
				if(RealTimePrompt!=null&&RealTimePrompt.isShowing()){
					RealTimePrompt.dismiss();
				}
				String content=edGroupName.getText().toString().toString().trim();
				if(TextUtils.isEmpty(content)){
					// An empty input uses the default of one minute: 60 seconds of tracking, and
					// the activity closes after 60000 ms.
					SetTempTracking(1*60);
					handler.postDelayed(runnable,1*60*1000);

				}else if(!TextUtils.isDigitsOnly(content)){
					CommonUtils.showToast(mContext,"输入内容有误!");
				}else{
					long minutes;
					try {
						// A digit string too long for a long throws here and becomes -1, which the
						// range check then rejects.
						minutes = Long.parseLong(content);
					} catch (NumberFormatException e) {
						minutes = -1;
					}
					// Capping at Integer.MAX_VALUE/60, which is 35791394 minutes, keeps minutes*60
					// within an int. For example, 5 sends 300 seconds and closes after 300000 ms.
					if(minutes<0||minutes>Integer.MAX_VALUE/60){
						CommonUtils.showToast(mContext,"输入内容有误!");
					}else{
						SetTempTracking((int)(minutes*60));
						handler.postDelayed(runnable,minutes*60*1000);
					}
				}
				break;
		}

	}
	//跟踪结束启动runnable
	Runnable runnable=new Runnable() {
		@Override
		public void run() {

			// Goes through the handler so the activity closes on the UI thread when the tracking
			// time runs out.
			handler.sendEmptyMessage(2);
		}
	};
	FBAllListener allListener = new FBAllListener() {
		@Override
		public void onSuccessedResponse(int ack, byte[] data) {
			try {
				switch (ack) {
					case 180:  //同步车辆信息
						User.CardDataSync_newResponse response = User.CardDataSync_newResponse
								.parseFrom(data);
						// A result of 0 means success. Only the first car info is used, since the
						// request asks for a single IMEI.
						if (response.getResult().getNumber() == 0) {
							// Stores the fresh device data globally, so other screens reading the
							// current device see the update.
							MyApp.getInstance()
									.setCurrentDevice(response.getCarInfo(0));
							realLocation = GoogleMapUtils.getGoogleLocation(
									response.getCarInfo(0).getSomeinfo()
											.getLat(),
									response.getCarInfo(0).getSomeinfo()
											.getLon());

							direction = response.getCarInfo(0).getSomeinfo()
									.getDirection();
							// Redraws both markers with the new car position and direction.
							gpsLocation();
						} else {
							CommonUtils.showToast(GoogleRealTimeActivity.this,
									FBConstants.getErrorText(response
											.getResult().getNumber()));
						}
						break;
					case 208:
						UserQuick.TemporaryTrackingControlResponse temTrackResponse = UserQuick.TemporaryTrackingControlResponse.parseFrom(data);
						if (temTrackResponse.getCode().getNumber() == 0) {
						}
						break;
				}
			} catch (InvalidProtocolBufferException e) {
				// A malformed payload leaves the map unchanged until the next poll five seconds
				// later.
				e.printStackTrace();
			}

		}

		@Override
		public void onFailResponse(String errStr){

		}
	};
}
