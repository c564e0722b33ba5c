// Stand-in for the Baidu Map SDK 2.x MapPoi (a tapped base-map POI; this map has none).
package com.baidu.mapapi.map;

public class MapPoi {
}
