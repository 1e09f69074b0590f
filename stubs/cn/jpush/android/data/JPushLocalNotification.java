// Stand-in for the JPush Android SDK (cn.jpush.android): a local notification to be shown at its
// broadcast time by JPushInterface.addLocalNotification.
package cn.jpush.android.data;

public class JPushLocalNotification {

	private String content;
	private String title;
	private long notificationId;
	private long broadcastTime;
	private String extras;

	/** Notifications have one style here, so the builder id is not kept. */
	public void setBuilderId(long builderId) {
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public long getNotificationId() {
		return notificationId;
	}

	/** Time (epoch milliseconds) at which the notification is shown. */
	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}

	/** Extras as a JSON object string; delivered as EXTRA_EXTRA when the notification is opened. */
	public void setExtras(String extras) {
		this.extras = extras;
	}

	public String getExtras() {
		return extras;
	}
}
