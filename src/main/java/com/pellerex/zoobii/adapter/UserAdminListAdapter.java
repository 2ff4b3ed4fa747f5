/*
 * Binds account-group entries to rows that show the group name, status icons and five action
 * icons. Each action click reports a fixed code from 0 to 4, together with the row's
 * AccountNextInfo, to UserAdminResult.Result; codes 0, 1, 2 and 4 first require
 * CommonUtils.isAdmin() and otherwise show a toast, while code 3 is never gated. Rows with
 * parentId -1 are treated as the root: an empty name falls back to the app name, the delete and
 * add-group icons are hidden and the level icon is shown.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.UserAdminResult;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class UserAdminListAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserQuick.AccountNextInfo> syncList;
    /**
     * Keyed by account group id; a non-null value for a row's id makes ivImg visible on non-root
     * rows.
     */
    private Map<Long, String> mapList;
    private UserAdminResult result;

    /**
     * Package-private and overwritten on every getView call; it only holds the group info of the
     * row bound most recently.
     */
    UserQuick.GroupAccountInfo gaInfo;

    public UserAdminListAdapter(Context context, List<UserQuick.AccountNextInfo> syncList, Map<Long, String> mapList, UserAdminResult result) {
        this.mContext = context;
        this.syncList = syncList;
        this.mapList = mapList;
        this.result = result;
    }


    @Override
    public int getCount() {
        return syncList.size();
    }

    @Override
    public Object getItem(int position) {
        return syncList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_listadmin, null, false);
            holder = new ViewHolder();
            holder.ivLevel = (ImageView) convertView.findViewById(R.id.listadmin_item_ivLevel);
            holder.tvText = (TextView) convertView.findViewById(R.id.listadmin_item_tvText);
            holder.ivAddGroup = (ImageView) convertView.findViewById(R.id.listadmin_item_ivAddGroup);
            holder.ivImg = (ImageView) convertView.findViewById(R.id.listadmin_item_ivImg);
            holder.ivAddAccount = (ImageView) convertView.findViewById(R.id.listadmin_item_ivAddAccount);
            holder.ivDelAccount = (ImageView) convertView.findViewById(R.id.listadmin_item_ivDelAccount);
            holder.ivUpdateGN = (ImageView) convertView.findViewById(R.id.listadmin_item_ivupdateGN);
            holder.ivDetail = (ImageView) convertView.findViewById(R.id.listadmin_item_ivDetail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        gaInfo = syncList.get(position).getAccountInf();
        holder.tvText.setText(gaInfo.getAccountGroupName());

        // Containment is tested with get, so a key mapped to null counts as absent.
        if (mapList.get(gaInfo.getAccountGroupId()) != null) {
            holder.ivImg.setVisibility(View.VISIBLE);
        } else {
            holder.ivImg.setVisibility(View.INVISIBLE);
        }
        // The root branch runs after the map check and forces ivImg to INVISIBLE, so the root row
        // never shows it whatever the map holds.
        if (syncList.get(position).getParentId() == -1) {
            // The app-name fallback applies only to the root; a non-root row with an empty name
            // shows empty text.
            if (TextUtils.isEmpty(gaInfo.getAccountGroupName())) {
                holder.tvText.setText(CommonUtils.getAppName(mContext));
            }
            holder.ivDelAccount.setVisibility(View.GONE);
            holder.ivAddGroup.setVisibility(View.GONE);
            holder.ivImg.setVisibility(View.INVISIBLE);
            holder.ivLevel.setVisibility(View.VISIBLE);
        } else {
            holder.ivDelAccount.setVisibility(View.VISIBLE);
            holder.ivAddGroup.setVisibility(View.VISIBLE);
            holder.ivLevel.setVisibility(View.GONE);
        }

        // Code 0 goes with ivAddAccount, 1 with ivDelAccount, 2 with ivUpdateGN, 3 with ivDetail
        // and 4 with ivAddGroup; the receiver tells the actions apart by this number.
        holder.ivAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Admin rights are checked when the icon is clicked, not when the row is bound, so
                // a change in rights takes effect without rebinding.
                if (CommonUtils.isAdmin()) {
                    result.Result(0, syncList.get(position));
                } else {
                    CommonUtils.showToast(mContext, "该账户无权限");
                }
            }
        });

        // ivDelAccount is hidden on the root row, so code 1 can only come from a non-root entry.
        holder.ivDelAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isAdmin()) {
                    result.Result(1, syncList.get(position));
                } else {
                    CommonUtils.showToast(mContext, "该账户无权限");
                }
            }
        });

        holder.ivUpdateGN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isAdmin()) {
                    result.Result(2, syncList.get(position));
                } else {
                    CommonUtils.showToast(mContext, "该账户无权限");
                }
            }
        });
        // Unlike the other actions, the detail request is sent without an admin check.
        holder.ivDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                result.Result(3, syncList.get(position));
            }
        });


        // ivAddGroup is also hidden on the root row, so code 4 likewise only comes from non-root
        // entries.
        holder.ivAddGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isAdmin()) {
                    result.Result(4, syncList.get(position));
                } else {
                    CommonUtils.showToast(mContext, "该账户无权限");
                }
            }
        });


        return convertView;
    }

    private class ViewHolder {
        TextView tvText;
        ImageView ivLevel;
        ImageView ivImg;
        ImageView ivAddAccount;
        ImageView ivDelAccount;
        ImageView ivUpdateGN;
        ImageView ivDetail;
        ImageView ivAddGroup;
    }
}
