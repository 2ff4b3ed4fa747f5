/*
 * Binds a list of RecycleModel entries to list rows, each showing its recycle-car record (SIM,
 * device type taken from the version string, freeze time, account) next to a checkbox whose state
 * is written back into the model. Inflated rows are reused through a ViewHolder kept in the view's
 * tag. The list is held by reference, so selections made here are visible to whoever else holds
 * it.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pellerex.zoobii.DataModel.RecycleModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.List;

public class RecycleAdapter extends BaseAdapter {

    private Context mContext;
    private List<RecycleModel> dataList;
    private int tabIndex;
    /**
     * Overwritten on every getView call and read only within that call; it holds the record of the
     * row bound most recently.
     */
    private UserQuick.RecycleCar carInfo;


    /**
     * The list is stored as given, so a caller that changes it must call notifyDataSetChanged for
     * the rows to follow.
     */
    public RecycleAdapter(Context context, List<RecycleModel> dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_recyclebin_item, null, false);
            holder = new ViewHolder();
            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.recycle_item_cbCheck);
            holder.tvName = (TextView) convertView.findViewById(R.id.recycle_item_tvName);
            holder.tvGroup = (TextView) convertView.findViewById(R.id.recycle_item_tvGroupName);
            holder.tvFreezTime = (TextView) convertView.findViewById(R.id.recycle_item_tvFreezTime);
            holder.tvOperation = (TextView) convertView.findViewById(R.id.recycle_item_tvOperation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // A recycled view still carries the listener bound to its previous position
        holder.cbCheck.setOnCheckedChangeListener(null);
        // This runs after the listener is cleared, so restoring the saved state cannot write into
        // the model of the row this view showed before.
        holder.cbCheck.setChecked(dataList.get(position).isCheck());
        carInfo = dataList.get(position).getRecycleCar();
        holder.tvName.setText("IMEI:" + carInfo.getSim());
        // With limit -1 trailing empty parts are kept, and str[0] is the text before the first
        // '-', or the whole string if there is none.
        String[] str = carInfo.getDevVer().split("-", -1);
        // Any "_P" in the first segment selects the upgraded label, keeping only the text before
        // the first underscore: "ABC_P-1.2" shows "ABC" plus the suffix.
        if (str[0].contains("_P")) {
            holder.tvGroup.setText("设备类型:"+str[0].split("_")[0] + "升级版");
        } else {
            holder.tvGroup.setText("设备类型:"+str[0]);
        }
        holder.tvFreezTime.setText("冻结时间:" + carInfo.getFreezetime());
        holder.tvOperation.setText(carInfo.getAccount());
        // The listener captures the final position, so a toggle updates exactly this row's model
        // entry.
        holder.cbCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                dataList.get(position).setCheck(isChecked);
            }
        });


        return convertView;
    }

    private class ViewHolder {
        CheckBox cbCheck;
        TextView tvName;
        TextView tvGroup;
        TextView tvFreezTime;
        TextView tvOperation;
    }

}
