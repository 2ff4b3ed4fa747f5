/*
 * Lists alarm records from the last seven days and lets the user delete one after a confirmation
 * prompt. Both the query and the delete go through the single allRequest field, each tagged with
 * its own listener state. The shared allListener routes each reply by that tag, updates
 * historyList and calls showList. Starting a new request cancels any request still pending, and
 * onDestroy cancels the last one.
 */
package com.pellerex.zoobii.ui.history_list;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.HistoryListAdapter;
import com.pellerex.zoobii.interfas.DelHistroyResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史报警：从地图消息图标进入(extra "history")时为当前设备的报警，
 * 从推送通知进入时为账号下全部设备的报警；管理员可删除单条报警
 */
public class HistoryListActivity extends BaseActivity {
    /**
     * Look-back span: 7 × 24 × 3600 × 1000 = 604,800,000 ms before now.
     */
    private static final long QUERY_DAYS = 7;

    private ListView lvHistory;
    private TextView tvEmpty;
    private HistoryListAdapter adapter;
    private AllRequest allRequest;
    private Prompt prompt;
    /**
     * Position of the row being deleted. It is saved when the delete is sent and used to remove
     * that row when the reply succeeds.
     */
    private int delIndex;
    private List<User.HistoryNotifyInfo> historyList = new ArrayList<User.HistoryNotifyInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);
        init("历史报警", false, "");
        lvHistory = (ListView) findViewById(R.id.history_list_lv);
        tvEmpty = (TextView) findViewById(R.id.history_list_empty);
        adapter = new HistoryListAdapter(this, historyList, delHistroyResult);
        lvHistory.setAdapter(adapter);
        requestHistory();
    }

    /**
     * 查询最近7天的报警
     */
    private void requestHistory() {
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(mContext, getString(R.string.network_hints));
            // Without network the current list is still drawn, so on first open the empty hint
            // shows.
            showList();
            return;
        }
        // An empty imei is sent when the activity was not opened with the history extra or when no
        // device is selected.
        String imei = "";
        if (getIntent().hasExtra("history") && MyApp.getInstance().getCurrentDevice() != null) {
            imei = MyApp.getInstance().getCurrentDevice().getImei();
        }
        long now = System.currentTimeMillis();
        String startTime = CommonUtils.convertTime2String(now - QUERY_DAYS * 24 * 3600 * 1000);
        String endTime = CommonUtils.convertTime2String(now);
        showWaitingDialog(this, "正在获取报警记录...");
        // Only one request runs at a time: any earlier query or delete still pending is cancelled
        // before the new one starts.
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(137, allListener);
        allRequest.requestWithPackage2(AllRequestData.getHistoryRequset(imei, startTime, endTime, 0));
    }

    DelHistroyResult delHistroyResult = new DelHistroyResult() {
        @Override
        public void delResult(final int position, final int id, final String time) {
            // The Prompt is kept in a field so its own callback can dismiss it. Only a confirmed
            // choice sends the delete.
            prompt = new Prompt(mContext, "是否删除该条报警记录!", new DeletePromptResult() {
                @Override
                public void result(boolean isDetermine) {
                    prompt.dismiss();
                    if (isDetermine) {
                        requestDelete(position, id, time);
                    }
                }
            });
            prompt.showAtLocation(lvHistory, Gravity.CENTER, 0, 0);
        }
    };

    private void requestDelete(int position, int id, String time) {
        // Offline, the delete is refused before delIndex changes.
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(mContext, getString(R.string.network_hints));
            return;
        }
        delIndex = position;
        List<Integer> aid = new ArrayList<Integer>();
        aid.add(id);
        List<String> times = new ArrayList<String>();
        times.add(time);
        showWaitingDialog(this, "正在删除...");
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(173, allListener);
        allRequest.requestWithPackage2(AllRequestData.getDelAlarmRequest(aid, times));
    }

    FBAllListener allListener = new FBAllListener() {

        @Override
        public void onSuccessedResponse(int state, byte[] data) {
            dismissWaitingDialog();
            try {
                // state is the tag passed to setAllListener, so 137 marks the history reply and
                // 173 the delete reply.
                if (state == 137) {
                    User.HistoryNotifyResponse response = User.HistoryNotifyResponse.parseFrom(data);
                    int code = response.getCode().getNumber();
                    // The list is cleared on every history reply. Code 0 refills it, 419 leaves it
                    // empty without a toast, and other codes leave it empty and show the error
                    // text.
                    historyList.clear();
                    if (code == 0) {
                        historyList.addAll(response.getDataList());
                    } else if (code != 419) {
                        CommonUtils.showToast(mContext, FBConstants.getErrorText(code));
                    }
                    showList();
                } else if (state == 173) {
                    User.NomalResponse response = User.NomalResponse.parseFrom(data);
                    int code = response.getCode().getNumber();
                    if (code == 0) {
                        // Only a code 0 reply removes the row locally; the list is not fetched
                        // again.
                        historyList.remove(delIndex);
                        CommonUtils.showToast(mContext, "删除成功");
                        showList();
                    } else {
                        CommonUtils.showToast(mContext, FBConstants.getErrorText(code));
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // An unparsable reply is only logged. The waiting dialog is already dismissed and
                // the list keeps its previous rows.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailResponse(String errorTip) {
            dismissWaitingDialog();
            CommonUtils.showToast(mContext, errorTip);
        }
    };

    private void showList() {
        adapter.notifyDataSetChanged();
        // The empty hint shows exactly when historyList has no rows.
        tvEmpty.setVisibility(historyList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending when the screen closes.
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
    }
}
