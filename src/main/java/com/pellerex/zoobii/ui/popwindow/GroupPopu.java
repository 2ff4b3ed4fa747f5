/*
 * Shows a full-screen translucent popup that lists accounts as groups and their cars as children
 * in an ExpandableListView. Every group is expanded when it opens. Picking a child dismisses the
 * popup and passes 0, the child's car info and the group's account info to AllGroupResult. A touch
 * released on the root view outside the list also dismisses it.
 */
package com.pellerex.zoobii.ui.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.GroupExpandAdapter;
import com.pellerex.zoobii.interfas.AllGroupResult;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.List;

/**
 * 用户分组选择
 */
public class GroupPopu extends PopupWindow {

    private Context mContext;
    private View inflate;
    List<UserQuick.AccountNextInfo> allGroup;
    private ExpandableListView expandList;
    private GroupExpandAdapter adapter;
    public AllGroupResult groupResult;

    public GroupPopu(Context context, final List<UserQuick.AccountNextInfo> allGroup, final AllGroupResult groupResult) {
        super(context);
        this.mContext = context;
        this.allGroup = allGroup;
        this.groupResult = groupResult;

        inflate = View.inflate(mContext, R.layout.popup_expand_group, null);
        expandList = (ExpandableListView) inflate.findViewById(R.id.popup_expandgroup);
        this.setContentView(inflate);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.translucent));
        this.setBackgroundDrawable(dw);

        inflate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the release closes the popup, and every touch reaching the root is
                // consumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });

        // The adapter is built from the same list kept in allGroup, so group and child positions
        // from the list index straight into it.
        adapter = new GroupExpandAdapter(mContext, allGroup);
        expandList.setAdapter(adapter);
        // Expands each group so all cars show at once; an empty list expands nothing.
        for (int i = 0; i < allGroup.size(); i++) {
            expandList.expandGroup(i);
        }
        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                dismiss();
                if (groupResult != null) {
                    // The car is taken by childPosition from the chosen group's car info, and the
                    // account info comes from that same group.
                    groupResult.onclick(0, allGroup.get(groupPosition).getCarInfo(childPosition), allGroup.get(groupPosition).getAccountInf());
                }
                // Returning false leaves the click unmarked as handled by this listener.
                return false;
            }
        });


    }

}
