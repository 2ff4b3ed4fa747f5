/*
 * Shows the account's contacts split into an ordinary tab and an admin tab, each backed by its own
 * ContactListAdapter over the shared ordinary and admin lists. onCreate builds the views and sends
 * the contact-list request (protocol 146). allListener sorts the reply by role into the two lists
 * and refreshes both adapters. Taps from the adapters and from TransRolePopup all return through
 * detailResult, which opens a contact, opens the transfer popup, or confirms and sends an
 * authority transfer (protocol 16). Add and detail screens start with request code 103, and an OK
 * result reloads the list.
 */
package com.pellerex.zoobii.ui.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.ContactListAdapter;
import com.pellerex.zoobii.interfas.ContactDetailResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */
public class ContactsActivity extends BaseActivity {

	private View normalTabLine,managerTabLine;
	private RelativeLayout normalView;//列表
	private RelativeLayout managerView;
	private ListView normalListView;//联系人列表
	private ListView managerListView;
	
	private ContactListAdapter normalAdapter;//联系人adapter
	private ContactListAdapter managerAdapter;
	
	private AllRequest allRequest;//请求
	RelativeLayout titleBar;
	
	/**
	 * Both lists belong to this activity and are handed by reference to the adapters and the
	 * popup, so they are cleared and refilled in place, never replaced, for the adapters to see
	 * new contents.
	 */
	List<User.ContactSync> ordinary = new ArrayList<User.ContactSync>();
	List<User.ContactSync> admin = new ArrayList<User.ContactSync>();
	
	private TransRolePopup transRolePopup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		titleBar = (RelativeLayout) findViewById(R.id.rl_contacts_titlebar);
		int color = getResources().getColor(R.color.main_color);
		titleBar.setBackgroundColor(color);
		
		
		findViewById(R.id.ll_contact_add_go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initViews();
		requestContactList();//请求联系人列表
	}

	/**
	 * Shared by both list adapters and by TransRolePopup, so choosing a row in the popup (tag 2)
	 * comes back to this same callback; for tag 1 the contact argument is not used.
	 */
	ContactDetailResult detailResult = new ContactDetailResult() {
		
		@Override
		public void onclick(int tag, User.ContactSync c) {//tag == 0对应list点击,1对应选择转移对象,2对应转移权限
			if (tag == 0) {
				showDetailView(c);
			} else if (tag == 1) {//选择转移对象
				// The popup lists only ordinary contacts, so with none loaded a toast is shown
				// instead of an empty popup.
				if (ordinary != null && ordinary.size() > 0) {
					transRolePopup = new TransRolePopup(ContactsActivity.this,ordinary,detailResult);
					transRolePopup.showAsDropDown(titleBar,0,0);
				} else {
					CommonUtils.showToast(ContactsActivity.this, "请新建普通联系人!");
				}
			} else if (tag == 2) {//权限转移
				AlertDialog.Builder builder = new AlertDialog.Builder(ContactsActivity.this);
				builder.setTitle("转移权限");
				builder.setMessage("转移权限会让将你的管理员权限转移到"+c.getAccount()+"上,你确定是否转移权限?");
				builder.setIcon(R.drawable.zhuobii_logo);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The chosen contact's account is the transfer target; the reply arrives
						// in allListener under protocol 16.
						doTransRequest(c.getAccount());
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				});
				
				Dialog dialog = builder.create();
				dialog.show();
			}
		}
	};
	
	
	/**
	 * The adapters wrap the same list objects that updataInterface later fills, so this must run
	 * before requestContactList, whose reply calls notifyDataSetChanged on them.
	 */
	private void initViews() {
		normalView = (RelativeLayout) findViewById(R.id.normal_contact_listView_container);
		normalListView = (ListView) findViewById(R.id.normal_contact_listView);
		normalTabLine = findViewById(R.id.normal_contact_tab_line);
		
		managerView = (RelativeLayout) findViewById(R.id.manager_contact_listView_container);
		managerListView = (ListView) findViewById(R.id.manager_contact_listView);
		managerTabLine =findViewById(R.id.manager_contact_tab_line);
		
		normalAdapter = new ContactListAdapter(this, ordinary,detailResult);
		normalListView.setAdapter(normalAdapter);
		
		managerAdapter = new ContactListAdapter(this, admin,detailResult);
		managerListView.setAdapter(managerAdapter);
	}
	
	
	/**
	 * 联系人普通与管理员tab
	 */
	public void contactTabClick(View v){
		// Any view other than the normal tab button selects the manager tab; the null checks cover
		// calls made before initViews has run.
		if(v.getId() == R.id.normal_tab_button){
			if(normalView != null){
				normalView.setVisibility(View.VISIBLE);
			}
			if(normalTabLine != null){
				normalTabLine.setVisibility(View.VISIBLE);
			}

			if(managerView != null){
				managerView.setVisibility(View.GONE);
			}
			if(managerTabLine != null){
				managerTabLine.setVisibility(View.GONE);
			}
		}else{
			if(normalView != null){
				normalView.setVisibility(View.GONE);
			}
			if(normalTabLine != null){
				normalTabLine.setVisibility(View.GONE);
			}

			if(managerView != null){
				managerView.setVisibility(View.VISIBLE);
			}
			if(managerTabLine != null){
				managerTabLine.setVisibility(View.VISIBLE);
			}
		}
	}
	
	//onactivity回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 103 is the request code used by all three launches of ContactAddActivity, so any saved
		// add or edit reloads the list, while a cancelled one does not.
		if(requestCode == 103){
			if(resultCode == Activity.RESULT_OK){
				requestContactList();
			}
		}
	}
	
	/**
	 * 添加普通联系人
	 */
	public void addNewNormalContact(View v){
		// hasHaveAthority shows its own toast when it returns false, so nothing more is needed on
		// that path.
		if(hasHaveAthority()){
			if (admin == null || admin.size() == 0) {
				CommonUtils.showToast(this, "无管理员不能添加用户!");
			} else {
				// After updataInterface the logged-in user sits at index 0 of admin if that user
				// is an admin, so that account is usually the one stored under "user_to_next".
				CommonUtils.setPreferences("user_to_next", admin.get(0).getAccount());
				Intent in = new Intent(this, ContactAddActivity.class);
				Bundle bundle = new Bundle();
				// Role 1 files the new contact among ordinary contacts, since updataInterface
				// sends only role 0 to the admin list; contact_id -1 marks an add rather than a
				// view.
				bundle.putInt("contact_role", 1);
				bundle.putInt("contact_id", -1);
				in.putExtra("contact_bundle", bundle);
				startActivityForResult(in, 103);
			}
		}
	}
	
	/**
	 * 添加管理员
	 */
	public void addNewManagerContact(View v){
		// Fails first with its own message and returns, so the same isAdmin check inside
		// hasHaveAthority then always passes.
		if(!CommonUtils.isAdmin()){
			CommonUtils.showToast(this, "该账户无操作权限");
			return;
		}
		
		if(hasHaveAthority()){
			if (admin == null || admin.size() == 0) {
				CommonUtils.showToast(this, "无管理员不能添加用户!");
			} else {
				CommonUtils.setPreferences("user_to_next", admin.get(0).getAccount());
				Intent in = new Intent(this, ContactAddActivity.class);
				Bundle bundle = new Bundle();
				// Role 0 makes the new contact an admin, matching the role split in
				// updataInterface.
				bundle.putInt("contact_role", 0);
				bundle.putInt("contact_id", -1);
				in.putExtra("contact_bundle", bundle);
				startActivityForResult(in, 103);
			}			
		}
		
	}
	
	/**
	 * 查看某个联系人
	 */
	private void showDetailView(User.ContactSync contactSync){
		Intent in = new Intent(this, ContactAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("contact_account", contactSync.getAccount());
		bundle.putString("contact_phone", contactSync.getPhone());
		bundle.putString("contact_name", contactSync.getName());
		bundle.putString("contact_email", contactSync.getEmail());
		bundle.putInt("contact_role", contactSync.getRole().getNumber());
		// contact_id 0 marks viewing an existing contact, against -1 for the add screens.
		bundle.putInt("contact_id", 0);
		in.putExtra("contact_bundle", bundle);
		startActivityForResult(in, 103);
	}
	
	FBAllListener allListener = new FBAllListener() {
		
		@Override
		public void onSuccessedResponse(int protocol, byte[] data) {
			dismissWaitingDialog();
			try {
				// Protocol numbers match the ones registered in requestContactList (146) and
				// doTransRequest (16); other protocols are ignored.
				if (protocol == 146) {//联系人列表
					User.ContactSyncResponse response = User.ContactSyncResponse.parseFrom(data);
					// Code 0 means success; any other code is turned into a message by
					// FBConstants.getErrorText.
					if(response.getCode().getNumber() == 0){
						updataInterface(response.getContactinfoList());
					}else{
						CommonUtils.showToast(ContactsActivity.this, FBConstants.getErrorText(response.getCode().getNumber()));
					}
				} else if (protocol == 16) {//权限转移
					User.ResponseTransferAuthority response = User.ResponseTransferAuthority.parseFrom(data);
					if (response.getCode().getNumber() == 0) {
						CommonUtils.showToast(ContactsActivity.this, "权限转移成功");
						// A successful transfer closes the screen instead of reloading the list.
						ContactsActivity.this.finish();
					} else {
						CommonUtils.showToast(ContactsActivity.this, FBConstants.getErrorText(response.getCode().getNumber()));
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// A reply that fails to parse is only logged; the waiting dialog was already
				// dismissed at the top.
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailResponse(String error) {
			dismissWaitingDialog();
			CommonUtils.showToast(ContactsActivity.this, error);
		}
	};
	
	
	/**
	 * 请求联系人列表
	 */
	private void requestContactList(){
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			showWaitingDialog(this, getResources().getString(R.string.progress_get));
			// Cancels any pending list or transfer request, so only one request is in flight at a
			// time.
			if (allRequest != null) {
				allRequest.cancelRequest();
				allRequest = null;
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(146, allListener);
			// The list is fetched for the account stored under "admin_user", not the "last_user"
			// used for sorting in updataInterface.
			String account = CommonUtils.getPreference("admin_user", String.class);
			allRequest.requestWithPackage2(AllRequestData.getDetailContactSync(account));
		}
	}
	
	/**
	 * 更新联系人列表
	 */
	public void updataInterface(List<User.ContactSync> syncList){
		if (ordinary != null && ordinary.size() > 0) {
			ordinary.clear();
		}
		
		if (admin != null && admin.size() > 0) {
			admin.clear();
		}
		String account = CommonUtils.getPreference("last_user", String.class);
		// Role number 0 goes to admin and every other role to ordinary; the logged-in user's entry
		// is moved to the front of its list. Example: A (role 0), B (role 1), then the user (role
		// 0) gives admin [user, A] and ordinary [B].
		for (User.ContactSync cs : syncList) {
			if (cs.getRole().getNumber() == 0) {
				if (account.equals(cs.getAccount())) {
					admin.add(0, cs);
				} else {
					admin.add(cs);
				}
			} else {
				if (account.equals(cs.getAccount())) {
					ordinary.add(0, cs);
				} else {
					ordinary.add(cs);
				}
			}
		}
		// Both adapters are refreshed because one reply can change both lists.
		normalAdapter.notifyDataSetChanged();
		managerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 判断是否有权限更改
	 */
	private boolean hasHaveAthority(){
		if(CommonUtils.isAdmin())
		{
			return true;
		}
		
		CommonUtils.showToast(this, "该账户无权限");
		
		return false;
		
	}
	
	/**
	 * 执行转移请求
	 * @param nextName
	 */
	private void doTransRequest(String nextName) {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			showWaitingDialog(this, "正在请求...");
			if (allRequest != null) {
				allRequest.cancelRequest();
				allRequest = null;
			}
			allRequest = new AllRequest();
			// Registering 16 sends the reply to the transfer branch of allListener.
			allRequest.setAllListener(16, allListener);
			allRequest.requestWithPackage2(AllRequestData.getTransferAuthority(nextName));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending request when the screen closes.
		if (allRequest != null) {
			allRequest.cancelRequest();
			allRequest = null;
		}
	}
}
