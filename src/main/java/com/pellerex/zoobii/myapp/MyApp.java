/*
 * Application subclass that holds the signed-in session (account fields, current device, device
 * and group lists, last location) for other code to read through getInstance. In onCreate it
 * starts third-party SDKs: Bugly crash reporting, xUtils, a default cookie handler, iFlytek speech
 * and Baidu's map manager. sInstance is set inside onCreate, so getInstance returns null before
 * that. clearAppData resets most account fields and the current device.
 */
package com.pellerex.zoobii.myapp;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.iflytek.cloud.SpeechUtility;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.utils.CommonUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;

import org.xutils.x;

public class MyApp extends Application {



    private static MyApp sInstance;
    private User.CardInfo_new currentDevice;
    public String currentAccount, currentPwd, currentName,currentPhone,currentEmail,currentCity,currentTag;
    private double mLocationLat;
    private double mLocationLng;
    public List<User.CardInfo_new> DevInfos;
    public List<User.GroupCar_new> newGroupCar;
    public List<User.GroupInfo> DevGroupInfos;
    public int verId;//版本更新
    public UserQuick.DownAccountInfoResponse downAccount;
    public int countdown = 10;

    public double getmLocationLat() {
        return mLocationLat;
    }

    public void setmLocationLat(double mLocationLat) {
        this.mLocationLat = mLocationLat;
    }

    public double getmLocationLng() {
        return mLocationLng;
    }

    public void setmLocationLng(double mLocationLng) {
        this.mLocationLng = mLocationLng;
    }

    /**
     * Leaves currentEmail, the device and group lists, downAccount and the stored location
     * untouched.
     */
    public void clearAppData() {
        currentAccount = null;
        currentPwd = null;
        currentName = null;
        setCurrentDevice(null);//当前设备置为空
        currentPhone = null;
        currentCity = null;
        currentTag = null;
    }




    public BMapManager mBMapManager = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // by the time the SDKs below are initialised.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // bugly初始化
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        //xutils3
        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志

        // Set before initEngineManager runs, because its failure toast passes sInstance as the
        // context.
        sInstance = this;
        CookieManager manager = new CookieManager();
        // Installs a process-wide cookie store used by java.net HTTP connections.
        CookieHandler.setDefault(manager);


        StringBuffer param = new StringBuffer();
        // Parameters are comma-separated key=value pairs.
        param.append("appid=" + "YOUR_IFLYTEK_APP_ID");
        param.append(",");
        // 设置引擎模式为msc
        param.append("engine_mode=msc");
        SpeechUtility.createUtility(MyApp.this, param.toString());


        initEngineManager(this);
    }

    public static synchronized MyApp getInstance() {
        return sInstance;
    }

    /**
     * The application context, null until onCreate has run.
     */
    public static Context getContext() {
        return sInstance;
    }

    public int getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 signals that the package could not be found; getAppVersionName returns an empty
        // string in the same case.
        return -1;
    }

    public String getAppVersionName() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public User.CardInfo_new getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(User.CardInfo_new currentDevice) {
        this.currentDevice = currentDevice;
    }





        public  void initEngineManager(Context context) {
            // Reuses an existing manager, so a second call does not create another one, though
            // init still runs each time.
            if (mBMapManager == null) {
                mBMapManager = new BMapManager(context);
            }

            if (!mBMapManager.init(new MyGeneralListener())) {
                CommonUtils.showToast(sInstance, "百度街景初始换失败!");
            }
        }

        // 常用事件监听。
        static class MyGeneralListener implements MKGeneralListener {

            /**
             * The permission result is ignored; initEngineManager only checks the boolean returned
             * by init.
             */
            @Override
            public void onGetPermissionState(int iError) {

            }
        }
    }
