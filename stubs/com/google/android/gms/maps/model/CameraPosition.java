// Stand-in for the Google Maps Android API (com.google.android.gms.maps): where the camera looks.
// The stand-in map draws no tilt or bearing, so only the target and zoom are kept.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	/**
	 * The Maps API constructor also takes tilt and bearing; here only target and zoom are taken.
	 */
	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder tilt(float tilt) {
			return this;
		}

		public Builder bearing(float bearing) {
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom);
		}
	}
}
