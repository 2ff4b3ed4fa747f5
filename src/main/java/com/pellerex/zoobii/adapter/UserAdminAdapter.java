/*
 * Renders a list of '*'-separated strings as rows whose text is the second field, falling back to
 * the app name when that field is empty or absent. Row position alone drives two icons: ivTitle
 * appears only on the first row and ivImg on every row except the last. Both visibilities are set
 * on every bind, because rows are recycled.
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
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.List;

public class UserAdminAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> syncList;

    public UserAdminAdapter(Context context, List<String> syncList) {
        this.mContext = context;
        this.syncList = syncList;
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
            convertView = inflater.inflate(R.layout.list_item_useradmin, null, false);
            holder = new ViewHolder();
            holder.tvText = (TextView) convertView.findViewById(R.id.useradmin_item_tvText);
            holder.ivImg = (ImageView) convertView.findViewById(R.id.useradmin_item_ivImg);
            holder.ivTitle = (ImageView) convertView.findViewById(R.id.useradmin_item_ivTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // split drops a trailing empty name, so a missing part counts as empty
        String[] parts = syncList.get(position).split("\\*");
        // "12*Fleet" shows "Fleet"; "12" and "12*" both give "" and so fall back to the app name.
        String appName = parts.length > 1 ? parts[1] : "";
        if (TextUtils.isEmpty(appName)) {
            holder.tvText.setText(CommonUtils.getAppName(mContext));
        }else{
            holder.tvText.setText(appName);
        }

        // In a one-element list the single row is both first and last, so it shows ivTitle and
        // hides ivImg.
        if (position == syncList.size() - 1) {
            holder.ivImg.setVisibility(View.GONE);
        } else {
            holder.ivImg.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            holder.ivTitle.setVisibility(View.VISIBLE);
        } else {
            holder.ivTitle.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvText;
        ImageView ivImg;
        ImageView ivTitle;
    }
}
