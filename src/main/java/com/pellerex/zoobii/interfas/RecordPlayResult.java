/*
 * Callback delivering an int type together with a path string.
 */
package com.pellerex.zoobii.interfas;

public interface RecordPlayResult {
    void Result(int type, String path);
}
