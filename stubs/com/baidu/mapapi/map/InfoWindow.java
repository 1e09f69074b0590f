// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a view shown over the map at a point. Its
// bottom centre sits yOffset pixels below the point (negative: above); the view stays live, so
// its children can be clicked.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;
	final LatLng position;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}

	public View getView() {
		return view;
	}
}
