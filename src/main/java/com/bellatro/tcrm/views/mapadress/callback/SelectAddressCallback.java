/*
 * Lets MapAdressView report search picks, a confirmed choice, the location outcome, suggestion
 * results and reverse geocoding results back to its host screen.
 */
package com.bellatro.tcrm.views.mapadress.callback;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.bellatro.tcrm.views.mapadress.AddressResult;

public interface SelectAddressCallback {
	/**
	 * 点击搜索列表的位置
	 */
	void searchSelectAddress(AddressResult bdLocation);

	/**
	 * 确定所选位置
	 */
	void decideSelectAddress(AddressResult bdLocation);

	/**
	 * 定位回调，判断是否成功定位
	 * @param location location为空则没有成功定位
     */
	void locateAddress(BDLocation location);

	/**
	 * 搜索结果回调
     */
	void getSearchSugResult(SuggestionResult suggestionResult);

    /**
     * MapAdressActivity treats a null result or any error other than NO_ERROR as no result found.
     */
    void getReverseGeoResult(ReverseGeoCodeResult reverseGeoCodeResult);

}
