/*
 * Screen where an admin account sets a relay password and switches the selected device's relay off
 * or on. Each of the three rows checks admin rights, opens a fresh input popup, and on non-empty
 * input dismisses it and calls modifyPassword or controlReply. Those methods check rights and
 * network, show a waiting dialog and send a request tagged 160 or 161. The shared allListener
 * reads that tag to parse the matching protobuf response and toast the result. Only one request is
 * kept in allRequest, and starting a new one cancels the previous; isOilAndEle records which
 * switch direction was sent so the success toast can name it.
 */
package com.pellerex.zoobii.ui.oil_electronic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.DevResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.track.TrackPopupWindow;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FBUtil;
import com.pellerex.zoobii.utils.FunctionType;

import java.util.ArrayList;
import java.util.List;


public class OilElectronicControlActivity extends BaseActivity {

	private TextView mTv_oil_electronic_car_num;
	private LinearLayout mLl_oil_electronic_setting_psd;
	private LinearLayout mLl_oil_electronic_break_off;
	private LinearLayout mLl_oil_electronic_turn_on;
	/**
	 * Replaced on every row tap; listeners dismiss whichever popup this field holds at the moment
	 * of confirm.
	 */
	private OilAndElePopup oilAndElePopup;
	private AllRequest allRequest;
	/**
	 * True after a restore request, false after a break-off request; read when the 161 response
	 * arrives.
	 */
	private boolean isOilAndEle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oil_electronic_control);
		init("油电控制",true,"");
		bindViews();
	}

	private void bindViews() {
		mTv_oil_electronic_car_num = (TextView) findViewById(R.id.tv_oil_electronic_car_num);
		mLl_oil_electronic_setting_psd = (LinearLayout) findViewById(R.id.ll_oil_electronic_setting_psd);
		mLl_oil_electronic_break_off = (LinearLayout) findViewById(R.id.ll_oil_electronic_break_off);
		mLl_oil_electronic_turn_on = (LinearLayout) findViewById(R.id.ll_oil_electronic_turn_on);

		// hasDeviceSelected also shows a tip when no device is current. In that case, or when the
		// device has an empty number, the label shows the not-set text.
		String plate = hasDeviceSelected() ? MyApp.getInstance().getCurrentDevice().getNumber() : null;
		if (!TextUtils.isEmpty(plate)){
			mTv_oil_electronic_car_num.setText("目标车牌:"+plate);
		}else{
			mTv_oil_electronic_car_num.setText("目标车牌:未设置");
		}
		main_right_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Offers only devices whose version permits the ReplayControl function in the
				// picker.
				List<User.CardInfo_new> devInfo = MyApp.getInstance().DevInfos;
				List<User.CardInfo_new> targetList = new ArrayList<>();
				for (User.CardInfo_new dev : devInfo){
					if (FunctionType.allowFunctionWithDeivceType(FunctionType.ReplayControl,dev.getSomeinfo().getDevVer())){
						targetList.add(dev);
					}
				}
				TrackPopupWindow trackPopupWindow = new TrackPopupWindow(OilElectronicControlActivity.this, targetList, new DevResult() {
					@Override
					public void result(int type, User.CardInfo_new msg) {
						// The picked device becomes the app-wide current device, which later relay
						// requests read their IMEI from.
						MyApp.getInstance().setCurrentDevice(msg);
						if (!TextUtils.isEmpty(msg.getNumber())){
							mTv_oil_electronic_car_num.setText("目标车牌:"+msg.getNumber());
						}else{
							mTv_oil_electronic_car_num.setText("目标车牌:未设置");
						}
					}
				});
				trackPopupWindow.showAtLocation(mLl_oil_electronic_setting_psd, Gravity.CENTER, 0, 0);
			}
		});
		mLl_oil_electronic_setting_psd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isAdmin shows its own toast, so a non-admin tap just returns.
				if (!isAdmin())
				{
					return;
				}
				oilAndElePopup = new OilAndElePopup(OilElectronicControlActivity.this, new OilAndEleListener() {

					@Override
					public void onDissmissPopup(String targetString) {
						// Empty or blank input keeps the popup open and shows a toast; otherwise
						// the popup closes before the request starts.
						if (TextUtils.isEmpty(targetString)) {
							CommonUtils.showToast(getApplicationContext(), "请在密码框内填写密码!");
						} else {
							oilAndElePopup.dismiss();
							modifyPassword(targetString);
						}
					}
				});
				oilAndElePopup.initOilAndEleType();
				// Centered on screen and shifted 120 pixels up.
				oilAndElePopup.showAtLocation(mLl_oil_electronic_setting_psd, Gravity.CENTER, 0, -120);
			}
		});
		mLl_oil_electronic_break_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAdmin())
				{
					return;
				}
				oilAndElePopup = new OilAndElePopup(OilElectronicControlActivity.this, new OilAndEleListener() {

					@Override
					public void onDissmissPopup(String targetString) {

						if (TextUtils.isEmpty(targetString)) {
							CommonUtils.showToast(getApplicationContext(), "请在密码框内填写密码!");
						} else {
							oilAndElePopup.dismiss();
							// Set before sending so the success toast later reports a break-off.
							isOilAndEle = false;
							String imei = MyApp.getInstance().getCurrentDevice().getImei();
							// Switch type 0 is sent from the break-off row, 1 from the restore
							// row.
							controlReply(imei,targetString,0);

						}

					}
				});
				oilAndElePopup.initOilAndEleType();
				oilAndElePopup.setTitle("断开油电");
				oilAndElePopup.setContent("请输入断开油电的密码");
				oilAndElePopup.showAtLocation(mLl_oil_electronic_break_off, Gravity.CENTER, 0, -120);
			}
		});
		mLl_oil_electronic_turn_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAdmin())
				{
					return;
				}
				oilAndElePopup = new OilAndElePopup(OilElectronicControlActivity.this, new OilAndEleListener() {

					@Override
					public void onDissmissPopup(String targetString) {

						if (TextUtils.isEmpty(targetString)) {
							CommonUtils.showToast(getApplicationContext(), "请在密码框内填写密码!");
						} else {
							oilAndElePopup.dismiss();
							isOilAndEle = true;
							String imei = MyApp.getInstance().getCurrentDevice().getImei();
							controlReply(imei,targetString,1);
						}

					}
				});
				oilAndElePopup.initOilAndEleType();
				oilAndElePopup.setTitle("恢复油电");
				oilAndElePopup.setContent("请输入恢复油电的密码");
				oilAndElePopup.showAtLocation(mLl_oil_electronic_turn_on, Gravity.CENTER, 0, -120);
			}
		});
	}

	private boolean isAdmin()
	{
		// Defaults to allowed; on a failed check it shows a no-permission toast and returns false.
		boolean isAdmin = true;
		if (!CommonUtils.isAdmin())
		{
			CommonUtils.showToast(this,"该账户无操作权限");
			isAdmin = false;
		}
		return  isAdmin;
	}

	private void modifyPassword(String relayPwd) {
		// Rights are checked again here, and a missing network ends the call with a toast before
		// any dialog appears.
		if (!isAdmin())
		{
			return;
		}
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance()))
		{
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
			return;
		}
		showWaitingDialog(this, "设置密码中...");

		// Cancels any pending password or switch request, since both share this field and the
		// single listener.
		if (null != allRequest)
			allRequest.cancelRequest();
		allRequest = new AllRequest();
		// Tag 160 returns as the type argument of onSuccessedResponse and selects the password
		// response parser.
		allRequest.setAllListener(160, allListener);
		allRequest.requestWithPackage2(AllRequestData.setRelayPwd(relayPwd));
	}

	private void controlReply(String imei, String relayPwd, int type) {
		if (!isAdmin())
		{
			return;
		}
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance()) ) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
			return;
		}
		showWaitingDialog(this, "正在请求...");

		if (null != allRequest)
			allRequest.cancelRequest();
		allRequest = new AllRequest();
		// Tag 161 routes the reply to the relay-switch branch of allListener.
		allRequest.setAllListener(161, allListener);
		allRequest.requestWithPackage2(AllRequestData.setRelaySwitch(imei, relayPwd, type));
	}

	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int type, byte[] data) {
			// Closes the waiting dialog before parsing, so a parse failure leaves no dialog open
			// and only prints the stack trace.
			dismissWaitingDialog();

			try {
				if (type == 160) {
					User.SetRelayPwdResponse setRelayPwdResponse = User.SetRelayPwdResponse.parseFrom(data);
					// Result code 0 means success; any other number is turned into text by
					// FBConstants.getErrorText.
					if (setRelayPwdResponse.getCode().getNumber() == 0) {
						CommonUtils.showToast(OilElectronicControlActivity.this, "设置密码成功!");
					} else {
						CommonUtils.showToast(OilElectronicControlActivity.this, FBConstants.getErrorText(setRelayPwdResponse.getCode()
								.getNumber()));
					}
				} else if (type == 161) {
					User.RelaySwitchResponse relaySwitchResponse = User.RelaySwitchResponse.parseFrom(data);
					if (relaySwitchResponse.getCode().getNumber() == 0) {
						// Reads the direction stored when the request was sent, not anything from
						// the response.
						if (isOilAndEle){
							CommonUtils.showToast(OilElectronicControlActivity.this, "恢复油电成功!");
						}else {
							CommonUtils.showToast(OilElectronicControlActivity.this, "断开油电成功!");
						}
					} else {
						CommonUtils.showToast(OilElectronicControlActivity.this, FBConstants.getErrorText(relaySwitchResponse.getCode()
								.getNumber()));
					}

				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String error) {
			// Failures also close the dialog and show the error string as given.
			dismissWaitingDialog();
			CommonUtils.showToast(OilElectronicControlActivity.this, error);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a still-pending request when the screen is destroyed.
		if (null != allRequest) {
			allRequest.cancelRequest();
		}
	}

	private boolean hasDeviceSelected()
	{
		boolean result = false;
		if (MyApp.getInstance().getCurrentDevice()!=null){
			result = true;
		}else {
			FBUtil.showTipView(this, "只有先在主界面选择一辆车才可以进行油电控制!");
		}
		return result;
	}
}
