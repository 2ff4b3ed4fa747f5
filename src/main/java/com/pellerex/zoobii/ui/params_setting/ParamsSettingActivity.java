/*
 * Shows and saves a device's parameter settings: IMEI, plate number, SIM number, monitor phone
 * numbers, over-speed limit, sensitivity and center phone. On creation it takes the app's current
 * device, hides the rows that the device version does not support, and requests that device's
 * stored parameters; the reply fills the views through initCurrentDeviceParams. Saving validates
 * the typed values, sends them all in one request, and closes the screen on success. Loading and
 * saving share one AllRequest slot and one listener, which tells the replies apart by the state
 * number each request registered with setAllListener. Monitor numbers are edited in
 * SettingListenPhonePopup, and another device can be picked through TrackPopupWindow.
 */
package com.pellerex.zoobii.ui.params_setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.DevResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.track.TrackPopupWindow;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FunctionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 参数设置
 */
public class ParamsSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled by CommonUtils.getDisplayPx in bindViews; only index 0 is read, to offset the phone
     * popup.
     */
    private int[] displayPx;
    /**
     * Device read from MyApp when the screen opens; the device picker's callback does not replace
     * it.
     */
    private User.CardInfo_new devInfo;
    private LinearLayout ll_params_setting_monitor_number;
    private EditText mEt_params_setting_over_speed;//超速
    private TextView mTv_params_setting_listen_phone;//监听号码
    private EditText etDelicacy;
    private EditText etCenterPhone;//中心号码
    private TextView mTv_params_setting_car_num;
    private EditText mEt_params_setting_sim_num;
    private TextView mTv_params_setting_device_num;
    private Button mBtn_params_setting_save;
    private LinearLayout llSpeed;
    private LinearLayout llCenterPhone;

    /**
     * One request at a time: each load or save calls cancelRequest on the previous instance before
     * replacing it.
     */
    private AllRequest allRequest;
    SettingListenPhonePopup popuPhone;
    private TrackPopupWindow carPopup;
    /**
     * Monitor numbers as a list, set from the loaded phone book or from the popup's result; null
     * until one of those supplies numbers.
     */
    private List<String> phoneArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params_setting);
        super.init("参数设置", true, "");
        // Runs after setContentView and the base init because bindViews looks up views and then at
        // once calls supportFunction and the parameter load, which use them.
        bindViews();
    }

    /**
     * Copies a successful state-182 reply into the views. The phone book is passed through
     * CommonUtils.filterPhoneBookString and then split on commas, so "111,222" is shown as is and
     * becomes the list [111, 222]. The numeric speeding and sensitivity values are turned into
     * text by concatenating them with an empty string.
     */
    private void initCurrentDeviceParams(User.SetingparamInfo paramInfo) {
        mTv_params_setting_device_num.setText(paramInfo.getImei());
        if (TextUtils.isEmpty(paramInfo.getNum())) {
            mTv_params_setting_car_num.setHint("未设置");
        } else {
            mTv_params_setting_car_num.setText(paramInfo.getNum());
        }
        mEt_params_setting_sim_num.setText(paramInfo.getSim());
        if (!TextUtils.isEmpty(paramInfo.getSim())) {
            // Puts the cursor after the last SIM digit so that typing appends to it.
            mEt_params_setting_sim_num.setSelection(paramInfo.getSim().length());
        }
        String phoneBook = CommonUtils.filterPhoneBookString(paramInfo.getPhonebook());
        if (!TextUtils.isEmpty(phoneBook)) {
            mTv_params_setting_listen_phone.setText(phoneBook);
            String[] split = phoneBook.split(",");
            phoneArray = new ArrayList<String>();
            for (int i = 0; i < split.length; i++) {
                phoneArray.add(split[i]);
            }
        } else {
            mTv_params_setting_listen_phone.setText("");
        }
        mEt_params_setting_over_speed.setText(paramInfo.getSpeeding() + "");
        etDelicacy.setText(paramInfo.getDelicacy() + "");
        etCenterPhone.setText(paramInfo.getCenterPhone());
    }

    private void bindViews() {
        // getCurrentDevice must return a device here, because its version and IMEI are read at the
        // end of this method.
        devInfo = MyApp.getInstance().getCurrentDevice();
        displayPx = CommonUtils.getDisplayPx(ParamsSettingActivity.this);
        mTv_params_setting_device_num = (TextView) findViewById(R.id.tv_params_setting_device_num);
        mTv_params_setting_car_num = (TextView) findViewById(R.id.tv_params_setting_car_num);
        mEt_params_setting_sim_num = (EditText) findViewById(R.id.et_params_setting_sim_num);
        mTv_params_setting_listen_phone = (TextView) findViewById(R.id.tv_params_setting_listen_phone);
        llSpeed = (LinearLayout) findViewById(R.id.ll_params_setting_speed);
        mEt_params_setting_over_speed = (EditText) findViewById(R.id.et_params_setting_over_speed);
        mBtn_params_setting_save = (Button) findViewById(R.id.btn_params_setting_save);
        ll_params_setting_monitor_number = (LinearLayout) findViewById(R.id.ll_params_setting_monitor_number);
        llCenterPhone = (LinearLayout) findViewById(R.id.ll_params_setting_centerPhone);
        etDelicacy = (EditText) findViewById(R.id.params_setting_etDelicacy);
        etCenterPhone = (EditText) findViewById(R.id.params_setting_etCenterPhone);
        mTv_params_setting_listen_phone.setOnClickListener(this);
        mBtn_params_setting_save.setOnClickListener(this);
        // main_right_iv is the action-bar view from BaseActivity; its click, with id
        // actionbar_main_right_iv, opens the device picker.
        main_right_iv.setOnClickListener(this);
        // Visibility is set before the load starts, so unsupported rows stay hidden while the
        // reply is pending.
        supportFunction(devInfo.getSomeinfo().getDevVer());
        getParmsSettingInfo(devInfo.getImei());
    }

    /**
     * 功能支持判断
     *
     * @param devType
     */
    public void supportFunction(String devType) {
        // 监听号码支持判断
        if (!FunctionType.allowFunctionWithDeivceType(
                FunctionType.Liston2Device, devType)) {
            ll_params_setting_monitor_number.setVisibility(View.GONE);
        } else {
            ll_params_setting_monitor_number.setVisibility(View.VISIBLE);
        }
        // 超速报警支持判断
        if (!FunctionType.allowFunctionWithDeivceType(
                FunctionType.Speeding, devType)) {
            llSpeed.setVisibility(View.GONE);
        } else {
            llSpeed.setVisibility(View.VISIBLE);
        }
        // 中心号码 精度 支持判断
        if (devType.contains("_P") || devType.contains("_E") || devType.equals("D3A") || devType.equals("D3_B") || devType.contains("M1")) {
            // The center-phone row depends only on the version text: it is shown when the text
            // contains "_P", "_E" or "M1", or equals "D3A" or "D3_B"; for example "X_P2" shows it
            // and "D3" hides it.
            llCenterPhone.setVisibility(View.VISIBLE);
        } else {
            llCenterPhone.setVisibility(View.GONE);
        }
    }

    /**
     * 参数设置请求
     */
    private void requestParamsSetting() {

        // Checks run in order, admin rights first and then network; either failure shows a toast
        // and sends nothing.
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(this, "该账户无操作权限");
            return;
        }
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            CommonUtils.showToast(getApplicationContext(),
                    "未连接网络,请检查网络后操作!");
            return;
        }
        // IMEI and plate are read from the displayed text, so the save targets whichever device's
        // parameters were last shown.
        String imei = mTv_params_setting_device_num.getText().toString().trim();
        String phone = mTv_params_setting_listen_phone.getText().toString().trim();
        String simNum = mEt_params_setting_sim_num.getText().toString();
        String num = mTv_params_setting_car_num.getText().toString().trim();
        String speed = mEt_params_setting_over_speed.getText().toString().trim();
        String delicacy = etDelicacy.getText().toString().trim();
        String centerPhone = etCenterPhone.getText().toString().trim();
        // Empty or non-digit speed text is not refused: speedValue stays 0 and that 0 is sent.
        // isDigitsOnly rules out a minus sign, so parsing fails only on overflow, for example with
        // "99999999999".
        int speedValue = 0;
        if (!TextUtils.isEmpty(speed) && TextUtils.isDigitsOnly(speed)) {
            try {
                speedValue = Integer.valueOf(speed);
            } catch (NumberFormatException e) {
                CommonUtils.showToast(this, "超速设置不合法");
                return;
            }
            // Accepted values are 0 or 10 to 190; for example 5 and 200 are refused and 60 passes.
            if ((speedValue < 10 || speedValue > 190) && speedValue != 0) {
                CommonUtils.showToast(this, "超速设置不合法");
                return;
            }
        }
        int delicacyValue = 0;
        // Sensitivity follows the same rules as speed, but the upper bound is 255.
        if (!TextUtils.isEmpty(delicacy) && TextUtils.isDigitsOnly(delicacy)) {
            try {
                delicacyValue = Integer.valueOf(delicacy);
            } catch (NumberFormatException e) {
                CommonUtils.showToast(this, "灵敏度设置不合法");
                return;
            }
            if ((delicacyValue < 10 || delicacyValue > 255) && delicacyValue != 0) {
                CommonUtils.showToast(this, "灵敏度设置不合法");
                return;
            }
        }
        // The comma-joined monitor text is sent as a JSON array string, so "111,222" becomes
        // ["111","222"]; empty text is sent as the empty string.
        if (!TextUtils.isEmpty(phone)) {
            String[] split = phone.split(",");
            JSONArray json = new JSONArray();
            for (int i = 0; i < split.length; i++) {
                json.put(split[i]);
            }
            phone = json.toString();
        }
        // allListener closes this dialog on both success and failure.
        showWaitingDialog(this, "设置参数中");
        if (allRequest != null) allRequest.cancelRequest();
        allRequest = new AllRequest();
        // State 164 makes allListener parse the reply as a SetDeviceSomeInfoResponse.
        allRequest.setAllListener(164, allListener);
        allRequest.requestWithPackage2(AllRequestData.SetDeviceSomeInfo(imei, num, simNum, phone, speedValue, delicacyValue, centerPhone));
    }

    /**
     * 获取参数设置信息
     */
    private void getParmsSettingInfo(String imei) {
        // Without a network no dialog is shown and the views keep their current values.
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
            return;
        }
        showWaitingDialog(this, "正在获取参数信息");
        if (allRequest != null) allRequest.cancelRequest();
        allRequest = new AllRequest();
        // State 182 makes allListener parse the reply as a GetSetingparamInfoResponse.
        allRequest.setAllListener(182, allListener);
        allRequest.requestWithPackage2(AllRequestData.getSettingParam(imei));
    }

    /**
     * Shared by the load and the save; the state number picks the response type. The dialog is
     * dismissed first, so it closes even when parsing fails; a parse error is only printed and the
     * views stay unchanged. A code of 0 means success; any other code is shown as text from
     * FBConstants.getErrorText.
     */
    FBAllListener allListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int state, byte[] data) {
            dismissWaitingDialog();
            try {
                if (state == 182) {
                    User.GetSetingparamInfoResponse paramInfo = User.GetSetingparamInfoResponse.parseFrom(data);
                    if (paramInfo.getCode().getNumber() == 0) {
                        initCurrentDeviceParams(paramInfo.getData());
                    } else {
                        CommonUtils.showToast(ParamsSettingActivity.this, FBConstants.getErrorText(paramInfo.getCode().getNumber()));
                    }
                } else if (state == 164) {
                    User.SetDeviceSomeInfoResponse setDevice = User.SetDeviceSomeInfoResponse.parseFrom(data);
                    if (setDevice.getCode().getNumber() == 0) {
                        CommonUtils.showToast(ParamsSettingActivity.this, "设置成功!");
                        // The screen closes after a successful save, so the saved values are not
                        // reloaded here.
                        finish();
                    } else {
                        CommonUtils.showToast(ParamsSettingActivity.this, FBConstants.getErrorText(setDevice.getCode().getNumber()));
                    }
                } else if (state == 185) {
                    User.updateparamReresponse updateparam = User.updateparamReresponse.parseFrom(data);
                    if (updateparam.getCode().getNumber() == 0) {
                        CommonUtils.showToast(ParamsSettingActivity.this, "设置成功!");
                        finish();
                    } else {
                        CommonUtils.showToast(ParamsSettingActivity.this, FBConstants.getErrorText(updateparam.getCode().getNumber()));
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailResponse(String errorTip) {
            dismissWaitingDialog();
            CommonUtils.showToast(ParamsSettingActivity.this, errorTip);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_params_setting_listen_phone:
                // The popup is seeded with the current comma-joined text. Its callback passes
                // null, which clears the text, or a list that is joined back with commas, so [111,
                // 222] becomes "111,222".
                popuPhone = new SettingListenPhonePopup(ParamsSettingActivity.this, new OnCompletePhonebookListener() {
                    @Override
                    public void onCompletePhonebook(List<String> phoneBook) {
                        phoneArray = phoneBook;
                        if (phoneArray == null) {
                            mTv_params_setting_listen_phone.setText("");
                        } else {
                            StringBuilder sb = new StringBuilder();
                            for (String phone : phoneBook) {
                                sb.append(String.format(Locale.CHINA, "%s,", phone));
                            }
                            // Removes the trailing comma; an empty list would leave the text as it
                            // was.
                            if (sb.length() > 1) {
                                sb.deleteCharAt(sb.length() - 1);
                                mTv_params_setting_listen_phone.setText(sb.toString());
                            }
                        }
                    }
                }, mTv_params_setting_listen_phone.getText().toString());
                // Anchored at the top centre and shifted down by a third of displayPx[0].
                popuPhone.showAtLocation(mTv_params_setting_device_num, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, displayPx[0] / 3);
                break;
            case R.id.btn_params_setting_save:
                requestParamsSetting();
                break;
            case R.id.actionbar_main_right_iv:
                // Device picker over MyApp's DevInfos list; picking a device re-applies feature
                // visibility and reloads the parameters for its IMEI.
                carPopup = new TrackPopupWindow(ParamsSettingActivity.this, MyApp.getInstance().DevInfos, new DevResult() {
                    @Override
                    public void result(int state, User.CardInfo_new devInfo) {
                        // The devInfo parameter hides the field of the same name, which still
                        // holds the device read in bindViews.
                        supportFunction(devInfo.getSomeinfo().getDevVer());
                        getParmsSettingInfo(devInfo.getImei());
                        // The plate is shown at once from the picked device; a non-empty number in
                        // the later state-182 reply replaces it through initCurrentDeviceParams.
                        if (!TextUtils.isEmpty(devInfo.getNumber())) {
                            mTv_params_setting_car_num.setText(devInfo.getNumber());
                        } else {
                            mTv_params_setting_car_num.setText("");
                            mTv_params_setting_car_num.setHint("未设置");
                        }
                    }
                });
                carPopup.showAtLocation(mEt_params_setting_sim_num, Gravity.CENTER, 0, 0);
                break;
        }
    }

}
