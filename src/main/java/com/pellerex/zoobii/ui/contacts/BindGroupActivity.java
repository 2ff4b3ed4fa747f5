/*
 * Lets the user change which groups are bound to the group id passed in the launching intent, then
 * sends the changes as up to two server requests. initWeight reads that id and two BindGroupModel
 * lists from the intent and shows each list in its own ListView. Tapping the title bar's right
 * text reads every item's isBind flag and sends the bind request first. When that succeeds, the
 * response listener chains the unbind request. The activity returns RESULT_OK and finishes only
 * after the last request succeeds.
 */
package com.pellerex.zoobii.ui.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.DataModel.BindGroupModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.BindGroupAdapter;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class BindGroupActivity extends BaseActivity implements View.OnClickListener {

	private ListView lvBindGroup;
	private ListView lvUnBindGroup;
	/**
	 * Shown in lvBindGroup; at save time, entries whose isBind() is false are collected into
	 * bindGroupId and sent with the unbind request.
	 */
	List<BindGroupModel> bindGroupData;
	/**
	 * Shown in lvUnBindGroup; entries whose isBind() is true at save time go into unbindGroupId
	 * and are sent with the bind request.
	 */
	List<BindGroupModel> unbindGroupData;
	/**
	 * After initWeight this holds the second list's adapter; the first list keeps its adapter only
	 * through lvBindGroup.
	 */
	BindGroupAdapter bindAdapter;
	/**
	 * Rebuilt on each save; the listener also reads it to decide whether an unbind must follow a
	 * successful bind.
	 */
	private List<String> bindGroupId;
	private List<String> unbindGroupId;
	private String groupid;
	/**
	 * Each new request cancels this one first, so a repeated save replaces any request still in
	 * flight.
	 */
	private AllRequest allRequest;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindgroup);
		super.init("车组绑定", false, "保存");
		initWeight();
	}
 public void initWeight() {
	   groupid = getIntent().getStringExtra("groupid");
	   // Both list extras must be present, because onClick calls size() on each of them.
	   bindGroupData = (List<BindGroupModel>) getIntent().getSerializableExtra("bindGroup");
	   unbindGroupData = (List<BindGroupModel>) getIntent().getSerializableExtra("unbindGroup");
       lvBindGroup = (ListView) findViewById(R.id.activity_bindgroup_lvBindGroup);
       lvUnBindGroup = (ListView) findViewById(R.id.activity_bindgroup_lvUnBindGroup);
       // main_right_tv comes from BaseActivity; onClick acts only on the id
       // actionbar_main_right_tv.
       main_right_tv.setOnClickListener(this);

       bindAdapter = new BindGroupAdapter(this, bindGroupData);
	   lvBindGroup.setAdapter(bindAdapter);
	   bindAdapter = new BindGroupAdapter(this, unbindGroupData);
	   lvUnBindGroup.setAdapter(bindAdapter);
}
 /**
  * Tags the request with state 99 so the shared listener can tell its response apart. With no
  * network it only shows a toast, so no waiting dialog is left open.
  */
 private void BindGroup(String sub_id,List<String> groupList) {
		if(!CommonUtils.isNetworkAvailable(MyApp.getInstance())){
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
			return;
		}
		showWaitingDialog(this, "绑定车组中...");

		if (allRequest!=null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		allRequest.setAllListener(99, allListener);
		allRequest.requestWithPackage2(AllRequestData.setBindGroup(sub_id,groupList));
	}
 /**
  * Tagged 100; it is called directly from onClick when nothing needs binding, or from the listener
  * after a successful bind.
  */
 private void UnBindGroup(String familyid,List<String> groupList) {
		if(!CommonUtils.isNetworkAvailable(MyApp.getInstance())){
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
			return;
		}
		showWaitingDialog(this, "解除绑定车组中...");

		if (allRequest!=null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		allRequest.setAllListener(100, allListener);
		allRequest.requestWithPackage2(AllRequestData.setUnBindGroup(familyid, groupList));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_main_right_tv:
			bindGroupId = new ArrayList<String>();
			unbindGroupId = new ArrayList<String>();
			// Groups named 默认分组 are skipped in both loops and are never sent. Example: first list
			// [A unbound, B bound] and second list [C bound] gives bindGroupId=[A] and
			// unbindGroupId=[C].
			for (int i = 0; i < bindGroupData.size(); i++) {
				if (!bindGroupData.get(i).isBind()&&!bindGroupData.get(i).getGroupName().equals("默认分组")) {
					bindGroupId.add(String.valueOf(bindGroupData.get(i).getGroupId()));
					}
				}
			for (int i = 0; i < unbindGroupData.size(); i++) {
				if (unbindGroupData.get(i).isBind()&&!unbindGroupData.get(i).getGroupName().equals("默认分组")) {
					unbindGroupId.add(String.valueOf(unbindGroupData.get(i).getGroupId()));
				}
			}
			// Binding goes first and any unbinding starts from the state 99 response. If neither
			// list has changes, no request is sent and the screen stays open.
			if (unbindGroupId != null && unbindGroupId.size() > 0) {
				BindGroup(groupid, unbindGroupId);
			} else if (bindGroupId != null && bindGroupId.size() > 0) {
				UnBindGroup(groupid, bindGroupId);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (allRequest!=null) {
			allRequest.cancelRequest();
		}
	}

	/**
	 * The dialog is dismissed before parsing, so a parse failure only prints a stack trace and
	 * leaves the screen open with no message.
	 */
	FBAllListener allListener = new FBAllListener() {
		@Override
		public void onSuccessedResponse(int state, byte[] data) {
			dismissWaitingDialog();
			try {
				if (state == 99) {
					UserQuick.AddGroupToAccountResponse response = UserQuick.AddGroupToAccountResponse.parseFrom(data);
					// The bind response code is a protobuf enum read through getNumber(); 0 means
					// success.
					if(response.getCode().getNumber() == 0){
						if (bindGroupId!=null&&bindGroupId.size()>0) {
							UnBindGroup(groupid,bindGroupId);
						}else{
							CommonUtils.showToast(BindGroupActivity.this, "设置成功!");
							setResult(RESULT_OK, getIntent());
							finish();
						}
					}else{
						CommonUtils.showToast(BindGroupActivity.this, FBConstants.getErrorText(response.getCode().getNumber()));
					}
				}else if(state == 100){
					UserQuick.DeleteGroupFromAccountResponse response = UserQuick.DeleteGroupFromAccountResponse.parseFrom(data);
					// Here the unbind response code is compared as a plain number.
					if(response.getCode() == 0){
							CommonUtils.showToast(BindGroupActivity.this, "设置成功!");
		    				setResult(RESULT_OK, getIntent());
							finish();
						}else{
							CommonUtils.showToast(BindGroupActivity.this, FBConstants.getErrorText(response.getCode()));
				}
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String errorTip) {
			dismissWaitingDialog();
			CommonUtils.showToast(BindGroupActivity.this, errorTip);
		}
	};
}
