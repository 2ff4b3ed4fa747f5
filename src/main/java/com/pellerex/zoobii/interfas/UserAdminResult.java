/*
 * Callback delivering an int type with an AccountNextInfo record.
 */
package com.pellerex.zoobii.interfas;

import com.pellerex.zoobii.proto.UserQuick;

public interface UserAdminResult {
    void Result(int type, UserQuick.AccountNextInfo accountInfo);
}
