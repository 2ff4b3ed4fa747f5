/*
 * Callback passing an int type and a ContactSync entry.
 */
package com.pellerex.zoobii.interfas;

import com.pellerex.zoobii.proto.User;

public interface ContactDetailResult {
    void onclick(int type, User.ContactSync contact);
}
