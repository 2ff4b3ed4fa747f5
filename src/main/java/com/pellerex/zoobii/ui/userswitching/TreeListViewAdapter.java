/*
 * Builds a tree from flat data records and shows it as an indented ListView. The constructor turns
 * each record into a Node by reflection, links nodes by parent id, stores them in pre-order in
 * mAllNodes and copies the visible ones into mNodes. Each click toggles a node that has children,
 * refilters mNodes and redraws. The adapter installs its own item click listener on the given
 * ListView, so it must be that list's adapter for positions to match mNodes.
 */
package com.pellerex.zoobii.ui.userswitching;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形ListView的适配器：由带 @TreeNodeId/@TreeNodePid/@TreeNodeLabel 字段的数据构建节点，
 * 点击有下级的节点展开或收起
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * 全部节点（先序排列）
     */
    private List<Node> mAllNodes = new ArrayList<Node>();
    /**
     * 当前显示的节点
     */
    private List<Node> mNodes = new ArrayList<Node>();
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        List<Node> nodes = new ArrayList<Node>();
        for (T data : datas) {
            nodes.add(convertNode(data));
        }
        // Each node takes as parent the first other node whose id equals its pId. Nodes with no
        // such match, such as pId 0 when no id is 0, stay roots. The pairwise search is quadratic
        // in the number of records.
        for (Node node : nodes) {
            for (Node other : nodes) {
                if (other != node && other.getId() == node.getpId()) {
                    node.setParent(other);
                    other.getChildren().add(node);
                    break;
                }
            }
        }
        // Roots are added in input order, each followed by its whole subtree, which fixes the
        // display order.
        for (Node node : nodes) {
            if (node.getParent() == null) {
                addNode(node, defaultExpandLevel);
            }
        }
        filterVisibleNodes();
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = mNodes.get(position);
                expandOrCollapse(node);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    private Node convertNode(T data) throws IllegalAccessException {
        int id = 0;
        int pId = 0;
        String label = null;
        // Only fields declared on the record's own class are read. If an annotation is missing, id
        // and pId stay 0 and label stays null.
        for (Field field : data.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getAnnotation(TreeNodeId.class) != null) {
                id = field.getInt(data);
            } else if (field.getAnnotation(TreeNodePid.class) != null) {
                pId = field.getInt(data);
            } else if (field.getAnnotation(TreeNodeLabel.class) != null) {
                label = (String) field.get(data);
            }
        }
        return new Node(id, pId, label);
    }

    /**
     * 先序加入节点，层级小于 defaultExpandLevel 的节点默认展开
     */
    private void addNode(Node node, int defaultExpandLevel) {
        mAllNodes.add(node);
        // Level is valid here because all parent links are set before addNode runs. With
        // defaultExpandLevel 1, roots are expanded and level-1 nodes collapsed, so at first the
        // roots and their direct children show.
        node.setExpand(node.getLevel() < defaultExpandLevel);
        updateIcon(node);
        for (Node child : node.getChildren()) {
            addNode(child, defaultExpandLevel);
        }
    }

    private void updateIcon(Node node) {
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else {
            node.setIcon(node.isExpand() ? android.R.drawable.arrow_up_float
                    : android.R.drawable.arrow_down_float);
        }
    }

    /**
     * Leaves ignore clicks. For any other node the flag is flipped, the arrow icon updated and the
     * visible list rebuilt.
     */
    private void expandOrCollapse(Node node) {
        if (!node.isLeaf()) {
            node.setExpand(!node.isExpand());
            updateIcon(node);
            filterVisibleNodes();
            notifyDataSetChanged();
        }
    }

    private void filterVisibleNodes() {
        mNodes.clear();
        // Walking mAllNodes keeps pre-order, so children still appear directly under their parent.
        for (Node node : mAllNodes) {
            if (node.isVisible()) {
                mNodes.add(node);
            }
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // 按层级缩进
        int indent = (int) (node.getLevel() * 20 * mContext.getResources().getDisplayMetrics().density);
        convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(),
                convertView.getPaddingBottom());
        return convertView;
    }

    /**
     * Subclasses build the row for the node; the adapter only sets its left padding afterwards.
     */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }
}
