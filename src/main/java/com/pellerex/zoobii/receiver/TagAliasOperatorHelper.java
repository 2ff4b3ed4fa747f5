/*
 * Wraps JPush tag setting behind a lazily created singleton. handleAction picks the tag set from
 * the bean's action and passes it to JPushInterface.setTags. It then logs the callback's code
 * together with the sequence number the caller passed in.
 */
package com.pellerex.zoobii.receiver;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 极光推送标签操作。每个操作带一个序号 sequence, 结果按序号记录在日志中。
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "JPush";
    // 删除标签
    public static final int ACTION_DELETE = 3;

    public static int sequence = 1;

    private static TagAliasOperatorHelper mInstance;

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    /**
     * 执行标签操作。删除标签时设置空的标签集合 (与退出登录时清空标签相同), 其它操作把标签设为 tags。
     */
    public void handleAction(Context context, final int sequence, TagAliasBean tagAliasBean) {
        // For ACTION_DELETE a new empty set replaces the tags; any other action passes the bean's
        // tags exactly as given.
        Set<String> tags = tagAliasBean.action == ACTION_DELETE ? new LinkedHashSet<String>() : tagAliasBean.tags;
        JPushInterface.setTags(context, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // Here tags is the callback's own parameter, the set JPush reports, not the local
                // set chosen above.
                Log.i(TAG, "sequence " + sequence + " tags " + tags + " result " + code);
            }
        });
    }

    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public boolean isAliasAction;
    }
}
