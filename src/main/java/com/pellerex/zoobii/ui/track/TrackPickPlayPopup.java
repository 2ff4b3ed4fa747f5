/*
 * Shows a popup with two date-time pickers for choosing a start and an end time, and passes the
 * pair to a listener only after checking it. The constructor inflates the layout, binds the views,
 * sets size and background, then wires the buttons. bindViews must run before the click handlers
 * can use the pickers. The start picker opens at hour and minute zero of today, and the end picker
 * at the moment of construction. Setters let callers relabel the title, the tips and the confirm
 * button afterwards.
 */
package com.pellerex.zoobii.ui.track;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FBUtil;
import com.pellerex.zoobii.weight.DateTimePicker;
import com.pellerex.zoobii.weight.OnDatePickerValueChangeListener;

import java.util.Calendar;

public class TrackPickPlayPopup extends PopupWindow {
    private Context mContext;
    private OnTrackPickListener mListener;
    private Button mBtn_popup_track_pick_positive;
    private Button mBtn_popup_track_pick_cancel;

    /**
     * Screen size in pixels from CommonUtils; only index 0 is used, as the width below.
     */
    private int[] displayPx;
    private DateTimePicker startPicker;
    private DateTimePicker endPicker;
    private TextView title;
    private TextView startTip;
    private TextView endTip;

    public TrackPickPlayPopup(Context context, OnTrackPickListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        displayPx = CommonUtils.getDisplayPx(context);

        View popupView = View.inflate(context, R.layout.popup_track_time_play, null);

        bindViews(popupView);

        setContentView(popupView);


        // Ninety percent of screen width, truncated by the cast; for example, a 1080 px wide
        // screen gives a 972 px popup.
        setWidth((int) (displayPx[0] * 0.9));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives input for its pickers and buttons.
        setFocusable(true);
        // A fully transparent background drawable, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);


        // 取消按钮
        mBtn_popup_track_pick_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TrackPickPlayPopup.this.dismiss();
            }
        });

        // 确定按钮
        mBtn_popup_track_pick_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pickers are read at click time, so the values are whatever the user last
                // left on them.
                long startTimeInMillis = startPicker.getSelectedTimeMillions();
                long endInMillis = endPicker.getSelectedTimeMillions();
                // Only an end strictly before the start is rejected, so equal times pass. On
                // rejection the popup stays open for correction.
                if (endInMillis < startTimeInMillis) {
                    FBUtil.showTipView(mContext, "开始时间大于结束时间,请正确设置!");
                } else if (endInMillis > System.currentTimeMillis()) {
                    // Rejected when the end is later than the clock at click time, so an end time
                    // in the future is never passed on.
                    FBUtil.showTipView(mContext, "结束时间大于当前时间,请正确设置!");
                } else {
                    // The listener may be null; valid input still dismisses the popup.
                    if (mListener != null) {
                        mListener.onPickTimeMillions(startTimeInMillis, endInMillis);
                    }
                    TrackPickPlayPopup.this.dismiss();
                }
            }
        });


    }

    /**
     * 绑定视图id
     */
    private void bindViews(View popupView) {
        mBtn_popup_track_pick_positive = (Button) popupView.findViewById(R.id.btn_popup_track_pick_positive);
        mBtn_popup_track_pick_cancel = (Button) popupView.findViewById(R.id.btn_popup_track_pick_cancel);
        title = (TextView) popupView.findViewById(R.id.tv_track_pick_time_title);


        startTip = (TextView) popupView.findViewById(R.id.tv_popup_track_start_tip);
        endTip = (TextView) popupView.findViewById(R.id.tv_popup_track_end_tip);


        //开始选择时间的时间选择器
        startPicker = (DateTimePicker) popupView.findViewById(R.id.picker_track_popup_start);
        //开始时间默认为当天零点
        Calendar cal = Calendar.getInstance();
        // Zeroing hour and minute moves the default start to the beginning of today; the other
        // fields keep the current time.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        startPicker.setDate(cal.getTimeInMillis());
        startPicker.setOnDatePickerValueChangeListener(new OnDatePickerValueChangeListener() {
            @Override
            public void onDatePickerValueChange(long timeMillions) {
                // Change listeners only log the new value; the chosen times are read from the
                // pickers on confirm.
                CommonUtils.LogKevin("时间选择", "开始的时间:" + CommonUtils.convertDate2String(timeMillions), this);
            }
        });

        //结束选择时间的时间选择器
        endPicker = (DateTimePicker) popupView.findViewById(R.id.picker_track_popup_end);
        //结束默认为当前时间
        Calendar cal2 = Calendar.getInstance();
        // The end defaults to construction time, so untouched pickers give a range from the start
        // of today up to when the popup was built.
        endPicker.setDate(cal2.getTimeInMillis());
        endPicker.setOnDatePickerValueChangeListener(new OnDatePickerValueChangeListener() {


            @Override
            public void onDatePickerValueChange(long timeMillions) {
                CommonUtils.LogKevin("时间选择", "结束的时间:" + CommonUtils.convertDate2String(timeMillions), this);

            }
        });

    }

    /**
     * These setters only change displayed text; they work any time after construction, because
     * bindViews has filled the fields by then.
     */
    public void setPopTitle(String title1) {
        title.setText(title1);

    }

    public void setStartTipString(String string) {
        startTip.setText(string);
    }

    public void setEndTipString(String string) {
        endTip.setText(string);
    }

    public void setPositiveButtonString(String string) {
        mBtn_popup_track_pick_positive.setText(string);
    }
}
