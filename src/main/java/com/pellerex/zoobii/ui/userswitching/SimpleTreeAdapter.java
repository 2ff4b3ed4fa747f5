/*
 * Renders each tree node as a row with an optional icon, a label and a switch image. Row views are
 * recycled through a holder stored as the view tag. Clicking the switch image passes the row's
 * node to the LongResult callback given at construction. The tree itself is built by the
 * superclass from the data list and the default expand level.
 */
package com.pellerex.zoobii.ui.userswitching;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.LongResult;

import java.util.List;

/**
 * 用户切换里面的ListView显示
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    private LongResult longResult;

    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
                             int defaultExpandLevel, LongResult longResult)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        this.longResult = longResult;
    }

    @Override
    public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New rows inflate the layout and cache their child views in a holder. Recycled rows take
        // the holder from the tag, avoiding repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.test_list_item, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView
                    .findViewById(R.id.id_treenode_label);
            viewHolder.switch_dev = (ImageView) convertView.findViewById(R.id.id_treenode_switch);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An icon of -1 hides the image but keeps its space (INVISIBLE, not GONE), so labels stay
        // aligned across rows.
        if (node.getIcon() == -1) {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
        }


        viewHolder.label.setText(node.getName());

        // The listener is replaced on every bind, so a recycled row reports the node it currently
        // shows, not one from an earlier position. The type passed is always 0.
        viewHolder.switch_dev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (longResult!=null){
                    longResult.result(0,node);
                }
            }
        });
        return convertView;
    }

    private final class ViewHolder {
        ImageView icon;
        TextView label;
        ImageView   switch_dev;

    }
}
