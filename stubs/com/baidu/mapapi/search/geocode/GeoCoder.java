// Stand-in for the Baidu Map SDK (com.baidu.mapapi): geocoding. There is no address database: a
// reverse geocode answers, on the main thread, with an address made from the coordinates
// ("lat, lng" with 5 decimals).
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed)
			return false;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location,
				String.format(Locale.US, "%.5f, %.5f", option.location.latitude, option.location.longitude));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!destroyed && listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
