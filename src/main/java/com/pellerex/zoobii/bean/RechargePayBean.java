/*
 * One payment option on the recharge screen: an icon resource, a label and whether it is the
 * chosen one, all exposed through getters only.
 */
package com.pellerex.zoobii.bean;

/**
 * 支付方式
 */
public class RechargePayBean {

    private int drawableId;//支付方式图标
    private String name;//支付方式名称
    private boolean isSelect;//true 是选中状态  false 不是选择状态

    public int getDrawableId() {
        return drawableId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return isSelect;
    }
}
