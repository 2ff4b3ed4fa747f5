/*
 * Input filter that strips commas, single and double quotes, colons, semicolons, question and
 * exclamation marks, and both kinds of slash from inserted text.
 */
package com.pellerex.zoobii.weight;

import android.text.InputFilter;
import android.text.Spanned;

public class CharsWithouEmailFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence charSequence, int start, int end,
			Spanned dest, int dstart, int dend) {
		// For example, typing a,b/c inserts abc. The result is never null, so the inserted text is
		// always replaced, even when nothing was removed.
		String s = charSequence.toString().replace(",", "").toString()
				.replace("\'", "").toString().replace("\"", "").toString()
				.replace(":", "").toString().replace(";", "").toString()
				.replace("?", "").toString().replace("!", "").toString()
				.replace("/", "").toString().replace("\\", "");
		return s;
	}
}
