package com.pellerex.zoobii.bean;

/**
 * 可选设备图标
 */
public class CutIconBean {

    /**
     * There are no setters here, so isSelect keeps whatever value it was given when the object was
     * filled.
     */
    private int imageId;//图标资源
    private String name;//图标名称
    private boolean isSelect;//true 是选中状态  false 不是选择状态

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return isSelect;
    }
}
