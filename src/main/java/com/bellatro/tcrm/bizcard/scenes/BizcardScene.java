/*
 * Keeps business cards in a local ORMLite table and mirrors each change to a remote service over
 * HTTP. A photo is uploaded for recognition, and bizcardResponseSuccess turns the raw reply into a
 * BizCard stamped with the current account. Saves and deletes write locally first and contact the
 * server only if that write succeeded. Deletion has two steps: the row is first marked Delete, and
 * it is removed for real once the server confirms. Editing a card, or turning it into a customer,
 * also goes through ContactsScene, which is checked with checkCustomer and then written with
 * saveCustomer.
 */
package com.bellatro.tcrm.bizcard.scenes;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.contacts.scenes.BooleanInfo;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.HttpHelper;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseRawInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.utils.FileUtils;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BizcardScene extends BaseScene {

	private static final String TAG = BizcardScene.class.getSimpleName();
	
	/**
	 * DAO for the BizCard table, keyed by the String id; it is shared by every local read and
	 * write below.
	 */
	private Dao<BizCard, String> mDao;
	private DatabaseHelper databaseHelper;
	private JTHttpProxy mProxy;
	private Gson mGson;
	private JsonParser mParser;
	private Context mContext;

	/**
	 * A SQLException while getting the helper or DAO is only printed, so construction still
	 * finishes without a DAO.
	 */
	public BizcardScene(Context context) {
		super(context);
		mContext = context;
		mGson = new Gson();
		mParser = new JsonParser();
		mProxy = new JTHttpProxy(context);
		try {
			databaseHelper = getDbHelper(context);
			mDao = databaseHelper.getDAO(BizCard.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the image bytes to a file, then posts it as the multipart field cardFile to
	 * businesscard/analyzeCard. The callback is expected to pass its response to
	 * bizcardResponseSuccess.
	 */
	public void analyzeBizcard(byte[] data, HttpCallback callback) throws UnsupportedEncodingException {

		JTHttpRequestParams params = new JTHttpRequestParams();

		// The same "temp" and "1" arguments are passed on every call. Only the uid changes, and it
		// is read from Account.getAccount rather than mAccount.
		String tempPath = ImageManager.getPhotoPath(mContext, "temp", Account.getAccount(mContext).getUid(), "1");
		File file = FileUtils.byte2File(data, tempPath);
		
		params.put("cardFile", file);
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		
		HttpHelper.ResponseHandlerBuilder builder = new HttpHelper.ResponseHandlerBuilder();
		// Raw build type makes the handler deliver the undecoded body, which
		// bizcardResponseSuccess casts to HttpResponseRawInfo.
		builder.setBuildType(HttpHelper.BuildType.BUILD_TYPE_RAW);
		
		mProxy.post("businesscard/analyzeCard", params, builder.build(callback));

	}
	
	@SuppressWarnings({"unused"})
	public BizCard bizcardResponseSuccess(HttpResponseBaseInfo responseContent, String bizcardId) {
		HttpResponseRawInfo responseRaw = (HttpResponseRawInfo) responseContent;
		byte[] data = responseRaw.getRaw();
		BizCard bizcard = null;

		try {
			String resultJson = new String(data,"UTF-8");
			Logger.e(TAG, resultJson+"");
			JsonElement jsonElement = mParser.parse(resultJson);
			// JsonObject.get returns null when the member is absent, which skips straight to the
			// empty-card fallback.
			jsonElement = jsonElement.getAsJsonObject().get("data");

			if (jsonElement != null) {
				
				JsonObject datasJo = jsonElement.getAsJsonObject();
				
				// 获取名片地址
				String cardUrl = datasJo.get("cardUrl").getAsString();
				// 获取名片识别元素
				JsonObject cardResultJo = datasJo.getAsJsonObject("cardResult");
				// 如果名片识别结果对象存在, 则获取名片Bean
				if (cardResultJo != null) {
					Logger.v(TAG, cardResultJo.toString());
					bizcard = mGson.fromJson(cardResultJo, BizCard.class);
					if (bizcard != null) bizcard.setCardPic(cardUrl);
				}
				// Status 1 is set only when Gson produced an object.
				if (bizcard != null) bizcard.setRecognitionStatus(1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (bizcard == null) {
			bizcard = new BizCard();
			bizcard.setRecognitionStatus(0);
		}
		// These fields are set after the fallback, so they are present even when recognition
		// failed.
		bizcard.id = bizcardId;
		bizcard.uid = mAccount.getUid();
		bizcard.companyId = mAccount.getCompanyId();
		bizcard.syncState = SyncState.Add.getRemark();
		return bizcard;
	}

	/**
	 * 保存名片, 新增和编辑都走这个方法
	 * @param isUpdate 是否是更新, true(更新名片) false(新增名片) 
	 * */
	public boolean saveBizcard(BizCard bizcard, HttpCallback callback, boolean isUpdate) {

		//保存本地名片
		boolean success = saveToLocal(bizcard, isUpdate);
		
		// Remote save, customer sync and bus events all depend on the local write. A failed DB
		// write sends nothing and returns false.
		if(success){
			//保存远程名片
			saveToRemote(bizcard, callback, isUpdate);
			// For an edit, the customer linked by card id is rewritten from the card. An add posts
			// only the add event.
			if (isUpdate) {
				// 如果是编辑, 同时更新对应的客户
				ContactsScene contactsScene = ContactsScene.getInstance(mContext);
				Customer customer = contactsScene.queryCustomersByCardId(bizcard.id);
				// A card that was never saved as a customer has no customer to rewrite.
				if (customer != null) {
					customer = BizCard.convertToCustomer(bizcard, customer);
					updateCustomer(customer);
				}
				// The event objects are shared statics: their data field is overwritten before
				// each post.
				BusEvent.Bizcard_Edit_Event.data = bizcard;
				NoteApplication.bus.post(BusEvent.Bizcard_Edit_Event);
			} else {
				BusEvent.Bizcard_Add_Event.data = bizcard;
				NoteApplication.bus.post(BusEvent.Bizcard_Add_Event);
			}
		}
		
		return success;
	}

	/**
	 * 更新客户
	 * */
	private void updateCustomer(Customer customer) {

			// The creation time is kept, and the customer is queued as an update.
			customer.syncState = SyncState.Update.getRemark(); //客户同步状态
			customer.updateTime = System.currentTimeMillis(); //客户更新时间
			
			final ContactsScene contactsScene = ContactsScene.getInstance(mContext);
			
			// The customer is saved only when the check returns retCode 1. The parsed count does
			// not change what happens next. getData must be a decimal integer string for parseInt,
			// and false is passed to saveCustomer here.
			contactsScene.checkCustomer(customer, new HttpCallbackAdapter() {
				
				@Override
				public void onHttpSuccess(int requestId,
						HttpResponseBaseInfo responseContent) {
					super.onHttpSuccess(requestId, responseContent);
					
					HttpResponseStringInfo resultData = (HttpResponseStringInfo) responseContent;
					if (resultData.getRetCode() == 1) {
						int customerCount = Integer.parseInt(resultData.getData());
						
						if (customerCount > 0) {
							// 客户已经存在
						}
						
						contactsScene.saveCustomer(customer, false, new HttpCallbackAdapter());
					}
				}
			});
			
	}

	/**
	 * An update writes the card as given, so uid and companyId must already be on it. A create
	 * stamps them from the account first. Any exception leaves count at 0, so the method returns
	 * false.
	 */
	private boolean saveToLocal(BizCard bizcard, boolean isUpdate) {
		int count = 0;
		try {
			if (isUpdate) {
				Logger.v(TAG, bizcard.toString());
				count = mDao.update(bizcard);
			} else {
				bizcard.companyId = mAccount.getCompanyId();
				bizcard.uid = mAccount.getUid();
				count = mDao.create(bizcard);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count > 0;
	}
	
	/**
	 * The only difference between add and edit is the endpoint. Both send the same parameter set.
	 */
	private void saveToRemote(BizCard bizcard, HttpCallback callback, boolean isUpdate) {

		JTHttpRequestParams params = getRequestParams(bizcard);
		String url = "businesscard/insert";
		if (isUpdate) url = "businesscard/update";
		mProxy.post(url, params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * uid and token go as plain fields, and the card goes as a map under "businesscard" through
	 * putJsonData. Several keys differ from the getters: getEmailAddress goes to email1 and
	 * getCardPic to cardurl. Times are turned into strings with + "", so 1500 becomes "1500".
	 */
	private JTHttpRequestParams getRequestParams(BizCard bizcard) {
		
		JTHttpRequestParams params = new JTHttpRequestParams();

		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());

		Map<String, String> json = new HashMap<String, String>();

		json.put("id", bizcard.id);
		json.put("companyId", bizcard.companyId);
		json.put("createtime", bizcard.createTime + "");
		json.put("updatetime", bizcard.updateTime + "");

		json.put("qq", bizcard.getQQ());
		json.put("job", bizcard.getJob());
		json.put("fax", bizcard.getFaxPhone());
		json.put("email2", bizcard.getEmail2nd());
		json.put("email3", bizcard.getEmail3rd());
		json.put("company", bizcard.getCompany());
		json.put("birthday", bizcard.getBirthday());
		json.put("homepage", bizcard.getHomePage());
		json.put("chName", bizcard.getChineseName());
		json.put("enName", bizcard.getEnglishName());
		json.put("email1", bizcard.getEmailAddress());
		json.put("homephone", bizcard.getHomePhone());
		json.put("department", bizcard.getDepartment());
		json.put("mobilephone", bizcard.getMobilePhone());
		json.put("officephone", bizcard.getOfficePhone());
		json.put("otherphone1st", bizcard.getOtherPhone1st());
		json.put("otherphone2nd", bizcard.getOtherPhone2nd());
		json.put("otherphone3rd", bizcard.getOtherPhone3rd());
		json.put("companyaddress", bizcard.getCompanyAddress());
		json.put("companywebsite", bizcard.getCompanyWebsite());
		json.put("cardurl", bizcard.getCardPic());

		params.putJsonData("businesscard", json);

		return params;
	}

	/**
	 * Turns the card into a new customer with Add state and equal create and update times. The
	 * value returned is whatever the BooleanInfo holds when checkCustomer returns. It is set only
	 * inside that callback's onHttpSuccess.
	 */
	public boolean saveToCustomer(BizCard card, Dict dict) {

		final BooleanInfo success = new BooleanInfo();
		
		Customer customer = BizCard.convertToCustomer(card, dict);
		
		customer.syncState = SyncState.Add.getRemark(); //客户同步状态
		customer.createTime = customer.updateTime = System.currentTimeMillis(); //客户创建更新时间
		
		final ContactsScene contactsScene = ContactsScene.getInstance(mContext);
		
		contactsScene.checkCustomer(customer, new HttpCallbackAdapter() {
			
			@Override
			public void onHttpSuccess(int requestId,
					HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				
				HttpResponseStringInfo resultData = (HttpResponseStringInfo) responseContent;
				if (resultData.getRetCode() == 1) {
					int customerCount = Integer.parseInt(resultData.getData());
					
					if (customerCount > 0) {
						// 客户已经存在
					}
					
					// true is passed here, unlike the edit path. On success the response goes to
					// addCustomerSuccess; a failure does nothing.
					boolean customerSuccess = contactsScene.saveCustomer(customer, true, new HttpCallbackAdapter(){
						@Override
						public void onHttpSuccess(int requestId,
								HttpResponseBaseInfo responseContent) {
							
							contactsScene.addCustomerSuccess(responseContent);
						}
						
						@Override
						public void onHttpFailtrue(int requestId, Throwable error,
								HttpResponseBaseInfo responseContent) {
							
						}
					});
					
					success.setSuccess(customerSuccess);
					
					// These changes are made only to the in-memory card. Nothing here writes it
					// back to the DAO.
					if (success.isSuccess()) {
						card.setCustomer(true); // 转为客户成功, 设置为客户
						card.syncState = SyncState.Update.getRemark();
						card.updateTime = System.currentTimeMillis();
					}
				}
			}
		});
		
		return success.isSuccess();
	}
	
	// 名片增删改查

	/**
	 * 添加名片
	 */
	public void addBizcard(BizCard card) {
		// Inserts the card, or updates the row with the same id. An SQLException is printed, and
		// the caller cannot tell it happened.
		try {
			mDao.createOrUpdate(card);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新名片
	 */
	public int updateBizcard(BizCard card){
		// -1 means the update threw. Autocommit is turned off so the update can be committed or
		// rolled back on the inherited connection.
		int count = -1;
		try {
			mDao.setAutoCommit(mConnection, false);
			count = mDao.update(card);
			mDao.commit(mConnection);
		} catch (SQLException e) {
			try {
				mDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
				Logger.d(TAG, "updateBizcard rollBack fails");
			}
		}
		return count;
	}

	/**
	 * Each map entry becomes a SET column = value on the row whose id matches. For example,
	 * {"syncState": s, "updateTime": t} sets two columns on that row. Keys must be database column
	 * names.
	 */
	public <T> int updateBizCardColumnsById(Map<String,T> bizCardColumns,String id){
		int count = -1;
		try {
			mDao.setAutoCommit(mConnection, false);
			UpdateBuilder<BizCard, String> builder = mDao.updateBuilder();
			Set<Map.Entry<String,T>> keySet= bizCardColumns.entrySet();
			Iterator<Map.Entry<String,T>> iterator= keySet.iterator();
			while(iterator.hasNext()){
				Map.Entry<String, T> entry = iterator.next();
				String column = entry.getKey();
				T value = entry.getValue();
				builder.updateColumnValue(column, value);
			}
			builder.where().eq("id", id);
			count = builder.update();
			mDao.commit(mConnection);
		} catch (SQLException e) {
			try {
				mDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
				Logger.d(TAG, "updateBizcard rollBack fails");
			}
		}
		return count;
	}
	
	/** 删除名片 */
	public boolean deleteBizcard(String id, HttpCallback callback){
		// A failed local mark skips the server call entirely.
		boolean success = deleteBizcardToLocal(id);
		if(success){
			deleteBizcardToRamote(id, callback);
		}
		return success;
	}
		
	private boolean deleteBizcardToLocal(String id){
		final Map<String, Object> columns = new HashMap<String,Object>();
		// This is a soft delete. The row stays, but queryValidBizcard and getBizcardCount skip it
		// because of its Delete state.
		columns.put("syncState", SyncState.Delete.getRemark());
		columns.put("updateTime", System.currentTimeMillis());
		int count = super.updateColumnsById(mDao, columns, id);
		return count > 0;
	}
	
	private void deleteBizcardToRamote(String id, HttpCallback callback){
		
		JTHttpRequestParams params = new JTHttpRequestParams();
		
		params.put("id",  id);
		params.put("uid", mAccount.getUid());
		params.put("token",mAccount.getToken());
		
		mProxy.post("businesscard/delete", params, getDefaultHttpResponseHandle(callback));
	}
	
	/**
	 * Called after the server confirms a delete. The id is parsed from the response and the row is
	 * then removed for real.
	 */
	public void deleteBizcradSuccess(HttpResponseBaseInfo responseContent){
		
		String id = getIdByParseJson(responseContent);
		
		deleteBizcardById(id);
	}

	/**
	 * A true delete from the table. count stays 0 on failure, and that skips the photo removal.
	 * The card image file under "businessCard" is deleted only when a row was removed. Failing to
	 * delete the file does not change the true result.
	 */
	public boolean deleteBizcardById(String id) {
		int count = 0;
		try {
			mDao.setAutoCommit(mConnection, false);
			count = mDao.deleteById(id);
			mDao.commit(mConnection);
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				mDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
				Logger.d(TAG, "deleteBizcardById rollBack fails");
			}
		}
		if (count > 0) {
			String bizcardPath = ImageManager.getPhotoPath(mContext, "businessCard", mAccount.getUid(), id);
			File bizcardFile = new File(bizcardPath);
			if(bizcardFile.exists())
				try {
					FileUtils.delete(bizcardFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查询我的所有有效名片
	 * @throws SQLException
	 */
	public List<BizCard> queryValidBizcard() throws SQLException {

		// Returns only the current user's cards that are not marked Delete.
		QueryBuilder<BizCard, String> builder = mDao.queryBuilder();
		
		builder.where().eq("uid", mAccount.getUid()).and()
				.ne("syncState", SyncState.Delete.getRemark());

		Logger.d(TAG, builder.prepareStatementString());

		// 查询结果对象的集合
		List<BizCard> bizcards = builder.query();

		// isCustomer is not stored in the query result. It is set true by matching each card id
		// against every customer's nameCardId. Cards with no match are left as loaded.
		ContactsScene cs = ContactsScene.getInstance(mContext);

		List<Customer> customers = cs.getCustomerList();
		// isCustomer 特定数据
		for (BizCard bizCard : bizcards) {
			String id = bizCard.id; //当前名片id
			if (!TextUtils.isEmpty(id) && customers != null && customers.size() > 0) {
				for (Customer customer : customers) {
					if (!TextUtils.isEmpty(id) && id.equals(customer.nameCardId)) {
						bizCard.setCustomer(true);
					}
				}
			}
		}
		return bizcards;
	}
	
	/**
	 * Uses the same filter as queryValidBizcard. Returns 0 on a SQLException.
	 */
	public long getBizcardCount(){
		long count = 0;
		QueryBuilder<BizCard,String> builder = mDao.queryBuilder();
		try {
			count = builder.where().eq("uid", mAccount.getUid()).and()
					.ne("syncState", SyncState.Delete.getRemark()).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * No syncState filter, so soft-deleted cards are included. Returns null on a SQLException.
	 */
	public List<BizCard> queryAllBizcard(){
		List<BizCard> bizcards = null;
		QueryBuilder<BizCard,String> builder = mDao.queryBuilder();

		try {
			builder.where().eq("uid", mAccount.getUid());
			PreparedQuery<BizCard> preparedQuery = builder.prepare();
			bizcards = mDao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bizcards;
	}
}
