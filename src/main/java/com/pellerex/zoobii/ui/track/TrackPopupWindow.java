/*
 * Shows a full-screen translucent popup that lists devices and reports the tapped one to a
 * DevResult callback. Devices with state 1 come first, then state 2, then all others. The
 * constructor reorders the list through findDevList before building the adapter, so list positions
 * match the list used in the click handler. A touch release on the content view dismisses the
 * popup.
 */
package com.pellerex.zoobii.ui.track;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.DevListAdapter;
import com.pellerex.zoobii.interfas.DevResult;
import com.pellerex.zoobii.proto.User;

import java.util.ArrayList;
import java.util.List;

public class TrackPopupWindow extends PopupWindow {

    private Context mContext;
    private List<User.CardInfo_new> mList;
    private View inflate;
    private DevListAdapter devAdapter;
    public DevResult devResponse;

    /**
     * Buckets filled by findDevList. devOnline ends up holding the merged, ordered list that is
     * also returned.
     */
    List<User.CardInfo_new> devOnline;
    List<User.CardInfo_new> devParking;
    List<User.CardInfo_new> devOffline;

    public TrackPopupWindow(Context context, List<User.CardInfo_new> list, DevResult devResponse) {
        super(context);
        mContext = context;

        // Reordering has to happen before the adapter is created, because item clicks index into
        // mList.
        this.mList = findDevList(list);
        this.devResponse = devResponse;
        /**
         * 通过code 找到布局文件
         */

        inflate = View.inflate(mContext, R.layout.popup_alarm_type, null);
        ListView testLv = (ListView) inflate.findViewById(R.id.lv_alarm_type_popup);
        setContentView(inflate);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.translucent));
        setBackgroundDrawable(dw);

        /**
         * 点击空白地方  区域  后消失  popupwindow显示
         */
        inflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Any ACTION_UP that reaches the root view closes the popup. Returning true
                // consumes every touch the root receives.
                if (action == MotionEvent.ACTION_UP) {
                    TrackPopupWindow.this.dismiss();
                }
                return true;
            }
        });

        /**
         *  listview  item 点击事件
         */
        devAdapter = new DevListAdapter(context, mList);

        testLv.setAdapter(devAdapter);
        testLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then notifies. The result type is always 0, and a null callback
                // only skips the notification.
                TrackPopupWindow.this.dismiss();
                if (devResponse != null) {
                    devResponse.result(0, mList.get(position));
                }
            }
        });

    }

    /**
     * 获取设备分组
     *
     * @param DevInfos
     */
    public List<User.CardInfo_new> findDevList(List<User.CardInfo_new> DevInfos) {
        // Stable partition by state number: order within each group is kept. For example, states
        // [3,1,2,1] come out as the second, fourth, third and first entries. Any state other than
        // 1 or 2 goes last. Each call rebuilds all three fields. The input list must not be null,
        // since the loop iterates it directly.
        devOnline = new ArrayList<User.CardInfo_new>();
        devParking = new ArrayList<User.CardInfo_new>();
        devOffline = new ArrayList<User.CardInfo_new>();
        for (User.CardInfo_new oneCard : DevInfos) {
            int state = oneCard.getSomeinfo().getState().getNumber();
            if (state == 1) {
                devOnline.add(oneCard);
            } else if (state == 2) {
                devParking.add(oneCard);
            } else {
                devOffline.add(oneCard);
            }
        }
        // The returned list is devOnline itself, so after this call that field no longer holds
        // only state-1 entries.
        devOnline.addAll(devParking);
        devOnline.addAll(devOffline);
        return devOnline;
    }


}
