/*
 * Shows which position mode the current device uses and lets the user switch between modes. Each
 * onResume queries the mode (code 210) and lights one of four switch icons by index. A successful
 * set (code 209) starts a fresh query instead of trusting the value that was sent. Normal and
 * super power-saving modes are set here directly, the latter after a confirmation prompt, while
 * the cycle and intelligent entries open other screens. Coming back from those screens resumes
 * this one, so the mode is queried again. Some device versions hide entries.
 */
package com.pellerex.zoobii.ui.perion_location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class LocationModeActivity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout llCycleMode;//循环定位
	private ImageView ivGeneral,ivCycle;//普通模式和循环模式
	private LinearLayout llIntelligent;//智能省电模式
	private ImageView ivIntelligent;//智能省电模式
	private ImageView ivSuperPower;//超级省电模式
	
	private ImageView[] ivSwitch;
	/**
	 * Last mode reported by the device, with 4 stored as 2; it stays 0 until the first reply, so
	 * clicks made before then compare against 0.
	 */
	private int PositionMode;
	
	private Context mContext;
	private AllRequest allRequest;
	private Prompt prompt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_location_mode);
		super.init("定位模式", false,"");
		assignViews();
	}
	
	private void assignViews() {
		llCycleMode = (LinearLayout)findViewById(R.id.activity_locmode_llCycleMode);
		ivGeneral = (ImageView)findViewById(R.id.activity_locmode_ivGeneral);
		ivCycle = (ImageView)findViewById(R.id.activity_locmode_ivCycle);
		llIntelligent = (LinearLayout)findViewById(R.id.activity_locmode_llIntelligent);
		ivIntelligent = (ImageView)findViewById(R.id.activity_locmode_ivIntelligent);
		ivSuperPower = (ImageView)findViewById(R.id.activity_locmode_ivSuperPower);
		
		// The order must stay in step with the mode numbers, because isModeDisplay lights the icon
		// whose index equals the mode: 0 ivGeneral, 2 ivIntelligent, 3 ivSuperPower.
		ivSwitch = new ImageView[]{ivGeneral,ivCycle,ivIntelligent,ivSuperPower};
		
		ivGeneral.setOnClickListener(this);
		llCycleMode.setOnClickListener(this);
		ivIntelligent.setOnClickListener(this);
		ivSuperPower.setOnClickListener(this);
		
		// devVer decides which entries are hidden; a null or empty version keeps all of them
		// visible.
		String devType = MyApp.getInstance().getCurrentDevice().getSomeinfo().getDevVer();
		// Any version containing M1, such as M1W, hides only the cycle entry.
		if(!TextUtils.isEmpty(devType) && (devType.contains("M1") || devType.contains("M1W"))){
			llCycleMode.setVisibility(View.GONE);
		}
		
		// Only the exact version D3_B also hides the intelligent entry; the normal and super
		// power-saving switches stay visible.
		if(!TextUtils.isEmpty(devType) && devType.equals("D3_B")){
			llCycleMode.setVisibility(View.GONE);
			llIntelligent.setVisibility(View.GONE);
		}

	}
	
	@Override
	protected void onResume() {
		// Querying here rather than in onCreate refreshes the icons each time this screen returns
		// from the screens it starts.
		super.onResume();
		queryModeInfo();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the most recent request can be cancelled, since allRequest is replaced on every
		// call.
		if(allRequest != null){
			allRequest.cancelRequest();
		}
		
	}
	
	 FBAllListener allListener = new FBAllListener() {
		@Override
		public void onSuccessedResponse(int what , byte[] result) {
			dismissWaitingDialog();
			try {
				if (what == 210) {
					UserQuick.ResponseDevMode getDevMode = UserQuick.ResponseDevMode.parseFrom(result);
					if(getDevMode.getResult().getNumber() == 0){
						//0普通 2智能 3超级 4飞行
						PositionMode = getDevMode.getPositionMode();
						// Mode 4 is stored and shown as mode 2, so the intelligent switch lights
						// for either; for example reply 4 sets PositionMode to 2 and lights
						// ivSwitch[2].
						if(PositionMode == 4){
							PositionMode = 2;
							isModeDisplay(2);
						}else{
							isModeDisplay(PositionMode);
						}
					}else{
						CommonUtils.showToast(mContext, FBConstants.getErrorText(getDevMode.getResult().getNumber()));
					}
				}else if (what == 209) {
					UserQuick.ResponseSetDevMode setDevMode = UserQuick.ResponseSetDevMode.parseFrom(result);
					if(setDevMode.getResult().getNumber() == 0){
						// The mode is read back after a successful set, so the icons show what the
						// device reports.
						queryModeInfo();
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
	private void queryModeInfo() {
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
		// Every call from this screen passes 0 as the cycle time.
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
		boolean isWork = false;
		// Admin rights are checked before the network, and only the first failure is reported.
		if(!CommonUtils.isAdmin()){
			CommonUtils.showToast(mContext, "该账户无操作权限");
		}else if(!CommonUtils.isNetworkAvailable(mContext)){
			CommonUtils.showToast(mContext, "未连网络,请检查网络后操作!");
		}else{
			isWork = true;
		}
		return isWork;
	}
	
	
	/**
	 * 判断默认显示哪个模式
	 */
	public void isModeDisplay(int Mode){
		// Turns on exactly the icon whose index equals Mode and turns all others off; a Mode of 1
		// lights ivCycle.
		for (int i = 0; i < ivSwitch.length; i++) {
			if(i == Mode){
				ivSwitch[i].setImageResource(R.drawable.tuisong_on);
			}else{
				ivSwitch[i].setImageResource(R.drawable.tuisong_off);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.activity_locmode_ivGeneral://普通模式
			// Sends mode 0 with cycle time 0 only when the stored mode differs; otherwise a toast
			// shows that normal mode is already active.
			if(PositionMode != 0){
				SetModeInfo(0,0);
			}else{
				CommonUtils.showToast(mContext, "普通定位模式");
			}

			break;
			
		case R.id.activity_locmode_llCycleMode://循环定位
			// Both sub-screens use request code 103; the mode shown here is refreshed by onResume
			// when they return.
			intent =  new Intent(mContext,PerionLocationListActivity.class);
			intent.putExtra("isOrdinary", true);
			startActivityForResult(intent, 103);
			break;
			
		case R.id.activity_locmode_ivIntelligent://智能省电模式
			intent =  new Intent(mContext,IntelligentPowerSavingActivity.class);
			startActivityForResult(intent, 103);
			break;
			
		case R.id.activity_locmode_ivSuperPower://超级省电模式
			// Does nothing when mode 3 is already active; otherwise the prompt warns that the
			// device will drop its network, and only a confirm sends mode 3 with cycle time 0.
			if(PositionMode != 3){
				prompt = new Prompt(mContext, "开启超级省电模式设备会断开网络!", new DeletePromptResult() {
					
					@Override
					public void result(boolean istrue) {
						if(istrue){//开启超级省电模式
							SetModeInfo(3,0);
						}
					}
				});
				prompt.tvCancel.setText("取消");
				prompt.tvDetermine.setText("确定");
				prompt.showAtLocation(llCycleMode, Gravity.CENTER, 0, 0);
			}

			break;

		default:
			break;
		}
		
	}


}
