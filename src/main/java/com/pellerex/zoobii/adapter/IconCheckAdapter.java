/*
 * Binds each CutIconBean to a list row, showing its name and image resource, and shows the
 * selection mark only for items flagged as selected.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.bean.CutIconBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class IconCheckAdapter extends CommonAdapter<CutIconBean> {
    public IconCheckAdapter(Context context, int layoutId, List<CutIconBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, CutIconBean item, int position) {
        viewHolder.setText(R.id.tv_icon_name, item.getName());

        ImageView ivIcon = viewHolder.getView(R.id.iv_icon);
        ImageView ivSelect = viewHolder.getView(R.id.iv_select);
        ivIcon.setImageResource(item.getImageId());
        // GONE takes the mark out of the layout entirely, and both branches must set visibility
        // because rows are recycled and would otherwise keep the previous item's mark.
        if (item.isSelect()) {
            ivSelect.setVisibility(View.VISIBLE);
        } else {
            ivSelect.setVisibility(View.GONE);
        }
    }
}
