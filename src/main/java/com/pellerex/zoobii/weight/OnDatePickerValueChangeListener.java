/*
 * Callback that HMTimePicker fires with the selected time in milliseconds.
 */
package com.pellerex.zoobii.weight;

/**
 * 时间选择器选中值变化的回调，参数为选中时间的毫秒值
 */
public interface OnDatePickerValueChangeListener {
    void onDatePickerValueChange(long timeMillions);
}
