/*
 * Shows toasts through one shared Toast, so a new message replaces the visible text instead of
 * queuing another toast.
 */
package com.pellerex.zoobii.utils;

import android.widget.Toast;

import com.pellerex.zoobii.myapp.MyApp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ToastUtils {

    public static final int LENGTH_LONG = 1;
    public static final int LENGTH_SHORT = 0;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }

    private static Toast toast;

    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    /**
     * The first call creates the Toast with the given duration. Later calls only change its text,
     * so the first duration stays in effect.
     */
    public static void show(String message, @Duration int duration) {
        if (toast == null) {
            toast = Toast.makeText(MyApp.getContext(), message, duration);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
}
