/*
 * Maps wheel index i to the number minValue + i, formatted by the pattern, or plainly when format
 * is null; for example min 0, max 59 and "%02d" give 60 items, with index 5 showing "05".
 */
package com.galverex.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel items minValue..maxValue, each shown with a String.format pattern such as "%02d".
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
