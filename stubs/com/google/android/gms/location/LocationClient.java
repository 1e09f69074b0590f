// Stand-in for Google Play services location (com.google.android.gms.location.LocationClient):
// connect() always succeeds (onConnected on the main thread). Requested updates report the phone's
// last known position from Android's LocationManager (the newest fix of any provider) on the main
// thread, at once and then every request interval, until disconnect(). Without any known position
// nothing is reported.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Runnable> updates = new ArrayList<Runnable>();
	private boolean connected;

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context.getApplicationContext();
		this.callbacks = callbacks;
	}

	@Override
	public void connect() {
		if (connected)
			return;
		connected = true;
		handler.post(new Runnable() {
			public void run() {
				if (connected)
					callbacks.onConnected(null);
			}
		});
	}

	@Override
	public void disconnect() {
		connected = false;
		for (Runnable update : updates)
			handler.removeCallbacks(update);
		updates.clear();
	}

	public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
		Runnable update = new Runnable() {
			public void run() {
				if (!connected)
					return;
				Location last = lastKnownLocation();
				if (last != null)
					listener.onLocationChanged(new Location(last));
				handler.postDelayed(this, request.interval);
			}
		};
		updates.add(update);
		handler.post(update);
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime()))
				best = location;
		}
		return best;
	}
}
