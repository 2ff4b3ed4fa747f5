/*
 * Callbacks for the four BottomPop menu entries, each called after the popup is dismissed.
 */
package com.pellerex.zoobii.ui.popwindow;

/**
 * 主页底部弹出按钮监听
 */
public interface BottomPopListener {
	public void onClickLocationPerion();

	public void onClickControlOilAndEle();

	public void onClickParamsSetting();

	public void onClickPushSetting();
}
