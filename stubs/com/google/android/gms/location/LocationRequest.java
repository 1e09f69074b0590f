// Stand-in for Google Play services location (com.google.android.gms.location): how often to report.
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval = 60 * 60 * 1000;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	/**
	 * Ignored here; Play services keeps it as the fastest delivery interval.
	 */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	/** Every fix comes from the phone's last known position, whatever the priority. */
	public LocationRequest setPriority(int priority) {
		return this;
	}
}
