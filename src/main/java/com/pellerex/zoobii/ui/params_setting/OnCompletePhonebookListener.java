/*
 * Callback that receives the monitor phone numbers confirmed in SettingListenPhonePopup, or null
 * when there are none.
 */
package com.pellerex.zoobii.ui.params_setting;

import java.util.List;

public interface OnCompletePhonebookListener {
    public void onCompletePhonebook(List<String> phoneBook);
}
