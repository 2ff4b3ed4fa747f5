/*
 * Callback that hands the chosen fence alarm type to a listener.
 */
package com.pellerex.zoobii.ui.fence_list;

public interface OnSelectFenceTypeListener {
    void onSelectFenceType(FenceAlarmType fenceAlarmType);
}
