/*
 * Parameters for a query of recording time nodes: device type, mode, state and query type, plus
 * recording status fields. Before any setter runs, recordState is -1, recordTime is empty and the
 * three D3A flags are false, while devType stays null and mode and state stay zero.
 */
package com.pellerex.zoobii.bean;

/**
 * 查询录音时间节点的参数bean
 */
public class RecordTimePutBean {

    private String devType;//设备型号
    private int mode;
    /**
     * Starts at 0 explicitly, the same value an unset int would have.
     */
    private int isRecordType = 0;//录音状态查询类型
    private int state;

    /**
     * Starts at -1 rather than 0, so a caller can tell an unset status from a zero written by
     * setRecordState.
     */
    private int recordState = -1;//录像状态
    private String recordTime = "";//录像时间
    private boolean isOkForD3A = false;//D3A 录像状态
    private boolean isAutoRecord = false;//D3A是否自动录音
    private boolean isHasAudioRecord = false;//D3A是否支持音频录音


    public int getIsRecordType() {
        return isRecordType;
    }

    public void setIsRecordType(int isRecordType) {
        this.isRecordType = isRecordType;
    }

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public boolean isOkForD3A() {
        return isOkForD3A;
    }

    public void setOkForD3A(boolean okForD3A) {
        isOkForD3A = okForD3A;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isAutoRecord() {
        return isAutoRecord;
    }

    public void setAutoRecord(boolean autoRecord) {
        isAutoRecord = autoRecord;
    }

    public boolean isHasAudioRecord() {
        return isHasAudioRecord;
    }

    public void setHasAudioRecord(boolean hasAudioRecord) {
        isHasAudioRecord = hasAudioRecord;
    }
}
