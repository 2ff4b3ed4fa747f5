/*
 * Callback with one method that takes an int type and a String name.
 */
package com.pellerex.zoobii.ui.params_setting;

public interface OnPreLocationTypeSelectListener {
    public void onPreLocationTypeSelectListener(int type, String name);
}
