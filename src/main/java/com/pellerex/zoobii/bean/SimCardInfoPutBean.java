/*
 * Request parameters for the SIM card query: an API id, a method name and a parameter string. Each
 * is a String left null until its setter runs.
 */
package com.pellerex.zoobii.bean;

/**
 * 查询SIM卡接口参数bean
 */
public class SimCardInfoPutBean {

    private String APIID;
    private String Method;
    private String Parameters;

    public String getAPIID() {
        return APIID;
    }

    public void setAPIID(String APIID) {
        this.APIID = APIID;
    }

    public String getMethod() {
        return Method;
    }

    public void setMethod(String method) {
        Method = method;
    }

    public String getParameters() {
        return Parameters;
    }

    public void setParameters(String parameters) {
        Parameters = parameters;
    }
}
