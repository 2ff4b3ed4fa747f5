/*
 * Pairs one device's card info with the checked state of its row in the add-devices-to-group list;
 * only the checked flag can change after construction.
 */
package com.pellerex.zoobii.DataModel;

import com.pellerex.zoobii.proto.User;

/**
 * 分组添加设备列表项
 */
public class DAGModel {

    private boolean isCheck;//是否选中
    private User.CardInfo_new devInfo;

    public DAGModel(boolean check, User.CardInfo_new devInfo) {
        this.isCheck = check;
        this.devInfo = devInfo;
    }

    public User.CardInfo_new getDevInfo() {
        return devInfo;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
