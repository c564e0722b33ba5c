// Stand-in for the Baidu Map SDK 2.x MKWalkingRouteResult (walking route result; this MKSearch never makes one).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
