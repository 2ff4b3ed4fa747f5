/*
 * Builds the side menu shown on the home screen: a version label plus a list whose entries come
 * from a string array chosen by app name, with icons taken by position from menuImgRes. Tapping a
 * row does one of four things: it calls a method on the hosting HomeActivity, opens another
 * screen, or runs a confirmed factory reset or logout. The reset goes out through the AllRequest
 * held in allRequest, and its reply arrives in allListener. For a device whose version contains
 * "D3", that reply chains a second request with an indicator-light value of 0. Both requests share
 * allListener and the waiting dialog, and starting one cancels any request still held.
 */
package com.pellerex.zoobii.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.login.LoginActivity;
import com.pellerex.zoobii.ui.menu.AboutZooBiiActivity;
import com.pellerex.zoobii.ui.menu.HelpCenterActivity;
import com.pellerex.zoobii.ui.menu.PersonalSettingActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.view.CustomProgressDialog;

import java.util.Set;
import java.util.TreeSet;

public class MenuFragment extends Fragment {

    /**
     * Inflated once and kept across onCreateView calls, so the same instance is attached again
     * each time the fragment's view is created.
     */
    private View menuLayout; //主页view

    private TextView versionTipView; // 版本号

    private CustomProgressDialog progressDialog; // 进度条

    public static CustomProgressDialog dialog;

    /**
     * Loaded in onCreateView. Its length sets the row count, decides which row is last, and
     * decides whether the icon shift for eight-entry menus applies.
     */
    private String[] menuTexts; // 菜单文字

    /**
     * Nine icons in the order of click positions 0 to 8, the last being the logout entry. The
     * adapter indexes this by row position, with one shift for eight-entry menus.
     */
    private int[] menuImgRes = { // 菜单图片
            R.drawable.yonghuguanli,
            R.drawable.ic_group,
            R.drawable.ic_devadmin,
            R.drawable.ic_recyclebin,
            R.drawable.xiugai,
            R.drawable.huifuchuchanshezhi,
            R.drawable.help,
            R.drawable.guanyuzhuobi,
            R.drawable.tuichu};

    /**
     * Holds the request in flight, whether reset or indicator light. doReset and setPushSetting
     * each cancel the held request before replacing it, so this always refers to the newest one.
     */
    private AllRequest allRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 防止出现重复的View加载进来
        if (menuLayout == null) {
            // Inflating with a null root leaves the view without a parent, so it can be returned
            // here and attached to a container by the framework.
            menuLayout = inflater.inflate(R.layout.fragment_menu, null);
        } else {
            // A reused view may still belong to the previous container. The framework refuses to
            // add a child that already has a parent, so it must be detached first.
            if (menuLayout.getParent() != null) {
                ((ViewGroup) menuLayout.getParent()).removeView(menuLayout);
            }
        }

        versionTipView = (TextView) menuLayout.findViewById(R.id.versionTipView);

        ImageView menuIcon = (ImageView) menuLayout.findViewById(R.id.iv_menu_home_left_icon);

        getAppVersion();

        // The two app names tested first use the menu_text_4 array and their own logo. Any other
        // name uses menu_text_3 and keeps the layout's icon, except the name checked below.
        if (CommonUtils.getAppName(getActivity()).equals("天绘定位管家")) {
            menuTexts = getActivity().getResources().getStringArray(R.array.menu_text_4);
            menuIcon.setImageResource(R.drawable.ic_th_logo);
        }else if (CommonUtils.getAppName(getActivity()).equals("长物科技")) {
            menuTexts = getActivity().getResources().getStringArray(R.array.menu_text_4);
            menuIcon.setImageResource(R.drawable.ic_logo_cw);
        }else {
                menuTexts = getActivity().getResources().getStringArray(R.array.menu_text_3);
            if(CommonUtils.getAppName(getActivity()).equals("零距离")){
                // Index 7 (about) of menu_text_3 is overwritten in the array just loaded, so
                // menu_text_3 must have at least 8 entries.
                menuTexts[7] = "关于零距离";
                menuIcon.setImageResource(R.drawable.mid_logo);
            }
        }

        // Must run after menuTexts is set, because the adapter reads it for every row.
        addManagerMenu();

        return menuLayout;
    }

    /**
     * Receives replies for both commands sent here: 139 for the factory reset and 164 for the
     * indicator setting. The waiting dialog is closed first on every reply, success or failure.
     * Replies are parsed as protobuf, and a parse error is only printed, so no toast appears.
     */
    FBAllListener allListener = new FBAllListener() {
        public void onSuccessedResponse(int cmd, byte[] bytes) {
            dismissWaitingDialog();
            try {
                if (cmd == 139) {
                    User.ResetResponse resetResponse = User.ResetResponse.parseFrom(bytes);
                    // Code 0 means the reset succeeded; any other code is turned into a message
                    // through FBConstants.getErrorText.
                    if (resetResponse.getCode().getNumber() == 0) {

                        String dev = MyApp.getInstance().getCurrentDevice().getSomeinfo().getDevVer();

                        // Devices whose version string contains "D3" need a follow-up indicator
                        // request, and their success toast waits for that reply. For example, a
                        // version of "D3-1" goes to setPushSetting, while an empty version shows
                        // the toast at once.
                        if (TextUtils.isEmpty(dev) || !dev.contains("D3")) {
                            CommonUtils.showToast(getActivity(), "设置成功");
                        } else {
                            setPushSetting();
                        }

                    } else {
                        CommonUtils.showToast(getActivity(), FBConstants
                                .getErrorText(resetResponse.getCode().getNumber()));
                    }
                } else if (cmd == 164) {
                    User.SetpushstateInfoResponse setpushstateInfoResponse =
                            User.SetpushstateInfoResponse.parseFrom(bytes);
                    // For D3 devices this is where the reset flow ends with its single success
                    // toast.
                    if (setpushstateInfoResponse.getCode().getNumber() == 0) {
                        CommonUtils.showToast(getActivity(), "设置成功");
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailResponse(String errorMessage) {
            dismissWaitingDialog();
            CommonUtils.showToast(getActivity(), errorMessage);
        }

    };

    /**
     * @description 添加菜单列表
     */
    void addManagerMenu() {
        // Row positions map one to one onto the switch cases below. The order of menu_text_3,
        // menu_text_4 and menuImgRes must therefore match these cases.
        ListView list = (ListView) menuLayout.findViewById(R.id.list);
        list.setAdapter(new HomeMenuAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Declared final so the logout dialog's click listener can still use it after this
                // handler returns.
                final Intent intent = new Intent();
                switch (position) {
                    // Cases 0 to 3 hand off to the host, so this fragment must be attached to a
                    // HomeActivity or the cast fails.
                    case 0:// 用户管理
                        ((HomeActivity) getActivity()).UserAdmin();
                        break;
                    case 1:// 分组管理
                        ((HomeActivity) getActivity()).DevGroupAdmin();
                        break;
                    case 2:// 设备管理
                        ((HomeActivity) getActivity()).DevAddGroup();
                        break;
                    case 3:// 回收站管理
                        ((HomeActivity) getActivity()).RecycleBin();
                        break;
                    case 4:// 修改个人设置
                        // Cases 4 and 5 require admin rights, checked through hasHaveAthority.
                        // Returning skips the rest of the handler.
                        if (!hasHaveAthority()) { // 如果没有权限
                            CommonUtils.showToast(getActivity(), "该账户无操作权限");
                            return;
                        }
                        intent.setClass(getActivity(), PersonalSettingActivity.class);
                        startActivity(intent);
                        break;
                    case 5:// 恢复出厂设置
                        if (!hasHaveAthority()) { // 如果没有权限
                            CommonUtils.showToast(getActivity(), "该账户无操作权限");
                            return;
                        }
                        // doReset reads the current device's IMEI, so a device must be selected
                        // before the confirmation dialog is offered.
                        if (MyApp.getInstance().getCurrentDevice() == null) {
                            CommonUtils.showToast(getActivity(), "请选择设备");
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示");
                        builder.setMessage("确认恢复出厂设置？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                doReset();
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        break;
                    case 6:// 帮助中心
                        intent.setClass(getActivity(), HelpCenterActivity.class);
                        startActivity(intent);
                        break;
                    case 7:// 关于
                        // This is decided by the business string resource, not by the app name
                        // used to pick the menu array. For those two names, position 7 is the
                        // logout row and control falls through into case 8. Otherwise the about
                        // screen opens and the break stops the fall-through.
                        if(!getString(R.string.business).equals("天绘定位管家")
                                && !getString(R.string.business).equals("长物科技")){
                            intent.setClass(getActivity(), AboutZooBiiActivity.class);
                            startActivity(intent);
                            break;
                        }
                        // 天绘、长物版本菜单少一项，此项为退出
                    case 8: // 退出
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setTitle("提示");
                        builder1.setMessage("确认退出登录！");
                        builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Local data and push tags are cleared before the login screen
                                // starts. FLAG_ACTIVITY_CLEAR_TOP plus the from_login_out extra
                                // mark this launch as a logout, and finishing the host takes it
                                // off the back stack.
                                MyApp.getInstance().clearAppData();

                                setJPushNoneTags();

                                intent.setClass(getActivity(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("from_login_out", true);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                        builder1.setNegativeButton("取消", null);
                        AlertDialog alertDialog1 = builder1.create();
                        alertDialog1.show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * @description 清空JPush的所有Tags
     */
    private void setJPushNoneTags() {
        // Runs on a worker thread. Passing an empty set to JPushInterface.setTags replaces the
        // device's tags with none, and the callback only logs the result code and returned tags.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Set<String> tags = new TreeSet<String>();
                JPushInterface.setTags(getActivity(), tags, new TagAliasCallback() {
                    public void gotResult(int errorCode, String tag, Set<String> tags) {
                        CommonUtils.LogKevin("极光推送",
                                "极光推送 清空 tags " + "收到的错误码" + errorCode + "收到的tags" + tags,
                                MenuFragment.this);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends command 139 for the current device's IMEI. With no network, only a toast appears and
     * no dialog opens. Otherwise the waiting dialog is shown before sending, and allListener
     * closes it when the reply arrives.
     */
    public void doReset() {
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        } else {
            showWaitingDialog("正在进行重置请求...");
            byte[] data =
                    AllRequestData.setResetRequest(MyApp.getInstance().getCurrentDevice().getImei());
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            allRequest.setAllListener(139,allListener);
            allRequest.requestWithPackage2(data);
        }
    }

    /**
     * 设备关闭指示灯
     */
    private void setPushSetting() {

        // Called from allListener after a successful reset on a D3 device. It sends command 164
        // with value 0 for the same device's IMEI. Unlike doReset it opens no waiting dialog.
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {

            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));

        } else {
            if (allRequest != null) {

                allRequest.cancelRequest();
            }

            allRequest = new AllRequest();

            allRequest.setAllListener(164,allListener);

            byte[] data =
                    AllRequestData.setIndicatorLight(MyApp.getInstance().getCurrentDevice()
                            .getImei(), 0);
            allRequest.requestWithPackage2(data);
        }
    }

    /**
     * @description 获取app版本号
     */
    void getAppVersion() {
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            // For versionName 1.2 and versionCode 5 this shows "V 1.2A (5)". If the package lookup
            // fails, the exception is printed and the label keeps its layout text.
            versionTipView.setText("V " + packInfo.versionName + "A (" + packInfo.versionCode
                    + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one row per entry in menuTexts, reusing recycled rows through a ViewHolder stored in
     * each view's tag.
     */
    public class HomeMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuTexts.length;
        }

        @Override
        public Object getItem(int position) {
            return menuTexts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view;
            // Recycled rows already carry their ViewHolder, so the findViewById lookups run only
            // when a row is first inflated.
            if (convertView == null) {// 如果是新的view对象，则加载item布局文件
                view = View.inflate(getActivity(), R.layout.item_menu_version, null);
                viewHolder = new ViewHolder();// 创建ViewHolder，
                viewHolder.tv_menu = ((TextView) view.findViewById(R.id.tv_menu_text));
                viewHolder.iv_menu = ((ImageView) view.findViewById(R.id.iv_menu_img));
                viewHolder.iv_menu_gengduo =
                        ((ImageView) view.findViewById(R.id.iv_menu_gengduo));
                view.setTag(viewHolder);

            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tv_menu.setText(menuTexts[position]);
            // An eight-entry menu lacks the about entry, so its last row, position 7, takes the
            // logout icon at index 8. With nine entries, each row uses the icon at its own index.
            if (menuTexts.length == 8 && position == 7) {
                viewHolder.iv_menu.setImageResource(menuImgRes[position + 1]);
            } else {
                viewHolder.iv_menu.setImageResource(menuImgRes[position]);
            }

            // The last row hides iv_menu_gengduo. INVISIBLE, unlike GONE, keeps the space the view
            // takes in the row layout.
            if (position == menuTexts.length - 1) {

                viewHolder.iv_menu_gengduo.setVisibility(View.INVISIBLE);
            } else {

                viewHolder.iv_menu_gengduo.setVisibility(View.VISIBLE);
            }
            return view;
        }

        private class ViewHolder {
            TextView tv_menu;
            ImageView iv_menu, iv_menu_gengduo;
        }
    }

    private void showWaitingDialog(String waitingMsg) {
        // Each call builds a new dialog and overwrites progressDialog, so dismissWaitingDialog
        // reaches only the latest one.
        progressDialog = CustomProgressDialog.create(getActivity(), waitingMsg, true, null);
        progressDialog.show();
    }

    private void dismissWaitingDialog() {
        // progressDialog stays null until showWaitingDialog first runs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Admin status is the only rule for the guarded menu items; this delegates to
     * CommonUtils.isAdmin.
     */
    private boolean hasHaveAthority() {
        return CommonUtils.isAdmin();
    }
}
