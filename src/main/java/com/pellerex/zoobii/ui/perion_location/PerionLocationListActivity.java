/*
 * Lists, edits and deletes a device's periodic-location entries and switches its real-time
 * location on or off. Every network call goes through one AllRequest held in a field: the previous
 * request is cancelled and a new one is registered under a type code (171 fetch, 172 delete, 164
 * real-time interval, 170 update), and allListener branches on that code. The code treats
 * real-time location as on only when no entry has its switch set to 1, and recomputes this after
 * each fetch or delete. Fetch, delete and toggle replies can trigger further requests, so one tap
 * may run a chain of calls.
 */
package com.pellerex.zoobii.ui.perion_location;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User.LoopLocData;
import com.pellerex.zoobii.proto.User.ResponseDelLoopLoc;
import com.pellerex.zoobii.proto.User.ResponseGetLoopLoc;
import com.pellerex.zoobii.proto.User.ResponseUpdateLoopLoc;
import com.pellerex.zoobii.proto.User.SetDeviceSomeInfoResponse;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FunctionType;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置周期定位界面
 *
 */
public class PerionLocationListActivity extends BaseActivity {

    private TextView tvPerionLocationListAddNew;
    private ListView lvPerionLocationMain;
    private ImageView ivPerionLocationListPickRealTime;
    private RelativeLayout rlPerionLocationListTitlebar;
    private LinearLayout llPerionLocationListGoBack;
    /**
     * True when no entry in dataList has switch value 1; set only by checkRealTimeStatus and used
     * to pick the icon and the toggle action.
     */
    private boolean isRealTimeStatus;
    private AllRequest allRequest;
    private PerionLocationAdapter mAdapter;
    /**
     * While true, the adapter slides each row left to reveal an enabled delete button; long press
     * sets it, and Back or any fetch or delete reply clears it.
     */
    private boolean isDeleteMode;
    /**
     * Backs the adapter; a fetch replaces the list, a delete removes one entry or clears it, and
     * positions here match list row positions.
     */
    private List<LoopLocData> dataList = new ArrayList<>();
    /**
     * Ids of the entries in the last delete request; built fresh for each single or bulk delete.
     */
    private List<Integer> lid;
    /**
     * Row index of a single delete, or -1 for a delete-all; the 172 reply uses it to remove one
     * row or clear the list. A single delete leaves it set until the next bulk delete resets it.
     */
    private int postionList = -1;
    private boolean isSwitch;
    /**
     * Request codes for starting the add screen; onActivityResult reloads the list whatever code
     * comes back.
     */
    public static final int REQUEST_ADD_LOCATION = 17;
    public static final int REQUEST_UPDATE_LOCATION = 16;
    /**
     * Intent key for the Bundle of an existing entry's fields that a row tap sends to the edit
     * screen.
     */
    public static final String REQUEST_UPDATE_LOCATION_BEAN = "request_update_location_bean";
    private LinearLayout llOrdinary;
    /**
     * Read from the "isOrdinary" extra; when true the real-time block is hidden and
     * requestRealTimeLocInterval sends nothing.
     */
    private boolean isOrdinary = false;

    /**
     * Shared by every request this screen sends; the type argument is the code the request was
     * registered under, and each branch parses the reply with its own protobuf message. A reply
     * that fails to parse is only printed, so the screen shows no message.
     */
    FBAllListener allListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int type, byte[] requestBA) {
            // 关闭弹框
            dismissWaitingDialog();
            try {
                // Fetch reply: on code 0, swap in the server's entries, recompute the real-time
                // state, leave delete mode and rebuild the list.
                if (type == 171) {  // 初次进入获取周期定位列表
                    ResponseGetLoopLoc response = ResponseGetLoopLoc.parseFrom(requestBA);
                    if (response.getCode().getNumber() == 0) {

                        // A fresh list replaces the old one so no entries from an earlier fetch
                        // survive.
                        dataList = new ArrayList<LoopLocData>();

                        dataList.addAll(response.getLooplocInfoList());

                        // 检查实时定位状态
                        checkRealTimeStatus();

                        // 跳出长按删除的效果
                        isDeleteMode = false;

                        // Setting the adapter again redraws every row from the new dataList and
                        // resets any delete-mode layout.
                        lvPerionLocationMain.setAdapter(mAdapter);

                        // With no enabled entry, the device is told to use interval 10; this
                        // cancels and replaces the request that just replied.
                        if (isRealTimeStatus) {
                            // 打开实时定位
                            requestRealTimeLocInterval(10);
                        }

                        ivPerionLocationListPickRealTime
                                .setImageResource(isRealTimeStatus ? R.drawable.tuisong_on
                                        : R.drawable.tuisong_off);

                    } else {
                        CommonUtils.showToast(PerionLocationListActivity.this,
                                FBConstants.getErrorText(response.getCode()
                                        .getNumber()));
                    }
                } else if (type == 172) { // 删除一条
                    ResponseDelLoopLoc response = ResponseDelLoopLoc
                            .parseFrom(requestBA);
                    if (response.getCode().getNumber() == 0) {

                        // postionList picks the case: a single delete removes that row, -1 means
                        // the delete-all sent after a real-time change, so the whole list is
                        // cleared.
                        if (postionList != -1) {
                            dataList.remove(postionList);
                        } else {
                            dataList.clear();
                        }
                        // 跳出长按删除的效果
                        isDeleteMode = false;

                        // 检查实时定位状态
                        checkRealTimeStatus();

                        // checkRealTimeStatus has run first, so the icon and rows are redrawn from
                        // the updated list and status.
                        lvPerionLocationMain.setAdapter(mAdapter);

                        // 如果Datalist == 0 打开所有的实时定位
                        if (dataList == null || dataList.size() == 0) {
                            // After the last entry is gone, real-time location is switched back on
                            // with interval 10.
                            requestRealTimeLocInterval(10);
                        }

                        // Only a single delete shows a success message; a bulk delete only
                        // refreshes the real-time icon.
                        if (postionList != -1) {
                            CommonUtils.showToast(
                                    PerionLocationListActivity.this, "删除成功!");
                        } else {
                            // 设置实时定位状态
                            ivPerionLocationListPickRealTime
                                    .setImageResource(isRealTimeStatus ? R.drawable.tuisong_on
                                            : R.drawable.tuisong_off);
                        }
                    } else {
                        CommonUtils.showToast(PerionLocationListActivity.this,
                                FBConstants
                                        .getErrorText(response.getCode().getNumber()));
                    }
                } else if (type == 164) {
                    // 打开或者关闭 实时定位
                    SetDeviceSomeInfoResponse response = SetDeviceSomeInfoResponse
                            .parseFrom(requestBA);
                    if (response.getCode().getNumber() == 0) {

                        // After an interval reply, if an enabled entry still exists, every entry
                        // id is gathered and sent in one delete request. For example, after a tap
                        // that sends interval 0 with entries 5 and 8, this sends a delete for [5,
                        // 8].
                        if (!isRealTimeStatus) {

                            lid = new ArrayList<Integer>();

                            for (int i = 0; i < dataList.size(); i++) {

                                lid.add(dataList.get(i).getLid());

                            }

                            // -1 tells the delete reply to clear the whole list instead of
                            // removing one row.
                            postionList = -1;

                            delete_All_Perion_Location(lid);

                        } else {
                            // Real-time is on, so only the icon is updated and no entries are
                            // deleted.
                            ivPerionLocationListPickRealTime
                                    .setImageResource(isRealTimeStatus ? R.drawable.tuisong_on
                                            : R.drawable.tuisong_off);

                        }

                    } else {
                        CommonUtils.showToast(PerionLocationListActivity.this,
                                FBConstants
                                        .getErrorText(response.getCode().getNumber()));
                    }
                } else if (type == 170) {
                    ResponseUpdateLoopLoc response = ResponseUpdateLoopLoc
                            .parseFrom(requestBA);
                    if (response.getCode().getNumber() == 0) {

                        // An update reply does not patch the row in place; the whole list is
                        // fetched again so the switch state comes from the server.
                        requestDataList();

                    } else {
                        CommonUtils.showToast(PerionLocationListActivity.this,
                                FBConstants
                                        .getErrorText(response.getCode().getNumber()));
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailResponse(String requestFail) {
            // 关闭弹框
            dismissWaitingDialog();
            // 显示失败信息
            CommonUtils.showToast(PerionLocationListActivity.this, requestFail);
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only leaves delete mode while it is active, and the key is consumed; otherwise the
        // normal Back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN && isDeleteMode) {

            disableDeleteMode();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_perion_location_list);

        // 绑定控件
        rlPerionLocationListTitlebar = (RelativeLayout) findViewById(R.id.rl_perion_location_list_titlebar);
        llPerionLocationListGoBack = (LinearLayout) findViewById(R.id.ll_perion_location_list_go_back);
        tvPerionLocationListAddNew = (TextView) findViewById(R.id.tv_perion_location_list_add_new);
        lvPerionLocationMain = (ListView) findViewById(R.id.lv_perion_location_main);
        ivPerionLocationListPickRealTime = (ImageView) findViewById(R.id.iv_perion_location_list_pick_real_time);
        llOrdinary = (LinearLayout) findViewById(R.id.location_list_llOrdinary);

        // When the caller passes isOrdinary = true, the real-time section is hidden and interval
        // requests are skipped.
        isOrdinary = getIntent().getBooleanExtra("isOrdinary", false);

        if (isOrdinary) {
            llOrdinary.setVisibility(View.GONE);
        }

        // 初始化界面

        int mainColor = getResources().getColor(R.color.main_color);
        rlPerionLocationListTitlebar.setBackgroundColor(mainColor);

        llPerionLocationListGoBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvPerionLocationListAddNew.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {



                String deviceType = MyApp.getInstance()
                        .getCurrentDevice().getSomeinfo().getDevVer();

                // The number of entries already loaded is checked against the device's limit
                // before the add screen opens.
                int addDefListCount = dataList.size();

                boolean perioData = FunctionType
                        .allowFunctionWithDeivceType(FunctionType.FourPerionLocation, deviceType);

                // Devices that allow FourPerionLocation may hold up to 4 entries, so a fifth is
                // refused when the count is 4; others are refused once one exists.
                if (perioData) {
                    // 可以设置4组周期定位
                    if (addDefListCount > 3) {
                        CommonUtils
                                .showToast(getApplicationContext(), "设备最多支持4组周期定位");
                    } else {
                        // 可以继续添加
                        Intent intent = new Intent(
                                PerionLocationListActivity.this,
                                PerionLocationAddActivity.class);
                        startActivityForResult(intent, REQUEST_ADD_LOCATION);

                    }
                } else {
                    // 只能 设置1组周期定位
                    if (addDefListCount > 0) {
                        // With the one-entry limit, the add screen opens only when dataList is
                        // empty.
                        CommonUtils.showToast(getApplicationContext(), "支持最多1组周期定位");
                    } else {
                        // 可以继续添加
                        Intent intent = new Intent(
                                PerionLocationListActivity.this,
                                PerionLocationAddActivity.class);
                        startActivityForResult(intent, REQUEST_ADD_LOCATION);
                    }
                }
            }
        });

        ivPerionLocationListPickRealTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping while on with no entries is refused, since nothing could be switched on
                // in their place.
                if (isRealTimeStatus) {

                    if (dataList.size() == 0) {
                        CommonUtils.showToast(getApplicationContext(),
                                "没有设置周期定位,无法关闭实时定位!");

                    } else {

                        // The status is recomputed from the list before deciding; interval 0 is
                        // sent only if some entry has switch 1, otherwise a message is shown.
                        checkRealTimeStatus();

                        if (!isRealTimeStatus) {
                            requestRealTimeLocInterval(0);
                        } else {
                            CommonUtils.showToast(getApplicationContext(),
                                    "周期定位未打开,无法关闭实时定位!");
                        }
                    }
                } else {

                    // 打开实时定位
                    requestRealTimeLocInterval(10);

                }
            }
        });
        // The adapter reads dataList through the activity field, so each reassignment is seen
        // after the next setAdapter or notifyDataSetChanged.
        mAdapter = new PerionLocationAdapter();

        lvPerionLocationMain.setAdapter(mAdapter);
        // The empty-view text shows whenever the adapter has no rows.
        lvPerionLocationMain.setEmptyView(findViewById(R.id.tv_perion_location_list_empty_view));
        lvPerionLocationMain.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap opens the add screen in edit mode, passing the entry's id, time value,
                // week string, name and switch in a Bundle under REQUEST_UPDATE_LOCATION_BEAN.
                LoopLocData perionInfo = dataList.get(position);
                Intent intent = new Intent(PerionLocationListActivity.this, PerionLocationAddActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("lid", perionInfo.getLid());
                bundle.putString("date", perionInfo.getLooplocInfo().getLooplocValue());
                bundle.putString("week", perionInfo.getLooplocInfo().getLooplocWeek());
                bundle.putString("name", perionInfo.getLooplocInfo().getLooplocName());
                bundle.putInt("locSwitch", perionInfo.getLooplocInfo().getLooplocSwitch());
                intent.putExtra(REQUEST_UPDATE_LOCATION_BEAN, bundle);
                startActivityForResult(intent, REQUEST_UPDATE_LOCATION);
            }
        });
        lvPerionLocationMain.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on any row turns on delete mode for every row and returns true so
                // no click follows.
                isDeleteMode = true;
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });

        requestDataList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded after any return from the add or edit screen, even when nothing was
        // saved.
        requestDataList();
    }

    /**
     * Gate for every request: needs an available network and admin rights, showing the matching
     * message and returning false when either check fails.
     */
    private boolean isCheck() {
        boolean isOk = false;
        // 判断 网络是否连接
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            CommonUtils.showToast(getApplicationContext(), "未连接网络,请连接网络后进行操作!");
        } else if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(getApplicationContext(), "无管理员权限!");
        } else {
            isOk = true;
        }
        return isOk;
    }

    private void requestDataList() {

        // When the check fails no dialog is shown and the current list stays as it is.
        if (!isCheck()) return;

        showWaitingDialog(this, "正在获取数据中");

        // Cancelling and replacing the request means the field only ever holds the latest request.
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        // 新建请求
        allRequest = new AllRequest();

        // 设置监听
        allRequest.setAllListener(
                171, allListener);
        // 发送请求
        allRequest
                .requestWithPackage2(AllRequestData.getLoopLocInfo(MyApp
                        .getInstance().getCurrentDevice().getImei()));
    }

    /**
     * Sets the status to true, then to false at the first entry whose switch is 1. An empty or
     * null list leaves it true, so entries with switches [0, 1, 0] give false and [0, 0] give
     * true.
     */
    private void checkRealTimeStatus() {

        // 验证是否 关闭实时定位
        isRealTimeStatus = true;

        if (dataList != null && dataList.size() > 0) {
            // 遍历数组
            for (LoopLocData bean : dataList) {
                if (bean.getLooplocInfo().getLooplocSwitch() == 1) {
                    isRealTimeStatus = false;
                    break;
                }
            }
        }
    }

    /**
     * Sends the device's real-time interval, 10 to switch on and 0 to switch off as the dialog
     * text shows; the reply arrives as type 164.
     */
    private void requestRealTimeLocInterval(int i) {

        if (!isCheck()) return;

        // In ordinary mode the call returns before any dialog, so the toggle does nothing and the
        // fetch and delete replies skip their interval step.
        if (isOrdinary) return;

        showWaitingDialog(this, i == 10 ? "正在打开实时定位" : "正在关闭实时定位");

        if (allRequest != null) {
            allRequest.cancelRequest();
        }

        // 新建请求
        allRequest = new AllRequest();

        // 设置监听
        allRequest
                .setAllListener(
                        164,
                        allListener);
        // 发送请求
        allRequest.requestWithPackage2(AllRequestData.SetDeviceSomeInfo(
                MyApp.getInstance().getCurrentDevice().getImei(), i));
    }

    /**
     * Deletes the entries whose ids are in the given list for the current device; both single-row
     * and bulk deletes use it, and the reply arrives as type 172.
     */
    private void delete_All_Perion_Location(List<Integer> lid) {

        if (!isCheck()) return;

        String imei = MyApp.getInstance().getCurrentDevice().getImei();

        String devType = MyApp.getInstance().getCurrentDevice().getSomeinfo().getDevVer();

        showWaitingDialog(this, "删除中");

        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        // 新建请求
        allRequest = new AllRequest();
        // 设置监听
        allRequest.setAllListener(
                172, allListener);
        // The device version goes with the id list, together with the IMEI.
        allRequest.requestWithPackage2(AllRequestData.delLoopLoc(devType, imei, lid));

    }

    /**
     * Sends the entry back with every field unchanged except the switch, which is flipped; the
     * reply arrives as type 170 and triggers a full reload.
     */
    private void getUpdataPerionLocation(LoopLocData loopLocData) {

        if (!isCheck()) return;

        String imei = MyApp.getInstance().getCurrentDevice().getImei();
        int Lid = loopLocData.getLid();
        String devVer = MyApp.getInstance().getCurrentDevice().getSomeinfo().getDevVer();
        String loopLocName = loopLocData.getLooplocInfo().getLooplocName();
        String loopLoc = loopLocData.getLooplocInfo().getLooplocWeek();
        String loopLocValue = loopLocData.getLooplocInfo().getLooplocValue();
        int loopLocType = loopLocData.getLooplocInfo().getLooplocType();
        int looplocSwitch = loopLocData.getLooplocInfo().getLooplocSwitch();

        isSwitch = looplocSwitch == 0 ? true : false;

        showWaitingDialog(this, "正在修改...");

        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        // 新建请求
        allRequest = new AllRequest();
        // 设置监听
        allRequest.setAllListener(
                170, allListener);

        // The last argument flips the switch: 0 becomes 1, and any other value, including 1,
        // becomes 0.
        allRequest.requestWithPackage2(AllRequestData.updataLoopLoc(imei, Lid, devVer, loopLocName, loopLoc
                , loopLocValue, loopLocType, looplocSwitch == 0 ? 1 : 0));

    }

    /**
     * 取消请求
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any request still in flight so no reply is handled after the screen is gone.
        if (allRequest != null) {
            allRequest.cancelRequest();
        }

    }

    /**
     * 跳出删除模式
     */
    private void disableDeleteMode() {
        // Redraws the rows so they slide back and their delete buttons are disabled.
        isDeleteMode = false;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds each row straight from dataList; row position is used both as item id and as the
     * index the switch and delete buttons act on.
     */
    private class PerionLocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, which matches the row index the click listener uses for
            // dataList.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled through a ViewHolder stored in the view's tag, so every field
            // below must be set on each call to clear values from the previous row.
            if (convertView == null) {
                convertView = View.inflate(PerionLocationListActivity.this,
                        R.layout.list_item_perion_location_list, null);
                holder = new ViewHolder();
                holder.bindHolderViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            /**
             *  Time
             */

            LoopLocData dataBean = dataList.get(position);

            // An empty name shows as "未命名" (unnamed).
            if (TextUtils.isEmpty(dataBean.getLooplocInfo().getLooplocName())) {

                holder.tvListItemLocationListName.setText("未命名");

            } else {
                holder.tvListItemLocationListName.setText(dataBean.getLooplocInfo()
                        .getLooplocName());
            }
            holder.tvListItemLocationListTime.setText(dataBean
                    .getLooplocInfo().getLooplocValue());

            /**
             * weeks
             */
            if (dataBean.getLooplocInfo().getLooplocType() == 3) {
                holder.tvListItemLocationListSelectDay.setText("每天");
                // 每天
            } else {
                // 指定的天数
                String weeks = dataBean.getLooplocInfo()
                        .getLooplocWeek();
                // Otherwise each digit 0 to 6 found in the week string adds a day label, Sunday
                // first; for "135" this builds "周一,周三,周五," and the trailing comma is removed
                // below. A type of 3 shows "每天" (every day) instead.
                StringBuilder dayString = new StringBuilder();
                if (weeks.contains("0")) {
                    dayString.append("周日,");
                }
                if (weeks.contains("1")) {
                    dayString.append("周一,");
                }
                if (weeks.contains("2")) {
                    dayString.append("周二,");
                }
                if (weeks.contains("3")) {
                    dayString.append("周三,");
                }
                if (weeks.contains("4")) {
                    dayString.append("周四,");
                }
                if (weeks.contains("5")) {
                    dayString.append("周五,");
                }
                if (weeks.contains("6")) {
                    dayString.append("周六,");
                }
                // With no digit found the text is set to empty, so a recycled row keeps no old
                // days.
                if (dayString.length() >= 1) {
                    dayString.deleteCharAt(dayString.length() - 1);
                    holder.tvListItemLocationListSelectDay.setText(dayString.toString());
                } else {
                    holder.tvListItemLocationListSelectDay.setText("");
                }
            }

            /**
             * Switch
             */
            if (dataBean.getLooplocInfo().getLooplocSwitch() == 0) {
                // 关闭状态
                holder.ivListItemLocationListSwitch
                        .setImageResource(R.drawable.tuisong_off);
            } else {
                holder.ivListItemLocationListSwitch
                        .setImageResource(R.drawable.tuisong_on);
            }

            // A new listener is bound on every getView; the row's position picks the entry when
            // the switch is tapped.
            holder.ivListItemLocationListSwitch
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 点击开关时, 同步修改到设备
                            getUpdataPerionLocation(dataList.get(position));
                        }
                    });

            // Deletes only this row: the position is stored in postionList so the 172 reply
            // removes this index instead of clearing the list.
            holder.tvListItemLocationListDelete
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 同步修改数组

                            postionList = position;

                            lid = new ArrayList<Integer>();

                            lid.add(dataList.get(position).getLid());

                            delete_All_Perion_Location(lid);

                        }
                    });

            // In delete mode the row content scrolls 40dp left to expose the delete button, which
            // is enabled; otherwise scroll, background and button are reset, since the view may be
            // recycled.
            if (isDeleteMode) {
                holder.llListItemLocationListMain.scrollTo(
                        CommonUtils.dip2px(getApplicationContext(), 40), 0);

                holder.llListItemLocationListMain
                        .setBackgroundColor(getResources().getColor(
                                R.color.float_transparent));
                holder.tvListItemLocationListDelete.setEnabled(true);
            } else {
                holder.llListItemLocationListMain.scrollTo(0, 0);
                holder.llListItemLocationListMain.setBackgroundColor(Color.WHITE);
                holder.tvListItemLocationListDelete.setEnabled(false);
            }

            return convertView;
        }
    }

    /**
     * Holds the row views found once per inflated row layout.
     */
    private class ViewHolder {
        private TextView tvListItemLocationListTime;
        private TextView tvListItemLocationListName;
        private TextView tvListItemLocationListSelectDay;
        private ImageView ivListItemLocationListSwitch;
        private TextView tvListItemLocationListDelete;
        private LinearLayout llListItemLocationListMain;

        /**
         * Looks up each row view by id in the inflated list_item_perion_location_list layout.
         */
        private void bindHolderViews(View convertView) {
            tvListItemLocationListTime = (TextView) convertView
                    .findViewById(R.id.tv_list_item_location_list_time);

            tvListItemLocationListName = (TextView) convertView
                    .findViewById(R.id.tv_list_item_location_list_name);

            tvListItemLocationListSelectDay = (TextView) convertView
                    .findViewById(R.id.tv_list_item_location_list_select_day);

            ivListItemLocationListSwitch = (ImageView) convertView
                    .findViewById(R.id.iv_list_item_location_list_switch);

            tvListItemLocationListDelete = (TextView) convertView
                    .findViewById(R.id.tv_list_item_location_list_delete);

            llListItemLocationListMain = (LinearLayout) convertView.findViewById(R.id.ll_list_item_location_list_main);

        }
    }

}
