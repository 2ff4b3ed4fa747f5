/*
 * Shows account groups as expandable headers, with each group's car entries as its children,
 * reading both levels straight from the AccountNextInfo list it is given. Each header shows the
 * account group name, the number of children and an arrow that follows the expanded state. Each
 * child row shows only its group name. Group and child rows use different layouts but share one
 * ViewHolder class, which is stored as the row's tag when the row is first inflated.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.List;

/**
 * 组列表适配器
 */
public class GroupExpandAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * The list is kept by reference, so later changes to it reach the adapter only after the
	 * caller notifies it.
	 */
	List<UserQuick.AccountNextInfo> allGroup;

	public GroupExpandAdapter(Context context,
			List<UserQuick.AccountNextInfo> allGroup) {
		this.context = context;
		this.allGroup = allGroup;
	}

	@Override
	public int getGroupCount() {
		return allGroup.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		 // A group's children are its car entries, so the child count is getCarInfoCount().
		 return allGroup.get(groupPosition).getCarInfoCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return allGroup.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return allGroup.get(groupPosition).getCarInfo(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions (see getGroupId and getChildId), which change when the data changes,
		// so they are reported as unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expandable_group_item, null);
			holder = new ViewHolder();
			holder.group_item = (LinearLayout) convertView
					.findViewById(R.id.expandable_group_item);
			holder.group_ivDropdown = (ImageView) convertView
					.findViewById(R.id.expandable_group_ivDropdown);
			holder.group_tvName = (TextView) convertView
					.findViewById(R.id.expandable_group_tvName);
			holder.group_tvNum = (TextView) convertView
					.findViewById(R.id.expandable_group_tvNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The background is set on every bind, so every header shows the same grey whether it is
		// new or reused.
		holder.group_item.setBackgroundResource(R.color.push_setting_grey);

		// An empty account group name falls back to the app name, so the header reads "<name>的车组"
		// in both cases.
		if (TextUtils.isEmpty(allGroup.get(groupPosition).getAccountInf().getAccountGroupName())) {
			holder.group_tvName
					.setText(context.getString(R.string.app_name)
							+ "的车组");
		} else {
			holder.group_tvName.setText(allGroup.get(groupPosition).getAccountInf().getAccountGroupName() + "的车组");
		}
		
		// The count is shown in spaced parentheses; for example, 3 cars gives "( 3 )".
		holder.group_tvNum.setText("( "
				+ allGroup.get(groupPosition).getCarInfoCount() + " )");

		// ic_group_dropdown marks a collapsed group and ic_group_dropdown2 an expanded one. It is
		// set on every bind so a recycled header never keeps the old arrow.
		if (!isExpanded) {
			holder.group_ivDropdown
					.setImageResource(R.drawable.ic_group_dropdown);
		} else {
			holder.group_ivDropdown
					.setImageResource(R.drawable.ic_group_dropdown2);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expandable_child_item, null);
			holder = new ViewHolder();
			holder.child_ivCar = (ImageView) convertView
					.findViewById(R.id.expandable_child_ivCar);
			holder.child_tvName = (TextView) convertView
					.findViewById(R.id.expandable_child_tvName);
			holder.child_tvState = (TextView) convertView
					.findViewById(R.id.expandable_child_tvState);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Child rows show the car entry's group name. The car icon is hidden and the state text
		// cleared on each bind, so a reused row shows nothing left over.
		String content = allGroup.get(groupPosition).getCarInfo(childPosition).getGroupName();
		holder.child_tvName.setText(content);
		holder.child_ivCar.setVisibility(View.INVISIBLE);
		holder.child_tvState.setText("");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive clicks.
		return true;
	}

	/**
	 * Holds the views of either kind of row: only the group_ fields or only the child_ fields are
	 * filled, depending on which getter inflated the row.
	 */
	class ViewHolder {
		LinearLayout group_item;
		ImageView group_ivDropdown;
		TextView group_tvName;
		TextView group_tvNum;

		ImageView child_ivCar;
		TextView child_tvName;
		TextView child_tvState;
	}

}
