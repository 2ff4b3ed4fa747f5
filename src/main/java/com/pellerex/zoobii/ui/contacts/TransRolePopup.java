/*
 * Full-screen translucent popup that lists the accounts of the ordinary contacts it is given.
 * Tapping a row dismisses the popup and passes that contact to the callback with tag 2, which in
 * ContactsActivity opens the transfer confirmation. Releasing a touch anywhere else on the content
 * dismisses it without a choice. The adapter reads the same list object passed to the constructor.
 */
package com.pellerex.zoobii.ui.contacts;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.ContactDetailResult;
import com.pellerex.zoobii.proto.User;

import java.util.List;

/**
 * 转移权限弹框
 *
 */
@SuppressWarnings("deprecation")
public class TransRolePopup extends PopupWindow {
	private List<User.ContactSync> ordinary;
	private Context mContext;
	private ContactDetailResult detailResult;
	
	public TransRolePopup(Context context, List<User.ContactSync> ordinary,ContactDetailResult detailResult){
		super(context);
		
		mContext = context;
		this.detailResult = detailResult;
		this.ordinary = ordinary;
		View view = View.inflate(mContext, R.layout.popup_alarm_type, null);
		ListView lv = (ListView) view.findViewById(R.id.lv_alarm_type_popup);
		setContentView(view);
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Focusable together with a background drawable lets the popup take input focus, so it can
		// be closed with the back key.
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.translucent));
		setBackgroundDrawable(dw);
		lv.setAdapter(new MyAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (detailResult != null) {
					// position indexes the same ordinary list the adapter displays, so the row
					// tapped is the contact reported.
					detailResult.onclick(2, ordinary.get(position));
				}
			}
		});
		
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The root consumes every touch and dismisses on release; taps on list rows are
				// handled by the ListView's item listener instead.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});
	}
	
	/**
	 * Caches the row's title view so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView title;
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ordinary.size();
		}

		@Override
		public Object getItem(int position) {
			return ordinary.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a fresh row, which gets a new holder; a recycled row reuses
			// the holder saved in its tag.
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.list_item_alarm_type, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv_title_list_item_popup);				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(ordinary.get(position).getAccount());
			
			return convertView;
		}
		
	}
	
	
}
