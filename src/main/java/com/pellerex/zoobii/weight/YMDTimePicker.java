/*
 * Year/month/day picker view built from scrolling wheels: it inflates a layout with year, month,
 * day, hour and minute wheels, hides the title and the hour and minute wheels, and holds the
 * current choice in five int fields. setDate seeds those fields and the wheel lists from epoch
 * milliseconds, then posts handler messages that refresh the title and move each wheel to the held
 * value. Each wheel's end-of-selection listener tests the candidate against optional max and min
 * bounds, where -1 means unset. An in-range value is stored, a title refresh is queued and the
 * change listener receives getSelectedTimeMillions. An out-of-range value pulls fields to the
 * bound instead. onFinishInflate must run before setDate, since only it looks up the wheels and
 * fills the month-length table.
 */
package com.pellerex.zoobii.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

public class YMDTimePicker extends LinearLayout {
    /**
     * Assigned only in setDate, from the millis passed there.
     */
    private Calendar mCalendar;
    public static final String PICKED_TIME_EXT = "picked_time";
    private static final int UPDATE_TITLE_MSG = 273;
    private static final int UPDATE_WHEEL = 274;
    private static final int UPDATE_UpdateDay_MSG = 275;
    private WheelView mWheelYear;
    private WheelView mWheelMonth;
    private WheelView mWheelDay;
    private WheelView mWheelHour;
    private WheelView mWheelMinute;
    private TextView mPickerTitle;

    /**
     * The selection itself: mMonth is zero-based like Calendar.MONTH, mDay is one-based, and mHour
     * uses a 24-hour clock. Every check and getSelectedTimeMillions rebuild a time from these five
     * fields.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Year shown at wheel index 0; END_YEAR only sets the earliest last year that getYearData will
     * list.
     */
    private final int START_YEAR = 2016;
    private final int END_YEAR = 2018;
    /**
     * -1 means no bound and makes the listeners skip that check; any other value is compared as
     * epoch milliseconds.
     */
    private long maxDateTimeMillions = -1;
    private long minDateTimeMillions = -1;

    public YMDTimePicker(Context context) {
        this(context, null);
    }

    public YMDTimePicker(Context context, AttributeSet attr) {
        super(context, attr);
    }

    private OnDatePickerValueChangeListener mDatePickerValueChangeListener;

    /**
     * The listener fires only when a wheel selection is accepted as is, not when it is pulled to a
     * bound and not from setDate.
     */
    public void setOnDatePickerValueChangeListener(OnDatePickerValueChangeListener listener) {
        this.mDatePickerValueChangeListener = listener;
    }

    /**
     * Read only when a wheel selection ends, so setting a bound does not change the held selection
     * or the wheels.
     */
    public void setMaxDateTimeMillions(long millions) {
        maxDateTimeMillions = millions;
    }

    public void setMinDateTimeMillions(long millions) {
        minDateTimeMillions = millions;
    }

    /**
     * 检查选择年份是否超过最大可选时间
     */
    private boolean isYearChangeAboveMax(int changeYear) {
        // Calendar.getInstance starts at the current moment, so seconds and milliseconds of now
        // stay in the candidate. The lenient Calendar also rolls overflowing days forward: with
        // mMonth 1 and mDay 29, changeYear 2017 becomes March 1, 2017.
        Calendar calendar = Calendar.getInstance();
        calendar.set(changeYear, mMonth, mDay, mHour, mMinute);
        return calendar.getTimeInMillis() > maxDateTimeMillions;
    }

    /**
     * 检查选择月份是否超过最大可选时间
     */
    private boolean isMonthChangeAboveMax(int changeMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, changeMonth, mDay, mHour, mMinute);
        return calendar.getTimeInMillis() > maxDateTimeMillions;
    }

    /**
     * 检查选择天是否超过最大可选时间
     */
    private boolean isDayChangeAboveMax(int changeDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth, changeDay, mHour, mMinute);
        return calendar.getTimeInMillis() > maxDateTimeMillions;
    }

    /**
     * 检查选择小时是否超过最大可选时间
     */
    private boolean isHourChangeAboveMax(int changeHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth, mDay, changeHour, mMinute);
        return calendar.getTimeInMillis() > maxDateTimeMillions;
    }

    /**
     * 检查选择分钟是否超过最大可选时间
     */
    private boolean isMinuteChangeAboveMax(int changeMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth, mDay, mHour, changeMinute);
        return calendar.getTimeInMillis() > maxDateTimeMillions;
    }

    /**
     * Mirror of the max checks with a strict less-than, so a candidate equal to the min bound is
     * accepted.
     */
    private boolean isYearChangeBeyongMin(int changeYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(changeYear, mMonth, mDay, mHour, mMinute);
        return calendar.getTimeInMillis() < minDateTimeMillions;
    }

    private boolean isMonthChangeBeyongMin(int changeMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, changeMonth, mDay, mHour, mMinute);
        return calendar.getTimeInMillis() < minDateTimeMillions;
    }

    private boolean isDayChangeBeyongMin(int changeDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth, changeDay, mHour, mMinute);
        return calendar.getTimeInMillis() < minDateTimeMillions;
    }

    private boolean isHourChangeBeyongMin(int changeHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth, mDay, changeHour, mMinute);
        return calendar.getTimeInMillis() < minDateTimeMillions;
    }

    private boolean isMinuteChangeBeyongMin(int changeMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth, mDay, mHour, changeMinute);
        return calendar.getTimeInMillis() < minDateTimeMillions;
    }


    /**
     * Fields are read in the default time zone, and the seconds and milliseconds come from the
     * moment of the call, so two calls on the same selection can return different values.
     */
    public long getSelectedTimeMillions() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth, mDay, mHour, mMinute);
        return calendar.getTimeInMillis();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Wheel and title references are found only after this inflate; calling setDate before
        // this point would dereference null wheels.
        Context mContext = getContext();
        LayoutInflater.from(mContext).inflate(R.layout.weight_time_picker, this);
        mPickerTitle = (TextView) this.findViewById(R.id.tv_picker_title);
        mWheelYear = (WheelView) this.findViewById(R.id.year);
        mWheelMonth = (WheelView) this.findViewById(R.id.month);
        mWheelDay = (WheelView) this.findViewById(R.id.day);
        mWheelHour = (WheelView) this.findViewById(R.id.hour);
        mWheelMinute = (WheelView) this.findViewById(R.id.minute);
        // Hour and minute wheels are hidden but still filled, tracked and used in every time built
        // from the fields.
        mPickerTitle.setVisibility(View.GONE);
        mWheelHour.setVisibility(View.GONE);
        mWheelMinute.setVisibility(View.GONE);
        // The listener fields are initialized at construction, before inflation finishes, so they
        // are non-null here.
        mWheelYear.setOnSelectListener(mYearListener);
        mWheelMonth.setOnSelectListener(mMonthListener);
        mWheelDay.setOnSelectListener(mDayListener);
        mWheelHour.setOnSelectListener(mHourListener);
        mWheelMinute.setOnSelectListener(mMinuteListener);
        // Keys are zero-based months like Calendar.MONTH. February is entered as 28 days, so
        // updateDay never shows a 29th day.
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

    /**
     * Filled only in onFinishInflate; before that, get returns null and unboxing it in updateDay
     * throws NullPointerException.
     */
    private HashMap<Integer, Integer> monthMaxDay = new HashMap<>();

    /**
     * Rebuilds the day wheel for the given zero-based month using the table filled in
     * onFinishInflate, so the month key must be 0 to 11. If the held day exceeds the new month's
     * length, the wheel falls back to mDefaultDayWhellIndex and mDay to its day; otherwise the wheel
     * shows mDay, whose wheel index is mDay - 1, floored at 0.
     */
    private void updateDay(int month) {
        // Example: month 3 gives 30 entries; a held mDay of 31 exceeds that, so the wheel resets
        // to index 0 and mDay to 1.
        int dayMax = monthMaxDay.get(month);
        mWheelDay.resetData(getDayData(dayMax));
        if (mDay > dayMax) {
            mWheelDay.setDefault(mDefaultDayWhellIndex);
            mDay = mDefaultDayWhellIndex + 1;
        } else {
            mWheelDay.setDefault(mDay - 1 < 0 ? 0 : mDay - 1);
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the view. Posted messages
     * run after the current work, so refreshes sent from setDate apply only after every setData
     * call there has finished.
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
            }
        }
    };

    /**
     * The Calendar reads the fields in the default time zone; the locale argument does not change
     * them. Example: a millis value for 2017-03-05 08:09 gives mYear 2017, mMonth 2, mDay 5, mHour
     * 8, mMinute 9.
     */
    public void setDate(long date) {
        mCalendar = Calendar.getInstance(Locale.CHINA);
        mCalendar.setTimeInMillis(date);
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DATE);
        mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        mMinute = mCalendar.get(Calendar.MINUTE);
        // getYearData reads mYear, so the fields must be assigned before the lists are built.
        mWheelYear.setData(getYearData());
        mWheelMonth.setData(getMonthData());
        // Uses the real length of the given date's month, so February 2016 yields 29 entries,
        // unlike the fixed table used by updateDay.
        mWheelDay.setData(getDayData(mCalendar.getActualMaximum(Calendar.DATE)));
        mWheelHour.setData(getHourData());
        mWheelMinute.setData(getMinuteData());
        // Messages are handled in the order sent: the title first, then the wheel positions.
        mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
        mHandler.sendEmptyMessage(UPDATE_WHEEL);
    }

    private void updateTitle() {
        // Example: 2017-03-05 08:09 renders as 2017年03月05日 08:09 with two-digit padding.
        DateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        String timeString = sdf.format(getSelectedTimeMillions());
        mPickerTitle.setText(timeString);
    }

    /**
     * Not reassigned anywhere in this class, so updateDay's fallback is always day 1.
     */
    private int mDefaultDayWhellIndex = 0;

    private void updateWheel() {
        // The year list starts at START_YEAR, so 2017 maps to index 1.
        mWheelYear.setDefault(mYear - START_YEAR);
        mWheelMonth.setDefault(mMonth);
        // Converts the one-based day to a zero-based index: day 15 is index 14, and a value below
        // 1 is clamped to 0.
        mWheelDay.setDefault(mDay - 1 < 0 ? 0 : mDay - 1);
        // Hour and minute lists start at 0, so each value is its own index.
        mWheelHour.setDefault(mHour);
        mWheelMinute.setDefault(mMinute);
    }

    private WheelView.OnSelectListener mYearListener = new WheelView.OnSelectListener() {
        @Override
        public void endSelect(int id, String text) {
            CommonUtils.LogKevin("日期选择器","text:"+text,this);
            // Example: index 1 plus START_YEAR gives 2017.
            int selectYear = id + START_YEAR;
            // The max bound is tested before the min bound. On either hit, all five fields are
            // copied from the bound and only the title refresh is queued, without notifying the
            // change listener.
            if (maxDateTimeMillions != -1 && isYearChangeAboveMax(selectYear)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(maxDateTimeMillions);
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DATE);
                mHour = calendar.get(Calendar.HOUR_OF_DAY);
                mMinute = calendar.get(Calendar.MINUTE);
                mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
            } else if (minDateTimeMillions != -1 && isYearChangeBeyongMin(selectYear)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(minDateTimeMillions);
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DATE);
                mHour = calendar.get(Calendar.HOUR_OF_DAY);
                mMinute = calendar.get(Calendar.MINUTE);
                mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
            } else {
                mYear = selectYear;
                mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
                if (mDatePickerValueChangeListener != null) {
                    mDatePickerValueChangeListener.onDatePickerValueChange(getSelectedTimeMillions());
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
            CommonUtils.LogKevin("日期选择器","text:"+text,this);
            // The wheel index is already the zero-based month that Calendar and the month table
            // expect.
            if (maxDateTimeMillions != -1 && isMonthChangeAboveMax(id)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(maxDateTimeMillions);
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DATE);
                mHour = calendar.get(Calendar.HOUR_OF_DAY);
                mMinute = calendar.get(Calendar.MINUTE);
                mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
            } else if (minDateTimeMillions != -1 && isMonthChangeBeyongMin(id)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(minDateTimeMillions);
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DATE);
                mHour = calendar.get(Calendar.HOUR_OF_DAY);
                mMinute = calendar.get(Calendar.MINUTE);
                mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
            } else {
                mMonth = id;
                // Runs synchronously so mDay is adjusted before the title and the listener read
                // it. Picking April with mDay 31 sets mDay to 1 first.
                updateDay(mMonth);
                mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
                if (mDatePickerValueChangeListener != null) {
                    mDatePickerValueChangeListener.onDatePickerValueChange(getSelectedTimeMillions());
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
            // Wheel index is zero-based, so index 0 is day 1.
            int selectDay = id + 1;
            CommonUtils.LogKevin("日期选择器","text:"+text,this);
            CommonUtils.LogKevin("日期选择器","selectDay:"+selectDay,this);
            // Unlike the year and month listeners, only mDay is pulled to the bound's day of
            // month; year, month, hour and minute stay as held.
            if (maxDateTimeMillions != -1 && isDayChangeAboveMax(selectDay)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(maxDateTimeMillions);
                mDay = calendar.get(Calendar.DATE);
                mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
            } else if (minDateTimeMillions != -1 && isDayChangeBeyongMin(selectDay)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(minDateTimeMillions);
                mDay = calendar.get(Calendar.DATE);
                mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
            } else {
                mDay = selectDay;
                mHandler.sendEmptyMessage(UPDATE_TITLE_MSG);
                if (mDatePickerValueChangeListener != null) {
                    mDatePickerValueChangeListener.onDatePickerValueChange(getSelectedTimeMillions());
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
            CommonUtils.LogKevin("日期选择器","text:"+text,this);
            // The hour index equals the hour. On a bound hit, only mHour takes the bound's hour,
            // and the wheel is moved back to it.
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
                    mDatePickerValueChangeListener.onDatePickerValueChange(getSelectedTimeMillions());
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
            CommonUtils.LogKevin("日期选择器","text:"+text,this);
            // The minute index equals the minute. On a bound hit, only mMinute takes the bound's
            // minute, and the wheel is moved back to it.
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
                    mDatePickerValueChangeListener.onDatePickerValueChange(getSelectedTimeMillions());
                }
            }
        }

        @Override
        public void selecting(int id, String text) {
        }
    };

    /**
     * Produces one entry per year from START_YEAR to the latest of END_YEAR, the held year and the
     * current year inclusive, so list position plus START_YEAR gives the year.
     */
    private ArrayList<String> getYearData() {
        ArrayList<String> year = new ArrayList<String>();
        // Example: with mYear 2017 and a current year of 2020, the list runs 2016 to 2020, giving
        // five entries.
        int endYear = Math.max(END_YEAR, Math.max(mYear, Calendar.getInstance().get(Calendar.YEAR)));
        for (int i = START_YEAR; i <= endYear; i++) {
            year.add(i + "年");
        }
        return year;
    }

    private ArrayList<String> getMonthData() {
        ArrayList<String> month = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            // Labels run from 1 to 12 while positions run from 0 to 11, so a position maps
            // straight to Calendar.MONTH.
            month.add(i + "月");
        }
        return month;
    }

    private ArrayList<String> getDayData(int maxDate) {
        ArrayList<String> day = new ArrayList<String>();
        // A maxDate below 1 yields an empty list.
        for (int i = 1; i <= maxDate; i++) {
            day.add(i + "日");
        }
        return day;
    }

    private ArrayList<String> getHourData() {
        ArrayList<String> hour = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            // Plain numbers without a unit suffix, from 0 to 23, so each entry's position equals
            // its value.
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
