/*
 * Backs an ExpandableListView of device groups. Each User.GroupCar_new is a group row showing its
 * name, its device count and an arrow that follows expansion. Each entry in its info list is a
 * child row for one device, showing the IMEI's last six characters and the plate. Child text and
 * icon are coloured by device state: 1 online, 0 offline, 2 parked. Group and child rows inflate
 * different layouts but share one ViewHolder class, each filling only its own fields.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.proto.User;

import java.util.List;

public class DevExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Read directly on every call and not copied, so group and child counts follow whatever this
	 * list holds when the view asks.
	 */
	List<User.GroupCar_new> newGroupCar;



	public DevExpandableListAdapter(Context context,List<User.GroupCar_new> newGroupCar) {
		this.context = context;
		this.newGroupCar = newGroupCar;
	}

	@Override
	public int getGroupCount() {
		return newGroupCar.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the size of the group's info list, the same list that getChild and
		// getChildView index into.
		return newGroupCar.get(groupPosition).getInfoList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return newGroupCar.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return newGroupCar.get(groupPosition).getInfo(childPosition);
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
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expandable_group_item2, null);

			holder = new ViewHolder();
			holder.group_ivDropdown = (ImageView) convertView
					.findViewById(R.id.expandable_group_ivDropdown2);
			holder.group_tvName = (TextView) convertView
					.findViewById(R.id.expandable_group_tvName2);
			holder.group_tvNum = (TextView) convertView
					.findViewById(R.id.expandable_group_tvNum2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.group_tvName.setText(newGroupCar.get(groupPosition).getGname());
		// A group with 12 devices shows "( 12 )".
		holder.group_tvNum.setText("( " + newGroupCar.get(groupPosition).getInfoList().size()
				+ " )");
		// The arrow is set on every bind because a recycled group view may come from a row in the
		// other expansion state.
		if (!isExpanded) {
			holder.group_ivDropdown.setImageResource(R.drawable.ic_group_dropdown);
		} else {
			holder.group_ivDropdown.setImageResource(R.drawable.ic_group_dropdown2);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expandable_child_item,
					null);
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

		User.CardInfo_new child = newGroupCar.get(groupPosition).getInfo(childPosition);
		String imei = child.getImei();
		// Only the tail is kept: "860000000123456" becomes "123456". IMEIs of six or fewer
		// characters are shown whole.
		if (imei.length() > 6) {
			imei = imei.substring(imei.length() - 6);
		}

		String plate;
		// An empty plate number is replaced by the fixed text "未设置".
		if (TextUtils.isEmpty(child.getNumber())) {
			plate = "未设置";
		} else {
			plate =  child.getNumber();
		}

		// Produces text like " 123456 -- AB123", with a leading space.
		String content = String.format(" %s -- %s", imei,plate);
		holder.child_tvName.setText(content);

		String onLine = "";
		int state = child.getSomeinfo().getState().getNumber();
		// Blue for 1, grey for 0, orange for 2. For any other state the state text stays empty and
		// the colours and icon are not touched.
		if (state == 1) {
			onLine = "[在线]";
			holder.child_tvName.setTextColor(Color.argb(255, 66, 133, 244));
			holder.child_tvState.setTextColor(Color.argb(255, 66, 133, 244));
			holder.child_ivCar.setImageResource(R.drawable.ic_group_online);
		} else if(state == 0){
			onLine = "[离线]";
			holder.child_tvName.setTextColor(Color.argb(255, 128, 138, 135));
			holder.child_tvState.setTextColor(Color.argb(255, 128, 138, 135));
			holder.child_ivCar.setImageResource(R.drawable.ic_group_offline);
		}else if(state ==2){
			onLine = "[停车]";
			holder.child_tvName.setTextColor(Color.argb(255, 255, 97, 0));
			holder.child_tvState.setTextColor(Color.argb(255, 255, 97, 0));
			holder.child_ivCar.setImageResource(R.drawable.ic_group_parking);
		}
		holder.child_tvState.setText(onLine);


		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	class ViewHolder {
		ImageView group_ivDropdown;
		TextView group_tvName;
		TextView group_tvNum;

		ImageView child_ivCar;
		TextView child_tvName;
		TextView child_tvState;

	}
}
