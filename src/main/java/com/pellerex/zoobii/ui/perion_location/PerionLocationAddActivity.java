/*
 * Screen for adding or editing a periodic location schedule: two wheels pick the hour and minute,
 * and a popup with seven day checkboxes plus a select-all box picks the repeat days. The chosen
 * days live in mLoopLoc as indices 0 to 6, and the time lives in mHour and mMinute. Saving sends
 * an add request (id 169) or an update request (id 170), and the activity finishes when the reply
 * code is 0. When the device version is "A6S", fewer than seven days means a single day at a fixed
 * 10:00.
 */
package com.pellerex.zoobii.ui.perion_location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.ToastUtil;
import com.pellerex.zoobii.weight.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Edit mode is chosen when the intent carries the "request_update_location_bean" bundle. Otherwise
 * the screen adds a new entry.
 */
public class PerionLocationAddActivity extends BaseActivity implements
		View.OnClickListener {
	public Context context;
	// 定位部分
	private LinearLayout llBack;
	/**
	 * tvRepeatWeek's text doubles as the save guard: saving is refused while it is empty.
	 */
	private TextView tvKeep, tvRepeatWeek;
	private WheelView mWheelHour, mWheelMinute;
	private RelativeLayout rlRepeat, rlName;
	private Calendar mCalendar;
	/**
	 * Non-null only in edit mode, and onClick uses it to choose update over add.
	 */
	private Bundle item;
	/**
	 * mHour and mMinute are the values sent on save. The wheels only update them through their
	 * listeners.
	 */
	private int mHour, mMinute, mLid;
	private EditText tvName;
	/**
	 * Sent only with updates; it defaults to 1 unless the edit bundle supplies another value.
	 */
	private int locSwitch = 1;
	private String[] weeks;
	/**
	 * Selected day indices in ascending order. Index i matches weeks[i] and cbWeeks[i]. It stays
	 * null in add mode until the popup's confirm button rebuilds it.
	 */
	private List<Integer> mLoopLoc;

	// 弹窗
	private PopupWindow datareport;
	private TextView tvDetermine, tvCancel;
	private RelativeLayout rlWeek1, rlWeek2, rlWeek3, rlWeek4, rlWeek5, rlWeek6, rlWeek7;
	private CheckBox cbWeek1, cbWeek2, cbWeek3, cbWeek4, cbWeek5, cbWeek6, cbWeek7, cbSelect;
	/**
	 * rlWeeks and cbWeeks are ordered so that index 0 is the week7 row or box, followed by week1
	 * to week6.
	 */
	private RelativeLayout[] rlWeeks;  
	private CheckBox cbWeeks[];
	private RelativeLayout rltitleBar;
	private AllRequest allRequest;
	/**
	 * The static flag is set here and cleared in onDestroy, so it reads true while an instance of
	 * this screen is alive.
	 */
	public PerionLocationAddActivity() {
		context = this;
		isWheelView = true;
	}

	public static boolean isWheelView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perion_location_add);
		initWeight();

	}

	/**
	 * Reads the edit bundle, builds the day popup, syncs its checkboxes with mLoopLoc, wires the
	 * listeners, then loads the wheels and moves them to mHour and mMinute.
	 */
	private void initWeight() {
		rltitleBar = (RelativeLayout) findViewById(R.id.activity_perionlocation_titlebar);
		rltitleBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		llBack = (LinearLayout) findViewById(R.id.activity_perionlocation_llback);
		tvKeep = (TextView) findViewById(R.id.activity_perionlocation_tvkeep);
		mWheelHour = (WheelView) findViewById(R.id.activity_perionlocation_hour);
		mWheelMinute = (WheelView) findViewById(R.id.activity_perionlocation_minute);
		rlRepeat = (RelativeLayout) findViewById(R.id.activity_perionlocation_rlrepeat);
		rlName = (RelativeLayout) findViewById(R.id.activity_perionlocation_rlname);
		tvRepeatWeek = (TextView) findViewById(R.id.activity_perionlocation_tvrepeatweek);
		tvName = (EditText) findViewById(R.id.activity_perionlocation_tvname);
		weeks = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		item = this.getIntent().getBundleExtra("request_update_location_bean");
		mCalendar = Calendar.getInstance(Locale.CHINA);
		if (item != null) {
			tvKeep.setText("修改");
			mLid = item.getInt("lid");
			// The "date" value is expected as "HH:mm"; for example "08:30" gives mHour 8 and
			// mMinute 30.
			String[] time = item.getString("date").split(":");
			mHour = Integer.parseInt(time[0]);
			mMinute = Integer.parseInt(time[1]);
			mLoopLoc = StringToList(item.getString("week"));
			tvName.setText(item.getString("name"));
			locSwitch = item.getInt("locSwitch");
			String mWeek = "";
			for (int i = 0; i < mLoopLoc.size(); i++) {
				mWeek += " " + weeks[mLoopLoc.get(i)];
			}
			// All seven days are shown with a single "every day" label instead of a list of day
			// names.
			if (mLoopLoc != null && mLoopLoc.size() == 7) {
				tvRepeatWeek.setText("每一天"); 
			} else {
				tvRepeatWeek.setText(mWeek);
			}
		} else {
			tvKeep.setText("添加"); 
			mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
			mMinute = mCalendar.get(Calendar.MINUTE);
		}
		displayPx = CommonUtils.getDisplayPx(context);
		int report = R.layout.activity_perion_location_pick_day;
		View dataReport = LinearLayout.inflate(context, report, null);
		dataReport.measure(0, 0);
		// The popup width is 80% of displayPx[0]; its height wraps its content.
		datareport = new PopupWindow(dataReport, (int) (displayPx[0] * 0.8),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		datareport.setOutsideTouchable(true);
		datareport.setFocusable(true);
		datareport.setContentView(dataReport);
		datareport.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.bg_search));
		tvDetermine = (TextView) dataReport
				.findViewById(R.id.layout_week_tvdetermine);
		tvCancel = (TextView) dataReport.findViewById(R.id.layout_week_tvcancel);
		rlWeek7 = (RelativeLayout) dataReport
				.findViewById(R.id.layout_week_rlweek7);
		rlWeek1 = (RelativeLayout) dataReport
				.findViewById(R.id.layout_week_rlweek1);
		rlWeek2 = (RelativeLayout) dataReport
				.findViewById(R.id.layout_week_rlweek2);
		rlWeek3 = (RelativeLayout) dataReport
				.findViewById(R.id.layout_week_rlweek3);
		rlWeek4 = (RelativeLayout) dataReport
				.findViewById(R.id.layout_week_rlweek4);
		rlWeek5 = (RelativeLayout) dataReport
				.findViewById(R.id.layout_week_rlweek5);
		rlWeek6 = (RelativeLayout) dataReport
				.findViewById(R.id.layout_week_rlweek6);
		cbSelect = (CheckBox) dataReport
				.findViewById(R.id.layout_week_cbSelect);
		cbWeek7 = (CheckBox) dataReport
				.findViewById(R.id.layout_week_cbweek7);
		cbWeek1 = (CheckBox) dataReport
				.findViewById(R.id.layout_week_cbweek1);
		cbWeek2 = (CheckBox) dataReport
				.findViewById(R.id.layout_week_cbweek2);
		cbWeek3 = (CheckBox) dataReport
				.findViewById(R.id.layout_week_cbweek3);
		cbWeek4 = (CheckBox) dataReport
				.findViewById(R.id.layout_week_cbweek4);
		cbWeek5 = (CheckBox) dataReport
				.findViewById(R.id.layout_week_cbweek5);
		cbWeek6 = (CheckBox) dataReport
				.findViewById(R.id.layout_week_cbweek6);
		// The array order ties each box to the day index used by weeks and mLoopLoc, so index 0 is
		// cbWeek7.
		cbWeeks=new CheckBox[]{cbWeek7, cbWeek1,cbWeek2,cbWeek3,cbWeek4,cbWeek5,cbWeek6};
		rlWeeks=new RelativeLayout[]{rlWeek7, rlWeek1,rlWeek2,rlWeek3,rlWeek4,rlWeek5,rlWeek6};
		// Boxes are checked before any listener is attached, so restoring an edited schedule fires
		// no listener logic.
		if (mLoopLoc != null && mLoopLoc.size() > 0) {
			for (int i = 0; i < mLoopLoc.size(); i++) {
				cbWeeks[mLoopLoc.get(i)].setChecked(true);
			}
			if (mLoopLoc.size() == 7) {
				cbSelect.setChecked(true);
			}
		}
		tvDetermine.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		cbSelect.setOnCheckedChangeListener(cheeckSelect);
		for(int i=0;i<rlWeeks.length;i++){
			rlWeeks[i].setOnClickListener(this);
		}
		for(int i=0;i<cbWeeks.length;i++){
			cbWeeks[i].setOnCheckedChangeListener(cheeckWeeks);
		}
		llBack.setOnClickListener(this);
		tvKeep.setOnClickListener(this);
		rlRepeat.setOnClickListener(this);
		mWheelHour.setData(getHourData());
		mWheelMinute.setData(getMinuteData());
		mWheelHour.setOnSelectListener(mHourListener);
		mWheelMinute.setOnSelectListener(mMinuteListener);
		mCalendar = Calendar.getInstance();
		mWheelHour.setDefault(mHour);
		mWheelMinute.setDefault(mMinute);
	}
 
	/**
	 * A day index counts as present if its digit appears anywhere in the string. For example "[1,
	 * 5]" gives [1, 5], and digits 7 to 9 are ignored.
	 */
	public List<Integer> StringToList(String week) {
		List<Integer> weekList = new ArrayList<Integer>();
		for (int i = 0; i < 7; i++) {
			if (week.contains(String.valueOf(i))) {
				weekList.add(i);
			}
		}
		return weekList;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_perionlocation_llback:
			finish();
			break;
		case R.id.activity_perionlocation_rlrepeat:
			CommonUtils.hiddenKeyboard(context, false, tvName);
			if (datareport != null && datareport.isShowing()) {
				datareport.dismiss();
			} else {
				datareport.showAtLocation(view, Gravity.CENTER, 0, 0);
			}
			break;
		// looplocType is 3 for all seven days and 2 otherwise. mLoopLoc.toString() sends the days
		// in list form, such as "[0, 3]".
		case R.id.activity_perionlocation_tvkeep:
			if (TextUtils.isEmpty(tvRepeatWeek.getText().toString())) {
				ToastUtil.show(this, "请选择重复");
				break;
			}
			String name = "";
			if (TextUtils.isEmpty(tvName.getText().toString().trim())) {
				name = "";
			} else {
				name = tvName.getText().toString().trim();
			}
			int looplocType;
			if (mLoopLoc != null && mLoopLoc.size() == 7) {
				looplocType = 3;
			} else {
				looplocType = 2;
			}
			if (item != null) {
				getUpdataPerionLocation(mLid, looplocType, getTime(),
						mLoopLoc.toString(), name);
			} else {
				getAddPerionLocation(looplocType, getTime(), mLoopLoc.toString(),
						name);
			}
			break;
			// Tapping anywhere on a day row toggles that row's checkbox, so the whole row acts as
			// the touch target.
			case R.id.layout_week_rlweek1:
				isSelected(cbWeek1);  
				break;
			case R.id.layout_week_rlweek2:
				isSelected(cbWeek2);
				break;
			case R.id.layout_week_rlweek3:
				isSelected(cbWeek3);
				break;
			case R.id.layout_week_rlweek4:
				isSelected(cbWeek4);
				break;
			case R.id.layout_week_rlweek5:
				isSelected(cbWeek5);
				break;
			case R.id.layout_week_rlweek6:
				isSelected(cbWeek6);
				break;
			case R.id.layout_week_rlweek7:
				isSelected(cbWeek7);
				break;
		case R.id.layout_week_tvcancel:
			datareport.dismiss();
			break;
		// Confirm rebuilds mLoopLoc from scratch out of the checked boxes. For example, boxes 1
		// and 3 give [1, 3], with two labels joined by spaces.
		case R.id.layout_week_tvdetermine:
			String mWeek = "";
			mLoopLoc = new ArrayList<Integer>();
			for (int i = 0; i < cbWeeks.length; i++) {
				if (cbWeeks[i].isChecked()) {
					mWeek += " " + weeks[i];
					mLoopLoc.add(i);
				}
			}
			if (mLoopLoc != null && mLoopLoc.size() == 7) {
				tvRepeatWeek.setText("每一天");
			} else {
				String devVer = MyApp.getInstance()
						.getCurrentDevice().getSomeinfo().getDevVer();
				// On A6S, any selection short of all seven days also resets the time to 10:00 and
				// moves both wheels there.
				if (devVer.equals("A6S")) {
					mHour=10;
					mMinute=0;
					mWheelHour.setDefault(mHour);
					mWheelMinute.setDefault(mMinute);
				}
				tvRepeatWeek.setText(mWeek);
			}
			datareport.dismiss();
			break;
		}
	}

	/**
	 * Set by the day listener (non-A6S path) to record whether the last day change was a check.
	 * cheeckSelect reads it to tell a user unchecking select-all apart from a cascade caused by
	 * one day being unchecked.
	 */
	boolean isSelect;
	/**
	 * Checking select-all checks every day. Unchecking clears every day only when isSelect is true
	 * or the device is A6S. For example, with all seven checked, unchecking one day sets isSelect
	 * false and then unchecks this box, so the other six stay checked.
	 */
	CheckBox.OnCheckedChangeListener cheeckSelect = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String devVer = MyApp.getInstance()
					.getCurrentDevice().getSomeinfo().getDevVer();
			if (isChecked) {
					for (int i = 0; i < cbWeeks.length; i++) {
						cbWeeks[i].setChecked(true);
					}

				} else {
					if(isSelect||devVer.equals("A6S")){
						for (int i = 0; i < cbWeeks.length; i++) {
							cbWeeks[i].setChecked(false);

					}
				}
			}
		}
	};

	private int[] displayPx;
 
	/**
	 * On A6S with select-all off, checking a day makes it the only checked day. With select-all
	 * on, unchecking one day first clears all days through cheeckSelect and then leaves only that
	 * day checked. On other devices, unchecking any day drops select-all, and checking the last
	 * unchecked day turns select-all on.
	 */
	CheckBox.OnCheckedChangeListener cheeckWeeks = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			String devVer = MyApp.getInstance()
					.getCurrentDevice().getSomeinfo().getDevVer();
			if (devVer != null && devVer.equals("A6S")) {
				if (!cbSelect.isChecked()) {
					if (isChecked) {
						isA6sSelected(buttonView.getId());
					}
				} else {
					if (!isChecked) {
						cbSelect.setChecked(false);
						isA6sSelected(buttonView.getId());
					}
				}
			} else {
				if (!isChecked) {
					isSelect = false;
					cbSelect.setChecked(false);
				} else {
					isSelect = true;
					// The loop stops at the first unchecked box, so select-all is set only when
					// index 6 is reached with all seven boxes checked.
					for (int i = 0; i < cbWeeks.length; i++) {
						if (!cbWeeks[i].isChecked()) {
							break;
						}
						if (i == cbWeeks.length - 1) {
							cbSelect.setChecked(true);
						}
					}
				}
			}
		}
	};

	/**
	 * Toggles the box that belongs to a tapped row. Unchecking a day also drops select-all,
	 * because all seven can no longer be chosen.
	 */
	private void isSelected(CheckBox checkBox) {

		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
			if (cbSelect.isChecked())
				cbSelect.setChecked(false);
		} else {
			checkBox.setChecked(true);
		}
	}
	/**
	 * Checks the box with the given view id and unchecks every other box. Setting a box to its
	 * current state fires no change callback, so the nested listener calls end.
	 */
	private void isA6sSelected(int checkboxId) {
		for (int i = 0; i < cbWeeks.length; i++) {
			if (cbWeeks[i].getId() == checkboxId) {
				cbWeeks[i].setChecked(true);
			} else {
				cbWeeks[i].setChecked(false);
			}
		}
	}
	/**
	 * Wheel index equals the hour because getHourData lists 00 to 23 in order. On A6S with fewer
	 * than seven days, the wheel snaps back to 10, mHour keeps its value, and the 10:00 notice is
	 * posted.
	 */
	private WheelView.OnSelectListener mHourListener = new WheelView.OnSelectListener() {
		@Override
		public void endSelect(int index, String text) {
			CommonUtils.hiddenKeyboard(context, false, tvName);
			String devVer = MyApp.getInstance()
					.getCurrentDevice().getSomeinfo().getDevVer();
			if (devVer.equals("A6S")) {
				if (mLoopLoc != null && mLoopLoc.size() < 7) {
					mWheelHour.setDefault(10);
					handler.post(runnable);
				} else {
					mHour = index;
				}
			} else {
				mHour = index;
			}

		}

		@Override
		public void selecting(int id, String text) {

		}
	};
	/**
	 * Same rule as the hour wheel: on A6S with fewer than seven days, the wheel snaps back to 0
	 * and mMinute keeps its value.
	 */
	private WheelView.OnSelectListener mMinuteListener = new WheelView.OnSelectListener() {

		@Override
		public void endSelect(int index, String text) {
			CommonUtils.hiddenKeyboard(context, false, tvName);
			String devVer = MyApp.getInstance()
					.getCurrentDevice().getSomeinfo().getDevVer();
			if (devVer.equals("A6S")) {
				if (mLoopLoc != null && mLoopLoc.size() < 7) {
					mWheelMinute.setDefault(0);
					handler.post(runnable);
				} else {
					mMinute = index;
				}
			} else {
				mMinute = index;
			}
		}

		@Override
		public void selecting(int id, String text) {

		}
	};
	
	/**
	 * 24 labels, "00" to "23", zero-padded so that the index equals the hour.
	 */
	private ArrayList<String> getHourData() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				list.add("0" + i);
			} else {
				list.add(i + "");
			}
		}
		return list;
	}

	/**
	 * 60 labels, "00" to "59", zero-padded so that the index equals the minute.
	 */
	private ArrayList<String> getMinuteData() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				list.add("0" + i);
			} else {
				list.add(i + "");
			}
		}
		return list;
	}

	/**
	 * Builds the zero-padded "HH:mm" value sent as LoopLocValue; for example, mHour 9 and mMinute
	 * 5 give "09:05".
	 */
	private String getTime() {
		String time = null;
		if (mHour < 10) {
			time = "0" + mHour;
		} else {
			time = mHour + "";
		}
		if (mMinute < 10) {
			time += ":0" + mMinute;
		} else {
			time += ":" + mMinute;
		}
		return time;
	}

	/**
	 * Checks the network first and then admin rights, showing one toast for the first failure.
	 * Returns true only when both checks pass.
	 */
	private boolean isCheck() {
		boolean result = false;
		if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
			CommonUtils.showToast(this.getApplicationContext(), "未连接网络,请连接网络后进行操作!");
		} else if (!CommonUtils.isAdmin()) {
			CommonUtils.showToast(this.getApplicationContext(), "无管理员权限!");
		} else {
			result = true;
		}
		return result;
	}
	// 添加
	private void getAddPerionLocation(int LoopLocType, String LoopLocValue,
			String LoopLoc, String LoopLocName) {
		// Nothing is sent and no waiting dialog is shown when isCheck fails. The request id 169 is
		// how allListener recognises the add reply.
		if (isCheck()) {
			String imei = MyApp.getInstance().getCurrentDevice().getImei();
			String devVer = MyApp.getInstance()
					.getCurrentDevice().getSomeinfo().getDevVer();
			showWaitingDialog(this, "正在添加...");
			allRequest = new AllRequest();
			allRequest.setAllListener(169, allListener);
			allRequest.requestWithPackage2(AllRequestData.AddLoopLoc(imei, devVer,
					LoopLocName, LoopLoc, LoopLocValue, LoopLocType));
		}

	}
	// 更新
	private void getUpdataPerionLocation(int Lid, int LoopLocType,
			String LoopLocValue, String LoopLoc, String LoopLocName) {
		// Same flow as the add method but under request id 170. It also sends mLid from the edit
		// bundle and locSwitch.
		if (isCheck()) {
			String imei = MyApp.getInstance().getCurrentDevice().getImei();
			String devVer = MyApp.getInstance()
					.getCurrentDevice().getSomeinfo().getDevVer();
			showWaitingDialog(this, "正在修改...");
			allRequest = new AllRequest();
			allRequest.setAllListener(170, allListener);
			allRequest.requestWithPackage2(AllRequestData.updataLoopLoc(imei, Lid,
					devVer, LoopLocName, LoopLoc, LoopLocValue, LoopLocType,
					locSwitch));
		 
		}
	}

	/**
	 * Replies are told apart by the request id: 169 is parsed as an add response and 170 as an
	 * update response. Code 0 shows success and closes the screen. Any other code shows the text
	 * FBConstants maps it to.
	 */
	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int what, byte[] data) {
			// The waiting dialog is dismissed before parsing, so it is also dismissed when parsing
			// fails and only a stack trace is printed.
			dismissWaitingDialog();
			try {
				if (what == 169) {
					User.ResponseAddLoopLoc ret = User.ResponseAddLoopLoc
							.parseFrom(data);
					if (ret.getCode().getNumber() == 0) {
						CommonUtils.showToast(PerionLocationAddActivity.this, "添加成功!");
						finish();
					} else {
						CommonUtils.showToast(PerionLocationAddActivity.this,
								FBConstants.getErrorText(ret.getCode().getNumber()));
					}
				} else if (what == 170) {
					User.ResponseUpdateLoopLoc ret = User.ResponseUpdateLoopLoc
							.parseFrom(data);
					if (ret.getCode().getNumber() == 0) {
						CommonUtils.showToast(PerionLocationAddActivity.this, "修改成功!");
						finish();
					} else {
						CommonUtils.showToast(PerionLocationAddActivity.this,
								FBConstants.getErrorText(ret.getCode().getNumber()));
					}
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String ret) {
			dismissWaitingDialog();
			CommonUtils.showToast(PerionLocationAddActivity.this, ret);
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isWheelView = false;
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		if (datareport.isShowing()) {
			datareport.dismiss();
		}
		   handler.removeCallbacks(runnable);
	}

	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that builds the
	 * activity.
	 */
	Handler handler = new Handler();
	/**
	 * Posted by the wheel listeners each time an A6S wheel is snapped back, to tell the user that
	 * the fixed time is 10:00.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			CommonUtils.showToast(PerionLocationAddActivity.this, "按周定位默认10:00");
		}
	};

}
