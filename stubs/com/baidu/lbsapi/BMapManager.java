// Stand-in for Baidu panorama's BMapManager (the Baidu SDK and its native engine are not served
// here): keeps the context and listener it is given and reports the engine started.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    private final Context context;
    private MKGeneralListener listener;

    public BMapManager(Context context) {
        this.context = context;
    }

    public boolean init(MKGeneralListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }
}
