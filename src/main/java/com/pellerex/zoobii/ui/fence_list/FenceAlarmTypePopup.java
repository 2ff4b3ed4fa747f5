/*
 * Shows every FenceAlarmType as a row in the shared full-screen list popup and reports the tapped
 * row back as the matching enum constant.
 */
package com.pellerex.zoobii.ui.fence_list;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.pellerex.zoobii.ui.googlemap.common.SecondCityPopup;

/**
 * PopupWindow--围栏报警类型选择
 */
public class FenceAlarmTypePopup extends SecondCityPopup {

    public FenceAlarmTypePopup(Context context, final OnSelectFenceTypeListener listener) {
        super(context, alarmNames(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // A row position maps straight back to its constant because alarmNames builds
                    // the rows in values() order. With a null listener, a tap only closes the
                    // popup.
                    listener.onSelectFenceType(FenceAlarmType.values()[position]);
                }
            }
        });
    }

    private static String[] alarmNames() {
        FenceAlarmType[] types = FenceAlarmType.values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].getAlarmName();
        }
        return names;
    }
}
