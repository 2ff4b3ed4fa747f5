/*
 * Holds one group for the bind-group screen (its id, its name and whether the user is bound to it)
 * and flattens these into a Parcel so a list of them can travel in an Intent. writeToParcel and
 * the Parcel constructor must keep the same field order: int, then string, then the flag as one
 * byte.
 */
package com.pellerex.zoobii.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户绑定分组，经 Intent 传给绑定分组页面
 */
public class BindGroupModel implements Parcelable {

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

    public BindGroupModel() {
    }

    protected BindGroupModel(Parcel in) {
        groupId = in.readInt();
        groupName = in.readString();
        // Any non-zero byte reads back as true, while writeToParcel only ever writes 1 or 0.
        isBind = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeByte((byte) (isBind ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name when unparcelling, and newArray sizes arrays of
     * this type.
     */
    public static final Creator<BindGroupModel> CREATOR = new Creator<BindGroupModel>() {
        @Override
        public BindGroupModel createFromParcel(Parcel in) {
            return new BindGroupModel(in);
        }

        @Override
        public BindGroupModel[] newArray(int size) {
            return new BindGroupModel[size];
        }
    };
}
