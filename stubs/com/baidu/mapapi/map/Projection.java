// Stand-in for the Baidu Map SDK (com.baidu.mapapi): converts between map points and pixels.
// Pixels are relative to the map view's top-left corner, as in the SDK; the view's centre is the
// map centre, and other pixels follow a Web Mercator projection at the current zoom level.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public LatLng fromScreenLocation(Point point) {
		return map.fromPixel(point.x, point.y);
	}
}
