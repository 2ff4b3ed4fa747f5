/*
 * Shows DAGModel devices as checkable rows, each with the last four IMEI characters, a plate
 * number or placeholder, a text colour chosen by device state and a group name looked up in a map.
 * Selection lives in the model, not the view. Tapping the checkbox and tapping the surrounding
 * layout both flip the model flag, but only the layout path refreshes the list, because the
 * checkbox already shows its own new state.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.zoobii.DataModel.DAGModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.proto.User;

import java.util.List;
import java.util.Map;

public class TransferListAdapter extends BaseAdapter {

    private Context mContext;
    private List<DAGModel> dagModels;
    /**
     * Keys are group ids written as decimal strings; may be null, in which case the group text is
     * left untouched.
     */
    private Map<String, String> mapGroup;


    public TransferListAdapter(Context context, List<DAGModel> dagModels, Map<String, String> mapGroup) {
        this.mContext = context;
        this.dagModels = dagModels;
        this.mapGroup = mapGroup;
    }


    @Override
    public int getCount() {
        return dagModels.size();
    }

    @Override
    public Object getItem(int position) {
        return dagModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_dev_item, null, false);
            holder = new ViewHolder();
            holder.llCheck = (LinearLayout) convertView.findViewById(R.id.layout_dev_llCheck);
            holder.tvName = (TextView) convertView.findViewById(R.id.layout_dev_tvName);
            holder.tvGroup = (TextView) convertView.findViewById(R.id.layout_dev_tvGroup);
            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.layout_dev_cbCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        User.CardInfo_new devInfo = dagModels.get(position).getDevInfo();
        String imei = devInfo.getImei();
        // Only the last four characters are kept: "123456789" becomes "6789"; values of four
        // characters or fewer are shown whole.
        if (imei.length() > 4) {
            imei = imei.substring(imei.length() - 4);
        }

        // States 1, 0 and 2 each map to a fixed opaque colour; any other number leaves the text
        // colour unchanged.
        int state = devInfo.getSomeinfo().getState().getNumber();
        if (state == 1) {
            holder.tvName.setTextColor(Color.argb(255, 66, 133, 244));
        } else if (state == 0) {
            holder.tvName.setTextColor(Color.argb(255, 128, 138, 135));
        } else if (state == 2) {
            holder.tvName.setTextColor(Color.argb(255, 255, 97, 0));
        }
        String plate;
        // TextUtils.isEmpty treats both null and "" as unset, so either shows the placeholder.
        if (TextUtils.isEmpty(devInfo.getNumber())) {
            plate = "未设置";
        } else {
            plate = devInfo.getNumber();
        }
        // Produces, for example, "6789 --- " followed by the plate text.
        String text = String.format("%s --- %s", imei, plate);
        holder.tvName.setText(text);
        if(mapGroup!=null){
            // The numeric group id is turned into a string to match the map's keys; an id missing
            // from the map yields null text.
            holder.tvGroup.setText(mapGroup.get(String.valueOf(devInfo.getSomeinfo().getGroupid())));
        }

        holder.cbCheck.setChecked(dagModels.get(position).isCheck());

        // The checkbox has already toggled itself visually, so only the model flag needs flipping
        // here.
        holder.cbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dagModels.get(position).setCheck(!dagModels.get(position).isCheck());
            }
        });
        // This click does not touch the checkbox, so notifyDataSetChanged redraws the rows and the
        // setChecked call above reads the new flag from the model.
        holder.llCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dagModels.get(position).setCheck(!dagModels.get(position).isCheck());
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        LinearLayout llCheck;
        CheckBox cbCheck;
        TextView tvName;
        TextView tvGroup;

    }

}
