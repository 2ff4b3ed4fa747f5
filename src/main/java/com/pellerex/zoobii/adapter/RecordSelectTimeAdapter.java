/*
 * Lists record time options as text rows, greying out those that cannot be picked.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.bean.RecordSelectTimeBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class RecordSelectTimeAdapter extends CommonAdapter<RecordSelectTimeBean> {

    public RecordSelectTimeAdapter(Context context, int layoutId, List<RecordSelectTimeBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, RecordSelectTimeBean item, int position) {
        TextView tvTime = viewHolder.getView(R.id.tv_long);
        tvTime.setText(item.getTime());
        // Not selectable gives grey; selectable with a record time of 180 or 300 gives grey only
        // when stale dated; every other selectable entry is black. For example, recordTime 60 with
        // isSelectOk true is black even if stale dated.
        if (item.isSelectOk()) {
            if (item.getRecordTime() == 180 || item.getRecordTime() == 300) {
                if (item.isStaleDated()) {
                    //永久失效的变灰
                    tvTime.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                } else {
                    tvTime.setTextColor(mContext.getResources().getColor(R.color.color_000000));
                }
            } else {
                tvTime.setTextColor(mContext.getResources().getColor(R.color.color_000000));
            }
        } else {
            tvTime.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }
    }
}
