/*
 * Runs an Android screen that either registers a new GPS device or edits an existing one,
 * depending on whether the launching intent carries a "bundle" extra. initWeight sets up the
 * fields and picks the mode, and onResume preselects a car group from the account cached on MyApp.
 * The confirm button runs save, which checks the IMEI and then sends an add request (state 23) or
 * a modify request (state 5) through the single AllRequest kept in allRequest. The shared
 * allListener handles replies by state. A successful add goes on to getGroupDev (state 154) to
 * place the device in the chosen group, and each success path sets RESULT_OK before finishing.
 */
package com.pellerex.zoobii.ui.dev_add;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.AllGroupResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.menu.GroupAdminActivity;
import com.pellerex.zoobii.ui.popwindow.GroupPopu;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.ui.zxing.CaptureActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.weight.CharsFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：添加/修改GPS设备界面
 */
public class DeviceAddActivity extends BaseActivity implements View.OnClickListener {

	private EditText device_num_editText;
	private EditText device_imei_editText;
	private EditText device_phone_textfield;
	private TextView device_btnCancel;
	private TextView device_btnConfirm;
	private String device_num;
	private String device_phone;
	/**
	 * Stays -1 in add mode; any value read from the bundle's "device_id" means edit mode, and save
	 * branches on it.
	 */
	private int device_index;
	private String device_imei;
	/**
	 * Only read from the launching bundle and sent back unchanged in the modify request.
	 */
	private int device_status;
	private DeviceAddActivitydListener listener;
	/**
	 * The one outstanding network request; each new request cancels the previous one first, and
	 * onDestroy cancels whatever is left.
	 */
	private AllRequest allRequest;
	private LinearLayout llGroup;
	private TextView tvGroup;
	private ImageView ivAddOpenGroup;
	private GroupPopu groupPopu;
	private Prompt prompt;
	/**
	 * The group chosen for a new device, set by onResume or the group popup and read after a
	 * successful add to build the group request.
	 */
	private UserQuick.GroupCarInfo ckGroupInfo;
	private UserQuick.GroupAccountInfo ckAccountInfo;
	UserQuick.AccountNextInfo.Builder nextInfo;
	/**
	 * Rebuilt each time the group popup is opened, so entries never pile up across openings.
	 */
	List<UserQuick.AccountNextInfo> allGroup = new ArrayList<UserQuick.AccountNextInfo>();
	
	public void setListener(DeviceAddActivitydListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Refreshed from MyApp on every onResume, so the popup sees the latest cached account tree.
	 */
	private UserQuick.DownAccountInfoResponse downAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_add);
		
		super.init("设备信息", true, "");
		initWeight();
	}
	
	public void initWeight(){
		device_num_editText = (EditText) findViewById(R.id.device_num_textfield);
		device_imei_editText = (EditText) findViewById(R.id.device_iemi_textfield);
		device_phone_textfield = (EditText) findViewById(R.id.device_phone_textfield);
		// Filters run in order: CharsFilter first, then the cap of 7 characters for the number and
		// 15 for the IMEI.
		device_num_editText.setFilters(new InputFilter[] {new CharsFilter(),new InputFilter.LengthFilter(7)});   //长度限制
		device_imei_editText.setFilters(new InputFilter[] {new CharsFilter(),new InputFilter.LengthFilter(15)});
		
		device_btnCancel = (TextView) findViewById(R.id.device_cancel_button);
		device_btnConfirm = (TextView) findViewById(R.id.device_confirm_button);
		llGroup =(LinearLayout) findViewById(R.id.device_llGroup);
		tvGroup = (TextView) findViewById(R.id.device_tvGroup);
		ivAddOpenGroup = (ImageView) findViewById(R.id.device_ivGroup_AddOpen);
		ivAddOpenGroup.setOnClickListener(this);
		device_btnCancel.setOnClickListener(this);
		device_btnConfirm.setOnClickListener(this);
		
		main_right_iv.setImageResource(R.drawable.ic_scan);
		main_right_iv.setOnClickListener(this);
		// Reset before reading the bundle so that add mode is the default when no bundle arrives.
		device_index = -1;
		Bundle param =  getIntent().getBundleExtra("bundle");
		if(param != null){
			// In edit mode the scanner and group picker are hidden, since the IMEI is fixed and no
			// group request is sent.
			main_right_iv.setVisibility(View.GONE);
			llGroup.setVisibility(View.GONE);
			device_num = param.getString("device_num");
			device_imei = param.getString("device_imei");
			device_index = param.getInt("device_id");
			device_phone = param.getString("device_phone");
			device_status = param.getInt("device_status");
			// An empty number or the "未设置" placeholder is shown only as a hint, leaving the field
			// empty; a real number is filled in with the cursor at its end.
			if(TextUtils.isEmpty(device_num) || device_num.equals("未设置")){
				device_num_editText.setHint(device_num);
			}else{
				device_num_editText.setText(device_num);
				device_num_editText.setSelection(device_num_editText.getText().length());
			}
			device_imei_editText.setText(device_imei);
			// The IMEI is locked in edit mode because it identifies the device in the update
			// request.
			device_imei_editText.setEnabled(false);
			device_imei_editText.setBackgroundResource(R.color.float_transparent);
			if(device_phone!=null)
			device_phone_textfield.setText(device_phone);
					
			main_center_tv.setText("修改设备信息");
		}else{
			llGroup.setVisibility(View.VISIBLE);
			main_right_iv.setVisibility(View.VISIBLE);
			main_center_tv.setText("添加设备信息");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		downAccount  = MyApp.getInstance().downAccount;
		// The first car group of the cached account is preselected when no group has been chosen
		// yet, so a group picked earlier in the popup is kept.
		if(ckGroupInfo==null&&downAccount!=null&&downAccount.getCarInfoCount()>0){
			ckGroupInfo = downAccount.getCarInfo(0);
			ckAccountInfo = downAccount.getAccountInf();
			tvGroup.setText(ckGroupInfo.getGroupName());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(allRequest != null){
			allRequest.cancelRequest();
			allRequest = null;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 matches the request code used when onClick launches CaptureActivity.
		if(requestCode == 111 && data != null){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				String result = data.getStringExtra("SCAN_RESULT");
				// The raw scan text goes through CommonUtils.compileNum, and an empty result is
				// reported as a failed scan rather than written to the field.
				String resultData = CommonUtils.compileNum(result);
				if(!TextUtils.isEmpty(resultData)){
						device_imei_editText.setText(resultData);
						device_imei_editText.setSelection(resultData.length());
				}else{
					CommonUtils.showToast(mContext, "扫描失败!");
				}
			}
		}
		
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.actionbar_main_right_iv:// 二维码扫描
			
			intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 111);
			break;
			
		case R.id.device_cancel_button:
			finish();
			break;
			
		case R.id.device_confirm_button:// 保存信息
			
			save();
			
			break;
		case R.id.device_ivGroup_AddOpen:
			// The popup list starts with a root entry (parent id 0) holding the account's own car
			// groups, followed by its sub-accounts. With no cached account, the group admin screen
			// opens instead and the popup is not shown.
			allGroup.clear();
			if(downAccount!= null)
			{
				nextInfo = UserQuick.AccountNextInfo.newBuilder().setParentId(0L).addAllCarInfo(downAccount.getCarInfoList()).setAccountInf(downAccount.getAccountInf());
				allGroup.add(nextInfo.build());
				allGroup.addAll(downAccount.getNextInfoList());
				
			}else{
				
				intent = new Intent(this, GroupAdminActivity.class);
				startActivity(intent);
				return;
			}
			groupPopu = new GroupPopu(this, allGroup, new AllGroupResult() {
				
				@Override
				public void onclick(int state, UserQuick.GroupCarInfo groupInfo,
						UserQuick.GroupAccountInfo accountInfo) {
					// The popup callback stores both the group and its account, which the add
					// reply later needs.
					tvGroup.setText(groupInfo.getGroupName());
					ckGroupInfo = groupInfo;
					ckAccountInfo = accountInfo;
				}
			});
			groupPopu.showAtLocation(ivAddOpenGroup, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}
	/**
	 * Reused for the group request and cleared on each call to getGroupDev.
	 */
	List<UserQuick.DeviceInfo> devInfo = new ArrayList<UserQuick.DeviceInfo>();
	/**
	 * The IMEI is checked first. In add mode a group name must be showing, otherwise a toast asks
	 * for one; edit mode goes straight to the modify request.
	 */
	private void save(){
		if(checkContentIsValid()){
			if(device_index == -1){
				if (TextUtils.isEmpty(tvGroup.getText().toString())) {
					CommonUtils.showToast(this, "请添加车组!");
				}else{
					doAddRequest();

				}
			}else{
				doMdifyRequest();
			}
		}
	}
	
	private Boolean checkContentIsValid(){
		Boolean flag = true;
		
		// Only the IMEI field is validated; the number and phone are not checked here.
		if(!FBConstants.contactIMEIIsValid(device_imei_editText.getText().toString())){
			CommonUtils.showToast(mContext, "请出入正确的IMEI号码");
			flag = false;
		}
		return flag;
	}
	
	private void doAddRequest(){
		
		// With no network, only a toast is shown and no waiting dialog is opened, so nothing is
		// left to dismiss.
		if(!CommonUtils.isNetworkAvailable(MyApp.getInstance())){
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		}else{
			showWaitingDialog(this, "正在请求...");
			String num = device_num_editText.getText().toString();
			String imei = device_imei_editText.getText().toString();
			String phone=device_phone_textfield.getText().toString();
			if(allRequest != null){
				allRequest.cancelRequest();
				allRequest = null;
			}
			allRequest = new AllRequest();
			// State 23 tags the reply so allListener parses it as an AddDeviceResponse.
			allRequest.setAllListener(23, allListener);
			allRequest.requestWithPackage2(AllRequestData.getAddDeviceRequest(imei,num,phone));
		}
	}
	
	private void doMdifyRequest(){

		if(!CommonUtils.isNetworkAvailable(MyApp.getInstance())){
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		}else{
			showWaitingDialog(this, "正在请求...");
			String num = device_num_editText.getText().toString();
			String imei = device_imei_editText.getText().toString();
			String phone=device_phone_textfield.getText().toString();
			if(allRequest != null){
				allRequest.cancelRequest();
				allRequest = null;
			}
			allRequest = new AllRequest();
			// State 5 routes the reply to the change-card-number branch of allListener.
			allRequest.setAllListener(5, allListener);
			allRequest.requestWithPackage2(AllRequestData.getUpdataDeviceRequest(imei, num, device_status,phone));
		}
	}
	/**
	 * Each reply is matched to its request by the state passed to setAllListener. Both callbacks
	 * dismiss the waiting dialog first.
	 */
	FBAllListener allListener = new FBAllListener() {
		
		@Override
		public void onSuccessedResponse(int state, byte[] data) {
			dismissWaitingDialog();
			try {
				if(state == 23){
					User.AddDeviceResponse addDeviceResponse = User.AddDeviceResponse.parseFrom(data);
					// Add treats code 0 as success, while the modify branch below treats code 1 as
					// success.
					if (addDeviceResponse.getCode().getNumber() == 0) {
						CommonUtils.showToast(DeviceAddActivity.this, "设备添加成功!");

						
						String imei = device_imei_editText.getText().toString().trim();
						String phone = device_phone_textfield.getText().toString().trim();
						// The group request needs ckAccountInfo and ckGroupInfo, which were set in
						// onResume or by the popup before save allowed the add.
						long familyid = ckAccountInfo.getAccountGroupId();
						getGroupDev(familyid, ckGroupInfo.getGroupId(),imei,ckGroupInfo.getGroupName(),phone);
					}else{
						CommonUtils.showToast(DeviceAddActivity.this, FBConstants.getErrorText(addDeviceResponse.getCode().getNumber()));
					}
				}else if(state == 25){
					// A successful delete reply sets the result and closes the screen, like a
					// modify.
					User.DeleteDeviceResponse delDevice = User.DeleteDeviceResponse.parseFrom(data);
					if(delDevice.getCode().getNumber() == 0){
						CommonUtils.showToast(DeviceAddActivity.this, "删除设备成功!");
						doSuccessedNotify();
						finish();
					}else{
						CommonUtils.showToast(DeviceAddActivity.this, FBConstants.getErrorText(delDevice.getCode().getNumber()));
					}
				}else if(state == 5){
					User.ResponseChangeCardNum changeCardNum = User.ResponseChangeCardNum.parseFrom(data);
					if(changeCardNum.getCode().getNumber() == 1){
						CommonUtils.showToast(DeviceAddActivity.this, "修改成功");
						doSuccessedNotify();
						finish();
					}else{
						CommonUtils.showToast(DeviceAddActivity.this, "修改失败");
					}
				}else if(state == 154){
					doSuccessedNotify();
					finish();
				}
				
			} catch (InvalidProtocolBufferException e) {
				// A reply that fails to parse is only logged; the dialog is already dismissed and
				// no toast is shown.
				e.printStackTrace();
			}
			
			
		}
		
		@Override
		public void onFailResponse(String errorTip) {
			dismissWaitingDialog();
			// The failure text from AllRequest is shown as given.
			CommonUtils.showToast(DeviceAddActivity.this, errorTip);
		}
	};
	/**
	 * 请求添加设备到车组
	 * @param familyid
	 * @param gid
	 * @param imei
	 * @param number
	 * @param phone
	 */
	public void getGroupDev(long familyid,long gid,String imei,String number,String phone){
   	 // Sends one DeviceInfo built from the given imei, number and phone, tagged 154, for the group
   	 // gid under account familyid; the previous request is cancelled first.
   	 if(!CommonUtils.isNetworkAvailable(MyApp.getInstance())){
   	  	CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
   	  }else{
   		  
   		  devInfo.clear();
   		  if(allRequest!=null){
   			  allRequest.cancelRequest();
   		  }
   		  UserQuick.DeviceInfo.Builder devinfo =  UserQuick.DeviceInfo.newBuilder().setImei(imei).setNumber(number).setPhone(phone);
   		  devInfo.add(devinfo.build());
	   	  allRequest = new AllRequest();
	   	  allRequest.setAllListener(154, allListener);
	   	  allRequest.requestWithPackage2(AllRequestData.SetAddDevGroup(familyid,gid,devInfo));
   	  }
   }
	
	public interface DeviceAddActivitydListener {
		boolean onSaveSuccessed(String num, String phone, int position);
	}
	
	private void doSuccessedNotify(){
		// Hands the launching intent back with RESULT_OK so the caller can tell that something
		// changed; every caller finishes right after.
		setResult(RESULT_OK, this.getIntent());
		
	}
}
