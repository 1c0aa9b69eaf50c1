/*
 * Restricts an input field to unsigned decimal numbers with at most a set number of fraction
 * digits, two unless setDigits changes it.
 */
package com.lorvatix.business.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

public class MoneyValueFilter extends DigitsKeyListener {

	/**
	 * 小数位数
	 */
	private int digits = 2;
	private static final String TAG = "MoneyValueFilter";

	public MoneyValueFilter() {
		// Unsigned input, with a decimal point allowed.
		super(false, true);
	}

	/**
	 * 设置保留小数位数
	 */
	public MoneyValueFilter setDigits(int digits) {
		this.digits = digits;
		return this;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// The parent first drops characters other than digits and a single point; a non-null
		// result replaces the source, so the checks below see the cleaned text.
		CharSequence out = super.filter(source, start, end, dest, dstart, dend);
		// if changed, replace the source
		if (out != null) {
			source = out;
			start = 0;
			end = out.length();
		}
		int len = end - start;

		// if deleting, source is empty
		// and deleting can't break anything
		if (len == 0) {
			return source;
		}

		// A point typed at the very start is turned into "0.".
		if (source.toString().equals(".") && dstart == 0) {
			return "0.";
		}

		// Once the field is just "0", only a point may follow, so "05" cannot be entered; this
		// also blocks replacing a selected "0".
		if (!source.toString().equals(".")
				&& dest.toString().equals("0")
				) {
			return "";
		}

		int dlen = dest.length();

		// With digits 2 and "12.3" before the cursor, typing "4" gives 4-3+1=2 and is kept; one
		// more digit then gives 3 and is refused.
		for (int i = 0; i < dstart; i++) {
			if (dest.charAt(i) == '.') {
				return (dlen - (i + 1) + len > digits) ? ""
						: new SpannableStringBuilder(
								source, start, end);
			}
		}

		// Inserting "." into "1234" at position 2 leaves 2 digits after it and is kept; at
		// position 1 it would leave 3 and is refused.
		for (int i = start; i < end; ++i) {
			if (source.charAt(i) == '.') {
				if ((dlen - dend + (end - (i + 1))) > digits)
					return "";
				else
					break;  // decimal point found, stop scanning
			}
		}

		// keep original
		return new SpannableStringBuilder(source, start, end);
	}
}
