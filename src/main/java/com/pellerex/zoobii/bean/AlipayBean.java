/*
 * Alipay order result returned by ServiceManager's pay calls; it has only getters and is filled by
 * Gson from the response.
 */
package com.pellerex.zoobii.bean;

/**
 * 支付宝下单返回
 */
public class AlipayBean {

    private String code;//"0" 下单成功
    private String content;//订单信息，交给支付宝SDK
    private String return_msg;//失败原因

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public String getReturn_msg() {
        return return_msg;
    }
}
