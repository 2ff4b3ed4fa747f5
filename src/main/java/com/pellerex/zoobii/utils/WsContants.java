/*
 * Gathers the web service endpoint settings and the names of its remote operations as string
 * constants, with no behaviour of its own. WS_URL and WS_NAMESPACE give the base address and the
 * XML namespace. Each other field holds one operation name, mostly in Get and Set or Update pairs
 * for the same setting, such as GET_VOLUME with SET_VOLUME or GET_RAIL_STATE_BYTSN with
 * UPDATE_RAIL_STATE_BYTSN. There is no mutable state, so the constants can be read in any order
 * from any thread.
 */
package com.pellerex.zoobii.utils;

/**
 * Every field is a static final String initialised with a literal, so each is a compile-time
 * constant that javac copies into the classes that use it; after editing a value, recompile those
 * callers too or they keep the old string.
 */
public class WsContants {
	/**
	 * Base address ending in the service's .asmx path and a trailing slash, so an operation name
	 * joined directly after it needs no extra separator.
	 */
	public static final String WS_URL = "http://s2.tracker-service.example/Services/UserServer.asmx/";// webServer
	/**
	 * This is the default namespace of ASP.NET web services and has to agree with the namespace
	 * the server declares.
	 */
	public static final String WS_NAMESPACE = "http://tempuri.org/";// webNameSpace

	// 手表添加联系人
	public static final String ADD_PHONEBOOK = "AddPhoneBook";
	/**
	 * The plain and S2 update checks are separate operations, in the same way as the trajectory
	 * variants further down.
	 */
	public static final String APK_CHECK_UPDATE = "ApkCheckUpdate";
	public static final String APK_CHECK_UPDATES2 = "ApkCheckUpdateS2";
	// 主动获取邮箱最新的语音列表
	public static final String CHECK_NEWAUDIO = "CheckNewAudio";
	public static final String DELETE_TERMINAL_RELATION = "DeleteTerminalRelation";
	public static final String DELETE_TRACK = "DeleteTrack";
	// 手表删除联系人
	public static final String DEL_PHONEBOOK = "DelPhoneBook";

	public static final String GET_ALARM4M_NEW = "GetAlarm4MNew";
	/**
	 * 防盗
	 */
	public static final String GET_ANTI_DROP = "GetBluetoothAropAlarm";
	public static final String GET_AUDIO = "GetAudio";

	public static final String GET_BATTERY_BYTSN = "GetBatteryBytsn";
	public static final String GET_BLUETOOTH = "GetBluetooth";
	public static final String GET_CARTYPE_LIST = "GetCarTypeList";

	/**
	 * The value uses the stem Clook, which SET_CLOCK shares; keep both values exactly as written
	 * if the constants are renamed.
	 */
	public static final String GET_CLOCK = "GetClook";

	/**
	 * 获取心率
	 */
	public static final String GET_HEARTRATE = "GetHeartRate";
	public static final String GET_HISTORYAUDIO = "GetHistoryAudioList";
	// 获取非法移位信息
	public static final String GET_ILL_START_BYTSN = "GetIllegalityStartByTSN";

	// 获取车辆最终位置信息
	public static final String GET_LOCATION_LAST_BYTSN = "GetLoactionLastNyTsn";
	// 获取定位时间、范围
	public static final String GET_LOCATION_TIME = "GetPostionTime";

	/**
	 * 获取通知信息
	 */
	public static final String GET_MESSAGE = "GetAlarm4MNewForIOSInfoList";
	public static final String GET_MONITOR_PHONE_BYTSN = "GetMonitorPhoneByTSN";
	/**
	 * 获取新的语音列表
	 */
	public static final String GET_NEWAUDIO = "GetNewAudioList";
	public static final String GET_OBD_CAR_TYPE = "GetOBDCarType";
	public static final String GET_OBDINFO_BYTSN = "GetOBDInfoByTsn";
	public static final String GET_OBDINFO_LIST_BYTSN = "GetOBDInfoListByTSN";
	// 手表联系人列表
	public static final String GET_PHONEBOOK = "GetPhoneBook";
	public static final String GET_POST_ANDROID_ALARM = "GetPostAndroidAlarm";
	public static final String GET_PRODUCT_TYPE_BYNAME = "GetProductTypeByName";
	public static final String GET_RAIL_BYTSN = "GetRailBytsn";
	public static final String GET_RAIL_STATE_BYTSN = "GetRailStateBytsn";

	// 获取短信铃声
	public static final String GET_RINGTONE = "GetHintVoice";

	// 读取免打搅时间
	public static final String GET_SET_SILENTTIME = "GetAndSetSilentTime";
	public static final String GET_SILENTTIME = "GetSilentTime";
	/**
	 * 短信功能
	 */
	public static final String GET_SOS_BYTSN = "GetSosByTSN";
	public static final String GET_SOS_OTHER_BYTSN = "GetSosForOtherByTSN";

	/**
	 * 获取超速信息
	 */
	public static final String GET_SPEED_BYTSN = "GetSpeedByTSN";

	/**
	 * A separate operation from GET_TERMINAL_DETAIL whose value begins with Gett, so search by the
	 * value as written when tracing this call.
	 */
	public static final String GET_TERMINAL_DETAIL_STATE = "GettTerminalDetailState";
	/**
	 * 获取终端详细
	 */
	public static final String GET_TERMINAL_DETAIL = "GetTerminalDetail";
	/**
	 * 判断绑定终端是否是OBD设备
	 */
	public static final String GET_TERMINAL_IS_HAVE_OBD = "GetTerminalIsHaveOBD";
	/**
	 * 获取终端关系
	 */
	public static final String GET_TERMINAL_RELATION = "GetTerminalRelationList";
	// 运动轨迹图T2
	public static final String GET_TRAJECTORY_LOCATION = "GetTrajectoryLocation";

	public static final String GET_TRAJECTORY_LOCATIONS2 = "GetTrajectoryLocationS2";
	public static final String GET_TRAJECTORY_LOCATIONS2NEW = "GetTrajectoryLocationS2New";
	/**
	 * The value begins with Ger rather than the Get of the constant's name, so search by the
	 * value, not the constant, when tracing this call.
	 */
	public static final String GET_UPLINE_TIME_BYTSN = "GerUpLineTimeByTsn";

	public static final String GET_UPLOADING_INTERVAL_BYTSN = "GetUploadingIntervalByTSN";
	public static final String GET_USER_NAME = "GetUserName";

	public static final String GET_VOLUME = "GetVolume";
	public static final String GET_WATCH_PHONE = "GetWatchPhone";
	/**
	 * 获取wifi基站定位
	 */
	public static final String GET_WIFILBS = "GetWifiLbs";
	public static final String INSERT_RAIL = "InsertRail";
	// 及时定位指令
	public static final String LOCATION_CMD = "HandGPS";

	/**
	 * 手机拨打手表
	 */
	public static final String MONITOR_BY_PHONE = "MonitorByPhone";
	// 第二版设置终端SOS号码
	public static final String NEW_SOS_PHONE = "NewsSOSPhone";
	/**
	 * 远程重置
	 */
	public static final String RESET_ALL = "ResetBytsn";
	/**
	 * 发送语音指令
	 */
	public static final String SEND_VOICE_ORDER = "SendVoiceOrder";
	// 设置手表防拆、报警推送
	public static final String SET_ALARM_PUSH = "SetAlarmPush";
	/**
	 * The values of this constant, SET_BLUETOOTH and SET_VOLUME start with a lower-case set, while
	 * their Get counterparts start with upper-case Get; keep the case as written.
	 */
	public static final String SET_ANTI_DROP = "setBluetoothAropAlarm";

	public static final String SET_BLUETOOTH = "setBluetooth";

	public static final String SET_CALL_PATTERNS = "SetCallingPatterns";
	public static final String SET_CLOCK = "SetClook";
	/**
	 * 设置心率状态
	 */
	public static final String SET_HEARTRATESTATE = "SetHeartRateState";
	// 非法移位设置
	public static final String SET_FORTIFIED_OR_FREE = "SetFortifiedOrFree";
	public static final String SET_LOCATION_TIME = "SetPostionTime";
	// 超速报警设置
	public static final String SET_OVER_SPEED_NOTIFY = "SetOverSpeedNotify";
	/**
	 * QQ操作
	 */
	public static final String SET_QQBINDING = "QQOpreate";
	/**
	 * 设置短信铃声
	 */
	public static final String SET_RINGTONE = "SetHintVoice";

	/**
	 * Silent-time settings span four operations: GET_SILENTTIME, this one, GET_SET_SILENTTIME and
	 * OPEN_DEL_SILENTTIME.
	 */
	public static final String SET_SILENTTIME = "SetSilentTime";
	// 第二版设置终端SOS号码
	public static final String SET_SOS_OTHER = "NewsSOSPhoneForOther";

	/**
	 * Pairs with GET_TERMINAL_RELATION, whose value ends in List, and with
	 * DELETE_TERMINAL_RELATION.
	 */
	public static final String SET_TERMINAL_RELATION = "SetTerminalRelation";

	public static final String SET_TOKENKEY = "SetTokenKey";
	public static final String SET_USER_NAME = "SetUserName";
	public static final String SET_VOLUME = "setVolume";
	public static final String SET_WATCH_PHONE = "SetWatchPhone";
	// 普通模式/省电/超级省电/
	public static final String SET_WORK_MODE = "SetWorkingMode";
	// 关闭/打开非法开门设置
	public static final String UPDATE_ILL_OPEN_DOOR_BYTSN = "UpdateIllegalityOpenDoorByTSN";

	public static final String OPEN_DEL_SILENTTIME = "OpenOrDelSilentTime";

	public static final String OPEN_WIFILBS = "OpenWifiLbs";
	public static final String TOP_PHONEBOOK = "TopPhoneBook";

	/**
	 * The three upload operations are distinct names; UP_FILE maps to UpAudio, so the constant
	 * names do not follow their values' wording.
	 */
	public static final String UP_FILE = "UpAudio";
	public static final String UP_FILENEW = "UpAudioWithAudioTime";
	public static final String UP_AUDIONEW = "UpAudioWaitAudioId";

	public static final String UPDATE_PASSWORD = "UpdatePassword";

	public static final String UPDATE_ILL_STATR_BYTSN = "UpdateIllegalityStartByTSN";
	public static final String UPDATE_RAIL_STATE_BYTSN = "UpdateRailStateBytsn";
	public static final String UPDATE_UPLOADING_INTERVAL_BYTSN = "UpdateUploadingIntervalByTSN";
	public static final String UPDATE_VEHICLE_NUM_CAR_TYPE = "UpdateVehicleNumberAndCarType";
	// 微信登陆认证
	public static final String USER_LOGIN_STR = "UserLoginStr";

	/**
	 * Read counterpart of UPDATE_VEHICLE_NUM_CAR_TYPE, with OBD added to the value.
	 */
	public static final String GET_OBD_VECHICLE_NUM_CAR_TYPE = "GetOBDVehicleNumberAndCarType";

}
