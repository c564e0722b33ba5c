// Stand-in for the Baidu Map SDK 2.x Overlay: the common type of what MapView.getOverlays() holds.
package com.baidu.mapapi.map;

public class Overlay {
}
