/*
 * Shows BindGroupModel entries as rows with a checkbox and group name, read from the caller's list
 * by position. Tapping a checkbox writes the new bind flag back into that same list, so the caller
 * reads the user's choices from it. The group named "默认分组" is drawn on grey and can never be
 * bound.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.zoobii.DataModel.BindGroupModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.List;

public class BindGroupAdapter extends BaseAdapter{
	private Context mContext;	
	private List<BindGroupModel> bindGroupList;
	
	/**
	 * The caller's list is kept by reference, so edits made by the click listener show up in it,
	 * and outside changes need notifyDataSetChanged.
	 */
	public BindGroupAdapter(Context context,List<BindGroupModel> bindGroupList){
		this.mContext = context;
		this.bindGroupList  = bindGroupList;
	
	}

	@Override
	public int getCount() {
		return bindGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return bindGroupList.get(position);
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
			convertView=inflater.inflate(R.layout.layout_bindgroup_item, null, false);
			holder = new ViewHolder();
			holder.isCheck = (CheckBox) convertView.findViewById(R.id.layout_bindgroup_isCheck);
			holder.tvGroupName = (TextView) convertView.findViewById(R.id.layout_bindgroup_tvGroup);
			holder.layout_bindgroup_item = (LinearLayout) convertView.findViewById(R.id.layout_bindgroup_item);
			convertView.setTag(holder);

		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		// The checked state is set from the model on every bind, because a recycled row may still
		// show the previous item's state.
		holder.isCheck.setChecked(bindGroupList.get(position).isBind());
		holder.tvGroupName.setText(bindGroupList.get(position).getGroupName());
		
		if (bindGroupList.get(position).getGroupName().equals("默认分组")) {
			holder.layout_bindgroup_item.setBackgroundResource(R.color.grey);
		} else {
			holder.layout_bindgroup_item.setBackgroundResource(R.color.white);
		}
	
		// A fresh listener is attached on each bind so it captures the position now shown, not the
		// one the recycled view was built for.
		holder.isCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For the default group the flag is forced to false and the list is redrawn, which
				// undoes the check the CheckBox already applied. Other rows only mirror the toggle
				// into the model, without a redraw.
				if (bindGroupList.get(position).getGroupName().equals("默认分组")) {
					bindGroupList.get(position).setBind(false);
					notifyDataSetChanged();
					CommonUtils.showToast(mContext, "默认分组不支持该功能!");
				} else {
					bindGroupList.get(position).setBind(!bindGroupList.get(position).isBind());
				}
			}
		});
		
		return convertView;
	}
	
	
	
	private class ViewHolder {
		CheckBox isCheck;
		TextView tvGroupName;
		LinearLayout layout_bindgroup_item;
	}

}
