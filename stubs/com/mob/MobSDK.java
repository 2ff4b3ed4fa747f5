// Stand-in for MobSDK's MobSDK (not served here). The SDK finds the app by itself at start; the
// stand-in asks the framework for the running application.
package com.mob;

import android.app.ActivityThread;
import android.content.Context;

public class MobSDK {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
