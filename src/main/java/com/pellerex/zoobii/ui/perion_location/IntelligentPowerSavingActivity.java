/*
 * Lets the user view and change the current device's power-saving position mode and its cycle
 * time. On creation it queries the device mode (request code 210) and fills the time field and the
 * toggle from the reply. The toggle only changes the local isFlightMode flag and its icon.
 * Pressing the setting button checks the typed minutes and sends a set-mode request (code 209),
 * sometimes after a confirmation prompt. Both requests share one listener, which branches on the
 * request code and closes the screen once a set succeeds.
 */
package com.pellerex.zoobii.ui.perion_location;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 智能省电或者飞行模式定位
 */
public class IntelligentPowerSavingActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Holds the interval as typed text; it is parsed to an int only after the checks in onClick.
	 */
	private EditText edCycleTime;//间隔定位时间
	private ImageView ivFlightMode;//飞行模式
	private Button btnSetting;
	
	/**
	 * True means mode 4 and false means mode 2; set from the query reply, flipped by the toggle,
	 * and read when the setting button is pressed.
	 */
	private boolean isFlightMode;//是否为飞行模式
	
	private Context mContext;
	/**
	 * Replaced by every query or set call, so only the latest request object is kept.
	 */
	private AllRequest allRequest;
	private Prompt prompt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intelligent);
		mContext = this;
		super.init("智能省电模式", false,"");
		assignViews();
		// Runs after assignViews so that the reply handler has views to fill.
		queryModeInfo();
	}
	
	private void assignViews() {
		edCycleTime = (EditText)findViewById(R.id.activity_intelligent_edCycleTime);
		ivFlightMode = (ImageView)findViewById(R.id.activity_intelligent_ivFlightMode);
		btnSetting = (Button)findViewById(R.id.activity_intelligent_btnSetting);
		
		ivFlightMode.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		
	}
	
	 /**
	  * Serves both requests; what is the code passed to setAllListener, 210 for the query and 209
	  * for the set.
	  */
	 FBAllListener allListener = new FBAllListener() {
		@Override
		public void onSuccessedResponse(int what , byte[] result) {
			// Dismissed before parsing, so the dialog also closes when the bytes fail to parse.
			dismissWaitingDialog();
			try {
				if (what == 210) {
					UserQuick.ResponseDevMode getDevMode = UserQuick.ResponseDevMode.parseFrom(result);
					// Result number 0 is success; any other number is shown as a toast through
					// FBConstants.getErrorText.
					if(getDevMode.getResult().getNumber() == 0){
						// Only modes 2 and 4 update the screen; any other mode leaves the field
						// and icon as they were.
						if(getDevMode.getPositionMode() == 2){ //定位模式是智能定位
							isFlightMode = false;
							ivFlightMode.setImageResource(R.drawable.tuisong_off);
							edCycleTime.setText(String.valueOf(getDevMode.getShortConCycleTime()));
						}else if(getDevMode.getPositionMode() == 4){ //定位模式是飞行模式
							isFlightMode = true;
							ivFlightMode.setImageResource(R.drawable.tuisong_on);
							edCycleTime.setText(String.valueOf(getDevMode.getShortConCycleTime()));
						}
					}else{
						CommonUtils.showToast(mContext, FBConstants.getErrorText(getDevMode.getResult().getNumber()));
					}
				}else if (what == 209) {
					UserQuick.ResponseSetDevMode setDevMode = UserQuick.ResponseSetDevMode.parseFrom(result);
					if(setDevMode.getResult().getNumber() == 0){
						CommonUtils.showToast(mContext, "设置智能省电模式成功！");
						// Closes this screen on success and returns to the screen that started it.
						finish();
					}else{
						CommonUtils.showToast(mContext, FBConstants.getErrorText(setDevMode.getResult().getNumber()));
					}
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailResponse(String resultCodeTip) {
			dismissWaitingDialog();
			CommonUtils.showToast(mContext, resultCodeTip);
		}
	};
	
	/**
	 * 查询定位模式信息
	 */
	public void queryModeInfo() {
		// When checkNoWorkPush fails, no dialog is shown and nothing is sent; the check shows its
		// own toast.
		if(checkNoWorkPush()){
			showWaitingDialog(mContext, "正在获取定位模式信息");
			allRequest = new AllRequest();
			allRequest.setAllListener(210, allListener);
			allRequest.requestWithPackage2(AllRequestData.getDevMode(MyApp.getInstance().getCurrentDevice().getImei()));
		}

	}
	
	/**
	 * 设置定位模式信息
	 */
	public void SetModeInfo(int postionMode,int cycleTime) {
		if(checkNoWorkPush()){
			showWaitingDialog(mContext, "正在设置定位模式信息");
			String imei = MyApp.getInstance().getCurrentDevice().getImei();
			allRequest = new AllRequest();
			allRequest.setAllListener(209, allListener);
			allRequest.requestWithPackage2(AllRequestData.setDevMode(imei, postionMode, cycleTime));
		}
		
	}
	
	/**
	 * 判断网络，权限是否正确
	 */
	private boolean checkNoWorkPush() {
		// Admin rights are checked before the network, so only the first failing check is
		// reported.
		boolean isWork = false;
		if(!CommonUtils.isAdmin()){
			CommonUtils.showToast(mContext, "该账户无操作权限");
		}else if(!CommonUtils.isNetworkAvailable(mContext)){
			CommonUtils.showToast(mContext, "未连网络,请检查网络后操作!");
		}else{
			isWork = true;
		}
		return isWork;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_intelligent_btnSetting://设置
			// The checks run in order, so parseInt only sees non-empty text of at most 9
			// characters, which keeps a digit string below the int limit; for example "5" is
			// rejected as under 10 and "45" passes.
			String cycleTime_btn = edCycleTime.getText().toString();
			if(TextUtils.isEmpty(cycleTime_btn)){
				CommonUtils.showToast(mContext, "间隔定位时间不能为空！");
			}else if(cycleTime_btn.length() > 9){
				CommonUtils.showToast(mContext, "输入内容有误!");
			}else if(Integer.parseInt(cycleTime_btn) < 10){
				CommonUtils.showToast(mContext, "间隔定位时间不小于10分钟！");
			}else{
				// With the toggle on, mode 4 is sent straight away with no prompt.
				if(isFlightMode){//飞行模式
					SetModeInfo(4,Integer.parseInt(cycleTime_btn));
				}else{
					// With the toggle off, 30 or more minutes opens a prompt offering mode 4; for
					// example 45 opens the prompt, while 20 sends mode 2 directly.
					if(Integer.parseInt(cycleTime_btn) >= 30){
						final int cycleTimeValue = Integer.parseInt(cycleTime_btn);
						prompt = new Prompt(mContext, "是否开启飞行模式!", new DeletePromptResult() {
							
							@Override
							public void result(boolean istrue) {
								if(istrue){//开启飞行模式
									// The value validated when the dialog was opened is sent,
									// so edits made in between are ignored.
									SetModeInfo(4,cycleTimeValue);
								}else{
									SetModeInfo(2,cycleTimeValue);
								}
							}
						});
						// The labels are set after construction through the prompt's public text
						// fields.
						prompt.tvCancel.setText("不开启");
						prompt.tvDetermine.setText("开启");
						prompt.showAtLocation(btnSetting, Gravity.CENTER, 0, 0);
					}else{
						SetModeInfo(2,Integer.parseInt(cycleTime_btn));
					}
				}
			}
			break;
			
		case R.id.activity_intelligent_ivFlightMode://飞行模式
			String cycleTime = edCycleTime.getText().toString();
			// Only the local flag and icon change here; nothing is sent until the setting button
			// is pressed.
			if(isFlightMode){ //当前为开启状态
				isFlightMode = false;
				ivFlightMode.setImageResource(R.drawable.tuisong_off);
				
			}else{
				isFlightMode = true;
				ivFlightMode.setImageResource(R.drawable.tuisong_on);
				
			}

			break;

		default:
			break;
		}
		
	}
}
