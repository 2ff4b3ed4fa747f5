/*
 * Lists user groups, each row with a delete icon and a tappable name. Taps go to the
 * GroupAdminResult callback with code 0 for delete or 1 for rename, together with that row's
 * GroupInfo. A group named "默认分组" is protected on both actions: a toast is shown and the callback
 * is skipped. Views are cached in a ViewHolder tag on first inflation.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.GroupAdminResult;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.List;

/**
 * 分组列表适配器
 */
public class GroupListAdapter  extends BaseAdapter {
	private List<User.GroupInfo> groupList;
	private Context mContext;
	private GroupAdminResult groupInfo;

	public GroupListAdapter(Context context, List<User.GroupInfo> groupList,GroupAdminResult groupInfo) {
		this.mContext = context;
		this.groupList = groupList;
		this.groupInfo = groupInfo;
	}
	
	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The inflater is fetched on every call but used only when no recycled view is passed in.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_group_list, null,
					false);
			holder = new ViewHolder();
			holder.delGroup = (ImageView) convertView
					.findViewById(R.id.layout_grouplist_delGroup);

			holder.updataGN = (TextView) convertView
					.findViewById(R.id.layout_grouplist_updataGroupName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both listeners are set again on every call, so a recycled row acts on its current
		// position.
		holder.delGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupInfo != null) {
					// The check compares the exact name text, so only a group named exactly "默认分组"
					// is protected.
					if (groupList.get(position).getName()
							.equals("默认分组")) {
						CommonUtils.showToast(mContext, "默认分组不能删除!");
						return;
					}
					// Action code 0 asks the callback to delete this group.
					groupInfo.onclick(0, groupList.get(position));
				}
			}
		});
		holder.updataGN.setText(groupList.get(position).getName());
		holder.updataGN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupInfo != null) {
					if (groupList.get(position).getName()
							.equals("默认分组")) {
						CommonUtils.showToast(mContext, "默认分组不能修改!");
						return;
					}
					// Action code 1 asks the callback to edit this group's name.
					groupInfo.onclick(1, groupList.get(position));
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView delGroup;
		TextView updataGN;
	}
}
