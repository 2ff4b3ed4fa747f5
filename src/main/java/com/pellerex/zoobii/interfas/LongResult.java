/*
 * Callback passing an int type and a userswitching Node.
 */
package com.pellerex.zoobii.interfas;

import com.pellerex.zoobii.ui.userswitching.Node;

public interface LongResult {
    void result(int type, Node node);
}
