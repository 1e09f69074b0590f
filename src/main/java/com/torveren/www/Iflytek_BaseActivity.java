/*
 * Keeps one count of started screens for the whole process and derives isBackground from it. Both
 * this class and ActivityBase raise the count in onStart and lower it in onStop. Each screen also
 * owns one lazily made, non-cancellable wait dialog, which is closed in onDestroy.
 */
package com.torveren.www;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Base of the app's screens: a "please wait" dialog while a request runs, and isBackground, true
 * while no screen of the app is visible (push messages then become notifications).
 */
public class Iflytek_BaseActivity extends Activity {

	public static boolean isBackground = true;

	private static int startedCount = 0;

	private ProgressDialog progressDialog;

	/** A new process (App.onCreate) starts with no screen of the app visible. */
	static void resetScreens() {
		startedCount = 0;
		isBackground = true;
	}

	static void onScreenStarted() {
		startedCount++;
		isBackground = false;
	}

	static void onScreenStopped() {
		// The count never goes below 0: A starts (1), B starts (2), A stops (1, still foreground),
		// B stops (0, background).
		if (startedCount > 0) {
			startedCount--;
		}
		isBackground = (startedCount == 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		onScreenStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		onScreenStopped();
	}

	@Override
	protected void onDestroy() {
		// Closed before the screen is destroyed so the dialog does not outlive its window.
		hideProgress();
		super.onDestroy();
	}

	public void showProgress() {
		showProgress(getString(R.string.str_please_wait));
	}

	/**
	 * Shows the wait dialog with msg; when it is already showing, only its text changes.
	 */
	public void showProgress(String msg) {
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// Neither back nor a touch outside closes it; only hideProgress does.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(msg);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Closes the wait dialog; does nothing when it is not showing.
	 */
	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
