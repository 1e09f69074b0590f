// Stand-in for the Google Maps Android API (com.google.android.gms.maps): a marker. The app only
// holds references to markers and never adds one, so none is ever made.
package com.google.android.gms.maps.model;

public final class Marker {

	private Marker() {
	}
}
