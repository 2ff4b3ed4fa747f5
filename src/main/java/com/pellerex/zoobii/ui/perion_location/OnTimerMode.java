/*
 * Lets the user choose between a time-based and a distance-based real-time mode for the current
 * device and sends the chosen interval to the server. The mode and value arrive as the intent
 * extras "mode" and "mode_value". mode keeps that original choice, while localMode follows the
 * user's taps, so the field is prefilled with the stored value only when the tapped option matches
 * it. Saving checks the number against the range for localMode, then checks permission, network
 * and the selected device, sends request 41, and closes the screen when the response code is 0.
 */
package com.pellerex.zoobii.ui.perion_location;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.protobuf.InvalidProtocolBufferException;
import com.mob.MobSDK;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

public class OnTimerMode extends BaseActivity{

	/**
	 * The option currently selected on screen (0 time, 1 distance), and the mode that saveParams
	 * sends.
	 */
	private int localMode = 0;
	/**
	 * The mode passed in by the caller; it is not changed after initActivity, so the click
	 * handlers can tell whether modevalue belongs to the tapped option.
	 */
	private int mode = 0;
	private int modevalue = 0;
	
	private ImageView imgTime = null;
	private ImageView imgDistance = null;
	private LinearLayout lTime = null;
	private LinearLayout lDinstance = null;
	private EditText editDistance = null;
	
	private AllRequest allRequest = null;
	public OnTimerMode(){
		// mContext is the inherited context that the response listener's toasts use.
		mContext = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_timer_mode);
		super.init(getString(R.string.new_real_time_mode), false, "");
		CommonUtils.setPreferences("activity_status", false);
		initActivity();
	}
	
	private void initActivity(){
		imgTime = (ImageView)findViewById(R.id.id_time);
		imgDistance = (ImageView)findViewById(R.id.id_distance);
		lTime = (LinearLayout)findViewById(R.id.id_check_time);
		lDinstance = (LinearLayout)findViewById(R.id.id_check_distance);
		editDistance = (EditText)findViewById(R.id.id_edit_distance);
		// The caller must supply both extras, because getExtras() returns null when an intent
		// carries none.
		mode = getIntent().getExtras().getInt("mode");
		localMode = mode;
		modevalue = getIntent().getExtras().getInt("mode_value");
		lTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				localMode = 0;
				imgTime.setImageResource(R.drawable.check);
				imgDistance.setImageResource(R.drawable.uncheck);
				// For example, with mode 1 and value 500, tapping time clears the field and
				// tapping distance restores 500.
				if(mode == 0){
					editDistance.setHint("10s-120s");
					editDistance.setText(String.valueOf(modevalue));
				}else{
					editDistance.setHint("10s-120s");
					editDistance.setText("");
				}
			}
		});
		
		lDinstance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				localMode = 1;
				imgTime.setImageResource(R.drawable.uncheck);
				imgDistance.setImageResource(R.drawable.check);
				if(mode == 0){
					editDistance.setHint("200m-1000m");
					editDistance.setText("");
				}else{
					editDistance.setText(String.valueOf(modevalue));
					editDistance.setHint("200m-1000m");
				}
			}
		});
		
		findViewById(R.id.btn_params_setting_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveParams();
			}
		});
		updateUI();
	}
	/**
	 * Shows the starting state from mode; any value other than 0 or 1 leaves the images and the
	 * field as the layout defines them.
	 */
	private void updateUI(){
		if(mode == 0){
			imgTime.setImageResource(R.drawable.check);
			imgDistance.setImageResource(R.drawable.uncheck);
			editDistance.setHint("10s-120s");
			editDistance.setText(String.valueOf(modevalue));
		}else if(mode == 1){
			imgTime.setImageResource(R.drawable.uncheck);
			imgDistance.setImageResource(R.drawable.check);
			editDistance.setText(String.valueOf(modevalue));
			editDistance.setHint("200m-1000m");
		}
	}

	/**
	 * The checks run in order: admin rights, then network, then selected device. The first one
	 * that fails shows its own toast and returns false.
	 */
	private boolean checkNoWorkPush() {
		if (!CommonUtils.isAdmin()) {
			CommonUtils.showToast(getApplicationContext(),
					getString(R.string.new_account_no_author));
			return false;
		}
		if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
			CommonUtils.showToast(getApplicationContext(),
					getString(R.string.new_connect_network));
			return false;
		}

		if (null == MyApp.getInstance().getCurrentDevice()) {
			CommonUtils.showToast(getApplicationContext(),
					getString(R.string.new_no_choose_device));
			return false;
		}
        return true;
    }
        
	private void saveParams() {
		int value = 0;
		try{
			// Empty or non-numeric input ends the save here with no message.
			value = Integer.parseInt(editDistance.getText().toString());
		}catch(Exception ex){
			return;
		}
		if(!checkNoWorkPush()){
			return;
		}
		// For example, 130 in time mode or 150 in distance mode shows the range toast and sends
		// nothing.
		if(localMode == 0){
			if(value < 10 || value > 120){
				CommonUtils.showToast(getApplicationContext(), getString(R.string.new_input_10_120));
				return;
			}
		}
		if(localMode == 1){
			if(value < 200 || value > 1000){
				CommonUtils.showToast(getApplicationContext(), getString(R.string.new_input_200_1000));
				return;
			}
		}
		// Cancels any request still in flight so that only the latest save is answered.
		if(allRequest !=null){
			allRequest.cancelRequest();;
		}
		allRequest = new AllRequest();
		// Operation 41 ties this request to the op check in allListener.
		allRequest.setAllListener(41, allListener);
		allRequest.requestWithPackage2(AllRequestData.setRtlMode(MyApp.getInstance().getCurrentDevice().getImei(),localMode, value));
	}
	FBAllListener allListener = new FBAllListener() {
		
		@Override
		public void onSuccessedResponse(int op, byte[] data) {
			dismissWaitingDialog();
			if (op == 41) {
				try {
					UserQuick.Response2 responseSet = UserQuick.Response2.parseFrom(data);
					// A code of 0 means the device accepted the setting; any other code is turned
					// into an error message.
					if(responseSet.getCode().getNumber() == 0){
						CommonUtils.showToast(mContext, getString(R.string.new_set_success));
						finish();
					}else{
						CommonUtils.showToast(mContext, FBConstants.getErrorText(responseSet.getCode().getNumber()));
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailResponse(String msg) {
			dismissWaitingDialog();
			// Failure messages use the MobSDK context rather than mContext.
			CommonUtils.showToast(MobSDK.getContext(),msg);
		}
	};
	
}
