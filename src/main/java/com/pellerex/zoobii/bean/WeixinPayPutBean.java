/*
 * Gathers the parameters of one pay order: amount, device IMEI, account, the record-package flag
 * and a type. ServiceManager's calls take the same five values as separate form fields with the
 * same names.
 */
package com.pellerex.zoobii.bean;

/**
 * 下单接口参数bean
 */
public class WeixinPayPutBean {

    /**
     * Kept as a double, so the amount goes out as a decimal value and no rounding is done here.
     */
    private double total_fee;//金额
    private String imei;
    private String account;
    private int isRecord;//1 录音时长套餐
    private int type;

    public double getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(double total_fee) {
        this.total_fee = total_fee;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getIsRecord() {
        return isRecord;
    }

    public void setIsRecord(int isRecord) {
        this.isRecord = isRecord;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
