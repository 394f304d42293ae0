/*
 * A TextView that takes part in key and value binding: the key is its tag, or empty when it has
 * none, and the value is the text it shows now. setValue keeps the last value it wrote, and
 * isPollute reports whether the text shown now differs from that record, for example after
 * something called setText directly.
 */
package com.lib.atom.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lib.atom.control.service.AtomUI;

/**
 * 可绑定的 TextView：key 为控件的 tag，value 为显示的文字
 */
public class ATextView extends TextView implements AtomUI {

	private String value = "";

	public ATextView(Context context) {
		super(context);
	}

	public ATextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ATextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 文字是否已不同于 setValue 设置的值
	 */
	@Override
	public boolean isPollute() {
		return !getValue().equals(value);
	}

	@Override
	public String getValue() {
		return getText().toString();
	}

	@Override
	public String getKey() {
		return getTag() == null ? "" : getTag().toString();
	}

	@Override
	public void setValue(String value) {
		// Null is stored as empty, so isPollute never compares against null, and clear resets the
		// record together with the text.
		this.value = value == null ? "" : value;
		setText(this.value);
	}

	@Override
	public void clear() {
		setValue("");
	}
}
