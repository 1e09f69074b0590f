/*
 * Keeps a shared list of open screens, each added by its own onCreate, and closes them together
 * with finishAllActivity, optionally ending the process.
 */
package com.torveren.www;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens opened so far (each adds itself in onCreate), so that they can all be closed at once:
 * on quitting the app and when going back to the login screen.
 */
public class Globe {

	public static List<Activity> containers = new ArrayList<Activity>();

	/**
	 * Finishes every screen in containers and current, then empties the list. With exitProcess
	 * the app's process is ended as well.
	 */
	public static void finishAllActivity(boolean exitProcess, Activity current) {
		// Works on a copy and empties the shared list first, so changes to containers while
		// screens finish cannot disturb the loop; current is skipped in the loop and finished
		// last, even if it was never added.
		List<Activity> list = new ArrayList<Activity>(containers);
		containers.clear();
		for (Activity activity : list) {
			if (activity != null && activity != current && !activity.isFinishing()) {
				activity.finish();
			}
		}
		if (current != null && !current.isFinishing()) {
			current.finish();
		}
		if (exitProcess) {
			// Ends the process at once, so no code after this call runs.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
