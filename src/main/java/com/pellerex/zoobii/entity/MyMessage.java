/*
 * Plain holder for one voice message row. It keeps two ids, the local _id and the server id, and
 * three addresses for the audio: url, webUrl, and androidUrl for the file on the device. Fields
 * start at Java defaults, so read is false, the ints are 0 and the strings are null until set.
 */
package com.pellerex.zoobii.entity;

/**
 * 语音消息，对应 voice 表的一行
 */
public class MyMessage {

    private int sID;//本地 _id
    private int ID;//服务器 id
    private String tsn;
    private String addTime;
    /**
     * Boxed Long, so it stays null rather than 0 when never set.
     */
    private Long creatTime;
    private int type;
    private String url;
    private String webUrl;
    private String androidUrl;//本地文件路径
    private int status;
    private String audioTime;//语音时长
    /**
     * Unread until setRead(true) is called.
     */
    private boolean read;

    public int getsID() {
        return sID;
    }

    public void setsID(int sID) {
        this.sID = sID;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTsn() {
        return tsn;
    }

    public void setTsn(String tsn) {
        this.tsn = tsn;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setCreatTime(Long creatTime) {
        this.creatTime = creatTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public void setAndroidUrl(String androidUrl) {
        this.androidUrl = androidUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
