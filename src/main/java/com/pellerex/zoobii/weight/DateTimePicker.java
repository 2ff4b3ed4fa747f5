/*
 * A view that lets the user pick a date and time on five wheels (year, month, day, hour, minute)
 * and shows the picked value as a formatted title. onFinishInflate inflates the layout, binds the
 * wheels and installs one select listener per wheel. setDate then loads the wheel data and the
 * selection fields mYear to mMinute, which every listener, the title and getSelectedTimeMillions
 * share. When a wheel stops, its listener builds a candidate time and checks it against the
 * optional max and min bounds. If the candidate is out of range, fields are copied from the bound;
 * otherwise the value is stored and the change listener is notified. Title and wheel refreshes are
 * posted through mHandler, so they run after the current call returns.
 */
package com.pellerex.zoobii.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Description：时间选择器
 */
public class DateTimePicker extends LinearLayout {

	/**
	 * 开始年份、结束年份
	 */
	private final int START_YEAR = 2016, END_YEAR = 2018;
	public static final String PICKED_TIME_EXT = "picked_time";
	/**
	 * Message codes handled by mHandler; they only need to differ from each other.
	 */
	private static final int UPDATE_TITLE_MSG = 273;
	private static final int UPDATE_WHEEL = 274;
	private static final int UPDATE_UpdateDay_MSG = 275;
	private WheelView mWheelYear;
	private WheelView mWheelMonth;
	private WheelView mWheelDay;
	private WheelView mWheelHour;
	private WheelView mWheelMinute;
	/**
	 * The current selection. mMonth is zero-based like Calendar.MONTH, mDay starts at 1, mHour
	 * runs 0 to 23 and mMinute runs 0 to 59.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private Calendar mCalendar;
	private OnDatePickerValueChangeListener mDatePickerValueChangeListener;
	/**
	 * A value of -1 means no bound; every listener checks for -1 before comparing.
	 */
	private long maxDateTimeMillions = -1;
	private long minDateTimeMillions = -1;
	private TextView mPickerTitle;
	/**
	 * This stays 0 in this class, so a day that does not fit a new month becomes day 1.
	 */
	private int mDefaultDayWhellIndex = 0;
	/**
	 * Keyed by zero-based month (0 is January). It is filled in onFinishInflate and read by
	 * updateDay.
	 */
	private HashMap<Integer, Integer> monthMaxDay = new HashMap<Integer, Integer>();

	/**
	 * The child wheels are created only in onFinishInflate, which Android calls when this view is
	 * inflated from XML, so setDate needs that to have happened first.
	 */
	public DateTimePicker(Context context) {
		this(context, null);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 时间更改监听器
	 * 
	 * @param listener
	 */
	public void setOnDatePickerValueChangeListener(
			OnDatePickerValueChangeListener listener) {
		mDatePickerValueChangeListener = listener;
	}

	/**
	 * 设置最大值
	 * 
	 * @param dateTimeMillions
	 */
	public void setMaxDateTimeMillions(long dateTimeMillions) {
		// Only stored here; the current selection is not re-checked until a wheel next stops.
		maxDateTimeMillions = dateTimeMillions;
	}

	/**
	 * 设置最小值
	 * 
	 * @param dateTimeMillions
	 */
	public void setMinDateTimeMillions(long dateTimeMillions) {
		minDateTimeMillions = dateTimeMillions;
	}

	/**
	 * 判断是否年份是否超出最大值
	 * 
	 * @param year
	 * @return
	 */
	private boolean isYearChangeAboveMax(int year) {
		// Calendar.set with five fields keeps the current seconds and milliseconds, so the
		// candidate may differ from the bound by up to a minute of clock time. Every helper below
		// works this way and swaps in a single field.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, mMonth, mDay, mHour, mMinute);
		return calendar.getTimeInMillis() > maxDateTimeMillions;

	}

	/**
	 * 判断月份是否超出最大值
	 * 
	 * @param month
	 * @return
	 */
	private boolean isMonthChangeAboveMax(int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mYear, month, mDay, mHour, mMinute);
		return calendar.getTimeInMillis() > maxDateTimeMillions;
	}

	/**
	 * 判断日是否超出最大值
	 * 
	 * @param day
	 * @return
	 */
	private boolean isDayChangeAboveMax(int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mYear, mMonth, day, mHour, mMinute);
		return calendar.getTimeInMillis() > maxDateTimeMillions;
	}

	/**
	 * 判断小时是否超出最大值
	 * 
	 * @param hour
	 * @return
	 */
	private boolean isHourChangeAboveMax(int hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mYear, mMonth, mDay, hour, mMinute);
		return calendar.getTimeInMillis() > maxDateTimeMillions;
	}

	/**
	 * 判断分钟是否超出最大值
	 * 
	 * @param minute
	 * @return
	 */
	private boolean isMinuteChangeAboveMax(int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mYear, mMonth, mDay, mHour, minute);
		return calendar.getTimeInMillis() > maxDateTimeMillions;
	}

	/**
	 * 判断年是否超出最小值
	 * 
	 * @param year
	 * @return
	 */
	private boolean isYearChangeBeyongMin(int year) {
		// The min checks mirror the max checks: a candidate strictly earlier than
		// minDateTimeMillions counts as out of range.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, mMonth, mDay, mHour, mMinute);
		return calendar.getTimeInMillis() < minDateTimeMillions;
	}

	/**
	 * 判断月是否超出最小值
	 * 
	 * @param month
	 * @return
	 */
	private boolean isMonthChangeBeyongMin(int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mYear, month, mDay, mHour, mMinute);
		return calendar.getTimeInMillis() < minDateTimeMillions;
	}

	/**
	 * 判断日是否超出最小值
	 * 
	 * @param day
	 * @return
	 */
	private boolean isDayChangeBeyongMin(int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mYear, mMonth, day, mHour, mMinute);
		return calendar.getTimeInMillis() < minDateTimeMillions;
	}

	/**
	 * 判断时是否超出最小值
	 * 
	 * @param hour
	 * @return
	 */
	private boolean isHourChangeBeyongMin(int hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mYear, mMonth, mDay, hour, mMinute);
		return calendar.getTimeInMillis() < minDateTimeMillions;
	}

	/**
	 * 判断分是否超出最小值
	 * 
	 * @param minute
	 * @return
	 */
	private boolean isMinuteChangeBeyongMin(int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mYear, mMonth, mDay, mHour, minute);
		return calendar.getTimeInMillis() < minDateTimeMillions;
	}

	/**
	 * 返回已选时间
	 * 
	 * @return
	 */
	public long getSelectedTimeMillions() {
		// The result also carries the current seconds and milliseconds, so two calls a moment
		// apart can return different values.
		Calendar calendar = Calendar.getInstance();
		calendar.set(mYear, mMonth, mDay, mHour, mMinute);
		return calendar.getTimeInMillis();
	}

	private WheelView.OnSelectListener mYearListener = new WheelView.OnSelectListener() {

		@Override
		public void endSelect(int id, String text) {
			CommonUtils.LogKevin("日期选择器", "text:" + text, this);
			// The year wheel lists years from START_YEAR upward, so index 1 maps to 2017.
			int selectdYear = id + START_YEAR;
			// When out of range, all five fields take the bound's values and only the title is
			// refreshed. The change listener is not notified.
			if (maxDateTimeMillions != -1
					&& isYearChangeAboveMax(selectdYear)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(maxDateTimeMillions);
				mYear = calendar.get(Calendar.YEAR);
				mMonth = calendar.get(Calendar.MONTH);
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
				mHour = calendar.get(Calendar.HOUR_OF_DAY);
				mMinute = calendar.get(Calendar.MINUTE);
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
			} else if (minDateTimeMillions != -1
					&& isYearChangeBeyongMin(selectdYear)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(minDateTimeMillions);
				mYear = calendar.get(Calendar.YEAR);
				mMonth = calendar.get(Calendar.MONTH);
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
				mHour = calendar.get(Calendar.HOUR_OF_DAY);
				mMinute = calendar.get(Calendar.MINUTE);
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
			} else {
				// The day is not re-fitted to the month here, so day 29 in February can roll over
				// when Calendar builds the time.
				mYear = selectdYear;
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
				if (mDatePickerValueChangeListener != null) {
					mDatePickerValueChangeListener.onDatePickerValueChange(
							getSelectedTimeMillions());
				}
			}

		}

		@Override
		public void selecting(int id, String text) {

		}

	};

	private WheelView.OnSelectListener mMonthListener = new WheelView.OnSelectListener() {

		@Override
		public void endSelect(int id, String text) {
			CommonUtils.LogKevin("日期选择器", "text:" + text, this);
			// id is the zero-based month index, matching Calendar.MONTH, because the month wheel
			// lists 1月 to 12月 in order.
			if (maxDateTimeMillions != -1 && isMonthChangeAboveMax(id)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(maxDateTimeMillions);
				mYear = calendar.get(Calendar.YEAR);
				mMonth = calendar.get(Calendar.MONTH);
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
				mHour = calendar.get(Calendar.HOUR_OF_DAY);
				mMinute = calendar.get(Calendar.MINUTE);
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
			} else if (minDateTimeMillions != -1 && isMonthChangeBeyongMin(id)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(minDateTimeMillions);
				mYear = calendar.get(Calendar.YEAR);
				mMonth = calendar.get(Calendar.MONTH);
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
				mHour = calendar.get(Calendar.HOUR_OF_DAY);
				mMinute = calendar.get(Calendar.MINUTE);
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
			} else {
				mMonth = id;
				// This runs before the title update, so a day too large for the new month is
				// corrected before the title is formatted.
				updateDay(mMonth);
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
				if (mDatePickerValueChangeListener != null) {
					mDatePickerValueChangeListener.onDatePickerValueChange(
							getSelectedTimeMillions());
				}
			}

		}

		@Override
		public void selecting(int id, String text) {

		}

	};

	private WheelView.OnSelectListener mDayListener = new WheelView.OnSelectListener() {

		@Override
		public void endSelect(int id, String text) {
			// Wheel index 0 is day 1, so id 30 is day 31.
			int selectDay = id + 1;
			CommonUtils.LogKevin("日期选择器", "text:" + text, this);
			CommonUtils.LogKevin("日期选择器", "selectDay:" + selectDay, this);
			if (maxDateTimeMillions != -1 && isDayChangeAboveMax(selectDay)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(maxDateTimeMillions);
				// Only the day is taken from the bound; the year, month, hour and minute stay as
				// they were.
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
			} else if (minDateTimeMillions != -1
					&& isDayChangeBeyongMin(selectDay)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(minDateTimeMillions);
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
			} else {
				mDay = selectDay;
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
				if (mDatePickerValueChangeListener != null) {
					mDatePickerValueChangeListener.onDatePickerValueChange(
							getSelectedTimeMillions());
				}
			}

		}

		@Override
		public void selecting(int id, String text) {

		}

	};

	private WheelView.OnSelectListener mHourListener = new WheelView.OnSelectListener() {

		@Override
		public void endSelect(int id, String text) {
			CommonUtils.LogKevin("日期选择器", "text:" + text, this);
			// The hour wheel lists 0 to 23, so id is the hour itself. In both out-of-range
			// branches the wheel is moved back to the clamped hour.
			if (maxDateTimeMillions != -1 && isHourChangeAboveMax(id)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(maxDateTimeMillions);
				mHour = calendar.get(Calendar.HOUR_OF_DAY);
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
				mWheelHour.setDefault(mHour);
			} else if (minDateTimeMillions != -1 && isHourChangeBeyongMin(id)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(minDateTimeMillions);
				mHour = calendar.get(Calendar.HOUR_OF_DAY);
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
				mWheelHour.setDefault(mHour);
			} else {
				mHour = id;
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
				if (mDatePickerValueChangeListener != null) {
					mDatePickerValueChangeListener.onDatePickerValueChange(
							getSelectedTimeMillions());
				}
			}

		}

		@Override
		public void selecting(int id, String text) {

		}

	};

	private WheelView.OnSelectListener mMinuteListener = new WheelView.OnSelectListener() {

		@Override
		public void endSelect(int id, String text) {
			CommonUtils.LogKevin("日期选择器", "text:" + text, this);
			// Same as the hour listener: id is the minute, and an out-of-range pick snaps the
			// wheel back to the bound's minute.
			if (maxDateTimeMillions != -1 && isMinuteChangeAboveMax(id)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(maxDateTimeMillions);
				mMinute = calendar.get(Calendar.MINUTE);
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
				mWheelMinute.setDefault(mMinute);
			} else if (minDateTimeMillions != -1 && isMinuteChangeBeyongMin(id)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(minDateTimeMillions);
				mMinute = calendar.get(Calendar.MINUTE);
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
				mWheelMinute.setDefault(mMinute);
			} else {
				mMinute = id;
				mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
				if (mDatePickerValueChangeListener != null) {
					mDatePickerValueChangeListener.onDatePickerValueChange(
							getSelectedTimeMillions());
				}
			}

		}

		@Override
		public void selecting(int id, String text) {

		}

	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Context mContext = getContext();
		// Inflating with this view as root adds the layout's children to this LinearLayout. The
		// lookups below need these ids in that layout.
		LayoutInflater.from(mContext).inflate(R.layout.weight_time_picker,
				this);
		mPickerTitle = (TextView) findViewById(R.id.tv_picker_title);

		mWheelYear = (WheelView) findViewById(R.id.year);

		mWheelMonth = (WheelView) findViewById(R.id.month);

		mWheelDay = (WheelView) findViewById(R.id.day);

		mWheelHour = (WheelView) findViewById(R.id.hour);

		mWheelMinute = (WheelView) findViewById(R.id.minute);

		mWheelYear.setOnSelectListener(mYearListener);
		mWheelMonth.setOnSelectListener(mMonthListener);
		mWheelDay.setOnSelectListener(mDayListener);
		mWheelHour.setOnSelectListener(mHourListener);
		mWheelMinute.setOnSelectListener(mMinuteListener);
		// February is listed with 28 days, so updateDay always gives it 28 entries. setDate uses
		// the real month length instead.
		monthMaxDay.put(0, 31);
		monthMaxDay.put(1, 28);
		monthMaxDay.put(2, 31);
		monthMaxDay.put(3, 30);
		monthMaxDay.put(4, 31);
		monthMaxDay.put(5, 30);
		monthMaxDay.put(6, 31);
		monthMaxDay.put(7, 31);
		monthMaxDay.put(8, 30);
		monthMaxDay.put(9, 31);
		monthMaxDay.put(10, 30);
		monthMaxDay.put(11, 31);
	}

	private void updateDay(int month) {

		// Throws a NullPointerException on unboxing if month is outside 0 to 11.
		int dayLength = monthMaxDay.get(month);
		mWheelDay.resetData(getDayData(dayLength));
		// If the current day does not fit the new month, for example day 31 moved to a 30-day
		// month, the day is reset to the day at mDefaultDayWhellIndex.
		if (mDay > dayLength) {
			mWheelDay.setDefault(mDefaultDayWhellIndex);
			mDay = mDefaultDayWhellIndex + 1;
		} else {
			// The max(…, 0) guard keeps the index at 0 if mDay is still 0, which is its value
			// before setDate runs.
			mWheelDay.setDefault(
					mDay - 1 < 0 ? 0 : mDay - 1);
		}
	}

	/**
	 * 设置日期
	 * 
	 * @param date
	 */
	public void setDate(long date) {

		// This replaces the whole selection without checking it against the min and max bounds.
		mCalendar = Calendar.getInstance(Locale.CHINA);
		mCalendar.setTimeInMillis(date);
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		mMinute = mCalendar.get(Calendar.MINUTE);

		mWheelYear.setData(getYearData());
		mWheelMonth.setData(getMonthData());
		// getActualMaximum gives the real month length, so February 2016 gets 29 entries here.
		int day = mCalendar.getActualMaximum(
				Calendar.DAY_OF_MONTH);
		mWheelDay.setData(getDayData(day));
		mWheelHour.setData(getHourData());
		mWheelMinute.setData(getMinuteData());

		// Both messages run in order after the setData calls above, so the wheels have their lists
		// before updateWheel positions them.
		mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
		mHandler.sendEmptyMessage(UPDATE_WHEEL);

	}

	/**
	 * A Handler made with no arguments posts to the looper of the thread that creates this view,
	 * so queued refreshes run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_TITLE_MSG:

				updateTitle();

				break;

			case UPDATE_WHEEL:

				updateWheel();

				break;
			case UPDATE_UpdateDay_MSG:
				updateDay(mMonth);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更新标题
	 */
	private void updateTitle() {

		// With the date 2017-03-05 at 09:07, the title reads 2017年03月05日 09:07.
		DateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.CHINA);
		String dateStr = sdf.format(getSelectedTimeMillions());
		mPickerTitle.setText(dateStr);

	}

	/**
	 * 设置选项位置
	 */
	private void updateWheel() {

		// Each index is the inverse of its listener's mapping: the year minus START_YEAR, and the
		// day minus 1.
		mWheelYear.setDefault(mYear - START_YEAR);
		mWheelMonth.setDefault(mMonth);
		mWheelDay.setDefault(
				mDay - 1 < 0 ? 0 : mDay - 1);
		mWheelHour.setDefault(mHour);
		mWheelMinute.setDefault(mMinute);

	}

	private ArrayList<String> getYearData() {
		ArrayList<String> year = new ArrayList<String>();
		// The list ends at the largest of END_YEAR, the selected year and the current year. For
		// example, with mYear 2020 and a current year of 2024, it holds 2016 to 2024, which is 9
		// entries.
		int endYear = Math.max(END_YEAR, Math.max(mYear, Calendar.getInstance().get(Calendar.YEAR)));
		for (int i = START_YEAR; i <= endYear; i++) {
			year.add(i + "年");
		}

		return year;
	}

	private ArrayList<String> getMonthData() {
		ArrayList<String> month = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			month.add(i + "月");
		}
		return month;
	}

	private ArrayList<String> getDayData(int endDay) {
		ArrayList<String> days = new ArrayList<String>();
		// Entry i-1 is day i, matching the day listener's id + 1 mapping.
		for (int i = 1; i <= endDay; i++) {
			days.add(i + "日");
		}
		return days;
	}

	private ArrayList<String> getHourData() {

		ArrayList<String> hour = new ArrayList<String>();

		// Hour and minute entries are plain numbers, and each one's index equals its value.
		for (int i = 0; i < 24; i++) {
			hour.add(i + "");
		}
		return hour;
	}

	private ArrayList<String> getMinuteData() {
		ArrayList<String> minute = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			minute.add(i + "");
		}
		return minute;
	}

}
