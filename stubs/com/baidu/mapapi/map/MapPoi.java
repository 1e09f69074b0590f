// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a point of interest on the map. The stand-in
// map shows none, so none is ever made.
package com.baidu.mapapi.map;

public final class MapPoi {

	private MapPoi() {
	}
}
