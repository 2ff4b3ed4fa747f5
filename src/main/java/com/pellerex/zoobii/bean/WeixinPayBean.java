/*
 * WeChat Pay order result returned by ServiceManager's pay calls and parsed by Gson. Besides the
 * status code and error text, it carries the signed order fields needed to start the payment.
 */
package com.pellerex.zoobii.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信下单返回
 */
public class WeixinPayBean {

    private String code;//"SUCCESS" 下单成功
    private String return_msg;//失败原因
    private String noncestr;
    /**
     * package is a Java keyword, so the JSON key package is mapped onto packageX.
     */
    @SerializedName("package")
    private String packageX;
    private String partnerid;
    private String prepayid;
    private String sign;
    private String timestamp;

    public String getCode() {
        return code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
