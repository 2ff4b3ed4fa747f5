/*
 * Response type for the track list whose nested bean holds one track point; the bean has getters
 * only, so nothing in this code sets its fields.
 */
package com.pellerex.zoobii.DataModel;

/**
 * 轨迹列表返回数据
 */
public class FBTrackListModel extends FBBaseModel {

    /**
     * 轨迹点
     */
    public static class PosDataBean {
        private String time;//定位时间
        private int type;//定位类型，小于2的为非静止点

        public String getTime() {
            return time;
        }

        public int getType() {
            return type;
        }
    }
}
