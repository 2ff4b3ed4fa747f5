/*
 * Pairs a recording node label with the URL of that recording; both stay null until set.
 */
package com.pellerex.zoobii.bean;

public class RecordListBean {

    private String recordnode;//录音节点
    private String url;//录音url

    public String getRecordnode() {
        return recordnode;
    }

    public void setRecordnode(String recordnode) {
        this.recordnode = recordnode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
