/*
 * Holds two sets of shared constants and no logic: String constants whose values are short text
 * keys, and int constants that number commands, written partly in decimal and partly in hex. Both
 * kinds are compile-time constants, so callers compare against or embed these values directly, and
 * changing a value changes every place that uses it.
 */
package com.pellerex.zoobii.myapp;

/**
 * Has only static final fields and no methods. Each String value below differs from the others,
 * and so does each int value.
 */
public class DictateKey {
    public static final String TABLENAME ="tablename";
    public static final String DBNAME ="dbname";
    public static final String LAST_USER ="last_user";
    public static final String LAST_USER_PASSWORD ="last_user_password";
    /**
     * The key text is admin_user, not admin, so code that matches on the literal text must use
     * admin_user.
     */
    public static final String ADMIN ="admin_user";
    public static final String LAST_ACCOUNT ="last_account";
    public static final String LAST_PWD ="last_pwd";
    public static final String LAST_DOWNLOAD_TIME ="last_download_time";
    //用于显示一组车辆中设备台数
    public static final String REQUEST_DEV="request_dev";
    //用于显示一组车辆中超出10天数据是否已经下载
    public static final String HAVE_DOWNLOAD_10_DAY="have_download_10_day";
    //全局标记是否首次进入应用
    public static final String isFirstExecution="FirstExecution";
    //是否已自动下载轨迹
    public static final String isDownloadRecord="download_record";
    //是否保存密码
    public static final String KEEP_PWD ="keep_pwd";
    /**
     * Unlike most keys here, isHighest and FirstExecution keep mixed case in their text, and
     * Alarm_sound starts with a capital. String.equals is case-sensitive, so the exact spelling
     * matters.
     */
    public static final String isHighest="isHighest";
    public static final String FAMILY_ID="family_id";
    public static final String FAMILY_LOGINID="family_loginid";
    public static final String ISPUSH="push";
    public static final String ORGANIZE_NAME="organize_name";
    public static final String Base_Station="base_station";
    public static final String TOGGLE_USER="toggle_user";
    //是否设置过自动登录
    public static final String AUTOLOGIN="autologin";
    //是否铃声的提示
    public static final String ALARM_SOUND="Alarm_sound";
    public static final String HOST_ADDRESS="host_address";
    //是否为管理员
    public static final  String MANAGER="manager";
    /**
     * The value user_to_next shares no wording with the field name, so search by value when
     * tracing its uses.
     */
    public static final  String ADMIN_ToNextName="user_to_next";
    public static final  String LOGIN_SETTING="login_setting";



    /**
     * Command codes start here. A code is compared by value, so 0x99 and 153 name the same
     * command, while 99 is a different one.
     */
    public static final int KCommandLogin = 1;
    public static final int KCommandAlarmListPeriodRequest = 4;
    //实时跟踪间隔时间
    public static final int CMD_TEMPORARY_TRACKING_INTERIM = 0xD0;
    //查询历史告警数据
    public static final int KCommandNewAlarmListRequest = 6;
    //获取通讯录最新条目信息
    public static final int KCommandContactListRequest = 0x92;

    //资产设备列表的周期性查询
    public static final int KCommandDeviceList = 179;
    public static final int KCommandDeviceListPeriodRequest = 180;
    public static final int KCommand_Dev_Detail = 181;
    //控制--参数设置
    public static final int KCommand_Parameter_Setting = 182;
    /**
     * 185 is declared here, but numerically it follows the 183 and 184 push-setting codes below.
     */
    public static final int KCommand_UpdataParameter_Setting = 185;
    //告警--长驻内存推送设置读取
    public static final int KCommand_Push_Setting=183;
    //告警--长驻内存推送设置变更
    public static final int KCommand_Push_Setting_Set =184;
    /**
     * 189 lies just past Kcommand_OnekeySettting, whose hex 0xBC equals 188.
     */
    public static final int KCommand_Push_Alarm_Notice=189;
    public static final int KCommandAddDevice = 23;
    public static final int KCommandDeleteDevice = 25;
    //操作登录密码、仪表密码和键盘密码
    public static final int KSet_Oil_And_Electronic_PassWord = 160;
    public static final int KControl_Oil_And_Electronic_PassWord = 161;
    public static final int KListen2Divice =  149;
    public static final int KCommandHistoryList = 137;
    //用户增加文字通讯录
    public static final int KCommandContactAdd = 133;
    public static final int KCommandContactModify = 132;
    public static final int KCommandContactDelete = 8;
    /**
     * This decimal 100 sits inside the hex run 0x61 to 0x66 (97 to 102) further down, between
     * Kcommand_BindGroup at 99 and Kcommand_DelAccount at 0x65, which is 101.
     */
    public static final int Kcommand_UnBindDevGroup = 100;
    public static final int KCommandContactTrans = 16;


    //重启
    public static final int KCommandReSet = 139;
    //删除安全区域
    public static final int KCommandSafeAreaDelete = 134;
    public static final int KCommandSafeAreaSet = 20;//设置单个安全区域
    //查询安全区域
    public static final int KCommandSafeAreaRequest = 147;


    //资产设备历史信息
    public static final int KCommandHistoryListDelete = 173;
    /**
     * The location group spans 169 to 172, with Add lowest at 169, then Update 170, Get 171 and
     * Delete 172. Their declaration order is not their numeric order.
     */
    public static final int KCommand_Update_Perion_Location = 170;
    public static final int KCommand_Get_Perion_Location = 171;
    public static final int KCommand_Add_Perion_Location = 169;
    public static final int KCommand_Delete_Perion_Location = 172;


    public static final int KCommandJPushToken = 24;
    //修改设备编号
    public static final int KCommandChangeDeviceNumber = 5;
    public static final int KCommandBathForzenDev = 141;
    /**
     * 239 stands apart from the 141 of the batch-frozen code just above; the two batch codes are
     * not adjacent numbers.
     */
    public static final int KCommandBathDeleteDev = 239;
    public static final int KCommandPeriodLocation = 18;
    public static final int KCommandRealTimeLocation = 22;
    public static final int KCommandRegister = 142;
    public static final int KCommandFindPassword = 143;

    /**
     * 0x61 is 97. Together with the next few lines, this fills 97 to 102 without a gap.
     */
    public static final int Kcommand_DownAccount = 0x61;//下载账号信息   通用指令
    public static final int Kcommand_AddAccount = 0x62;//添加账号  通用指令
    /**
     * Written in decimal among hex values. 99 is not 0x99, which is Kcommand_ModifyGroupName at
     * 153.
     */
    public static final int Kcommand_BindGroup = 99;
    public static final int Kcommand_DelAccount = 0x65;//删除账号
    public static final int Kcommand_UpdateGroupName = 0x66;//修改组/车名字  通用指令
    /**
     * 0xBC is 188 and 0xAE on the next line is 174. The 0xC1 to 0xC3 codes below are 193 to 195.
     */
    public static final int Kcommand_OnekeySettting = 0xBC;
    public static final int Kcommand_AlarmTimeSettting = 0xAE;
    public static final int Kcommand_DataRecord = 0xC3;
    public static final int Kcommand_StartRecord = 0xC1;
    public static final int Kcommand_SheduleRecord = 0xC2;
    public static final int Kcommand_AddDevGroup = 0x9F;
    public static final int Kcommand_DownloadGroupInfo = 0x9D;
    public static final int Kcommand_DownloadGroupCarInfo = 0x78;
    public static final int Kcommand_DevAddGroup = 0x9A;
    public static final int Kcommand_ModifyGroupName = 0x99;
    /**
     * 0xD1 to 0xD6 are 209 to 214, continuing directly after CMD_TEMPORARY_TRACKING_INTERIM at
     * 0xD0, which is 208.
     */
    public static final int Kcommand_SetLocationMode = 0xD1;
    public static final int Kcommand_QueryLocationMode = 0xD2;
    public static final int Kcommand_DeleteDevGroup = 0xD3;
    public static final int Kcommand_SettingJpush = 0xD4;
    public static final int Kcommand_ServiceIP = 0xD5;
    public static final int Kcommand_CheckIP = 0xD6;
    /**
     * 0x88 is 136, one below KCommandHistoryList at 137.
     */
    public static final int KCommandTrackRequest =0x88;

    // 鉴权指令列表
    public static final int KCheckAndroidVerson = 163;//获取服务器软件版本

    /**
     * 终端设置参数
     */
    public static final int KCommandSettingParams = 164;
    /**
     * 电子围栏翻页查询
     */
    public static final int KCommandFenceList = 166;
    /**
     * 电子围栏新增
     */
    public static final int KCommandAddFence = 167;
    /**
     * 电子围栏修改
     */
    public static final int KCommandUpdateFence = 165;
    /**
     * 电子围栏删除
     */
    public static final int KCommandDeleteFence = 168;




    // 通用指令列表：E_CMD_
    /**
     * 车辆回收站
     */
    public static final int E_CMD_DOWNLOAD_CAR_RECYCLE = 113;
    /**
     * 分组回收站
     */
    public static final int E_CMD_DOWNLOAD_GROUP_RECYCLE = 114;
    /**
     * 用户回收站
     */
    public static final int E_CMD_DOWNLOAD_USER_RECYCLE = 115;
    /**
     * 车辆回收站删除
     */
    public static final int E_CMD_CAR_RECYCLE_DELREC = 116;
    /**
     * 分组回收站删除
     */
    public static final int E_CMD_GROUP_RECYCLE_DELREC = 117;
    /**
     * 用户回收站删除
     */
    public static final int E_CMD_USER_RECYCLE_DELREC = 118;
}
