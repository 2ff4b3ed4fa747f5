/*
 * Lists the fence alarm modes, each pairing a numeric id with a display name for entering,
 * leaving, both, or switched off.
 */
package com.pellerex.zoobii.ui.fence_list;

// 警报类型枚举
public enum FenceAlarmType {
    Alarm_In(0, "进围栏警报"),
    Alarm_Out(1, "出围栏警报"),
    Alarm_In_And_Out(2, "进出围栏警报"),
    Alarm_Close(3, "关闭");

    int alarmId;
    String alarmName;

    FenceAlarmType(int alarmId, String alarmName) {
        this.alarmId = alarmId;
        this.alarmName = alarmName;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public String getAlarmName() {
        return alarmName;
    }
}
