/*
 * Fills each menu row with a label and an icon, both chosen from the MenuListBean's numeric id.
 * The label normally comes from the bean's own menu name, but the item with id 4 gets a wake or
 * sleep label picked by its oneType, so its text follows that field rather than the name.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.entity.MenuListBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class MenuMapAdapter extends CommonAdapter<MenuListBean> {
    public MenuMapAdapter(Context context, int layoutId, List<MenuListBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, MenuListBean item, int position) {
        ImageView ivMenu = viewHolder.getView(R.id.iv_menu_image);
        TextView tvMenu = viewHolder.getView(R.id.tv_menu_name);
        // Id 4 is also the entry drawn with the awaken icon below; oneType 0 and 2 both show the
        // wake text and 1 the sleep text, while any other oneType sets no text here, so a recycled
        // row keeps the label it last showed.
        if (item.getId() == 4) {
            switch (item.getOneType()) {
                case 0:
                    tvMenu.setText(mContext.getString(R.string.new_one_key_wake));
                    break;
                case 1:
                    tvMenu.setText(mContext.getString(R.string.new_one_key_sleep));
                    break;
                case 2:
                    tvMenu.setText(mContext.getString(R.string.new_one_key_wake));
                    break;
            }
        } else {
            // Every id other than 4 uses the bean's menu name unchanged.
            tvMenu.setText(item.getMenuName());
        }
        // The icon is looked up by id alone, independent of the label; ids 1 and 9 share the
        // record icon, and ids outside 0 to 15 set no image, leaving a recycled row's previous
        // icon in place.
        switch (item.getId()) {
            case 0:
                ivMenu.setImageResource(R.drawable.ic_menu_periodic);
                break;
            case 1:
                ivMenu.setImageResource(R.drawable.ic_menu_record);
                break;
            case 2:
                ivMenu.setImageResource(R.drawable.ic_menu_swtich);
                break;
            case 3:
                ivMenu.setImageResource(R.drawable.ic_menu_info);
                break;
            case 4:
                ivMenu.setImageResource(R.drawable.ic_menu_awaken);
                break;
            case 5:
                ivMenu.setImageResource(R.drawable.ic_menu_restart);
                break;
            case 6:
                ivMenu.setImageResource(R.drawable.ic_menu_params);
                break;
            case 7:
                ivMenu.setImageResource(R.drawable.ic_menu_oil_ele);
                break;
            case 8:
                ivMenu.setImageResource(R.drawable.icon_on_timer);
                break;
            case 9:
                ivMenu.setImageResource(R.drawable.ic_menu_record);
                break;
            case 10:
                ivMenu.setImageResource(R.drawable.icon_look_device);
                break;
            case 11:
                ivMenu.setImageResource(R.drawable.icon_switch);
                break;
            case 12:
                ivMenu.setImageResource(R.drawable.icon_menu_1);
                break;
            case 13:
                ivMenu.setImageResource(R.drawable.icon_location_now);
                break;
            case 14:
                ivMenu.setImageResource(R.drawable.icon_check_fault);
                break;
            case 15:
                ivMenu.setImageResource(R.drawable.icon_mile);
                break;

        }

    }
}
