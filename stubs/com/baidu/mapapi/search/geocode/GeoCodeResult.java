// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a forward geocoding result. The app never asks
// for forward geocoding, so the stand-in never makes one.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	public LatLng getLocation() {
		return null;
	}
}
