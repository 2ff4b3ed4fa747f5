/*
 * Lists the account's vehicles, each with a check mark, and lets an admin move the checked ones to
 * another group, freeze them or delete them. sortInit fills dagModels from MyApp's device list and
 * builds a group-name map for the adapter. The action-bar button opens a popup menu whose entries
 * call devTransfer or devDelFrozen. Those collect the checked rows and ask for a target group or a
 * confirmation in a popup. They then send one request through the single AllRequest, and the
 * respCode picks the branch in allListener. Any answered request sets isPeration, so leaving the
 * screen afterwards returns RESULT_OK to the caller.
 */
package com.pellerex.zoobii.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.DataModel.DAGModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.TransferListAdapter;
import com.pellerex.zoobii.interfas.AllGroupResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.GroupPopu;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevAddGroupActivity extends BaseActivity implements View.OnClickListener {
	private ListView lvCar;
	/**
	 * One row per device, in display order; each row's check flag marks it for the next batch
	 * action.
	 */
	private List<DAGModel> dagModels = new ArrayList<DAGModel>();
	/**
	 * The group popup's callback passes this field to getGroupDev, so whatever it holds when the
	 * user picks a group is what gets moved.
	 */
	private List<User.CardInfo_new> devListInfo = new ArrayList<>();
	private PopupWindow popupMenu;
	private AllRequest mAllRequest;
	private TransferListAdapter listAdapter;
	private Context mContext;
	private GroupPopu gPopu;
	private TextView tvTransfer, tvFrozen, tvDel;
	private List<String> imeis;
	private Prompt dPrompt;
	private int[] displayPx;
	private LinearLayout llDel;
	private UserQuick.DownAccountInfoResponse downAccount;
	private List<UserQuick.AccountNextInfo> allGroup = new ArrayList<>();// 所有分组信息
	/**
	 * Set once any batch request gets an answer; the back key and back button then report
	 * RESULT_OK with the starting intent.
	 */
	private boolean isPeration;

	/**
	 * Handles back itself so the result can be set before finishing; other keys, and back events
	 * that are not ACTION_DOWN, go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				if (isPeration)
					setResult(Activity.RESULT_OK, getIntent());
				DevAddGroupActivity.this.finish();
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_devaddgroup);
		init("车辆管理", false, "操作");
		initWeight();

	}

	public void initWeight() {
		lvCar = (ListView) findViewById(R.id.activity_devaddgroup_lvCar);
		main_right_tv.setOnClickListener(this);
		main_llback.setOnClickListener(this);
		displayPx = CommonUtils.getDisplayPx(mContext);
		downAccount = MyApp.getInstance().downAccount;
		// PopupMenu
		View popView = LinearLayout.inflate(mContext, R.layout.popup_devadminmenu, null);
		popView.measure(0, 0);
		// The width is a quarter of displayPx[0], e.g. 1080 gives 270, and the height wraps the
		// menu content.
		popupMenu = new PopupWindow(popView, (int) (displayPx[0] * 0.25), LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so the menu takes key input and closes on a touch
		// outside it.
		popupMenu.setOutsideTouchable(true);
		popupMenu.setFocusable(true);
		popupMenu.setContentView(popView);
		popupMenu.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_devadminmenu));
		tvTransfer = (TextView) popView.findViewById(R.id.devadminmenu_tvTransfer);
		tvFrozen = (TextView) popView.findViewById(R.id.devadminmenu_tvFrozen);
		llDel = (LinearLayout) popView.findViewById(R.id.devadminmenu_llDel);
		tvDel = (TextView) popView.findViewById(R.id.devadminmenu_tvDel);
		// Only accounts whose stored isHighest preference is true see the delete entry.
		if (!CommonUtils.getPreference("isHighest", Boolean.class)) {
			llDel.setVisibility(View.GONE);
		}
		tvTransfer.setOnClickListener(this);
		tvFrozen.setOnClickListener(this);
		tvDel.setOnClickListener(this);
		// Runs last because it needs lvCar and downAccount assigned above.
		sortInit();
	}

	/**
	 * Gathers the checked devices, then offers every group as a target: the top account's own
	 * groups first, then each sub-account's entry from downAccount. Nothing opens when downAccount
	 * is null.
	 */
	public void devTransfer() {
		devListInfo.clear();
		allGroup.clear();
		for (int i = 0; i < dagModels.size(); i++) {
			if (dagModels.get(i).isCheck()) {
				User.CardInfo_new carInfo = dagModels.get(i).getDevInfo();
				devListInfo.add(carInfo);
			}
		}
		if (devListInfo == null || devListInfo.size() == 0) {
			CommonUtils.showToast(mContext, "请选择转移设备");
		} else {
			if (downAccount != null) {
				// A built entry for the top account with parent id 0, holding only those of its
				// direct groups that contain none of the selected devices.
				UserQuick.AccountNextInfo.Builder accountNextInfoBuilder = UserQuick.AccountNextInfo.newBuilder().setParentId(0L).setAccountInf(downAccount.getAccountInf());
				for (int i = 0; i < downAccount.getCarInfoCount(); i++) {
					for (int j = 0; j < devListInfo.size(); j++) {
						// A group is dropped as soon as one selected device's groupid string
						// parses to its id, and it is added only after the last device fails to
						// match. Example: with selected devices in groups 5 and 7 and direct
						// groups 5, 6 and 7, only group 6 is kept.
						if (downAccount.getCarInfoList().get(i).getGroupId() == Long.parseLong(devListInfo.get(j).getSomeinfo().getGroupid()))
							break;
						else if (j == devListInfo.size() - 1) {
							accountNextInfoBuilder.addCarInfo(downAccount.getCarInfo(i));
						}
					}
				}
				allGroup.add(accountNextInfoBuilder.build());// 总账号下的直属分组
				allGroup.addAll(downAccount.getNextInfoList());
				// The picked group's account id and group id, not its list position, go into the
				// request.
				gPopu = new GroupPopu(DevAddGroupActivity.this, allGroup, new AllGroupResult() {
					@Override
					public void onclick(int state, UserQuick.GroupCarInfo groupInfo, UserQuick.GroupAccountInfo accountInfo) {
						getGroupDev(accountInfo.getAccountGroupId(), groupInfo.getGroupId(), devListInfo);
					}
				});
				gPopu.showAtLocation(lvCar, Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * promptData is the confirmation text. isDel picks delete over freeze, both for the
	 * empty-selection toast and for the request the confirmation sends.
	 */
	public void devDelFrozen(String promptData, final boolean isDel) {
		devListInfo.clear();
		imeis = new ArrayList<>();
		for (int i = 0; i < dagModels.size(); i++) {
			if (dagModels.get(i).isCheck()) {
				imeis.add(dagModels.get(i).getDevInfo().getImei());
			}
		}
		if (imeis == null || imeis.size() == 0) {
			if (isDel)
				CommonUtils.showToast(mContext, "请选择删除设备");
			else
				CommonUtils.showToast(mContext, "请选择冻结设备");
		} else {
			dPrompt = new Prompt(mContext, promptData, new DeletePromptResult() {

				@Override
				public void result(boolean isDelete) {
					// A declined prompt sends nothing.
					if (isDelete) {
						if (isDel)
							getBathDelDevice(imeis);
						else
							getBathForzenDevice(imeis);
					}

				}
			});
			dPrompt.showAtLocation(lvCar, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Orders rows by state: all state 1 devices first, then state 2, then every other state, each
	 * keeping the MyApp order. Example: states 3, 1, 2, 1 become 1, 1, 2, 3. Every row starts
	 * unchecked.
	 */
	public void sortInit() {
		List<User.CardInfo_new> offList = new ArrayList<User.CardInfo_new>();
		List<User.CardInfo_new> parkingList = new ArrayList<User.CardInfo_new>();
		for (User.CardInfo_new carInfo : MyApp.getInstance().DevInfos) {
			int state = carInfo.getSomeinfo().getState().getNumber();
			if (state == 1) {
				dagModels.add(new DAGModel(false, carInfo));
			} else if (state == 2) {
				parkingList.add(carInfo);
			} else {
				offList.add(carInfo);
			}
		}
		for (User.CardInfo_new carInfo : parkingList) {
			dagModels.add(new DAGModel(false, carInfo));
		}
		for (User.CardInfo_new carInfo : offList) {
			dagModels.add(new DAGModel(false, carInfo));
		}
		// Maps a group id, as a string, to its name across the top account's groups and each
		// sub-account's groups; a repeated id keeps the last name put.
		Map<String, String> nameList = new HashMap<String, String>();// 分组名数据
		if (downAccount != null) {
			for (int i = 0; i < downAccount.getCarInfoCount(); i++) {
				nameList.put(String.valueOf(downAccount.getCarInfo(i).getGroupId()), downAccount.getCarInfo(i).getGroupName());
			}
			if (downAccount.getNextInfoList() != null) {
				for (int i = 0; i < downAccount.getNextInfoCount(); i++)
					for (int j = 0; j < downAccount.getNextInfo(i).getCarInfoCount(); j++)
						nameList.put(String.valueOf(downAccount.getNextInfo(i).getCarInfo(j).getGroupId()), downAccount.getNextInfo(i).getCarInfo(j).getGroupName());
			}
		}
		// The adapter gets the same dagModels list that the batch actions later scan for checked
		// rows.
		listAdapter = new TransferListAdapter(mContext, dagModels, nameList);
		lvCar.setAdapter(listAdapter);
	}

	/**
	 * Checks admin rights and network, then sends one request that moves each device in devList to
	 * group gid under account familyid, with the waiting dialog shown until allListener answers.
	 */
	public void getGroupDev(long familyid, long gid, List<User.CardInfo_new> devList) {
		if (!CommonUtils.isAdmin()) {
			CommonUtils.showToast(mContext, "该账户无操作权限");
			return;
		}
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			showWaitingDialog(mContext, "移动设备至车组");
			// Only one request is kept at a time, so a pending one is cancelled before its handle
			// is replaced.
			if (mAllRequest != null) {
				mAllRequest.cancelRequest();
			}
			mAllRequest = new AllRequest();
			// This local list shadows the field and carries only each device's imei, number and
			// phone.
			List<UserQuick.DeviceInfo> devListInfo = new ArrayList<>();
			for (int i = 0; i < devList.size(); i++) {
				UserQuick.DeviceInfo.Builder devinfo = UserQuick.DeviceInfo.newBuilder().setImei(devList.get(i).getImei()).setNumber(devList.get(i).getNumber())
						.setPhone(devList.get(i).getSomeinfo().getDevPhone());
				devListInfo.add(devinfo.build());
			}
			// 154 is the key that allListener switches on for this reply.
			mAllRequest.setAllListener(154, allListener);
			mAllRequest.requestWithPackage2(AllRequestData.SetAddDevGroup(familyid, gid, devListInfo));
		}
	}

	/**
	 * Same guards and single-request handling as getGroupDev; its reply arrives under 141.
	 */
	private void getBathForzenDevice(List<String> imeis) {
		if (!CommonUtils.isAdmin()) {
			CommonUtils.showToast(mContext, "该账户无操作权限");
			return;
		}
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			showWaitingDialog(mContext, "设备冻结中...");
			if (mAllRequest != null) {
				mAllRequest.cancelRequest();
			}
			mAllRequest = new AllRequest();
			mAllRequest.setAllListener(141, allListener);
			mAllRequest.requestWithPackage2(AllRequestData.getBathForzenDevRequest(imeis));
		}
	}

	/**
	 * Same guards and single-request handling as getGroupDev; its reply arrives under 239.
	 */
	private void getBathDelDevice(List<String> imeis) {
		if (!CommonUtils.isAdmin()) {
			CommonUtils.showToast(mContext, "该账户无操作权限");
			return;
		}
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			showWaitingDialog(mContext, "设备删除中...");
			if (mAllRequest != null) {
				mAllRequest.cancelRequest();
			}
			mAllRequest = new AllRequest();
			mAllRequest.setAllListener(239, allListener);
			mAllRequest.requestWithPackage2(AllRequestData.getBathDelDevRequest(imeis));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_main_llback:
			if (isPeration)
				setResult(Activity.RESULT_OK, getIntent());
			DevAddGroupActivity.this.finish();
			break;
		case R.id.actionbar_main_right_tv:
			if (!CommonUtils.isAdmin()) {
				CommonUtils.showToast(mContext, "该账户无操作权限!");
			} else {
				// With no rows there is nothing to select, so the menu is not opened.
				if (dagModels == null || dagModels.size() == 0) {
					CommonUtils.showToast(mContext, "没有设备可操作");
				} else {
					if (popupMenu.isShowing()) {
						popupMenu.dismiss();
					} else {
						popupMenu.showAsDropDown(main_right_tv);
					}
				}
			}
			break;
		case R.id.devadminmenu_tvTransfer:
			// The menu is closed before the next popup is shown over the list.
			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
			devTransfer();
			break;
		case R.id.devadminmenu_tvFrozen:
			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
			devDelFrozen("选中设备将会被冻结!\n设备将会转入回收站", false);
			break;
		case R.id.devadminmenu_tvDel:
			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
			devDelFrozen("选中设备将会被删除!", true);
			break;
		}
	}

	// 154: add devices to group, 141: freeze devices, 239: delete devices
	FBAllListener allListener = new FBAllListener() {
		@Override
		public void onSuccessedResponse(int respCode, byte[] content) {
			// Dismissed first, so every branch, including a parse error, clears the dialog.
			dismissWaitingDialog();
			UserQuick.GroupAddDevicesResponse groupAddDev;
			User.BathDelDeviceResponse bathDelResponse;
			UserQuick.ResponseClearDeviceInfo responseClearDevice;
			try {
				switch (respCode) {
				case 154:
					// Set before the code is checked, so even a refused operation makes the screen
					// return RESULT_OK.
					isPeration = true;
					groupAddDev = UserQuick.GroupAddDevicesResponse.parseFrom(content);
					// A code of 0 means success: the screen closes with RESULT_OK; any other code
					// shows the text FBConstants gives for it.
					if (groupAddDev.getCode().getNumber() == 0) {
						CommonUtils.showToast(DevAddGroupActivity.this, "操作成功");
						setResult(Activity.RESULT_OK, getIntent());
						DevAddGroupActivity.this.finish();
					} else {
						CommonUtils.showToast(DevAddGroupActivity.this, FBConstants.getErrorText(groupAddDev.getCode().getNumber()));
					}
					break;
				case 141:
					isPeration = true;
					bathDelResponse = User.BathDelDeviceResponse.parseFrom(content);
					if (bathDelResponse.getCode().getNumber() == 0) {
						CommonUtils.showToast(mContext, "操作成功");
						setResult(Activity.RESULT_OK, getIntent());
						DevAddGroupActivity.this.finish();
					} else {
						CommonUtils.showToast(mContext, FBConstants.getErrorText(bathDelResponse.getCode().getNumber()));
					}
					break;
				case 239:
					isPeration = true;
					responseClearDevice = UserQuick.ResponseClearDeviceInfo.parseFrom(content);
					if (responseClearDevice.getCode().getNumber() == 0) {
						CommonUtils.showToast(mContext, "操作成功");
						setResult(Activity.RESULT_OK, getIntent());
						DevAddGroupActivity.this.finish();
					} else {
						// Any nonzero delete code shows this fixed message instead of the
						// error-text lookup.
						CommonUtils.showToast(mContext, "该终端账号下有其他设备，无法进行删除操作");
					}
					break;
				}
			} catch (InvalidProtocolBufferException e) {
				// A body that fails to parse is only logged; the screen stays open and no toast is
				// shown.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String errorMsg) {
			// The failure text is shown as it is, and the screen stays open so the user can retry.
			dismissWaitingDialog();
			CommonUtils.showToast(DevAddGroupActivity.this, errorMsg);
		}
	};
}
