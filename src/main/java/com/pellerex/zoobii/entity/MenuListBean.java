/*
 * Describes one map control menu entry by id and name; oneType is not a constructor argument and
 * stays 0 until setOneType is called.
 */
package com.pellerex.zoobii.entity;

/**
 * 地图控制菜单项
 */
public class MenuListBean {

    private int id;//菜单编号，决定图标和点击动作
    private String menuName;
    private int oneType;//一键休眠/唤醒菜单的设备状态

    public MenuListBean(int id, String menuName) {
        this.id = id;
        this.menuName = menuName;
    }

    public int getId() {
        return id;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getOneType() {
        return oneType;
    }

    public void setOneType(int oneType) {
        this.oneType = oneType;
    }
}
