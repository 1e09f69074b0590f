// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a change to the map's status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	/** New centre, or null to keep it. */
	final LatLng target;
	/** New zoom level, or NaN to keep it. */
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
