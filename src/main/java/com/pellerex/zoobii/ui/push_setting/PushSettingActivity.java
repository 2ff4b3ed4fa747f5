/*
 * Renders and edits a tracked device's alert-push settings. onCreate binds the views, hides rows
 * the current device model does not support, and sends one query. The query's reply fills the
 * boolean switch fields and the alarm time window, then redraws every switch icon. Each tap flips
 * one field and sends a request with the new values. Every request goes through one shared
 * AllRequest slot and one listener, which tells the replies apart by message number and redraws
 * the icons only when a reply reports success.
 */
package com.pellerex.zoobii.ui.push_setting;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.track.OnTrackPickListener;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FunctionType;

/**
 * 推送设置
 */
public class PushSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the most recent time picker; a new popup replaces it on each openTimeChoice call.
     */
    private PushTimePopup pushTime;
    private ImageView ivSetTime;
    private LinearLayout llSetTime, llTime, llSpeed, llShake;
    private TextView tvStartTime, tvEndTime, mTv_push_setting_target_device;
    /**
     * The single in-flight request slot: most setters cancel the previous request before replacing
     * it, and onDestroy cancels whatever is left.
     */
    private AllRequest allRequest;

    private ImageView ivShortmsg, ivPhone, ivShutdown, ivBoot, ivDisplacement, ivOffline;
    private LinearLayout llShortmsg, llPhone, llShutdown, llBoot, llDisplacement, llOffline, ll_tamper,ll_lowPower;
    private ImageView mIv_alarm_tamper, mIv_push_setting_alarm_over_speed, mIv_push_setting_alarm_low_power, mIv_push_setting_alarm_fence, mIv_push_setting_alarm_shake, mIv_push_setting_alarm_sound, mIv_alarm_lightloss, mIvindicator_light;
    private LinearLayout ll_push_setting_lightloss;
    private LinearLayout mLl_d3;
    /**
     * The switch fields keep the state that the next request will send and that
     * updateImagesUIWithStatus draws; the 183 reply overwrites them and onClick flips them.
     */
    private boolean isSmsswitch, isPhoneswitch, isCloseswitch, isOpenswitch;
    private boolean isMoveswitch, isOffswitch;
    private boolean isOverSpeed;//是否超速
    private boolean isLowPower;//是否低电
    private boolean isFence;//是否围栏
    private boolean isShake;//是否震动
    private boolean isTamper;//是否防拆
    private boolean isIndicator;//是否开启装备指示灯
    private boolean isLightLoss;//是否开启光电传感器的报警
    /**
     * True when the reply or a successful 174 set shows a non-zero alarm window; onClick uses it
     * to decide between turning the window off and opening the picker.
     */
    private boolean isAlarmTime;
    /**
     * Device info captured in bindViews; its model string decides row visibility there and again
     * after the 183 reply.
     */
    private User.CardSomeInfo_new infoBean;
    /**
     * startTime and endTime are shared by the 183 reply, onClick, the picker callback and the 174
     * reply handler, which reads these fields and not the values actually sent.
     */
    private String startTime;
    private String endTime;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (allRequest != null) {
            // Cancelling stops the pending reply from reaching allListener, which would otherwise
            // dismiss dialogs and touch views of a destroyed activity.
            allRequest.cancelRequest();
            allRequest = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        // The three init arguments go to BaseActivity; here they give the screen title and two
        // settings whose effect is defined there.
        super.init("推送开关", false, "");
        bindViews();
        // bindViews must run first because the query's reply handler writes into the bound views
        // and reads infoBean.
        getPushSetting();
    }

    /**
     * Finds every switch and row, routes all switch taps to onClick, and hides rows whose feature
     * the current device model lacks, using FunctionType checks and isDisplay.
     */
    private void bindViews() {
        ivSetTime = (ImageView) findViewById(R.id.push_setting_ivSetTime);
        llSetTime = (LinearLayout) findViewById(R.id.ll_push_setting_llSetTime);
        llTime = (LinearLayout) findViewById(R.id.push_setting_llTime);
        tvStartTime = (TextView) findViewById(R.id.push_setting_tvstartTime);
        tvEndTime = (TextView) findViewById(R.id.push_setting_tvendTime);
        ivSetTime.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        mTv_push_setting_target_device = (TextView) findViewById(R.id.tv_push_setting_target_device);
        llSpeed = (LinearLayout) findViewById(R.id.ll_push_setting_llSpeed);
        mIv_push_setting_alarm_over_speed = (ImageView) findViewById(R.id.iv_push_setting_alarm_over_speed);
        llShake = (LinearLayout) findViewById(R.id.ll_push_setting_llShake);
        mIv_push_setting_alarm_shake = (ImageView) findViewById(R.id.iv_push_setting_alarm_shake);
        ll_tamper = (LinearLayout) findViewById(R.id.ll_push_setting_tamper);
        mIv_alarm_tamper = (ImageView) findViewById(R.id.iv_push_setting_alarm_tamper);
        mIv_push_setting_alarm_fence = (ImageView) findViewById(R.id.iv_push_setting_alarm_fence);
        mIv_push_setting_alarm_sound = (ImageView) findViewById(R.id.iv_push_setting_alarm_sound);
        ll_lowPower = (LinearLayout) findViewById(R.id.ll_push_setting_lowpower);
        mIv_push_setting_alarm_low_power = (ImageView) findViewById(R.id.iv_push_setting_alarm_low_power);
        ll_push_setting_lightloss = (LinearLayout) findViewById(R.id.ll_push_lightloss);
        mIv_alarm_lightloss = (ImageView) findViewById(R.id.iv_push_setting_alarm_lightloss);
        mLl_d3 = (LinearLayout) findViewById(R.id.ll_push_setting_d3);
        mIvindicator_light = (ImageView) findViewById(R.id.iv_push_setting_indicator_light);
        ivShortmsg = (ImageView) findViewById(R.id.iv_push_setting_ivShortmsg);
        ivPhone = (ImageView) findViewById(R.id.iv_push_setting_ivPhone);
        ivShutdown = (ImageView) findViewById(R.id.iv_push_setting_ivShutdown);
        ivBoot = (ImageView) findViewById(R.id.iv_push_setting_ivBoot);
        ivDisplacement = (ImageView) findViewById(R.id.iv_push_setting_ivDisplacement);
        ivOffline = (ImageView) findViewById(R.id.iv_push_setting_ivOffline);
        llShutdown = (LinearLayout) findViewById(R.id.ll_push_setting_llShutdown);
        llBoot = (LinearLayout) findViewById(R.id.ll_push_setting_llBoot);
        llDisplacement = (LinearLayout) findViewById(R.id.ll_push_setting_llDisplacement);
        llOffline = (LinearLayout) findViewById(R.id.ll_push_setting_llOffline);
        llShortmsg = (LinearLayout) findViewById(R.id.ll_push_setting_llShortmsg);
        llPhone = (LinearLayout) findViewById(R.id.ll_push_setting_llPhone);
        mIv_push_setting_alarm_over_speed.setOnClickListener(this);
        mIv_push_setting_alarm_low_power.setOnClickListener(this);
        mIv_push_setting_alarm_fence.setOnClickListener(this);
        mIv_push_setting_alarm_shake.setOnClickListener(this);
        mIv_push_setting_alarm_sound.setOnClickListener(this);
        mIv_alarm_lightloss.setOnClickListener(this);
        mIvindicator_light.setOnClickListener(this);
        mIv_alarm_tamper.setOnClickListener(this);
        ivShortmsg.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        ivShutdown.setOnClickListener(this);
        ivBoot.setOnClickListener(this);
        ivDisplacement.setOnClickListener(this);
        ivOffline.setOnClickListener(this);
        // Reads the current device here without a null check, so a device must already be selected
        // before this screen opens.
        String num = MyApp.getInstance().getCurrentDevice().getNumber();
        mTv_push_setting_target_device.setText("目标设备:" + num);
        infoBean = MyApp.getInstance().getCurrentDevice().getSomeinfo();
        // The speed row is the only row set visible explicitly; the other feature checks only hide
        // rows, leaving the layout's default visibility otherwise.
        if (FunctionType.allowFunctionWithDeivceType(FunctionType.Speeding, infoBean.getDevVer())) {//是否有超速功能
            llSpeed.setVisibility(View.VISIBLE);
        } else {
            llSpeed.setVisibility(View.GONE);
        }
        // A substring match, so any model string that contains D3 shows the indicator light row;
        // the null check comes first so contains is never called on null.
        if (infoBean.getDevVer() != null && infoBean.getDevVer().contains("D3")) {
            mLl_d3.setVisibility(View.VISIBLE);
        } else {
            mLl_d3.setVisibility(View.GONE);
        }
        if (!FunctionType.allowFunctionWithDeivceType(FunctionType.BatteryStatus, infoBean.getDevVer())) {//是否有电量提醒
            ll_lowPower.setVisibility(View.GONE);
        }
        if (!FunctionType.allowFunctionWithDeivceType(FunctionType.SupportProofRemove, infoBean.getDevVer())) {
            ll_tamper.setVisibility(View.GONE);
        }
        if (!FunctionType.allowFunctionWithDeivceType(FunctionType.LightLoss, infoBean.getDevVer())) {
            ll_push_setting_lightloss.setVisibility(View.GONE);
        }
        // isDisplay runs after the FunctionType checks and can only hide more rows, never show one
        // again.
        isDisplay(infoBean.getDevVer());
    }

    /**
     * 根据型号判断是否显示
     */
    public void isDisplay(String dev) {
        llDisplacement.setVisibility(View.GONE);//位移
        llShortmsg.setVisibility(View.GONE);//短信开关
        llPhone.setVisibility(View.GONE);//电话开关
        if (dev.equals("A7") || dev.equals("D3") || dev.equals("B6") || dev.equals("A5")
                || dev.equals("A6") || dev.equals("A6S") || dev.equals("K9")
                || dev.equals("A5C3") || dev.equals("A5C8") || dev.equals("KM01") || dev.equals("KM02")) {
            llShutdown.setVisibility(View.GONE);//关机
            llOffline.setVisibility(View.GONE);//离线
        }
        if(dev.equals("K9") || dev.equals("A5C3") || dev.equals("A5C8") || dev.equals("KM01") || dev.equals("KM02")){
            llShake.setVisibility(View.GONE);//震动
            // The time switch row and the time display row are hidden together, so a window
            // reported by the server stays hidden for these models.
            llSetTime.setVisibility(View.GONE);//时段
            llTime.setVisibility(View.GONE);
        }
        if (dev.equals("A5C3") || dev.equals("A5C8") || dev.equals("KM01") || dev.equals("KM02")) {
            ll_lowPower.setVisibility(View.GONE);
        }
        if(dev.contains("A6S") || dev.equals("A5C8") || dev.equals("KM01") || dev.equals("KM02") || dev.contains("M1")){
            llBoot.setVisibility(View.GONE);//开机
        }

    }

    /**
     * 设置按钮UI
     */
    private void updateImagesUIWithStatus() {
        // Every switch uses the same on/off drawable pair, so this method redraws all icons from
        // the fields at once; callers run it only after a successful reply.
        mIv_push_setting_alarm_over_speed.setImageResource(isOverSpeed ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        mIv_push_setting_alarm_low_power.setImageResource(isLowPower ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        mIv_push_setting_alarm_fence.setImageResource(isFence ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        mIv_push_setting_alarm_shake.setImageResource(isShake ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        mIv_alarm_tamper.setImageResource(isTamper ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        mIvindicator_light.setImageResource(isIndicator ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        mIv_alarm_lightloss.setImageResource(isLightLoss ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        // The alarm sound switch is read from a local preference and not from any field, because
        // no server request carries it.
        boolean alarm_sound = (boolean) CommonUtils.getPreference("Alarm_sound", Boolean.class);
        mIv_push_setting_alarm_sound.setImageResource(alarm_sound ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        ivSetTime.setImageResource(isAlarmTime ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        ivShortmsg.setImageResource(isSmsswitch ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        ivPhone.setImageResource(isPhoneswitch ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        ivShutdown.setImageResource(isCloseswitch ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        ivBoot.setImageResource(isOpenswitch ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        ivDisplacement.setImageResource(isMoveswitch ? R.drawable.tuisong_on : R.drawable.tuisong_off);
        ivOffline.setImageResource(isOffswitch ? R.drawable.tuisong_on : R.drawable.tuisong_off);
    }

    /**
     * 判断是否可以发送
     */
    private boolean checkNoWorkPush() {
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(this, "该账户无操作权限");
            return false;
        }

        // The later toasts use the application context while the admin toast uses the activity;
        // either works for a toast.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            CommonUtils.showToast(getApplicationContext(), "未连网络,请检查网络后操作!");
            return false;
        }

        if (MyApp.getInstance().getCurrentDevice() == null) {
            CommonUtils.showToast(getApplicationContext(), "未选中设备,请选择设备后操作!");
            return false;
        }

        return true;
    }

    /**
     * 查询报警设置信息
     */
    private void getPushSetting() {
        if (checkNoWorkPush()) {
            showWaitingDialog(this, "正在获取信息");
            allRequest = new AllRequest();
            allRequest.setAllListener(183, allListener);
            byte[] byteArray = AllRequestData.getPushSettingInfo(MyApp
                    .getInstance().getCurrentDevice().getImei());
            allRequest.requestWithPackage2(byteArray);
        }
    }

    /**
     * 设置推送开关
     */
    private void setPushSetting() {
        if (checkNoWorkPush()) {

            showWaitingDialog(this, "正在设置信息");
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            allRequest.setAllListener(164, allListener);
            String imei = MyApp.getInstance().getCurrentDevice().getImei();
            // The encoding follows the 183 reply: shake and indicator send 0 for off and the 183
            // reply reads any non-zero value as on. Low power sends 0 for on and 1 for off, and
            // fence sends 2 for on and 3 for off. These match the values the reply treats as off
            // (lowpower 1, fence 3).
            byte[] bytes = AllRequestData.setPushSetting(imei,
                    isShake ? 28 : 0, //震动
                    isLowPower ? 0 : 1,//电量
                    isFence ? 2 : 3,//围栏
                    isIndicator ? 1 : 0);
            allRequest.requestWithPackage2(bytes);
        }
    }

    /**
     * 超速提醒
     */
    private void setSpeedPushSetting() {
        if (checkNoWorkPush()) {
            showWaitingDialog(this, "正在设置信息");
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            allRequest.setAllListener(164, allListener);
            String imei = MyApp.getInstance().getCurrentDevice().getImei();
            byte[] bytes = AllRequestData.setSpeedPushSetting(imei,
                    isOverSpeed ? 50 : 0);

            allRequest.requestWithPackage2(bytes);
        }
    }

    /**
     * 防拆检测
     */
    private void setTamperPushSetting() {
        if (checkNoWorkPush()) {
            showWaitingDialog(this, "正在设置信息");
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            allRequest.setAllListener(164, allListener);
            String imei = MyApp.getInstance().getCurrentDevice().getImei();
            byte[] bytes = AllRequestData.setTamperPushSetting(imei,
                    isTamper ? 0 : 1);
            allRequest.requestWithPackage2(bytes);
        }
    }

    /**
     * 开启光电传感器的报警
     */
    private void setLightPushSetting() {
        if (checkNoWorkPush()) {
            showWaitingDialog(this, "正在设置信息");
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            allRequest.setAllListener(164, allListener);
            String imei = MyApp.getInstance().getCurrentDevice().getImei();
            byte[] bytes = AllRequestData.setLightPushSetting(imei,
                    isLightLoss ? 0 : 1);
            allRequest.requestWithPackage2(bytes);
        }
    }

    /**
     * 关机、开机、离线、位移推送开关
     */
    private void setAlarmNotice() {
        // This admin check repeats the first gate in checkNoWorkPush, so a non-admin gets the same
        // toast from here and never reaches the second one.
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(this, "该账户无操作权限");
        } else {
            if (checkNoWorkPush()) {
                showWaitingDialog(this, "正在设置信息");
                if (allRequest != null) {
                    allRequest.cancelRequest();
                }
                allRequest = new AllRequest();
                allRequest.setAllListener(189, allListener);
                String imei = MyApp.getInstance().getCurrentDevice().getImei();
                byte[] bytes = AllRequestData.setUpdataAlarmNotice(imei,
                        isSmsswitch ? 1 : 0, isPhoneswitch ? 1 : 0,
                        isCloseswitch ? 1 : 0, isOpenswitch ? 1 : 0, isMoveswitch ? 1 : 0,
                        isOffswitch ? 1 : 0);

                allRequest.requestWithPackage2(bytes);
            }
        }
    }

    /**
     * 推送设置时间
     */
    private void setPushAlarmTimeSetting(String startTime, String endTime) {
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(this, "该账户无操作权限");
        } else {
            if (checkNoWorkPush()) {
                showWaitingDialog(this, "正在设置信息");
                String imei = MyApp.getInstance().getCurrentDevice().getImei();
                //发送设置时间请求
                allRequest = new AllRequest();
                allRequest.setAllListener(174, allListener);
                allRequest.requestWithPackage2(AllRequestData.setAlarmTime(imei, startTime, endTime));
            }
        }
    }

    /**
     * One listener serves every request; each setter registers it with the number that the
     * matching branch below tests. The waiting dialog is dismissed before parsing, so a parse
     * failure only prints a stack trace and leaves the switch icons as they were.
     */
    FBAllListener allListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int msgNum, byte[] result) {
            dismissWaitingDialog();
            try {
                if (msgNum == 183) {//获取推送模式
                    User.GetpushstateInfoResponse getReq = User.GetpushstateInfoResponse.parseFrom(result);
                    // A code of 0 means success; any other code is shown through getResult and
                    // leaves every field unchanged.
                    if (getReq.getCode().getNumber() == 0) {
                        isShake = getReq.getData().getShock() == 0 ? false : true;//震动
                        isLowPower = getReq.getData().getLowpower() == 1 ? false : true;//电量
                        isFence = getReq.getData().getFence() == 3 ? false : true;//围栏
                        isTamper = getReq.getData().getOutalarm() == 1 ? false : true;
                        isIndicator = getReq.getData().getD3() == 0 ? false : true;
                        isOverSpeed = getReq.getData().getSpeeding() == 0 ? false : true;
                        isLightLoss = getReq.getData().getDropalarm() == 1 ? false : true;
                        startTime = getReq.getData().getStarttime();
                        endTime = getReq.getData().getEndtime();
                        // Reading uses contains, so a window where either end holds 00:00:00
                        // counts as off; the 174 handler below needs both ends to equal it
                        // exactly.
                        if (startTime.contains("00:00:00") || endTime.contains("00:00:00")) {
                            isAlarmTime = false;
                            llTime.setVisibility(View.GONE);
                        } else {
                            isAlarmTime = true;
                            llTime.setVisibility(View.VISIBLE);//显示时间
                            tvStartTime.setText(startTime);
                            tvEndTime.setText(endTime);
                        }
                        // Runs again because the window branch above can make llTime visible, and
                        // isDisplay must hide it again for the K9 and similar models.
                        isDisplay(infoBean.getDevVer());
                        isSmsswitch = getReq.getData().getSmsswitch() == 0 ? false : true;//短信开关
                        isPhoneswitch = getReq.getData().getPhoneswitch() == 0 ? false : true;//打电话
                        isCloseswitch = getReq.getData().getCloseswitch() == 0 ? false : true;//关机
                        isOpenswitch = getReq.getData().getOpenswitch() == 0 ? false : true;//开机
                        isMoveswitch = getReq.getData().getMoveswitch() == 0 ? false : true;//位移
                        isOffswitch = getReq.getData().getOffswitch() == 0 ? false : true;//离线开关
                        // Drawn only after all fields, including the six notice switches below,
                        // are set.
                        updateImagesUIWithStatus();
                    } else {
                        getResult(getReq.getCode().getNumber());
                    }
                } else if (msgNum == 189) {//关机、开机、离线、位移推送开关
                    User.SetpushstateInfoResponse setReq = User.SetpushstateInfoResponse.parseFrom(result);
                    if (setReq.getCode().getNumber() == 0) {
                        CommonUtils.showToast(PushSettingActivity.this, "设置成功!");
                        // On success the fields already hold the flipped value from onClick, so a
                        // redraw is all that is needed; on failure the flipped field is kept but
                        // the icon is not redrawn.
                        updateImagesUIWithStatus();
                    } else {
                        // Shows the error text directly instead of calling getResult, with the
                        // same result.
                        CommonUtils.showToast(PushSettingActivity.this,FBConstants.getErrorText(setReq.getCode().getNumber()) );
                    }
                } else if (msgNum == 174) {//设置推送时间
                    UserQuick.SetAlarmTimeResponse alarmReq = UserQuick.SetAlarmTimeResponse.parseFrom(result);
                    if (alarmReq.getCode().getNumber() == 0) {
                        // Decides from the shared fields: onClick sets both to 00:00:00 before an
                        // off request, so an off request shows the window hidden and the close
                        // toast. Example: a picker result of 23:00:00 and 08:00:00 takes the else
                        // branch and shows both strings.
                        if (startTime.equals("00:00:00") && endTime.equals("00:00:00")) {
                            isAlarmTime = false;
                            llTime.setVisibility(View.GONE);
                            CommonUtils.showToast(PushSettingActivity.this, "关闭设置成功!");
                        } else {
                            isAlarmTime = true;
                            llTime.setVisibility(View.VISIBLE);
                            tvStartTime.setText(startTime);
                            tvEndTime.setText(endTime);
                            CommonUtils.showToast(PushSettingActivity.this, "设置成功!");
                        }
                        updateImagesUIWithStatus();
                    } else {
                        getResult(alarmReq.getCode().getNumber());
                    }
                } else if (msgNum == 164) {// 普通设置推送模式
                    User.SetDeviceSomeInfoResponse updateInfo = User.SetDeviceSomeInfoResponse.parseFrom(result);
                    if (updateInfo.getCode().getNumber() == 0) {
                        CommonUtils.showToast(PushSettingActivity.this, "设置成功!");
                        updateImagesUIWithStatus();
                    } else {
                        getResult(updateInfo.getCode().getNumber());
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onFailResponse(String result) {
            dismissWaitingDialog();
            CommonUtils.showToast(PushSettingActivity.this, result);
        }
    };

    /**
     * Every switch case flips its field before calling a setter, so the field changes even when
     * checkNoWorkPush then refuses to send. The icon changes only after a successful reply.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_push_setting_alarm_over_speed:
                isOverSpeed = !isOverSpeed;
                setSpeedPushSetting();
                break;
            case R.id.iv_push_setting_alarm_fence:
                isFence = isFence ? false : true;
                setPushSetting();
                break;
            case R.id.iv_push_setting_alarm_low_power:
                isLowPower = isLowPower ? false : true;
                setPushSetting();
                break;
            case R.id.iv_push_setting_alarm_shake:
                isShake = isShake ? false : true;
                setPushSetting();
                break;
            case R.id.iv_push_setting_alarm_tamper:
                isTamper = isTamper ? false : true;
                setTamperPushSetting();
                break;
            case R.id.iv_push_setting_indicator_light:
                isIndicator = isIndicator ? false : true;
                setPushSetting();
                break;
            case R.id.iv_push_setting_alarm_lightloss:
                isLightLoss = isLightLoss ? false : true;
                setLightPushSetting();
                break;
            case R.id.iv_push_setting_alarm_sound:
                // The alarm sound toggle is local only: it flips and stores the preference, then
                // redraws its own icon at once without a request or an admin check.
                boolean bool = (boolean) CommonUtils.getPreference("Alarm_sound", Boolean.class);
                bool = !bool ? true : false;
                CommonUtils.setPreferences("Alarm_sound", bool);
                mIv_push_setting_alarm_sound.setImageResource(bool ? R.drawable.tuisong_on : R.drawable.tuisong_off);
                break;
            case R.id.push_setting_ivSetTime:
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(this, "该账户无操作权限");
                } else {
                    // When a window is active, this tap turns it off by sending 00:00:00 for both
                    // ends, and the fields are set first so the 174 handler reads them. Otherwise
                    // it opens the picker.
                    if (isAlarmTime) {
                        startTime = "00:00:00";
                        endTime = "00:00:00";
                        setPushAlarmTimeSetting(startTime, endTime);
                    } else {
                        // With no usable window, the picker opens with 23:00 to 8:00 as its
                        // defaults; these are also written to the fields before any request is
                        // sent.
                        if(startTime == null || endTime == null || startTime.contains("00:00:00") || endTime.contains("00:00:00")){
                            startTime = "23:00";
                            endTime = "8:00";
                        }
                        openTimeChoice(startTime, endTime);
                    }
                }
                break;
            // Both time labels open the same picker with both current values; only the isAdmin
            // check inside setPushAlarmTimeSetting gates the later send.
            case R.id.push_setting_tvendTime:
                openTimeChoice(startTime, endTime);
                break;
            case R.id.push_setting_tvstartTime:
                openTimeChoice(startTime, endTime);
                break;
            case R.id.iv_push_setting_ivShortmsg:
                isSmsswitch = isSmsswitch ? false : true;
                setAlarmNotice();
                break;
            case R.id.iv_push_setting_ivPhone:
                isPhoneswitch = isPhoneswitch ? false : true;
                setAlarmNotice();
                break;
            case R.id.iv_push_setting_ivShutdown:
                isCloseswitch = isCloseswitch ? false : true;
                setAlarmNotice();
                break;
            case R.id.iv_push_setting_ivBoot:
                isOpenswitch = isOpenswitch ? false : true;
                setAlarmNotice();
                break;
            case R.id.iv_push_setting_ivDisplacement:
                isMoveswitch = isMoveswitch ? false : true;
                setAlarmNotice();
                break;
            case R.id.iv_push_setting_ivOffline:
                isOffswitch = isOffswitch ? false : true;
                setAlarmNotice();
                break;

        }
    }

    /**
     * Shows the picker centred over the screen, anchored on the time switch. Its callback formats
     * the picked milliseconds with CommonUtils.longToHMStr, appends ":00", stores both fields and
     * sends them with setPushAlarmTimeSetting.
     */
    private void openTimeChoice(String timeStart, String timeEnd) {
        pushTime = new PushTimePopup(this, timeStart, timeEnd, new OnTrackPickListener() {
            @Override
            public void onPickTimeMillions(long stime, long etime) {
                startTime = CommonUtils.longToHMStr(stime) + ":00";
                endTime = CommonUtils.longToHMStr(etime) + ":00";
                setPushAlarmTimeSetting(startTime, endTime);
            }
        });
        pushTime.showAtLocation(ivSetTime, Gravity.CENTER, 0, 0);
    }

    /**
     * Turns a non-zero reply code into the text from FBConstants and shows it as a toast.
     */
    public void getResult(int result) {
        CommonUtils.showToast(this, FBConstants.getErrorText(result));
    }

}
