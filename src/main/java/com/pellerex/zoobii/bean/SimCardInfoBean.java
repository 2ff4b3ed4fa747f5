/*
 * Carries the fields of a SIM card query result: card number, ICCID, IMSI, status, package start
 * and end dates, flow figures, package name, APN, update date, power status and GPRS status. Every
 * field is a String with no default and no constructor, so each one is null until set. Callers
 * must check for null and parse any numbers or dates themselves.
 */
package com.pellerex.zoobii.bean;

public class SimCardInfoBean {

    private String MSISDN;//卡号
    private String ICCID;//SIM卡ICCID
    private String IMSI;//SIM卡IMSI
    private String Status;//状态
    /**
     * The package start and end dates are raw strings, and no date format is imposed or checked
     * here.
     */
    private String StartDate;//套餐开始时间
    private String EndDate;//套餐结束时间
    /**
     * Remaining, used and total flow are stored separately as text, and nothing here relates one
     * to the others or converts them to numbers.
     */
    private String SurplusFlow;//套餐剩余流量
    private String UseFlow;//套餐已用流量
    private String SumFlow;//套餐总量
    private String SetMeal;//套餐名称
    private String APN;//APN
    private String UpdateDate;//流量更新日期
    /**
     * Power and GPRS status are plain strings compared by callers, with no fixed set of values
     * enforced here.
     */
    private String PowerStatus;//开关机状态
    private String GPRSStatus;//GPRS状态

    public String getMSISDN() {
        return MSISDN;
    }

    public void setMSISDN(String MSISDN) {
        this.MSISDN = MSISDN;
    }

    public String getICCID() {
        return ICCID;
    }

    public void setICCID(String ICCID) {
        this.ICCID = ICCID;
    }

    public String getIMSI() {
        return IMSI;
    }

    public void setIMSI(String IMSI) {
        this.IMSI = IMSI;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getSurplusFlow() {
        return SurplusFlow;
    }

    public void setSurplusFlow(String surplusFlow) {
        SurplusFlow = surplusFlow;
    }

    public String getUseFlow() {
        return UseFlow;
    }

    public void setUseFlow(String useFlow) {
        UseFlow = useFlow;
    }

    public String getSumFlow() {
        return SumFlow;
    }

    public void setSumFlow(String sumFlow) {
        SumFlow = sumFlow;
    }

    public String getSetMeal() {
        return SetMeal;
    }

    public void setSetMeal(String setMeal) {
        SetMeal = setMeal;
    }

    public String getAPN() {
        return APN;
    }

    public void setAPN(String APN) {
        this.APN = APN;
    }

    public String getUpdateDate() {
        return UpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        UpdateDate = updateDate;
    }

    public String getPowerStatus() {
        return PowerStatus;
    }

    public void setPowerStatus(String powerStatus) {
        PowerStatus = powerStatus;
    }

    public String getGPRSStatus() {
        return GPRSStatus;
    }

    public void setGPRSStatus(String GPRSStatus) {
        this.GPRSStatus = GPRSStatus;
    }

}
