/*
 * Lists products without editing them. The list starts with any products passed in the intent's
 * product array. When a business id extra is present, it fetches that business's product list and
 * replaces the adapter's contents with the parsed result. A loading dialog is shown before the
 * request and dismissed in the success, failure and finish callbacks.
 */
package com.bellatro.tcrm.product.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.product.scenes.ProductScene;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends BaseActivity {
    /**
     * Filled from the intent before init, so the adapter is built with these products.
     */
    ArrayList<Product> products = new ArrayList<Product>();
    ProductScene mProductScene;
    public static String EXTRA_BIZ_ID = "extra_biz_id";
    private ListView productsListView;
    private ProductsAdapter productAdapter;
    private String bizId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.product);
        setHeaderLeftButtonAsBack();
        mProductScene = new ProductScene(this);
        bizId = getIntent().getStringExtra(EXTRA_BIZ_ID);
        ArrayList<Product> product = getIntent().getParcelableArrayListExtra("bellatro.intent.extra.PRODUCT_ARRAY");
        if (product != null && product.size() > 0) {
            products.addAll(product);
        }
        init();
        // Must follow init, because the callback writes to productAdapter.
        bindData();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.product_activity;
    }

    public void init() {
        productsListView = (ListView) findViewById(R.id.products);
        productAdapter = new ProductsAdapter(this, products);
        productsListView.setAdapter(productAdapter);
    }

    public void bindData() {
        if (!StringUtils.isEmpty(bizId)) {
            // Without a business id, no request is made and only the intent's products are shown.
            getHelper().showSimpleLoadDialog();
            HttpCallback httpCallback = new HttpCallback() {
                @Override
                public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                    // This local list shadows the field. setList hands it to the adapter, and the
                    // field keeps the intent's products.
                    List<Product> products = new ArrayList<Product>();
                    JsonArray jsonArray = null;
                    HttpResponseStringInfo result = (HttpResponseStringInfo) responseContent;
                    String data = result.getData();
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();
                    // The response data is expected to be a JSON array string. Gson maps each
                    // element to a Product.
                    jsonArray = parser.parse(data).getAsJsonArray();
                    for (JsonElement e : jsonArray) {
                        Product product = gson.fromJson(e, Product.class);
                        products.add(product);
                    }
                    productAdapter.setList(products);
                    getHelper().dismissSimpleLoadDialog();
                }

                @Override
                public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                    getHelper().dismissSimpleLoadDialog();
                }

                @Override
                public void onFinish(int requestId) {
                    // Dismisses here as well as in success and failure, so the dialog is closed
                    // however the request ends.
                    getHelper().dismissSimpleLoadDialog();
                }

                @Override
                public int getRequestId() {
                    return 0;
                }
            };
            // Requests products of type TYPE_BIZ_PRODUCTS, sent as "1", for this business.
            mProductScene.getProductsByBizId(bizId, ProductScene.TYPE_BIZ_PRODUCTS, httpCallback);
        }
    }

}
