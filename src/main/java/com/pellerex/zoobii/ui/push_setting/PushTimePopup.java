/*
 * Lets the user pick a push time range with two HMTimePicker wheels, prefilled from hour:minute
 * strings. The constructor stores both strings before bindViews because bindViews parses them to
 * set each picker. Setting reads both pickers' selected times in milliseconds, hands them to
 * OnTrackPickListener and dismisses. Cancel only dismisses. Nothing checks that the end comes
 * after the start.
 */
package com.pellerex.zoobii.ui.push_setting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ui.track.OnTrackPickListener;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.weight.HMTimePicker;
import com.pellerex.zoobii.weight.OnDatePickerValueChangeListener;

import java.util.Calendar;

/**
 * 推送消息起始选择
 */
public class PushTimePopup extends PopupWindow {
    private HMTimePicker startPicker;
    private HMTimePicker endPicker;
    private Button btnCancle, btnSetting;
    private TextView tvStartTime, tvEndTime;
    private Context mContext;
    private OnTrackPickListener mListener;
    private String startTime, endTime;

    public PushTimePopup(Context context, String startTimeString, String endTimeString, OnTrackPickListener pickListener) {
        super(context);
        this.mContext = context;
        this.mListener = pickListener;
        // These assignments must stay before bindViews, which splits both strings.
        this.startTime = startTimeString;
        this.endTime = endTimeString;
        View rootView = View.inflate(context, R.layout.popup_push_time, null);
        bindViews(rootView);
        this.setContentView(rootView);
        // The fixed 320 dp width is converted to pixels for the screen density.
        this.setWidth(CommonUtils.dip2px(context, 320));
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00);
        this.setBackgroundDrawable(dw);

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read only at this moment, since the pickers' change listeners do
                // nothing.
                long startMillions = startPicker.getSelectedTimeMillions();

                long endMillions = endPicker.getSelectedTimeMillions();
                if (mListener != null) {
                    mListener.onPickTimeMillions(startMillions, endMillions);
                }
                dismiss();
            }
        });
    }

    private void bindViews(View rootView) {
        btnCancle = (Button) rootView.findViewById(R.id.popup_pushpick_btnCancel);
        btnSetting = (Button) rootView.findViewById(R.id.popup_pushpick_btnSetting);
        tvStartTime = (TextView) rootView.findViewById(R.id.popup_pushpicker_tvStartTime);
        tvEndTime = (TextView) rootView.findViewById(R.id.popup_pushpicker_tvEndTime);

        startPicker = (HMTimePicker) rootView.findViewById(R.id.push_popup_startPicker);
        endPicker = (HMTimePicker) rootView.findViewById(R.id.push_popup_endPicker);
        // Calendar.getInstance starts at the current moment and only hour and minute are replaced,
        // so "08:30" becomes today at 08:30 with the current seconds and milliseconds.
        Calendar calendar = Calendar.getInstance();
        // Each string must hold integers on both sides of a colon; otherwise the index or
        // number-parsing exception escapes from the constructor.
        String array[] = startTime.split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(array[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(array[1]));
        startPicker.setDate(calendar.getTimeInMillis());
        // The empty listener means picker changes update nothing until Setting is tapped.
        startPicker.setOnDatePickerValueChangeListener(new OnDatePickerValueChangeListener() {
            @Override
            public void onDatePickerValueChange(long timeMillions) {
            }
        });

        // The end picker is prefilled the same way, on its own calendar, from endTime.
        Calendar calendar2 = Calendar.getInstance();
        String array2[] = endTime.split(":");
        calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(array2[0]));
        calendar2.set(Calendar.MINUTE, Integer.parseInt(array2[1]));
        endPicker.setDate(calendar2.getTimeInMillis());
        endPicker.setOnDatePickerValueChangeListener(new OnDatePickerValueChangeListener() {
            @Override
            public void onDatePickerValueChange(long timeMillions) {
            }
        });
    }

}
