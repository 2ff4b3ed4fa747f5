/*
 * A plain BaseAdapter that shows one text line per ModeLongBean, taken from its getShowLong value,
 * using the item_mode_long row layout. Rows are reused through the holder stored as the view tag,
 * so the layout is inflated and its TextView looked up only when the list has no view to recycle.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.entity.ModeLongBean;

import java.util.List;

public class ModeLongAdapter extends BaseAdapter {

    private List<ModeLongBean> modeLongBeans;
    private Context mContext;

    public ModeLongAdapter(Context context, List<ModeLongBean> datas) {
        mContext = context;
        modeLongBeans = datas;
    }


    @Override
    public int getCount() {
        return modeLongBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return modeLongBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position doubles as the id, so ids do not stay attached to an item when the
        // data list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while inflating or binding is printed and swallowed, and whatever
        // convertView holds at that point is returned.
        try {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_mode_long, null);
                viewHolder = new ViewHolder();
                viewHolder.viewHolderBindRootView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mTvLong.setText(modeLongBeans.get(position).getShowLong());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        private TextView mTvLong;

        private void viewHolderBindRootView(View convertView) {
            mTvLong = (TextView) convertView.findViewById(R.id.tv_long);
        }
    }
}
