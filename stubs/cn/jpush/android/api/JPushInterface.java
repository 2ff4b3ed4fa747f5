// Stand-in for JPush's JPushInterface (the JPush Android SDK and its push service are not served
// here). It keeps what the app sets and answers every registration as succeeded; the intent action
// and extra names are the ones the push service broadcasts to the app's receiver.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static boolean debugMode;
    private static Context context;
    private static Set<String> tags;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    // The stand-in shows no notifications of its own, so there are none to clear.
    public static void clearAllNotifications(Context ctx) {
    }

    // Replaces the device's tags (an empty set clears them) and reports success.
    public static void setTags(Context ctx, Set<String> newTags, TagAliasCallback callback) {
        // The callback answers at once on the caller's thread, while JPush answers tag requests
        // later, after reaching its service.
        tags = newTags;
        if (callback != null) {
            callback.gotResult(0, null, newTags);
        }
    }

    /** The tags the push service now holds for this phone (null before any were set); for tests. */
    public static Set<String> getTags() {
        return tags;
    }
}
