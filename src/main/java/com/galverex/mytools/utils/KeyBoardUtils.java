/*
 * Hides the soft keyboard through the InputMethodManager, using the window token of the given
 * field.
 */
package com.galverex.mytools.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helper.
 */
public class KeyBoardUtils {

	/**
	 * Hides the soft keyboard shown for this field.
	 */
	public static void closeKeybord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flag 0 hides the keyboard however it was shown, not only when it was shown
			// implicitly.
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}
}
