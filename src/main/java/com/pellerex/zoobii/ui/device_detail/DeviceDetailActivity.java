/*
 * Read-only detail screen for the current device. onCreate binds the text views and then, if the
 * network is up, requests the device info with code 181. The listener parses every reply as
 * GetCardUserInfoResponse and, on result code 0, setInfoText formats each field for display. The
 * online state comes from the device cached in MyApp, not from the reply.
 */
package com.pellerex.zoobii.ui.device_detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FunctionType;

public class DeviceDetailActivity extends BaseActivity {
	
	private TextView tvDevType, tvDevImei, tvDevSim, tvDevPlate, tvCarOwner, tvPhone, tvDevState, tvDevAcc,
			tvLocTime, tvDevSpeed, tvDevAddr;
	
	private AllRequest allRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_detail);
		super.init("设备详情", false, "");
		
		bindViews();
		getDetatilInfo();
	}
	
	private void getDetatilInfo() {
		// Without a network only a toast is shown, and the views keep their layout defaults.
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),getString(R.string.network_hints));
		} else {
			showWaitingDialog(this, "正在获取设备详细信息");
			allRequest = new AllRequest();
			allRequest.setAllListener(181, allListener);
			allRequest.requestWithPackage2(AllRequestData.getDeviceInfo(MyApp.getInstance().getCurrentDevice().getImei()));
		}
	}

	private void bindViews() {
		tvDevType = (TextView)findViewById(R.id.activity_detail_tvDevType);
		tvDevImei = (TextView)findViewById(R.id.activity_detail_tvDevImei);
		tvDevSim = (TextView)findViewById(R.id.activity_detail_tvDevSim);
		tvDevPlate = (TextView)findViewById(R.id.activity_detail_tvDevPlate);
		tvCarOwner = (TextView)findViewById(R.id.activity_detail_tvCarOwner);
		tvPhone = (TextView)findViewById(R.id.activity_detail_tvPhone);
		tvDevState = (TextView)findViewById(R.id.activity_detail_tvDevState);
		tvDevAcc = (TextView)findViewById(R.id.activity_detail_tvDevAcc);
		tvLocTime = (TextView)findViewById(R.id.activity_detail_tvLocTime);
		tvDevSpeed = (TextView)findViewById(R.id.activity_detail_tvDevSpeed);
		tvDevAddr = (TextView)findViewById(R.id.activity_detail_tvDevAddr);
	}
	
	private void setInfoText(UserQuick.GetCardUserInfoResponse detailInfo) {
		// The exact "D3_B" match is tested first, then "_P", then "_E". For example, "X_P" becomes
		// "X升级版". A type that contains both suffixes only has "_P" replaced.
		if (detailInfo.getInfo().getDevtype().equals("D3_B")) {
			tvDevType.setText("D3电池版");
		} else if (detailInfo.getInfo().getDevtype().contains("_P")){
			tvDevType.setText(detailInfo.getInfo().getDevtype().replace("_P", "升级版"));
		} else if (detailInfo.getInfo().getDevtype().contains("_E")) {
			tvDevType.setText(detailInfo.getInfo().getDevtype().replace("_E", "省电版"));
		} else {
			tvDevType.setText(detailInfo.getInfo().getDevtype());
		}
		tvDevImei.setText(detailInfo.getInfo().getImei());
		tvDevSim.setText(detailInfo.getInfo().getDevphone());
		// An empty plate shows "未设置" instead of a blank.
		if (TextUtils.isEmpty(detailInfo.getInfo().getNum())) {
			tvDevPlate.setText("未设置");
		} else {
			tvDevPlate.setText(detailInfo.getInfo().getNum());
		}
		
		tvCarOwner.setText(detailInfo.getInfo().getDevname());
		
		tvPhone.setText(detailInfo.getInfo().getUserphone());
		
		// State 0 maps to offline, 1 to online, and any other number to the parked label.
		int state = MyApp.getInstance().getCurrentDevice().getSomeinfo().getState().getNumber();
		String devState;
		if (state == 0) {
			devState = "离线";
		} else if (state == 1) {
			devState = "在线";
		} else {
			devState = "停车";
		}
		tvDevState.setText(devState);
		
		// ACC is shown only for device types FunctionType allows. accType 0 reads as closed and
		// any other value as open.
		if (FunctionType.allowFunctionWithDeivceType(FunctionType.AccStatus, detailInfo.getInfo().getDevtype())) {
			tvDevAcc.setText(detailInfo.getInfo().getAccType()==0?"关闭":"打开");
		} else {
			tvDevAcc.setText("不支持");
		}
		
		tvLocTime.setText(detailInfo.getInfo().getTime());
		
		// The unit is appended, so "35" shows as "35km/h" and an empty speed shows as "0km/h".
		if (TextUtils.isEmpty(detailInfo.getInfo().getSpeed())) {
			tvDevSpeed.setText("0km/h");
		} else {
			tvDevSpeed.setText(detailInfo.getInfo().getSpeed()+"km/h");
		}
		
		tvDevAddr.setText(detailInfo.getInfo().getAddr());
	}
	
	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int requestCode, byte[] response) {
			dismissWaitingDialog();
			try {
				// The request code is not checked, since this screen sends only request 181.
				UserQuick.GetCardUserInfoResponse detailInfo = UserQuick.GetCardUserInfoResponse.parseFrom(response);
				if (detailInfo.getCode().getNumber() == 0) {
					setInfoText(detailInfo);
				} else {
					CommonUtils.showToast(DeviceDetailActivity.this, FBConstants.getErrorText(detailInfo.getCode().getNumber()));
				}
			} catch (InvalidProtocolBufferException e) {
				// Parse failures are only logged, and the dialog has already been closed.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String errorTip) {
			dismissWaitingDialog();
			CommonUtils.showToast(DeviceDetailActivity.this, errorTip);
		}

		
	};
	
}
