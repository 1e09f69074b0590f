/*
 * Gives its screens keyboard-hiding and toast helpers. It also reports its onStart and onStop to
 * the shared screen counter in Iflytek_BaseActivity, so moving between screens of either base
 * keeps isBackground false.
 */
package com.torveren.www;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Base of the start screen and the fence screens: hides the keyboard and shows short messages.
 * Its screens count for Iflytek_BaseActivity.isBackground too.
 */
public class ActivityBase extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		Iflytek_BaseActivity.onScreenStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Iflytek_BaseActivity.onScreenStopped();
	}

	public void hideSoftInput(EditText editText) {
		if (editText == null) {
			return;
		}
		// The keyboard is closed by the token of the window that holds the field.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
