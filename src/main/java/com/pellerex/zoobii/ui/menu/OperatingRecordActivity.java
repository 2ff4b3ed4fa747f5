/*
 * Shows the current device's operation log as a list with pull-to-refresh and load-more. Each
 * request sends the device IMEI and an endTime cursor. A refresh sets the cursor to the current
 * time and clears the list when the reply arrives. A load-more appends the reply and then moves
 * the cursor to just before the last record's time. Only one AllRequest is kept at a time, and its
 * replies come back through fbAllListener with function number 91 into processLog.
 */
package com.pellerex.zoobii.ui.menu;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.OperatingRecordAdapter;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.DateUtils;
import com.pellerex.zoobii.view.SwipeRefreshLayoutView;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述: 操作记录activity
 */
public class OperatingRecordActivity extends BaseActivity {
    private ListView mListView;
    private SwipeRefreshLayoutView refreshLayoutView;
    private List<User.OperateInfo> operateInfoList;
    private OperatingRecordAdapter mAdapter;
    /**
     * The page number only decides whether a reply replaces or extends the list and which
     * indicator to stop; the request itself is paged by endTime.
     */
    private int mCurrentPage = 1;//当前页数
    private String endTime = "";//截止当前最后一条数据的时间，用于下一页请求
    // 仅第一次请求时显示等待对话框
    private boolean isFirstGet = true;
    AllRequest allRequest = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_record);
        super.init(getString(R.string.txt_operating_record), false, "");
        CommonUtils.setPreferences("activity_status", false);
        initView();
    }

    private void initView() {
        operateInfoList = new ArrayList<>();
        refreshLayoutView = (SwipeRefreshLayoutView) findViewById(R.id.swipeRefresh);
        mListView = (ListView) findViewById(R.id.listView);
        refreshLayoutView.setProgressBackgroundColorSchemeResource(R.color.main_color);
        refreshLayoutView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {//下拉事件
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes requestLog use the current time as the cursor and
                // processLog clear the list.
                mCurrentPage = 1;
                requestLog();
            }
        });
        refreshLayoutView.setOnLoadListener(new SwipeRefreshLayoutView.OnLoadListener() {//上滑，加载
            @Override
            public void onLoad() {
                // The page number grows on each load-more, even if the request then fails.
                ++mCurrentPage;
                requestLog();
            }
        });

        mAdapter = new OperatingRecordAdapter(this, R.layout.item_log_list, operateInfoList);
        mListView.setAdapter(mAdapter);

        requestLog();
    }

    private void requestLog() {
        // With no network, both indicators are stopped without sending anything, the loading one
        // only when paging beyond the first page.
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
            refreshLayoutView.setRefreshing(false);
            if (mCurrentPage > 1) {
                refreshLayoutView.setLoading(false);
            }
        } else {
                if (isFirstGet) {
                    showWaitingDialog(this, getString(R.string.new_get_car_data));
                }

                // Later pages keep the endTime that processLog derived from the last record.
                if (mCurrentPage == 1) {   //获取当前最新的时间
                    endTime = DateUtils.getTodayDateTime();
                }
            Log.e("devlog","endTime="+endTime);
                // With no current device the request is sent with an empty IMEI.
                String car_imei = "";
                if (MyApp.getInstance().getCurrentDevice() != null){
                    car_imei = MyApp.getInstance().getCurrentDevice().getImei();
                }

                // The previous request is cancelled before being replaced, so only the newest one
                // stays referenced.
                if (allRequest != null) {
                    allRequest.cancelRequest();
                }
                allRequest = new AllRequest();
                // Function number 91 must match the case in onSuccessedResponse, or the reply is
                // ignored.
                allRequest.setAllListener(91, fbAllListener);
                allRequest.requestWithPackage2(AllRequestData.requestOperationLogNew(car_imei,endTime));
            }
    }

    // 数据请求回来处理
    FBAllListener fbAllListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int functionNo, byte[] content) {
            // The waiting dialog belongs only to the first request; after any reply, success or
            // failure, it is not shown again.
            if (isFirstGet) {
                dismissWaitingDialog();
            }
            isFirstGet = false;

            switch (functionNo) {
                case 91:
                    processLog(content);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailResponse(String errorTip) {
            if (isFirstGet) {
                dismissWaitingDialog();
            }
            isFirstGet = false;
            refreshLayoutView.setRefreshing(false);
            // The load-more indicator is used only for pages after the first, so it is stopped
            // only there.
            if (mCurrentPage > 1) {
                refreshLayoutView.setLoading(false);
            }
            CommonUtils.showToast(OperatingRecordActivity.this, errorTip);
        }
    };

    private void processLog(byte[] content) {
        // The refresh indicator is stopped before parsing, so a parse error does not leave it
        // spinning.
        if (mCurrentPage == 1) {
            refreshLayoutView.setRefreshing(false);
        }
        try {
            User.ResponseOperateLog response = User.ResponseOperateLog.parseFrom(content);
            if (response.getCode().getNumber() == 0) {
                // A refresh keeps the old list on screen until a successful reply arrives, and
                // only then clears it.
                if (mCurrentPage == 1) {
                    operateInfoList.clear();
                }

                if (response.getInfoList().size() > 0) {
                    if (mCurrentPage > 1) {
                        refreshLayoutView.setNoMoreLoading(this, false);
                    }
                    operateInfoList.addAll(response.getInfoList());
                } else if (mCurrentPage > 1) {
                    // An empty later page stops loading with a toast if the list is empty;
                    // otherwise it marks the list as having no more data.
                    if (operateInfoList.size() == 0) {
                        refreshLayoutView.setLoading(false);
                        CommonUtils.showToast(OperatingRecordActivity.this, getString(R.string.txt_no_more_data));
                    } else {
                        refreshLayoutView.setNoMoreLoading(this, true);
                    }
                }

                // The next cursor comes from the last record: its time goes through
                // DateUtils.data_2, has one subtracted as an integer, and goes back through
                // DateUtils.timedate.
                if (operateInfoList.size() != 0){
                    User.OperateInfo info = operateInfoList.get(operateInfoList.size() - 1);
                    if (!TextUtils.isEmpty(info.getTime())){
                        String tmpTime = DateUtils.data_2(info.getTime());
                        // If parseInt throws, the exception is caught below and
                        // notifyDataSetChanged is skipped for this reply.
                        int mTime = Integer.parseInt(tmpTime)-1;
                        endTime = DateUtils.timedate(String.valueOf(mTime));
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // A nonzero code leaves the list unchanged and shows the text FBConstants maps
                // that code to.
                CommonUtils.showToast(this, FBConstants.getErrorText(response.getCode().getNumber()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
