/*
 * Renders each recharge package as a tile with its price, prefixed with a yen sign, and its name.
 * The selected tile gets the filled background bg_00a4e4_5 with white text and every other tile
 * gets bg_00a4e4_5_2 with dark text; both branches set all three properties so recycled tiles
 * never carry over another item's colours.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.bean.RechargeValueBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class RechargeAdapter extends CommonAdapter<RechargeValueBean> {
    public RechargeAdapter(Context context, int layoutId, List<RechargeValueBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, RechargeValueBean item, int position) {
        LinearLayout llItem = viewHolder.getView(R.id.ll_item);
        TextView tvPrice = viewHolder.getView(R.id.tv_price);
        // The price is concatenated directly, so it appears exactly as the value's string form
        // with no formatting or rounding.
        tvPrice.setText("￥" + item.getPackage_price());
        TextView tvValue = viewHolder.getView(R.id.tv_value);
        tvValue.setText(item.getName());
        if (item.isSelect()) {
            llItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_00a4e4_5));
            tvValue.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
        } else {
            llItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_00a4e4_5_2));
            tvValue.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }
    }
}
