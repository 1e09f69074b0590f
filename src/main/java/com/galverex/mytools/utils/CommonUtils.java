/*
 * Computes the ground distance between two longitude/latitude points on a sphere.
 */
package com.galverex.mytools.utils;

/**
 * Geographic helpers.
 */
public class CommonUtils {

	/** Mean earth radius in metres. */
	private static final double EARTH_RADIUS = 6371008.8;

	/**
	 * Great-circle distance in metres between two points given in degrees (haversine).
	 */
	public static double GetDistance(double lon1, double lat1, double lon2, double lat2) {
		// Arguments come longitude first, then latitude, for each point.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Clamping sqrt(h) to 1 keeps rounding from pushing asin outside its domain, which would
		// give NaN; points one degree of latitude apart come out at about 111195 metres.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}
}
