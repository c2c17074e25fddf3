/*
 * Wraps the local location_info table and its upload request. queryLocationInfos reads the stored
 * points, putLocationInfo posts a given list with the account token and uid, and
 * cleanLocationInfos deletes every row. Reading and deleting are synchronized on the same scene
 * object, so neither can run while the other is in progress on it.
 */
package com.bellatro.tcrm.location.scenes;

import android.content.Context;

import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地理位置信息场景类：读取、上传、清除本地保存的定位点（location_info）
 */
public class LocationScenes extends BaseScene {

	private JTHttpProxy mProxy;
	private Dao<LocationInfo, Integer> mDao;

	public LocationScenes(Context context) {
		super(context);
		mProxy = new JTHttpProxy(context);
		try {
			// The DAO comes from the base scene's database helper. If this throws, the error is
			// only printed.
			mDao = getDbHelper(context).getDAO(LocationInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 全部本地定位点，出错时返回空列表
	 */
	public synchronized List<LocationInfo> queryLocationInfos() {
		List<LocationInfo> infos = null;
		try {
			infos = mDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return infos != null ? infos : new ArrayList<LocationInfo>();
	}

	/**
	 * 上传定位点，data为{locationList:[...]}
	 */
	public void putLocationInfo(List<LocationInfo> infos, HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("locationList", infos);
		params.putJsonData("data", map);
		// The callback is wrapped by the base scene's default response handler. Stored rows are
		// not removed here; cleanLocationInfos is a separate call.
		mProxy.post("location/save", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 清除全部本地定位点
	 */
	public synchronized void cleanLocationInfos() {
		try {
			// A delete builder with no where clause matches every row, so the whole table is
			// emptied.
			mDao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
