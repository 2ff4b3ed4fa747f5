/*
 * Shows a bottom-anchored dialog listing two duration choices and reports the one the user taps.
 * The constructor sizes the window, then picks the option pair by whether
 * FunctionType.isPowerSavingForThreeMin accepts the device type string, and binds it to the list.
 * A tap sends that row's numeric value and label to the listener, if one is set, then closes the
 * dialog.
 */
package com.pellerex.zoobii.weight;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.blankj.utilcode.util.ScreenUtils;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.ModeLongAdapter;
import com.pellerex.zoobii.entity.ModeLongBean;
import com.pellerex.zoobii.utils.FunctionType;

import java.util.ArrayList;
import java.util.List;

public class SelectModelLongDialog extends Dialog {
    private Context mContext;
    private ListView mListView;
    private ModeLongAdapter mAdapter;
    private List<ModeLongBean> modeLongBeans;
    private onSelectModeLongChange modeLongChange;
    private String devType;

    public SelectModelLongDialog(@NonNull Context context, String dev_ver) {
        super(context, R.style.BottomDialogStyle);
        setContentView(R.layout.dialog_set_mode);
        setCanceledOnTouchOutside(true);
        mContext = context;
        devType = dev_ver;
        initView();
    }

    private void initView() {
        try {
            Window dialogWindow = this.getWindow();
            final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            double size = (long) ScreenUtils.getScreenHeight() / 3.0f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = (int) size;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        modeLongBeans = new ArrayList<>();
        boolean canSetMode = FunctionType.isPowerSavingForThreeMin(devType);
        if (canSetMode) {
            // Each numeric value is the label's duration in seconds: 180 for 3 minutes and 300 for
            // 5, just as the else branch uses 30 and 60.
            modeLongBeans.add(new ModeLongBean(1, 180, "3" + mContext.getString(R.string.data_min)));
            modeLongBeans.add(new ModeLongBean(2, 300, "5" + mContext.getString(R.string.data_min)));
        } else {
            modeLongBeans.add(new ModeLongBean(1, 30, "30" + mContext.getString(R.string.txt_second)));
            modeLongBeans.add(new ModeLongBean(2, 60, "60" + mContext.getString(R.string.txt_second)));
        }
        mListView = findViewById(R.id.listView);
        // The adapter gets this same list, so the click position below indexes the row that was
        // shown.
        mAdapter = new ModeLongAdapter(mContext, modeLongBeans);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int mode_long = modeLongBeans.get(position).getMode_long();
                String showLong = modeLongBeans.get(position).getShowLong();
                if (modeLongChange != null) {
                    modeLongChange.onSelectModeLong(mode_long, showLong);
                }
                // The dialog closes after every tap, even when no listener is registered.
                dismiss();
            }
        });
    }

    public void setSelectModeLongChange(onSelectModeLongChange change) {
        modeLongChange = change;
    }

    public interface onSelectModeLongChange {
        void onSelectModeLong(int mode_long, String showLong);
    }
}
