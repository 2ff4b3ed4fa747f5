/*
 * Lists device search results as numbered text rows, each with the full IMEI and the plate number.
 * No click listeners are set on the rows here.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.proto.User;

import java.util.List;

public class DevSearchAdapter extends BaseAdapter {
	private Context mContext;	
	private List<User.CardInfo_new> devInfos;
	
	public DevSearchAdapter(Context context,List<User.CardInfo_new> devInfos){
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
			convertView=inflater.inflate(R.layout.list_item_search, null, false);
			holder = new ViewHolder();
			holder.tvSearchinfo = (TextView) convertView.findViewById(R.id.list_item_tvSearchinfo);
			convertView.setTag(holder);

		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Unlike the other device adapters, the IMEI is not cut to its last six characters.
		String imei = devInfos.get(position).getImei();
		
		String plate;
		if (TextUtils.isEmpty(devInfos.get(position).getNumber())) {
			plate = "未设置";
		} else {
			plate =  devInfos.get(position).getNumber();
		}
        // Numbering is 1-based from the position. With no plate set, the first row reads like "1.
        // 860000000123456 --- 未设置".
        String content = String.format("%d. %s --- %s", position + 1,imei,plate);
        holder.tvSearchinfo.setText(content);
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView tvSearchinfo;
	}

}
