/*
 * Input filter that replaces each insertion with the result of CommonUtils.compileExChar on the
 * whole inserted text, ignoring start and end.
 */
package com.pellerex.zoobii.weight;

import android.text.InputFilter;
import android.text.Spanned;

import com.pellerex.zoobii.utils.CommonUtils;

public class CharsFilters2 implements InputFilter {
	
	@Override
	public CharSequence filter(CharSequence charSequence, int start, int end,
			Spanned dest, int dstart, int dend) {
	return CommonUtils.compileExChar(charSequence.toString());
	}
}
