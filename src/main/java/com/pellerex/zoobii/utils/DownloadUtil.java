/*
 * Downloads one URL to a file on a new background thread per call. Progress, success and failure
 * are posted through a main-looper Handler, so every listener call runs on the UI thread. The
 * instance is a lazy singleton with one cancel flag shared by all its downloads: download clears
 * the flag, downLoadCancel sets it, and the worker checks it after each chunk is read. A cancelled
 * download deletes its partial file and gets neither a success nor a failure callback.
 */
package com.pellerex.zoobii.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载 (如安装包)。在后台线程下载, 回调在主线程。
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the caller's thread and read by the worker, so volatile is what makes the change
     * visible.
     */
    private volatile boolean isCancel;

    public static synchronized DownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * 下载 url 到目录 saveDir, 文件名取 url 的最后一段
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        isCancel = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name is everything after the last "/", including any query string; a URL
                // with no "/" is used whole.
                File file = new File(saveDir, url.substring(url.lastIndexOf("/") + 1));
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // A value of -1 (unknown length) or 0 skips progress reporting entirely.
                    long total = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    OutputStream os = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    long sum = 0;
                    int len;
                    try {
                        while ((len = is.read(buf)) != -1) {
                            if (isCancel) {
                                break;
                            }
                            os.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // Computed in long so large files don't overflow: 2048 of 4096
                                // bytes gives 50.
                                final int progress = (int) (sum * 100 / total);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onDownloading(progress);
                                    }
                                });
                            }
                        }
                    } finally {
                        // Both streams are closed even when a read or write throws.
                        os.close();
                        is.close();
                    }
                    if (isCancel) {
                        file.delete();
                        return;
                    }
                    final String path = file.getAbsolutePath();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(path);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors that happen after a cancel are not reported.
                    if (!isCancel) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadFailed();
                            }
                        });
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    // 取消正在进行的下载
    public void downLoadCancel() {
        isCancel = true;
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
