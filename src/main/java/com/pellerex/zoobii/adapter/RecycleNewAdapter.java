/*
 * Shows each device in the recycle list with its IMEI, device type, freeze time and account, plus
 * a checkbox. Ticking is not stored here: a click only reports the row position to the registered
 * onRecyclerDeviceChange listener, and the box is reset from item.isCheck() on every bind, so the
 * listener must update the model for a tick to persist.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.pellerex.zoobii.DataModel.RecycleModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class RecycleNewAdapter extends CommonAdapter<RecycleModel> {
    public RecycleNewAdapter(Context context, int layoutId, List<RecycleModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, final RecycleModel item, final int position) {
        CheckBox checkBox = viewHolder.getView(R.id.recycle_item_cbCheck);
        viewHolder.setText(R.id.recycle_item_tvName, "IMEI:" + item.getRecycleCar().getDevId());
        String devVer = "";
        // A version of exactly "-" is shown as is; "-".split("-") yields an empty array, so
        // indexing [0] would throw.
        if (item.getRecycleCar().getDevVer().equals("-")) {
            devVer = item.getRecycleCar().getDevVer();
            viewHolder.setText(R.id.recycle_item_tvGroupName, MyApp.getInstance().getString(R.string.equipment_type) + ":" + devVer);
        } else {
            // Takes the part before the first dash and, if it contains "_P", keeps only the part
            // before the first underscore and appends the update-version label: for example
            // "SK7_P-2" becomes "SK7" followed by that label.
            devVer = item.getRecycleCar().getDevVer().split("-")[0];
            if (devVer.contains("_P")) {
                devVer = devVer.split("_")[0];
                viewHolder.setText(R.id.recycle_item_tvGroupName, MyApp.getInstance().getString(R.string.equipment_type) + ":" + devVer + MyApp.getInstance().getString(R.string.new_update_version));
            } else {
                viewHolder.setText(R.id.recycle_item_tvGroupName, MyApp.getInstance().getString(R.string.equipment_type) + ":" + devVer);
            }
        }
        viewHolder.setText(R.id.recycle_item_tvFreezTime, MyApp.getInstance().getString(R.string.new_freen_time) + ":" + item.getRecycleCar().getFreezetime());
        viewHolder.setText(R.id.recycle_item_tvOperation, item.getRecycleCar().getAccount());
        checkBox.setChecked(item.isCheck());

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setRecyclerDeviceChange has been called.
                if (deviceChange != null) {
                    deviceChange.onRecyclerDevice(position);
                }
            }
        });
    }

    private onRecyclerDeviceChange deviceChange;

    public void setRecyclerDeviceChange(onRecyclerDeviceChange onRecyclerDeviceChange) {
        this.deviceChange = onRecyclerDeviceChange;
    }

    public interface onRecyclerDeviceChange {
        void onRecyclerDevice(int position);
    }
}
