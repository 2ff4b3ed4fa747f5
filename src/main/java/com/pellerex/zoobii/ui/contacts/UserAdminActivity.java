/*
 * Shows the signed-in account's tree of sub-accounts as a drill-down. A horizontal GridView acts
 * as a breadcrumb of levels, and a ListView shows the children of the current level. Each server
 * call shares one AllRequest and tags it with a code: 97 loads the tree, 101 deletes, 102 renames.
 * allListener picks the protobuf parser by that code. juniorList keeps the flat list from the last
 * load and is filtered by parent id into contentList, while levelList holds the breadcrumb. Row
 * actions come back from the list adapter through result as a state number. When a child screen
 * returns OK, the tree is reloaded and the screen later closes with RESULT_OK.
 */
package com.pellerex.zoobii.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.DataModel.BindGroupModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.UserAdminAdapter;
import com.pellerex.zoobii.adapter.UserAdminListAdapter;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.UserAdminResult;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.proto.UserQuick.AccountNextInfo;
import com.pellerex.zoobii.proto.UserQuick.DeleteNextAccountResponse;
import com.pellerex.zoobii.proto.UserQuick.DownAccountInfoResponse;
import com.pellerex.zoobii.proto.UserQuick.GroupAccountInfo;
import com.pellerex.zoobii.proto.UserQuick.GroupCarInfo;
import com.pellerex.zoobii.proto.UserQuick.UpdateAccountGroupNameResponse;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAdminActivity extends BaseActivity  implements View.OnClickListener{
	private GridView gridview;
	private ListView lvJunior;
	/**
	 * Breadcrumb entries as "groupId*name". Index 0 is the account's own group, and the id is
	 * recovered by splitting on '*' and parsing part 0.
	 */
	private List<String> levelList = new ArrayList<String>();
	/**
	 * Rows shown by listAdapter, which holds this same list. It is changed in place (clear/addAll)
	 * and then notifyDataSetChanged is called.
	 */
	private List<AccountNextInfo> contentList = new ArrayList<AccountNextInfo>();
	private List<AccountNextInfo> tempList;
	/**
	 * Car groups from the last load that are not bound; used to build the unbound list in state 4.
	 */
	private List<GroupCarInfo> unBindGroup;
	private UserAdminAdapter juniorAdapter;
	private UserAdminListAdapter listAdapter;
	private AllRequest allRequest;
	/**
	 * Every descendant from the last load, flat; children of a level are found by matching
	 * getParentId against its group id.
	 */
	private List<AccountNextInfo> juniorList;
	private PopupWindow promptPopu;
	private DisplayMetrics dm;
	private int[] displayPx;
	/**
	 * groupId is the account targeted by the rename popup, set in state 2. fid is the own group id
	 * from the last load.
	 */
	private long groupId,fid;
	private GroupAccountInfo accInfo,gaInfo;
	/**
	 * Parent id mapped to a child's group name. A later child with the same parent overwrites the
	 * earlier name.
	 */
	private Map<Long, String> mapList = new HashMap<Long, String>();
	private PopupWindow  updateGroupName;
	private  EditText  edGroupName;
	private TextView  tvDetermine, tvCancle;
	/**
	 * Set once a child activity returns OK, so leaving this screen reports RESULT_OK and the
	 * caller can refresh.
	 */
	private boolean isBindGroup = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(isBindGroup){
				setResult(RESULT_OK,getIntent());
				finish();
			}else{
				finish();
			}
			isDown = true;
		}else{
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useradmin);
		super.init("用户管理",false, "");
		requestJuniorAccountList();
		initWeigth();
	}

	/**
	 * Finds the views, binds both adapters to the shared lists, builds the rename popup and sets
	 * the breadcrumb and row click handlers.
	 */
	public void initWeigth() {
		gridview = (GridView) findViewById(R.id.useradmin_gridview);
		lvJunior = (ListView) findViewById(R.id.useradmin_lvJunior);
		main_llback.setOnClickListener(this);
		// 获取手机分辨率
		displayPx = CommonUtils.getDisplayPx(this);
		dm = new DisplayMetrics();
		// dm.density is used by setGirdView to turn dp widths into pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		juniorAdapter = new UserAdminAdapter(this, levelList);
		gridview.setAdapter(juniorAdapter);
		listAdapter =  new UserAdminListAdapter(this, contentList, mapList,result);
		lvJunior.setAdapter(listAdapter);
		//修改组织弹出框
		View  groupNView = LinearLayout.inflate(this, R.layout.popup_update_gn, null);
		groupNView.measure(0, 0);
		// The popup is 80% of the screen width, e.g. 1080 px gives 864 px. It is focusable so the
		// EditText can take input.
		updateGroupName = new PopupWindow(groupNView, (int) (displayPx[0] * 0.8),
				LayoutParams.WRAP_CONTENT);
		updateGroupName.setOutsideTouchable(true);
		updateGroupName.setFocusable(true);
		updateGroupName.setContentView(groupNView);
		updateGroupName.setBackgroundDrawable(null);
		edGroupName = (EditText) groupNView.findViewById(R.id.popup_updategn_etgroupname);
		tvCancle = (TextView) groupNView.findViewById(R.id.popup_updategn__tvcancel);
		tvDetermine = (TextView) groupNView.findViewById(R.id.popup_updategn_tvdetermine);
		tvCancle.setOnClickListener(this);
		tvDetermine.setOnClickListener(this);
		// Tapping a breadcrumb jumps back to that level. E.g. levelList [10*A, 20*B, 30*C]:
		// tapping position 1 lists the children of 20, and the backward loop removes 30*C and
		// stops at 20*B. If that level has no children, nothing changes.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String[] topLevlGroup = levelList.get(position).split("\\*");
				long userid = Long.parseLong(topLevlGroup[0]);
				tempList = new ArrayList<AccountNextInfo>();
				// The root level also gets the synthetic top row, so tempList is never empty at
				// position 0.
				if(position == 0){
					GroupAccountInfo.Builder groupAccount = GroupAccountInfo.newBuilder()
							.setAccountGroupId(userid)
							.setAccountGroupName(topLevlGroup[1]);
					tempList.add(getTopLevelAccount(groupAccount.build()));
				}
				for (int i = 0; i < juniorList.size(); i++) {
					info = juniorList.get(i);
					if (userid == info.getParentId()) {
						tempList.add(info);
					}
				}
				if (tempList != null && tempList.size() > 0) {
					contentList.clear();
					contentList.addAll(tempList);
					// 删除当前点到的分组下的所有组织
					for (int i = levelList.size() - 1; i >= 0; i--) {
						long levelid = Long.parseLong(levelList.get(i).split("\\*")[0]);
						if (userid == levelid) {
							break;
						} else {
							levelList.remove(i);
						}
					}
					listAdapter.notifyDataSetChanged();
					setGirdView(levelList.size());
				}
			}
		});

		// Tapping a row drills into that account. If it has children, they replace the rows and
		// the account is pushed onto the breadcrumb; otherwise a toast appears. Tapping the top
		// row does nothing, since its id equals the root breadcrumb id.
		lvJunior.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				AccountNextInfo nextTo = contentList.get(position);
				long userid = nextTo.getAccountInf().getAccountGroupId();
				long levelid = Long.parseLong(levelList.get(0).split("\\*")[0]);
				if(userid != levelid){
					tempList = new ArrayList<AccountNextInfo>();
					for (int i = 0; i < juniorList.size(); i++) {
						info = juniorList.get(i);
						if (userid == info.getParentId()) {
							tempList.add(info);
						}
					}
					if (tempList != null && tempList.size() > 0) {
						contentList.clear();
						contentList.addAll(tempList);
						gaInfo = nextTo.getAccountInf();
						if(TextUtils.isEmpty(gaInfo.getAccountGroupName())){
							// An empty group name falls back to the app name so the breadcrumb has
							// a label.
							levelList.add(gaInfo.getAccountGroupId() + "*" + CommonUtils.getAppName(mContext));
						}else{
							levelList.add(gaInfo.getAccountGroupId() + "*" + gaInfo.getAccountGroupName());
						}
						listAdapter.notifyDataSetChanged();
						setGirdView(levelList.size());
					} else {
						CommonUtils.showToast(UserAdminActivity.this, "没有下一级");
					}
				 }
			}
		});
	}

	/**
	 * Lays the breadcrumb out as one row of size columns, each 140 dp plus 4 dp of spacing. E.g.
	 * size 3 at density 2.0 gives 280 px columns and an 864 px wide grid.
	 */
	public void setGirdView(int size) {
		float density = dm.density;
		int itemWidth = (int) (140 * density);
		int gridviewWidth = (int) (size * (140 + 4) * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LayoutParams.MATCH_PARENT);
		gridview.setLayoutParams(params);
		gridview.setColumnWidth(itemWidth);
		gridview.setNumColumns(size);
		juniorAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Scratch field that the listeners' loops assign; it holds whatever entry was read last.
	 */
	UserQuick.AccountNextInfo info;

	/**
	 * Same pattern as the delete and rename calls: toast if offline, else show the waiting dialog,
	 * cancel any pending request and send a new one. The code passed to setAllListener returns in
	 * onSuccessedResponse to choose the parser.
	 */
	private void requestJuniorAccountList() {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),getString(R.string.network_hints));
		} else {
			showWaitingDialog(this, "正在请求数据");
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(97,allListener);
			allRequest.requestWithPackage2(AllRequestData.getDownAcount());
		}

	}

	/**
	 * Sends delete (code 101) for the account's group id and its parent id.
	 */
	private void DelAccount(long id, long fid) {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),getString(R.string.network_hints));
		} else {
			showWaitingDialog(this, "正在请求数据");
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(101,allListener);
			allRequest.requestWithPackage2(AllRequestData.setDelNextAccoount(id, fid));
		}

	}
	
	/**
	 * Sends a rename (code 102) of the group with the given id.
	 */
	private void updataGroupName(String groupName,long id) {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),getString(R.string.network_hints));
		} else {
			showWaitingDialog(this, "正在请求数据");
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(102,allListener);
			allRequest.requestWithPackage2(AllRequestData.setUpdateAGN(groupName, id));
		}

	}


	FBAllListener allListener = new FBAllListener(){
		@SuppressWarnings("static-access")
		@Override
		public void onSuccessedResponse(int code, byte[] response) {
			// The dialog is dismissed before parsing, so a parse failure only prints the stack
			// trace and leaves the lists as they were.
			dismissWaitingDialog();
			try {
				if(code == 97){
					DownAccountInfoResponse down_account_rsp = DownAccountInfoResponse.parseFrom(response);
					// A nonzero result code is shown to the user as text from
					// FBConstants.getErrorText.
					if(down_account_rsp.getCode().getNumber() == 0){
						accInfo = down_account_rsp.getAccountInf();
						unBindGroup = down_account_rsp.getCarInfoList();
						juniorList = down_account_rsp.getNextInfoList();
						contentList.clear();
						levelList.clear();
						// After a load, the breadcrumb has just been cleared, so navigation
						// restarts at the root. The own group id is saved as "admin_user", and the
						// list shows the synthetic top row followed by the direct children of fid.
						if (levelList != null && levelList.size() == 0) {// levelList为空默认添加账号所在组织
							CommonUtils.setPreferences("admin_user", String.valueOf(accInfo.getAccountGroupId()));
							if(TextUtils.isEmpty(accInfo.getAccountGroupName())){
								levelList.add(accInfo.getAccountGroupId() + "*" + CommonUtils.getAppName(mContext));
							}else{
								levelList.add(accInfo.getAccountGroupId() + "*" + accInfo.getAccountGroupName());
							}
							fid = accInfo.getAccountGroupId();
							setGirdView(levelList.size());
							contentList.add(getTopLevelAccount(accInfo));
							for(int i = 0; i < juniorList.size(); i++){
								info = juniorList.get(i);
								// accInfo is reused here, so after the loop it holds the last
								// child's account info, not the own account.
								accInfo = info.getAccountInf();
								if (fid == info.getParentId()) {
									contentList.add(info);
								} 
								// Fills mapList for the adapter from every entry, not only the
								// visible ones.
								mapList.put(info.getParentId(), accInfo.getAccountGroupName());
							}
							listAdapter.notifyDataSetChanged();
						} else {// levelList包含组织列表,默认情况下
							long id = Long.parseLong(levelList.get(levelList.size() - 1).split("\\*")[0]);
							contentList.clear();
							mapList.clear();
							for (int i = 0; i < juniorList.size(); i++) {
								info = juniorList.get(i);
								accInfo = info.getAccountInf();
								if (id == info.getParentId()) {
									contentList.add(info);
								}
								mapList.put(info.getParentId(), accInfo.getAccountGroupName());
							}
							listAdapter.notifyDataSetChanged();
						}
						
					}else{
						CommonUtils.showToast(UserAdminActivity.this, FBConstants.getErrorText(down_account_rsp.getCode().getNumber()));
					}
				}else if(code == 102){
					UpdateAccountGroupNameResponse  updateGn =  UpdateAccountGroupNameResponse.parseFrom(response);
					if(updateGn.getCode().getNumber() == 0 ){
						CommonUtils.showToast(UserAdminActivity.this, "修改成功");
						// Reloads the tree so the new name shows; this also resets the view to the
						// root level.
						requestJuniorAccountList();
					}else{
						CommonUtils.showToast(UserAdminActivity.this, FBConstants.getErrorText(updateGn.getCode().getNumber()));
					}
				}else if(code == 101){
					DeleteNextAccountResponse  delete = DeleteNextAccountResponse.parseFrom(response);
					if(delete.getCode().getNumber() == 0 ){
						// On success, the stored last user is copied to "request_dev",
						// "organize_name" is cleared and "family_id" is set to the root id. Then
						// the screen closes with RESULT_OK.
						String account = CommonUtils.getPreference("last_user", String.class);
						CommonUtils.setPreferences("request_dev", account);
						CommonUtils.setPreferences("organize_name", "");
						CommonUtils.setPreferences("family_id", levelList.get(0).split("\\*")[0]);
					    setResult(RESULT_OK,getIntent());
						finish();
						CommonUtils.showToast(UserAdminActivity.this, "删除成功");
					}else{
						CommonUtils.showToast(UserAdminActivity.this, FBConstants.getErrorText(delete.getCode().getNumber()));
					}
				}else if(code == 99){
					UserQuick.AddGroupToAccountResponse bindGroup = UserQuick.AddGroupToAccountResponse.parseFrom(response);
					// A successful bind also reloads the tree.
					if(bindGroup.getCode().getNumber() == 0){
						requestJuniorAccountList();
						CommonUtils.showToast(UserAdminActivity.this, "绑定成功");
					}else{
						CommonUtils.showToast(UserAdminActivity.this, FBConstants.getErrorText(bindGroup.getCode().getNumber()));
					}
				}
				
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onFailResponse(String response) {
			dismissWaitingDialog();
			// The failure text is shown as is, after dismissing the dialog.
			CommonUtils.showToast(UserAdminActivity.this,response);
		}
	}; 
	/**
	 * Dispatches row actions by state: 0 adds a sub-account, 1 deletes after a prompt, 2 opens the
	 * rename popup, 3 stores the group as "admin_user" and opens contacts, 4 opens the group
	 * binding screen.
	 */
	UserAdminResult  result = new UserAdminResult() {
		
		@Override
		public void Result( int state, AccountNextInfo info) {
			if(state == 0){
				addNewLowerUser(info);
			}else if (state == 1) {
				delPrompt(info);
			}else if (state == 2) {
				edGroupName.setText("");
				// Remembered for the popup's confirm button in onClick.
				groupId = info.getAccountInf().getAccountGroupId();
				updateGroupName.showAtLocation(gridview, Gravity.CENTER, 0, 0);
			}else if (state == 3) {
				CommonUtils.setPreferences("admin_user", String.valueOf(info.getAccountInf().getAccountGroupId()));
				startActivity(new Intent(UserAdminActivity.this,ContactsActivity.class));
			}else if (state == 4) {
				// Builds two lists: groups already on this account, marked bound except one named
				// 默认分组, and the unbound groups from the last load. The (int) cast keeps only the
				// low 32 bits of a group id.
				bindGroup = new ArrayList<BindGroupModel>();
				unbindGroup = new ArrayList<BindGroupModel>();
				for (int i = 0; i < info.getCarInfoCount(); i++) {
					BindGroupModel bindModel = new BindGroupModel();
					bindModel.setGroupId((int) info.getCarInfo(i).getGroupId());
					bindModel.setGroupName(info.getCarInfo(i).getGroupName());
					if(!info.getCarInfo(i).getGroupName().equals("默认分组")){
						bindModel.setBind(true);
					}else{
						bindModel.setBind(false);
					}
					bindGroup.add(bindModel);
				}
				for (int i = 0; i < unBindGroup.size(); i++) {
					BindGroupModel bindModel = new BindGroupModel();
					bindModel.setGroupId((int) unBindGroup.get(i).getGroupId());
					bindModel.setGroupName(unBindGroup.get(i).getGroupName());
					bindModel.setBind(false);
					unbindGroup.add(bindModel);
				}
				Intent intent = new Intent(UserAdminActivity.this, BindGroupActivity.class);
				intent.putExtra("groupid", String.valueOf(info.getAccountInf().getAccountGroupId()));
				intent.putParcelableArrayListExtra("bindGroup", (ArrayList<BindGroupModel>)bindGroup);
				intent.putParcelableArrayListExtra("unbindGroup", (ArrayList<BindGroupModel>)unbindGroup);
				// Request code 103 is shared with adding a sub-account, so an OK from either
				// screen triggers the reload.
				startActivityForResult(intent, 103);
			}
		}
	};
	List<BindGroupModel> bindGroup;
	List<BindGroupModel> unbindGroup;
	/**
	 * Builds the row that represents an account itself, with parent id -1 and one car entry whose
	 * id and name copy the account's.
	 */
	public UserQuick.AccountNextInfo getTopLevelAccount(GroupAccountInfo accInfo){
		GroupAccountInfo.Builder fInfo = UserQuick.GroupAccountInfo.newBuilder().setAccountGroupId(accInfo.getAccountGroupId()).setAccountGroupName(accInfo.getAccountGroupName());
		GroupCarInfo.Builder car = GroupCarInfo.newBuilder().setGroupId(accInfo.getAccountGroupId()).setGroupName(accInfo.getAccountGroupName());
		UserQuick.AccountNextInfo.Builder oneInfo = UserQuick.AccountNextInfo.newBuilder()
				.addCarInfo(car)
				.setParentId(-1)
				.setAccountInf(fInfo);
		return oneInfo.build();
	}
	
	
	
	/**
	 * Passes the parent group id and name to the add screen inside the "contact_bundle" extra.
	 */
	public void addNewLowerUser(AccountNextInfo info) {
		Intent inten = new Intent(this, LowerUserAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("fid", info.getAccountInf().getAccountGroupId());
		bundle.putString("GroupName", info.getAccountInf().getAccountGroupName());
		inten.putExtra("contact_bundle", bundle);
		startActivityForResult(inten, 103);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 103 sets isBindGroup and reloads; other results are
		// ignored.
		if (requestCode == 103 && resultCode == this.RESULT_OK) {
			isBindGroup = true;
			requestJuniorAccountList();
		} 
		
	}

	/**
	 * Asks for confirmation first; the delete is sent only when the user confirms.
	 */
	private void delPrompt(final AccountNextInfo info) {
		promptPopu = new Prompt(this, "您确认删除该账户及该账户下的所有账户吗？",new DeletePromptResult() {
			@Override
			public void result(boolean isDetermine) {
				if (isDetermine) {
					DelAccount(info.getAccountInf().getAccountGroupId(), info.getParentId());
				}
			}
		});
		promptPopu.showAtLocation(gridview, Gravity.CENTER, 0, 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still pending when the screen goes away.
		if(allRequest!=null){
			allRequest.cancelRequest();
		}
	}

	@Override
	public void onClick(View v) {
		// The action-bar back button behaves like the back key. Rename confirm trims the text; a
		// blank name keeps the popup open with a toast, otherwise it is closed and the rename is
		// sent for groupId.
		switch (v.getId()) {
		case R.id.actionbar_main_llback:
			if(isBindGroup){
				setResult(RESULT_OK,getIntent());
				finish();
			}else{
				finish();
			}
			break;
		case R.id.popup_updategn__tvcancel:
			 updateGroupName.dismiss();
			break;
		case R.id.popup_updategn_tvdetermine:
			String grouName = edGroupName.getText().toString().trim();
			if (!TextUtils.isEmpty(grouName)) {
				 updateGroupName.dismiss();
				 updataGroupName(grouName, groupId);
			} else {
				CommonUtils.showToast(this,"组织名称不能为空!");
			}
			break;
		}
		
	}

}
