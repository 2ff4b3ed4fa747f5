// Stand-in for the AMap 3D map SDK (not served by any registry): offline map downloads. The map
// data server can't be had, so nothing is ever downloaded: a download of a named city is reported
// to the listener (on the main looper) as failed for want of network, status 101.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

public final class OfflineMapManager {
    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OfflineMapDownloadListener listener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        // Always empty in this stub; the SDK lists the cities whose offline maps are downloaded.
        return new ArrayList<OfflineMapCity>();
    }

    public void downloadByCityName(final String cityName) throws AMapException {
        if (TextUtils.isEmpty(cityName)) throw new AMapException("no city named");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDownload(101, 0, cityName);
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        stop();
        listener = null;
    }
}
