/*
 * Shows and edits the current device's vehicle and owner record. onCreate binds the form and
 * builds one date popup. If the network is up, it then requests the device info with code 181, and
 * the shared listener fills the form from the reply. The title-bar right button runs
 * setDetailInfo, which checks admin rights and the phone and email formats, then sends the car and
 * owner builders with code 164. A reply with result code 0 closes the screen. The insurance and
 * inspection fields share the popup, and isInsurance records which one the confirm button writes
 * into.
 */
package com.pellerex.zoobii.ui.device_detail;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.weight.OnDatePickerValueChangeListener;
import com.pellerex.zoobii.weight.YMDTimePicker;

import java.util.Calendar;

public class DeviceAddInfoActivity extends BaseActivity implements OnClickListener{
	
	private EditText devDevNumber,devDevPlate,devDevNum,devDevType,devEngineNum,devFrameNum;
	private EditText devCarOwner,devPhone,devCertificates;
	private RadioButton devRbmale,devRbfemale;
	private TextView devInsurance,devInspection;
	private EditText devAddr,devWorkunit,devEmail;
	private LinearLayout devllEmail;
	
	private PopupWindow datePopup;
	private YMDTimePicker dateTime;
	private Button btnCancel,btnConfirm;
	
	/**
	 * Last date picked, as formatted by CommonUtils.longToDateString. It starts as today in
	 * assignViews and is copied into a date field only when the confirm button is pressed.
	 */
	private String dateTimeStr;
	/**
	 * True when the popup was opened from the insurance field and false when opened from the
	 * inspection field; it is false before either is tapped.
	 */
	private boolean isInsurance;
	
	/**
	 * Latest request object; setDetailInfo cancels it before creating the save request.
	 */
	private AllRequest allRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devdata);
		// Runs before assignViews, which attaches the save action to the inherited main_right_tv.
		super.init("车辆资料",false,"保存"); 
		assignViews();
		// Called after assignViews because the reply is written straight into the bound views.
		getDetatilInfo();
	}

	private void assignViews() {
		devDevNumber = (EditText)findViewById(R.id.devdata_devNumber);
		devDevPlate = (EditText)findViewById(R.id.devdata_devPlate);
		devDevNum = (EditText)findViewById(R.id.devdata_devNum);
		devDevType = (EditText)findViewById(R.id.devdata_devType);
		devEngineNum = (EditText)findViewById(R.id.devdata_engineNum);
		devFrameNum = (EditText)findViewById(R.id.devdata_frameNum);
		devInsurance = (TextView)findViewById(R.id.devdata_insurance);
		devInspection = (TextView)findViewById(R.id.devdata_inspection);
		devInsurance.setOnClickListener(this);
		devInspection.setOnClickListener(this);
		
		devCarOwner = (EditText)findViewById(R.id.devdata_carOwner);
		devRbmale = (RadioButton)findViewById(R.id.devdata_rbmale);
		devRbfemale = (RadioButton)findViewById(R.id.devdata_rbfemale);
		devPhone = (EditText)findViewById(R.id.devdata_phone);
		devCertificates = (EditText)findViewById(R.id.devdata_certificates);
		
		devAddr = (EditText)findViewById(R.id.devdata_addr);
		devWorkunit = (EditText)findViewById(R.id.devdata_workunit);
		devEmail = (EditText)findViewById(R.id.devdata_email);
		devllEmail = (LinearLayout)findViewById(R.id.devdata_llEmail);
		
		//获取时间选择器的弹出
		View dateView = LinearLayout.inflate(this, R.layout.popup_date_ymd, null);
		dateView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		
		// Full-screen, focusable popup, so it takes input while shown and a tap outside its
		// content can close it.
		datePopup = new PopupWindow(dateView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		datePopup.setOutsideTouchable(true);
		datePopup.setFocusable(true);
		datePopup.setContentView(dateView);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.translucent));
		datePopup.setBackgroundDrawable(dw);
		
		dateTime = (YMDTimePicker)dateView.findViewById(R.id.dete_picker_ymd);
		btnCancel = (Button)dateView.findViewById(R.id.datepopup_btncancel);
		btnConfirm = (Button)dateView.findViewById(R.id.datepopup_btnconfirm);
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		
		// The picker and dateTimeStr both start at now, so confirming without scrolling writes
		// today's date.
		Calendar calendar = Calendar.getInstance();
		dateTime.setDate(calendar.getTimeInMillis());
		dateTimeStr = CommonUtils.longToDateString(calendar.getTimeInMillis());
		
		// Touches that reach the popup's root view are all consumed (returns true), and lifting
		// the finger dismisses the popup without writing a date.
		dateView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					datePopup.dismiss();
				}
				return true;

			}
		});
		
		// Each picker change only reformats dateTimeStr; the form fields change on confirm.
		dateTime.setOnDatePickerValueChangeListener(new OnDatePickerValueChangeListener() {
			
			@Override
			public void onDatePickerValueChange(long timeMillions) {
				dateTimeStr = CommonUtils.longToDateString(timeMillions);
			}
		});
		
		main_right_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDetailInfo();
			}
		});
	}
	
	private void getDetatilInfo() {
		// Without a network only a toast is shown, and the form stays empty but editable.
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),getString(R.string.network_hints));
		} else {
			showWaitingDialog(this, "正在获取设备详细信息");
			allRequest = new AllRequest();
			// Code 181 makes the shared listener parse the reply as GetCardUserInfoResponse.
			allRequest.setAllListener(181, allListener);
			allRequest.requestWithPackage2(AllRequestData.getDeviceInfo(MyApp.getInstance().getCurrentDevice().getImei()));
		}
	}
	
	//保存修改的内容
	private void setDetailInfo() {
		// Accounts that are not admin are stopped before any validation or request.
		if (!CommonUtils.isAdmin()) {
			CommonUtils.showToast(this, "该账户无操作权限");
			return;
		}
		if (checkEdit()) {
			String devNumber = devDevNumber.getText().toString().trim();
			String devPlate = devDevPlate.getText().toString().trim();
			String devNum = devDevNum.getText().toString().trim();
			String devType = devDevType.getText().toString().trim();
			String devEngin = devEngineNum.getText().toString().trim();
			String frame = devFrameNum.getText().toString().trim();
			String insurance = devInsurance.getText().toString().trim();
			String inspection = devInspection.getText().toString().trim();
			String carOwner = devCarOwner.getText().toString().trim();
			// 1 when male is checked, otherwise 0, including when neither radio button is checked;
			// setInfoText reads "1" back as male.
			int sex = devRbmale.isChecked()?1:0;
			String phone = devPhone.getText().toString().trim();
			String certificates = devCertificates.getText().toString().trim();
			String addr = devAddr.getText().toString().trim();
			String workunit = devWorkunit.getText().toString().trim();
			String email = devEmail.getText().toString().trim();
			
			//设备车辆信息
			User.DeviceCarInfo.Builder carInfo = User.DeviceCarInfo.newBuilder()
					.setNumber(devPlate).setSim(devNum).setCarType(devType).setEngineNum(devEngin)
					.setFrameNum(frame).setInsurance(insurance).setYearCheck(inspection);
			
			//机主信息
			User.UserOwnInfo.Builder owninfo = User.UserOwnInfo.newBuilder().setCaruser(carOwner).setUserphone(phone)
					.setUsercer(certificates).setUseraddr(addr).setUserunit(workunit).setUsermail(email).setUsersex(sex);
			
			// Cancels the previous request object, either the initial fetch or an earlier save,
			// before it is replaced.
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			// Code 164 routes the reply to the SetDeviceSomeInfoResponse branch, which closes the
			// screen on success.
			allRequest.setAllListener(164, allListener);
			// devNumber is the IMEI loaded by setInfoText; that field is disabled so the user
			// cannot change it.
			allRequest.requestWithPackage2(AllRequestData.SetDevDetailInfo(devNumber, carInfo, owninfo));
		}
	}
	
	private boolean checkEdit() {
		boolean result = false;
		//检查手机号码邮箱是否合法
		String phone = devPhone.getText().toString().trim();
		String email = devEmail.getText().toString().trim();
		// Empty phone and email pass, and only non-empty values are format-checked. Phone is
		// checked first, so if both are bad, only the phone toast appears and false is returned.
		if (!TextUtils.isEmpty(phone)&&!FBConstants.phoneIsValid(phone)) {
			CommonUtils.showToast(this, "请输入正确的电话号码!");
		} else if (!TextUtils.isEmpty(email)&&!FBConstants.emailIsValid(email)) {
			CommonUtils.showToast(this, "请填写正确的邮箱!");
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 设置信息显示内容
	 * @param detailInfo
	 */
	public void setInfoText(UserQuick.GetCardUserInfoResponse detailInfo) {
		// Copies the reply into the form. Disabling the IMEI field keeps the save request keyed to
		// the loaded device.
		UserQuick.CardUserInfo info = detailInfo.getInfo();
		devDevNumber.setText(info.getImei());
		devDevNumber.setEnabled(false);
		devDevPlate.setText(info.getNum());
		devDevNum.setText(info.getDevphone());
		devDevType.setText(info.getCarType());
		devEngineNum.setText(info.getEnginenum());
		devFrameNum.setText(info.getFramenum());
		devInsurance.setText(info.getInsurance());
		devInspection.setText(info.getYearcheck());
		
		devCarOwner.setText(info.getDevname());
		// Only "1" selects male; any other value, including an empty string, checks female.
		if (info.getUsersex().equals("1")) {
			devRbmale.setChecked(true);
		} else {
			devRbfemale.setChecked(true);
		}
		devPhone.setText(info.getUserphone());
		devCertificates.setText(info.getUsercer());
		
		devAddr.setText(info.getDevaddr());
		devWorkunit.setText(info.getUserunit());
		devEmail.setText(info.getUsermail());
	}
	
	/**
	 * One listener serves both requests and picks the parser by request code.
	 */
	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int requestCode, byte[] response) {
			// Dismissed first, so the dialog closes on every reply, even one that fails to parse.
			dismissWaitingDialog();
			try {
				if (requestCode == 181) {
					UserQuick.GetCardUserInfoResponse detailInfo = UserQuick.GetCardUserInfoResponse.parseFrom(response);
					// Result code 0 is success; any other number is shown through
					// FBConstants.getErrorText.
					if (detailInfo.getCode().getNumber() == 0) {
						DeviceAddInfoActivity.this.setInfoText(detailInfo);
					} else {
						CommonUtils.showToast(DeviceAddInfoActivity.this, FBConstants.getErrorText(detailInfo.getCode().getNumber()));
					}
				} else if(requestCode == 164) {
					User.SetDeviceSomeInfoResponse someInfo =  User.SetDeviceSomeInfoResponse.parseFrom(response);
					if (someInfo.getCode().getNumber() == 0) {
						CommonUtils.showToast(DeviceAddInfoActivity.this, "保存成功!");
						// The screen closes only after a successful save; a failed save leaves the
						// edits in place.
						DeviceAddInfoActivity.this.finish();
					} else {
						CommonUtils.showToast(DeviceAddInfoActivity.this, FBConstants.getErrorText(someInfo.getCode().getNumber()));
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// Unparseable replies are only logged, so the user sees no message.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String errorTip) {
			dismissWaitingDialog();
			// Transport failures show the tip supplied by the request layer.
			CommonUtils.showToast(DeviceAddInfoActivity.this, errorTip);
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.datepopup_btncancel:
			if (datePopup!=null&&datePopup.isShowing()) {
				datePopup.dismiss();
			}
			break;
		
		case R.id.datepopup_btnconfirm:
			// Confirm closes the popup, then writes dateTimeStr into the field chosen by
			// isInsurance.
			if (datePopup!=null&&datePopup.isShowing()) {
				datePopup.dismiss();
			}
			if (isInsurance) {
				devInsurance.setText(dateTimeStr);
			} else {
				devInspection.setText(dateTimeStr);
			}
			break;
		
		case R.id.devdata_inspection:
			isInsurance = false;
			if (datePopup!=null) {
				// devllEmail only anchors the window; the popup fills the screen, so the bottom
				// gravity has little visible effect.
				datePopup.showAtLocation(devllEmail, Gravity.BOTTOM, 0, 0);
			}
			break;
			
		case R.id.devdata_insurance:
			isInsurance = true;
			if (datePopup!=null) {
				datePopup.showAtLocation(devllEmail, Gravity.BOTTOM, 0, 0);
			}
			break;
		}
	}
	
}
