/*
 * Maps numeric alarm codes reported for a device to Chinese display text in two independent ways:
 * enum constants that carry a code and a tip, and a static switch over raw codes. The switch does
 * not consult the enum, so it also covers codes with no constant (3, 4, 9–11, 16, 17, 19, 20), and
 * its text for code 8 is longer than LOW_POWER's tip.
 */
package com.pellerex.zoobii.utils;

public enum AlarmType {
	NONE(0, "无"), VABRATE(1, "震动报警"), OVER_SPEED(2, "超速报警"), DOWN_LINE(15,
			"离线报警"), ALARMCLOSE(18, "关机报警"), BOOT(22, "启动报警"),OUT_FENCE(5,"围栏报警(出)"),
			IN_FENCE(6,"围栏报警(进)"),OVERSPEED(21,"解除超速报警"),REMOVE(12,"防拆报警(断电)"),
			LOW_POWER(8,"设备低电量报警"),OFF_DEVICE(7,"设备脱落报警(光感脱落)"),ON_DEVICE(14,"设备脱落报警(光感复位)");

	private String tip;
	private int index;

	// 构造方法 
    private AlarmType(int index,String tip) {
        this.index = index;
        this.tip = tip;
    }
    public String getTip() {
        return tip;
    }
    public int getIndex() {
    	return index;
    }
    
    public static String getAlarmStringByType(int type){
		 // Returned unchanged for any code without a case, including 0 and 13, so NONE's text is
		 // never produced here.
		 String tip ="未知警告";
		 switch (type) {
		case 1:
			tip = "震动报警";
			break;
		case 2:
			tip = "超速报警";
			break;
		case 3:
			tip = "非法开门报警";
			break;
		case 4:
			tip = "非法启动报警";
			break;
		case 5:
			tip = "围栏报警(出)";
			break;
		case 6:
			tip = "围栏报警(进)";
			break;
		case 7:
			tip = "设备脱落报警(光感脱落)";
			break;
		case 8:
			tip = "设备低电量报警(达到即将关机的阈值)";
			break;
		case 9:
			tip = "灵敏度报警";
			break;
		case 10:
			tip = "断油断电报警";
			break;
		case 11:
			tip = "ACC报警";
			break;
		case 12:
			tip = "防拆报警(断电)";
			break;
		case 14:
			tip = "设备脱落报警(光感复位)";
			break;
		case 15:
			tip = "离线报警";
			break;
		case 16:
			tip = "低信号报警--卫星盲区报警";
			break;
		case 17:
			tip = "开机报警";
			break;
		case 18:
			tip = "关机报警";
			break;
		case 19:
			tip = "位移报警";
			break;
		case 20:
			tip = "伪基站报警";
			break;
		case 21:
			tip = "解除超速报警";
			break;
		case 22:
			tip = "启动报警";
			break;
		default:
			break;
		}
		return tip;
	}
}
