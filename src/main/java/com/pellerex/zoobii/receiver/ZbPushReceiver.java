/*
 * Handles push broadcasts from JPush. A custom message carries JSON that is parsed into
 * DefineMessageBean. Its content drives a toast when the app is in the foreground and a system
 * notification that opens HistoryListActivity, with a ring sound when the Alarm_sound preference
 * allows it. Opening a push notification also starts HistoryListActivity; other actions are only
 * logged or ignored.
 */
package com.pellerex.zoobii.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.entity.DefineMessageBean;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ui.history_list.HistoryListActivity;
import com.pellerex.zoobii.utils.CommonUtils;

public class ZbPushReceiver extends BroadcastReceiver {
    private SoundPool mSoundPool;
    private int resId;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        CommonUtils.LogKevin("极光推送", "onReceive - " + intent.getAction(), this);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            CommonUtils.LogKevin("极光推送", "ACTION_REGISTRATION_ID。 ", this);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            CommonUtils.LogKevin("极光推送", "收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE), this);

            // An empty or missing message ends handling with no toast or notification.
            String reMsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            if (TextUtils.isEmpty(reMsg)) {
                return;
            }

            DefineMessageBean.MsgContentBean msg_content;
            // Malformed JSON, or a message without msg_content, is dropped after the stack trace
            // is printed.
            try {
                Gson gson = new Gson();
                DefineMessageBean bean = gson.fromJson(reMsg, DefineMessageBean.class);

                msg_content = bean.getMsg_content();
                if (msg_content == null) {
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Title text is the car number, or the last six characters of the IMEI when the number
            // is empty; a missing IMEI or one of six characters or fewer leaves it empty.
            String content = "";
            if (TextUtils.isEmpty(msg_content.getCarno())) {
                if (msg_content.getImei() != null && msg_content.getImei().length() > 6) {
                    String imei6 = msg_content.getImei().substring(msg_content.getImei().length() - 6);
                    content = imei6;
                }
            } else {
                content = msg_content.getCarno();
            }

            // The toast is shown only in the foreground; the notification below is posted in both
            // cases.
            if (CommonUtils.isAppOnForeground(MyApp.getInstance())) {
                CommonUtils.showToast(context, (msg_content.getTime() + "  " + content + "  " + msg_content.getMsg_content()));
            }
            NotificationManager notificationManager = (NotificationManager) MyApp.getInstance().getSystemService(MyApp.getInstance().NOTIFICATION_SERVICE);

            String tickerText = msg_content.getMsg_content();
            Intent rIntent = new Intent(MyApp.getInstance(), HistoryListActivity.class);

            // NEW_TASK lets the activity start from this non-activity context. CLEAR_TOP reuses a
            // running HistoryListActivity by closing the screens above it.
            rIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Uri uri = Uri.parse("android.resource://com.pellerex.zoobii/" + R.raw.ring);
            // Request code 0 and no flags, so every notification shares one PendingIntent for the
            // same activity intent.
            PendingIntent contentIntent = PendingIntent.getActivity(MyApp.getInstance(), 0, rIntent, 0);
            Notification.Builder builder = new Notification.Builder(MyApp.getInstance());
            builder.setTicker(tickerText);
            builder.setAutoCancel(true);
            builder.setContentIntent(contentIntent);

            // The message text is both ticker and title, while the car number or IMEI tail becomes
            // the body line.
            builder.setContentTitle(tickerText);
            builder.setContentText(content);

            // The preference value is unboxed to a primitive boolean; when it is false, the
            // notification gets no custom sound.
            boolean isSoundAllow = (boolean) CommonUtils.getPreference("Alarm_sound", Boolean.class);
            if (isSoundAllow) {
                builder.setSound(uri);
            }
            builder.setSmallIcon(CommonUtils.getPushIcon());

            // A fixed id of 1 means each new message replaces the previous notification instead of
            // adding another.
            notificationManager.notify(1, builder.build());
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            CommonUtils.LogKevin("极光推送", "用户点击打开了通知。 ", this);
            // Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK.
            Intent noteList = new Intent(context, HistoryListActivity.class);
            noteList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(noteList);
        } else {
            CommonUtils.LogKevin("极光推送", "其他。 ", this);
        }
    }
}
