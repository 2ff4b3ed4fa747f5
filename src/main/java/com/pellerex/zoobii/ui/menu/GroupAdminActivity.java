/*
 * Shows the account's vehicle groups in a list and lets an admin add, rename or delete them
 * through one reusable popup editor and a confirm prompt. Each request (download, add, rename,
 * delete) goes through the shared groupRequest field. That request is cancelled and replaced
 * before every new call, and each one registers the shared allListener under its own index. A
 * successful add, rename or delete starts a fresh group download, and that reply rebuilds the list
 * adapter. Every successful-response callback sets isOperation, and leaving by the back key or the
 * back bar then returns RESULT_OK to the caller.
 */
package com.pellerex.zoobii.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.GroupListAdapter;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.GroupAdminResult;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * Uses BaseActivity's init, waiting dialog and main_llback view, and handles clicks for the add
 * row, the back bar and the popup's buttons itself.
 */
public class GroupAdminActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext = this;
    //分组管理
    private LinearLayout llAddGroup;
    private ListView lvGroup;
    private GroupListAdapter groupAdapter;
    private AllRequest groupRequest;
    //popwindow
    private PopupWindow Add_Updata;
    private TextView tvTitle;
    private TextView tvPrompt;
    private EditText edGroupName;
    private ImageView ivDelGroupName;
    private Button btnCancle;
    private Button btnDetermine;
    /**
     * True for add mode, set by the add row; false for rename mode, set by the list's edit action.
     */
    private boolean addUpdataGroup;

    /**
     * Screen size from CommonUtils; index 0 is used as the width that sizes the popup to 80%.
     */
    private int[] displayPx;
    //点击列表获取到的分组信息
    private User.GroupInfo clickGroupInfo;

    /**
     * Delete confirmation, rebuilt on each delete click.
     */
    private Prompt prompt;

	/**
	 * 当点击返回键时，如果没有进行任何操作，直接返回即可
	 * 当有操作时，返回时设置 RESULT_OK
	 */
    public boolean isOperation = false;
    /**
     * Back is handled on its key-down event, finishing with RESULT_OK and the original intent when
     * isOperation is set; every other key event goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(isOperation){
                setResult(RESULT_OK,getIntent());
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //添加、修改、删除成功后需要重新请求数据
    FBAllListener allListener = new FBAllListener() {
        // Dispatches on the index each request registered: 159 from addGroupInfo, 153 from
        // UpdataGroupName, 211 from DelDevGroup and 157 from requestGroupInfo. A non-zero code
        // shows the text FBConstants maps it to and leaves the list unchanged.
        public void onSuccessedResponse(int index, byte[] buff) {
        	// Set before parsing, so the initial download, a reply carrying an error code or one
        	// that fails to parse all mark the screen as changed.
        	isOperation = true;
            dismissWaitingDialog();
            try {
                if (index == 159) {
                    UserQuick.AddGroupResponse addDevGroup = UserQuick.AddGroupResponse.parseFrom(buff);
                    if (addDevGroup.getCode().getNumber() == 0) {
                        CommonUtils.showToast(mContext, "添加成功!");
                        requestGroupInfo();
                    } else {
                        CommonUtils.showToast(mContext, FBConstants.getErrorText(addDevGroup.getCode().getNumber()));
                    }
                } else if (index == 153) {
                    UserQuick.ModifyGroupNameResponse updataDevGroup=UserQuick.ModifyGroupNameResponse.parseFrom(buff);
                    if (updataDevGroup.getCode().getNumber() == 0) {
                        CommonUtils.showToast(mContext, "修改成功!");
                        requestGroupInfo();
                    } else {
                        CommonUtils.showToast(mContext, FBConstants.getErrorText(updataDevGroup.getCode().getNumber()));
                    }
                } else if (index == 211) {
                	UserQuick.DeleteGroupFromAccountResponse delete=UserQuick.DeleteGroupFromAccountResponse.parseFrom(buff);
                	// This reply's code is compared as a plain number, while the add and rename
                	// replies carry an enum whose number is read.
                	if(delete.getCode()==0){
                        CommonUtils.showToast(mContext, "删除成功!");
                        requestGroupInfo();
                	}else{
                    	CommonUtils.showToast(mContext, FBConstants.getErrorText(delete.getCode()));
                    }
                }else if (index == 157) {
                    User.DownloadGroupInfoResponse downloadGroup = User.DownloadGroupInfoResponse.parseFrom(buff);
                    // A new adapter is built for each download instead of updating the old one;
                    // groupResult receives its rows' delete and edit clicks.
                    groupAdapter = new GroupListAdapter(GroupAdminActivity.this, downloadGroup.getGroupList(),
                            groupResult);
                    lvGroup.setAdapter(groupAdapter);
                }
            } catch (InvalidProtocolBufferException e) {
                // A reply that fails to parse is only logged; the waiting dialog was already
                // dismissed above.
                e.printStackTrace();
            }
        }
        public void onFailResponse(String value) {
            // Dismisses the waiting dialog and shows the failure text as a toast.
            dismissWaitingDialog();
            CommonUtils.showToast(GroupAdminActivity.this, value);
        }
    };
    /**
     * Row actions from the adapter: id 0 asks to delete and id 1 opens the editor in rename mode,
     * both only for admin accounts. The clicked group is kept in clickGroupInfo so the confirm
     * callbacks can use its gid later.
     */
    GroupAdminResult groupResult = new GroupAdminResult() {
        @Override
        public void onclick(int id, User.GroupInfo groupInfo) {
            clickGroupInfo = groupInfo;
            if(!CommonUtils.isAdmin()){
                CommonUtils.showToast(mContext, "该账户无操作权限");
            }else if (id == 0) {
                prompt=new Prompt(mContext, "删除后车组内的设备会被冻结到回收站", new DeletePromptResult() {

                    @Override
                    public void result(boolean result) {
                        if(result){
                            // Runs only when the user confirms; the long gid is narrowed to int
                            // inside DelDevGroup.
                            DelDevGroup(clickGroupInfo.getGid());
                        }
                    }
                });
                prompt.showAtLocation(llAddGroup, Gravity.CENTER, 0, 0);
            } else if (id == 1) {
                if (Add_Updata != null) {
                	// Rename mode keeps whatever prompt text the popup last had and only changes
                	// the title.
                	tvTitle.setText("编辑分组");
                	Add_Updata.showAtLocation(llAddGroup, Gravity.CENTER, 0, 0);
				}
                addUpdataGroup = false;
                edGroupName.setText(groupInfo.getName());
                // Puts the cursor after the current name, e.g. at 4 for a four-character name.
                edGroupName.setSelection(groupInfo.getName().length());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupadmin);
        // Sets the action bar title; the other two arguments are passed as BaseActivity expects.
        super.init("分组管理",false,"");
        assignViews();
    }

    private void assignViews() {
        llAddGroup = (LinearLayout) findViewById(R.id.activity_groupadmin_llAddGroup);
        llAddGroup.setOnClickListener(this);
        lvGroup = (ListView) findViewById(R.id.activity_groupadmin_lvGroup);
        displayPx=CommonUtils.getDisplayPx(mContext);
        main_llback.setOnClickListener(this);

        // The popup layout is inflated once and reused for every add and rename.
        View auGroup=LinearLayout.inflate(mContext, R.layout.oil_electronic_pop, null);
        // Measures with unspecified size (0 for both specs) before the popup is built.
        auGroup.measure(0, 0);
        // Width is 80% of the screen width, e.g. 1080 px gives 864 px; height wraps the content.
        Add_Updata=new PopupWindow(auGroup, (int)(displayPx[0]*0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        Add_Updata.setOutsideTouchable(true);
        // Focusable so the name field inside the popup can take keyboard input.
        Add_Updata.setFocusable(true);
        Add_Updata.setContentView(auGroup);
        Add_Updata.setBackgroundDrawable(null);

        tvTitle=(TextView) auGroup.findViewById(R.id.tv_popup_oil_ele_popup_title);
        tvPrompt=(TextView) auGroup.findViewById(R.id.tv_popup_ele_popup_content);
        tvPrompt.setText("请输入新的分组名称");
        edGroupName=(EditText) auGroup.findViewById(R.id.et_popup_oil_ele_input);
        edGroupName.setInputType(InputType.TYPE_CLASS_TEXT);
        edGroupName.setHint("请输入设备车组名");
        ivDelGroupName=(ImageView) auGroup.findViewById(R.id.iv_popup_oil_lookpwd);
        ivDelGroupName.setImageResource(R.drawable.ic_del);
        btnCancle=(Button) auGroup.findViewById(R.id.btn_oil_ele_popup_canel);
        btnDetermine=(Button) auGroup.findViewById(R.id.btn_oil_ele_popup_positive);

        ivDelGroupName.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        btnDetermine.setOnClickListener(this);

        // The first download starts only after lvGroup is bound, because its reply sets lvGroup's
        // adapter.
        requestGroupInfo();
    }

    //请求车组信息
    public void requestGroupInfo() {
        // Without a network only a toast is shown, and no dialog or request is started.
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), this.getString(R.string.network_hints));
        } else {
            showWaitingDialog(mContext, "获取车组信息...");
            // The four request methods share groupRequest, so starting one cancels any still
            // pending, e.g. a delete sent during a download cancels the download.
            if (groupRequest != null) {
                groupRequest.cancelRequest();
            }
            groupRequest = new AllRequest();
            groupRequest.setAllListener(157, allListener);
            groupRequest.requestWithPackage2(AllRequestData.getDownloadGroupInfo());
        }
    }

    //添加车组
    public void addGroupInfo(String groupName) {
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), this.getString(R.string.network_hints));
        } else {
            showWaitingDialog(mContext, "添加车组信息...");
            if (groupRequest != null) {
                groupRequest.cancelRequest();
            }
            groupRequest = new AllRequest();
            // The reply comes back to allListener under index 159.
            groupRequest.setAllListener(159, allListener);
            groupRequest.requestWithPackage2(AllRequestData.AddDevGroup(groupName));
        }
    }

    //修改车组名称
    public void UpdataGroupName(int groupid,String groupName) {
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), this.getString(R.string.network_hints));
        } else {
            showWaitingDialog(mContext, "修改车组名称...");
            if (groupRequest != null) {
                groupRequest.cancelRequest();
            }
            groupRequest = new AllRequest();
            // The reply comes back to allListener under index 153.
            groupRequest.setAllListener(153, allListener);
            groupRequest.requestWithPackage2(AllRequestData.UpdataDevGroupName(groupid, groupName));
        }
    }

    //删除车组
    public void DelDevGroup(long groupid) {
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), this.getString(R.string.network_hints));
        } else {
            showWaitingDialog(mContext, "删除车组...");
            if (groupRequest != null) {
                groupRequest.cancelRequest();
            }
            groupRequest = new AllRequest();
            groupRequest.setAllListener(211, allListener);
            // The gid is narrowed to int for the request builder; the reply comes back under index
            // 211.
            groupRequest.requestWithPackage2(AllRequestData.DelDevGroup((int)groupid));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_main_llback:
            	// Same exit as the back key: RESULT_OK only after a successful response.
            	if(isOperation){
                    setResult(RESULT_OK,getIntent());
                }
                finish();
                break;
            case R.id.activity_groupadmin_llAddGroup:
            	if(!CommonUtils.isAdmin()){
                    CommonUtils.showToast(mContext, "该账户无操作权限");
                }else{
                	// Add mode clears the field and resets the title and prompt, which a previous
                	// rename may have left behind.
                	addUpdataGroup = true;
                	tvTitle.setText("添加分组");
                	tvPrompt.setText("请输入新的分组名称");
                	edGroupName.setText("");
                	if (Add_Updata != null) {
    					Add_Updata.showAtLocation(llAddGroup, Gravity.CENTER, 0, 0);
    				}
                }
                break;
            case R.id.btn_oil_ele_popup_canel:
                if(Add_Updata != null && Add_Updata.isShowing()){
                    Add_Updata.dismiss();
                }
                break;
            case R.id.btn_oil_ele_popup_positive:
                // In add mode a blank trimmed name shows a toast, and the break skips the dismiss
                // so the popup stays open for correction.
                if(addUpdataGroup){
                	//当名字为空的时候，不添加车组
                	String groupName=edGroupName.getText().toString().trim();
                	if(TextUtils.isEmpty(groupName)){
                		CommonUtils.showToast(mContext, "车组名不能为空!");
                		break;
                	}else{
                		addGroupInfo(edGroupName.getText().toString().trim());
                	}
                }else{
                    // Renames the group stored by the last row click, using the trimmed field
                    // text.
                    UpdataGroupName((int)clickGroupInfo.getGid(), edGroupName.getText().toString().trim());
                }
                // The popup is closed once the request has been sent, without waiting for the
                // reply.
                if(Add_Updata.isShowing()){
                    Add_Updata.dismiss();
                }
                break;
            case R.id.iv_popup_oil_lookpwd:
                // The clear icon empties the name field.
                edGroupName.setText("");
                break;
        }
    }
}
