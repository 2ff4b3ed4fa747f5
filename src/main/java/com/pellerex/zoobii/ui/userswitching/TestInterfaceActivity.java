/*
 * Lists the current account's junior account groups as a tree and lets the user switch to one.
 * onCreate sends request type 97, and its response becomes FileBean rows shown through
 * SimpleTreeAdapter. Tapping a row's switch image stores the organisation name and sends request
 * type 146 for that group id. A successful, non-empty reply saves the first contact's account and
 * the group id to preferences, then finishes with RESULT_OK. Both requests share one AllRequest
 * field and one listener, told apart by the type code.
 */
package com.pellerex.zoobii.ui.userswitching;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.LongResult;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页切换框下级用户
 */
public class TestInterfaceActivity extends BaseActivity {

    private ListView lvTest;
    private TreeListViewAdapter mAdapter;
    private AllRequest allRequest;
    /**
     * Group id picked in longResult, kept so the type-146 response can store it as family_id.
     */
    private String familyid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        super.init("查看下级车辆", false, "");

        lvTest = (ListView) findViewById(R.id.activity_lvTest);
        requestJuniorAccountList();
    }

    private void requestJuniorAccountList() {
        // Without a network only a toast is shown, and no request is made.
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(),
                    getString(R.string.network_hints));
            return;
        }
        showWaitingDialog(mContext, "正在请求数据");
        // Cancels any request still running, so the shared field and listener serve one request at
        // a time.
        if (allRequest != null) {
            allRequest.cancelRequest();
            allRequest = null;
        }
        allRequest = new AllRequest();
        // Type 97 tells the shared listener to parse the reply as a DownAccountInfoResponse.
        allRequest.setAllListener(97, allListener);
        allRequest.requestWithPackage2(AllRequestData.getDownAcount());
    }

    private void requestContactList(String account) {
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(),
                    getString(R.string.network_hints));
            return;
        }
        showWaitingDialog(mContext,
                getResources().getString(R.string.progress_get));
        if (allRequest != null) {
            allRequest.cancelRequest();
            allRequest = null;
        }
        allRequest = new AllRequest();
        // Type 146 tells the shared listener to parse the reply as a ContactSyncResponse.
        allRequest.setAllListener(146, allListener);

        allRequest.requestWithPackage2(AllRequestData
                .getDetailContactSync(account));
    }

    /**
     * Row data for the tree. It is only ever appended to, so each type-97 response adds to any
     * rows already there.
     */
    private List<FileBean> mDatas2 = new ArrayList<FileBean>();
    FBAllListener allListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int type, byte[] response) {
            dismissWaitingDialog();
            try {

                if (type == 97) {
                    UserQuick.DownAccountInfoResponse reponse = UserQuick.DownAccountInfoResponse
                            .parseFrom(response);
                    accountInfo = reponse.getAccountInf();
                    // The own account becomes the root row with parent id 0, and an empty group
                    // name falls back to the app name. The long group id is cast to int, keeping
                    // only its low 32 bits.
                    if (TextUtils
                            .isEmpty(accountInfo.getAccountGroupName())) {
                        mDatas2.add(new FileBean((int) accountInfo
                                .getAccountGroupId(), 0,
                                CommonUtils.getAppName(mContext)));
                    } else {
                        mDatas2.add(new FileBean((int) accountInfo
                                .getAccountGroupId(), 0, accountInfo
                                .getAccountGroupName()));
                    }
                    // Each junior account becomes a row under its parent id, so the adapter can
                    // nest it. For example, a next info with parent 5 appears beneath the row
                    // whose id is 5.
                    for (int i = 0; i < reponse.getNextInfoCount(); i++) {
                        nextInfo = reponse.getNextInfo(i);
                        accountInfo = nextInfo.getAccountInf();
                        mDatas2.add(new FileBean((int) accountInfo
                                .getAccountGroupId(), (int) nextInfo
                                .getParentId(), accountInfo
                                .getAccountGroupName()));

                    }
                    Realize();
                } else if (type == 146) {
                    User.ContactSyncResponse response2 = User.ContactSyncResponse
                            .parseFrom(response);
                    // Code 0 means success, and other codes are shown as text from FBConstants. An
                    // empty contact list leaves the activity open with no feedback.
                    if (response2.getCode().getNumber() == 0) {
                        List<User.ContactSync> contactinfoList = response2
                                .getContactinfoList();
                        if (contactinfoList != null
                                && contactinfoList.size() > 0) {
                            // Only the first contact's account is stored.
                            CommonUtils.setPreferences(
                                    "request_dev",
                                    contactinfoList.get(0).getAccount());
                            CommonUtils.setPreferences(
                                    "toggle_user", true);
                            // 该设置family_id
                            CommonUtils.setPreferences("family_id",
                                    familyid);

                            // Finishing with RESULT_OK and the launching intent hands control back
                            // to the caller.
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        }
                    } else {
                        CommonUtils.showToast(mContext, FBConstants
                                .getErrorText(response2.getCode()
                                        .getNumber()));
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Parse failures are only printed; the waiting dialog was already dismissed at the
                // top.
                e.printStackTrace();
            }

        }

        @Override
        public void onFailResponse(String error) {
            dismissWaitingDialog();
            CommonUtils.showToast(TestInterfaceActivity.this, error);
        }
    };
    /**
     * Scratch fields, overwritten while each type-97 response is parsed.
     */
    UserQuick.GroupAccountInfo accountInfo;
    UserQuick.AccountNextInfo nextInfo;

    LongResult longResult = new LongResult() {
        @Override
        public void result(int type, Node node) {
            // A node with parent id 0 is the root row, so choosing it clears the stored
            // organisation name. Any other node stores its own name.
            if (node.getpId() == 0) {
                CommonUtils.setPreferences("organize_name", "");
            } else {
                CommonUtils.setPreferences("organize_name",
                        node.getName());
            }
            familyid = String.valueOf(node.getId());
            requestContactList(familyid);
        }
    };
    /**
     * Set to this activity when the instance is built, so it is ready before onCreate sends its
     * first request.
     */
    private Context mContext = this;

    /**
     * 用下级账号数据构建树形列表
     */
    public void Realize() {

        // Builds the adapter expanded up to level 10. If the constructor throws one of its
        // reflection exceptions, the error is only printed and mAdapter keeps its previous value,
        // possibly null, before being set on the list.
        try {
            mAdapter = new SimpleTreeAdapter<FileBean>(lvTest, this, mDatas2, 10, longResult);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Leaf clicks do nothing; switching happens only through each row's switch
                    // image.
                    if (node.isLeaf()) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        lvTest.setAdapter(mAdapter);
    }
}
