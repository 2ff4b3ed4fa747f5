/*
 * Shows one operation log entry per row: the IMEI, the account, the time converted by
 * FBConstants.chinaTimeZoneToLocal, and a description derived from the remarks text. The
 * description depends on the type of the device currently selected in MyApp, read fresh on each
 * bind, so the same record can read differently after the current device changes.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class OperatingRecordAdapter extends CommonAdapter<User.OperateInfo> {
    public OperatingRecordAdapter(Context context, int layoutId, List<User.OperateInfo> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, User.OperateInfo item, int position) {
        viewHolder.setText(R.id.id_plate, item.getImei());
        String timeNow = FBConstants.chinaTimeZoneToLocal(item.getTime());
        viewHolder.setText(R.id.id_time, timeNow);
        viewHolder.setText(R.id.id_account, item.getAccount());
        String remarks = item.getRemarks();

        String callRollModePrompt = "设置点名模式";

        String setPowerMode = "设置省电模式";

        String commonUseMode = mContext.getString(R.string.txt_set_common_use_mode);
        String superCallRollMode = mContext.getString(R.string.txt_set_super_call_the_roll_mode);

        // Stays empty when no device is current; upper-casing lets a lower-case type such as
        // "sk7a" match the comparisons below.
        String devVerTmp = "";
        if (MyApp.getInstance().getCurrentDevice() != null) {
            devVerTmp = MyApp.getInstance().getCurrentDevice().getDevType().toUpperCase();
        }
        // With no current device type, a roll-call remark is replaced by the super roll-call text,
        // the same handling as the listed device family further down.
        if (TextUtils.isEmpty(devVerTmp)) {
            if (remarks.contains(callRollModePrompt)) {
                viewHolder.setText(R.id.id_info, superCallRollMode);
            } else {
                viewHolder.setText(R.id.id_info, remarks);
            }
        } else if (devVerTmp.equals("SK7A")) {
            if (remarks.contains(setPowerMode)) {
                // Keeps everything after the first prompt-length characters, so a remark made of
                // the power-mode prompt followed by a suffix becomes commonUseMode followed by
                // that same suffix.
                String time = remarks.substring("设置省电模式".length());
                viewHolder.setText(R.id.id_info, commonUseMode + time);
            } else if (remarks.contains(callRollModePrompt)) {
                viewHolder.setText(R.id.id_info, mContext.getString(R.string.txt_set_call_the_roll_mode));
            } else {
                viewHolder.setText(R.id.id_info, remarks);
            }
        } else if (devVerTmp.equals("SK7X") || devVerTmp.equals("M2") || devVerTmp.equals("M1") || devVerTmp.equals("LW1") || devVerTmp.equals("SK7L") || devVerTmp.equals("SK7_1") || devVerTmp.equals("X2") || devVerTmp.equals("C6")) {
            if (remarks.contains(callRollModePrompt)) {
                viewHolder.setText(R.id.id_info, superCallRollMode);
            } else {
                viewHolder.setText(R.id.id_info, remarks);
            }
        } else {
            // Any other device type shows the remarks unchanged.
            viewHolder.setText(R.id.id_info, remarks);
        }
    }
}
