/*
 * Builds the byte payloads for the app's server requests. Each public static request method
 * creates fresh generated protobuf builders and fills them from its arguments and from values read
 * on every call: preferences through CommonUtils.getPreference and the password held by MyApp. It
 * then serializes the message and passes the command number with those bytes to
 * SecondRequestPackage.getPhotoContentByte, returning that call's result. The helpers getAccount,
 * getUserAccount, getFamilyid, getTableName and getDbInfo/getDbInfo2 supply the shared identity
 * and table fields, so the relevant preferences must be stored before a request that uses them is
 * built. Shared state lives in static fields: cmd and the builder fields are overwritten by each
 * call, and getYMD hands back one reused array.
 */
package com.pellerex.zoobii.net;

import android.text.TextUtils;

import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.CheckIP;
import com.pellerex.zoobii.proto.SoundRecord;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.List;

/**
 * Holds no instance state; every member is static, so all callers share cmd, ymd and the builder
 * fields.
 */
public class AllRequestData {

    /**
     * Command number of the request most recently built. Each request method assigns it
     * immediately before passing it to SecondRequestPackage, so between calls it only reflects the
     * last request.
     */
    private static int cmd;
    /**
     * Year, month and day buffer reused by getYMD. Every call overwrites it and returns this same
     * array, so a caller that needs the values after another getYMD call must copy them first.
     */
    static int[] ymd = new int[3];
    /**
     * Builders are kept in static fields. Each request method replaces the one it uses with a
     * fresh newBuilder() before filling it, so no field carries values from an earlier request
     * into a later one. Several fields are shared by more than one method, for example
     * deviceSomeInfo, devSomeInfo, delGroup, loopLocInfo and fencesud.
     */
    static User.RegisterAccountRequest.Builder appRegister;
    static User.RequsetAppLogin.Builder appLogin;
    static User.ContactSyncRequset.Builder contactSync;
    static User.AddAccountRequest.Builder addAccount;
    static User.RequsetDeleteContact.Builder delContact;
    static User.RequsetTransferAuthority.Builder transferAuthority;
    static User.PWDRequest.Builder updataPWD;
    static User.ResetPwdRequest.Builder resetPwd;
    static User.AddDeviceRequest.Builder addDevice;
    static User.RequsetChangeCardNum.Builder updataDevice;
    static User.DeleteDeviceRequest.Builder delDevice;
    static User.BathDelDeviceRequest.Builder forzenBathDevice;
    static User.ResetRequest.Builder resetData;
    static User.SetRelayPwdRequest.Builder setRelayPwd;
    static User.RelaySwitchRequest.Builder getRelaySwitch;
    static User.HistoryNotifyRequest.Builder histroyData;
    static User.RequestDelAlarm.Builder delAlarm;
    static User.AlarmInfo.Builder alarmInfo;
    static User.DownloadGroupInfoRequest.Builder downloadGroupInfo;
    static User.DownloadGroupCarRequest.Builder downloadGroupCar;
    static User.GetGroupCarInfo_newRequset.Builder downloadCarInfo;
    static User.CardDataSync_newRequset.Builder cardDataSync;
    static UserQuick.CheckUpdateRequest.Builder checkUpdate;
    static UserQuick.GetCardUserInfoRequest.Builder devInfo;
    static User.GetSetingparamInfoRequest.Builder settingParam;
    static User.updateparamRequest.Builder updataParam;
    static User.SetDeviceSomeInfoRequest.Builder deviceSomeInfo;
    static User.SetDeviceSomeInfo.Builder devSomeInfo;
    static User.RequsetGetLoopLoc.Builder getLoopLoc;
    static User.RequsetAddLoopLoc.Builder addLoopLocInfo;
    static User.LoopLocInfo.Builder loopLocInfo;
    static User.RequsetDelLoopLoc.Builder delLoopLoc;
    static User.LoopLocData.Builder loopLocData;
    static User.RequsetUpdateLoopLoc.Builder updataLoopLocData;
    static User.GetFenceRequset.Builder seeFence;
    static User.FenceInfo.Builder fenceInfo;
    static User.Fencesud.Builder fencesud;
    static User.RequsetAddFence.Builder addFenceSet;
    static User.SetFenceInfoRequest.Builder updataFenceInfo;
    static User.OffFenceRequest.Builder delFence;
    static User.TrackQueryRequest.Builder trackQueryRequest;
    static User.DevlistRequest.Builder devMonitor;
    static User.GetpushstateInfoRequest.Builder getPushSetting;
    static User.SetpushstateInfoRequest.Builder pushSetting;
    static User.DbTableInfo.Builder dbInfo;
    static UserQuick.DbTableInfo2.Builder dbInfo2;
    static User.Set_alarm_switch_Request.Builder alarmNotice;
    static UserQuick.Setcommand_Request.Builder settingCmd;
    static UserQuick.SetAlarmTimeRequest.Builder alarmTime;
    static UserQuick.DownAccountInfoRequest.Builder downAccount;
    static UserQuick.ContactSync2.Builder contactSync2;
    static UserQuick.AddNextAccountInfoRequest.Builder addNextaccount;
    static UserQuick.AddGroupToAccountRequest.Builder bindGroup;
    static UserQuick.DeleteGroupFromAccountRequest.Builder delGroup;
    static UserQuick.GroupAddDevicesRequest.Builder addDevGroup;
    static UserQuick.DeleteNextAccountRequest.Builder delNextAccount;
    static UserQuick.UpdateAccountGroupNameRequest.Builder updateAGN;
    static UserQuick.ModifyGroupNameRequest.Builder modifyGroupName;
    static UserQuick.AddGroupRequest.Builder addGroup;
    static UserQuick.GetRecycleCar_Request.Builder getRecycleCar;
    static UserQuick.RecycleCar_Request.Builder del_recycleCar;
    static CheckIP.RequsetAppCheckIp.Builder checkIP;
    static CheckIP.RequsetAppGetValidIp.Builder getValidIp;
    static UserQuick.TemporaryTrackingControlRequset.Builder tempTracking;
    static UserQuick.RequsetGetDevMode.Builder getDevMode;
    static UserQuick.RequsetSetDevMode.Builder setDevMode;
    static SoundRecord.StartRecord.Builder startRecord;
    static SoundRecord.ScheduleRecord.Builder scheduleRecord;
    static SoundRecord.DataRecord.Builder dataRecord;
    static UserQuick.RequestClearDeviceInfo.Builder delBathDev;
    static UserQuick.SetJpushRequest.Builder settingJpush;


    /**
     * Builds a new User.DbTableInfo from the dbname and tablename preferences on each call, so a
     * change to either preference shows up in the next request that embeds it.
     */
    public static User.DbTableInfo getDbInfo() {

        dbInfo = User.DbTableInfo.newBuilder();
        dbInfo.setDb(getDBName());
        dbInfo.setTableName(getTableName());
        return dbInfo.build();
    }

    /**
     * Same content as getDbInfo but typed as UserQuick.DbTableInfo2. This is the type embedded by
     * getDownAcount, setAddNextAccount, setBindGroup, setDelNextAccoount and setUpdateAGN.
     */
    public static UserQuick.DbTableInfo2 getDbInfo2() {

        dbInfo2 = UserQuick.DbTableInfo2.newBuilder();
        dbInfo2.setDb(getDBName());
        dbInfo2.setTableName(getTableName());
        return dbInfo2.build();
    }

    public static String getDBName() {

        // Read again on every call rather than cached. If it returns null, any generated protobuf
        // string setter that receives the value throws NullPointerException.
        return CommonUtils.getPreference("dbname", String.class);
    }

    public static String getTableName() {

        // Table name sent in the table field of most device requests and inside
        // getDbInfo/getDbInfo2; it is read fresh each time.
        return CommonUtils.getPreference("tablename", String.class);
    }

    public static String getUserAccount() {

        // Value under last_user. It is the account in getDownAcount, setAddNextAccount,
        // setBindGroup, setUnBindGroup, DelDevGroup, the recycle requests and SettingJpush, and
        // the loginaccount in the device delete requests.
        return CommonUtils.getPreference("last_user", String.class);
    }

    public static String getAccount() {

        // Value under request_dev. It is the account field of most device, fence, alarm and
        // settings requests. It is also the prefix hashed with a password in setRelayPwd and
        // setRelaySwitch.
        return CommonUtils.getPreference("request_dev", String.class);
    }

    public static String getFamilyid() {

        // Value under family_loginid, used as the family id by DelDevGroup, GetRecycleCar and
        // DelRecycleCar.
        return CommonUtils.getPreference("family_loginid", String.class);
    }

    public static String getPwd() {

        // Comes from the in-memory MyApp instance rather than a preference, so it reflects
        // whatever the app last stored in currentPwd.
        return MyApp.getInstance().currentPwd;
    }

    // 解析 "yyyy-MM-dd ..." 格式的时间，结果写入共享数组
    public static int[] getYMD(String time) {

        // Keeps the text before the first space and splits it on hyphens, so "12-3-04 x" gives
        // [12, 3, 4], with parseInt dropping the leading zero. A string without a space is split
        // whole, and parts after the third are ignored. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String[] y = time.split(" ")[0].split("-");
        ymd[0] = Integer.parseInt(y[0]);
        ymd[1] = Integer.parseInt(y[1]);
        ymd[2] = Integer.parseInt(y[2]);
        return ymd;
    }

    public static byte[] getAppRegister(String account, String name, String pwd, String email,String phone) {

        // The password goes into the message exactly as given. getAppLogin, by contrast, sends it
        // hashed with the account. Each of the five strings is passed straight to a generated
        // setter, so none may be null.
        cmd = 142;
        appRegister = User.RegisterAccountRequest.newBuilder();
        appRegister.setAccount(account);
        appRegister.setName(name);
        appRegister.setPwd(pwd);
        appRegister.setEmail(email);
        appRegister.setPhone(phone);
        return SecondRequestPackage.getPhotoContentByte(cmd, appRegister.build().toByteArray());
    }

    public static byte[] getAppLogin(String account, String pwd) {
        cmd = 1;
        // The pwd field carries CommonUtils.getMD5 of the account followed by the password; for
        // example, account "abc" and password "x1" are hashed as "abcx1". setRelayPwd and
        // setRelaySwitch build the same form from getAccount and getPwd.
        appLogin = User.RequsetAppLogin.newBuilder().setAccount(account).setPwd(CommonUtils.getMD5(account + pwd));
        return SecondRequestPackage.getPhotoContentByte(cmd, appLogin.build().toByteArray());
    }
    public static byte[] getDetailContactSync(String account) {

        cmd = 146;
        // Uses the caller's account rather than getAccount, attaches the current db info, and
        // always sets the family flag to true.
        contactSync = User.ContactSyncRequset.newBuilder().setAccount(account).setDbInfo(getDbInfo()).setFamilyFlag(true);
        return SecondRequestPackage.getPhotoContentByte(cmd, contactSync.build().toByteArray());
    }

    public static byte[] getAddAccount(String account, String newAccount, String pwd, String name, String phone, String email, int role) {

        cmd = 133;
        addAccount = User.AddAccountRequest.newBuilder();
        // account is the acting account and newAccount goes into setaccount. role is sent as a
        // plain int with no range check here.
        addAccount.setAccount(account).setSetaccount(newAccount).setPwd(pwd).setName(name).setPhone(phone).setEmail(email).setRole(role);
        addAccount.setDbInfo(getDbInfo());
        return SecondRequestPackage.getPhotoContentByte(cmd, addAccount.build().toByteArray());
    }

    public static byte[] getDelContact(String account, String delAccount) {

        // Both the acting account and the account to delete come from the caller; only the db info
        // is read from preferences.
        cmd = 8;
        delContact = User.RequsetDeleteContact.newBuilder();
        delContact.setAccount(account);
        delContact.setDelAccount(delAccount);
        delContact.setDbInfo(getDbInfo());
        return SecondRequestPackage.getPhotoContentByte(cmd, delContact.build().toByteArray());
    }

    public static byte[] getTransferAuthority(String account_traf) {

        cmd = 16;
        transferAuthority = User.RequsetTransferAuthority.newBuilder();
        // The acting account comes from getAccount, not the caller, so only the target account is
        // a parameter.
        transferAuthority.setAccount(getAccount());
        transferAuthority.setAccountTraf(account_traf);
        transferAuthority.setDbInfo(getDbInfo());
        return SecondRequestPackage.getPhotoContentByte(cmd, transferAuthority.build().toByteArray());
    }

    public static byte[] getUpdataRequest(String updateAccount, String name, String email, String phone, String newpwd) {

        cmd = 132;
        // Admin credentials are getAccount and currentPwd, sent as stored without hashing. Name,
        // email and phone are set unconditionally, so callers must pass non-null strings for them.
        updataPWD = User.PWDRequest.newBuilder().setAdminAccount(getAccount()).setAdminPwd(MyApp.getInstance().currentPwd).setSetAccount(updateAccount).setSetName(name).setSetEmail(email)
                .setSetPhone(phone);
        // A null or empty newpwd leaves the password field unset instead of sending an empty
        // string, and it also keeps null away from the generated setter.
        if (!TextUtils.isEmpty(newpwd)) {
            updataPWD.setSetPwd(newpwd);
        }
        updataPWD.setDbInfo(getDbInfo());
        return SecondRequestPackage.getPhotoContentByte(cmd, updataPWD.build().toByteArray());
    }

    public static byte[] getResetPwd(String account, String email) {

        cmd = 143;
        // Reads no preferences or app state; the request consists solely of the two arguments.
        resetPwd = User.ResetPwdRequest.newBuilder().setAccount(account).setEmail(email);
        return SecondRequestPackage.getPhotoContentByte(cmd, resetPwd.build().toByteArray());
    }

    public static byte[] getAddDeviceRequest(String imei, String number, String phone) {

        cmd = 23;
        addDevice = User.AddDeviceRequest.newBuilder();
        // number and phone pass through as given, alongside the stored account and table name.
        addDevice.setAccount(getAccount()).setImei(imei).setNumber(number).setPhone(phone).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, addDevice.build().toByteArray());
    }

    public static byte[] getUpdataDeviceRequest(String imei, String number, int state, String phone) {

        cmd = 5;
        // state must be a number defined in User.DevState, because forNumber returns null for any
        // other value and the generated setter throws NullPointerException on null. No account or
        // table is included.
        updataDevice = User.RequsetChangeCardNum.newBuilder().setDevicesImei(imei).setNumber(number).setState(User.DevState.forNumber(state)).setPhone(phone);
        return SecondRequestPackage.getPhotoContentByte(cmd, updataDevice.build().toByteArray());
    }

    public static byte[] getDelDeviceRequest(String imei) {

        cmd = 25;
        // Carries two identities: getAccount as account and getUserAccount as loginaccount.
        delDevice = User.DeleteDeviceRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName()).setLoginaccount(getUserAccount());
        return SecondRequestPackage.getPhotoContentByte(cmd, delDevice.build().toByteArray());
    }

    public static byte[] getBathForzenDevRequest(List<String> imeis) {

        cmd = 141;
        // Every IMEI in the list is appended in order. An empty list yields a request with no
        // IMEIs, and a null list or element makes addAllImei throw NullPointerException.
        forzenBathDevice = User.BathDelDeviceRequest.newBuilder().setAccount(getAccount()).addAllImei(imeis).setLoginaccount(getUserAccount()).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, forzenBathDevice.build().toByteArray());
    }

    public static byte[] getBathDelDevRequest(List<String> imeis) {

        cmd = 239;
        // Unlike the other device requests, this one carries no account or table, only the IMEIs
        // and a fixed mac string.
        delBathDev = UserQuick.RequestClearDeviceInfo.newBuilder().addAllImei(imeis).setMac("26592A9F");
        return SecondRequestPackage.getPhotoContentByte(cmd, delBathDev.build().toByteArray());
    }

    public static byte[] setResetRequest(String imei) {

        cmd = 139;
        // Identifies the device by IMEI within the stored account and table.
        resetData = User.ResetRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, resetData.build().toByteArray());
    }

    public static byte[] setRelayPwd(String relayPwd) {

        cmd = 160;
        // The account password is supplied as getMD5 of getAccount plus getPwd, the same form
        // getAppLogin builds, while relayPwd itself is sent as given. setRelaySwitch sends the
        // relay password hashed with the account prefix instead.
        setRelayPwd = User.SetRelayPwdRequest.newBuilder().setAccount(getAccount()).setPwd(CommonUtils.getMD5(getAccount() + getPwd())).setRelayPwd(relayPwd).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, setRelayPwd.build().toByteArray());
    }

    public static byte[] setRelaySwitch(String imei, String relaypwd, int on_off) {

        cmd = 161;
        getRelaySwitch = User.RelaySwitchRequest.newBuilder();
        // Both passwords go through getMD5 with getAccount as prefix: the account password as in
        // setRelayPwd, and the relay password as the account followed by relaypwd. on_off is sent
        // as a plain int.
        getRelaySwitch.setAccount(getAccount()).setPwd(CommonUtils.getMD5(getAccount() + getPwd())).setImei(imei).setRelayPwd(CommonUtils.getMD5(getAccount() + relaypwd))
                .setSwitch(on_off).setTable(getTableName());

        return SecondRequestPackage.getPhotoContentByte(cmd, getRelaySwitch.build().toByteArray());
    }

    public static byte[] getHistoryRequset(String imei, String startTime, String endTime, int alarmNum) {

        cmd = 137;
        histroyData = User.HistoryNotifyRequest.newBuilder();
        histroyData.setAccount(getAccount());
        histroyData.setStartTime(startTime);
        histroyData.setEndTime(endTime);
        // Optional filters. A null or empty imei, or an alarmNum of 0, leaves the field unset
        // rather than sending an empty or zero value. The start and end times are always set.
        if (!TextUtils.isEmpty(imei)) {
            histroyData.setImei(imei);
        }
        if (alarmNum != 0) {
            histroyData.setType(alarmNum);
        }
        histroyData.setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, histroyData.build().toByteArray());
    }

    public static byte[] getDelAlarmRequest(List<Integer> aid, List<String> time) {

        cmd = 173;
        delAlarm = User.RequestDelAlarm.newBuilder();
        delAlarm.setAccount(getAccount());
        delAlarm.setTable(getTableName());
        // aid and time are paired by index, so time needs at least as many entries as aid. Each
        // pair becomes its own AlarmInfo with one aid and the date parsed from the time string,
        // and an empty aid list yields a request with no info entries.
        for (int i = 0; i < aid.size(); i++) {
            alarmInfo = User.AlarmInfo.newBuilder();
            // getYMD returns the shared static array. Its three values are copied into alarmInfo
            // on the next line, before the following iteration overwrites them.
            int[] ymd = getYMD(time.get(i));
            alarmInfo.addAid(aid.get(i)).setYear(ymd[0]).setMon(ymd[1]).setDay(ymd[2]);
            delAlarm.addInfo(alarmInfo.build());
        }
        return SecondRequestPackage.getPhotoContentByte(cmd, delAlarm.build().toByteArray());
    }

    // 下载分组信息
    public static byte[] getDownloadGroupInfo() {

        cmd = 157;
        // Only the stored account and table are sent.
        downloadGroupInfo = User.DownloadGroupInfoRequest.newBuilder().setAccount(getAccount()).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, downloadGroupInfo.build().toByteArray());
    }

    // 下载单个分组信息
    public static byte[] getDownloadGroupCar(String sub_id, long gid) {

        cmd = 120;
        // The single gid is added to a repeated field, so this request always lists exactly one
        // group.
        downloadGroupCar = User.DownloadGroupCarRequest.newBuilder().setSubId(sub_id).addGid(gid).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, downloadGroupCar.build().toByteArray());
    }

    // 下载车辆信息
    public static byte[] getDownLoadCarInfo() {

        cmd = 179;
        // Session id is fixed at 0, as in most requests here that set one. setRecordResult is the
        // exception: it passes its argument.
        downloadCarInfo = User.GetGroupCarInfo_newRequset.newBuilder().setAccount(getAccount()).setSessionId(0);
        return SecondRequestPackage.getPhotoContentByte(cmd, downloadCarInfo.build().toByteArray());
    }

    // 设备位置同步
    public static byte[] getCardDataSync(List<String> imeis) {

        cmd = 180;
        cardDataSync = User.CardDataSync_newRequset.newBuilder();
        cardDataSync.setSessionId(0);
        // No account or table; only the IMEI list, appended in order.
        cardDataSync.addAllDevicesImei(imeis);
        return SecondRequestPackage.getPhotoContentByte(cmd, cardDataSync.build().toByteArray());
    }

    // 检查更新
    public static byte[] checkUpdate() {

        cmd = 163;
        // Type is fixed at 0 and verid comes from MyApp.getAppVersion, so this request depends on
        // no stored preferences.
        checkUpdate = UserQuick.CheckUpdateRequest.newBuilder().setType(0).setVerid(MyApp.getInstance().getAppVersion()).setSessionId(0);
        return SecondRequestPackage.getPhotoContentByte(cmd, checkUpdate.build().toByteArray());
    }

    // 得到设备信息
    public static byte[] getDeviceInfo(String imei) {

        cmd = 181;
        devInfo = UserQuick.GetCardUserInfoRequest.newBuilder();
        // Only the IMEI and a zero session id are sent.
        devInfo.setImei(imei).setSessionId(0);
        return SecondRequestPackage.getPhotoContentByte(cmd, devInfo.build().toByteArray());
    }

    // 根据IMEI下载设置参数
    public static byte[] getSettingParam(String imei) {

        cmd = 182;
        // Only the IMEI is sent, with no account, table or session id.
        settingParam = User.GetSetingparamInfoRequest.newBuilder().setImei(imei);
        return SecondRequestPackage.getPhotoContentByte(cmd, settingParam.build().toByteArray());

    }

    // 根据IMEI上传车牌号、SIM卡号、电话本、超速值、灵敏度
    public static byte[] setUpdataParam(String imei, String num, String sim, String phones, int speeding, int delicacyValue) {

        cmd = 185;
        updataParam = User.updateparamRequest.newBuilder();
        // Every field is set from the arguments, with no optional ones, so none of the strings may
        // be null.
        updataParam.setAccount(getAccount()).setImei(imei).setNum(num).setSim(sim).setPhonebook(phones).setSpeeding(speeding).setDelicacy(delicacyValue).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, updataParam.build().toByteArray());
    }

    // 设置电话本、超速值、灵敏度及车辆信息
    public static byte[] SetDeviceSomeInfo(String imei, String num, String sim, String phones, int speeding, int delicacy, String centerPhone) {

        cmd = 164;
        // The request is split across two nested messages. Phone book, speed and sensitivity go
        // into someinfo1, while num, SIM and center phone go into someinfo2. The local devInfo
        // shadows the static field of the same name, which this method leaves untouched.
        User.SetDeviceSomeInfo.Builder devInfo = User.SetDeviceSomeInfo.newBuilder().setPhonebook(phones).setSpeedvalue(speeding).setDelicacy(delicacy);
        User.DeviceCarInfo.Builder deviceCarInfo = User.DeviceCarInfo.newBuilder().setNumber(num).setSim(sim).setCenterPhone(centerPhone);
        deviceSomeInfo = User.SetDeviceSomeInfoRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName());
        // Passing a builder to a generated setter builds it at that point, so later changes to
        // devInfo or deviceCarInfo would not appear in the request.
        deviceSomeInfo.setSomeinfo1(devInfo).setSomeinfo2(deviceCarInfo);
        return SecondRequestPackage.getPhotoContentByte(cmd, deviceSomeInfo.build().toByteArray());
    }

    // 根据设备IMEI得到定时定位信息
    public static byte[] getLoopLocInfo(String imei) {

        cmd = 171;
        // Fetches all timed-location entries for the device within the stored account and table.
        getLoopLoc = User.RequsetGetLoopLoc.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, getLoopLoc.build().toByteArray());
    }

    // 根据设备IMEI添加定时定位信息
    public static byte[] AddLoopLoc(String imei, String devType, String name, String week, String time, int loctype) {

        cmd = 169;
        addLoopLocInfo = User.RequsetAddLoopLoc.newBuilder();
        addLoopLocInfo.setAccount(getAccount());
        addLoopLocInfo.setImei(imei);

        loopLocInfo = User.LoopLocInfo.newBuilder();
        // A new entry is always created switched on, with switch value 1. devType is sent as the
        // device version, time as the loop value, and week and loctype as given.
        loopLocInfo.setDevVer(devType).setLooplocName(name).setLooplocType(loctype).setLooplocWeek(week).setLooplocSwitch(1).setLooplocValue(time);

        // Exactly one entry is added per call, even though the field is repeated.
        addLoopLocInfo.addLooplocInfo(loopLocInfo);
        addLoopLocInfo.setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, addLoopLocInfo.build().toByteArray());
    }

    // 根据设备IMEI修改定时定位信息
    public static byte[] updataLoopLoc(String imei, int lid, String devtype, String name, String week, String time, int loctype, int locSwitch) {

        cmd = 170;
        // Unlike AddLoopLoc, the switch comes from locSwitch, so this call can also switch an
        // entry off.
        loopLocInfo = User.LoopLocInfo.newBuilder().setLooplocName(name).setLooplocWeek(week).setLooplocType(loctype).setLooplocSwitch(locSwitch).setLooplocValue(time)
                .setDevVer(devtype);
        // The entry is wrapped in LoopLocData together with lid, which pairs the new values with
        // an existing entry id.
        loopLocData = User.LoopLocData.newBuilder().setLid(lid).setLooplocInfo(loopLocInfo);
        updataLoopLocData = User.RequsetUpdateLoopLoc.newBuilder().setAccount(getAccount()).setImei(imei).addLooplocInfo(loopLocData).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, updataLoopLocData.build().toByteArray());
    }

    // 删除定时定位信息
    public static byte[] delLoopLoc(String devType, String imei, List<Integer> lid) {

        cmd = 172;
        delLoopLoc = User.RequsetDelLoopLoc.newBuilder();
        // All ids in lid go into one request; an empty list produces a request with none.
        delLoopLoc.setAccount(getAccount()).setDevType(devType).setImei(imei).setTable(getTableName()).addAllLid(lid);
        return SecondRequestPackage.getPhotoContentByte(cmd, delLoopLoc.build().toByteArray());
    }

    // 设置设备定位间隔
    public static byte[] SetDeviceSomeInfo(String imei, int locinterval) {

        cmd = 164;
        deviceSomeInfo = User.SetDeviceSomeInfoRequest.newBuilder();
        // Shares command 164 and the request type with the other SetDeviceSomeInfoRequest
        // builders. Only locinterval is filled in someinfo1, and someinfo2 is left unset.
        deviceSomeInfo.setAccount(getAccount()).setImei(imei).setTable(getTableName()).setSomeinfo1(User.SetDeviceSomeInfo.newBuilder().setLocinterval(locinterval));
        return SecondRequestPackage.getPhotoContentByte(cmd, deviceSomeInfo.build().toByteArray());
    }

    // 获取围栏信息
    public static byte[] getFenceInfo(String imei) {

        cmd = 166;
        // Keyed by devicesImei and table only; no account is sent.
        seeFence = User.GetFenceRequset.newBuilder().setDevicesImei(imei).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, seeFence.build().toByteArray());
    }

    // 添加围栏
    public static byte[] getAddFence(String imei, String name, int typestate, int fencetype, String lat, String lon, int radius, String city, String fance) {

        cmd = 167;
        addFenceSet = User.RequsetAddFence.newBuilder();
        fencesud = User.Fencesud.newBuilder();
        // typestate must be a number defined in User.FenceType, since forNumber gives null
        // otherwise and the generated setter throws on null. fencetype and the fance string are
        // sent separately as given.
        addFenceSet.setAccount(getAccount()).setImei(imei).setName(name).setType(User.FenceType.forNumber(typestate)).setFence(fance).setTable(getTableName())
                .setFenceType(fencetype);
        // typestate chooses the extra geometry. 0 fills lat, lon and radius, 1 fills only city,
        // and any other number leaves fenceex unset; for example, typestate 1 with city "X" sends
        // a Fencesud holding just that city.
        if (typestate == 0) {
            fencesud.setLat(lat).setLon(lon).setRadius(radius);
            addFenceSet.setFenceex(fencesud);
        } else if (typestate == 1) {
            fencesud.setCity(city);
            addFenceSet.setFenceex(fencesud);
        }
        return SecondRequestPackage.getPhotoContentByte(cmd, addFenceSet.build().toByteArray());
    }

    // 修改围栏
    public static byte[] updataFence(String imei, String name, int fid, int typeState, String lon, String lat, int radius, int alarmType, String fenceData, String city) {

        cmd = 165;

        // Unlike getAddFence, lon, lat, radius and city are all set whatever typeState is. None of
        // those strings may be null, even when the fence type does not use them.
        fencesud = User.Fencesud.newBuilder().setLon(lon).setLat(lat).setRadius(radius).setCity(city);
        // typeState follows the same FenceType rule as in getAddFence. fid selects the fence, and
        // alarmType and fenceData are passed through unchanged.
        fenceInfo = User.FenceInfo.newBuilder().setName(name).setFid(fid).setType(User.FenceType.forNumber(typeState)).setFencesex(fencesud).setAlarm(alarmType).setFencedata(fenceData);
        updataFenceInfo = User.SetFenceInfoRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName()).setFenceInfo(fenceInfo);

        return SecondRequestPackage.getPhotoContentByte(cmd, updataFenceInfo.build().toByteArray());
    }

    // 删除围栏
    public static byte[] deleteFence(String imei, List<Long> fid) {

        cmd = 168;
        // Every id in fid is appended to the repeated id field, and an empty list is sent as is.
        delFence = User.OffFenceRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName()).addAllFidId(fid);
        return SecondRequestPackage.getPhotoContentByte(cmd, delFence.build().toByteArray());
    }

    // 获取轨迹
    public static byte[] getTrackQuery(String imei, String startTime, String endTimei) {

        cmd = 136;
        // Start and end times are passed as strings without parsing, so their format is whatever
        // the caller supplies.
        trackQueryRequest = User.TrackQueryRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName()).setStartTime(startTime).setEndTime(endTimei);
        return SecondRequestPackage.getPhotoContentByte(cmd, trackQueryRequest.build().toByteArray());
    }

    // 得到设备实时数据
    public static byte[] getDevMonitor(String imei) {

        cmd = 149;
        // Only account and IMEI are sent, with no table.
        devMonitor = User.DevlistRequest.newBuilder().setAccount(getAccount()).setImei(imei);
        return SecondRequestPackage.getPhotoContentByte(cmd, devMonitor.build().toByteArray());
    }

    // 设置车辆详情
    public static byte[] SetDevDetailInfo(String imei, User.DeviceCarInfo.Builder carInfo, User.UserOwnInfo.Builder owninfo) {

        cmd = 164;
        deviceSomeInfo = User.SetDeviceSomeInfoRequest.newBuilder();
        // The caller-built car and owner builders are built into the request here. someinfo1 stays
        // unset, so this request carries only those details.
        deviceSomeInfo.setAccount(getAccount()).setImei(imei).setTable(getTableName()).setSomeinfo2(carInfo).setOwninfo(owninfo);
        return SecondRequestPackage.getPhotoContentByte(cmd, deviceSomeInfo.build().toByteArray());
    }

    // 设置推送（震动、低电、围栏、指示灯）
    public static byte[] setPushSetting(String imei, int shock, int lowpower, int fence, int d3) {

        cmd = 164;
        // Sends four values together in someinfo1. The methods below each set a single
        // SetDeviceSomeInfo field using the same command and wrapper.
        devSomeInfo = User.SetDeviceSomeInfo.newBuilder().setShakevalue(shock).setLowpower(lowpower).setFencealarm(fence).setIndicatorLight(d3);
        deviceSomeInfo = User.SetDeviceSomeInfoRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName()).setSomeinfo1(devSomeInfo);
        return SecondRequestPackage.getPhotoContentByte(cmd, deviceSomeInfo.build().toByteArray());
    }

    // 设置指示灯推送
    public static byte[] setIndicatorLight(String imei, int d3) {

        cmd = 164;
        // Sets only the indicator light field, which setPushSetting also sends as its fourth
        // value.
        devSomeInfo = User.SetDeviceSomeInfo.newBuilder().setIndicatorLight(d3);
        deviceSomeInfo = User.SetDeviceSomeInfoRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName()).setSomeinfo1(devSomeInfo);
        return SecondRequestPackage.getPhotoContentByte(cmd, deviceSomeInfo.build().toByteArray());
    }

    // 超速报警
    public static byte[] setSpeedPushSetting(String imei, int speeding) {

        cmd = 164;
        // Sets speed value alone, the same field the long SetDeviceSomeInfo overload fills from
        // speeding.
        devSomeInfo = User.SetDeviceSomeInfo.newBuilder().setSpeedvalue(speeding);
        deviceSomeInfo = User.SetDeviceSomeInfoRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName()).setSomeinfo1(devSomeInfo);
        return SecondRequestPackage.getPhotoContentByte(cmd, deviceSomeInfo.build().toByteArray());
    }

    // 防拆报警
    public static byte[] setTamperPushSetting(String imei, int outalarm) {

        cmd = 164;
        // Sets only outalarm in someinfo1.
        devSomeInfo = User.SetDeviceSomeInfo.newBuilder().setOutalarm(outalarm);
        deviceSomeInfo = User.SetDeviceSomeInfoRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName()).setSomeinfo1(devSomeInfo);
        return SecondRequestPackage.getPhotoContentByte(cmd, deviceSomeInfo.build().toByteArray());
    }

    // 脱光电报警
    public static byte[] setLightPushSetting(String imei, int dropalarm) {

        cmd = 164;
        // Sets only dropalarm in someinfo1.
        devSomeInfo = User.SetDeviceSomeInfo.newBuilder().setDropalarm(dropalarm);
        deviceSomeInfo = User.SetDeviceSomeInfoRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName()).setSomeinfo1(devSomeInfo);
        return SecondRequestPackage.getPhotoContentByte(cmd, deviceSomeInfo.build().toByteArray());
    }

    // 查询状态
    public static byte[] getPushSettingInfo(String imei) {

        cmd = 183;
        // Reads the device's current state with command 183; nothing is changed.
        getPushSetting = User.GetpushstateInfoRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, getPushSetting.build().toByteArray());
    }

    // 开关机短信提醒等
    public static byte[] setUpdataAlarmNotice(String imei, int sms, int phone, int close, int open, int move, int off) {

        cmd = 189;
        // Six switches are sent as plain ints, all set on every call, so each request states the
        // complete set rather than a single change.
        alarmNotice = User.Set_alarm_switch_Request.newBuilder().setAccount(getAccount()).setImei(imei).setSmsswitch(sms).setPhoneswitch(phone).setCloseswitch(close)
                .setOpenswitch(open).setMoveswitch(move).setOffswitch(off).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, alarmNotice.build().toByteArray());
    }

    // 发送设置指令
    public static byte[] setCmd(String imei, int type) {

        cmd = 188;
        // type is sent as a plain int with no range check here.
        settingCmd = UserQuick.Setcommand_Request.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName()).setType(type);
        return SecondRequestPackage.getPhotoContentByte(cmd, settingCmd.build().toByteArray());
    }

    // 设置报警时段
    public static byte[] setAlarmTime(String imei, String startTime, String endTime) {

        cmd = 174;
        // Start and end times pass through as strings, without parsing.
        alarmTime = UserQuick.SetAlarmTimeRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName()).setStartTime(startTime).setEndTime(endTime);
        return SecondRequestPackage.getPhotoContentByte(cmd, alarmTime.build().toByteArray());
    }

    // 下载下级帐号
    public static byte[] getDownAcount() {

        cmd = 97;
        // Uses getUserAccount and the UserQuick db info, not getAccount.
        downAccount = UserQuick.DownAccountInfoRequest.newBuilder().setAccount(getUserAccount()).setDbInfo(getDbInfo2());
        return SecondRequestPackage.getPhotoContentByte(cmd, downAccount.build().toByteArray());
    }

    // 添加子级帐号
    public static byte[] setAddNextAccount(long fid, String pwd, String orgName, String addOrgName, String name, String account, String phone, String email) {

        cmd = 98;
        // The role of the new contact is fixed to UserRights2.forNumber(0). This nested record
        // carries name, account, phone and email, while pwd and the two organisation names go on
        // the outer request.
        contactSync2 = UserQuick.ContactSync2.newBuilder().setName(name).setAccount(account).setPhone(phone).setEmail(email).setRole(UserQuick.UserRights2.forNumber(0));
        // fid is sent as the parent id of the new account.
        addNextaccount = UserQuick.AddNextAccountInfoRequest.newBuilder().setAccount(getUserAccount()).setParentId(fid).setAddPwd(pwd).setOrgName(orgName)
                .setAddOrgName(addOrgName).setContactinfo(contactSync2).setDbInfo(getDbInfo2());
        return SecondRequestPackage.getPhotoContentByte(cmd, addNextaccount.build().toByteArray());
    }

    // 将下级帐号绑定分组
    public static byte[] setBindGroup(String sub_id, List<String> groupList) {

        cmd = 99;
        // Group ids travel as strings in groupArr, appended in the caller's order.
        bindGroup = UserQuick.AddGroupToAccountRequest.newBuilder().setAccount(getUserAccount()).setSubId(sub_id).addAllGroupArr(groupList).setDbInfo(getDbInfo2());
        return SecondRequestPackage.getPhotoContentByte(cmd, bindGroup.build().toByteArray());
    }

    // 将下级帐号解绑分组
    public static byte[] setUnBindGroup(String familyid, List<String> groupList) {

        cmd = 100;
        // Uses the same message type as DelDevGroup but with command 100, groupcode 2 and a
        // caller-supplied familyid. DelDevGroup uses groupcode 1 and getFamilyid.
        delGroup = UserQuick.DeleteGroupFromAccountRequest.newBuilder().setFamilyId(familyid).addAllGroupArr(groupList).setAccount(getUserAccount()).setGroupcode(2);
        return SecondRequestPackage.getPhotoContentByte(cmd, delGroup.build().toByteArray());
    }

    // 分组添加多个设备
    public static byte[] SetAddDevGroup(long familyid, long gid, List<UserQuick.DeviceInfo> devListInfo) {

        cmd = 154;
        // familyid and gid are longs here, whereas UpdataDevGroupName takes an int group id. The
        // device list is appended as the caller built it, with no account or table.
        addDevGroup = UserQuick.GroupAddDevicesRequest.newBuilder().setFamilyid(familyid).setGid(gid).addAllInfo(devListInfo);
        return SecondRequestPackage.getPhotoContentByte(cmd, addDevGroup.build().toByteArray());
    }

    // 删除子级帐号
    public static byte[] setDelNextAccoount(long id, long fid) {

        cmd = 101;
        // id becomes subId and fid becomes parentId. The acting account is getAccount, as in
        // setUpdateAGN, while getDownAcount, setAddNextAccount and setBindGroup use
        // getUserAccount.
        delNextAccount = UserQuick.DeleteNextAccountRequest.newBuilder().setAccount(getAccount()).setSubId(id).setParentId(fid).setDbInfo(getDbInfo2());
        return SecondRequestPackage.getPhotoContentByte(cmd, delNextAccount.build().toByteArray());
    }

    // 更改下级帐号所在分组名
    public static byte[] setUpdateAGN(String groupName, long id) {

        cmd = 102;
        // id is sent as subid alongside the new group name.
        updateAGN = UserQuick.UpdateAccountGroupNameRequest.newBuilder().setAccount(getAccount()).setAccountGroupName(groupName).setSubid(id).setDbInfo(getDbInfo2());
        return SecondRequestPackage.getPhotoContentByte(cmd, updateAGN.build().toByteArray());
    }

    // 添加分组
    public static byte[] AddDevGroup(String name) {

        cmd = 159;
        // Only the name comes from the caller; account and table come from preferences.
        addGroup = UserQuick.AddGroupRequest.newBuilder().setAccount(getAccount()).setName(name).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, addGroup.build().toByteArray());
    }

    // 修改分组名
    public static byte[] UpdataDevGroupName(int groupid, String groupName) {

        cmd = 153;
        // groupid is sent as an int gid alongside the new name.
        modifyGroupName = UserQuick.ModifyGroupNameRequest.newBuilder().setAccount(getAccount()).setGid(groupid).setName(groupName).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, modifyGroupName.build().toByteArray());
    }

    // 删除分组
    public static byte[] DelDevGroup(int groupid) {

        cmd = 211;
        // groupid + "" turns the int into its decimal string (42 becomes "42") because groupArr
        // holds strings. groupcode 1 separates this case from setUnBindGroup, which sends 2.
        delGroup = UserQuick.DeleteGroupFromAccountRequest.newBuilder().setFamilyId(getFamilyid()).addGroupArr(groupid + "").setAccount(getUserAccount()).setGroupcode(1);
        return SecondRequestPackage.getPhotoContentByte(cmd, delGroup.build().toByteArray());
    }

    // 下载回收站数据
    public static byte[] GetRecycleCar(String startTime, String endTime) {

        cmd = 113;
        // The time range passes through as strings. The account is getUserAccount and the family
        // id is getFamilyid.
        getRecycleCar = UserQuick.GetRecycleCar_Request.newBuilder().setAccount(getUserAccount()).setBegintime(startTime).setEndtime(endTime).setSessionId(0)
                .setFamilyId(getFamilyid());
        return SecondRequestPackage.getPhotoContentByte(cmd, getRecycleCar.build().toByteArray());
    }

    // 回收站恢复\删除数据
    public static byte[] DelRecycleCar(int type, List<Integer> ids, int recoverType) {

        cmd = 116;
        // type and recoverType are sent as plain ints, and the same command 116 is used whatever
        // type is passed.
        del_recycleCar = UserQuick.RecycleCar_Request.newBuilder().setAccount(getUserAccount()).setType(type).addAllIds(ids).setSessionId(0).setFamilyId(getFamilyid())
                .setRecoverType(recoverType);
        return SecondRequestPackage.getPhotoContentByte(cmd, del_recycleCar.build().toByteArray());
    }

    // 设置临时追踪（5秒间隔）
    public static byte[] SetTempTracking(String imei, int time) {

        cmd = 208;
        // The interval is hard-wired to 5 and only the effective time comes from the caller. A
        // single IMEI is added, and the table goes in the cartable field.
        tempTracking = UserQuick.TemporaryTrackingControlRequset.newBuilder().setAccount(getAccount()).addImei(imei).setCartable(getTableName()).setIntervalTime(5)
                .setEffectiveTime(time).setControlIndex(0);
        return SecondRequestPackage.getPhotoContentByte(cmd, tempTracking.build().toByteArray());
    }

    // 设置开始录音
    public static byte[] setStartRecord(int time, String imei, String ccid) {

        cmd = 193;
        // time goes into timeSecond, and ccid is passed through unchanged.
        startRecord = SoundRecord.StartRecord.newBuilder().setAccount(getAccount()).setTimeSecond(time).setImei(imei).setCcid(ccid).setSessionId(0);
        return SecondRequestPackage.getPhotoContentByte(cmd, startRecord.build().toByteArray());
    }

    // 根据名称获取录音记录
    public static byte[] getScheduleRecord(String indexName) {

        cmd = 194;
        // Looks up by index name only, with a zero session id; getDataRecord builds the same shape
        // under command 195.
        scheduleRecord = SoundRecord.ScheduleRecord.newBuilder().setIndexname(indexName).setSessionId(0);
        return SecondRequestPackage.getPhotoContentByte(cmd, scheduleRecord.build().toByteArray());
    }

    // 根据名称录音请求
    public static byte[] getDataRecord(String indexName) {

        cmd = 195;
        // Same fields as getScheduleRecord; only the command and message type differ.
        dataRecord = SoundRecord.DataRecord.newBuilder().setIndexname(indexName).setSessionId(0);
        return SecondRequestPackage.getPhotoContentByte(cmd, dataRecord.build().toByteArray());
    }

    public static byte[] getDevMode(String imei) {
        cmd = 210;
        // Sends only the IMEI, with no account.
        getDevMode = UserQuick.RequsetGetDevMode.newBuilder().setDevicesImei(imei);
        return SecondRequestPackage.getPhotoContentByte(cmd, getDevMode.build().toByteArray());
    }

    public static byte[] setDevMode(String imei, int postionMode, int cycleTime) {
        cmd = 209;
        setDevMode = UserQuick.RequsetSetDevMode.newBuilder().setAccount(getAccount()).setDevicesImei(imei).setPositionMode(postionMode);
        // A cycleTime of 0 leaves the short-connection cycle time unset, so only nonzero values
        // reach the message.
        if (cycleTime != 0) {
            setDevMode.setShortConCycleTime(cycleTime);
        }
        return SecondRequestPackage.getPhotoContentByte(cmd, setDevMode.build().toByteArray());
    }

    public static byte[] getServiceIp() {
        cmd = 213;
        // type is fixed at 1 and no account is sent, so this request depends on no stored
        // preferences.
        getValidIp = CheckIP.RequsetAppGetValidIp.newBuilder().setType(1);
        return SecondRequestPackage.getPhotoContentByte(cmd, getValidIp.build().toByteArray());
    }

    // 服务器工具检测IP是否可用
    public static byte[] checkServiceIp() {
        cmd = 214;
        // Server address and port are literal constants, not taken from the response to
        // getServiceIp.
        checkIP = CheckIP.RequsetAppCheckIp.newBuilder().setServerIp("203.0.113.10").setServerPort(12);
        return SecondRequestPackage.getPhotoContentByte(cmd, checkIP.build().toByteArray());
    }

    public static byte[] SettingJpush(int jpush) {
        cmd = 212;
        // jpush is sent as an int, together with getUserAccount and the table.
        settingJpush = UserQuick.SetJpushRequest.newBuilder().setAccount(getUserAccount()).setJpush(jpush).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, settingJpush.build().toByteArray());
    }

    // 设置定时开关（flag 0 添加, 1 修改, 2 关闭）
    public static byte[] addOnTimeShut(String imei, List<UserQuick.TimerInfo> timers, int mode, List<Integer> days, int flag) {
        // timers and days are appended in full. mode and flag are sent as plain ints with no check
        // here.
        cmd = 30;
        UserQuick.SetTimerSwitchRequest.Builder timerSwitch = UserQuick.SetTimerSwitchRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName())
                .addAllTimer(timers).setMode(mode).addAllDays(days).setFlag(flag);
        return SecondRequestPackage.getPhotoContentByte(cmd, timerSwitch.build().toByteArray());
    }

    // 查询定时开关
    public static byte[] requestOnTimeShut(String imei) {
        cmd = 31;
        // Only account, IMEI and table are sent.
        UserQuick.GetTimerSwitchRequest.Builder getTimerSwitch = UserQuick.GetTimerSwitchRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, getTimerSwitch.build().toByteArray());
    }

    // 设置实时定位模式（mode 0 按时间, 1 按距离）
    public static byte[] setRtlMode(String imei, int mode, int value) {
        cmd = 41;
        // mode and value are sent as given, with no conversion or range check.
        UserQuick.SetRtlsModeRequest.Builder rtlsMode = UserQuick.SetRtlsModeRequest.newBuilder().setAccount(getAccount()).setImei(imei).setTable(getTableName()).setMode(mode).setValue(value);
        return SecondRequestPackage.getPhotoContentByte(cmd, rtlsMode.build().toByteArray());
    }

    // 操作日志（endTime 之前的记录）
    public static byte[] requestOperationLogNew(String imei, String endTime) {
        cmd = 91;
        // endTime is a string passed as given, and no start time is sent.
        User.RequsetOperateLog.Builder operateLog = User.RequsetOperateLog.newBuilder().setAccount(getAccount()).setImei(imei).setEndTime(endTime).setTable(getTableName());
        return SecondRequestPackage.getPhotoContentByte(cmd, operateLog.build().toByteArray());
    }

    // 按序号下载录音
    public static byte[] getVorData(String imei, int index) {
        // 0xC6 is 198 in decimal. The request holds only the IMEI and the index.
        cmd = 0xC6;
        SoundRecord.VorData.Builder vorData = SoundRecord.VorData.newBuilder().setImei(imei).setIndex(index);
        return SecondRequestPackage.getPhotoContentByte(cmd, vorData.build().toByteArray());
    }

    // 录音分包接收确认
    public static byte[] setRecordResult(long session) {
        // 0x62 is 98 in decimal, the same number setAddNextAccount assigns. Here the session id
        // comes from the caller instead of being fixed at 0.
        cmd = 0x62;
        SoundRecord.RecordResult.Builder recordResult = SoundRecord.RecordResult.newBuilder().setSessionId(session);
        return SecondRequestPackage.getPhotoContentByte(cmd, recordResult.build().toByteArray());
    }

}
