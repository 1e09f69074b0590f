// Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface): the SDK's action and
// extra names, and the static calls the app makes. There is no push server: init() registers the
// device with an id made from it (ANDROID_ID, else a UUID kept in SharedPreferences) and delivers
// that id the way the SDK does, as an ACTION_REGISTRATION_ID broadcast to the app's package.
// Local notifications are posted through Android's NotificationManager at their broadcast time;
// opening one broadcasts ACTION_NOTIFICATION_OPENED with its title, content and extras to the
// app's package. A push from outside arrives as a broadcast to the app with these actions/extras.
package cn.jpush.android.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String PREFS = "jpush_standin";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String CHANNEL_ID = "jpush_local";

	private static boolean connected;
	private static Handler handler;
	private static final List<Integer> shownIds = new ArrayList<Integer>();

	public static void init(Context context) {
		Context app = context.getApplicationContext();
		String regId = registrationId(app, true);
		connected = true;
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(app.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		app.sendBroadcast(intent);
	}

	public static void stopPush(Context context) {
		// The stub only clears the flag that getConnectionState reads. The SDK's stopPush also
		// stops its push service.
		connected = false;
	}

	public static void resumePush(Context context) {
		// Connection counts as restored only if init has already stored a registration id. The
		// SDK's resumePush restarts its push service instead.
		connected = registrationId(context.getApplicationContext(), false).length() > 0;
	}

	public static boolean getConnectionState(Context context) {
		// Returns only the flag set by init, stopPush and resumePush, not a live connection state
		// as the SDK reports for its push server.
		return connected;
	}

	/** The id given at registration (init), or "" before the device was ever registered. */
	public static String getRegistrationID(Context context) {
		return registrationId(context.getApplicationContext(), false);
	}

	/** Usage statistics in the SDK: nothing to do here. */
	public static void onResume(Context context) {
	}

	/** Usage statistics in the SDK: nothing to do here. */
	public static void onPause(Context context) {
	}

	public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
		final Context app = context.getApplicationContext();
		long delay = Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis());
		mainHandler().postDelayed(new Runnable() {
			public void run() {
				show(app, notification);
			}
		}, delay);
	}

	/** Removes the local notifications shown and those not shown yet. */
	public static void clearLocalNotifications(Context context) {
		mainHandler().removeCallbacksAndMessages(null);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		synchronized (shownIds) {
			for (Integer id : shownIds)
				manager.cancel(id);
			shownIds.clear();
		}
	}

	private static synchronized Handler mainHandler() {
		if (handler == null || handler.getLooper() != Looper.getMainLooper())
			handler = new Handler(Looper.getMainLooper());
		return handler;
	}

	private static void show(Context app, JPushLocalNotification ln) {
		int id = (int) ln.getNotificationId();
		String title = ln.getTitle() != null ? ln.getTitle()
				: String.valueOf(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()));
		String extras = ln.getExtras() != null ? ln.getExtras() : "{}";

		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED);
		opened.setPackage(app.getPackageName());
		opened.putExtra(EXTRA_NOTIFICATION_ID, id);
		opened.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		opened.putExtra(EXTRA_ALERT, ln.getContent());
		opened.putExtra(EXTRA_EXTRA, extras);
		PendingIntent pending = PendingIntent.getBroadcast(app, id, opened,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification.Builder builder = new Notification.Builder(app, CHANNEL_ID);
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(ln.getContent())
				.setContentIntent(pending)
				.setAutoCancel(true);
		manager.notify(id, builder.build());
		synchronized (shownIds) {
			if (!shownIds.contains(id))
				shownIds.add(id);
		}
	}

	private static String registrationId(Context app, boolean create) {
		SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_REGISTRATION_ID, "");
		if (id.length() == 0 && create) {
			String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
			id = androidId != null && androidId.length() > 0 ? androidId
					: UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		return id;
	}
}
