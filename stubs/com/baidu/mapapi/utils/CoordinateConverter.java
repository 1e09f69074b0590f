// Stand-in for the Baidu Map SDK (com.baidu.mapapi): coordinate conversion. The stand-in map draws
// in plain WGS-84 degrees, so the conversion is the identity.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

	public enum CoordType {
		GPS
	}

	private LatLng coord;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng latLng) {
		coord = latLng;
		return this;
	}

	public LatLng convert() {
		return coord;
	}
}
