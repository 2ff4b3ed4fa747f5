/*
 * Callback passing an int type and a GroupInfo object.
 */
package com.pellerex.zoobii.interfas;

import com.pellerex.zoobii.proto.User;

public interface GroupAdminResult {
    void onclick(int type, User.GroupInfo fbject);
}
