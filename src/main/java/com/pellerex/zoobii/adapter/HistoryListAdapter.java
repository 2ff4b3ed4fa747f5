/*
 * Renders history notification records, one row each, showing the car number, address, speed, time
 * and alarm text, and lets admins delete an entry through the DelHistroyResult callback. Rows are
 * inflated once and their views cached in a ViewHolder tag. Two LayoutParams objects are created
 * on inflation and shared by all rows. They switch the address lines between a one-pixel height
 * when there is no address and a normal wrap-content height when there is one.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.DelHistroyResult;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.utils.AlarmType;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.List;

/**
 * 历史记录适配器
 */
public class HistoryListAdapter extends BaseAdapter {
	private Context mContext;
	private List<User.HistoryNotifyInfo> notifyInfoList;
	/**
	 * WRAP_CONTENT width with a height of 1 pixel, used to collapse the address label and value
	 * when there is no address.
	 */
	private LinearLayout.LayoutParams params1;
	/**
	 * WRAP_CONTENT in both directions, used to restore the address lines when an address exists.
	 */
	private LinearLayout.LayoutParams params2;
	private DelHistroyResult delHistroyResult;

	public HistoryListAdapter(Context context,
			List<User.HistoryNotifyInfo> notifyInfoList,
			DelHistroyResult delHistroyResult) {
		this.mContext = context;
		this.notifyInfoList = notifyInfoList;
		this.delHistroyResult = delHistroyResult;
	}

	@Override
	public int getCount() {
		return notifyInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return notifyInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.list_item_history_list, null);
			holder = new ViewHolder();
			holder.viewHolderBindRootView(convertView);
			convertView.setTag(holder);
			// These are rebuilt on each inflation. They are first created on a call with no
			// recycled view, so they exist before the binding code below reads them.
			params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Without a car number, the row shows "未设置(" plus the last six characters of the IMEI; an
		// IMEI ending in 123456 shows "未设置(123456)". The IMEI needs at least six characters, or
		// substring throws StringIndexOutOfBoundsException.
		if (TextUtils.isEmpty(notifyInfoList.get(position).getNumber())) {
			String imei = notifyInfoList.get(position).getImei();
			String imei6 = imei.substring(imei.length()-6, imei.length());
			holder.mTv_item_history_list_car_num.setText("未设置(" + imei6 + ")");
		} else {
			holder.mTv_item_history_list_car_num.setText(notifyInfoList.get(position)
					.getNumber());
		}
		// An empty address still sets the empty text, but both the label and the value shrink to
		// one pixel high. The else branch restores params2 so a recycled row gets its normal
		// height back.
		if (TextUtils.isEmpty(notifyInfoList.get(position).getAddr())) {
			holder.mTv_item_history_list_car_location
					.setText(notifyInfoList.get(position).getAddr());
			holder.tvAddress.setLayoutParams(params1);
			holder.mTv_item_history_list_car_location.setLayoutParams(params1);
		} else {
			holder.tvAddress.setLayoutParams(params2);
			holder.mTv_item_history_list_car_location.setLayoutParams(params2);
			holder.mTv_item_history_list_car_location.setText(notifyInfoList.get(position).getAddr());
		}
		// A missing speed shows "0.00km/h"; otherwise the raw speed string gets "km/h" appended.
		if (TextUtils.isEmpty(notifyInfoList.get(position).getGpsSpeed())) {
			holder.mTv_item_history_list_car_speed.setText("0.00km/h");
		} else {
			holder.mTv_item_history_list_car_speed
					.setText(notifyInfoList.get(position).getGpsSpeed()
							+ "km/h");
		}
		holder.mTv_item_history_list_car_time.setText(notifyInfoList
				.get(position).getTime());
		int alarmtype = notifyInfoList.get(position).getType().getNumber();
		// Alarm type numbers 5 and 6 also append "(围栏名称:", the fence name and ")". Every other
		// type shows only the AlarmType text.
		if (alarmtype != 5 && alarmtype != 6) {
			holder.mTv_item_history_list_car_alarm.setText(AlarmType
					.getAlarmStringByType(alarmtype));
		} else {
			holder.mTv_item_history_list_car_alarm.setText(AlarmType
					.getAlarmStringByType(alarmtype)
					+ "(围栏名称:"
					+ notifyInfoList.get(position).getFenceName() + ")");
		}
		// Delete is offered only to admins; for other users the icon is GONE. The listener is set
		// again on each bind, so it reports the current position, id and time.
		if (CommonUtils.isAdmin()) {
			holder.mIv_car_detete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (delHistroyResult != null) {
						delHistroyResult.delResult(position, notifyInfoList
								.get(position).getId(), notifyInfoList.get(
										position).getTime());
					}
				}
			});
			holder.mIv_car_detete.setVisibility(View.VISIBLE);
		} else {
			holder.mIv_car_detete.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's views. viewHolderBindRootView fills it once, right after inflation.
	 */
	class ViewHolder {
		private TextView mTv_item_history_list_car_num;
		private TextView mTv_item_history_list_car_speed;
		private TextView mTv_item_history_list_car_time;
		private TextView mTv_item_history_list_car_location;
		private TextView mTv_item_history_list_car_alarm;
		private TextView tvAddress;
		private ImageView mIv_car_detete;

		private void viewHolderBindRootView(View rootView) {
			mTv_item_history_list_car_num = (TextView) rootView
					.findViewById(R.id.tv_item_history_list_car_num);
			mTv_item_history_list_car_speed = (TextView) rootView
					.findViewById(R.id.tv_item_history_list_car_speed);
			mTv_item_history_list_car_time = (TextView) rootView
					.findViewById(R.id.tv_item_history_list_car_time);
			mTv_item_history_list_car_location = (TextView) rootView
					.findViewById(R.id.tv_item_history_list_car_location);
			mTv_item_history_list_car_alarm = (TextView) rootView
					.findViewById(R.id.tv_item_history_list_car_alarm);
			tvAddress = (TextView) rootView
					.findViewById(R.id.tv_item_history_list_car_address);
			mIv_car_detete = (ImageView) rootView
					.findViewById(R.id.tv_item_history_list_car_delete);
		}
	}
}
