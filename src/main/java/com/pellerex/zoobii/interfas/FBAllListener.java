/*
 * Two-way callback: raw bytes with a command number, or failure text.
 */
package com.pellerex.zoobii.interfas;

public interface FBAllListener {
    void onSuccessedResponse(int command, byte[] data);


    void onFailResponse(String stateMsg);
}
