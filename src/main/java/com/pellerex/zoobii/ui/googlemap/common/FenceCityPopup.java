/*
 * Shows a full-screen translucent popup listing the "provincial" value of each entry in a JSON
 * array, and reports the picked entry through a CityResult callback. The constructor inflates the
 * layout, wires the list to an inner adapter over the public city array, and installs two dismiss
 * paths: a touch release on the background, or an item click that also fires the callback.
 */
package com.pellerex.zoobii.ui.googlemap.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.CityResult;

import org.json.JSONArray;

/**
 * PopupWindow--城市选择
 */
public class FenceCityPopup extends PopupWindow {

    /**
     * Each element must be a JSON object; the adapter and click handler read it by position each
     * time, so replacing this field changes what later calls show and report.
     */
    public JSONArray city;
    private Context mContext;
    private View inflate;
    private CityResult resultCity;
    private int state;

    /**
     * The popup covers the whole parent (MATCH_PARENT both ways), so the translucent area around
     * the list acts as the tap-to-close backdrop.
     */
    @SuppressWarnings("deprecation")
    public FenceCityPopup(Context context, JSONArray city, CityResult result) {
        super(context);
        mContext = context;
        this.city = city;
        resultCity = result;

        // 将自定义布局转为view给了PopupWindow
        inflate = View.inflate(mContext, R.layout.popup_alarm_type, null);
        ListView listView = (ListView) inflate
                .findViewById(R.id.lv_alarm_type_popup);
        // 设置PopupWindow弹出窗体的内容和宽高
        setContentView(inflate);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Focusable lets the popup take key and touch input, such as Back, ahead of the window
        // beneath it.
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
                R.color.translucent));
        this.setBackgroundDrawable(dw);
        // Returning true consumes every touch that reaches the background view; only the release
        // dismisses, so a press that starts here and ends elsewhere leaves the popup open.
        inflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    FenceCityPopup.this.dismiss();
                }
                return true;
            }
        });
        listView.setAdapter(new MyAdapter());
        // Dismisses before calling back, then passes 0 with the entry's "provincial" and
        // "municipal" strings; optString gives "" when a key is absent.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                FenceCityPopup.this.dismiss();
                if (resultCity != null) {
                    resultCity.result(0, city.optJSONObject(position).optString("provincial"), city.optJSONObject(position).optString("municipal"));
                }
            }
        });

    }


    /**
     * Row count and rows come straight from the city array at call time, with position used as the
     * id.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return city.length();
        }

        @Override
        public Object getItem(int position) {
            return city.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a new view is inflated only when none is passed in, and its
            // TextView is cached in the tag so reuse skips findViewById.
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.list_item_alarm_type, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.tv_title_list_item_popup);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.title.setText(city.optJSONObject(position).optString("provincial")
            );
            return convertView;
        }

    }

    class ViewHolder {
        TextView title;
    }

}
