/*
 * Adds an input filter to an EditText that strips every character that is not a letter or digit,
 * and shows a toast whenever something is stripped.
 */
package com.dorrorel.im.tools;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 输入限制
 */
public class FilterUtils {

	/**
	 * 昵称的输入限制：只允许文字和数字，表情和特殊字符不能输入。保留控件原有的过滤器（如长度限制）
	 */
	public void setFilterEmojiAndChar(final Context context, EditText editText) {
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				boolean removed = false;
				int i = start;
				// Steps by code point, so an emoji made of a surrogate pair is dropped whole;
				// pasting "ab 😀c" keeps "abc".
				while (i < end) {
					int cp = Character.codePointAt(source, i);
					if (Character.isLetterOrDigit(cp)) {
						sb.appendCodePoint(cp);
					} else {
						removed = true;
					}
					i += Character.charCount(cp);
				}
				if (!removed) {
					// Returning null tells the framework to accept the inserted text unchanged.
					return null;
				}
				Toast.makeText(context, "不支持输入表情和特殊字符", Toast.LENGTH_SHORT).show();
				return sb.toString();
			}
		};
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = filter;
		editText.setFilters(filters);
	}
}
