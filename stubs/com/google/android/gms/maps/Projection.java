// Stand-in for the Google Maps Android API (com.google.android.gms.maps): converts pixels to map
// points. Pixels are relative to the map view's top-left corner, as in the API; the view's centre
// is the camera target, other pixels follow a Web Mercator projection at the camera zoom.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final GoogleMap map;

	Projection(GoogleMap map) {
		this.map = map;
	}

	public LatLng fromScreenLocation(Point point) {
		return map.fromPixel(point.x, point.y);
	}
}
