// Stand-in for the Google Maps Android API (com.google.android.gms.maps): the map shown by a
// MapView. It keeps its camera position, which can be read back; dragging the view pans it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	private final MapView view;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);

	GoogleMap(MapView view) {
		this.view = view;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	/** The stand-in map draws no my-location dot or button. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public Projection getProjection() {
		// Conversions here read the live camera, so this projection follows later moves; the Maps
		// API gives a fixed snapshot instead.
		return new Projection(this);
	}

	// ---- projection (Web Mercator, world width 256 * 2^zoom density-independent pixels) ----

	LatLng fromPixel(double x, double y) {
		double w = 256.0 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
		double sin = Math.sin(Math.toRadians(camera.target.latitude));
		double mx = (camera.target.longitude + 180.0) / 360.0 + (x - view.getWidth() / 2.0) / w;
		double my = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI) + (y - view.getHeight() / 2.0) / w;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360.0 - 180.0);
	}

	/** Moves the map with a finger drag of (dx, dy) pixels. */
	void panBy(float dx, float dy) {
		LatLng target = fromPixel(view.getWidth() / 2.0 - dx, view.getHeight() / 2.0 - dy);
		camera = new CameraPosition(target, camera.zoom);
	}
}
