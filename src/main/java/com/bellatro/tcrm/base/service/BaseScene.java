/*
 * Base for service-layer classes, giving each subclass the current account, a database helper with
 * its connection, a lazily built JSON parser, and cached HTTP response handlers. updateColumnsById
 * runs transactional column updates on that connection. getIdByParseJson pulls the id field out of
 * a string response body.
 */
package com.bellatro.tcrm.base.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.HttpHelper;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.net.response.IHttpResponseHandle;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BaseScene {
	protected Account mAccount;
	protected Context mContext;
	/**
	 * 公用的数据库连接
	 */
	protected AndroidDatabaseConnection mConnection;
	private  DatabaseHelper databaseHelper;
	private  Map<HttpCallback, IHttpResponseHandle> callbackMap = new HashMap<HttpCallback, IHttpResponseHandle>();
	private JsonParser mJsonParser;
	public BaseScene(Context context) {
		mContext = context;
		mAccount = Account.getAccount(context);
		
		getDbHelper(context);
		// getDbHelper must run first, since databaseHelper stays null until then and the
		// connection is read from it.
		mConnection = databaseHelper.getAdbc();
	}
	/**
	 * 获取json解析器
	 * @return
	 */
	protected JsonParser getJsonParser(){
		if(mJsonParser == null){
			mJsonParser = new JsonParser();
		}
		return mJsonParser;
	}
    /**
     * 获取数据库
     */
    protected DatabaseHelper getDbHelper(Context context) {
        if (databaseHelper == null) {
        	databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }
	/**
	 * 获取异步回调提供的回调方法
	 * 
	 * @param callback
	 *            回调方法实现接口，为空则默认实现
	 */
	protected IHttpResponseHandle getDefaultHttpResponseHandle(
			HttpCallback callback) {
		// Handlers are cached per callback instance. A null callback is stored under the null key, so
		// the default BaseHttpCallBack and its handler are built once.
		IHttpResponseHandle handle = null;
		if (callbackMap.containsKey(callback)){
			handle = callbackMap.get(callback);
		}
		else{
			HttpHelper.ResponseHandlerBuilder builder = new HttpHelper.ResponseHandlerBuilder();
			// The key is captured before callback is replaced below; keying by the replacement
			// would miss on every later null call and build a new default handler each time.
			final HttpCallback key = callback;
			if (callback == null) {
				callback = new BaseHttpCallBack(mContext);
			}
			handle = builder.build(callback);
			callbackMap.put(key, handle);
		}
		return handle;
	}
	/**
	 * 按id更新指定的列，在事务中执行，失败时回滚
	 */
	public <D, ID, T> int updateColumnsById(Dao<D, ID> dao,
			Map<String, T> bizColumns,String id) {
		// Returns the number of rows updated, or -1 when the update or the commit throws; for
		// example, one column changed on an existing id gives 1.
		int res = -1;

		try {
			try {
				// With auto-commit off on the shared connection, the update stays pending until
				// the commit or rollback below.
				dao.setAutoCommit(mConnection, false);
				UpdateBuilder<D, ID> updateBuilder = dao
						.updateBuilder();
				//Map <key,value> 对每条数据进行修改
				
				Set<Map.Entry<String, T>> keySet = bizColumns.entrySet();
				
				for (Iterator<Map.Entry<String, T>> iterator = keySet.iterator(); iterator.hasNext();) {
					Map.Entry<String, T> entry = iterator.next();
					String column = entry.getKey();
					T value = entry.getValue();
					updateBuilder.updateColumnValue(column, value);
				}

				updateBuilder.where().eq("id", id);

				res = updateBuilder.update();

				dao.commit(mConnection);
				return res;
			} catch (SQLException e) {
				res = -1;
				// rollBack can throw SQLException too; the outer catch logs it and the method
				// returns -1.
				dao.rollBack(mConnection);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return res;
	}
	/**
	 * 网络访问后解析出数据库id的字段
	 * @param responseContent
	 * @return
	 */
	protected String getIdByParseJson(HttpResponseBaseInfo responseContent) {
		final String key = "id";
		// Expects an HttpResponseStringInfo whose data is a JSON object with an id member, e.g.
		// {"id":"a1"} gives "a1". Any other shape throws at the cast or at the JSON accessors.
		HttpResponseStringInfo httpResponseStringInfo = (HttpResponseStringInfo) responseContent;
		final String data = httpResponseStringInfo.getData();
		JsonElement e = getJsonParser().parse(data);
		return e.getAsJsonObject().get(key).getAsString();
	}
	public  AndroidDatabaseConnection getmConnection() {
		return mConnection;
	}

}
