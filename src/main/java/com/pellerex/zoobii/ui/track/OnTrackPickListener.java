package com.pellerex.zoobii.ui.track;

/**
 * 选择历史记录时间监听器
 */
public abstract interface OnTrackPickListener
{
	 /**
	  * 点击完成
	  * @param startTimeMillions 开始时间
	  * @param endTimeMillions 结束时间
	  */
	 public abstract void onPickTimeMillions(long startTimeMillions, long endTimeMillions);
}
