/*
 * Lists devices as numbered rows with an IMEI tail and plate, a separately coloured state label
 * and a modify button. The row position is stored as the modify button's tag. It is the only link
 * from that button back to its device, since no listener is attached to the button here. The
 * button is hidden when CommonUtils.isAdmin returns false.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.List;

public class FBDevicelistAdapter extends BaseAdapter {
	private Context mContext;	
	private List<User.CardInfo_new> devInfos;
	
	public FBDevicelistAdapter(Context context,List<User.CardInfo_new> devInfos){
		this.mContext = context;
		this.devInfos  = devInfos;
	
	}

	@Override
	public int getCount() {
		return devInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return devInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=LayoutInflater.from(mContext);
		final ViewHolder holder;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.listitem_device, null, false);
			holder = new ViewHolder();
			holder.modify_button = (Button) convertView.findViewById(R.id.device_modify_btn);
			holder.device_online_info = (TextView) convertView.findViewById(R.id.device_online_info);
			holder.devce_info_textview = (TextView) convertView.findViewById(R.id.device_info);
			convertView.setTag(holder);

		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		String imei = devInfos.get(position).getImei();
		// Keeps the last six characters: "860000000123456" becomes "123456".
		if (imei.length() > 6) {
			imei = imei.substring(imei.length() - 6);
		}
		// State 1 gives "[在线]" in blue, 0 gives "[离线]" in grey and 2 gives "[停车]" in orange, with
		// both text views set to the same colour.
		int state = devInfos.get(position).getSomeinfo().getState().getNumber();
		String onLine = "";
		if (state == 1) {
			onLine = "[在线]";
			holder.devce_info_textview.setTextColor(Color.argb(255, 66, 133, 244));
			holder.device_online_info.setTextColor(Color.argb(255, 66, 133, 244));
		} else if(state == 0){
			onLine = "[离线]";
			holder.devce_info_textview.setTextColor(Color.argb(255, 128, 138, 135));
			holder.device_online_info.setTextColor(Color.argb(255, 128, 138, 135));
		}else if(state ==2){
			onLine = "[停车]";
			holder.devce_info_textview.setTextColor(Color.argb(255, 255, 97, 0));
			holder.device_online_info.setTextColor(Color.argb(255, 255, 97, 0));
		}
		holder.device_online_info.setText(onLine);
		String plate;
		if (TextUtils.isEmpty(devInfos.get(position).getNumber())) {
			plate = "未设置";
		} else {
			plate =  devInfos.get(position).getNumber();
		}
        // Numbered from 1, so the third device reads like "3. 123456 --- AB123".
        String content = String.format("%d. %s --- %s", position + 1,imei,plate);
        holder.devce_info_textview.setText(content);
		
        // The tag is set on every bind, so a recycled button always carries the position of the
        // device now shown.
        holder.modify_button.setTag(position);
        // isAdmin is checked for each row on every bind. Only the non-admin case changes the
        // button's visibility here.
        if (!CommonUtils.isAdmin()) {
			holder.modify_button.setVisibility(View.GONE);
		}
        
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView devce_info_textview;
		TextView device_online_info;
		Button modify_button;
	}

}
