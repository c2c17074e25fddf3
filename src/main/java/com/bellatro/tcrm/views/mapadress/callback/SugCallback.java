/*
 * Receives suggestion search results from the map search.
 */
package com.bellatro.tcrm.views.mapadress.callback;

import com.baidu.mapapi.search.sug.SuggestionResult;

public interface SugCallback {
    void onGetSuggestionResult(SuggestionResult res);
}
