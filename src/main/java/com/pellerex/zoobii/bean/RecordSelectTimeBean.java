/*
 * One time node in a recording timeline, holding a numeric id, a numeric recording time and its
 * display text, plus the three flags isSelectOk, isStaleDated and isSelect.
 */
package com.pellerex.zoobii.bean;

public class RecordSelectTimeBean {

    private int id;//节点
    private int recordTime;//录音时间
    private String time;//录音时间
    private boolean isSelectOk;//true 是可用的节点时间   false 是无效的节点时间
    private boolean isStaleDated;//true 是可回放的节点   false 是不可回放的节点
    private boolean isSelect;//true 是 选中的节点   false 是未选中的节点

    /**
     * There is no default constructor, and every value is passed by position in field order.
     * Callers must therefore supply the three booleans in the order isSelectOk, isStaleDated,
     * isSelect, because swapping two of them still compiles.
     */
    public RecordSelectTimeBean(int tmpId,int trecordTime,String tTime,boolean tisSelectOk,boolean tisStaleDated,boolean tisSelect){

        id = tmpId;
        recordTime = trecordTime;
        time = tTime;
        isSelectOk = tisSelectOk;
        isStaleDated = tisStaleDated;
        isSelect = tisSelect;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSelectOk() {
        return isSelectOk;
    }

    public void setSelectOk(boolean selectOk) {
        isSelectOk = selectOk;
    }

    public boolean isStaleDated() {
        return isStaleDated;
    }

    public void setStaleDated(boolean staleDated) {
        isStaleDated = staleDated;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }


}
