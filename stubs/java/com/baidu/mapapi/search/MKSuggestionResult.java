// Stand-in for the Baidu Map SDK 2.x MKSuggestionResult: the names a suggestion search found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKSuggestionResult {
	private ArrayList<MKSuggestionInfo> mSuggestions;

	MKSuggestionResult(ArrayList<MKSuggestionInfo> suggestions) {
		mSuggestions = suggestions;
	}

	public ArrayList<MKSuggestionInfo> getAllSuggestions() {
		return mSuggestions;
	}
}
