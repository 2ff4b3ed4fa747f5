/*
 * Maps each feature flag in FunctionType to the device type codes that support it, and gates
 * recording actions on a device's online state and mode. Callers pass a feature and the device's
 * type string to allowFunctionWithDeivceType, which matches the string exactly against the String
 * constants below. The recording helpers take the numeric state and mode instead, and show a toast
 * when they refuse. Several features share identical type lists, and isPowerSavingForThreeMin
 * reuses the battery list, so editing one list can change more than one feature.
 */
package com.pellerex.zoobii.utils;

import android.content.Context;

public enum  FunctionType {
        AccStatus,
        BatteryStatus,
        ReplayControl,
        PerionLocation,
        Liston2Device,
        SupportProofRemove,
        FourPerionLocation,
        LightLoss,
        Record,
        OnekeySet,
        Speeding,
    ;



    /**
     * Device type codes. Matching anywhere in this class uses exact, case-sensitive String.equals,
     * so a type string with different case or extra whitespace matches none of them.
     */
    public static final String A5 = "A5";

    //超速检测
    public static final String A5C3= "A5C3";
    public static final String A5C8= "A5C8";

    public static final String A6 = "A6";
    public static final String A6S = "A6S";
    public static final String A6S_P = "A6S_P";
    public static final String A6S_E = "A6S_E";

    public static final String A8 = "A8";
    public static final String A9 = "A9";

    public static final String A7 = "A7";
    public static final String A7_P = "A7_P";
    public static final String A9_P = "A9_P";
    public static final String KM01 = "KM01";
    public static final String KM02 = "KM02";



    public static final String D1 = "D1";
    public static final String D3 = "D3";
    public static final String D3_B = "D3_B";
    public static final String D3A = "D3A";
    public static final String D3_P = "D3_P";
    public static final String M1 = "M1";
    public static final String M1W = "M1W";
    public static final String B6 = "B6";
    public static final String B6_P = "B6_P";
    public static final String B6C = "B6C";

    public static final String Q2 = "Q2";
    public static final String Q3 = "Q3";

    public static final String K9 = "K9";
    public static final String D3C = "D3C";

    /**
     * Returns whether devType supports functionType by testing membership in that case's list. The
     * constants sit on the left of equals, so a null devType matches nothing: it yields false for
     * every feature except Speeding, which yields true. A null functionType makes the switch throw
     * NullPointerException.
     */
    public static boolean allowFunctionWithDeivceType(FunctionType functionType , String devType){
        boolean bAllow = false;
        switch (functionType){
            // AccStatus, ReplayControl and SupportProofRemove use the same eight types; keep the
            // three lists in step when adding a device.
            case AccStatus:
                if(A7.equals(devType) || A7_P.equals(devType)
                        || A9_P.equals(devType) || A8.equals(devType)
                        || KM01.equals(devType) || KM02.equals(devType)
                        || K9.equals(devType)  || A9.equals(devType)
                        ){
                    bAllow = true;
                }

                break;
            // This list also decides the power-saving durations through isPowerSavingForThreeMin.
            case BatteryStatus://是否有电池电量显示
                //如果电池电量显示
                if( A6.equals(devType) || A6S.equals(devType)
                        || A6S_P.equals(devType) || A6S_E.equals(devType)
                        || M1.equals(devType) || M1W.equals(devType)
                        || D3_B.equals(devType)
                        || D1.equals(devType)
                        || B6C.equals(devType)
                        || B6.equals(devType)
                        || K9.equals(devType)
                        || B6_P.equals(devType)
                        || Q2.equals(devType) || Q3.equals(devType)
                        ){
                    bAllow = true;
                }
                break;
            case ReplayControl:
                //如果支持回放控制

                if(A7.equals(devType) || A7_P.equals(devType)
                        || A9_P.equals(devType) || A8.equals(devType)
                        || KM01.equals(devType) || KM02.equals(devType)
                        || K9.equals(devType)  || A9.equals(devType)
                        ) {
                    bAllow = true;
                }
                break;
            case PerionLocation://是否有定时定位
                if(A6S.equals(devType) || A6S_P.equals(devType)
                   || A6S_E.equals(devType) || D3_B.equals(devType)
                   || M1.equals(devType) || M1W.equals(devType)
                   || D1.equals(devType)
                        || B6.equals(devType)
                        || B6_P.equals(devType)
                        || B6C.equals(devType)
                        || A5C3.equals(devType)
                        || A5C8.equals(devType)
                        || Q2.equals(devType) || Q3.equals(devType)
                   ){
                    bAllow = true;
                }
                break;
            case Liston2Device: //支持监听双向通话的设备
                if( A5.equals(devType) || A6.equals(devType)
                        || A6S.equals(devType)
                        || A6S_P.equals(devType) || A6S_E.equals(devType)
                        || D3_B.equals(devType)//兼容D3B双向通话
                        || M1.equals(devType) || M1W.equals(devType)
                        || D1.equals(devType)
                        || D3.equals(devType)
                        || D3_P.equals(devType)
                        || D3A.equals(devType)

                        || B6.equals(devType)
                        || B6_P.equals(devType)
                        || B6C.equals(devType)

                        ){
                    bAllow = true;
                }
                break;
            case SupportProofRemove:
                if(A7.equals(devType) || A7_P.equals(devType)
                        || A9_P.equals(devType) || A8.equals(devType)
                        || KM01.equals(devType) || KM02.equals(devType)
                        || K9.equals(devType) || A9.equals(devType)
                        ) {
                    bAllow = true;
                }
                break;
            // Every type here is also in the PerionLocation list, but not the reverse: for example
            // A6S and D1 get timed location without four-period location.
            case FourPerionLocation:// 四时段定位
                if( B6C.equals(devType)
                        || A6S_P.equals(devType)
                        || A6S_E.equals(devType)
                        || D3_B.equals(devType)
                        || M1.equals(devType)
                        || M1W.equals(devType)
                        || B6.equals(devType)
                        || B6_P.equals(devType)
                        || Q2.equals(devType)
                        || Q3.equals(devType)
                        || A5C3.equals(devType)
                        || A5C8.equals(devType)
                        ){
                    bAllow = true;
                }
                break;
            case LightLoss:// 光线感应
                if(A6.equals(devType) || A6S.equals(devType)
                        || A6S_P.equals(devType) || A6S_E.equals(devType)
                        || B6.equals(devType)
                        || B6_P.equals(devType) | Q2.equals(devType)
                        || Q3.equals(devType)
                        || A5C3.equals(devType)
                        || A5C8.equals(devType)) {
                    bAllow = true;
                }
                break;
            case Record://设备有录音功能
                if (A6S_P.equals(devType) || A6S_E.equals(devType)
                        || D3_B.equals(devType)
                        || M1.equals(devType)
                        || M1W.equals(devType)
                        || D3_P.equals(devType)
                        || D3A.equals(devType)
                        || B6_P.equals(devType)){
                    bAllow = true;
                }
                break;
            case OnekeySet: //一键设置
                if( B6_P.equals(devType)
                        || A6S_P.equals(devType)
                        || A6S_E.equals(devType)
                        || D3_B.equals(devType)
                        || M1.equals(devType)
                        || M1W.equals(devType)
                        || D3_P.equals(devType)
                        || D3A.equals(devType)
                        || A7_P.equals(devType)
                        || A9_P.equals(devType)
                        || A9.equals(devType)
                        ) {
                    bAllow = true;
                }
                break;
            // Unlike the other cases, this one is a deny list: every type, including unknown or
            // null ones, is allowed except A5C3 and A5C8. Example: "A6" gives true, "A5C8" gives
            // false.
            case Speeding:
                if(A5C3.equals(devType) || A5C8.equals(devType)){
                    bAllow = false;
                }else{
                    bAllow = true;
                }
                break;
            // Unreachable for the current constants, since each has a case; a constant added
            // without a case falls here and is always refused.
            default:
                break;
        }

            return bAllow;
    }


    // D3A 或 D3C 设备
    public static boolean isD3AorD3CDevice(String devType) {
        // Exact match on D3A or D3C; D3C appears in no feature list in this class, so this is the
        // only check that recognises it.
        return D3A.equals(devType) || D3C.equals(devType);
    }

    /**
     * 有电池的设备可选3分钟、5分钟的省电时长, 其它设备为30秒、60秒
     */
    public static boolean isPowerSavingForThreeMin(String devType) {
        // Adding or removing a type in the BatteryStatus case changes its power-saving options
        // too.
        return allowFunctionWithDeivceType(BatteryStatus, devType);
    }

    /**
     * 短录音: 设备在线(state 1)时可用; 停车/休眠(state 2)时只在模式1、2下可用。不可用时提示原因。
     */
    public static boolean isRecordShortFunction(Context context, String devType, int mode, int state) {
        // State 1 passes for any mode; state 2 passes only with mode 1 or 2. Example: state 2 with
        // mode 3 shows the "mode not supported" toast and returns false; state 0 shows the "device
        // offline" toast.
        if (state == 1 || (state == 2 && (mode == 1 || mode == 2))) {
            return true;
        }
        // Any state other than 2 is reported as offline, including values other than 0 and 1.
        CommonUtils.showToast(context, state == 2 ? "当前模式不支持此操作" : "设备已离线");
        return false;
    }

    /**
     * 实时录音需要设备在线(state 1)
     */
    public static boolean isRecordRealTimeFunction(Context context, String devType, int mode, int state) {
        if (state == 1) {
            return true;
        }
        // State 2 fails here whatever the mode, and gets the mode toast rather than the offline
        // one.
        CommonUtils.showToast(context, state == 2 ? "当前模式不支持此操作" : "设备已离线");
        return false;
    }

    /**
     * 声控录音开关: 条件同短录音; D3A/D3C 设备还需录音状态可用(isOkForD3A)
     */
    public static boolean isAudioRecordingFunction(Context context, String devType, int mode, int state, boolean isOkForD3A) {
        // The D3A/D3C check runs before the state check, so such a device with isOkForD3A false
        // gets the mode toast even when it is offline. Other types go straight to the
        // short-recording rules.
        if (isD3AorD3CDevice(devType) && !isOkForD3A) {
            CommonUtils.showToast(context, "当前模式不支持此操作");
            return false;
        }
        return isRecordShortFunction(context, devType, mode, state);
    }
}
