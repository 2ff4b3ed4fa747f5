/*
 * Shows a bottom-anchored list of recording options built from the RecordTimePutBean given to
 * show(), and reports the pick through an onRecordTimeChange callback. show() stores the bean and
 * callback before the fragment is added. onCreateDialog then builds the window, and initView
 * copies the bean's type, state, time and flag into fields that setRecordTimeData reads to fill
 * the list. A tapped row is routed by its id: ids 5 and 6 must pass a FunctionType check, ids 3
 * and 4 may open the pay screen instead, and short rows are blocked while auto recording is on. A
 * failed check or a block leaves the dialog open; every other tap dismisses it.
 */
package com.pellerex.zoobii.weight;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.RecordSelectTimeAdapter;
import com.pellerex.zoobii.bean.RecordSelectTimeBean;
import com.pellerex.zoobii.bean.RecordTimePutBean;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.DateUtils;
import com.pellerex.zoobii.utils.FunctionType;

import java.util.ArrayList;
import java.util.List;

public class RecordTimeSelectDialog extends DialogFragment {
    /**
     * Chooses the timed rows: 0 gives the 10, 30 and 60 second rows, and 1 gives the 30 second row
     * plus the 3 and 5 minute rows.
     */
    private int isRecordType = 0;
    /**
     * Stays -1 until initView copies it from the bean. With type 1, states 3 and 5 unlock minute
     * rows, and any state other than 0 or 1 turns on the expiry check.
     */
    private int recordState = -1;
    /**
     * Date string compared with today in setRecordTimeData; when it is empty, no row is marked
     * expired.
     */
    private String recordTime = "";
    private boolean isOkForD3A=false;
    private TextView tvDismiss;
    private ListView mListView;
    /**
     * May be null; every call through it is null-checked, so a missing callback only skips the
     * report.
     */
    private onRecordTimeChange timeChange;
    /**
     * The click listener indexes this by ListView position, so the adapter must show exactly this
     * list in this order.
     */
    private List<RecordSelectTimeBean> timeBeans;
    private RecordSelectTimeAdapter timeAdapter;
    /**
     * Set only by show(). initView and the click listener dereference it, so it must be in place
     * before the dialog is built.
     */
    private RecordTimePutBean mBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (after a rotation or a process restore), the fragment has lost
        // what show() gave it, so it closes instead of showing.
        if (mBean == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup root = (ViewGroup) View.inflate(getActivity(), R.layout.dialog_record_time_select, null);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        initView(dialog);
        return dialog;
    }

    /**
     * Sizes the window as a full-width sheet at the bottom. That step is wrapped in a try, so a
     * failure there does not stop the list from being built.
     */
    private void initView(Dialog dialog) {
        try {
            Window dialogWindow = dialog.getWindow();
            final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These fields must be filled before setRecordTimeData, which reads type, state and time
        // from them rather than from mBean.
        isRecordType = mBean.getIsRecordType();
        recordState = mBean.getRecordState();
        recordTime = mBean.getRecordTime();
        isOkForD3A = mBean.isOkForD3A();
        mListView = dialog.findViewById(R.id.listView);
        tvDismiss = dialog.findViewById(R.id.tv_cancel);
        // Runs after mListView is found, because it sets the adapter on it.
        setRecordTimeData();
        tvDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The branches test the row id, not the position, because one id can sit at
                // different positions: id 1 is row 1 for type 0 but row 0 for type 1.
                if (timeBeans.get(position).getId() == 5) {//音频录像
                    // Unlike the other checks, this one also takes the flag. A false result
                    // returns without dismissing, so the user can pick again.
                    boolean canSetFunction = FunctionType.isAudioRecordingFunction(getContext(), mBean.getDevType(), mBean.getMode(), mBean.getState(), mBean.isOkForD3A());
                    if (!canSetFunction) {
                        return;
                    }
                    if (timeChange != null) {
                        timeChange.onRecordRimeSelect(timeBeans.get(position).getId(), timeBeans.get(position).getRecordTime(), timeBeans.get(position).getTime());
                    }
                } else if (timeBeans.get(position).getId() == 6) {//实时录像
                    boolean canSetFunction = FunctionType.isRecordRealTimeFunction(getContext(), mBean.getDevType(), mBean.getMode(), mBean.getState());
                    if (!canSetFunction) {
                        return;
                    }
                    if (timeChange != null) {
                        timeChange.onRecordRimeSelect(timeBeans.get(position).getId(), timeBeans.get(position).getRecordTime(), timeBeans.get(position).getTime());
                    }
                } else if (timeBeans.get(position).getId() == 3 || timeBeans.get(position).getId() == 4) {//3分钟或5分钟录像
                    // isSelectOk is false for a minute row the state has not unlocked, for example
                    // the 5 minute row when the state is 3. That row goes to the pay screen with
                    // 0, while an unlocked row that has expired goes there with 1.
                    if (timeBeans.get(position).isSelectOk()) {
                        if (timeBeans.get(position).isStaleDated()) {//已过期
                            if (timeChange != null) {
                                timeChange.onRecordPayShowSelect(timeBeans.get(position).getRecordTime(), 1);
                            }
                        } else {
                            // With auto recording on, short recordings are refused: a toast is
                            // shown and the dialog stays open.
                            if (mBean.isAutoRecord()) {
                                CommonUtils.showToast(MyApp.getInstance(), getString(R.string.txt_mode_short_audio_2));
                                return;
                            }
                            boolean canSetFunction = FunctionType.isRecordShortFunction(getContext(), mBean.getDevType(), mBean.getMode(), mBean.getState());
                            if (!canSetFunction) {
                                return;
                            }
                            if (timeChange != null) {
                                timeChange.onRecordRimeSelect(timeBeans.get(position).getId(), timeBeans.get(position).getRecordTime(), timeBeans.get(position).getTime());
                            }
                        }

                    } else {
                        if (timeChange != null) {
                            timeChange.onRecordPayShowSelect(timeBeans.get(position).getRecordTime(), 0);
                        }
                    }
                } else {
                    if (mBean.isAutoRecord()) {
                        CommonUtils.showToast(MyApp.getInstance(), getString(R.string.txt_mode_short_audio_2));
                        return;
                    }
                    boolean canSetFunction = FunctionType.isRecordShortFunction(getContext(), mBean.getDevType(), mBean.getMode(), mBean.getState());
                    if (!canSetFunction) {
                        return;
                    }
                    if (timeChange != null) {
                        timeChange.onRecordRimeSelect(timeBeans.get(position).getId(), timeBeans.get(position).getRecordTime(), timeBeans.get(position).getTime());
                    }
                }
                // Reached after a reported pick or a pay-screen request; each early return above
                // skips it.
                dismiss();
            }
        });
    }

    /**
     * Rebuilds timeBeans from scratch and binds a new adapter over it. All rows share one expiry
     * flag, worked out once before the rows are made.
     */
    private void setRecordTimeData() {
        timeBeans = new ArrayList<>();
        boolean isStaleDated = false;//默认未过期
        // Expiry is checked only for type 1 with a state other than 0 or 1; in every other case,
        // every row carries false.
        if (isRecordType == 1 && (recordState != 0 && recordState != 1)) {
            String data = "";
            if (!TextUtils.isEmpty(recordTime)) {
                data = DateUtils.getTodayDateTime();
                // Both dates go through DateUtils.data_2 and are parsed as integers, so the
                // comparison is numeric. A row is expired only when today's value is strictly
                // greater; an equal value still counts as valid. Integer.valueOf throws
                // NumberFormatException if either result is not a number.
                if (Integer.valueOf(DateUtils.data_2(data)) > Integer.valueOf(DateUtils.data_2(recordTime))) {//当日期/月份>过期时间 已过期
                    isStaleDated = true;
                } else {
                    isStaleDated = false;
                }
            } else {
                isStaleDated = false;
            }

        }
        String second = getString(R.string.new_second);
        String minute_time = getString(R.string.new_minute_time);
        // Any other type adds no timed rows, leaving only the id 5 and id 6 rows.
        switch (isRecordType) {
            case 0:
                timeBeans.add(new RecordSelectTimeBean(0, 10, "10" + second, true, isStaleDated, true));
                timeBeans.add(new RecordSelectTimeBean(1, 30, "30" + second, true, isStaleDated, false));
                timeBeans.add(new RecordSelectTimeBean(2, 60, "60" + second, true, isStaleDated, false));
                break;
            case 1:
                timeBeans.add(new RecordSelectTimeBean(1, 30, "30" + second, true, isStaleDated, true));
                // State 5 makes both minute rows selectable, state 3 only the 3 minute row, and
                // any other state neither.
                if (recordState == 5) {
                    timeBeans.add(new RecordSelectTimeBean(3, 180, "3" + minute_time, true, isStaleDated, false));
                    timeBeans.add(new RecordSelectTimeBean(4, 300, "5" + minute_time, true, isStaleDated, false));
                } else if (recordState == 3) {
                    timeBeans.add(new RecordSelectTimeBean(3, 180, "3" + minute_time, true, isStaleDated, false));
                    timeBeans.add(new RecordSelectTimeBean(4, 300, "5" + minute_time, false, isStaleDated, false));
                } else {
                    timeBeans.add(new RecordSelectTimeBean(3, 180, "3" + minute_time, false, isStaleDated, false));
                    timeBeans.add(new RecordSelectTimeBean(4, 300, "5" + minute_time, false, isStaleDated, false));
                }
                break;
        }
        // The label offers closing when auto recording is on. For this device family the flag must
        // also be true, so with the flag false the open label shows even while recording.
        if (FunctionType.isD3AorD3CDevice(mBean.getDevType())) {//当前设备为D3A设备或D3C设备
            if (mBean.isAutoRecord() && mBean.isOkForD3A()) {
                timeBeans.add(new RecordSelectTimeBean(5, 0, getString(R.string.new_sound_record_close), true, isStaleDated, true));
            } else {
                timeBeans.add(new RecordSelectTimeBean(5, 0, getString(R.string.new_sound_record_open), true, isStaleDated, true));
            }
        } else {
            if (mBean.isAutoRecord()) {
                timeBeans.add(new RecordSelectTimeBean(5, 0, getString(R.string.new_sound_record_close), true, isStaleDated, true));
            } else {
                timeBeans.add(new RecordSelectTimeBean(5, 0, getString(R.string.new_sound_record_open), true, isStaleDated, true));
            }
        }
        // The id 5 and id 6 rows are added for every type, and the real-time row is always last.
        timeBeans.add(new RecordSelectTimeBean(6, 0, getString(R.string.new_real_time_record), true, isStaleDated, true));
        timeAdapter = new RecordSelectTimeAdapter(getActivity(), R.layout.item_mode_long_record, timeBeans);
        mListView.setAdapter(timeAdapter);
    }

    /**
     * Dismisses an earlier showing if this instance is still added. It then stores the bean and
     * callback before super.show, because onCreate and initView read them while the fragment is
     * created.
     */
    public void show(FragmentManager manager, RecordTimePutBean bean, onRecordTimeChange change) {
        if (isAdded()) {
            dismiss();
        }
        mBean = bean;
        timeChange = change;
        super.show(manager, "RecordTimeSelectDialog");
    }

    /**
     * onRecordRimeSelect gets the row's id, its getRecordTime value and its getTime label.
     * onRecordPayShowSelect gets the getRecordTime value and 1 for an expired row or 0 for one not
     * unlocked.
     */
    public interface onRecordTimeChange {
        void onRecordRimeSelect(int longRecord, int recordTime, String time);

        void onRecordPayShowSelect(int recordTime, int time);
    }
}
