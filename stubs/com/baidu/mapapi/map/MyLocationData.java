// Stand-in for the Baidu Map SDK (com.baidu.mapapi): the data of the "my location" dot. The
// stand-in map draws no such dot, so the builder keeps nothing.
package com.baidu.mapapi.map;

public class MyLocationData {

	MyLocationData() {
	}

	public static class Builder {

		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
