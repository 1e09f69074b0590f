// Stand-in for the Baidu Location SDK (com.baidu.location): location request options.
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	/** Coordinates are reported as the phone gives them (see CoordinateConverter: identity). */
	public void setCoorType(String coorType) {
	}

	/** Time between fixes in ms; below 1000 the client reports once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
