/*
 * Runs a repeating end-to-end check of the server protocol, shows each step's outcome in text
 * views and plays an alarm sound on failures. onCreate sends a server-check request, and its reply
 * triggers a server-address request, whose reply starts a timer that logs in every 30 seconds. A
 * successful login requests the device list; one device is then picked at random and today's track
 * for it is requested. Every request goes through the single allRequest field, which cancels the
 * previous request before a new one is sent. All replies come back to allListener, which picks its
 * branch by the action id given to setAllListener.
 */
package com.pellerex.zoobii.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.net.HttpRequest;
import com.pellerex.zoobii.net.ResponseCode;
import com.pellerex.zoobii.proto.CheckIP;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.googlemap.common.SnalysisLocationData;
import com.pellerex.zoobii.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 自动化请求
 */
@SuppressLint("HandlerLeak")
public class AutomationTest extends BaseActivity {
	private TextView tvDevice;
	private TextView tvGetTime;
	private TextView tvNet;
	private TextView tvLogin;
	private TextView tvData;
	private TextView tvTrack;
	private TextView tvAbnormal;
	private Button btnDate;
	private AllRequest allRequest;
	private Context mContext = this;
	private ScheduledExecutorService scheduledThreadPool;
	private SoundPool mSoundPool;
	private int resId;
	/**
	 * The Handler is created on the main thread, so messages posted from the executor's worker
	 * thread run login on the UI thread, where the views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				login();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autumation);
		assignViews();
		getLatLng();
		requestCheckServiceIP();

	}

	/**
	 * Builds a request URL from a fixed location string and only prints the reply; nothing else in
	 * this activity uses the result.
	 */
	public void getLatLng() {
		final String locString = "cdma=0&bts=460,0,2007,4113,-111&nearbts=";
		String urlString = SnalysisLocationData.getBaseStationData(locString);
		HttpRequest.sendPostRequest(this, urlString, new HttpRequest.SuccessResponse() {

			@Override
			public void onResponse(String response) {
				System.out.println("------经纬度-->" + response);
			}
		});
	}

	private void assignViews() {
		tvDevice = (TextView) findViewById(R.id.activity_test_tvDevice);
		tvGetTime = (TextView) findViewById(R.id.activity_test_tvGetTime);
		tvNet = (TextView) findViewById(R.id.activity_test_tvNet);
		tvLogin = (TextView) findViewById(R.id.activity_test_tvLogin);
		tvData = (TextView) findViewById(R.id.activity_test_tvData);
		tvTrack = (TextView) findViewById(R.id.activity_test_tvTrack);
		tvAbnormal = (TextView) findViewById(R.id.activity_test_tvAbnormal);
		btnDate = (Button) findViewById(R.id.activity_test_btnDate);
	}

	/**
	 * Asks for the data server address under action 213; it runs as the second step, after the
	 * check reply.
	 */
	private void requestGetServiceIP() {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
		} else {
			showWaitingDialog(mContext, "正在请求数据");
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(213, allListener);
			byte[] bale = AllRequestData.getServiceIp();
			allRequest.requestWithPackage2(bale);
		}
	}

	/**
	 * First step of the chain, tagged with action 214 so the reply reaches the server-check
	 * branch.
	 */
	private void requestCheckServiceIP() {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
		} else {
			showWaitingDialog(mContext, "正在请求数据");
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(214,
					allListener);
			byte[] bale = AllRequestData.checkServiceIp();
			allRequest.requestWithPackage2(bale);

		}
	}

	FBAllListener allListener = new FBAllListener() {

		// Every reply first dismisses the waiting dialog, then parses requestData as the protobuf
		// type of its branch. A parse failure only prints the error, so the chain stops at that
		// step.
		@Override
		public void onSuccessedResponse(int action, byte[] requestData) {
			dismissWaitingDialog();
			try {
				if (action == 1) {// 登录数据
					User.ResponseAppLogin data = User.ResponseAppLogin.parseFrom(requestData);
					// This branch treats code 401 as a successful login: it stores role, account
					// and family data in MyApp and the preferences, clears the cached device list
					// and requests devices. Role number 0 sets the manager flag to true.
					if (data.getCode().getNumber() == 401) {
						if (data.getRole().getNumber() == 0) {// 管理员用户
							CommonUtils.setPreferences("manager", true);
						} else {
							CommonUtils.setPreferences("manager", false);
						}
						MyApp.getInstance().currentAccount = data.getAccount();
						MyApp.getInstance().currentPhone = data.getPhone();
						MyApp.getInstance().currentName = data.getName();
						MyApp.getInstance().currentTag = data.getFamilyid() + "";
						MyApp.getInstance().currentEmail = data.getEmail();
						CommonUtils.setPreferences("dbname", data.getDbname());
						CommonUtils.setPreferences("tablename",
								data.getTableName());
						CommonUtils.setPreferences("family_id",
								data.getFamilyid() + "");
						CommonUtils.setPreferences("last_user",
								data.getAccount());
						CommonUtils.setPreferences("request_dev",
								data.getAccount());

						MyApp.getInstance().DevInfos = null;
						tvLogin.setText("--登录成功--");
						// 请求设备列表
						requestDeviceList();
					} else {
						tvLogin.setText("登录-->"
								+ ResponseCode.LoginCode(data.getCode().getNumber()));
						tvAbnormal.setText("--异常-->"
								+ FBConstants.getErrorText(data.getCode().getNumber()));
						palyVoice();
						CommonUtils.showToast(mContext, ResponseCode
								.LoginCode(data.getCode().getNumber()));
					}
				} else if (action == 179) {// 请求设备
					// Device-list reply, code 0 is success.
					User.GetGroupCarInfo_newResponse data = User.GetGroupCarInfo_newResponse
							.parseFrom(requestData);
					if (data.getCode().getNumber() == 0) {
						List<User.CardInfo_new> infos = new ArrayList<User.CardInfo_new>();
						List<User.GroupInfo> groupData = new ArrayList<User.GroupInfo>();
						// Builds one group entry per group and flattens every group's devices into
						// one list. For example, groups A, 默认分组, B give the group order 默认分组, A,
						// B.
						for (int i = 0; i < data.getGroupsInfoCount(); i++) {
							// -----------组信息-----------
							User.GroupInfo.Builder g = User.GroupInfo
									.newBuilder()
									.setGid(data.getGroupsInfo(i).getGid())
									.setName(data.getGroupsInfo(i).getGname());
							if (data.getGroupsInfo(i).getGname()
									.equals("默认分组")) {// 添加到第一位
								groupData.add(0, g.build());
							} else {
								groupData.add(g.build());
							}
							// --------------车辆信息-----------
							infos.addAll(data.getGroupsInfo(i).getInfoList());
						}
						MyApp.getInstance().DevGroupInfos = groupData;
						MyApp.getInstance().DevInfos = infos;
						tvData.setText("实时数据获取成功--->" + infos.size() + "个设备");
						// 随机请求轨迹
						if (!infos.isEmpty()) {
							// The empty check above matters because Random.nextInt(0) throws
							// IllegalArgumentException. nextInt(size) picks an index from 0 to
							// size minus 1, and the chosen device is kept in cardInfo_new for the
							// track request.
							Random random = new Random();
							int result = random.nextInt(infos.size());
							cardInfo_new = infos.get(result);
							tvDevice.setText("设备:" + cardInfo_new.getImei() + "-->"
									+ cardInfo_new.getNumber());
							requestTrackListInNet();
						}
					} else {
						CommonUtils
								.showToast(mContext, FBConstants
										.getErrorText(data.getCode().getNumber()));
						tvAbnormal.setText("--异常-->"
								+ FBConstants.getErrorText(data.getCode().getNumber()));
						palyVoice();
					}
				} else if (action == 136) {// 请求轨迹
					// Track reply; only the count of track points is shown.
					User.TrackQueryResponse data = User.TrackQueryResponse
							.parseFrom(requestData);
					if (data.getCode().getNumber() == 0) {// 请求成功
						tvTrack.setText("轨迹获取成功--->" + data.getDataCount() + "条轨迹数据");
					} else {
						palyVoice();
						tvAbnormal.setText("--异常-->"
								+ FBConstants.getErrorText(data.getCode().getNumber()));
					}
				} else if (action == 213) {// 获取数据服务器地址返回
					// Address reply: shows the result text, prints the address, then starts the
					// 30-second login cycle. The returned address is not stored here.
					System.out.println("---数据回调-->");
					CheckIP.ResponseAppGetValidIp data = CheckIP.ResponseAppGetValidIp
							.parseFrom(requestData);
					CommonUtils.showToast(mContext, FBConstants
							.getErrorText(data.getResult().getNumber()));
					System.out.println("--------->" + data.getServerIp() + ":"
							+ data.getServerPort());
					getCycleData();
				} else if (action == 214) {// 数据服务器验证返回
					// Check reply: prints the result and moves on to the address request.
					System.out.println("---数据回调2-->");
					CheckIP.ResponseAppCheckIp reponse = CheckIP.ResponseAppCheckIp
							.parseFrom(requestData);

					System.out.println("------>" + reponse.getCode());
					System.out.println("---222>" + reponse.getServerIp() + ":"
							+ reponse.getServerPort());
					requestGetServiceIP();
				}
			} catch (InvalidProtocolBufferException e) {
				System.out.println("-----异常--->" + e.getMessage());
				e.printStackTrace();
			}

		}

		// Transport failure from any step closes the dialog, plays the alarm and shows the error.
		// No next request is sent, but an already running login timer keeps firing.
		@Override
		public void onFailResponse(String error) {
			dismissWaitingDialog();
			palyVoice();
			tvAbnormal.setText("--异常-->" + error);
		}
	};

	/**
	 * Shuts down any earlier pool, so a repeated address reply does not stack a second timer. The
	 * task fires at once, then every 30 seconds, and each run only posts message 1.
	 */
	public void getCycleData() {
		if (scheduledThreadPool != null) {
			scheduledThreadPool.shutdownNow();
		}
		scheduledThreadPool = Executors.newScheduledThreadPool(5);
		scheduledThreadPool.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 0, 30, TimeUnit.SECONDS);
	}

	/**
	 * Clears the previous error text, stamps the current time and sends the login under action 1.
	 * Without a network it only reports and sounds the alarm, and the timer retries on its next
	 * tick.
	 */
	private void login() {
		tvNet.setText("网络正常");
		tvAbnormal.setText("");
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			tvNet.setText("登录--->网络连接不正常,请检查网络");
			palyVoice();
		} else {
			showWaitingDialog(mContext, "正在登录中...");
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(System.currentTimeMillis());
			tvGetTime.setText(date);
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(1, allListener);
			byte[] bale = AllRequestData.getAppLogin("test_user", "PASSWORD_PLACEHOLDER");
			allRequest.requestWithPackage2(bale);
		}
	}

	/**
	 * Device chosen at random from the latest device list. requestTrackListInNet reads it, so it
	 * must be set before that call.
	 */
	User.CardInfo_new cardInfo_new;

	/**
	 * 请求设备列表
	 */
	public void requestDeviceList() {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			tvNet.setText("实时数据--->网络连接不正常,请检查网络");
		} else {
			showWaitingDialog(mContext, "正在获取设备列表...");
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest
					.setAllListener(179, allListener);
			byte[] bale = AllRequestData.getDownLoadCarInfo();
			allRequest.requestWithPackage2(bale);
		}
	}

	/**
	 * Asks for today's track of the chosen device under action 136.
	 */
	private void requestTrackListInNet() {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			tvNet.setText("今日轨迹--->网络连接不正常,请检查网络");
		} else {
			showWaitingDialog(mContext, "正在获取轨迹数据...");
			// Both times come from one Calendar holding the current time. The start is set to hour
			// 0, minute 0, and the end to hour 23, minute 59 on the same date; each is converted
			// to a string right after it is set.
			Calendar calendar = Calendar.getInstance();

			// 随机选中设备的imei
			String imei = cardInfo_new.getImei();
			// 设置开始时间
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			String startTimeString = CommonUtils
					.convertCalendar2TimeString(calendar);
			// 设置结束时间
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.MILLISECOND, 0);
			String endTimeString = CommonUtils
					.convertCalendar2TimeString(calendar);

			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(136, allListener);
			byte[] bale = AllRequestData.getTrackQuery(imei, startTimeString,
					endTimeString);
			allRequest.requestWithPackage2(bale);
		}
	}

	/**
	 * Creates the SoundPool once, with a single stream, and loads the alarm sound. Later calls
	 * reuse the stored resId and play it at full volume on both channels, once, with no loop and
	 * at normal rate.
	 */
	public void palyVoice() {
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
			resId = mSoundPool
					.load(MyApp.getInstance(), R.raw.alarm, 1);
		}
		mSoundPool.play(resId, 1, 1, 0, 0, 1);
	}

	/**
	 * Cancels any request in flight and shuts down the timer, so no further login messages are
	 * posted after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		if (scheduledThreadPool != null) {
			scheduledThreadPool.shutdownNow();
		}
	}
}
