/*
 * Shows the devices held in the server's recycle bin and lets an admin restore them or delete them
 * for good. onCreate loads the list with request flag 113. The shared allListener parses the
 * protobuf reply into recycleList and binds RecycleAdapter. Restore and delete clicks gather the
 * checked rows' IDs into ids, confirm through a Prompt, then send flag 116, and the reply removes
 * the processed rows from recycleList. Each new request cancels the previous AllRequest, and
 * isPperation makes leaving the screen return RESULT_OK once an operation was tried.
 */
package com.pellerex.zoobii.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.DataModel.RecycleModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.RecycleAdapter;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.ui.track.OnTrackPickListener;
import com.pellerex.zoobii.ui.track.TrackPickPlayPopup;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecycleBinActivity extends BaseActivity implements View.OnClickListener {
	private ListView lvData;
	private RecycleAdapter adapter;
	private CheckBox cbSelect;
	private TextView tvName, tvPrimaryRecovery, tvRecovery, tvDetele;
	private Prompt prompt;
	TrackPickPlayPopup datePopup;
	private String startTime, endTime;
	private AllRequest allRequest;
	private List<RecycleModel> recycleList = new ArrayList<RecycleModel>();
	/**
	 * Set by SetRecoveryDelDev before its network check, so even an attempt made without a network
	 * makes back navigation report RESULT_OK.
	 */
	public boolean isPperation = false;
	private boolean isRecycle; // 是否是恢复设备 true为恢复设备,false为删除设备
	/**
	 * Rebuilt on each restore or delete press and read later by the Prompt callback, so the
	 * confirmed request sends the IDs gathered at that press.
	 */
	private List<Integer> ids; // 要恢复或者删除的设备ID

	// 全选
	CompoundButton.OnCheckedChangeListener checkedChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the checked transition acts: every row is marked checked and the list
			// refreshed; unchecking the box leaves the rows' states unchanged.
			if (isChecked) {
				if (recycleList != null && recycleList.size() > 0) {
					for (int i = 0; i < recycleList.size(); i++) {
						recycleList.get(i).setCheck(true);
					}
					adapter.notifyDataSetChanged();
				}

			}
		}
	};

	/**
	 * Serves both requests; actionFlag tells them apart because each AllRequest registers this
	 * listener under 113 (list load) or 116 (restore or delete).
	 */
	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int actionFlag, byte[] value) {
			dismissWaitingDialog();
			try {
				// 查看回收站设备
				if (actionFlag == 113) {
					UserQuick.GetRecycleCar_Response getCar = UserQuick.GetRecycleCar_Response
							.parseFrom(value);
					// The list is cleared before the code is checked. Code 419 rebinds the adapter
					// over the now empty list without a toast, while other failure codes only show
					// their error text.
					recycleList.clear();
					if (getCar.getCode().getNumber() == 0) {// 获取成功
						for (int i = 0; i < getCar.getRecyclecarsInfoCount(); i++) {
							RecycleModel recycle = new RecycleModel();
							// Rows always start unchecked after a load, so a previous selection
							// does not carry over.
							recycle.setCheck(false);
							recycle.setRecycleCar(getCar.getRecyclecarsInfo(i));
							recycleList.add(recycle);
						}
						SetAdpter();

					} else if (getCar.getCode().getNumber() == 419) {
						SetAdpter();
					} else {
						CommonUtils.showToast(mContext, FBConstants
								.getErrorText(getCar.getCode().getNumber()));
					}
				} else if (actionFlag == 116) {
					UserQuick.RecycleCar_Response rd_car = UserQuick.RecycleCar_Response
							.parseFrom(value);
					// Full success removes every checked row through UpdataData.
					if (rd_car.getCode().getNumber() == 0) {
						CommonUtils.showToast(mContext, (isRecycle ? "恢复"
								: "删除") + "设备成功!");
						UpdataData();
					} else if (rd_car.getCode().getNumber() == 400
							|| rd_car.getCode().getNumber() == 420) {
						// For 400 or 420 the reply lists per-device failures. They are collected
						// into a map from IMEI to error-code text, and UpdataFailData drops only
						// the checked rows that have no entry in it, so failed devices stay listed
						// and checked.
						List<UserQuick.RecycleCar_Response_code> car_fail = rd_car
								.getErrorcodeDataList();
						Map<String, String> map = new HashMap<String, String>();
						for (int i = 0; i < car_fail.size(); i++) {
							map.put(car_fail.get(i).getImei(), car_fail.get(i)
									.getCode().toString());

						}
						UpdataFailData(map);
						CommonUtils.showToast(mContext, (isRecycle ? "恢复"
								: "删除") + "部分设备成功!");
					} else {
						CommonUtils.showToast(mContext, FBConstants
								.getErrorText(rd_car.getCode().getNumber()));
					}
				}

			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String failMsg) {
			dismissWaitingDialog();
			CommonUtils.showToast(RecycleBinActivity.this, failMsg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press is consumed here and mirrors the action-bar back button in onClick; all
		// other keys get the default handling.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isPperation) {// 有操作时 需要对上级页面数据进行刷新
				setResult(RESULT_OK, getIntent());
			}
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recyclebin);
		super.init("回收站", true, "");
		assignViews();
		// startTime and endTime are still unset on the first load, so this first request passes
		// null through TimeUtils.
		getRecycleBinDev(startTime, endTime);
	}

	/**
	 * Initialised with this when the activity is constructed; the listeners, adapter and prompts
	 * use it as their context.
	 */
	private Context mContext = this;

	/**
	 * 初始化UI控件
	 */
	private void assignViews() {
		lvData = (ListView) findViewById(R.id.activity_recyclebin_lvData);
		cbSelect = (CheckBox) findViewById(R.id.activity_recyclebin_cbSelect);
		tvName = (TextView) findViewById(R.id.activity_recyclebin_tvName);
		cbSelect.setOnCheckedChangeListener(checkedChange);
		tvRecovery = (TextView) findViewById(R.id.activity_recyclebin_tvRecovery);
		tvPrimaryRecovery = (TextView) findViewById(R.id.activity_recyclebin_tvPrimaryRecovery);
		tvDetele = (TextView) findViewById(R.id.activity_recyclebin_tvDetele);
		main_right_iv.setImageResource(R.drawable.lishitongzhi);

		main_right_iv.setOnClickListener(this);
		main_llback.setOnClickListener(this);
		tvRecovery.setOnClickListener(this);
		tvPrimaryRecovery.setOnClickListener(this);
		tvDetele.setOnClickListener(this);
	}

	/**
	 * 请求回收站设备
	 * 
	 * @param startTime
	 * @param endTime
	 */
	private void getRecycleBinDev(String startTime, String endTime) {
		// 网络不可用时只做提示
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
		} else {
			// The parameters shadow the fields, so the adjusted values are sent while the fields
			// keep what the date picker stored.
			startTime = TimeUtils.GetTodayStartTime(startTime);
			endTime = TimeUtils.GetTodayEndTime(endTime);
			showWaitingDialog(this, "获取车辆数据");
			// Only one request is tracked at a time: any pending load or operation is cancelled
			// before the field is replaced.
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(113, allListener);
			allRequest.requestWithPackage2(AllRequestData.GetRecycleCar(
					startTime, endTime));
		}
	}

	/**
	 * 请求删除或者恢复设备
	 * 
	 * @param state
	 *            1恢复设备 0永久删除
	 * 
	 * @param ids
	 *            要恢复或者删除设备ID
	 * @param recoveryGroup
	 *            恢复分组（0：恢复到原账户分组；1：恢复到当前登录账户的分组）
	 */
	private void SetRecoveryDelDev(int state, List<Integer> ids,
			int recoveryGroup) {
		isPperation = true;
		// 网络不可用时只做提示
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
		} else {
			showWaitingDialog(mContext, (state == 1 ? "恢复" : "删除") + "设备数据中");
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(116, allListener);
			allRequest.requestWithPackage2(AllRequestData.DelRecycleCar(state,
					ids, recoveryGroup));
		}
	}

	/**
	 * 设置适配
	 */
	public void SetAdpter() {
		// A fresh adapter is built on every load. UpdataData and UpdataFailData only call
		// notifyDataSetChanged, so they depend on this having run first.
		adapter = new RecycleAdapter(mContext, recycleList);
		lvData.setAdapter(adapter);
	}

	/**
	 * 进行永久删除或恢复成功后 对列表数据进行更新 去除永久删除或者恢复成功的数据
	 */
	public void UpdataData() {
		if (recycleList != null && recycleList.size() > 0) {
			// Walking from the end keeps removals from shifting rows not yet visited. With rows A
			// and B both checked, a forward loop would remove A at index 0, move B to index 0,
			// then go on to index 1 and skip B.
			for (int i = (recycleList.size() - 1); i >= 0; i--) {
				if (recycleList.get(i).isCheck()) {
					recycleList.remove(i);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 进行永久删除或恢复成功后 对列表数据进行更新 去除永久删除或者恢复成功的数据
	 */
	public void UpdataFailData(Map<String, String> map) {
		if (recycleList != null && map != null && recycleList.size() > 0) {
			for (int i = (recycleList.size() - 1); i >= 0; i--) {
				if (recycleList.get(i).isCheck()) {
					// A checked row is removed only when its getSim value has no key in the map.
					// With S1 and S2 checked and the map {S2: code}, S1 is removed and S2 stays.
					if (map.get(recycleList.get(i).getRecycleCar().getSim()) == null)
						recycleList.remove(i);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	

	/**
	 * View的点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_recyclebin_tvDetele:// 永久删除
			// Permanent deletion needs the admin check and the stored isHighest preference to both
			// pass.
			if (!CommonUtils.isAdmin()) {
				CommonUtils.showToast(mContext, "该账户无操作权限");
				return;
			}
			boolean isHighest = CommonUtils.getPreference(
					"isHighest", Boolean.class);

			// 只有顶级用户才可删除
			if (!isHighest) {
				CommonUtils.showToast(mContext, "该账户不是顶级用户,无操作权限");
				return;
			}
			if (recycleList == null || recycleList.size() == 0) {
				return;
			}
			isRecycle = false;
			ids = new ArrayList<Integer>();
			for (int i = 0; i < recycleList.size(); i++) {
				if (recycleList.get(i).isCheck()) {
					ids.add(recycleList.get(i).getRecycleCar().getId());
				}
			}
			// An empty selection shows a toast and sends nothing, and it does so before any Prompt
			// is shown.
			if (ids == null || ids.size() == 0) {
				CommonUtils.showToast(mContext, "请选择设备");
				return;
			}
			prompt = new Prompt(mContext, "你确定永久删除选中设备！",
					new DeletePromptResult() {
						@Override
						public void result(boolean confirm) {
							if (confirm) {
								// State 0 asks for permanent deletion, and recoveryGroup is sent
								// as 0.
								SetRecoveryDelDev(0, ids, 0);
							}
						}
					});
			prompt.showAtLocation(tvName, Gravity.CENTER, 0, 0);
			break;
		case R.id.activity_recyclebin_tvPrimaryRecovery:// 恢复原账户
			if (!CommonUtils.isAdmin()) {
				CommonUtils.showToast(mContext, "该账户无操作权限");
				return;
			}
			// DevRecovery repeats this admin check and then does the selection and confirmation
			// itself.
			DevRecovery(0);
			break;
		case R.id.activity_recyclebin_tvRecovery:// 恢复当前账户
			if (!CommonUtils.isAdmin()) {
				CommonUtils.showToast(mContext, "该账户无操作权限");
				return;
			}
			DevRecovery(1);
			break;
		case R.id.actionbar_main_llback:// 返回
			if (isPperation) {// 有操作时 需要对上级页面数据进行刷新
				setResult(RESULT_OK, getIntent());
			}
			finish();
			break;
		case R.id.actionbar_main_right_iv:// 选择日期查询
			// The picked range is converted to strings, stored in the fields, and used at once to
			// reload the list.
			datePopup = new TrackPickPlayPopup(RecycleBinActivity.this,
					new OnTrackPickListener() {

						@Override
						public void onPickTimeMillions(long startmillion,
								long endmillion) {
							startTime = CommonUtils
									.convertTime2String(startmillion);
							endTime = CommonUtils
									.convertTime2String(endmillion);
							getRecycleBinDev(startTime, endTime);

						}
					});
			datePopup.setPopTitle("选择时间段进行查询");
			datePopup.setStartTipString("选择开始的时间:");
			datePopup.setEndTipString("选择结束的时间:");
			datePopup.setPositiveButtonString("确定");
			datePopup.showAtLocation(tvName, Gravity.CENTER, 0, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * 恢复设备（恢复原账户或恢复到当前登录账户）
	 * 
	 * @param recoveryGroup
	 *            （0：恢复到原账户分组；1：恢复到当前登录账户的分组）
	 */
	public void DevRecovery(int recoveryGroup) {
		// Same gate as in onClick, so a caller that comes in directly is checked as well.
		if (!CommonUtils.isAdmin()) {
			CommonUtils.showToast(mContext, "该账户无操作权限");
			return;
		}
		if (recycleList == null || recycleList.size() == 0) {
			return;
		}
		isRecycle = true;
		ids = new ArrayList<Integer>();
		for (int i = 0; i < recycleList.size(); i++) {
			if (recycleList.get(i).isCheck()) {
				ids.add(recycleList.get(i).getRecycleCar().getId());
			}
		}
		if (ids == null || ids.size() == 0) {
			CommonUtils.showToast(mContext, "请选择设备");
			return;
		}
		String string = "";
		// Any value other than 1 gets the original-account message, matching the 0/1 meaning given
		// in the Javadoc.
		if (recoveryGroup == 1) {
			string = "你确定恢复选中设备至当前账户默认分组";
		} else {
			string = "确定恢复选中设备至原账户默认分组吗？若原账户不存在则自动恢复至原账户上级组织的默认分组";
		}
		prompt = new Prompt(mContext, string, new DeletePromptResult() {
			@Override
			public void result(boolean confirm) {
				if (confirm) {
					// State 1 requests a restore. recoveryGroup is captured by the callback, and
					// ids is read from the field when the user confirms.
					SetRecoveryDelDev(1, ids, recoveryGroup);
				}
			}
		});
		prompt.showAtLocation(tvName, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still pending so that its reply is not handled after the activity is
		// gone.
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
	}

}
