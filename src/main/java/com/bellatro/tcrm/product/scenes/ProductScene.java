/*
 * Stores, looks up and deletes products in the local database through an ORMLite DAO, and requests
 * a business's product list from the server. The constructor creates the HTTP proxy and then calls
 * init, which gets the DAO from the database helper. Every query and write method below depends on
 * init having set mDao. Database methods catch SQLException, print it, and report failure as null
 * or false instead of throwing.
 */
package com.bellatro.tcrm.product.scenes;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;

import java.sql.SQLException;
import java.util.List;

/**
 * 产品服务管理场景类
 */
public class ProductScene extends BaseScene {

    /**
     * Sent as the "type" request parameter by getProductsByBizId, so TYPE_BIZ_PRODUCTS goes out as
     * "1".
     */
    public final static int TYPE_CUSTOMER_PRODUCTS = 0;// 获取客戶产品
    public final static int TYPE_BIZ_PRODUCTS = 1;// 获取信息产品

    private Dao<Product, String> mDao;
    private DatabaseHelper helper;
    private JTHttpProxy mProxy;
    private Context mContext;

    public ProductScene(Context context) {
        super(context);
        mProxy = new JTHttpProxy(context);
        mContext = context;
        init();
    }


    //查询产品
    public List<Product> queryProducts() {

        List<Product> products = null;
        QueryBuilder<Product, String> queryBuilder = mDao.queryBuilder();
        try {
            // Keeps only the current account's company products, ordered ascending by the
            // product_sort column.
            queryBuilder.orderBy("product_sort", true).where().eq("company_id", mAccount. getCompanyId());
            products = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null, not an empty list, when the query throws.
        return products;
    }

    //查询单个产品
    public Product queryProduct(String producyId) {

        Product product = null;
        QueryBuilder<Product, String> queryBuilder = mDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", producyId);
            // queryForFirst gives null when no row has this id, as well as on exception.
            product = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return product;
    }

    //添加产品
    public boolean addProduct(Product product) {
        Dao.CreateOrUpdateStatus status = null;
        try {
            status = mDao.createOrUpdate(product);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // createOrUpdate inserts or updates by id. The result is true when at least one row
        // changed, and false when the call threw and status stayed null.
        return status != null && status.getNumLinesChanged() > 0;
    }

    //更新产品
    public boolean updateProduct(Product product) {
        int status = 0;
        try {
            status = mDao.update(product);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // True only when exactly one row was updated. Zero rows, or an exception that leaves
        // status at 0, gives false.
        return status == 1;
    }

    //删除产品
    public boolean deleteProduct(String productId) {
        int status = 0;
        try {
            status = mDao.deleteById(productId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status == 1;
    }

    //删除产品
    public boolean deleteProduct(Product product) {
        int status = 0;
        try {
            status = mDao.delete(product);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status == 1;
    }


    /**
     * Runs from the constructor. If getDAO throws, mDao stays null and the DAO methods cannot
     * work.
     */
    private void init() {
        try {

            helper = getDbHelper(mContext);
            mDao = helper.getDAO(Product.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //获取信息产品
    public void getProductsByBizId(String bizId, int type, HttpCallback callback) {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        params.put("id", bizId);
        params.put("type", String.valueOf(type));
        // The response goes to the caller's callback through the base scene's default handler.
        mProxy.post("product/getProductList", params, getDefaultHttpResponseHandle(callback));
    }
}
