// Stand-in for the Baidu Map SDK 2.x MKShareUrlResult (share URL result; this MKSearch never makes one).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
