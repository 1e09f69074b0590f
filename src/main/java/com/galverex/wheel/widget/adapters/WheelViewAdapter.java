/*
 * A wheel uses this contract to ask for its item count and for one view per index, handing back an
 * old view for reuse.
 */
package com.galverex.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Items of a wheel.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * The view showing item index; cachedView is an earlier view of this adapter that may be reused (or null).
	 */
	View getItem(int index, View cachedView, ViewGroup parent);
}
