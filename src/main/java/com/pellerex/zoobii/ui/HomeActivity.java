/*
 * Hosts the home screen: a map fragment inside a left drawer, fed by a device list loaded from the
 * server and kept up to date. onStart requests the grouped device list (request id 179) unless the
 * flag saved in onStop says the app stayed in the foreground. A successful load sorts devices by
 * state, builds per-group lists in MyApp and then asks for junior accounts (id 97). onResume
 * starts a one-second countdown that drives the fragment's refresh label and a 10-second Timer
 * that syncs device states (id 180); onStop cancels both. Management screens open with request
 * code 103, and RESULT_OK from any of them reloads the list; push tags and offline map downloads
 * are also set up here.
 */
package com.pellerex.zoobii.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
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
import com.pellerex.zoobii.ui.contacts.UserAdminActivity;
import com.pellerex.zoobii.ui.dev_add.DeviceAddActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleMapFragment;
import com.pellerex.zoobii.ui.login.LoginActivity;
import com.pellerex.zoobii.ui.menu.DevAddGroupActivity;
import com.pellerex.zoobii.ui.menu.GroupAdminActivity;
import com.pellerex.zoobii.ui.menu.RecycleBinActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.ui.userswitching.TestInterfaceActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.DevInfoMethod;
import com.pellerex.zoobii.utils.SdCacheDirUtils;
import com.pellerex.zoobii.view.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class HomeActivity extends BaseActivity {

	private Context mContext;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; a second press
	 * within 2000 ms of it finishes the activity.
	 */
	private long keyPressTime = 0;
	private DrawerLayout mDrawerLayout;
	private CustomProgressDialog progressDialog;
	public static FragmentActivity instance;
	/**
	 * Non-null only while the sync timer is scheduled. onResume starts one only when this is null,
	 * and stopBackgroundTimer resets it. If there is no network, startBackgroundTimer leaves it
	 * null, so the next onResume tries again.
	 */
	private Timer requestOnLineTimer = null;
	private TimerTask onLineTask;
	private OfflineMapManager mDownMapManager = null;

	/**
	 * Written in onStop and read in onStart; when true the full reload is skipped. onCreate resets
	 * it to false, so the first onStart always loads the list.
	 */
	public static boolean isAppRunOnForeground;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
		instance=this;
        mContext= this;
		// Push alias and tags are registered only when the stored "push" preference equals "1".
		if(CommonUtils.getPreference("push", String.class).equals("1")) {
			initJpushAliasAndTag();
		}
		mDrawerLayout =(DrawerLayout) findViewById(R.id.id_drawerLayout);
		// On ACTION_UP the fragment's popup window is closed. Returning false lets the drawer
		// still handle the touch.
		mDrawerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						float x=event.getX();
						float y=event.getY();
						updatePopupWindow();
						break;
					default:
						break;
				}
				return false;
			}
		});
        // The fragment is held in a static field, so the static MyHandler and the update helpers
        // reach it without an activity reference.
        mapFragment = new MapFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,mapFragment).commit();
		isAppRunOnForeground = false;
    }

	protected void onStart() {
		super.onStart();
		CommonUtils.LogKevin("主页","isAppRunOnForeground:"+isAppRunOnForeground,this);
		if(!isAppRunOnForeground){
			requestDeviceList();
		}
	}

	/**
	 * Opens the left drawer if closed and closes it if open, then closes any map popup.
	 */
	public void toggle() {
		boolean isOpen =mDrawerLayout.isDrawerOpen(Gravity.LEFT);
		if(isOpen)
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		else
			mDrawerLayout.openDrawer(Gravity.LEFT);
		updatePopupWindow();
	}
	protected void onResume() {
		super.onResume();
		// Resets the shared countdown to 10 so the refresh label starts full, then starts the
		// one-second runnable and the sync timer together.
		if(requestOnLineTimer ==null) {
			MyApp.getInstance().countdown = 10;
			handler.postDelayed(runnable, 1000);
			startBackgroundTimer();
		}
	}
	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
		// Stops both the sync timer and the countdown runnable, so neither runs while the activity
		// is stopped.
		stopBackgroundTimer();
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		// Saved here so the next onStart can tell whether the app stayed in the foreground or was
		// brought back after leaving it.
		isAppRunOnForeground= CommonUtils.isAppOnForeground(this);   //判断用户是否划掉多任务
	}
	protected void onDestroy() {
		super.onDestroy();
		if (mDownMapManager != null) {
			mDownMapManager.stop();
			mDownMapManager.destroy();
		}
	}

	/**
	 * Click handler for layout buttons: dispatches on the view id to add or modify a device.
	 */
	public void operate(View v) {
		switch (v.getId()) {
		case R.id.deviceAddbtn:
			addDevice();
			break;
		case R.id.device_modify_btn:
			modifyDevice(v);
			break;
		}
	}

	public void addDevice(){
		// Non-admin accounts get a toast; admin accounts are then checked by is15Number before the
		// add screen opens.
		if (!CommonUtils.isAdmin()) {
			CommonUtils.showToast(this,"该账户无权限");
		} else {
			if(!is15Number()) {
				Intent intent = new Intent(this, DeviceAddActivity.class);
				startActivityForResult(intent,103);
			}

		}
	}
    /**
     * Like the other menu actions below, opens its screen with request code 103 unless is15Number
     * rejects the account. onActivityResult reloads the list when that screen returns RESULT_OK.
     */
    public void RecycleBin(){
        if(!is15Number()) {
            Intent intent = new Intent(this, RecycleBinActivity.class);
            startActivityForResult(intent, 103);
        }
    }
    public void UserAdmin(){
        if(!is15Number()) {
            Intent intent = new Intent(this, UserAdminActivity.class);
            startActivityForResult(intent, 103);
        }
    }
    public void DevGroupAdmin(){
        if(!is15Number()) {
            Intent intent = new Intent(this, GroupAdminActivity.class);
            startActivityForResult(intent, 103);
        }
    }
    public void DevAddGroup(){
        if(!is15Number()) {
            Intent intent = new Intent(this, DevAddGroupActivity.class);
            startActivityForResult(intent, 103);
        }
    }
	/**
	 * Opens its screen without the is15Number check.
	 */
	public void DevSwtich(){
		Intent intent = new Intent(this, TestInterfaceActivity.class);
		startActivityForResult(intent, 103);
	}
	/**
	 * Returns true and shows a toast when the "request_dev" preference passes
	 * CommonUtils.is15Number or is11Number. Callers open their screen only when this returns
	 * false.
	 */
	public boolean is15Number(){
		boolean isjl=false;
		if (CommonUtils.is15Number(CommonUtils.getPreference("request_dev", String.class))) {
			CommonUtils.showToast(this,"终端账号无操作权限");
			isjl=true;
		}else if(CommonUtils.is11Number(CommonUtils.getPreference("request_dev", String.class))){
			CommonUtils.showToast(this,"终端账号无操作权限");
			isjl=true;
		}
		return isjl;
	}
	private void modifyDevice(View v) {
		// The row position comes from the view tag and indexes the list for the fragment's current
		// tab: 1 online, 2 parked, 3 offline. Any other stateIndex leaves devInfo null, and
		// nothing opens.
		Integer position=(Integer) v.getTag();
		User.CardInfo_new devInfo =null;
		if(mapFragment.stateIndex==1){      //在线
			   devInfo=mapFragment.onLineList.get(position);
		}else if(mapFragment.stateIndex==2){   //停车
			   devInfo=mapFragment.onParkingList.get(position);
		}else if(mapFragment.stateIndex==3){   //离线
			   devInfo=mapFragment.onOffList.get(position);
		}
		if (devInfo != null) {
			Intent intent = new Intent(this, DeviceAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("device_num", devInfo.getNumber());
			bundle.putString("device_imei", devInfo.getImei());
			// The phone extra is added only when non-null. The row position, not a server id, is
			// sent as device_id.
			if (devInfo.getSomeinfo().getDevPhone() != null)
				bundle.putString("device_phone", devInfo.getSomeinfo().getDevPhone());
			bundle.putInt("device_id", position);
			bundle.putInt("device_status", devInfo.getSomeinfo().getState().getNumber());
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent,103);
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package; it is caught, pkgInfo
	 * stays null and the method returns false.
	 */
	private boolean isPkgInstalled(String pkgName) {
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pkgInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 103 with RESULT_OK reloads the device list; every other result is
		// ignored.
		switch (requestCode) {
		case 103:
			switch (resultCode) {
			case RESULT_OK:
				requestDeviceList();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the drawer first. Because keyPressTime starts at 0, the first press
		// always shows the toast. Example: presses at t and t+1500 ms exit, while presses at t and
		// t+2500 ms only show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			if (System.currentTimeMillis() - keyPressTime > 2000) {
				Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
				keyPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Receives the countdown ticks (what=1) and the delayed push retry (what=2).
	 */
	final MyHandler handler = new MyHandler(this);
	/**
	 * Runs once a second while resumed: decrements the shared countdown, asks the handler to
	 * redraw the label, and wraps 0 back to 10. Example: countdown 1 becomes 0 and is reset to 10,
	 * so the label cycles 9..1, 10. Each sync response also resets it to 10, matching the
	 * 10-second timer period.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			MyApp.getInstance().countdown-- ;
			handler.sendEmptyMessage(1);

			if (MyApp.getInstance().countdown == 0) {
				MyApp.getInstance().countdown = 10;
			}
           handler .postDelayed(this, 1000);
		}
	};

	/**
	 * Redraws only when the fragment is attached; otherwise it just logs.
	 */
	private void updateAllUI() {
		if (mapFragment != null) {
			if (mapFragment.isAdded()) {
				mapFragment.updateUI();
			} else {
				Log.i("FbUI", "mapFragment: not isAdded");
			}
		}
	}
	private void updateAllUi4Background() {
		if (mapFragment != null) {
			if (mapFragment.isAdded()) {
				mapFragment.updateUI4Background();
			} else {
				Log.i("FbUI", "mapFragment: not isAdded");
			}
		}
	}
	/**
	 * Closes the map popup only while the fragment is attached.
	 */
	private void updatePopupWindow(){
		if (mapFragment.isAdded()) {
			mapFragment.closePopupWindow();
		}
	}


	/**
	 * Holds the activity only through a WeakReference; once that is cleared, messages are dropped.
	 * what=1 refreshes the fragment's countdown label, and what=2 re-runs push tag registration.
	 */
	public static class MyHandler extends Handler {
		WeakReference<Activity> mWeakReference;

		public MyHandler(Activity activity) {
			 mWeakReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			 Activity activity = mWeakReference.get();
			if(activity!=null){
				if(msg.what==1){
					if (mapFragment != null && mapFragment.isAdded())
						mapFragment.updateRefreshTime();        // 倒计时调板块
				}else if(msg.what==2 ){
					HomeActivity home= new HomeActivity();
					home.initJpushAliasAndTag();
				}
			}
		}
	}



	/**
	 * @Function 地图
	**/
	private static MapFragment mapFragment;
	/**
	 * The fields below hold the in-flight requests and the working lists shared by the request
	 * callbacks.
	 */
	private GoogleMapFragment googleMapFragment;
	private SyncDataRequest syncDataRequest;
	private AllRequest allRequest;
	private AllRequest groupRequest;
	/**
	 * Builder reused for each group while parsing a 179 response.
	 */
	User.GroupInfo.Builder group;
    /**
     * Working list of all devices. It is replaced on each response and rebuilt, in state order, by
     * findDeviceListInGroup.
     */
    private List<User.CardInfo_new> groupCarInfo;
	private Prompt delprompt;
	/**
	 * @Function 数据请求
	**/
	public void requestDeviceList() {
		// Without network it shows only a toast. Otherwise any pending allRequest is cancelled, so
		// only the newest list request reports back under id 179.
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			showWaitingDialog(mContext, "正在获取设备列表...");
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(179, allListener);
			allRequest.requestWithPackage2(AllRequestData.getDownLoadCarInfo());
		}
	}
    /**
     * Shares the allRequest field with requestDeviceList. It is called from the 179 success
     * branch, so it cancels the list request that has just finished, not a pending one.
     */
    private void requestJuniorAccountList(){
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(97, allListener);
        allRequest.requestWithPackage2(AllRequestData.getDownAcount());

    }
	/**
	 * Without network it shows a toast and schedules nothing. The task runs on the Timer's thread
	 * and sends a sync only when devices are already loaded, passing the IMEIs from
	 * DevInfoMethod.getImeis.
	 */
	public void startBackgroundTimer() {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			requestOnLineTimer = new Timer();
			onLineTask = new TimerTask() {
				@Override
				public void run() {
					CommonUtils.LogKevin("FbNetWork","-----请求定时在线车辆信息","");
					if(MyApp.getInstance().DevInfos!=null && MyApp.getInstance().DevInfos.size()>0){
						CommonUtils.LogKevin("bug排查","---->申请前数量"+MyApp.getInstance().DevInfos.size(),this);
						syncDataRequest = new SyncDataRequest(180, allListener);
						syncDataRequest.requestWithPackage(AllRequestData.getCardDataSync(DevInfoMethod.getImeis()));
					}
				}
			};
			// First sync 10 s after start, then every 10 s until stopBackgroundTimer cancels it.
			requestOnLineTimer.schedule(onLineTask, 10000L, 10000L);
		}
	}
	/**
	 * Single callback for all three request ids: 179 full list, 180 periodic sync, 97 junior
	 * accounts.
	 */
	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int requestId, byte[] result) {
			// The waiting dialog is dismissed on every response, whichever id it carries.
			dismissWaitingDialog();
			try {
				if(requestId== 179){
					User.GetGroupCarInfo_newResponse devInfo= User.GetGroupCarInfo_newResponse.parseFrom(result);
					if (devInfo.getCode().getNumber()==0) {
						groupCarInfo = new ArrayList<>();
						List<User.GroupInfo> groupData = new ArrayList<>();         //设备组列表
						for (int i = 0; i < devInfo.getGroupsInfoCount(); i++) {
							// The group whose name equals the default-group label goes to index 0;
							// the others keep server order.
							group=User.GroupInfo.newBuilder().setGid(devInfo.getGroupsInfo(i).getGid()).setName(devInfo.getGroupsInfo(i).getGname());
							if(devInfo.getGroupsInfo(i).getGname().equals("默认分组")){
								groupData.add(0,group.build());       //默认分组
							}else {
								groupData.add(group.build());
							}
							// All groups' devices are flattened into one list; grouping is rebuilt
							// from group ids afterwards.
							groupCarInfo.addAll(devInfo.getGroupsInfo(i).getInfoList());       //需要处理的分好组的车辆数据
						}
						MyApp.getInstance().DevGroupInfos=groupData;
						MyApp.getInstance().DevInfos = groupCarInfo;
						// DevGroupInfos must be stored first, because findDeviceListInGroup reads
						// the groups from MyApp rather than from a parameter.
						MyApp.getInstance().newGroupCar=findDeviceListInGroup(groupCarInfo);     //组装分组的车辆数据
						requestJuniorAccountList();                 //请求下级账号列表接口
						updateAllUI();
					} else {
						// Code 409 clears the devices, redraws, and shows a prompt. Confirming it
						// clears app data and returns to login with CLEAR_TOP and from_login_out
						// set.
						if(devInfo.getCode().getNumber()==409){
							MyApp.getInstance().DevInfos=null;
							updateAllUI();
							delprompt=new Prompt(mContext, "该用户为无效用户,请联系经销商!", new DeletePromptResult() {
								@Override
								public void result(boolean delete_this) {
									if(delete_this) {
										MyApp.getInstance().clearAppData();
										Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
										intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);			//跳转回登录界面
										intent.putExtra("from_login_out", true);
										startActivity(intent);
										finish();
									}
								}
							});
							delprompt.showAtLocation(mDrawerLayout, Gravity.CENTER, 0, 0);
						}else
						CommonUtils.showToast(HomeActivity.this,FBConstants.getErrorText(devInfo.getCode().getNumber()));
					}
				}else if(requestId== 180){              //定时请求
					// Restarts the countdown so the label matches the time to the next 10-second
					// sync.
					MyApp.getInstance().countdown = 10;
					User.CardDataSync_newResponse sync = User.CardDataSync_newResponse.parseFrom(result);
					if (sync.getResult().getNumber() == 0) {
						// The sync replaces the device list wholesale. Groups are still those
						// stored by the last 179 load.
						groupCarInfo = sync.getCarInfoList();
						MyApp.getInstance().DevInfos=groupCarInfo;
						MyApp.getInstance().newGroupCar=findDeviceListInGroup(groupCarInfo);                   //定时刷新时组装数据
						// The UI redraw is posted with runOnUiThread.
						runOnUiThread(new Runnable() {
							public void run() {
								updateAllUi4Background();      				       //更新车辆状态
							}
						});
					} else if(sync.getResult().getNumber()==400){           //设备发生删除后
						requestDeviceList();
					}else {
						CommonUtils.showToast(HomeActivity.this,FBConstants.getErrorText(sync.getResult().getNumber()));
					}
				}else if (requestId== 97){      //获取下级账号列表
					 // The account list is stored only on code 0; other codes leave the previous
					 // value.
					 UserQuick.DownAccountInfoResponse accountlist = UserQuick.DownAccountInfoResponse.parseFrom(result);
					if (accountlist.getCode().getNumber() == 0) {
						MyApp.getInstance().downAccount = accountlist;
					}
				}
			} catch (InvalidProtocolBufferException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String error) {
			// Failures close the dialog and are logged; nothing is retried here.
			dismissWaitingDialog();
			CommonUtils.LogKevin("alex", "-----Sync>"+error, "");
		}
	};
	/**
	 * The three state buckets are cleared and refilled on each call to findDeviceListInGroup.
	 */
	List<User.CardInfo_new> devOnline= new ArrayList<>();
	List<User.CardInfo_new> devParking=new ArrayList<>();
	List<User.CardInfo_new> devOffline=new ArrayList<>();
	List<User.GroupInfo> groupInfo;
	List<User.GroupCar_new> newGroupCar;
	/**
	 * Sorts devices into online (state 1), parked (2) and all other states as offline, then lists
	 * each group's devices in that order. ArrayInit first points groupCarInfo at a new list, so
	 * the argument, often the old groupCarInfo, is still iterated intact. Example: A (state 2,
	 * group "5"), B (state 1, group "5") and C (state 0, group "7"), with groups 5 and 7, give
	 * group 5 [B, A] and group 7 [C]. A device whose group id matches no group appears in no
	 * group.
	 */
	public List<User.GroupCar_new> findDeviceListInGroup(List<User.CardInfo_new>DevInfos) {
        ArrayInit();
		for (User.CardInfo_new device : DevInfos) {
			int state = device.getSomeinfo().getState().getNumber();
			switch (state) {
				case 1:
					devOnline.add(device);
					break;
				case 2:
					devParking.add(device);
					break;
				default:
					devOffline.add(device);
					break;
			}
		}
        groupCarInfo.addAll(devOnline);
		groupCarInfo.addAll(devParking);
		groupCarInfo.addAll(devOffline);
		//拆解所有设备组的名称
		groupInfo=MyApp.getInstance().DevGroupInfos;
		newGroupCar=new ArrayList<>();
		for (int i=0;i<groupInfo.size();i++){            //组装分组数据
			User.GroupCar_new.Builder customGroup=User.GroupCar_new.newBuilder().setGid(groupInfo.get(i).getGid()).setGname(groupInfo.get(i).getName());
			for(int j=0;j<groupCarInfo.size();j++){
				// The device's group id is a string, parsed as a long before comparing with the
				// group's gid.
				if(groupInfo.get(i).getGid()==Long.parseLong(groupCarInfo.get(j).getSomeinfo().getGroupid())){
					customGroup.addInfo(groupCarInfo.get(j));
				}
			}
			newGroupCar.add(customGroup.build());
		}
		return newGroupCar;
	}
    /**
     * Starts a fresh groupCarInfo list and empties the three state buckets before sorting.
     */
    public void ArrayInit(){
        groupCarInfo = new ArrayList<>();
		devOnline.clear();
		devParking.clear();
		devOffline.clear();
    }
	/**
	 * Does nothing when no timer is running, so calling it again after it has stopped has no
	 * effect.
	 */
	public void stopBackgroundTimer() {
		if (requestOnLineTimer != null) {
			requestOnLineTimer.cancel();
			requestOnLineTimer = null;
			onLineTask.cancel();
			onLineTask = null;
		}
	}

	/**
	 * Code 0 is logged as success. Code 6002 (timeout) queues what=2 on the handler for 60 s
	 * later, which re-registers the tags. Any other code is only logged.
	 */
	TagAliasCallback  tagAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 0:
					// 设置别名和标签成功
					CommonUtils.LogKevin("Jpush",  "Set tag and alias success", "");
					break;
				case 6002:
					// 设置超时，60秒后重试
					CommonUtils.LogKevin("Jpush",   "Failed to set alias and tags due to timeout. Try again after 60s.", "");
					Message msg = new Message();
					msg.what = 2;
					// 1000 * 60 = 60000 ms.
					handler.sendMessageDelayed(msg, 1000 * 60);
					break;
				default:
					CommonUtils.LogKevin("Jpush",   "Failed with errorCode = " + code, "");
					break;
			}
		}
	};


	//设备离线地图功能
	public void downloadOfflineMap(String cityName){
		//获取离线地图管理实例，同时设置OfflineMapDownloadListener 的回调
        if(CommonUtils.getNetworkype(this)) {
           // The manager is created once and reused; onDestroy stops and destroys it.
           if (mDownMapManager == null) {
               mDownMapManager = new OfflineMapManager(this, mOfflineMapListener);
           }
           //已下载过的城市不再重复下载
           for (OfflineMapCity city : mDownMapManager.getDownloadOfflineMapCityList()) {
               Log.e(TAG, "已经下载到了的省份" + city.getCity());
               // Returns early, without downloading, when the city name exactly matches one
               // already downloaded.
               if (city.getCity().equals(cityName)) {
                   return;
               }
           }
           // The storage directory is set before the download starts.
           MapsInitializer.sdcardDir = SdCacheDirUtils.getSdCacheDir("offlineMap");
            try {
                mDownMapManager.downloadByCityName(cityName);
            } catch (AMapException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Log tag for the offline map messages.
     */
    private String TAG="离线地图";
	/**
	 *
	 *离线地图下载回调监听
	 *status 状态
	 *completeCode 下载进度/解压进度
	 *downName 当前下载的省、直辖市
	 *
	 */
	private OfflineMapManager.OfflineMapDownloadListener mOfflineMapListener =new OfflineMapManager.OfflineMapDownloadListener(){

		// Only logs the status: 0 download progress, 1 unzip, 2 waiting, 3 paused, 4 success, and
		// -1, 101, 102 and 103 are errors. Other values are ignored.
		@Override
		public void onDownload(int status, int completeCode, String downName) {
			Log.e(TAG, "地图下载  回调");
			switch (status) {
				case 4:
					Log.e(TAG, "地图下载成功");
					break;
				case 0:
					Log.e(getClass().getSimpleName(), "download: " + completeCode  + "%," + downName);
					break;
				case 1:
					Log.e("amap-unzip", "unzip: " + completeCode  + "%," + downName);
					break;
				case 2:
					Log.e("amap-waiting", "WAITING: " + completeCode  + "%," + downName);
					break;
				case 3:
					Log.e("amap-pause", "pause: " + completeCode  + "%," + downName);
					break;
				case -1:
					Log.e(TAG, "download:  ERROR " + downName);
					break;
				case 102:
					Log.e(TAG, "download:  EXCEPTION_AMAP " + downName);
					break;
				case 101:
					Log.e(TAG, "download:  EXCEPTION_NETWORK_LOADING " + downName);
					break;
				case 103:
					Log.e(TAG, "download:  EXCEPTION_SDCARD " + downName);
					break;
				default:
					break;
			}
		}

		@Override
		public void onCheckUpdate(boolean hasNew, String name) {
			Log.e(TAG, "检查更新");
			if(hasNew){
				Log.e(TAG, "检查更新有更新");
			}else {
				Log.e(TAG, "检查更新无更新");
			}
		}

		@Override
		public void onRemove(boolean success, String name, String describe) {
			// Logs removal only, whatever the result.
			Log.e(TAG, "删除");
		}
	};

	/**
	 * Runs on a new thread. It initialises push, clears notifications and sets the tags: the
	 * current tag if non-null, plus "android". The TreeSet drops duplicates, and the outcome goes
	 * to tagAliasCallback.
	 */
	public void initJpushAliasAndTag(){
		new Thread((new Runnable() {
			@Override
			public void run() {
				JPushInterface.setDebugMode(true);
				JPushInterface.init(MyApp.getInstance());
				JPushInterface.clearAllNotifications(MyApp.getInstance());
				Set<String> tags=new TreeSet<String>();
				if(MyApp.getInstance().currentTag!=null) {
					tags.add(MyApp.getInstance().currentTag);
				}
				tags.add("android");
				JPushInterface.setTags(MyApp.getInstance(),tags, tagAliasCallback);    //设置标签
			}
		})).start();
	}

}
