/*
 * Gathers app-wide settings and numeric codes for roles, location sources, device and ACC states
 * and server responses, plus static helpers that turn codes into display text and check user
 * input. creatLocationTypeStringString and getErrorText map codes to Chinese labels. The
 * validators return booleans from length checks or regular expressions. chinaTimeZoneToLocal
 * reformats a GMT+8 timestamp in the device's zone. Every field is a constant, and no method keeps
 * state between calls.
 */
package com.pellerex.zoobii.myapp;

import android.content.Context;
import android.text.TextUtils;

import com.pellerex.zoobii.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FBConstants {

    // 是否为斑马应用
    public static final boolean sIsZooBii = true;

    // 连接主机
    public static final String sHostAddress = "server.example";
    //  端口
    public static final int sPort = 7100;
    // 是否为谷歌地图版本
    public static final boolean isGoogleMapVersion = false;

    // 是否打印LOG
    public static final boolean sDebug = false;

    // 登录类型
    public static final int KRoleManager = 0;
    public static final int KRoleNormal = 1;

    // 服务器连接错误
    public static final int KConnectErrorNetWork = -1;
    /**
     * Connection errors are negative, so they never clash with server response codes, which are 0
     * or 400 and above. getErrorText handles both ranges.
     */
    public static final int KConnectErrorSocketReadTimeoutError = -5;

    // 基站定位和gps定位
    public static final int KLocationBaseStation = 0;
    /**
     * Codes 0 to 2 are live location sources and 3 to 5 are their static counterparts, in the same
     * order: base station, GPS, WIFI.
     */
    public static final int KLocationGPS = 1;
    public static final int KLocationWIFI = 2;
    public static final int KStaticBaseStation = 3;
    public static final int KStaticGps = 4;
    public static final int KStaticWIFI = 5;
    /**
     * Device states reuse 0 to 2, so a device state and a location type with equal values are
     * unrelated.
     */
    public static final int KDeviceOffLine = 0;
    public static final int KDeviceOnLine = 1;
    public static final int KDeviceSleep = 2;

    // 设备是否在app后台在线  此位置勿改动
    public static final boolean onLineDeviceBackground = true;
    // 定位间隔时间  单位:毫秒
    public static final int quickTime = 10000;
    // 设备ACC状态
    public static final int kACC_TYPE_CLOSED = 0;
    public static final int kACC_TYPE_OPENED = 1;
    public static final int kACC_TYPE_NONE = 2;
    // 自动定位时间间隔  单位:秒
    public static final int kLocationInterval = 10;

    public static final int resultCode_Request_Register = 0x02;
    // 是否开启本地崩溃信息捕获
    public static final boolean isLocalCrashOpen = sDebug & false;

    // 服务器响应码
    public static final int E_REQUEST_OK = 0;//请求成功
    public static final int E_REQUEST_FAIL = 400;//请求失败
    public static final int E_REQUEST_REFUSH = 401;//拒绝操作,请求数据不合法
    public static final int E_REQUEST_REFUSH_ACCOUNT = 402;//拒绝操作,账号没有登录
    public static final int E_REQUEST_ACCOUNT_NOT_EXIST = 404;//账号不存在
    public static final int E_REQUEST_PWD_ERROR = 405;//密码错误
    public static final int E_REQUEST_DEV_OFFLINE = 406;//设备不在线
    public static final int E_REQUEST_CMD_INV = 407;//命令不存在
    public static final int E_REQUEST_DEVICE_NOT_EXIST = 408;// 设备不存在
    public static final int E_REQUEST_INVALID_ACCOUNT = 409;// 无效的用户ID
    public static final int E_REQUEST_DEVICE_EXIST = 410;// 设备已存在
    public static final int E_REQUEST_ACCOUNT_EXIST = 411;// 账号已存在
    public static final int E_REQUEST_RESET_PWD_FAIL = 412;// 电话号码或者邮箱验证失败
    public static final int E_REQUEST_PHONE_EXIST = 413;// 手机号已存在
    public static final int E_DEVICE_NOT_SUPPORT = 414;// 设备不支持
    public static final int E_DEVICE_ILLEGAL_IMEI = 415;// 设备未入库
    public static final int E_DEVICE_IN_OTHER_FAMILY = 416;// 设备已归属于其他组
    /**
     * 420 to 422 are declared out of numeric order. 423 to 429 have no constant, so getErrorText
     * reports those as unknown.
     */
    public static final int E_LISTEN_EXIST = 422;//监听失败，两次监听应间隔2分钟
    public static final int E_REQUEST_GROUP_EXIST = 421;// 分组已存在
    public static final int E_REQUEST_DATAINVALID = 420;// 无效的数据
    /**
     * 设备不支持该功能
     */
    public static final int E_FUNCTION_NO_SUPPORT = 417;
    public static final int E_LOOPLOC_NOT_EFFECT = 418;
    public static final int E_REQUEST_DATA_NOT_EXIST = 419;// 数据不存在
    /**
     * 后续还有数据
     */
    public static final int E_REQUEST_DATASEND = 430;
    public static final int E_REQUEST_USER_HAVE_CAR = 431;//分组下还有车辆

    /**
     * Folds each live source and its static counterpart into one label. The label starts as GPS,
     * so a type outside 0 to 5, such as 7, also comes back as GPS.
     */
    public static String creatLocationTypeStringString(int type) {
        String tipString = "GPS";
        switch (type) {
            case FBConstants.KLocationGPS:
            case FBConstants.KStaticGps:
                tipString = "GPS";
                break;
            case FBConstants.KStaticBaseStation:
            case FBConstants.KLocationBaseStation:
                tipString = "基站";
                break;
            case FBConstants.KLocationWIFI:
            case FBConstants.KStaticWIFI:
                tipString = "WIFI";
                break;
        }
        return tipString;
    }


    /**
     * Walks an if-else chain over distinct codes, so branch order does not affect the result. Any
     * code not listed, for example 423 or 1, falls through to the unknown-error text, so the
     * result is never null.
     */
    public static String getErrorText(int errorCode) {
        String str = null;
        if (errorCode == E_REQUEST_GROUP_EXIST) {
            str = "分组已存在";
        } else if (errorCode == E_REQUEST_OK) {
            str = "请求成功";
        } else if (errorCode == E_REQUEST_CMD_INV) {
            str = "命令不存在";
        } else if (errorCode == E_REQUEST_DEV_OFFLINE) {
            str = "设备不在线";
        } else if (errorCode == E_REQUEST_REFUSH) {
            str = "拒绝操作,请求数据不合法";
        } else if (errorCode == E_REQUEST_INVALID_ACCOUNT) {
            str = "无效用户";
        } else if (errorCode == E_REQUEST_ACCOUNT_NOT_EXIST) {
            str = "账号不存在";
        } else if (errorCode == E_REQUEST_PWD_ERROR) {
            str = "密码错误";
        } else if (errorCode == E_REQUEST_DEVICE_NOT_EXIST) {
            str = "设备不存在";
        } else if (errorCode == E_REQUEST_REFUSH_ACCOUNT) {
            str = "拒绝操作,账号没有登录";
        } else if (errorCode == E_REQUEST_DEVICE_EXIST) {
            str = "设备已经存在";
        } else if (errorCode == E_REQUEST_ACCOUNT_EXIST) {
            str = "账号已经存在";
        } else if (errorCode == E_REQUEST_RESET_PWD_FAIL) {
            str = "电话号码或者邮箱验证失败";
        } else if (errorCode == E_REQUEST_FAIL) {
            str = "哎哟！出了点小问题！";
        } else if (errorCode == E_REQUEST_PHONE_EXIST) {
            str = "手机号已存在";
        } else if (errorCode == E_DEVICE_NOT_SUPPORT) {
            str = "设备不支持该操作";
        } else if (errorCode == E_DEVICE_ILLEGAL_IMEI) {
            str = "添加失败，该设备未入库";
        } else if (errorCode == E_DEVICE_IN_OTHER_FAMILY) {
            str = "设备已归属于其他组";
        } else if (errorCode == E_LISTEN_EXIST) {
            str = "监听失败，两次监听应间隔2分钟";
        } else if (errorCode == E_FUNCTION_NO_SUPPORT) {
            str = "无法使用该功能,请升级软件";
        } else if (errorCode == E_REQUEST_DATA_NOT_EXIST) {
            str = "数据不存在";
        } else if (errorCode == E_REQUEST_DATAINVALID) {
            str = "无效的数据";
        } else if (errorCode == E_LOOPLOC_NOT_EFFECT) {
            str = "设备不在线,周期定位可能无法马上生效";
        } else if (errorCode == E_REQUEST_DATASEND) {
            str = "后续还有数据";
        } else if (errorCode == E_REQUEST_USER_HAVE_CAR) {
            str = "将车辆转移至其他组织，转移后方可删除";
        } else if (errorCode == KConnectErrorSocketReadTimeoutError) {
            str = "获取数据超时";
        } else if (errorCode == KConnectErrorNetWork) {
            str = "网络错误";
        } else {
            str = "未知错误";
        }
        return str;
    }

    /**
     * 判断联系人名字是否合法
     */
    public static boolean contactNameIsValid(String contactName) {
        // Only null and the empty string are rejected; a single space counts as a valid name.
        if (contactName != null && contactName.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断email是否合法
     */
    public static boolean emailIsValid(String email) {
        boolean flag = false;
        if (TextUtils.isEmpty(email)) {
            flag = false;
        } else {
            String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            // The pattern is compiled anew on every call.
            Pattern p = Pattern.compile(emailRegex);
            Matcher m = p.matcher(email);
            flag = m.matches();
        }
        return flag;
    }

    /**
     * 判断是否是电话号码
     */
    public static boolean phoneIsValid(String phone) {
        boolean flag = false;
        if (TextUtils.isEmpty(phone)) {
            flag = false;
        } else {
            // Requires exactly 11 characters: a three-character prefix (130 to 139, 15 followed by
            // anything but 4, 180 to 189, 170 to 178, or 147), then eight digits. 13812345678
            // passes, while 15412345678 and any 10-digit number fail.
            String phoneRegex = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(147))\\d{8}$";
            Pattern p = Pattern.compile(phoneRegex);
            Matcher m = p.matcher(phone);
            flag = m.matches();
        }
        return flag;
    }

    public static boolean deviceNumIsValid(String number) {
        // Length must be 1 to 20 inclusive; a 21-character number or null fails. The content
        // itself is not checked.
        if (number != null && number.length() > 0 && number.length() <= 20) {
            return true;
        }
        return false;
    }

    public static boolean contactIMEIIsValid(String imei) {
        // Uses the same 1 to 20 character rule as deviceNumIsValid; digits are not required.
        if (imei != null && imei.length() > 0 && imei.length() <= 20) {
            return true;
        }
        return false;
    }

    /**
     * 服务器时间为北京时间(GMT+8), 转为本机时区; 无法解析时原样返回
     */
    public static String chinaTimeZoneToLocal(String chinaTime) {
        // The parser reads the text as GMT+8, while the formatter below keeps the device's default
        // zone, which produces the shift. For example, 12:00:00 in GMT+8 prints as 04:00:00 on a
        // device set to UTC, and the date rolls back when the hour crosses midnight.
        SimpleDateFormat china = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        china.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(china.parse(chinaTime));
        } catch (ParseException | NullPointerException e) {
            return chinaTime;
        }
    }

    /**
     * 按 "is_app_get_ip" 选择服务器地址。本版本只有一个服务器名 sHostAddress, 没有可切换的备用IP,
     * 所以地址不变, 只保留该标志。
     */
    public static void isAppIPAddress() {
    }

    /**
     * 是否安装了谷歌服务
     */
    public static boolean isInstallService(Context context) {
        // com.google.android.gms is the package name of Google Play services;
        // CommonUtils.isPkgInstalled does the actual check.
        return CommonUtils.isPkgInstalled(context, "com.google.android.gms");
    }
}
