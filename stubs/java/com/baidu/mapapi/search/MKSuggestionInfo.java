// Stand-in for the Baidu Map SDK 2.x MKSuggestionInfo: one suggested name.
package com.baidu.mapapi.search;

public class MKSuggestionInfo {
	public String key;
}
