/*
 * Singleton store for the contacts module that opens one ORMLite DAO per entity at construction
 * and mixes local queries with server posts. Local reads are scoped to the current account's uid,
 * and most skip rows whose syncState is Delete, so rows marked for deletion vanish from lists
 * before the server confirms. Most writes save or mark locally, post through post(), then let a
 * success handler such as addCustomerSuccess apply the server's returned id to the local row.
 * Department tree queries go to PermissionScene. SQL errors are printed and turn into empty lists,
 * null, false or 0.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.contacts.customermap.model.CustomerGroup;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.FirmType;
import com.bellatro.tcrm.net.DataCallback;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionBaseScene;
import com.bellatro.tcrm.permission.scene.PermissionScene;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 通讯录：联系人、企业、联系人类型、客户状态、公海线索、日报评论、通话统计、团队成员与部门的本地存取，
 * 以及它们的服务器请求。团队成员的部门树不按数据权限过滤（按权限过滤见PermissionScene）。
 */
public class ContactsScene extends PermissionBaseScene {

	private static final String TAG = ContactsScene.class.getSimpleName();

	/**
	 * Created lazily by getInstance and then kept in this static field.
	 */
	private static ContactsScene instance;

	private JTHttpProxy mProxy;
	private Dao<Customer, String> customerDao;
	private Dao<Firm, String> firmDao;
	private Dao<FirmType, String> firmTypeDao;
	private Dao<CompanyType, String> companyTypeDao;
	private Dao<Opportunity, String> opportunityDao;
	private Dao<Comment, String> commentDao;
	private Dao<StatisticalPhoneInfo, String> statisticalPhoneDao;

	/** 获取单例实例 */
	public static synchronized ContactsScene getInstance(Context context) {
		// The method is synchronized, so two threads cannot each build an instance. The
		// application context is kept, so the singleton does not hold on to an Activity passed in.
		if (instance == null) {
			instance = new ContactsScene(context.getApplicationContext());
		}
		return instance;
	}

	private ContactsScene(Context context) {
		super(context);
		mProxy = new JTHttpProxy(context);
		// A SQLException is printed and not rethrown, so the instance is still created; any DAO
		// not reached stays null.
		try {
			customerDao = mHelper.getDAO(Customer.class);
			firmDao = mHelper.getDAO(Firm.class);
			firmTypeDao = mHelper.getDAO(FirmType.class);
			companyTypeDao = mHelper.getDAO(CompanyType.class);
			opportunityDao = mHelper.getDAO(Opportunity.class);
			commentDao = mHelper.getDAO(Comment.class);
			statisticalPhoneDao = mHelper.getDAO(StatisticalPhoneInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every request carries the current account's token and uid at the top level.
	 */
	private JTHttpRequestParams getParams() {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		return params;
	}

	/**
	 * The payload goes under the single data key, beside token and uid. The callback is wrapped by
	 * getDefaultHttpResponseHandle before the proxy posts.
	 */
	private void post(String url, Map<String, ?> data, HttpCallback callback) {
		JTHttpRequestParams params = getParams();
		params.putJsonData("data", data);
		mProxy.post(url, params, getDefaultHttpResponseHandle(callback));
	}

	/////////////////////////// 联系人 ///////////////////////////

	/**
	 * 当前用户未删除的联系人
	 */
	public List<Customer> queryCustomers() {
		List<Customer> customers = null;
		try {
			QueryBuilder<Customer, String> builder = customerDao.queryBuilder();
			// Rows marked Delete by delContact are hidden while they wait for the server, so lists
			// drop them at once.
			builder.where().eq("uid", mAccount.getUid()).and().ne("syncState", SyncState.Delete.getRemark());
			// Descending, so the newest come first.
			builder.orderBy("createTime", false);
			customers = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null only after a SQLException, so callers always get a list.
		if (customers == null) {
			customers = new ArrayList<Customer>();
		}
		return customers;
	}

	/**
	 * 当前用户所有的联系人，包括已标记删除、等待同步的
	 */
	public List<Customer> queryAllCustomers() {
		try {
			// No syncState filter, so rows marked Delete are included.
			return customerDao.queryBuilder().where().eq("uid", mAccount.getUid()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<Customer>();
	}

	/**
	 * 本地联系人列表（未删除的）
	 */
	public List<Customer> getCustomerList() {
		// Same result as queryCustomers.
		return queryCustomers();
	}

	public Customer queryCustomersById(String id) {
		Customer customer = null;
		if (id == null) return null; // callers pass an extra that may be absent
		try {
			// queryForId returns null when no row has this id.
			customer = customerDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return customer;
	}

	public List<Customer> queryCustomersByFirmId(String firmId) {
		try {
			// Scoped to the current uid and hiding Delete rows like queryCustomers, but in no set
			// order.
			return customerDao.queryBuilder().where().eq("uid", mAccount.getUid()).and()
					.ne("syncState", SyncState.Delete.getRemark()).and().eq("firmId", firmId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<Customer>();
	}

	/**
	 * 由名片转成的联系人，没有时返回null
	 */
	public Customer queryCustomersByCardId(String cardId) {
		Customer customer = null;
		try {
			// Not scoped to uid or syncState; if several rows share the card id, the first match
			// is returned.
			customer = customerDao.queryBuilder().where().eq("biz_card_id", cardId).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return customer;
	}

	/**
	 * 按号码查联系人，params[0]为用户id，params[1]为号码，任一电话字段相同即算
	 */
	public List<Customer> queryCustomersByPhoneNum(String[] params) {
		// params must have at least two entries. The number must equal one of six phone columns
		// exactly: 13800000000 stored as officePhone matches, while +8613800000000 does not.
		List<Customer> customers = null;
		try {
			String phone = params[1];
			Where<Customer, String> where = customerDao.queryBuilder().where();
			where.and(where.eq("uid", params[0]), where.ne("syncState", SyncState.Delete.getRemark()),
					where.or(where.eq("mobilePhone", phone), where.eq("officePhone", phone),
							where.eq("homePhone", phone), where.eq("otherPhone1st", phone),
							where.eq("otherPhone2nd", phone), where.eq("otherPhone3rd", phone)));
			customers = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (customers == null) {
			customers = new ArrayList<Customer>();
		}
		return customers;
	}

	/**
	 * 某个城市里有坐标的联系人
	 */
	public List<Customer> queryCustomersByCity(String province, String city) {
		List<Customer> customers = null;
		try {
			// Latitude is checked for both null and the empty string, because either means the
			// contact has no coordinates.
			Where<Customer, String> where = customerDao.queryBuilder().where();
			where.and(where.eq("uid", mAccount.getUid()), where.ne("syncState", SyncState.Delete.getRemark()),
					where.eq("city", city), where.isNotNull("latitude"), where.ne("latitude", ""));
			customers = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (customers == null) {
			customers = new ArrayList<Customer>();
		}
		// Province is filtered in memory after the query: rows with a different province are
		// dropped, and rows with an empty province stay. With province A and city X, contacts in
		// A/X and in an empty province with city X remain, while B/X is removed. An empty province
		// argument keeps all of X.
		if (!TextUtils.isEmpty(province)) {
			List<Customer> others = new ArrayList<Customer>();
			for (Customer c : customers) {
				if (!TextUtils.isEmpty(c.province) && !province.equals(c.province)) {
					others.add(c);
				}
			}
			customers.removeAll(others);
		}
		return customers;
	}

	/**
	 * 地图上按名称、公司、手机搜索有坐标的联系人
	 */
	public List<Customer> queryMapCustomersByKey(String key) {
		List<Customer> customers = null;
		try {
			// Wrapped in % for a substring match. A % or _ typed in the key also acts as a LIKE
			// wildcard, and an empty key matches every contact with coordinates.
			String like = "%" + key + "%";
			Where<Customer, String> where = customerDao.queryBuilder().where();
			where.and(where.eq("uid", mAccount.getUid()), where.ne("syncState", SyncState.Delete.getRemark()),
					where.isNotNull("latitude"), where.ne("latitude", ""),
					where.or(where.like("chineseName", like), where.like("company", like),
							where.like("mobilePhone", like)));
			customers = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (customers == null) {
			customers = new ArrayList<Customer>();
		}
		return customers;
	}

	/**
	 * 按城市统计有坐标的联系人
	 */
	public List<CustomerGroup> queryContactsGroups() {
		// Uses the same coordinate conditions as queryCustomersByCity, grouped by province and
		// city, so one city name under two provinces gives two groups.
		return queryCityGroups("SELECT province, city, COUNT(*) FROM t_customer WHERE uid = ? AND syncState <> ?"
				+ " AND city IS NOT NULL AND city <> '' AND latitude IS NOT NULL AND latitude <> ''"
				+ " GROUP BY province, city", customerDao);
	}

	/**
	 * The SQL must take the uid and then the Delete remark as its two ? arguments, and must select
	 * province, city and a count in that order. Raw rows come back as strings, so the count is
	 * parsed. On any exception, the groups read so far are returned.
	 */
	private List<CustomerGroup> queryCityGroups(String sql, Dao<?, String> dao) {
		List<CustomerGroup> groups = new ArrayList<CustomerGroup>();
		try {
			GenericRawResults<String[]> results = dao.queryRaw(sql, mAccount.getUid(),
					String.valueOf(SyncState.Delete.getRemark()));
			for (String[] row : results) {
				groups.add(new CustomerGroup(row[0], row[1], Integer.parseInt(row[2])));
			}
			results.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groups;
	}

	/**
	 * Add and update are the same createOrUpdate; neither touches syncState or the server.
	 */
	public void addCustomer(Customer customer) {
		save(customerDao, customer);
	}

	public void updateCustomer(Customer customer) {
		save(customerDao, customer);
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has this id; delContact relies on
	 * that count.
	 */
	public <T> int updateCustomerColumnsById(Map<String, T> columns, String id) {
		return updateColumnsById(customerDao, columns, id);
	}

	public void deleteCustomerListByIds(List<String> ids) {
		deleteByIds(customerDao, ids);
	}

	public boolean delCustomerById(String id) {
		return deleteById(customerDao, id);
	}

	/**
	 * Hard delete of every contact of the firm, whatever its uid or syncState; nothing is sent to
	 * the server.
	 */
	public int delCustomerByFirmId(String firmId) {
		int count = 0;
		try {
			DeleteBuilder<Customer, String> builder = customerDao.deleteBuilder();
			builder.where().eq("firmId", firmId);
			count = builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 保存联系人：先存本地，再提交服务器（新建v11/customer/save，修改v11/customer/update），并通知列表
	 * @return 本地是否保存成功
	 */
	public boolean saveCustomer(Customer customer, boolean isNew, HttpCallback callback) {
		// A missing uid or companyId is filled from the current account before both the local save
		// and the request use them.
		if (TextUtils.isEmpty(customer.uid)) {
			customer.uid = mAccount.getUid();
		}
		if (TextUtils.isEmpty(customer.companyId)) {
			customer.companyId = mAccount.getCompanyId();
		}
		boolean success = saveCustomerToLocal(customer);
		// The request goes out whatever the local result was; the return value and the bus events
		// reflect the local save only.
		post(isNew ? "v11/customer/save" : "v11/customer/update", getCustomerParams(customer), callback);
		if (success) {
			if (isNew) {
				// data is a field on a shared event object, so it is set just before posting for
				// subscribers to read.
				BusEvent.Customer_Add_Event.data = customer;
				NoteApplication.bus.post(BusEvent.Customer_Add_Event);
			} else {
				BusEvent.Customer_Edit_Event.data = customer;
				NoteApplication.bus.post(BusEvent.Customer_Edit_Event);
			}
		}
		return success;
	}

	private boolean saveCustomerToLocal(Customer customer) {
		Dao.CreateOrUpdateStatus status = null;
		try {
			// createOrUpdate inserts or updates by id. A change count of 0 or an exception both
			// give false.
			status = customerDao.createOrUpdate(customer);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status != null && status.getNumLinesChanged() > 0;
	}

	/**
	 * 服务器保存成功，按返回的id标为已同步
	 */
	public void addCustomerSuccess(HttpResponseBaseInfo responseContent) {
		if (responseContent.isSuccess()) {
			// The id comes from the response, not from a local object, so only the row the server
			// echoes is marked Synced. A failed response leaves the row as it is.
			String id = getIdByParseJson(responseContent);
			Map<String, Object> columns = new HashMap<String, Object>();
			columns.put("syncState", SyncState.Synced.getRemark());
			updateCustomerColumnsById(columns, id);
		}
	}

	/**
	 * 领取公海线索后，保存服务器返回的联系人
	 */
	public void saveCustomerFromOpp(Customer customer) {
		// Local only: no request is sent, because the contact came from the server.
		if (saveCustomerToLocal(customer)) {
			BusEvent.Customer_Add_Event.data = customer;
			NoteApplication.bus.post(BusEvent.Customer_Add_Event);
		}
	}

	/**
	 * 把手机通讯录里的联系人加入客户
	 */
	public boolean addContactToCustomer(Contact contact, Dict dict) {
		Customer customer = new Customer();
		// The new contact gets a fresh UUID, the Add state and equal create and update times. The
		// callback marks it Synced once the server accepts it.
		customer.id = StringUtils.getUUID();
		customer.uid = mAccount.getUid();
		customer.companyId = mAccount.getCompanyId();
		customer.chineseName = contact.displayName;
		customer.setMobilePhone(contact.phone);
		customer.setEmail1st(contact.email);
		customer.contactId = contact.id;
		// A null dict leaves groupId unset.
		if (dict != null) {
			customer.groupId = dict.id;
		}
		customer.syncState = SyncState.Add.getRemark();
		customer.createTime = customer.updateTime = System.currentTimeMillis();
		return saveCustomer(customer, true, new HttpCallbackAdapter() {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				addCustomerSuccess(responseContent);
			}
		});
	}

	/**
	 * 删除联系人：本地先标为删除，再提交服务器，服务器确认后由deleteCustomerSuccess删除本地记录
	 */
	public boolean delContact(Customer customer, HttpCallback callback) {
		Map<String, Object> columns = new HashMap<String, Object>();
		columns.put("syncState", SyncState.Delete.getRemark());
		columns.put("updateTime", System.currentTimeMillis());
		// Soft delete first: the row stays, with Delete state and a new updateTime, so it is
		// hidden locally until deleteCustomerSuccess removes it.
		int count = updateCustomerColumnsById(columns, customer.id);
		// No request is sent when no local row matched the id.
		if (count > 0) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("id", customer.id);
			post("v11/customer/delete", data, callback);
		}
		return count > 0;
	}

	public void deleteCustomerSuccess(HttpResponseBaseInfo responseContent) {
		if (responseContent.isSuccess()) {
			// Hard delete by the id the server returns.
			delCustomerById(getIdByParseJson(responseContent));
		}
	}

	/**
	 * 保存前检查服务器上是否已有相同的联系人，返回重复的数量
	 */
	public void checkCustomer(Customer customer, HttpCallback callback) {
		// Sends the same payload as saveCustomer.
		post("v11/customer/checkCustomer", getCustomerParams(customer), callback);
	}

	/**
	 * 保存前检查能否存入，返回{state, result}：0可直接保存，1、2需要用户确认
	 */
	public void getCheckInsert(Customer customer, HttpCallback callback) {
		post("v11/customer/checkInsert", getCustomerParams(customer), callback);
	}

	public void getCustomerFromRemoteById(String id, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", id);
		post("v11/customer/getCustomerById", data, callback);
	}

	/**
	 * 查询某个团队成员的联系人
	 */
	public void getContactFromRemoteById(String memberId, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("teamUserId", memberId);
		post("v11/customer/getCustomersByUid", data, callback);
	}

	public ArrayList<Customer> getCustomerSuccess(HttpResponseBaseInfo responseContent) {
		ArrayList<Customer> customers = null;
		if (responseContent.isSuccess()) {
			// The cast assumes the response handler produced an HttpResponseStringInfo; data is
			// read as a JSON array of customers.
			String data = ((HttpResponseStringInfo) responseContent).getData();
			customers = new Gson().fromJson(data, new TypeToken<ArrayList<Customer>>() {
			}.getType());
		}
		// Gson returns null for empty or null data, and a failed response skips parsing, so both
		// cases end as an empty list.
		if (customers == null) {
			customers = new ArrayList<Customer>();
		}
		return customers;
	}

	/**
	 * 查询商机关联的联系人（共享商机）
	 */
	public void getCustomersFromRemoteByBizId(String bizId, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("businessId", bizId);
		post("v11/customer/getCustomersByBizId", data, callback);
	}

	/**
	 * 把联系人转给另一个成员
	 */
	public void changeCustomer(String memberId, String customerId, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", customerId);
		data.put("toUid", memberId);
		post("v11/customer/change", data, callback);
	}

	/**
	 * 到了回归时间的联系人退回公海，返回联系人id
	 */
	public void regressCustomer(String id, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", id);
		post("v11/customer/regress", data, callback);
	}

	/**
	 * 识别名片图片
	 */
	public void analyzeBizcard(byte[] data, HttpCallback callback) throws UnsupportedEncodingException {
		// A new BizcardScene is created on each call and does the work.
		new BizcardScene(mContext).analyzeBizcard(data, callback);
	}

	/**
	 * Field names are mapped to the server's keys here: chineseName becomes chName, and nameCardId
	 * becomes businesscardid. A new contact field reaches the server only once it is added to this
	 * map. Null values are put as they are.
	 */
	private Map<String, Object> getCustomerParams(Customer c) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("id", c.id);
		data.put("uid", c.uid);
		data.put("companyId", c.companyId);
		data.put("createTime", c.createTime);
		data.put("updateTime", c.updateTime);
		data.put("chName", c.chineseName);
		data.put("enName", c.getEnglishName());
		data.put("company", c.company);
		data.put("department", c.getDepartment());
		data.put("job", c.getJob());
		data.put("mobilephone", c.getMobilePhone());
		data.put("officephone", c.getOfficePhone());
		data.put("homephone", c.getHomePhone());
		data.put("fax", c.getFaxPhone());
		data.put("otherphone1st", c.getOtherPhone1st());
		data.put("otherphone2nd", c.getOtherPhone2nd());
		data.put("otherphone3rd", c.getOtherPhone3rd());
		data.put("email1", c.getEmail1st());
		data.put("email2", c.getEmail2nd());
		data.put("email3", c.getEmail3rd());
		data.put("companywebsite", c.getCompanyWebsite());
		data.put("companyaddress", c.getCompanyAddress());
		data.put("companyAddressDetail", c.companyAddressDetail);
		data.put("birthday", c.getBirthday());
		data.put("remark", c.getRemark());
		data.put("avatarurl", c.getAvatarurl());
		data.put("cardPicUrl", c.cardPic);
		data.put("businesscardid", c.nameCardId);
		data.put("contactId", c.contactId);
		data.put("extField", c.extField);
		data.put("customerFrom", c.customerFrom);
		data.put("groupId", c.groupId);
		data.put("sex", c.sex);
		data.put("province", c.province);
		data.put("country", c.country);
		data.put("city", c.city);
		data.put("homepage", c.homepage);
		data.put("qq", c.qq);
		data.put("latitude", c.latitude);
		data.put("longitude", c.longitude);
		data.put("firmId", c.firmId);
		data.put("firmName", c.firmName);
		data.put("customerTypeId", c.customerTypeId);
		data.put("important", c.important);
		data.put("isBackups", c.isBackups);
		return data;
	}

	/////////////////////////// 企业 ///////////////////////////

	/**
	 * 当前用户所有的企业
	 */
	public List<Firm> queryAllFirm() {
		try {
			// Includes rows marked Delete.
			return firmDao.queryBuilder().where().eq("uid", mAccount.getUid()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<Firm>();
	}

	/**
	 * 当前用户未删除的企业
	 */
	public List<Firm> queryFirms() {
		try {
			return firmDao.queryBuilder().where().eq("uid", mAccount.getUid()).and()
					.ne("syncState", SyncState.Delete.getRemark()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<Firm>();
	}

	/**
	 * 已成交的企业
	 */
	public List<Firm> queryAllFirmIsdeal() {
		try {
			// Deal firms only: isdeal must be exactly 1.
			return firmDao.queryBuilder().where().eq("uid", mAccount.getUid()).and()
					.ne("syncState", SyncState.Delete.getRemark()).and().eq("isdeal", 1).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<Firm>();
	}

	/**
	 * 按客户状态筛选企业，ids为逗号分隔的状态id，企业需具有其中每一个状态
	 */
	public List<Firm> queryFirmsByFirmTypeId(String ids) {
		// A firm matches only if its comma-separated firmStatus contains every requested id, in
		// any order. For example, ids "a,b" match the status "b,c,a" but not "a,c". Firms with an
		// empty status never match.
		List<Firm> result = new ArrayList<Firm>();
		List<String> typeIds = Arrays.asList(ids.split(","));
		for (Firm firm : queryFirms()) {
			if (!TextUtils.isEmpty(firm.getFirmStatus())
					&& Arrays.asList(firm.getFirmStatus().split(",")).containsAll(typeIds)) {
				result.add(firm);
			}
		}
		return result;
	}

	/**
	 * 按id查询企业，本地没有时返回空的企业对象（id为空）
	 */
	public Firm queryFirmById(String id) {
		// A null id or a SQLException also ends in the empty Firm, so the result is never null.
		Firm firm = null;
		try {
			if (id != null) {
				firm = firmDao.queryForId(id);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (firm == null) {
			firm = new Firm();
		}
		return firm;
	}

	/**
	 * 某个城市里有坐标的企业
	 */
	public List<Firm> queryFirmByCity(String province, String city) {
		List<Firm> firms = null;
		try {
			// Same query and in-memory province rule as queryCustomersByCity, but on the firm
			// table.
			Where<Firm, String> where = firmDao.queryBuilder().where();
			where.and(where.eq("uid", mAccount.getUid()), where.ne("syncState", SyncState.Delete.getRemark()),
					where.eq("city", city), where.isNotNull("latitude"), where.ne("latitude", ""));
			firms = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (firms == null) {
			firms = new ArrayList<Firm>();
		}
		if (!TextUtils.isEmpty(province)) {
			List<Firm> others = new ArrayList<Firm>();
			for (Firm f : firms) {
				if (!TextUtils.isEmpty(f.getProvince()) && !province.equals(f.getProvince())) {
					others.add(f);
				}
			}
			firms.removeAll(others);
		}
		return firms;
	}

	/**
	 * 地图上按名称、地址搜索有坐标的企业
	 */
	public List<Firm> queryMapFirmByKey(String key) {
		List<Firm> firms = null;
		try {
			// Matches company_name or company_address as a substring, with the same wildcard
			// behaviour as queryMapCustomersByKey.
			String like = "%" + key + "%";
			Where<Firm, String> where = firmDao.queryBuilder().where();
			where.and(where.eq("uid", mAccount.getUid()), where.ne("syncState", SyncState.Delete.getRemark()),
					where.isNotNull("latitude"), where.ne("latitude", ""),
					where.or(where.like("company_name", like), where.like("company_address", like)));
			firms = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (firms == null) {
			firms = new ArrayList<Firm>();
		}
		return firms;
	}

	/**
	 * 按城市统计有坐标的企业
	 */
	public List<CustomerGroup> queryMapFirmGroups() {
		// Same grouping as queryContactsGroups but on t_firm, so the firm and contact maps count
		// cities the same way.
		return queryCityGroups("SELECT province, city, COUNT(*) FROM t_firm WHERE uid = ? AND syncState <> ?"
				+ " AND city IS NOT NULL AND city <> '' AND latitude IS NOT NULL AND latitude <> ''"
				+ " GROUP BY province, city", firmDao);
	}

	public void addFirm(Firm firm) {
		save(firmDao, firm);
	}

	public void updateFirm(Firm firm) {
		save(firmDao, firm);
	}

	public <T> int updateFirmColumnsById(Map<String, T> columns, String id) {
		return updateColumnsById(firmDao, columns, id);
	}

	public void deleteFirmListByIds(List<String> ids) {
		deleteByIds(firmDao, ids);
	}

	public boolean delFirmById(String id) {
		return deleteById(firmDao, id);
	}

	/**
	 * 保存企业到本地；带有typeList时（服务器保存后返回的），用它替换该企业的联系人类型
	 */
	public boolean saveToLocal(final Firm firm) {
		Boolean success = false;
		try {
			// The firm row and its type rows are written within one callBatchTasks call.
			success = firmDao.callBatchTasks(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					Dao.CreateOrUpdateStatus status = firmDao.createOrUpdate(firm);
					// A null typeList leaves the stored types alone. A non-null one, even an empty
					// one, first deletes every type of this firm and then writes each given type
					// with its firmId set, so the list replaces what was there.
					if (firm.getTypeList() != null) {
						DeleteBuilder<FirmType, String> builder = firmTypeDao.deleteBuilder();
						builder.where().eq("firmId", firm.id);
						builder.delete();
						for (FirmType type : firm.getTypeList()) {
							type.setFirmId(firm.id);
							firmTypeDao.createOrUpdate(type);
						}
					}
					// Only the firm row decides the result; the type writes do not.
					return status.getNumLinesChanged() > 0;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// success stays false if the batch throws.
		return success != null && success;
	}

	/**
	 * 提交企业到服务器（新建firm/save，修改firm/update），返回保存后的企业，本地保存由调用者在成功后进行
	 */
	public void saveFirm(Firm firm, boolean isNew, HttpCallback callback) {
		// No local write happens here; the caller saves after the server answers. Unlike the
		// contact calls, these endpoints have no v11 prefix.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("id", firm.id);
		data.put("uid", firm.uid);
		data.put("companyId", firm.companyId);
		data.put("createTime", firm.createTime);
		data.put("updateTime", firm.updateTime);
		data.put("companyName", firm.getCompanyName());
		data.put("companyAddress", firm.getCompanyAddress());
		data.put("companyAddressDetail", firm.getCompanyAddressDetail());
		data.put("remark", firm.getRemark());
		data.put("latitude", firm.getLatitude());
		data.put("longitude", firm.getLongitude());
		data.put("city", firm.getCity());
		data.put("province", firm.getProvince());
		data.put("groupId", firm.getGroupId());
		data.put("firmStatus", firm.getFirmStatus());
		data.put("isdeal", firm.getIsdeal());
		data.put("customerTypeList", firm.getCustomerTypeList());
		post(isNew ? "firm/save" : "firm/update", data, callback);
	}

	/**
	 * 把企业转给另一个成员
	 */
	public void changeFirm(String firmId, String memberId, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", firmId);
		data.put("toUid", memberId);
		post("firm/change", data, callback);
	}

	public void delFirmToRemote(String firmId, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", firmId);
		post("firm/delete", data, callback);
	}

	/**
	 * 服务器删除成功，删除本地的企业和它的联系人类型
	 */
	public void deleteFirmSuccess(HttpResponseBaseInfo responseContent) {
		if (responseContent.isSuccess()) {
			String id = getIdByParseJson(responseContent);
			// The firm and its types are deleted by the returned id; its contacts are not touched
			// here.
			delFirmById(id);
			try {
				DeleteBuilder<FirmType, String> builder = firmTypeDao.deleteBuilder();
				builder.where().eq("firmId", id);
				builder.delete();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void getFirmDetail(String firmId, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", firmId);
		post("firm/getFirmDetail", data, callback);
	}

	/**
	 * 企业的最后签到时间和最后通话时间
	 */
	public void getFirmMsg(String firmId, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", firmId);
		post("firm/getFirmMsg", data, callback);
	}

	/**
	 * 某个团队成员的企业
	 */
	public void getOhterFirms(String memberId, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("teamUserId", memberId);
		post("firm/getFirmsByUid", data, callback);
	}

	/**
	 * 他人企业的详情，带联系人类型和联系人
	 */
	public void getOhterFirmDetail(String firmId, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", firmId);
		post("firm/getOtherFirmDetail", data, callback);
	}

	/**
	 * 团队成交企业，分页
	 */
	public void getTeamFirms(List<String> selectedUids, int pageNo, HttpCallback callback) {
		Map<String, Object> data = new HashMap<String, Object>();
		// Same endpoint as getTeamContacts; the extra isdeal 1 limits the page to deal firms.
		data.put("selectedUids", selectedUids);
		data.put("pageNo", pageNo);
		data.put("isdeal", 1);
		post("firm/queryTeamFirms", data, callback);
	}

	/**
	 * 团队的全部企业（团队联系人），分页
	 */
	public void getTeamContacts(List<String> selectedUids, int pageNo, HttpCallback callback) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("selectedUids", selectedUids);
		data.put("pageNo", pageNo);
		// No isdeal key is sent, so all team firms come back.
		post("firm/queryTeamFirms", data, callback);
	}

	public void getContractListByFirmId(String firmId, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("firmId", firmId);
		post("contract/getContractListByFirmId", data, callback);
	}

	public void getCheckinListByFirmId(String firmId, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("firmId", firmId);
		post("checkIn/getCheckinListByFirmId", data, callback);
	}

	/////////////////////////// 联系人类型 ///////////////////////////

	/**
	 * 企业未删除的联系人类型
	 */
	public List<FirmType> queryFirmTypeByFirmId(String firmId) {
		List<FirmType> types = null;
		try {
			if (firmId != null) {
				// Types with isdel 1 are left out; a null firmId gives an empty list without a
				// query.
				types = firmTypeDao.queryBuilder().where().eq("firmId", firmId).and().ne("isdel", 1).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (types == null) {
			types = new ArrayList<FirmType>();
		}
		return types;
	}

	/**
	 * 企业所有的联系人类型，包括本地已标为删除、尚未提交的
	 */
	public List<FirmType> queryAllFirmTypeByFirmId(String firmId) {
		List<FirmType> types = null;
		try {
			if (firmId != null) {
				types = firmTypeDao.queryBuilder().where().eq("firmId", firmId).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (types == null) {
			types = new ArrayList<FirmType>();
		}
		return types;
	}

	/**
	 * 按id查询联系人类型，本地没有时返回空的类型对象
	 */
	public FirmType queryFirmTypeById(String id) {
		FirmType type = null;
		try {
			// Never null: a missing row gives a new FirmType, so callers cannot detect absence by
			// null.
			type = firmTypeDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (type == null) {
			type = new FirmType();
		}
		return type;
	}

	public void addFirmType(FirmType type) {
		save(firmTypeDao, type);
	}

	/**
	 * Unlike the other writers, this one throws. It writes type by type outside a batch, so a
	 * failure can leave earlier types saved.
	 */
	public void addFirmTypes(List<FirmType> types) throws SQLException {
		if (types != null) {
			for (FirmType type : types) {
				firmTypeDao.createOrUpdate(type);
			}
		}
	}

	public int updateFirmType(FirmType type) {
		// -1 signals a SQLException; 0 means no row has this type's id.
		int count = -1;
		try {
			count = firmTypeDao.update(type);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/////////////////////////// 客户状态 ///////////////////////////

	/**
	 * 客户状态分组，每组带上它的子项
	 */
	public List<CompanyType> queryParentCompanyType() {
		List<CompanyType> parents = null;
		try {
			// Groups are the rows whose pid is null, empty or "0", sorted by sort in ascending
			// order.
			Where<CompanyType, String> where = companyTypeDao.queryBuilder().orderBy("sort", true).where();
			where.or(where.isNull("pid"), where.eq("pid", ""), where.eq("pid", "0"));
			parents = where.query();
			for (CompanyType parent : parents) {
				// One extra query per group loads its children, in sort order, into a fresh
				// itemList. If a query fails midway, the groups come back with only the children
				// loaded so far.
				parent.getItemList().addAll(companyTypeDao.queryBuilder().orderBy("sort", true).where()
						.eq("pid", parent.getId()).query());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (parents == null) {
			parents = new ArrayList<CompanyType>();
		}
		return parents;
	}

	public CompanyType queryItemCompanyTypeById(String id) {
		CompanyType type = null;
		try {
			// Returns null when no row has the id.
			type = companyTypeDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return type;
	}

	/////////////////////////// 公海线索 ///////////////////////////

	public List<Opportunity> queryAllOpportunity() {
		try {
			return opportunityDao.queryBuilder().where().eq("uid", mAccount.getUid()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<Opportunity>();
	}

	/**
	 * 联系人在公海中的操作记录，按时间先后
	 */
	public List<Opportunity> queryOppByCustomerId(String customerId) {
		try {
			// Ascending operTime, oldest first, and not scoped to uid.
			return opportunityDao.queryBuilder().orderBy("operTime", true).where()
					.eq("customerId", customerId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<Opportunity>();
	}

	public void addOpportunity(Opportunity opportunity) {
		save(opportunityDao, opportunity);
	}

	public void updateOpportunity(Opportunity opportunity) {
		save(opportunityDao, opportunity);
	}

	public <T> int updateOpportunityColumnsById(Map<String, T> columns, String id) {
		return updateColumnsById(opportunityDao, columns, id);
	}

	public void deleteOpportunityListByIds(List<String> ids) {
		deleteByIds(opportunityDao, ids);
	}

	/**
	 * 公海中的线索列表
	 */
	public void getResourceList(HttpCallback callback) {
		// An empty data map; only the token and uid identify the caller.
		post("resourcePool/getResourceList", new HashMap<String, String>(), callback);
	}

	/**
	 * 线索详情：操作记录poologs和通话记录callRecords
	 */
	public void getOpportunityDetail(String id, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", id);
		post("resourcePool/getResourceDetail", data, callback);
	}

	/**
	 * 领取线索，服务器返回由它生成的联系人
	 */
	public void toGet(Opportunity opportunity, HttpCallback callback) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", opportunity.id);
		post("resourcePool/receive", data, callback);
	}

	/////////////////////////// 日报评论 ///////////////////////////

	public void addComment(Comment comment) {
		save(commentDao, comment);
	}

	public void updateComment(Comment comment) {
		save(commentDao, comment);
	}

	public <T> int updateCommentColumnsById(Map<String, T> columns, String id) {
		return updateColumnsById(commentDao, columns, id);
	}

	public void deleteCommentListByIds(List<String> ids) {
		deleteByIds(commentDao, ids);
	}

	/**
	 * 保存评论：先存本地，再提交服务器
	 */
	public boolean saveComment(Comment comment, boolean isNew, HttpCallback callback) {
		// syncState and updateTime are set before the local write, so both the row and the request
		// carry them; createTime is left as the caller set it.
		comment.syncState = isNew ? SyncState.Add.getRemark() : SyncState.Update.getRemark();
		comment.updateTime = System.currentTimeMillis();
		boolean success = false;
		try {
			Dao.CreateOrUpdateStatus status = commentDao.createOrUpdate(comment);
			success = status.getNumLinesChanged() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("id", comment.id);
		data.put("uid", comment.uid);
		data.put("dailyId", comment.getDailyId());
		data.put("grade", comment.getGrade());
		data.put("comment", comment.getComment());
		data.put("dailyTime", comment.getDailyTime());
		data.put("createBy", comment.getCreateBy());
		data.put("createTime", comment.createTime);
		data.put("updateTime", comment.updateTime);
		// Posted whatever the local result was; the return value reflects the local write only.
		post(isNew ? "dailyComment/insert" : "dailyComment/update", data, callback);
		return success;
	}

	/////////////////////////// 通话统计 ///////////////////////////

	/**
	 * 上传一次拨打记录
	 */
	public void saveStatisticalPhone(StatisticalPhoneInfo info, HttpCallback callback) {
		// Server only; saveStatisticalPhoneToLocal stores the record separately.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("id", info.id);
		data.put("customerId", info.getCustomerId());
		data.put("mobile", info.getMobile());
		data.put("companyId", info.getmCompanyId());
		data.put("createTime", info.createTime);
		post("v11/callrecord/save", data, callback);
	}

	public void saveStatisticalPhoneToLocal(StatisticalPhoneInfo info) {
		save(statisticalPhoneDao, info);
	}

	/**
	 * 时间段内的拨打记录
	 */
	public List<StatisticalPhoneInfo> queryAllStatisticalPhone(long startTime, long endTime) {
		try {
			// BETWEEN includes both ends, so a record at exactly endTime is counted.
			return statisticalPhoneDao.queryBuilder().where().eq("uid", mAccount.getUid()).and()
					.between("createTime", startTime, endTime).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<StatisticalPhoneInfo>();
	}

	public List<StatisticalPhoneInfo> queryAllStatisticalPhoneByCustomerId(String customerId) {
		try {
			// Newest first, and not scoped to uid.
			return statisticalPhoneDao.queryBuilder().orderBy("createTime", false).where()
					.eq("customerId", customerId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<StatisticalPhoneInfo>();
	}

	/////////////////////////// 团队成员 ///////////////////////////

	private QueryBuilder<Member, String> memberQuery() throws SQLException {
		// Every member query built on this one is sorted by sortname in ascending order.
		QueryBuilder<Member, String> builder = memberDao.queryBuilder();
		builder.orderBy("sortname", true);
		return builder;
	}

	private List<Member> notNull(List<Member> members) {
		return members == null ? new ArrayList<Member>() : members;
	}

	/**
	 * 公司所有的成员
	 */
	public List<Member> queryAllMembers() {
		List<Member> members = null;
		try {
			// Members are stored per logged-in account, so both company_id and the account uid are
			// matched.
			members = memberQuery().where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("uid", mAccount.getUid()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return notNull(members);
	}

	/**
	 * 在后台线程查询公司所有的成员，结果从后台线程回调
	 */
	public void queryAllMembers(final DataCallback callback) {
		// Starts a new thread per call. onSuccess and onFinish both run on that thread, so UI work
		// must be posted back. A SQL error still calls onSuccess, with an empty list.
		new Thread() {
			@Override
			public void run() {
				List<Member> members = queryAllMembers();
				callback.onSuccess(members);
				callback.onFinish();
			}
		}.start();
	}

	/**
	 * 本人下级成员，即有数据权限的成员
	 */
	public List<Member> queryMembers() {
		// Delegates to PermissionScene's permitted members.
		return PermissionScene.getInstance(mContext).queryAllPermMembers();
	}

	public Member queryMemberById(String id) {
		Member member = null;
		try {
			if (id != null) {
				member = memberDao.queryForId(id);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return member;
	}

	public List<Member> queryMemberByIds(String[] ids) {
		List<Member> members = null;
		try {
			if (ids != null && ids.length > 0) {
				// The cast passes the array as the varargs list of values; the query is not scoped
				// to company or uid.
				members = memberQuery().where().in("id", (Object[]) ids).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return notNull(members);
	}

	/**
	 * 按环信用户名查询成员，没有时返回null
	 */
	public Member queryMemberByHxID(String hxId) {
		Member member = null;
		try {
			// Returns the first match for the account, or null.
			member = memberDao.queryBuilder().where().eq("easemobUserName", hxId).and()
					.eq("uid", mAccount.getUid()).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return member;
	}

	public List<Member> queryMembersByMobile(String mobile) {
		List<Member> members = null;
		try {
			members = memberQuery().where().eq("mobile", mobile).and().eq("uid", mAccount.getUid()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return notNull(members);
	}

	/**
	 * 按姓名、手机、邮箱或拼音查找成员
	 */
	public List<Member> queryMembersByKey(String key) {
		List<Member> members = null;
		try {
			String like = "%" + key + "%";
			// Scoped to uid but, unlike queryAllMembers, not to company_id.
			Where<Member, String> where = memberQuery().where();
			where.and(where.eq("uid", mAccount.getUid()), where.or(where.like("name", like),
					where.like("mobile", like), where.like("email", like), where.like("sortname", like)));
			members = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return notNull(members);
	}

	private List<Member> queryMembersByMaxLevel(int level) {
		List<Member> members = null;
		try {
			// le includes the bound, so level 2 returns members at level 2 and at every lower
			// level.
			members = memberQuery().where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("uid", mAccount.getUid()).and().le("level", level).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return notNull(members);
	}

	/** 级别不高于1的成员 */
	public List<Member> queryMemberByLevelByOne() {
		return queryMembersByMaxLevel(1);
	}

	/** 级别不高于2的成员 */
	public List<Member> queryMemberByLevelByTwo() {
		return queryMembersByMaxLevel(2);
	}

	/** 级别不高于3的成员 */
	public List<Member> queryMemberByLevelByThree() {
		return queryMembersByMaxLevel(3);
	}

	/** 本人所在组里级别为2的成员 */
	public List<Member> queryMemberByLevelAndGroupIdByTwo() {
		List<Member> members = null;
		try {
			members = memberQuery().where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("uid", mAccount.getUid()).and().eq("level", 2).and()
					.eq("groupId", mAccount.getGroupId()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return notNull(members);
	}

	/**
	 * 逗号分隔的成员id转成姓名，如“张三,李四”
	 */
	public String getMultipleNameText(String ids) {
		if (TextUtils.isEmpty(ids)) {
			return "";
		}
		// Names come back in sortname order, not in id order, and unknown ids are skipped. For
		// example, ids "u2,u1" for members whose sortnames are b and a give u1's name, then u2's.
		return getMultipleNameText(queryMemberByIds(ids.split(",")));
	}

	public String getMultipleNameText(List<Member> members) {
		StringBuilder names = new StringBuilder();
		if (members != null) {
			for (Member m : members) {
				// The comma goes before every name but the first, so no trailing comma is left.
				if (names.length() > 0) {
					names.append(",");
				}
				names.append(m.getName());
			}
		}
		return names.toString();
	}

	public void addMember(Member member) {
		save(memberDao, member);
	}

	/**
	 * Throws instead of printing, unlike addMember.
	 */
	public void addOrUpdateMember(Member member) throws SQLException {
		memberDao.createOrUpdate(member);
	}

	/**
	 * 删除该公司的所有成员
	 */
	public void deleteMember() {
		try {
			DeleteBuilder<Member, String> builder = memberDao.deleteBuilder();
			// Removes every member stored for this company under the current account.
			builder.where().eq("company_id", mAccount.getCompanyId()).and().eq("uid", mAccount.getUid());
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 团队销售漏斗
	 */
	public void getTeamBiz(String[] uids, HttpCallback callback) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("selectedUids", uids);
		post("v11/business/queryTeamFunnel", data, callback);
	}

	/**
	 * 成员的外勤轨迹
	 */
	public void getTrackDetail(long startTime, long endTime, String uid, HttpCallback callback) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("startTime", startTime);
		data.put("endTime", endTime);
		data.put("teamUserId", uid);
		post("location/getTrackDetail", data, callback);
	}

	/////////////////////////// 部门 ///////////////////////////

	/**
	 * 删除该公司下所有部门
	 */
	public void deleteDeparts() {
		try {
			DeleteBuilder<Department, String> builder = departmentDao.deleteBuilder();
			// Scoped to the company only, not to uid.
			builder.where().eq("company_id", mAccount.getCompanyId());
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertDeparts(final List<Department> departs) {
		try {
			// All departments are written in one callBatchTasks call. An exception is printed, and
			// the departments after it are not written.
			departmentDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (Department depart : departs) {
						departmentDao.createOrUpdate(depart);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<Department> queryChildDeparts(Department depart) {
		List<Department> departs = null;
		try {
			// A department with a null id has no children. Children are sorted by sort and scoped
			// to the company.
			if (depart.id != null) {
				departs = departmentDao.queryBuilder().orderBy("sort", true).where()
						.eq("company_id", mAccount.getCompanyId()).and().eq("parent_id", depart.id).query();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (departs == null) {
			departs = new ArrayList<Department>();
		}
		return departs;
	}

	/**
	 * 部门及其下级部门的成员数，[0]为全部成员，[1]为有数据权限的成员；各部门的数量同时存入SharePref
	 */
	public int[] getAllMemberCount(Department depart) {
		// Works depth first. Members directly in the department are counted, with those holding
		// ALL_PERM also counted in [1], and then each child's totals are added. Counts are stored
		// for every department visited, children before parents. For example, a department with 2
		// members, one of them ALL_PERM, and a child with 3 members and none gives [5, 1].
		int[] counts = new int[2];
		if (depart == null || depart.id == null) {
			return counts;
		}
		try {
			List<Member> members = memberDao.queryBuilder().where().eq("company_id", mAccount.getCompanyId())
					.and().eq("uid", mAccount.getUid()).and().eq("departmentId", depart.id).query();
			for (Member m : members) {
				counts[0]++;
				if (m.permission == PermissionScene.ALL_PERM) {
					counts[1]++;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for (Department child : queryChildDeparts(depart)) {
			int[] childCounts = getAllMemberCount(child);
			counts[0] += childCounts[0];
			counts[1] += childCounts[1];
		}
		SharePref.setAllMemberCount(depart.id, counts[0]);
		SharePref.setPermMemberCount(depart.id, counts[1]);
		return counts;
	}

	/**
	 * 部门下所有下级部门的数量；有数据权限的下级部门数同时存入SharePref
	 */
	public int getAllDepartsCount(Department depart) {
		// count covers every descendant. permCount adds 1 for each child with ALL_PERM or
		// PART_PERM, plus that child's own stored perm count.
		if (depart == null || depart.id == null) {
			return 0;
		}
		int count = 0;
		int permCount = 0;
		for (Department child : queryChildDeparts(depart)) {
			count++;
			if (child.permission == PermissionScene.ALL_PERM || child.permission == PermissionScene.PART_PERM) {
				permCount++;
			}
			// This recursive call stores the child's perm count, so it must run before the read on
			// the next line. For root → A (PART_PERM) → B (none): B stores 0; A gives count 1 and
			// stores 0; the root gives count 2 and perm 1.
			count += getAllDepartsCount(child);
			permCount += SharePref.getPermDepartCount(child.id);
		}
		SharePref.setAllDepartCount(depart.id, count);
		SharePref.setPermDepartCount(depart.id, permCount);
		return count;
	}

	/**
	 * 第一层：根部门下的成员和部门
	 */
	@Override
	public List<DepartStaff> queryFirstListDepartstaff() {
		// A root without an id gives an empty list instead of a query for null children.
		Department root = queryRootDepartment();
		if (root.id == null) {
			return new ArrayList<DepartStaff>();
		}
		return queryDepartStaff(root);
	}

	/**
	 * 部门下的成员及直接下级部门
	 */
	@Override
	public List<DepartStaff> queryDepartStaff(Department depart) {
		return PermissionScene.getInstance(mContext).queryDepartStaffNoCarePermiss(depart);
	}

	/**
	 * 按姓名或拼音搜索成员
	 */
	@Override
	public List<DepartStaff> querySearchDepartstaff(String keyword) {
		List<DepartStaff> list = new ArrayList<DepartStaff>();
		try {
			String like = "%" + keyword + "%";
			Where<Member, String> where = memberQuery().where();
			where.and(where.eq("company_id", mAccount.getCompanyId()), where.eq("uid", mAccount.getUid()),
					where.or(where.like("sortname", like), where.like("name", like)));
			List<Member> members = where.query();
			for (Member m : members) {
				if (m.getDepart() != null) {
					// refresh reloads the member's department from its row, since a foreign field
					// may only hold the id.
					departmentDao.refresh(m.getDepart());
				}
			}
			// Members are added as DepartStaff entries; no department rows are included.
			list.addAll(members);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public HashMap<Department, List<Member>> getAllContainsMember(Department depart) {
		// Gives the same result as getAllContainsMemberNoCarePermiss.
		return getAllContainsMemberNoCarePermiss(depart);
	}

	@Override
	public HashMap<Department, List<Member>> getAllContainsMemberNoCarePermiss(Department depart) {
		return PermissionScene.getInstance(mContext).getAllContainsMemberNoCarePermiss(depart);
	}

	/**
	 * 直接下级部门
	 */
	@Override
	public List<Department> getNextLowDeparts(Department depart) {
		// Direct children only, through queryChildDeparts.
		return queryChildDeparts(depart);
	}

	@Override
	public List<Department> getAllLowDeparts(Department depart) {
		return getAllLowDepartsNoCarePermiss(depart);
	}

	@Override
	public List<Department> getAllLowDepartsNoCarePermiss(Department depart) {
		return PermissionScene.getInstance(mContext).getAllLowDepartsNoCarePermiss(depart);
	}

	/////////////////////////// 公用 ///////////////////////////

	private <D, ID> void save(Dao<D, ID> dao, D row) {
		// Insert or update by id; errors are printed and not reported to the caller.
		try {
			dao.createOrUpdate(row);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when a row was removed; a missing id or an error gives false.
	 */
	private <D> boolean deleteById(Dao<D, String> dao, String id) {
		int count = 0;
		try {
			count = dao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count > 0;
	}

	private <D> void deleteByIds(Dao<D, String> dao, List<String> ids) {
		// A null or empty list returns before any query.
		if (ids == null || ids.isEmpty()) {
			return;
		}
		try {
			dao.deleteIds(ids);
		} catch (SQLException e) {
			Logger.d(TAG, "deleteIds fails");
			e.printStackTrace();
		}
	}
}
