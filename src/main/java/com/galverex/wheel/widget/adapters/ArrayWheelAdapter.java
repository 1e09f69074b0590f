/*
 * Shows each array element's toString as one wheel item, and a null element as empty text; the
 * array's length is the wheel's length.
 */
package com.galverex.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel items taken from an array, shown by their toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		return item != null ? item.toString() : "";
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
