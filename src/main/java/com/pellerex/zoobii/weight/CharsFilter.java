/*
 * Removes each character listed in FILTER_CHARS from newly typed or pasted text and keeps the rest
 * in order.
 */
package com.pellerex.zoobii.weight;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 去掉输入中的特殊字符；与 CharsWithouEmailFilter 相比还去掉邮箱用到的 "@" 和 "."
 */
public class CharsFilter implements InputFilter {
	private static final String FILTER_CHARS = ",'\":;?!/\\@.";

	@Override
	public CharSequence filter(CharSequence charSequence, int start, int end,
			Spanned dest, int dstart, int dend) {
		StringBuilder s = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = charSequence.charAt(i);
			if (FILTER_CHARS.indexOf(c) < 0) {
				s.append(c);
			}
		}
		// Returning a plain String drops any spans on the inserted text.
		return s.toString();
	}
}
