/*
 * Receives forward and reverse geocoding results, each through its own method.
 */
package com.bellatro.tcrm.views.mapadress.callback;

import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public interface GeoCoderCallback {
    void onGetGeoCodeResult(GeoCodeResult result);
    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
