/*
 * Describes one recharge package that can be offered for purchase: its name, price, package number
 * and type, plus a selection flag that a list can toggle.
 */
package com.pellerex.zoobii.bean;

/**
 * 套餐bean
 */
public class RechargeValueBean {

    private String name;//套餐名
    private double package_price;//套餐金额
    private String package_no;//套餐号
    private int type;//套餐类型
    private boolean isSelect;//true 是选中状态  false 不是选择状态

    /**
     * Only the selection flag is set here; name and package number stay null and price and type
     * stay zero until their setters run.
     */
    public RechargeValueBean(){
        isSelect = false;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getPackage_price() {
        return package_price;
    }

    public void setPackage_price(double package_price) {
        this.package_price = package_price;
    }

    public String getPackage_no() {
        return package_no;
    }

    public void setPackage_no(String package_no) {
        this.package_no = package_no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }


}
