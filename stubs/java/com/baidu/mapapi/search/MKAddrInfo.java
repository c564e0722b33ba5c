// Stand-in for the Baidu Map SDK 2.x MKAddrInfo (reverse-geocoding result; this MKSearch never makes one).
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
