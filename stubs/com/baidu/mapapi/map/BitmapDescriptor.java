// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a marker image, here the drawable resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	/** No bitmap is held, so nothing to free. */
	public void recycle() {
	}
}
