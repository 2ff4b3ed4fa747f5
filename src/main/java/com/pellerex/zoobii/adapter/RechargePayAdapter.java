/*
 * Shows each payment option as an icon plus name, marking the chosen one by background alone:
 * bg_00a4e4_5_2 when selected and bg_ffffff_5 otherwise.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.bean.RechargePayBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class RechargePayAdapter extends CommonAdapter<RechargePayBean> {
    public RechargePayAdapter(Context context, int layoutId, List<RechargePayBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, RechargePayBean item, int position) {
        LinearLayout llPay = viewHolder.getView(R.id.ll_pay);
        ImageView ivPay = viewHolder.getView(R.id.iv_pay);
        ivPay.setImageResource(item.getDrawableId());
        viewHolder.setText(R.id.tv_pay, item.getName());
        // Selection is read from the bean on every bind, so changing the chosen option means
        // updating the beans and having the rows bound again.
        if (item.isSelect()) {
            llPay.setBackground(mContext.getResources().getDrawable(R.drawable.bg_00a4e4_5_2));
        } else {
            llPay.setBackground(mContext.getResources().getDrawable(R.drawable.bg_ffffff_5));
        }
    }
}
