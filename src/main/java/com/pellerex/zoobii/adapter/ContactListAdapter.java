/*
 * Lists synced contacts by account and marks the signed-in user's own row. That row shows an extra
 * role view when its role number is 0. Row taps and role-view taps go to the ContactDetailResult
 * callback with codes 0 and 1 plus the tapped contact. A null callback makes both taps do nothing.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.ContactDetailResult;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	private Context mContext;
	private List<User.ContactSync> syncList;
	private ContactDetailResult contact;
	
	public ContactListAdapter(Context context,List<User.ContactSync> syncList, ContactDetailResult contact) {
		this.mContext = context;
		this.syncList = syncList;
		this.contact = contact;
	}

	@Override
	public int getCount() {
		return syncList.size();
	}

	@Override
	public Object getItem(int position) {
		return syncList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_contact, null, false);
			holder = new ViewHolder();
			holder.contact_info_textview = (TextView) convertView.findViewById(R.id.contact_info);
			holder.mTv_contact_trans_role = (TextView) convertView.findViewById(R.id.tv_contact_trans_role);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// The current account is read from the "last_user" preference on every bind. A row whose
		// account equals it gets "(我)" appended.
		String account = CommonUtils.getPreference("last_user",String.class);
		if (syncList.get(position).getAccount().equals(account)) {
			holder.contact_info_textview.setText(syncList.get(position).getAccount()+"(我)");

			// Only the own row can show the role view. Other rows always set it INVISIBLE so a
			// recycled view does not keep it shown. INVISIBLE keeps its space, so the row layout
			// does not shift.
			if (syncList.get(position).getRole().getNumber() == 0) {
				holder.mTv_contact_trans_role.setVisibility(View.VISIBLE);
			} else {
				holder.mTv_contact_trans_role.setVisibility(View.INVISIBLE);
			}

		} else {
			holder.contact_info_textview.setText(syncList.get(position).getAccount());
			holder.mTv_contact_trans_role.setVisibility(View.INVISIBLE);
		}


		// Both listeners are set on every bind so the captured position matches the contact the
		// recycled view now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contact !=null) {
					contact.onclick(0, syncList.get(position));
				}
			}
		});

		holder.mTv_contact_trans_role.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contact !=null) {
					contact.onclick(1, syncList.get(position));
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView contact_info_textview;
		TextView mTv_contact_trans_role;//设置转账角色
	}

}
