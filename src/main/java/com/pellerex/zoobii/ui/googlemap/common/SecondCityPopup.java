/*
 * Builds a full-screen, focusable popup that holds a one-column list of strings. Tapping a row
 * closes the popup and hands the row to a click listener. A released touch that reaches the root
 * view just closes it. The public constructor adapts that listener to a CityResult callback, and
 * subclasses pass their own listener through the protected one.
 */
package com.pellerex.zoobii.ui.googlemap.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.CityResult;

/**
 * PopupWindow--次级城市选择，选中后回调 result(1, 城市名, "")
 */
public class SecondCityPopup extends PopupWindow {

    public SecondCityPopup(Context context, final String[] cities, final CityResult result) {
        this(context, cities, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (result != null) {
                    // Reports 1, the tapped text and an empty string. The position indexes the
                    // same array the list was built from.
                    result.result(1, cities[position], "");
                }
            }
        });
    }

    /**
     * 全屏的文字列表：点列表以外的区域关闭，点某一行则关闭并回报该行
     */
    protected SecondCityPopup(Context context, String[] texts, final AdapterView.OnItemClickListener onPick) {
        super(context);
        View inflate = View.inflate(context, R.layout.popup_alarm_type, null);
        ListView listView = (ListView) inflate.findViewById(R.id.lv_alarm_type_popup);
        setContentView(inflate);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucent)));
        // Consumes every touch that reaches the root and closes on ACTION_UP, so a tap away from
        // the list rows dismisses the popup.
        inflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.list_item_alarm_type,
                R.id.tv_title_list_item_popup, texts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before onPick runs. onPick is called without a null check,
                // so it must not be null.
                dismiss();
                onPick.onItemClick(parent, view, position, id);
            }
        });
    }
}
