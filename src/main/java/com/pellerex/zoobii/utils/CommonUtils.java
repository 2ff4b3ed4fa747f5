/*
 * Static helpers shared across the app. A typed read/write pair works over one private preferences
 * file, and isAdmin and Utils build on it. Other helpers query connectivity, location providers,
 * installed packages and foreground state through system services. The rest check and clean
 * account numbers and phone lists, format dates in the device's default time zone, and do map and
 * bitmap math. A key must be read with the same type it was saved with, because each typed
 * SharedPreferences getter only returns values stored as that type.
 */
package com.pellerex.zoobii.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 公共工具: 偏好设置、提示、网络与设备状态、时间格式、位图和地图辅助方法。所有方法都是静态的。
 */
public class CommonUtils {

    // 偏好设置文件
    private static final String PREFERENCE_NAME = "config";
    // 服务器和界面使用的时间格式
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static SharedPreferences getSharedPreferences() {
        // Reached through the application instance, so callers without a Context still get the
        // same file; MODE_PRIVATE keeps the file to this app.
        return MyApp.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取偏好设置。没有写过的键返回该类型的空值: String 为 "", Boolean 为 false, 数字为 0。
     */
    public static <T> T getPreference(String key, Class<T> cls) {
        SharedPreferences sp = getSharedPreferences();
        Object value;
        if (cls == Boolean.class) {
            value = sp.getBoolean(key, false);
        } else if (cls == Integer.class) {
            value = sp.getInt(key, 0);
        } else if (cls == Long.class) {
            value = sp.getLong(key, 0L);
        } else if (cls == Float.class) {
            value = sp.getFloat(key, 0f);
        } else {
            value = sp.getString(key, "");
        }
        // For any class other than the four boxed types the stored String is returned, so cls must
        // be String; Double.class, for example, makes cast throw ClassCastException.
        return cls.cast(value);
    }

    /**
     * 保存偏好设置。Boolean、Integer、Long、Float 按原类型保存, 其它值保存为字符串。
     */
    public static void setPreferences(String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // null is saved as "" and a Double 1.5 as the text "1.5", so such values read back
            // only through String.class.
            editor.putString(key, value == null ? "" : String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getPreference already sees the new value.
        editor.apply();
    }

    /**
     * 当前账号是否为管理员 (登录时写入的 "manager")
     */
    public static boolean isAdmin() {
        // getBoolean never returns null, so unboxing cannot fail, and a key that was never written
        // means false.
        return getPreference("manager", Boolean.class);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void LogKevin(String tag, String msg, Object caller) {
        // Logs only while FBConstants.sDebug is true. A String caller is used as the prefix as it
        // is; any other object is named by its simple class name.
        if (FBConstants.sDebug) {
            String from = caller instanceof String ? (String) caller : caller.getClass().getSimpleName();
            Log.d(tag, from + " " + msg);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前网络是否为WIFI
     */
    public static boolean getNetworkype(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Mobile data or any other transport gives false, even while connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isOPenGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts, so this is true with GPS off as long as network location is
        // enabled.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isPkgInstalled(Context context, String packageName) {
        try {
            // Only existence matters: flag 0 asks for no extra details, and an absent package
            // shows up as NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstall(Context context, String packageName) {
        return isPkgInstalled(context, packageName);
    }

    /**
     * 应用是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly after the package is checked, and only
            // IMPORTANCE_FOREGROUND counts, so lower levels such as IMPORTANCE_VISIBLE give false.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否已选择设备, 未选择时提示
     */
    public static boolean isCheckedDevivce(Context context) {
        if (MyApp.getInstance().getCurrentDevice() == null) {
            // The toast is a side effect, so callers can simply return on false.
            showToast(context, "未选择设备");
            return false;
        }
        return true;
    }

    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }

    /**
     * 推送通知的小图标, 与登录页的品牌图标一致
     */
    public static int getPushIcon() {
        String appName = getAppName(MyApp.getInstance());
        // Compares the app_name resource against three fixed names; any other name falls back to
        // menu_logo.
        if (appName.equals("零距离")) {
            return R.drawable.mid_logo;
        } else if (appName.equals("天绘定位管家")) {
            return R.drawable.ic_th_logo;
        } else if (appName.equals("长物科技")) {
            return R.drawable.ic_logo_cw;
        }
        return R.drawable.menu_logo;
    }

    /**
     * 屏幕宽高(像素): [0] 宽, [1] 高
     */
    public static int[] getDisplayPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 is 4.5 + 0.5 = 5px, where truncation alone would give 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hiddenKeyboard(Context context, boolean show, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            // The field is focused first because showSoftInput acts on the view that holds input
            // focus.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding needs only the window token, so it works whether or not this field has focus.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 32位小写MD5
     */
    public static String getMD5(String str) {
        try {
            // Any failure, including a null str, is caught below and yields "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps a negative byte to 0-255 so it prints as two hex digits;
                // -1 becomes "ff", and 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 15位纯数字 (IMEI 形式的终端账号)
     */
    public static boolean is15Number(String str) {
        // matches tests the whole string, so a trailing space makes it fail.
        return str != null && str.matches("\\d{15}");
    }

    /**
     * 1414开头的11位纯数字 (终端账号)
     */
    public static boolean is11Number(String str) {
        return str != null && str.matches("1414\\d{7}");
    }

    /**
     * 只保留扫描结果中的数字
     */
    public static String compileNum(String str) {
        // Example: "IMEI:86 1234" becomes "861234".
        return str == null ? "" : str.replaceAll("[^0-9]", "");
    }

    /**
     * 去掉输入中的特殊字符和空白, 只保留字母、数字、汉字、下划线和横线
     */
    public static CharSequence compileExChar(String str) {
        return str.replaceAll("[^a-zA-Z0-9_\\-\\u4e00-\\u9fa5]", "");
    }

    /**
     * 整理监听号码: 去掉空白和空项, 用逗号连接
     */
    public static String filterPhoneBookString(String phoneBook) {
        if (TextUtils.isEmpty(phoneBook)) {
            return "";
        }
        List<String> phones = new ArrayList<String>();
        // Example: " 138 , ,139 " splits into three parts, the blank one is dropped, and the
        // result is "138,139".
        for (String phone : phoneBook.split(",")) {
            phone = phone.trim();
            if (!phone.isEmpty()) {
                phones.add(phone);
            }
        }
        return TextUtils.join(",", phones);
    }

    public static String convertCalendar2DateString(Calendar calendar) {
        // A new SimpleDateFormat is built on each call because the class is not thread-safe. The
        // formatters in this class use the device's default time zone.
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(calendar.getTime());
    }

    public static String convertCalendar2TimeString(Calendar calendar) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(calendar.getTime());
    }

    public static String getWeekString(Calendar calendar) {
        String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the array
        // index.
        return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String convertTime2String(long timeMillis) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date(timeMillis));
    }

    public static String convertDate2String(long timeMillis) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date(timeMillis));
    }

    public static String longToDateString(long timeMillis) {
        return convertDate2String(timeMillis);
    }

    /**
     * 时:分, 例如 "23:00"
     */
    public static String longToHMStr(long timeMillis) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为毫秒, 无法解析时为0
     */
    public static long convert2long(String time) {
        try {
            // A null time throws NullPointerException from parse and, like bad text, gives 0,
            // which is the same value as the epoch.
            return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * 时长(毫秒)转为 "X时X分X秒"
     */
    public static String convertTimemills(long timeMillis) {
        long seconds = Math.max(0, timeMillis / 1000);
        // Hours are not folded into days: 3,725,000 ms is 3725 s, giving "1时2分5秒", while 90,000 s
        // shows 25 hours; negative input clamps to 0.
        return String.format(Locale.CHINA, "%d时%d分%d秒", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 服务器返回的经纬度字符串转为高德坐标, 无法解析时为 (0,0)
     */
    public static LatLng getLocation(String lat, String lon) {
        try {
            // Callers cannot tell a parse failure from a real (0,0) position.
            return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        } catch (NumberFormatException | NullPointerException e) {
            return new LatLng(0, 0);
        }
    }

    /**
     * 从 from 到 to 的方向角, 正北为0, 顺时针 0-360 度
     */
    public static float getRotate(LatLng from, LatLng to) {
        double dLat = to.latitude - from.latitude;
        // Scaling the longitude difference by cos(latitude) makes a degree east comparable in
        // distance to a degree north. This flat approximation holds over short distances.
        double dLon = (to.longitude - from.longitude) * Math.cos(Math.toRadians(from.latitude));
        // atan2(east, north) measures clockwise from north: due east gives 90, due west gives -90
        // (returned as 270), and identical points give 0.
        double angle = Math.toDegrees(Math.atan2(dLon, dLat));
        return (float) (angle < 0 ? angle + 360 : angle);
    }

    /**
     * 按围栏半径(米)选择能显示整个圆的缩放级别
     */
    public static float getZoom(int radius) {
        int[] radii = {100, 200, 500, 1000, 2000, 5000, 10000, 20000};
        // Zoom drops by one for each threshold passed: radius 100 gives 17, 150 gives 16, 1000
        // gives 14, 20000 gives 10 and anything larger gives 9.
        float zoom = 17;
        for (int r : radii) {
            if (radius <= r) {
                return zoom;
            }
            zoom--;
        }
        return zoom;
    }

    /**
     * 按比例缩放位图, 宽高至少1像素
     */
    public static Bitmap scaleBitmapBySize(Bitmap bitmap, float scale) {
        // Tiny scales can round to 0 (3px × 0.1 = 0.3, which rounds to 0), and createScaledBitmap
        // rejects a zero size, hence the floor of 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps bitmap pixels only
        // where the mask is opaque, so the two draws must stay in this order.
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
