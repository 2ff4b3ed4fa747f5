/*
 * Callback delivering an int type together with a CardInfo_new record.
 */
package com.pellerex.zoobii.interfas;

import com.pellerex.zoobii.proto.User;

public interface DevResult {
    void result(int type, User.CardInfo_new data);
}
