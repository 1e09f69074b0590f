// Stand-in for the Baidu Map SDK (com.baidu.mapapi): display modes of the "my location" layer.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}
}
