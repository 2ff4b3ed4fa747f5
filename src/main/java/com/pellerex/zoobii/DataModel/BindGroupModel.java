package com.pellerex.zoobii.DataModel;

/**
 * 用户绑定分组
 */
public class BindGroupModel {

    private int groupId;
    private String groupName;
    private boolean isBind;//true 已绑定  false 未绑定

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }
}
