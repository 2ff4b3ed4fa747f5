/*
 * One entry of the tree list, linked to its parent and children by TreeListViewAdapter. Level and
 * visibility are worked out from the parent chain on each call rather than stored.
 */
package com.pellerex.zoobii.ui.userswitching;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的节点
 */
public class Node {
    private int id;
    /**
     * 父节点id，根节点为0
     */
    private int pId;
    private String name;
    /**
     * 展开/收起图标，叶子节点为-1
     */
    private int icon = -1;
    private boolean isExpand;
    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public Node(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * 层级，根为0
     */
    public int getLevel() {
        // Counts parent links, so a grandchild of a root is level 2. The links must not form a
        // cycle, or this recurses without end.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * 所有上级都展开时才显示
     */
    public boolean isVisible() {
        // A node is visible only if every ancestor is expanded, so collapsing a root hides all its
        // descendants at once.
        return parent == null || (parent.isExpand() && parent.isVisible());
    }
}
