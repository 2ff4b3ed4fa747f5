/*
 * Lets the user switch between two map types kept in the preference "isGoogleMapVersion", where
 * "1" selects Google and "0" or an empty value selects the other map. onCreate reads that value
 * into mapType, which both click handlers and the label highlighting consult. Picking a type other
 * than the current one writes the new value, asks TagAliasOperatorHelper to delete the family-id
 * tag, and then restarts at LoginActivity in a cleared task. Picking the current type does
 * nothing.
 */
package com.pellerex.zoobii.ui.map_exchange;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.receiver.TagAliasOperatorHelper;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.login.LoginActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class MapExchange extends BaseActivity {
    private TextView txtGoogle = null;
    private TextView txtAMap = null;
    /**
     * The value read in onCreate replaces this default; an empty value counts as the non-Google
     * map everywhere below.
     */
    private String mapType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_exchange);
        super.init(getResources().getString(R.string.new_switch_map), false, "");
        //获取当前选择的是什么地图类型（高德或者谷歌）
        mapType = CommonUtils.getPreference("isGoogleMapVersion", String.class);
        initActivity();
    }

    private void initActivity() {

        // The Google option checks, in order, that the Google Maps package is installed, that
        // FBConstants.isInstallService passes, and that Google is not already selected; a failed
        // check shows a toast and stops.
        findViewById(R.id.id_map_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isPkgInstalled(MapExchange.this, "com.google.android.apps.maps")) {
                    CommonUtils.showToast(mContext, getString(R.string.new_not_install_google_map));
                } else if (!FBConstants.isInstallService(MapExchange.this)) {//未安装谷歌服务
                    CommonUtils.showToast(mContext, getString(R.string.new_google_server));
                } else if (TextUtils.isEmpty(mapType) || !mapType.equals("1")) {
                    // The preference is written before the restart so the screens started afresh
                    // read the new type; the flags on the intent below drop every activity in the
                    // current task.
                    CommonUtils.setPreferences("isGoogleMapVersion", "1");
                    initDeleteJpushAliasAndTag();
                    //在此之前销毁所有的Activity
                    startActivity(new Intent(MapExchange.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }
        });
        findViewById(R.id.id_map_amap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty mapType is treated as already being this map, matching the highlight
                // rule below, so tapping it then causes no switch.
                if (!TextUtils.isEmpty(mapType) && !mapType.equals("0")) {
                    CommonUtils.setPreferences("isGoogleMapVersion", "0");
                    initDeleteJpushAliasAndTag();
                    //在此之前销毁所有的Activity
                    startActivity(new Intent(MapExchange.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }
        });

        txtGoogle = (TextView) findViewById(R.id.id_txt_google);
        txtAMap = (TextView) findViewById(R.id.id_txt_amap);
        // The selected map's label gets main_color and the other gets stand_color; for example, a
        // stored "1" highlights the Google label.
        if (TextUtils.isEmpty(mapType) || mapType.equals("0")) {
            txtAMap.setTextColor(getResources().getColor(R.color.main_color));
            txtGoogle.setTextColor(getResources().getColor(R.color.stand_color));
        } else {
            txtGoogle.setTextColor(getResources().getColor(R.color.main_color));
            txtAMap.setTextColor(getResources().getColor(R.color.stand_color));
        }
    }


    /**
     * 删除原来的标签
     */
    public void initDeleteJpushAliasAndTag() {
        int action = 3; //3表示删除标签
        // The set holds a single tag, the family id returned by AllRequestData.getFamilyid().
        Set<String> tagSet = new LinkedHashSet<String>();
        tagSet.add(AllRequestData.getFamilyid());
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = action;
        // The shared static sequence is incremented before use, so each call hands handleAction a
        // new number.
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.tags = tagSet;
        // False marks this as a tag operation rather than an alias one.
        tagAliasBean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(MapExchange.this, TagAliasOperatorHelper.sequence, tagAliasBean);
    }
}
