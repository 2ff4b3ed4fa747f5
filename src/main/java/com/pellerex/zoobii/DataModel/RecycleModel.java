/*
 * Wraps one recycle-bin device record with the checked state of its row; the flag starts false and
 * the record null until the setters are called.
 */
package com.pellerex.zoobii.DataModel;

import com.pellerex.zoobii.proto.UserQuick;

/**
 * 回收站设备列表项
 */
public class RecycleModel {

    private boolean isCheck;//是否选中
    private UserQuick.RecycleCar recycleCar;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public UserQuick.RecycleCar getRecycleCar() {
        return recycleCar;
    }

    public void setRecycleCar(UserQuick.RecycleCar recycleCar) {
        this.recycleCar = recycleCar;
    }
}
