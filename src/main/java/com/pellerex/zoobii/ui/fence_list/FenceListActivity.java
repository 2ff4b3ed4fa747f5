/*
 * Shows the current device's fences as fetched from the server and lets the user add, edit or
 * delete them. Tapping a row packs that fence's fields into a bundle and opens the detail screen
 * for editing; the add button opens it empty, and whenever the user comes back the list is fetched
 * again. Fetch and delete share one AllRequest field and one listener, told apart by the ids 166
 * and 168, so starting either request cancels whichever one was still pending. On a successful
 * delete only the recorded row is removed locally before the adapter is rebuilt.
 */
package com.pellerex.zoobii.ui.fence_list;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.FenceListAdapter;
import com.pellerex.zoobii.interfas.DelResult;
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
 * 围栏列表，带删除功能
 */
public class FenceListActivity extends BaseActivity {

    /**
     * Request codes for the detail screen; onActivityResult refetches the list whatever code or
     * result comes back.
     */
    public static final int REQUEST_ADD = 17;
    public static final int REQUEST_EDIT = 18;

    private RelativeLayout mRl_fence_list_titlebar;
    private LinearLayout mLl_fence_list_go_back;
    private TextView mTv_fence_list_titlebar_title;
    private TextView mTv_fence_list_add_fence;
    private ListView mLv_fence_list_content;
    private FenceListAdapter mAdapter;
    private AllRequest allRequest;
    private TextView mLv_fence_tvPrompt;
    /**
     * Row index passed by the adapter's delete callback, used to drop that row from dataList once
     * the server confirms the delete.
     */
    private int delIndex;
    private List<Long> fid;
    /**
     * Holds the fetched fences; the adapter is built over this same list, and tap positions index
     * straight into it.
     */
    private List<User.FenceInfo> dataList = new ArrayList<User.FenceInfo>();

    /**
     * Touch coordinates of the last press and release on the list, used to tell a tap from a
     * swipe.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_list);
        bindViews();
        mRl_fence_list_titlebar.setBackgroundColor(getResources().getColor(R.color.main_color));//表头颜色
        mLl_fence_list_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTv_fence_list_add_fence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FenceListActivity.this,
                        FenceDetailActivity.class),
                        REQUEST_ADD);
            }
        });

        // Rows are opened from this touch listener rather than from the item click listener below.
        mLv_fence_list_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = motionEvent.getX();
                    y1 = motionEvent.getY();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    x2 = motionEvent.getX();
                    y2 = motionEvent.getY();
                    // Any movement over 50 pixels in one direction counts as a swipe and opens
                    // nothing; only a smaller movement is a tap. For example, a press at (100,
                    // 200) released at (130, 210) moves 30 and 10, so it is a tap, while a release
                    // at (100, 260) moves 60 down and is ignored.
                    if (y1 - y2 > 50) {

                    } else if (y2 - y1 > 50) {

                    } else if (x1 - x2 > 50) {

                    } else if (x2 - x1 > 50) {

                    } else {
                        // The row is looked up from the press point, not the release point.
                        int postion = mLv_fence_list_content.pointToPosition((int) x1, (int) y1);
                        // 点在列表项以外的空白处
                        if (postion == AdapterView.INVALID_POSITION) {
                            return false;
                        }
                        if (dataList.get(postion).getType().getNumber() == 1) {

                        }
                        // Copies the fence's name, alarm type, circle radius, centre, city, id,
                        // fence type number and polygon data into a bundle sent under FENCE_INFO.
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        intent.setClass(FenceListActivity.this, FenceDetailActivity.class);
                        bundle.putString("name", dataList.get(postion).getName());
                        bundle.putInt("alarmType", dataList.get(postion).getAlarm());
                        bundle.putInt("radius", dataList.get(postion).getFencesex().getRadius());
                        bundle.putString("lat", dataList.get(postion).getFencesex().getLat());
                        bundle.putString("lon", dataList.get(postion).getFencesex().getLon());
                        bundle.putString("city", dataList.get(postion).getFencesex().getCity());
                        bundle.putInt("fid", dataList.get(postion).getFid());
                        bundle.putInt("typeState", dataList.get(postion).getType().getNumber());
                        bundle.putString("polygon", dataList.get(postion).getFencedata());
                        intent.putExtra(FENCE_INFO, bundle);
                        startActivityForResult(intent, REQUEST_EDIT);
                    }

                }
                // Returning false leaves the event to the ListView, so scrolling still works.
                return false;
            }
        });

        mLv_fence_list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        requestDataFromServer();
    }

    /*
     * 从服务器请求围栏数据
     */
    private void requestDataFromServer() {
        // With no network only a toast is shown, so the list keeps its old contents and no dialog
        // appears.
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        } else {
            showWaitingDialog(this, "正在获取围栏列表...");
            // Cancels any pending fetch or delete so only one request is outstanding at a time.
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            // Id 166 routes the response into the fetch branch of allListener.
            allRequest.setAllListener(166, allListener);
            allRequest.requestWithPackage2(AllRequestData.getFenceInfo(MyApp.getInstance().getCurrentDevice().getImei()));
        }
    }

    private void bindViews() {
        mRl_fence_list_titlebar = (RelativeLayout) findViewById(R.id.rl_fence_list_titlebar);
        mLl_fence_list_go_back = (LinearLayout) findViewById(R.id.ll_fence_list_go_back);
        mTv_fence_list_titlebar_title = (TextView) findViewById(R.id.tv_fence_list_titlebar_title);
        mTv_fence_list_add_fence = (TextView) findViewById(R.id.tv_fence_list_add_fence);
        mLv_fence_list_content = (ListView) findViewById(R.id.lv_fence_list_content);
        mLv_fence_tvPrompt = (TextView) findViewById(R.id.tv_fence_list_empty_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches without checking requestCode or resultCode, so even a cancelled edit reloads
        // the list.
        requestDataFromServer();
    }

    FBAllListener allListener = new FBAllListener() {

        @Override
        public void onSuccessedResponse(int state, byte[] data) {
            // The waiting dialog is dismissed before parsing, so it also closes when the response
            // cannot be parsed.
            dismissWaitingDialog();
            try {
                if (state == 166) {
                    User.GetFenceResponse getFenceResponse = User.GetFenceResponse.parseFrom(data);
                    int m = getFenceResponse.getCode().getNumber();
                    // Code 0 is success: the list is replaced wholesale with the server's fences;
                    // any other code is shown as the text FBConstants maps it to.
                    if (m == 0) {
                        if (dataList != null) {
                            dataList.clear();
                        }
                        dataList.addAll(getFenceResponse.getFenceInfoList());
                        getDisplayList();
                    } else {
                        String errorText = FBConstants.getErrorText(getFenceResponse.getCode().getNumber());
                        CommonUtils.showToast(FenceListActivity.this,errorText);
                    }
                } else if (state == 168) {
                    User.OffFenceResponse offFenceResponse = User.OffFenceResponse.parseFrom(data);
                    int m = offFenceResponse.getCode().getNumber();
                    if (m == 0) {
                        if (dataList != null && dataList.size() > 0) {
                            dataList.remove(delIndex);
                        }
                        getDisplayList();
                    } else {
                        String errorText = FBConstants.getErrorText(offFenceResponse.getCode().getNumber());
                        CommonUtils.showToast(FenceListActivity.this, errorText);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // A parse failure is only logged; the list and screen stay as they were.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailResponse(String errorTip) {
            dismissWaitingDialog();
            CommonUtils.showToast(FenceListActivity.this, errorTip);
        }
    };

    /*
     * 显示已有围栏列表
     */
    public void getDisplayList() {
        // Builds a new adapter over dataList each time and shows the empty prompt only when the
        // list has no fences.
        mAdapter = new FenceListAdapter(FenceListActivity.this, dataList,
                delFance);
        mLv_fence_list_content.setAdapter(mAdapter);
        if (dataList != null && dataList.size() > 0) {
            mLv_fence_tvPrompt.setVisibility(View.GONE);
        } else {
            mLv_fence_tvPrompt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the adapter with the row index in state and the fence id in devfid, which are
     * stored before the delete request is sent.
     */
    DelResult delFance = new DelResult() {
        @Override
        public void delResult(int state, Long devfid, boolean del) {
            //此处管理员才可进行删除围栏操作
            if (!CommonUtils.isAdmin()) {
                CommonUtils.showToast(FenceListActivity.this, "该账户无操作权限");
            } else {
                // The id goes into a one-element list because the delete request takes a list of
                // ids.
                fid = new ArrayList<Long>();
                fid.add(devfid);
                delIndex = state;
                requestDeleteFenceWithFid(fid);
            }
        }
    };

    /*
     * 删除围栏
     */
    private void requestDeleteFenceWithFid(List<Long> fid) {
        // Without network a toast is shown and nothing is sent.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            CommonUtils.showToast(getApplicationContext(), "网络未连接,请连接网络后进行操作");
        } else {
            showWaitingDialog(this, "正在删除围栏...");
            String imei = MyApp.getInstance().getCurrentDevice().getImei();
            // Replacing the shared request also cancels a fetch still in flight.
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            allRequest.setAllListener(168, allListener);
            allRequest.requestWithPackage2(AllRequestData.deleteFence(imei, fid));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending fetch or delete from calling back into a destroyed
        // screen.
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
    }

    /**
     * Intent extra key under which the tapped fence's bundle is passed to the detail screen.
     */
    public static final String FENCE_INFO = "fence_info";
}
