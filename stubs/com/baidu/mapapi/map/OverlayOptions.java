// Stand-in for the Baidu Map SDK (com.baidu.mapapi): the description of an overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
