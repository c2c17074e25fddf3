/*
 * Stand-in for the Baidu search SDK's SuggestionResult: the places found for a typed keyword.
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
		public LatLng pt;
	}

	List<SuggestionInfo> suggestions;

	/** The suggestions found, or null when there are none. */
	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
