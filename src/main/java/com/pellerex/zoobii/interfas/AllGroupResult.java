/*
 * Callback passing an int type with group car and account info.
 */
package com.pellerex.zoobii.interfas;

import com.pellerex.zoobii.proto.UserQuick;

public interface AllGroupResult {
    void onclick(int type, UserQuick.GroupCarInfo accountInfo ,UserQuick.GroupAccountInfo info);
}
