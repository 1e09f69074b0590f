// Stand-in for the Baidu Map SDK (com.baidu.mapapi): the map shown by a MapView. It keeps its
// status (centre, zoom), map type and the overlays and info window added, so they can be read
// back; it draws no my-location dot. Dragging the view pans the map; a tap calls the marker click
// listener for a marker near the tap, else the map click listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView view;
	// The SDK's default status: Beijing at zoom 12.
	private LatLng target = new LatLng(39.915, 116.404);
	private float zoom = 12f;
	private float minZoom = 3f;
	private float maxZoom = 21f;
	private int mapType = MAP_TYPE_NORMAL;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null)
			target = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = clampZoom(update.zoom);
		view.requestLayout();
	}

	/** No animation: the new status applies at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoom = max;
		minZoom = min;
		zoom = clampZoom(zoom);
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	/** Removes all overlays and the info window. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		view.showInfoView(window.view);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** No my-location dot is drawn, so the data is not kept. */
	public void setMyLocationData(MyLocationData data) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Markers of the stand-in are not draggable, so the listener is never called. */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	// ---- projection (Web Mercator, world width 256 * 2^zoom density-independent pixels) ----

	private double worldSize() {
		return 256.0 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
	}

	private static double mercX(double lng) {
		return (lng + 180.0) / 360.0;
	}

	private static double mercY(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** The point at pixel (x, y) of the view. */
	LatLng fromPixel(double x, double y) {
		double w = worldSize();
		double mx = mercX(target.longitude) + (x - view.getWidth() / 2.0) / w;
		double my = mercY(target.latitude) + (y - view.getHeight() / 2.0) / w;
		double lng = mx * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new LatLng(lat, lng);
	}

	/** Pixel {x, y} of the view at which a point lies. */
	double[] toPixel(LatLng point) {
		double w = worldSize();
		return new double[] { view.getWidth() / 2.0 + (mercX(point.longitude) - mercX(target.longitude)) * w,
				view.getHeight() / 2.0 + (mercY(point.latitude) - mercY(target.latitude)) * w };
	}

	// ---- gestures from the MapView ----

	/** Moves the map with a finger drag of (dx, dy) pixels. */
	void panBy(float dx, float dy) {
		target = fromPixel(view.getWidth() / 2.0 - dx, view.getHeight() / 2.0 - dy);
		view.requestLayout();
	}

	void tap(float x, float y) {
		if (markerClickListener != null) {
			double radius = 24 * view.getResources().getDisplayMetrics().density;
			Marker hit = null;
			for (Overlay overlay : overlays) {
				if (!(overlay instanceof Marker) || ((Marker) overlay).getPosition() == null)
					continue;
				double[] p = toPixel(((Marker) overlay).getPosition());
				if (Math.hypot(p[0] - x, p[1] - y) <= radius && (hit == null || overlay.zIndex >= hit.zIndex))
					hit = (Marker) overlay;
			}
			if (hit != null && markerClickListener.onMarkerClick(hit))
				return;
		}
		if (mapClickListener != null)
			mapClickListener.onMapClick(fromPixel(x, y));
	}

	private float clampZoom(float z) {
		return Math.max(minZoom, Math.min(maxZoom, z));
	}
}
