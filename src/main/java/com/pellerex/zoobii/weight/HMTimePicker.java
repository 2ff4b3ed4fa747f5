/*
 * Combines two WheelViews, hours 00 to 23 and minutes 00 to 59, into one time picker whose date
 * part comes from setDate. Each wheel's endSelect stores its position as mHour or mMinute and
 * reports the merged time to the listener; setDate moves both wheels without firing it. The result
 * is always built on a clone of mCalendar, so reading it leaves the stored date unchanged.
 */
package com.pellerex.zoobii.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时分选择器：小时、分钟两个滚轮，日期部分取 setDate 传入的日期
 */
public class HMTimePicker extends LinearLayout {
    private WheelView mWheelHour;
    private WheelView mWheelMinute;
    /**
     * Holds the time passed to setDate; before that call it holds the construction time.
     */
    private Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
    private int mHour;
    private int mMinute;
    private OnDatePickerValueChangeListener mDatePickerValueChangeListener;

    public HMTimePicker(Context context) {
        this(context, null);
    }

    public HMTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mWheelHour = new WheelView(context);
        mWheelMinute = new WheelView(context);
        addView(mWheelHour, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mWheelMinute, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mWheelHour.setData(getNumberData(24));
        mWheelMinute.setData(getNumberData(60));
        mWheelHour.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // 小时滚轮为 0~23，位置即小时
                mHour = id;
                notifyValueChange();
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        mWheelMinute.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // Minute positions map directly to minutes, 0 to 59.
                mMinute = id;
                notifyValueChange();
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
    }

    public void setOnDatePickerValueChangeListener(OnDatePickerValueChangeListener listener) {
        this.mDatePickerValueChangeListener = listener;
    }

    public void setDate(long date) {
        // Seconds and milliseconds of this value survive into getSelectedTimeMillions, which
        // replaces only hour and minute.
        mCalendar.setTimeInMillis(date);
        mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        mMinute = mCalendar.get(Calendar.MINUTE);
        // setDefault does not call the select listener, so no change is reported here.
        mWheelHour.setDefault(mHour);
        mWheelMinute.setDefault(mMinute);
    }

    /**
     * setDate 的日期加上选中的时、分
     */
    public long getSelectedTimeMillions() {
        // E.g. a stored 08:15:30 with the wheels at 14 and 5 gives 14:05:30 on the same day.
        Calendar calendar = (Calendar) mCalendar.clone();
        calendar.set(Calendar.HOUR_OF_DAY, mHour);
        calendar.set(Calendar.MINUTE, mMinute);
        return calendar.getTimeInMillis();
    }

    private void notifyValueChange() {
        if (mDatePickerValueChangeListener != null) {
            mDatePickerValueChangeListener.onDatePickerValueChange(getSelectedTimeMillions());
        }
    }

    private ArrayList<String> getNumberData(int count) {
        ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Two-digit labels, 7 becomes 07, so each list position equals its number.
            data.add(String.format(Locale.CHINA, "%02d", i));
        }
        return data;
    }
}
