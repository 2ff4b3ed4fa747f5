/*
 * Shows and edits one device's scheduled on/off timer. The screen has a month calendar, a
 * three-way repeat mode, start and end time pickers, and open/close buttons. Startup fills the
 * pickers with the current time, then fetches the device's timer (request 31); that reply sets the
 * mode, the selected days, the times and the isAdd/isOpen flags. Open and close send
 * AllRequestData.addOnTimeShut under request 30, and a successful reply triggers a fresh fetch.
 * Every request method cancels the previous allRequest first, and a single listener routes replies
 * by request id.
 */
package com.pellerex.zoobii.ui.perion_location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.ToastUtils;
import com.pellerex.zoobii.view.haibin.Calendar;
import com.pellerex.zoobii.view.haibin.CalendarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current timer settings in its fields. The time labels, not the pickers, supply the
 * "HH:mm" strings that are sent.
 */
public class OnTimerActivity extends BaseActivity {
    private ImageView imgLastMonth = null;
    private ImageView imgNextMonth = null;
    private TextView txtCurrentDay = null;

    private CalendarView calendarView = null;

    private LinearLayout lEveryDay = null;
    private ImageView imgEveryDay = null;
    private TextView txtEveryDay = null;

    private LinearLayout lEveryMonth = null;
    private ImageView imgEveryMonth = null;
    private TextView txtEveryMonth = null;

    private LinearLayout lMonth = null;
    private ImageView imgMonth = null;
    private TextView txtMonth = null;

    private TextView txtStartTime = null;
    private TimePicker tpStartTime = null;

    private TextView txtEndTime = null;
    private TimePicker tpEndTime = null;

    private TextView txtOpen = null;
    private TextView txtClose = null;

    /**
     * True when the last fetch reported at least one timer entry. updateUI reads it to choose
     * which of open/close is enabled, and requestAddOnTimeShut reads it to force mFlag to 2.
     */
    private boolean isOpen = false;
    /**
     * Repeat mode, sent as-is to the device: 0 every day, 1 every month, 2 this month, following
     * the labels in updateState. updateState resets any other value to 0.
     */
    private int tmpStateValue = 0;

    /**
     * The one in-flight request. It is replaced, after cancelling the old one, each time a request
     * is sent.
     */
    private AllRequest allRequest;
    /**
     * True until a fetch reply carries a mode. The open button then sends an add (mFlag 0) instead
     * of a modify (mFlag 1).
     */
    private boolean isAdd = true;
    /**
     * Operation code passed to addOnTimeShut: 0 add, 1 modify, 2 whenever isOpen is true when
     * requestAddOnTimeShut runs.
     */
    private int mFlag;
    private boolean isRestrict = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_timer);
        super.init(getString(R.string.txt_time_timer_title), false, "");
        // Writes false under the "activity_status" preference key before the views are built.
        CommonUtils.setPreferences("activity_status", false);
        initView();
    }

    private void initView() {
        imgLastMonth = (ImageView)findViewById(R.id.id_last_month);
        imgNextMonth = (ImageView)findViewById(R.id.id_next_month);
        txtCurrentDay = (TextView)findViewById(R.id.id_current);
        calendarView = (CalendarView)findViewById(R.id.id_calendarView);

        lEveryDay = (LinearLayout)findViewById(R.id.id_every_day);
        imgEveryDay = (ImageView)findViewById(R.id.id_every_day_img);
        txtEveryDay = (TextView)findViewById(R.id.id_every_day_txt);

        lEveryMonth = (LinearLayout)findViewById(R.id.id_every_month);
        imgEveryMonth = (ImageView)findViewById(R.id.id_every_month_img);
        txtEveryMonth = (TextView)findViewById(R.id.id_every_month_txt);

        lMonth = (LinearLayout)findViewById(R.id.id_month);
        imgMonth = (ImageView)findViewById(R.id.id_month_img);
        txtMonth = (TextView)findViewById(R.id.id_month_txt);

        txtStartTime = (TextView)findViewById(R.id.id_start_time);
        txtEndTime = (TextView)findViewById(R.id.id_end_time);

        tpStartTime = (TimePicker)findViewById(R.id.id_start);
        tpEndTime = (TimePicker)findViewById(R.id.id_end);
        // Blocking descendant focus keeps the pickers' inner number fields from taking focus, so
        // times change only through the spinners.
        tpStartTime.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        tpEndTime.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        txtOpen = (TextView)findViewById(R.id.id_open);
        txtClose = (TextView)findViewById(R.id.id_close);

        // Each mode button sets the mode, clears every selected day so days picked under another
        // mode don't carry over, and restyles the three buttons.
        lEveryDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tmpStateValue = 0;
                calendarView.clearMultiSelect();
                updateState();
            }
        });

        lEveryMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tmpStateValue = 1;
                calendarView.clearMultiSelect();
                updateState();
            }
        });

        lMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tmpStateValue = 2;
                calendarView.clearMultiSelect();
                updateState();
            }
        });

        imgLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.scrollToPre();
            }
        });

        imgNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.scrollToNext();
            }
        });

        // On a month change, the header shows year-month plus the view's current day, and any
        // selected day outside the newly shown month is deselected. Example: with day 10 of month
        // 5 and day 3 of month 6 selected, scrolling to month 6 removes only the first.
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                txtCurrentDay.setText(String.format("%04d-%02d-%02d", year, month, calendarView.getCurDay()));
                List<Calendar> calendarList = calendarView.getMultiSelectCalendars();
                // Removals are collected first and applied after the loop, so the list returned by
                // getMultiSelectCalendars is not changed while it is being iterated.
                List<Calendar> calendarListTmp = new ArrayList<>();
                if (calendarList != null) {
                    for(com.pellerex.zoobii.view.haibin.Calendar item:calendarList) {
                        if (item.getYear() == year && item.getMonth() == month) continue;
                        calendarListTmp.add(item);
                    }
                }
                for(com.pellerex.zoobii.view.haibin.Calendar item:calendarListTmp) {
                    calendarView.removeMultiSelect(item);
                }
            }
        });

        calendarView.setOnCalendarMultiSelectListener(new CalendarView.OnCalendarMultiSelectListener() {

            @Override
            public void onCalendarMultiSelectOutOfRange(Calendar calendar) {

            }

            @Override
            public void onMultiSelectOutOfSize(Calendar calendar, int maxSize) {

            }

            // Enforces per-mode selection rules by undoing a tap right after it lands. Mode 2
            // keeps only days in the current month from today on. Mode 0 rejects every tap. Mode 1
            // keeps any day.
            @Override
            public void onCalendarMultiSelect(Calendar calendar, int curSize, int maxSize) {
                if (tmpStateValue == 2) {  //按月设置闹钟
                    // java.util.Calendar months are 0-based, so 1 is added before comparing with
                    // the view's month. The year is not compared.
                    int currentMonth = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
                    if (calendar.getMonth() != currentMonth) {
                        calendarView.removeMultiSelect(calendar);
                        ToastUtils.show(getString(R.string.txt_current_month));
                    } else {   //取当前天 将当前天数大于的天点亮
                        // Example: if today is day 15 of month 6, tapping day 20 is kept, tapping
                        // day 10 is removed with a hint, and any day of month 7 was already
                        // rejected above.
                        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
                        if (calendar.getDay() < today) {
                            calendarView.removeMultiSelect(calendar);
                            ToastUtils.show(getString(R.string.txt_current_day));
                        }
                    }
                } else if(tmpStateValue == 0) {
                    calendarView.removeMultiSelect(calendar);
                    ToastUtils.show(getString(R.string.txt_every_day));
                }
            }
        });

        // Mirrors each picker change into its label as zero-padded "HH:mm", for example 8 and 5
        // become "08:05". The label is what gets sent, so it must follow the picker.
        tpStartTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i1) {
                txtStartTime.setText(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
            }
        });

        tpEndTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i1) {
                txtEndTime.setText(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
            }
        });

        // Asks for confirmation, then either adds a timer (no existing config, mFlag 0) or
        // modifies it (mFlag 1). Both paths reach the same request 30.
        txtOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(OnTimerActivity.this);
                builder1.setTitle(getString(R.string.tip));
                builder1.setMessage(getString(R.string.txt_confirm_ontime_open));
                builder1.setPositiveButton(getString(R.string.new_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if (isAdd) {
                                    mFlag = 0;
                                    requestAddOnTimeShut(false);
                                } else {
                                    mFlag = 1;
                                    requestModifyOnTimeShut();
                                }
                            }
                        });
                builder1.setNegativeButton(getString(R.string.new_cancel), null);
                AlertDialog dialog = builder1.create();
                dialog.show();

                // AlertDialog only creates its buttons during show(), so getButton must come after
                // dialog.show(). setAllCaps(false) keeps the button labels in their written case.
                Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                ok.setAllCaps(false);
                Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                cancel.setAllCaps(false);
            }
        });

        // Close sends the add request with isClose true, which carries no timer entry and an empty
        // day list.
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(OnTimerActivity.this);
                builder1.setTitle(getString(R.string.tip));
                builder1.setMessage(getString(R.string.txt_confirm_ontime_close));
                builder1.setPositiveButton(getString(R.string.new_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                requestAddOnTimeShut(true);
                            }
                        });
                builder1.setNegativeButton(getString(R.string.new_cancel), null);
                AlertDialog dialog = builder1.create();
                dialog.show();

                Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                ok.setAllCaps(false);
                Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                cancel.setAllCaps(false);
            }
        });

        // 24-hour mode keeps picker hours in 0–23, matching the "HH" part that processOnTimeShut
        // parses back into them.
        tpStartTime.setIs24HourView(true);
        tpEndTime.setIs24HourView(true);

        // Both times start at the current minute. An unchanged save therefore hits the equal-times
        // check and is refused.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        txtStartTime.setText(String.format("%02d:%02d", calendar.get(java.util.Calendar.HOUR_OF_DAY), calendar.get(java.util.Calendar.MINUTE)));
        txtEndTime.setText(String.format("%02d:%02d", calendar.get(java.util.Calendar.HOUR_OF_DAY), calendar.get(java.util.Calendar.MINUTE)));
        tpStartTime.setCurrentHour(calendar.get(java.util.Calendar.HOUR_OF_DAY));
        tpStartTime.setCurrentMinute(calendar.get(java.util.Calendar.MINUTE));
        tpEndTime.setCurrentHour(calendar.get(java.util.Calendar.HOUR_OF_DAY));
        tpEndTime.setCurrentMinute(calendar.get(java.util.Calendar.MINUTE));

        // The calendar is moved to the current month and the buttons are styled with the defaults
        // before the fetch. The fetch reply may then overwrite them.
        calendarView.scrollToCurrent();
        updateUI();
        updateState();

        // The fetch runs last because its reply writes into the views set up above.
        requestOnTimeShut();
    }

    /**
     * Highlights the selected mode with the select circle and blue text and greys the other two.
     * An out-of-range mode falls back to 0 and is styled as every day.
     */
    private void updateState() {
        if (tmpStateValue == 0) {  //每日
            imgEveryDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_select));
            txtEveryDay.setTextColor(getResources().getColor(R.color.colorBlue));
            imgEveryMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_gray));
            txtEveryMonth.setTextColor(getResources().getColor(R.color.colorGrayA));
            imgMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_gray));
            txtMonth.setTextColor(getResources().getColor(R.color.colorGrayA));
        } else if (tmpStateValue == 1) {  //每月
            imgEveryDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_gray));
            txtEveryDay.setTextColor(getResources().getColor(R.color.colorGrayA));
            imgEveryMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_select));
            txtEveryMonth.setTextColor(getResources().getColor(R.color.colorBlue));
            imgMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_gray));
            txtMonth.setTextColor(getResources().getColor(R.color.colorGrayA));
        } else if (tmpStateValue == 2) {  //月
            imgEveryDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_gray));
            txtEveryDay.setTextColor(getResources().getColor(R.color.colorGrayA));
            imgEveryMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_gray));
            txtEveryMonth.setTextColor(getResources().getColor(R.color.colorGrayA));
            imgMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_select));
            txtMonth.setTextColor(getResources().getColor(R.color.colorBlue));
        } else {
            tmpStateValue = 0;
            imgEveryDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_select));
            txtEveryDay.setTextColor(getResources().getColor(R.color.colorBlue));
            imgEveryMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_gray));
            txtEveryMonth.setTextColor(getResources().getColor(R.color.colorGrayA));
            imgMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_gray));
            txtMonth.setTextColor(getResources().getColor(R.color.colorGrayA));
        }
    }

    /**
     * Exactly one of open/close is enabled. The disabled one gets a fully transparent background
     * (alpha 0) and dark text, and the enabled one a fully opaque background (alpha 255) and white
     * text.
     */
    private void updateUI() {
        if (isOpen) {
            txtOpen.getBackground().setAlpha(0);
            txtOpen.setTextColor(getResources().getColor(R.color.colorBlackA));
            txtOpen.setEnabled(false);

            txtClose.getBackground().setAlpha(255);
            txtClose.setTextColor(getResources().getColor(R.color.colorWhite));
            txtClose.setEnabled(true);
        } else {
            txtOpen.setEnabled(true);
            txtOpen.getBackground().setAlpha(255);
            txtOpen.setTextColor(getResources().getColor(R.color.colorWhite));

            txtClose.setEnabled(false);
            txtClose.getBackground().setAlpha(0);
            txtClose.setTextColor(getResources().getColor(R.color.colorBlackA));
        }
    }

    /**
     * Sends request 30. When opening (isClose false) it first validates the days and times and
     * builds one timer entry. When closing it skips validation and sends no timer and no days.
     */
    private void requestAddOnTimeShut(boolean isClose) {
        if(!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        }else {
            // This stays empty in mode 0 and when closing, so no days are sent.
            List<com.pellerex.zoobii.view.haibin.Calendar> calendarList = new ArrayList<>();
            ArrayList<UserQuick.TimerInfo> timerInfoArrayList = new ArrayList<>();
            if (!isClose) {
                // Modes 1 and 2 need at least one selected day, otherwise a hint is shown and
                // nothing is sent.
                if (tmpStateValue != 0) {
                    calendarList = calendarView.getMultiSelectCalendars();
                    if (calendarList == null || calendarList.size() <= 0) {
                        ToastUtils.show(getString(R.string.txt_select_day));
                        return;
                    }
                }

                if (tpEndTime.getCurrentHour()>tpStartTime.getCurrentHour() || tpEndTime.getCurrentMinute() <= tpStartTime.getCurrentMinute()){

                }
                // Only an exact match of hour and minute stops the request. Integer values are
                // compared with equals because they are boxed.
                if (tpEndTime.getCurrentHour().equals(tpStartTime.getCurrentHour()) && tpEndTime.getCurrentMinute().equals(tpStartTime.getCurrentMinute())) {
                    ToastUtils.show(getString(R.string.txt_end_gt_current_hint));
                    return;
                }

                // Start and end come from the label text, for example "07:30" and "22:00", not
                // from the pickers.
                timerInfoArrayList.add(UserQuick.TimerInfo.newBuilder().setStart(txtStartTime.getText().toString().trim())
                        .setEnd(txtEndTime.getText().toString().trim()).build());
            }
            // The waiting dialog is dismissed in fbAllListener, on success or failure.
            showWaitingDialog(OnTimerActivity.this,getResources().getString(R.string.txt_set_params));
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            // Only day-of-month numbers are sent, and month and year are dropped. Selected days 3
            // and 17 become [3, 17].
            ArrayList<Integer> arrayList = new ArrayList<>();
            for(com.pellerex.zoobii.view.haibin.Calendar item:calendarList){
                arrayList.add(item.getDay());
            }
            // While a timer is on, the flag becomes 2 whatever the caller set. This is what a
            // close press sends, because close is enabled only when isOpen is true.
            if(isOpen){
                mFlag = 2;
            }
            allRequest = new AllRequest();
            // Id 30 is the id the listener routes to processAddOnTimeShut.
            allRequest.setAllListener(30, fbAllListener);
            allRequest.requestWithPackage2(AllRequestData.addOnTimeShut(MyApp.getInstance().getCurrentDevice().getImei(),  timerInfoArrayList, tmpStateValue, arrayList, mFlag));
        }
    }

    /**
     * Fetches the device's timer config under id 31, which the listener routes to
     * processOnTimeShut. It also cancels any running request.
     */
    private void requestOnTimeShut() {
        if(!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        }else {
            showWaitingDialog(OnTimerActivity.this,getResources().getString(R.string.txt_progress_get));
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            allRequest.setAllListener(31, fbAllListener);
            allRequest.requestWithPackage2(AllRequestData.requestOnTimeShut(MyApp.getInstance().getCurrentDevice().getImei()));
        }
    }

    /**
     * Applies the same day and time checks as the opening path of requestAddOnTimeShut and sends
     * the same request 30. It always sends one timer entry, and it uses the caller's mFlag without
     * the isOpen override.
     */
    private void requestModifyOnTimeShut() {
        if(!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        }else {
            List<com.pellerex.zoobii.view.haibin.Calendar> calendarList = new ArrayList<>();
            if (tmpStateValue != 0) {
                calendarList = calendarView.getMultiSelectCalendars();
                if (calendarList == null || calendarList.size() <= 0) {
                    ToastUtils.show(getString(R.string.txt_select_day));
                    return;
                }
            }

            // As above, only identical start and end times are rejected before sending.
            if (tpEndTime.getCurrentHour()>tpStartTime.getCurrentHour() || tpEndTime.getCurrentMinute() <= tpStartTime.getCurrentMinute()){

            }
            if(tpEndTime.getCurrentHour().equals(tpStartTime.getCurrentHour())  && tpEndTime.getCurrentMinute().equals(tpStartTime.getCurrentMinute())) {
                ToastUtils.show(getString(R.string.txt_end_gt_current_hint));
                return;
            }

            showWaitingDialog(OnTimerActivity.this,getResources().getString(R.string.txt_set_params));
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            ArrayList<UserQuick.TimerInfo> timerInfoArrayList = new ArrayList<>();
            timerInfoArrayList.add(UserQuick.TimerInfo.newBuilder().setStart(txtStartTime.getText().toString().trim())
                    .setEnd(txtEndTime.getText().toString().trim()).build());

            // Converts the selected days to day-of-month numbers. In mode 0 the list is empty.
            ArrayList<Integer> arrayList = new ArrayList<>();
            for(com.pellerex.zoobii.view.haibin.Calendar item:calendarList){
                arrayList.add(item.getDay());
            }

            allRequest = new AllRequest();
            allRequest.setAllListener(30, fbAllListener);
            allRequest.requestWithPackage2(AllRequestData.addOnTimeShut(MyApp.getInstance().getCurrentDevice().getImei(),  timerInfoArrayList, tmpStateValue, arrayList, mFlag));
        }
    }

    /**
     * 处理设置定时器开关返回返回
     * @param data
     */
    private void processAddOnTimeShut(byte[] data) {
        // A response code of 0 shows success and re-fetches, so isOpen, isAdd and the displayed
        // settings follow the device's stored state.
        try {
            UserQuick.Response2 resetResponse = UserQuick.Response2.parseFrom(data);
            if (resetResponse.getCode().getNumber() == 0) {
                ToastUtils.show(getString(R.string.txt_set_success));
                requestOnTimeShut();
            } else {
                // A nonzero code is turned into a message by FBConstants.getErrorText. A parse
                // failure is only printed and leaves the screen as it was.
                CommonUtils.showToast(OnTimerActivity.this, FBConstants.getErrorText(resetResponse.getCode().getNumber()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理定时器回调
     */
    private void processOnTimeShut(byte[] data) {
        // On code 0, it rebuilds the selection and flags from the reply. When a mode is present,
        // it sets the mode, the days and, from the first timer entry, the times. When no mode is
        // present, it falls back to "add" with every-day mode and current times.
        try {
            UserQuick.GetTimerSwitchResponse responseGetTimerSwitch = UserQuick.GetTimerSwitchResponse.parseFrom(data);
            // success
            if (responseGetTimerSwitch.getCode().getNumber() == 0) {
                // Old selections are cleared first so that only the device's days remain marked.
                calendarView.clearMultiSelect();
                if (responseGetTimerSwitch.hasMode()) {
                    // A stored mode means a config exists, so the next open sends a modify.
                    isAdd = false;
                    tmpStateValue = responseGetTimerSwitch.getMode();
                    int year = calendarView.getCurYear();
                    int month = calendarView.getCurMonth();
                    // Returned days are placed in the year and month the calendar reports as
                    // current. Days [5, 12] with month 6 become the 5th and 12th of month 6.
                    for(int i=0; i<responseGetTimerSwitch.getDaysCount(); i++) {
                        calendarView.putMultiSelect(getCalendar(year, month, responseGetTimerSwitch.getDaysList().get(i)));
                    }
                    if(responseGetTimerSwitch.getTimerCount() > 0) {
                        isOpen = true;
                        // Only the first timer entry is read. Its "HH:mm" strings are split at the
                        // colon for the pickers, so "08:30" sets hour 8 and minute 30.
                        UserQuick.TimerInfo timerInfo = responseGetTimerSwitch.getTimerList().get(0);
                        txtStartTime.setText(timerInfo.getStart());
                        txtEndTime.setText(timerInfo.getEnd());
                        // A string without a colon or with non-numeric parts throws. The catch
                        // below only prints it, leaving the pickers partly updated.
                        String[] strStart = timerInfo.getStart().split(":");
                        tpStartTime.setCurrentHour(Integer.valueOf(strStart[0]));
                        tpStartTime.setCurrentMinute(Integer.valueOf(strStart[1]));
                        String[] strEnd = timerInfo.getEnd().split(":");
                        tpEndTime.setCurrentHour(Integer.valueOf(strEnd[0]));
                        tpEndTime.setCurrentMinute(Integer.valueOf(strEnd[1]));
                    } else {
                        // With a mode but no timer entries the timer counts as off, while isAdd
                        // stays false so open still sends a modify.
                        isOpen = false;
                    }
                } else {
                    // With no stored config the screen returns to its startup defaults: add mode,
                    // every day, timer off and both times at now.
                    tmpStateValue = 0;
                    isAdd = true;
                    isOpen = false;

                    java.util.Calendar calendar = java.util.Calendar.getInstance();
                    txtStartTime.setText(String.format("%02d:%02d", calendar.get(java.util.Calendar.HOUR_OF_DAY), calendar.get(java.util.Calendar.MINUTE)));
                    txtEndTime.setText(String.format("%02d:%02d", calendar.get(java.util.Calendar.HOUR_OF_DAY), calendar.get(java.util.Calendar.MINUTE)));

                    // The labels are parsed back to set the pickers, so labels and pickers hold
                    // the same hour and minute.
                    String[] strStart = txtStartTime.getText().toString().split(":");
                    tpStartTime.setCurrentHour(Integer.valueOf(strStart[0]));
                    tpStartTime.setCurrentMinute(Integer.valueOf(strStart[1]));
                    String[] strEnd = txtEndTime.getText().toString().split(":");
                    tpEndTime.setCurrentHour(Integer.valueOf(strEnd[0]));
                    tpEndTime.setCurrentMinute(Integer.valueOf(strEnd[1]));
                }

                // Buttons and mode styling are refreshed only after all flags above are settled.
                updateUI();
                updateState();
            } else {
                CommonUtils.showToast(OnTimerActivity.this, FBConstants.getErrorText(responseGetTimerSwitch.getCode().getNumber()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a calendar cell from year, month and day only, as used for putMultiSelect.
     */
    private com.pellerex.zoobii.view.haibin.Calendar getCalendar(int year, int month, int day) {
        com.pellerex.zoobii.view.haibin.Calendar calendar = new com.pellerex.zoobii.view.haibin.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /**
     * Shared callback for every request. Each outcome dismisses the waiting dialog. Id 30 goes to
     * the set-result handler, id 31 to the fetch handler, and other ids are ignored.
     */
    FBAllListener fbAllListener = new FBAllListener() {

        @Override
        public void onSuccessedResponse(int requestID, byte[] reponseDatas) {
            dismissWaitingDialog();
            switch (requestID) {
                case 30:             //设置定时器开关
                    processAddOnTimeShut(reponseDatas);
                    break;
                case 31:
                    processOnTimeShut(reponseDatas);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailResponse(String error) {
            // On failure the error text is shown as a toast, and the flags and selections stay as
            // they were.
            dismissWaitingDialog();
            CommonUtils.showToast(OnTimerActivity.this, error);
        }
    };
}
