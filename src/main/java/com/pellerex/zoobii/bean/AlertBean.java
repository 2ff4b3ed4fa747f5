/*
 * Carries the text, link and options for one prompt dialog. Title, alert and type can be set here,
 * while the small text, the url and the download mode only have getters.
 */
package com.pellerex.zoobii.bean;

/**
 * 提示框内容
 */
public class AlertBean {

    private String title;//标题
    private String alert;//提示内容
    private String alertSmall;//小字提示，为空时不显示
    private String url;//下载地址
    private int type;//提示类型
    private int download;//1 应用内下载  其他 第三方下载

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getAlertSmall() {
        return alertSmall;
    }

    public String getUrl() {
        return url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDownload() {
        return download;
    }
}
