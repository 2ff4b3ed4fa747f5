/*
 * Callback delivering an int type, an int period and message text.
 */
package com.pellerex.zoobii.interfas;

public interface DelHistroyResult {
    void delResult(int type, int period,String message);
}
