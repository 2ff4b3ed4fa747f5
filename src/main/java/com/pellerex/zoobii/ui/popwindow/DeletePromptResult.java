/*
 * Receives the Prompt choice: true for confirm, false for cancel.
 */
package com.pellerex.zoobii.ui.popwindow;

/**
 * 删除提示结果
 */
public interface DeletePromptResult {
	void result(boolean isDetermine);
}
