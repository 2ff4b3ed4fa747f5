/*
 * Row data for the tree list. TreeListViewAdapter reads these three fields through their
 * annotations, not through getters.
 */
package com.pellerex.zoobii.ui.userswitching;

/**
 * 树形列表的数据：id、父id(0为根)、名称
 */
public class FileBean {
    @TreeNodeId
    private int id;
    @TreeNodePid
    private int pId;
    @TreeNodeLabel
    private String label;

    public FileBean(int id, int pId, String label) {
        this.id = id;
        this.pId = pId;
        this.label = label;
    }
}
