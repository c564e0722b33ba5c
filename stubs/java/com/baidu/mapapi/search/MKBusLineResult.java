// Stand-in for the Baidu Map SDK 2.x MKBusLineResult (bus line result; this MKSearch never makes one).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
