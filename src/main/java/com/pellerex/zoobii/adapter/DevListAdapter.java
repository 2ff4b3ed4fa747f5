/*
 * Flat-list form of the device child row. It binds each User.CardInfo_new to the
 * expandable_child_item layout and puts the IMEI tail, plate and state word into one text line.
 * Text colour and icon come from the device state: 1 online, 0 offline, 2 parked. The layout's
 * separate state view is hidden because the state word is already in the name text.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.proto.User;

import java.util.List;

public class DevListAdapter extends BaseAdapter {
	private Context mContext;	
	private List<User.CardInfo_new> devInfos;
	
	public DevListAdapter(Context context,List<User.CardInfo_new> devInfos){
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
			convertView=inflater.inflate(R.layout.expandable_child_item, null, false);
			holder = new ViewHolder();
			holder.child_ivCar = (ImageView) convertView.findViewById(R.id.expandable_child_ivCar);
			holder.child_tvName = (TextView) convertView.findViewById(R.id.expandable_child_tvName);
			holder.child_tvState = (TextView) convertView.findViewById(R.id.expandable_child_tvState);
			convertView.setTag(holder);

		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		String imei = devInfos.get(position).getImei();
		// Keeps the last six characters, so "860000000123456" becomes "123456". Shorter IMEIs stay
		// whole.
		if (imei.length() > 6) {
			imei = imei.substring(imei.length() - 6);
		}
	
		// Read once, then used both for the colour and icon and for the word appended to the text
		// line.
		int state = devInfos.get(position).getSomeinfo().getState().getNumber();

		String onLine = "";
		if (state == 1) {
			onLine = "在线";
			holder.child_tvName.setTextColor(Color.argb(255, 66, 133, 244));
			holder.child_ivCar.setImageResource(R.drawable.ic_group_online);
		} else if(state == 0){
			onLine = "离线";
			holder.child_tvName.setTextColor(Color.argb(255, 128, 138, 135));
			holder.child_ivCar.setImageResource(R.drawable.ic_group_offline);
		}else if(state ==2){
			onLine = "停车";
			holder.child_tvName.setTextColor(Color.argb(255, 255, 97, 0));
			holder.child_ivCar.setImageResource(R.drawable.ic_group_parking);
		}
		// INVISIBLE keeps the view's space in the layout while the state is shown inside
		// child_tvName.
		holder.child_tvState.setVisibility(View.INVISIBLE);
		
		String plate;
		if (TextUtils.isEmpty(devInfos.get(position).getNumber())) {
			plate = "未设置";
		} else {
			plate =  devInfos.get(position).getNumber();
		}
		
        // Produces text like "123456 --- AB123 在线". For a state other than 0, 1 or 2 the trailing
        // word is empty.
        String content = String.format("%s --- %s %s", imei,plate,onLine);
        holder.child_tvName.setText(content);
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView child_ivCar;
		TextView child_tvName;
		TextView child_tvState;

	}

}
