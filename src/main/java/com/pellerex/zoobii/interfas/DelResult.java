/*
 * Callback delivering an int type, a boxed Long id and a success flag.
 */
package com.pellerex.zoobii.interfas;

public interface DelResult {
    void delResult(int type, Long id,boolean success);
}
