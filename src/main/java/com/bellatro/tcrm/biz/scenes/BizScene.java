/*
 * Keeps business-opportunity records (Biz) in a local ORMLite database and mirrors changes to a
 * server through JTHttpProxy. Reads are limited to the current account's uid and hide rows whose
 * syncState holds the delete marker. Some reads also attach linked customers, firm name, remarks,
 * owner name, task count and products through link tables. Writes run as transactions on the
 * inherited mConnection and post a request; separate response methods then mark rows synced or
 * remove them. Follow records and remarks use the same local-then-remote pattern. The
 * customer-link query builder is shared instance state, rebuilt and discarded around each use.
 */
package com.bellatro.tcrm.biz.scenes;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.biz.ui.BizEditActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.CustomerBiz;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.net.request.SimpleRequestParams;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BizScene extends BaseScene{

    private static final String TAG = BizScene.class.getSimpleName();
    /**
     * Sends every remote request here; each call wraps the caller's HttpCallback with the
     * inherited getDefaultHttpResponseHandle.
     */
    private JTHttpProxy mProxy;
    private Context mContext;
    private DatabaseHelper mHelper;
    /**
     * Filled in the constructor; if a DAO lookup there throws, this and every field assigned after
     * it stay null, and only the remark DAO and task scene have lazy fallbacks.
     */
    private Dao<Biz, String> mBizDao;
    /**
     * Shared link-table builder: queryBizs, queryBizsImportant and queryBizRelatedCustomerByBizId
     * select customer_id on it, queryBizsByCustomer selects biz_id. Each single lookup sets it to
     * null after use, so the next caller rebuilds it with its own column.
     */
    private QueryBuilder<CustomerBiz, String> mCustomerBizQb;
    /**
     * Set by initQueryBuilder; customerQb and bizQb are the outer queries that take mCustomerBizQb
     * as an IN subquery.
     */
    private Dao<Customer, String> customerDao;
    private QueryBuilder<Customer, String> customerQb;
    private QueryBuilder<Biz, String> bizQb;
    /**
     * Singleton from TaskScene.getInstance; getTaskScene refills it if the constructor left it
     * null.
     */
    private TaskScene taskScene;
    private Dao<FollowRecord, String> followRecordDao;
    /**
     * May be null if the constructor failed early; initBizRemarkDao fetches it again before most
     * remark operations.
     */
    private Dao<BizRemark, String> mBizRemarkDao; //商机备注
    /**
     * Starts null and is fetched lazily by getContactsScene.
     */
    private ContactsScene contactsScene;

    /**
     * Fetches DAOs in a fixed order. An SQLException stops the sequence and is only printed, so
     * the scene is still built with the later fields null.
     */
    public BizScene(Context context) {
        super(context);
        mContext = context;
        mProxy = new JTHttpProxy(context);
        try {
            mHelper = getDbHelper(context);
            mBizDao = mHelper.getDAO(Biz.class);
            mBizRemarkDao = mHelper.getDAO(BizRemark.class);
            followRecordDao = mHelper.getDao(FollowRecord.class);
            taskScene = TaskScene.getInstance(mContext);
            // Prepares the product link builders up front, so the first
            // queryBizRelatedProductsByBizId call skips the rebuild.
            initQueryProductsBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    //获取本人下级成员
    public List<Member> getMembers(){
        // contactsScene starts null, so it has to be fetched before the delegate call; the same
        // holds in the two methods below.
        getContactsScene();
        return contactsScene.queryMembers();
    }
    //根据id获取成员
    public Member getMemberById(String id){
        getContactsScene();
        return contactsScene.queryMemberById(id);
    }
    /**
     * 查询所有客户
     * @return
     */
    public List<Customer> getCustomers() {
        getContactsScene();
        return contactsScene.queryCustomers();
    }

    /**
     * Assigns the field instead of returning it and calls getInstance only once per scene object.
     */
    private void getContactsScene(){
        if(contactsScene==null){
            contactsScene = ContactsScene.getInstance(mContext);
        }
    }

    /**
     * 查询商机列表
     * @return
     */
    public List<Biz> queryBizs() {
        QueryBuilder<Biz, String> builder = mBizDao.queryBuilder();
        List<Biz> bizs = null;
        try {
            // Keeps the current account's rows whose syncState is not the delete marker. Rows
            // soft-deleted by deleteToLoacal or an UPDATE_FOR_OTHER move stay hidden until a
            // server response removes them.
            builder.where()
                   .eq("uid", mAccount.getUid())
                   .and()
                   .ne("syncState", SyncState.Delete.getRemark());
            bizs = builder.orderBy("createTime", false).query();
            // Builds fresh builders and selects customer_id so the link subquery returns customer
            // ids. Only the first loop pass uses this builder, because
            // queryBizRelatedCustomerByBizId nulls it and later passes rebuild it.
            initQueryBuilder();
            mCustomerBizQb.selectColumns("customer_id");
            initQueryProductsBuilder();
            if (bizs != null && bizs.size() > 0) {
                getTaskScene();
                // Each biz costs six separate lookups (customers, firm, remarks, owner, task
                // count, products), so three bizs mean eighteen calls.
                for (Biz biz : bizs) {
                    // 展示商机关联客户
                    List<Customer> customers = queryBizRelatedCustomerByBizId(biz.id);
                    biz.setCustomers((ArrayList<Customer>) customers);
                    // 展示商机所属公司
                    getContactsScene();
                    Firm firm = contactsScene.queryFirmById(biz.getFirmId());
                    // The firm name is set only when the firm is found; otherwise the biz keeps
                    // whatever firmName it loaded with.
                    if(firm != null) biz.setFirmName(firm.getCompanyName());
                    // 展示商机备注
                    List<BizRemark> bizRemarks = queryBizRemarksByBizId(biz.id);
                    biz.setBizRemarks(bizRemarks);
                    // 展示商机负责人
                    Member member = getMemberById(biz.uid);
                    if(member !=null){
                        biz.setCharger(member.getFullName());
                    }
                    int count = taskScene.queryTaskCountByBizId(biz.id);
                    biz.setTaskCount(count);
                    List<Product> products = queryBizRelatedProductsByBizId(biz.id);
                    biz.setProducts(products);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Drops the shared builder so a later queryBizsByCustomer rebuilds it with biz_id rather
        // than reusing one selecting customer_id.
        mCustomerBizQb = null;
        // On a database error callers get an empty list, never null.
        if(bizs ==null)bizs = new ArrayList<Biz>();
        return bizs;
    }

    /**
     * 查询重要商机
     * @return
     */
    public List<Biz> queryBizsImportant() {
        QueryBuilder<Biz, String> builder = mBizDao.queryBuilder();
        List<Biz> bizs = null;
        try {
            // Same filter as queryBizs plus important equal to 1, with no ordering. Firm name is
            // not filled, and the result can be null on failure.
            builder.where()
                   .eq("uid", mAccount.getUid())
                   .and()
                   .ne("syncState", SyncState.Delete.getRemark())
                   .and()
                   .eq("important", 1);
            
            bizs = builder.query();
            initQueryBuilder();
            mCustomerBizQb.selectColumns("customer_id");
            initQueryProductsBuilder();
            if (bizs != null && bizs.size() > 0) {
                getTaskScene();
                for (Biz biz : bizs) {
                    List<Customer> customers = queryBizRelatedCustomerByBizId(biz.id);
                    biz.setCustomers((ArrayList<Customer>) customers);
                    // 展示商机备注
                    List<BizRemark> bizRemarks = queryBizRemarksByBizId(biz.id);
                    biz.setBizRemarks(bizRemarks);
                    // 展示商机负责人
                    Member member = getMemberById(biz.uid);
                    if(member != null){
                        biz.setCharger(member.getFullName());
                    }
                    int count = taskScene.queryTaskCountByBizId(biz.id);
                    biz.setTaskCount(count);
                    List<Product> products = queryBizRelatedProductsByBizId(biz.id);
                    biz.setProducts(products);
                    
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mCustomerBizQb = null;
        return bizs;
    }
    /**
     * 根据商机搜索关键字查询商机
     * @param name 搜素关键字
     * @return
     */
    public List<Biz> queryBizsByKey(String name){
    	QueryBuilder<Biz, String> builder = mBizDao.queryBuilder();
    	List<Biz> biz = null;
    	try {
			// The keyword is wrapped in % on both sides, so "ab" matches "xaby". Because Java
			// concatenation turns null into "null", a null keyword searches for that text. Related
			// data is not attached, and the result is null on error.
			builder.where()
				   .eq("uid", mAccount.getUid())
                   .and()
                   .ne("syncState", SyncState.Delete.getRemark())
				   .and()
				   .like("name", "%"+name+"%");
			biz = builder.query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		} 	
    	return biz;
    }
    /**
     * 根据商机名称和公司id查询商机
     * @param name 搜素关键字
     * @param firmId 搜素公司id
     * @return
     */
    public List<Biz> queryBizsByKeyAndFirmId(String name,String firmId){
    	QueryBuilder<Biz, String> builder = mBizDao.queryBuilder();
    	List<Biz> biz = null;
    	try {
    		// firmIds is matched with LIKE using the firm id with no wildcards. It therefore
    		// matches only when the whole stored value fits the pattern, e.g. firmIds "f1" matches
    		// "f1" but "f1,f2" does not.
    		builder.where()
    				.eq("uid", mAccount.getUid())
    				.and()
    				.ne("syncState", SyncState.Delete.getRemark())
    				.and()
    				.like("firmIds", firmId)
    				.and()
    				.like("name", "%"+name+"%");
    		biz = builder.query();
    		
    	} catch (SQLException e) {
    		e.printStackTrace();
    	} 	
    	return biz;
    }

    public String queryBizsFinishMoney(){
        QueryBuilder<Biz, String> builder = mBizDao.queryBuilder();
        List<Biz> biz = null;
        Double money = 0.0;
        try{
            // code is compared with LIKE against BizState.CODE_DONE with no wildcards, so only
            // rows whose code matches that whole value count.
            builder.where().eq("uid", mAccount.getUid())
                    .and()
                    .ne("syncState", SyncState.Delete.getRemark())
                    .and()
                    .like("code", BizState.CODE_DONE);
            biz = builder.query();
            if(biz!=null && biz.size()>0){
                for (Biz bz:biz) {
                    // Empty prices are skipped. A price that Double.parseDouble cannot read throws
                    // NumberFormatException, which this method does not catch.
                    if(!StringUtils.isEmpty(bz.getPrice())){
                        money+=Double.parseDouble(bz.getPrice());
                    }
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        // Shows at most two decimals, with no trailing zeros, using DecimalFormat's default
        // half-even rounding and the default locale's separator. A sum of 1500.5 gives "1500.5"
        // and 2000.0 gives "2000".
        DecimalFormat doubleDecimalFormat = new DecimalFormat("#.##");
        return doubleDecimalFormat.format(money);
    }
    /**
     * 查询客户关联的商机
     * @param id 客户id
     * @return
     */
    public List<Biz> queryBizsByCustomer(String id){
        // Rebuilds when the builder was discarded by the last user and selects biz_id, giving
        // SELECT biz_id FROM the link table WHERE customer_id = id as the IN source.
        if (mCustomerBizQb == null || mBizDao == null) {
            initQueryBuilder();
            mCustomerBizQb.selectColumns("biz_id");
        }
        List<Biz> bizs = null;
        try {
        	mCustomerBizQb.where().eq("customer_id", id);
        	// This has no uid or syncState filter, so soft-deleted bizs and other users' bizs
        	// linked to the customer are returned too. The result is null on error.
        	PreparedQuery<Biz> qpBizs = bizQb.where().in("id", mCustomerBizQb).prepare();
            bizs = mBizDao.query(qpBizs);
            mCustomerBizQb = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    	return bizs;
    }
    
    /**
     * 查询公司关联的商机
     * @param id 公司id
     * @return
     */
    public List<Biz> queryBizsByFirm(String id){
    	// Matches firmIds by LIKE with the bare id, over all users and sync states.
    	// deleteBizByFirmId uses it to find bizs whose tasks to remove.
    	QueryBuilder<Biz, String> builder = mBizDao.queryBuilder();
    	List<Biz> bizs = null;
    	try {
    		builder.where()
    			   .like("firmIds", id);
    		bizs = builder.query();
    	} catch (SQLException e) {
			e.printStackTrace();
		}
    	return bizs;
    }
    /**
     * 查询商机关联的客户
     * @param bizId
     * @return
     */
    public List<Customer> queryBizRelatedCustomerByBizId(String bizId) {
        // Mirror of queryBizsByCustomer: selects customer_id from links where biz_id matches, and
        // uses that as the IN list for customers.
        if (mCustomerBizQb == null || customerDao == null) {
            initQueryBuilder();
            mCustomerBizQb.selectColumns("customer_id");
        }
        List<Customer> customers = null;
        try {
            mCustomerBizQb.where().eq("biz_id", bizId);
            PreparedQuery<Customer> qpBizCustomers = customerQb.where().in("id", mCustomerBizQb).prepare();
            // Logs the SQL prepared from the nested queries.
            Logger.d(TAG, qpBizCustomers.getStatement());
            customers = customerDao.query(qpBizCustomers);
            mCustomerBizQb = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return customers;
    }

    private Dao<Product, String> productDao;
    private QueryBuilder<BizProduct, String> mProductsBizAll;
    private QueryBuilder<BizProduct, String> mProductsBizQb;
    private QueryBuilder<Product, String> productQb;
    /**
     * Orders products by ascending getSort; sort values 3, 1, 2 come out as 1, 2, 3, and equal
     * values keep their order under Collections.sort.
     */
    Comparator<Product> productsComparator = new Comparator<Product>() {
        public int compare(Product o1, Product another) {
        	int value1 = o1.getSort();
            int value2 = another.getSort();
            return value2 < value1 ? 1 : (value1 == value2 ?  0 : -1);
        }
      };
    
    /**
     * 根据商机id查询所有的产品
     * @param bizId
     * @return
     */
    public List<Product> queryBizRelatedProductsByBizId(String bizId){
    	// Rebuilds the product builders if any of them was never set, e.g. after a failed
    	// constructor.
    	if(mProductsBizQb ==null || productDao==null || mProductsBizAll ==null){
    		initQueryProductsBuilder();
    	}
    	List<Product> products = new ArrayList<Product>();
        try {
                    	
        	// Reads whole link rows for the biz; the per-link size and money live on BizProduct,
        	// not on Product.
        	mProductsBizAll.where().eq("biz_id", bizId);
        	List<BizProduct> productRelates = mProductsBizAll.query();
        	int s = productRelates.size();
        	for(int i=0;i<s;i++){
        		Product product = productRelates.get(i).getProduct();
        		// Links whose product reference resolves to null are dropped. Each kept product
        		// gets this biz's size and money, as written by saveBizProduct.
        		if(product!=null){
	        		product.setSize(productRelates.get(i).getProductSize());
	        		product.setMoney(productRelates.get(i).getProductMoney());
	        		products.add(product);
        		}
        	}
        	Collections.sort(products,productsComparator);
        	// The list is never null: on error the partly filled list built so far is returned.
        	return products;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    	return products;
    }
    
    /**
     * Creates fresh builders each time; callers must choose mCustomerBizQb's selected column
     * afterwards, since it has none here.
     */
    private void initQueryBuilder() {
        try {
            Dao<CustomerBiz, String> customerBizDao = mHelper.getDAO(CustomerBiz.class);
            mCustomerBizQb = customerBizDao.queryBuilder();
            customerDao = mHelper.getDAO(Customer.class);
            customerQb = customerDao.queryBuilder();
            customerDao = mHelper.getDAO(Customer.class);
            bizQb = mBizDao.queryBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Public so callers can reset the product builders. mProductsBizAll selects all columns so
     * BizProduct size and money are loaded.
     */
    public void initQueryProductsBuilder() {
        try {
            Dao<BizProduct, String> productsBizDao = mHelper.getDAO(BizProduct.class);
            mProductsBizQb = productsBizDao.queryBuilder();
            mProductsBizQb.selectColumns("product_id");
            mProductsBizAll = productsBizDao.queryBuilder();
            productDao = mHelper.getDAO(Product.class);
            productQb = productDao.queryBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    

    /**
     * 查询当前用户所有的商机，包括已被删除的数据
     * @return
     */
    public List<Biz> queryAllBizs(){
    	QueryBuilder<Biz, String> builder = mBizDao.queryBuilder();
    	List<Biz> bizs = null;
    	try {
			// Filters only by uid, so rows marked for deletion are included; the result is null on
			// error.
			builder.where()
				   .eq("uid", mAccount.getUid());
			bizs = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return bizs;
    }
    
    /**
     * 根据商机id查询商机
     * @param bizId 商机id
     * @return
     */
    public Biz queryBizById(String bizId){
    	Biz biz = null;
    	try {
			// Catches every Exception, so a missing id and a failed query both yield null.
			biz = mBizDao.queryForId(bizId);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return biz;
    }
    
    public List<FollowRecord> queryFollowRecord(){
    	QueryBuilder<FollowRecord, String> builder = followRecordDao.queryBuilder();
    	List<FollowRecord> followRecords = null;
    	try {
			// Returns every follow record of the current account regardless of sync state; null on
			// error.
			builder.where()
				   .eq("uid",mAccount.getUid());
			followRecords = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return followRecords;
    }
    
    public List<FollowRecord> queryFollowRecordByBusinessId(String businessId){
    	QueryBuilder<FollowRecord, String> builder = followRecordDao.queryBuilder();
    	List<FollowRecord> followRecords = null;
    	try {
			// Filters by business id only, not by the current account's uid.
			builder.where()
				   .eq("businessId", businessId);
			followRecords = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return followRecords;
    }
    
    public boolean saveBiz(Biz biz,HttpCallback callback,
    		BizEditActivity.CreateType createType,
    		String isFollowUp) { // isFollowUp 是否多头跟进
        // createType chooses the path. For a null or unmatched type nothing is saved or sent and
        // false is returned. isFollowUp is only forwarded for UPDATE_FOR_OTHER.
        boolean success = false;
        if (createType == BizEditActivity.CreateType.CREATE_FOR_SELF) {
            // Stamps owner and company from the current account and marks the row Add, so
            // saveToRemoteResponse can later flip it to Synced.
            biz.uid = mAccount.getUid();
            biz.companyId = mAccount.getCompanyId();
    		biz.syncState = SyncState.Add.getRemark();
    		// saveToRemote builds its payload before setOldbizState runs, so oldBizstateId sent to
    		// the server is the previous state. The locally stored row then records the current
    		// state as the old one.
    		saveToRemote(biz, callback, createType,null);
    		biz.setOldbizState(biz.getBizState());
    		success = saveToLocal(biz);
    		// The biz is placed on the event object's data field before posting, so subscribers
    		// read it from the event.
    		BusEvent.Biz_Add_Event.data = biz;
    		NoteApplication.bus.post(BusEvent.Biz_Add_Event);
			
            
        } else if (createType == BizEditActivity.CreateType.UPDATE_FOR_SELF) {
            biz.syncState = SyncState.Update.getRemark();
    		saveToRemote(biz, callback, createType,null);
    		biz.setOldbizState(biz.getBizState());
    		success = saveToLocal(biz);
            BusEvent.Biz_Edit_Event.data = biz;
            NoteApplication.bus.post(BusEvent.Biz_Edit_Event);
        } else if (createType == BizEditActivity.CreateType.UPDATE_FOR_OTHER) {
            // Moving a biz to someone else soft-deletes it locally first: syncState becomes the
            // delete marker and updateTime becomes now. The 3-argument saveToRemoteResponse then
            // removes the row.
            Map<String, Object> bizColumns = new HashMap<String,Object>();
            bizColumns.put("updateTime", System.currentTimeMillis());
            bizColumns.put("syncState", SyncState.Delete.getRemark());
            int count = updateBizColumnsById(bizColumns, biz.id);
            // The assign request is sent only if a local row was actually marked. The move event
            // is posted either way.
            if (count > 0) {
                saveToRemote(biz, callback, createType,isFollowUp);
                success = true;
            }
            BusEvent.Biz_Move_Event.data = biz;
            NoteApplication.bus.post(BusEvent.Biz_Move_Event);
        } else if (createType == BizEditActivity.CreateType.CREATE_FOR_OTHER) {
            // Creating for another user stores nothing locally and reports success before the
            // server answers.
            saveToRemote(biz, callback, createType,null);
            success = true;
        }
        return success;
    }
    
    public boolean saveFollowRecord(FollowRecord followRecord, HttpCallback callback) {
        // The remote request goes out only after the local createOrUpdate changed a row.
        boolean success = saveFollowRecordToLocal(followRecord);
        if (success) {
            saveFollowRecordToRemote(followRecord, callback);
        }
        return success;
    }
    
    private void saveFollowRecordToRemote(FollowRecord followRecord, HttpCallback callback) {
        // The path is a non-empty constant, so the isEmpty check always passes.
        String url = "businessrecord/save";
        if (!TextUtils.isEmpty(url)) {
            JTHttpRequestParams params = new JTHttpRequestParams();
            params.put("token", mAccount.getToken());
            params.put("uid", mAccount.getUid());
            params.putJsonData("data", getFollowRecordParams(followRecord));
            mProxy.post(url, params, this.getDefaultHttpResponseHandle(callback));
        }
    }

    private Map<String,String> getFollowRecordParams(FollowRecord followRecord) {
    	Map<String,String> data = new HashMap<String,String>();
    	data.put("id", followRecord.id);
    	// Numeric fields are sent as text, e.g. createTime 0 becomes "0". Null getters put null
    	// values in the map.
    	data.put("followType", followRecord.getFollowType() + "");
    	data.put("followName", followRecord.getFollowName());
    	data.put("recordContent", followRecord.getRecordContent());
    	data.put("createUserId", followRecord.getCreateUserId());
    	data.put("createUserName", followRecord.getCreateUserName());
    	data.put("createTime", followRecord.createTime+"");
    	data.put("businessId", followRecord.getBusinessId());
    	data.put("companyId", followRecord.companyId);
    	data.put("address", followRecord.getAddress());
    	data.put("picUrl", followRecord.getPicUrl());
    	return data;
    }

    private void saveToRemote(Biz biz, HttpCallback callback,
    		BizEditActivity.CreateType createType,
    		String isFollowUp) {
        // Mapping: CREATE_FOR_SELF saves with no assignType, UPDATE_FOR_SELF updates with none,
        // CREATE_FOR_OTHER assigns with 1, UPDATE_FOR_OTHER assigns with 2. Any other type leaves
        // url empty, so no request is sent and the callback is never reached.
        int assignType = 0;
        String url = "";
        if (createType == BizEditActivity.CreateType.CREATE_FOR_SELF) {
            url = "v11/business/save";
        } else if (createType == BizEditActivity.CreateType.UPDATE_FOR_SELF) {
            url = "v11/business/update";
        } else if (createType == BizEditActivity.CreateType.CREATE_FOR_OTHER) {
            url = "v11/business/assgin";
            assignType = 1;
        } else if (createType == BizEditActivity.CreateType.UPDATE_FOR_OTHER) {
            url = "v11/business/assgin";
            assignType = 2;
        }
        if (!TextUtils.isEmpty(url)) {
            JTHttpRequestParams params = new JTHttpRequestParams();
            params.put("token", mAccount.getToken());
            params.put("uid", mAccount.getUid());
            // assignType 0 means a self operation, and then the parameter is left out.
            if(assignType!=0){
                params.put("assignType", assignType+"");
            }
            params.putJsonData("data", getParamsData(biz,isFollowUp));
            mProxy.post(url, params, this.getDefaultHttpResponseHandle(callback));
        }
    }

    public void saveToRemoteResponse(HttpResponseBaseInfo responseContent, Biz biz,
    		BizEditActivity.CreateType type) {
        // Self create or update marks the row Synced. UPDATE_FOR_OTHER hard-deletes the row that
        // saveBiz soft-deleted. CREATE_FOR_OTHER has no local row, so it needs nothing here.
        if (type == BizEditActivity.CreateType.CREATE_FOR_SELF
        		|| type == BizEditActivity.CreateType.UPDATE_FOR_SELF) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("syncState", SyncState.Synced.getRemark());
            updateBizColumnsById(map, biz.id);
        } else if (type == BizEditActivity.CreateType.UPDATE_FOR_OTHER) {
            deleteBizById(biz.id);
        }
    }
    public void saveToRemoteResponse(HttpResponseBaseInfo responseContent, Biz biz,
    		BizEditActivity.CreateType type,String customerId) {
        if (type == BizEditActivity.CreateType.CREATE_FOR_SELF
        		|| type == BizEditActivity.CreateType.UPDATE_FOR_SELF) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("syncState", SyncState.Synced.getRemark());
            updateBizColumnsById(map, biz.id);
        } else if (type == BizEditActivity.CreateType.UPDATE_FOR_OTHER) {
        	deleteBizById(biz.id);
        	//客户迁移后删除客户
    		ContactsScene.getInstance(mContext).delCustomerById(customerId);
			NoteApplication.bus.post(BusEvent.Customer_Delete_Event);
        }
    }
    
    /**
     * 记录更新
     */
    public int updateBiz(Biz biz) {
        int count = -1;
        try {
            // Turns off autocommit on the shared connection so the update and commit form one
            // transaction. On SQLException it rolls back and returns -1.
            mBizDao.setAutoCommit(mConnection, false);
            count = mBizDao.update(biz);
            mBizDao.commit(mConnection);
        } catch (SQLException e) {
            try {
                mBizDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
                Logger.d(TAG, "updateBizcard rollBack fails");
            }
        }
        return count;
    }
    
    /**
     * 更新商机关联的名片ID
     * @param biz		商机
     * @return
     */
    public int updateBizCids(Biz biz) {
        UpdateBuilder<Biz, String> builder = mBizDao.updateBuilder();
        int count = -1;
        try {
            // Writes only the cids column of the matching row, without a transaction. It returns 0
            // if the id is absent and -1 on error.
            builder.where().eq("id", biz.id);
            builder.updateColumnValue("cids", biz.getCids());
            count = builder.update();
        } catch (SQLException e2) {
            e2.printStackTrace();
        }
        return count;
    }
    
    /**
     * 删除本地记录
     */
    public boolean deleteBizById(String id) {
        // Hard delete in a transaction; true only if a row was removed, so an unknown id returns
        // false.
        int count = 0;
        try {
            mBizDao.setAutoCommit(mConnection, false);
            count = mBizDao.deleteById(id);
            mBizDao.commit(mConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                mBizDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
                Logger.d(TAG, "deleteBizcardById rollBack fails");
            }
        }
        return count > 0 ? true : false;
    }
    /**
     * 删除公司对应的商机,并且删除对应的计划
     * @param firmId
     * @return
     */
    public int deleteBizByFirmId(String firmId) {
    	DeleteBuilder<Biz, String> builder = mBizDao.deleteBuilder();
        // Tasks are removed for bizs found by LIKE on firmIds, while the rows deleted below are
        // matched by exact equality on firmId.
        List<Biz> bizs =queryBizsByFirm(firmId);
        if(bizs != null){
        	for(Biz biz:bizs){
        		taskScene.deleteTaskByBizId(biz.id); 
        		
        	}
        }
        int count = 0;
		try {
			builder.where()
					.eq("firmId", firmId);
			// Deletes without a uid or syncState filter and returns the number of rows removed, 0
			// on error.
			count = builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
        return count;
    }
    
    /**
     * 删除掉商机同时删除掉商机下面的计划
     * @param biz
     * @return
     */
    public boolean deleteToLoacal(Biz biz) {
        // Soft delete: the same two columns (delete marker and current time) are written to the
        // biz and then to its tasks. Tasks are only touched when the biz row was updated.
        Map<String,Object> columns = new HashMap<String,Object>();
        columns.put("syncState",SyncState.Delete.getRemark());
        columns.put("updateTime", System.currentTimeMillis());
        int count = updateBizColumnsById(columns, biz.id);
        boolean result = false;
        if(count>0){
        	result = true;
        	getTaskScene();
        	taskScene.updateTaskColumnsByBizId(columns, biz.id);
        }
        return result;
    }
    
    
    private void getTaskScene(){
    	if(taskScene==null){
    		taskScene = TaskScene.getInstance(mContext);
    	}
    }

    public List<Biz> queryBizByState(int bizState) {
        List<Biz> bizs = null;
        try {
            QueryBuilder<Biz, String> queryBuilder = mBizDao.queryBuilder();
            // code equals the given state for the current user, excluding soft-deleted rows, most
            // recently updated first. The result is never null.
            queryBuilder.where()
                        .eq("uid", mAccount.getUid())
                        .and()
                        .eq("code", bizState)
                        .and()
                        .ne("syncState", SyncState.Delete.getRemark());
            queryBuilder.orderBy("updateTime", false);
            bizs = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(bizs==null)bizs = new ArrayList<Biz>();
        return bizs;
    }

    public void deleteToRemote(String id, HttpCallback callback) {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        // Only the id is sent; the local row is removed later, in deleteToRemoteSuccess.
        params.put("id", id);
        mProxy.post("business/delete", params, this.getDefaultHttpResponseHandle(callback));
    }
    
    public void deleteToRemoteSuccess(HttpResponseBaseInfo responseContent) {
        // Failed responses leave local data unchanged.
        if(responseContent.isSuccess()){
        	// Expects a string response whose data is a JSON object with a string id, e.g.
        	// {"id":"b1"} removes biz b1 and its tasks. Any other response type or shape throws
        	// here uncaught.
        	HttpResponseStringInfo info = (HttpResponseStringInfo)responseContent;
       	 	String data = info.getData(); 
       	 	JsonParser parser = new JsonParser(); 
       	 	String id = parser.parse(data).getAsJsonObject().get("id").getAsString(); 
       	 	deleteBizById(id);
       	 	//删除商机关联的计划
    		getTaskScene();
    		taskScene.deleteTaskByBizId(id);
        }
    }
    
    /**
     * Each map entry becomes one SET column = value, so keys must be Biz column names. For
     * example, a map of syncState to the Synced marker with id "b1" updates only that row. The
     * method returns rows changed, 0 for an unknown id, or -1 after a rollback on SQLException.
     */
    public <T> int updateBizColumnsById(Map<String, T> bizColumns, String id) {
        int count = -1;
        try {
            mBizDao.setAutoCommit(mConnection, false);
            UpdateBuilder<Biz, String> builder = mBizDao.updateBuilder();
            Set<Map.Entry<String, T>> keySet = bizColumns.entrySet();
            Iterator<Map.Entry<String, T>> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, T> entry = iterator.next();
                String column = entry.getKey();
                T value = entry.getValue();
                builder.updateColumnValue(column, value);
            }
            builder.where().eq("id", id);
            Logger.d(TAG, builder.prepareStatementString());
            count = builder.update();
            mBizDao.commit(mConnection);
        } catch (SQLException e) {
            try {
                mBizDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
                Logger.d(TAG, "updateBizcard rollBack fails");
            }
        }
        return count;
    }
   
    private Map<String,String> getParamsData(Biz biz,String isFollowUp) {
    	Map<String, String> data = new HashMap<String, String>();
        data.put("id", biz.id);									//商机Id
        data.put("uid", biz.uid);		   						//负责人Id
        // companyId comes from the current account, not from the biz.
        data.put("companyId",mAccount.getCompanyId());						//用户所属公司Id
        data.put("bizName", biz.getName());						//商机名称
        data.put("bizMoney", biz.getPrice());					//商机金额
        data.put("important",biz.isImportant()?"1":"0");		//是否为重要商机
        // createTime is sent only when positive, so a biz without one omits the key. updateTime is
        // always the current time.
        if (biz.createTime > 0) {								//商机创建时间
            data.put("createTime", biz.createTime + "");
        }
        long time = System.currentTimeMillis();	
        data.put("updateTime", time + "");						//商机更新时间
        data.put("bizstateId", biz.getBizState()+"");			//目前商机状态
        data.put("oldBizstateId",biz.getOldbizState()+"");		//上一次商机状态
        data.put("assignId", mAccount.getUid());				//执行转移/协助操作的人的id
        data.put("marketId", biz.getMarketId());				//商机市场
        data.put("extField", biz.getExtField());				//商机扩展属性
        data.put("shareUserIds", biz.getShareUserIds());		//商机共享人ID，逗号分隔
        data.put("cids", biz.getCids());						//商机关联的名片ID
        data.put("firmId",biz.getFirmId());						//商机所属公司ID
        data.put("firmName", biz.getFirmName());				//商机所属公司名称
        data.put("firmIds", biz.getFirmIds());					//商机关联公司ID,逗号分隔
        data.put("firmNames", biz.getFirmNames());				//商机关联公司名称，逗号分隔
        data.put("isBackups",biz.getIsBackups());				//商机是否备份
        // A null product list omits all three keys; an empty list sends three empty strings.
        // Otherwise ids, sizes and moneys are comma-joined in the same order, e.g. products p1 and
        // p2 give productIds "p1,p2", with sizes and moneys aligned by position.
        if(biz.getProducts()!=null){
            String productIds = "";
            String productSizes= "";
            String productMoneys= "";
            int length = biz.getProducts().size();
        	for(int i =0;i<length;i++){
        		Product product = biz.getProducts().get(i);
        		if(i==0){
        			productIds+= product.id;
        			productSizes+= product.getSize();
        			productMoneys+= product.getMoney();
        		}else{
        			productIds+= ","+product.id;
        			productSizes+= ","+product.getSize();
        			productMoneys+= ","+product.getMoney();
        		}
        	}
        	data.put("productIds",productIds);
        	data.put("productNums",productSizes);
        	data.put("productMoneys",productMoneys);
        }
        // isShare is sent only for exactly "1" or "0"; null or any other value omits it.
        if("1".equals(isFollowUp)||"0".equals(isFollowUp)){
        	data.put("isShare",isFollowUp);
        }
        return data;
    }
    
    private boolean saveToLocal(Biz biz) {
        Dao.CreateOrUpdateStatus count = null;
        try {
            // One transaction covers the biz row and both rebuilt link sets. A failure in any step
            // rolls all of them back and returns false. Success means createOrUpdate changed at
            // least one line.
            mBizDao.setAutoCommit(mConnection, false);
            count = mBizDao.createOrUpdate(biz);
            saveBizCustomer(biz,biz.uid);
            saveBizProduct(biz,biz.uid);
            mBizDao.commit(mConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            count = null;
            try {
            	mBizDao.rollBack(mConnection);
            } catch (SQLException e2) {
            	e2.printStackTrace();
            }
        }
        return (count != null && count.getNumLinesChanged() > 0) ? true : false;
    }
    
    public boolean saveFollowRecordToLocal(FollowRecord followRecord) {
    	Dao.CreateOrUpdateStatus count = null;
    	try {
    		// Same pattern as saveToLocal, without link tables.
    		followRecordDao.setAutoCommit(mConnection, false);
    		count = followRecordDao.createOrUpdate(followRecord);
    		followRecordDao.commit(mConnection);
    	} catch (SQLException e) {
    		e.printStackTrace();
    		count = null;
    		try {
    			followRecordDao.rollBack(mConnection);
    		} catch (SQLException e2) {
    			e2.printStackTrace();
    		}
    	}
    	return (count != null && count.getNumLinesChanged() > 0) ? true : false;
    }
    
    /**
     * 商机与客户关联
     * @param biz
     * @param uid 商机负责人id
     * @throws SQLException
     */
    public void saveBizCustomer(Biz biz,String uid) throws SQLException{
    	// Replaces this owner's links for the biz: deletes every link with this uid and biz id,
    	// then inserts one new link with a fresh UUID per listed customer. A customer listed twice
    	// gets two links. Links under other uids stay.
    	Dao<CustomerBiz, String> cbDao =  mHelper.getDAO(CustomerBiz.class);
		DeleteBuilder<CustomerBiz, String> deleteBuilder = cbDao.deleteBuilder();
		deleteBuilder.where().eq("uid", uid).and()
				.eq("biz_id", biz.id);
		deleteBuilder.delete();
		List<Customer> customers = biz.getCustomers();
		if(customers!=null &&customers.size()>0){
			for(Customer customer:customers){
				CustomerBiz customerBiz = new CustomerBiz();
				customerBiz.id = StringUtils.getUUID();
				customerBiz.uid = uid;
				customerBiz.biz = biz;
				customerBiz.customer = customer;
				// Each link copies the customer's sync time and state rather than the biz's.
				customerBiz.syncTime = customer.syncTime;
				customerBiz.syncState =customer.syncState;
				// Exceptions propagate so saveToLocal can roll back the whole save.
				cbDao.create(customerBiz);
			}
		}
    }
    /**
     * 商机与产品关联
     * @param biz
     * @param uid 商机负责人id
     * @throws SQLException
     */
    public void saveBizProduct(Biz biz,String uid) throws SQLException{
    	// Same delete-then-insert scheme as saveBizCustomer. The link also stores each product's
    	// size and money, which queryBizRelatedProductsByBizId copies back onto the product.
    	Dao<BizProduct, String> cbDao =  mHelper.getDAO(BizProduct.class);
    	DeleteBuilder<BizProduct, String> deleteBuilder = cbDao.deleteBuilder();
    	deleteBuilder.where().eq("uid", uid).and()
    	.eq("biz_id", biz.id);
    	deleteBuilder.delete();
    	List<Product> products = biz.getProducts();
    	if(products!=null &&products.size()>0){
    		for(Product product:products){
    			BizProduct bizProduct = new BizProduct();
    			bizProduct.id = StringUtils.getUUID();
    			bizProduct.uid = uid;
    			bizProduct.biz = biz;
    			bizProduct.product = product;
    			bizProduct.productSize = product.getSize();
    			bizProduct.productMoney = product.getMoney();
    			bizProduct.syncTime = product.syncTime;
    			bizProduct.syncState =product.syncState;
    			cbDao.create(bizProduct);
    		}
    	}
    }
    public ArrayList<Task> queryTask(String bizId) {
		getTaskScene();
		// The cast requires TaskScene to hand back an ArrayList or null.
		return (ArrayList<Task>) taskScene.queryTasksByBizId(bizId);
	}
    
    public void addBiz(Biz biz) {
    	// Local write only: no sync-state stamp, no old-state copy, no event and no server call.
    	// The success flag is discarded.
    	saveToLocal(biz);
	}
    
    /**
     * 获得他人商机列表
     * @param uid 查看列表列的id
     * @param callback 回调
     */
    public void getOthersBizByUid(String uid,HttpCallback callback){
    	 JTHttpRequestParams params = new JTHttpRequestParams();
    	 // teamUserId names whose bizs to fetch, while uid and token identify the caller.
    	 params.put("teamUserId", uid);
    	 params.put("uid", mAccount.getUid());
    	 params.put("token",mAccount.getToken());
    	 mProxy.post("business/getBusinessByUid", params, this.getDefaultHttpResponseHandle(callback));
    	}
    
    public void getOthersFollowByUid(String bizId,HttpCallback callback){
        JTHttpRequestParams params = new JTHttpRequestParams();
        // Sends the biz id as businessId to the detail path and hands the answer to the callback.
        params.put("businessId", bizId);
        params.put("uid", mAccount.getUid());
        params.put("token", mAccount.getToken());
        mProxy.post("v11/business/getBusinessDetailById", params, this.getDefaultHttpResponseHandle(callback));
    }   
   
    public boolean saveBizRemark(BizRemark bizRemark,HttpCallback callback,boolean isnew) {
        // Local save first. Only if it changed a row are the remark event posted and the request
        // sent. isnew selects save or update on the server.
        boolean success = saveBizRemarkToLoacal(bizRemark);
        if (success) {
            NoteApplication.bus.post(BusEvent.Biz_Remark_Event);
            saveBizRemarkToRemote(bizRemark,callback,isnew);
        }
        return success;
    }

    public boolean saveBizRemarkToLoacal(BizRemark bizRemark) {
        Dao.CreateOrUpdateStatus status = null;
        try {
            // Fetches the DAO lazily, because the constructor may have failed before assigning it.
            initBizRemarkDao();
            mBizRemarkDao.setAutoCommit(mConnection, false);
            status = mBizRemarkDao.createOrUpdate(bizRemark);
            mBizRemarkDao.commit(mConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            status = null;
            // The DAO can still be null here if initBizRemarkDao itself threw, so rollback is
            // attempted only when it exists.
            if (mBizRemarkDao != null) {
                try {
                    mBizRemarkDao.rollBack(mConnection);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return (status != null && status.getNumLinesChanged() > 0) ? true : false;
    }

    private void initBizRemarkDao() throws SQLException {
        if (mBizRemarkDao == null) {
            mBizRemarkDao = mHelper.getDAO(BizRemark.class);
        }
    }

    private void saveBizRemarkToRemote(BizRemark bizRemark, HttpCallback callback, boolean isnew) {
        if (isnew) {
            // Both paths get the same parameters; only the path differs.
            mProxy.post("v11/remark/save", getBizRemarkParams(bizRemark), this
                    .getDefaultHttpResponseHandle(callback));
        } else {
            mProxy.post("v11/remark/update", getBizRemarkParams(bizRemark), this
                    .getDefaultHttpResponseHandle(callback));
        }
    }

    private JTHttpRequestParams getBizRemarkParams(BizRemark bizRemark) {
        JTHttpRequestParams params = new JTHttpRequestParams();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("id", bizRemark.id);
        data.put("uid", bizRemark.uid);
        data.put("companyId", bizRemark.companyId);
        data.put("createTime", bizRemark.createTime);
        data.put("updateTime", bizRemark.updateTime);
        // The remark must carry its biz, since its id is read here for businessId.
        data.put("businessId", bizRemark.getBiz().id);
        data.put("remarkContent", bizRemark.getRemark());
        // Remark fields go inside the JSON data value, while token and uid are plain parameters.
        params.putJsonData("data", data);
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        return params;
    }

    public void saveBizRemardkSuccess(HttpResponseBaseInfo responese) {
        // Reads the id from the response with the inherited parser, marks that remark Synced and
        // refreshes its updateTime.
        String id = getIdByParseJson(responese);
        Map<String, Object> columns = new HashMap<String, Object>();
        columns.put("syncState", SyncState.Synced.getRemark());
        columns.put("updateTime", System.currentTimeMillis());
        updateColumnsById(mBizRemarkDao, columns, id);
    }
    
    public List<BizRemark> queryBizRemarksByBizId(String bizId) {
        List<BizRemark> list = null;
        try {
            initBizRemarkDao();
            QueryBuilder<BizRemark, String> builder = mBizRemarkDao.queryBuilder();
            // Returns the current user's non-deleted remarks for the biz, newest update first, or
            // null on error.
            builder.where().eq("uid", mAccount.getUid()).and().eq("biz_id", bizId).and().ne("syncState",
                    SyncState.Delete.getRemark());
            Logger.d(TAG, builder.prepareStatementString());
            list = builder.query();
            Collections.sort(list, comparator);
        } catch (SQLException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Orders remarks by descending updateTime; times 100, 300, 200 come out as 300, 200, 100.
     */
    Comparator<BizRemark> comparator = new Comparator<BizRemark>() {
        public int compare(BizRemark o1, BizRemark another) {

            long value1 = o1.updateTime;
            long value2 = another.updateTime;
            return value2 > value1 ? 1 : (value1 == value2 ? 0 : -1);
        }
    };

    public boolean deleteBizRemark(String id, HttpCallback callback) {
        // The server delete request is sent only after the local soft delete changed a row.
        boolean success = deleteBizRemarkToLocal(id);
        if (success) {
            deleteBizRemarkToRemote(id, callback);
        }
        return success;
    }

    public boolean deleteBizRemarkToLocal(String id) {
        // A failed DAO lookup is only printed; the update below then runs with whatever DAO is
        // present.
        try {
            initBizRemarkDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Map<String, Object> columns = new HashMap<String, Object>();
        // Setting id to itself leaves the key unchanged; the row is soft-deleted by its syncState
        // and kept until the server confirms.
        columns.put("id", id);
        columns.put("syncState", SyncState.Delete.getRemark());
        int count = updateColumnsById(mBizRemarkDao, columns, id);
        return (count > 0) ? true : false;
    }

    private void deleteBizRemarkToRemote(String id, HttpCallback callback) {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("id", id);
        mProxy.post("v11/remark/delete", params, this.getDefaultHttpResponseHandle(callback));
    }

    public void deleteBizRemarkSuccess(HttpResponseBaseInfo info) {
        // After the server confirms, the remark is hard-deleted by the id parsed from the
        // response.
        String id = getIdByParseJson(info);
        try {
            mBizRemarkDao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<BizRemark> queryAllBizRemarks() {
        List<BizRemark> list = null;
        try {
            QueryBuilder<BizRemark, String> builder = mBizRemarkDao.queryBuilder();
            // Includes the current user's soft-deleted remarks; null on error.
            builder.where().eq("uid", mAccount.getUid());
            list = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Remark counterpart of updateBizColumnsById: same SET-per-entry transaction and the same
     * return values.
     */
    public <T> int updateBizRemarkColumnsById(Map<String, T> columns, String id) {
        int count = -1;
        try {
            mBizRemarkDao.setAutoCommit(mConnection, false);
            UpdateBuilder<BizRemark, String> builder = mBizRemarkDao.updateBuilder();
            Set<Map.Entry<String, T>> keySet = columns.entrySet();
            Iterator<Map.Entry<String, T>> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, T> entry = iterator.next();
                String column = entry.getKey();
                T value = entry.getValue();
                builder.updateColumnValue(column, value);
            }
            builder.where().eq("id", id);
            Logger.d(TAG, builder.prepareStatementString());
            count = builder.update();
            mBizRemarkDao.commit(mConnection);
        } catch (SQLException e) {
            try {
                mBizRemarkDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
                Logger.d(TAG, "update customer rollBack fails");
            }
        }
        return count;
    }
    
    public int updateBizRemark(BizRemark bizRemark) {
        int count = -1;
        try {
            // Full-row update in a transaction; -1 after a rollback.
            mBizRemarkDao.setAutoCommit(mConnection, false);
            count = mBizRemarkDao.update(bizRemark);
            mBizRemarkDao.commit(mConnection);
        } catch (SQLException e) {
            try {
                mBizRemarkDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
                Logger.d(TAG, "update customer rollBack fails");
            }
        }
        return count;
    }
    
    public void getRemarkByBizId(String id,HttpCallback callback){
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        // Sends the biz id as businessId and returns the remark list through the callback.
        params.put("businessId", id);
        mProxy.post("v11/remark/getRearkList", params, this.getDefaultHttpResponseHandle(callback));
    }
    
    public void getSharedBizList(HttpCallback callback){
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        // Only token and uid are sent; the server picks the list for that user.
        params.put("uid", mAccount.getUid());
        mProxy.post("v11/business/shareList", params, this.getDefaultHttpResponseHandle(callback));
    }

    public void getTeamBizList(int type, List<String> selectedUids,
                               int pageNo,int timeFrame,String startTime,String endTime,
                               ArrayList<String> bizStates,int isImport,int isShare,
                               HttpCallback callback){
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        // Filters are nested as one JSON data value. startTime and endTime are included only when
        // timeFrame equals 4.
        HashMap<String,Object> map = new HashMap<String, Object>();
        map.put("type", type);
        map.put("selectedUids", selectedUids);
        map.put("pageNo", pageNo);
        map.put("timeFrame", timeFrame);
        if(timeFrame == 4){
            map.put("startTime", startTime);
            map.put("endTime", endTime);
        }
        map.put("bizStates", bizStates);
        map.put("isImport", isImport);
        map.put("isShare", isShare);
        params.putJsonData("data", map);
        mProxy.post("v11/business/queryTeamBusiness", params, this.getDefaultHttpResponseHandle(callback));
    }

    public void searchTeamBiz(int pageNo,String bizName,HttpCallback callback){
    	SimpleRequestParams params = SimpleRequestParams.getSimpleRequestParams(mContext);    	
    	// pageNo is sent as text, and bizName only when non-empty. As in the other
    	// SimpleRequestParams callers, data fields are added before commitData.
    	params.addData("pageNo", String.valueOf(pageNo));
        if(StringUtils.isNotEmpty(bizName))
    		params.addData("bizName", bizName);
        params.commitData();
        mProxy.post("v11/business/searchTeamBusiness", params, this.getDefaultHttpResponseHandle(callback));
    }
    
    /**
     * 获取未签约业务列表
     * @param callback
     */
    public void getBizListNotContractByUid(HttpCallback callback){
        JTHttpRequestParams params = new JTHttpRequestParams();
        // Sends only token and uid; the server returns this user's bizs without a contract.
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        mProxy.post("business/queryBusinessNotContractByUid", params, this.getDefaultHttpResponseHandle(callback));
    }
    
    /**
     * Synchronized on this scene. It sends the same payload as a save, without isShare, to the
     * check path.
     */
    public synchronized void getCheckBusiness(Biz biz,HttpCallback callback){
    	 JTHttpRequestParams params = new JTHttpRequestParams();
         params.put("token", mAccount.getToken());
         params.put("uid", mAccount.getUid());
         params.putJsonData("data", getParamsData(biz,null));
         mProxy.post("v11/business/checkBusiness.json", params, this.getDefaultHttpResponseHandle(callback));
    }

    /**
     *
     * @param bizId 当前商机id
     * @param callback
     */
    public void getBizDetail(String bizId,HttpCallback callback){
        SimpleRequestParams params = SimpleRequestParams.getSimpleRequestParams(mContext);
        // businessId is left out when the id is null or empty.
        if(StringUtils.isNotEmpty(bizId))params.addData("businessId", bizId);
        params.commitData();
        mProxy.post("v11/business/getBusinessDetailInfoByBizId", params, this.getDefaultHttpResponseHandle(callback));
    }

    public void getBizAfterSaleFromTeam(List<String> selectedUids,HttpCallback callback){
        SimpleRequestParams params = SimpleRequestParams.getSimpleRequestParams(mContext);
        // selectedUids is added only when the list is non-null.
        if(selectedUids!=null)params.addData("selectedUids",selectedUids);
        params.commitData();
        mProxy.post("v11/business/queryAfterSalesTeamFunnel", params, this.getDefaultHttpResponseHandle(callback));
    }
}
