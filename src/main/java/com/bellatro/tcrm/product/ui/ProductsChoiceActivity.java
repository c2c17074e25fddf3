/*
 * Lets the user pick products from the company products stored locally and returns the checked
 * ones to the caller. Products load from ProductScene, and previously checked ones come from the
 * intent. The adapter receives both lists. Tapping a row, or a row's add button, opens
 * ProductSizeEditActivity for a result. onActivityResult writes the returned size and money into
 * that product and puts it in the checked list. A search bar filters the adapter by name, and the
 * confirm button returns the checked list with RESULT_OK.
 */
package com.bellatro.tcrm.product.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.product.scenes.ProductScene;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择产品界面
 */
public class ProductsChoiceActivity extends BaseActivity {
    private static final String TAG = ProductsChoiceActivity.class.getSimpleName();

    // 产品管理
    private ProductScene mScene;
    /**
     * The full stored product list. Each search and each reset starts from it, not from what the
     * adapter currently shows.
     */
    private ArrayList<Product> mProducts;
    private ProductsChoiceAdapter mProductAdapter;
    // 已被勾选的产品
    private ArrayList<Product> mCheckedProducts;
    private ListView mProductListView;
    private TextView mEmptyView;
    private LinearLayout mNoProductContainer;
    //信息管理
    private BizScene bizScene;
    private Biz mbiz;
    
    private View searchBtn;
    private TextView cancelBtn;
    private View searchLay;
    private View searchEmpty;
    private JTClearableEditText editSearch;
    
    // 产品搜索
    private EditText mSearchInput;
    /**
     * Holds the matches of the latest search and is rebuilt on each call.
     */
    private List<Product> searchLocalData = new ArrayList<Product>();
    private List<Product> searchLocalCheckData = new ArrayList<Product>();
    private TextView cancelTextView;
    /**
     * Request code that marks results coming from the size edit screen.
     */
    private static final int REQUESTPRODUCTSIZE = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScene = new ProductScene(this);
        // Company products from the database, ordered by product_sort.
        mProducts = (ArrayList<Product>) mScene.queryProducts();
        bizScene = new BizScene(this);
        // Products already chosen by the caller. A missing extra becomes an empty list so later
        // add and contains calls have a list to work on.
        mCheckedProducts = getIntent().getParcelableArrayListExtra("bellatro.intent.extra.PRODUCT_ARRAY");
        mbiz =  getIntent().getParcelableExtra("bellatro.intent.action.BIZ_FOLLOW_PRODUCT");
        if (mCheckedProducts == null) {
            mCheckedProducts = new ArrayList<Product>();
        }
        setHeaderTitle(R.string.choice_product);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.confirm);

        initTopSearch();

        mNoProductContainer = (LinearLayout) findViewById(R.id.no_product_container);
        mProductAdapter = new ProductsChoiceAdapter(this, mProducts, mCheckedProducts);
		// Set after construction, so the adapter's add buttons open the size editor.
		mProductAdapter.productAddClick=this.productAddClick ;
        mEmptyView = (TextView) findViewById(R.id.empty_no_data);
        mProductListView = (ListView) findViewById(R.id.products);
        mProductListView.setAdapter(mProductAdapter);
        mProductListView.setOnItemClickListener(selectProductItem);
        // With no stored products, the empty-state container replaces the list.
        toggleNoProductConatiner(mProducts.size() <= 0);
    }

    private AdapterView.OnItemClickListener selectProductItem = new AdapterView.OnItemClickListener() {
        @SuppressLint("NewApi")
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's tag is the adapter's ViewHolder. toggle changes the checkbox state, and
            // callOnClick then runs the checkbox's own click listener. The NewApi suppression is
            // there because callOnClick requires API 15.
            ProductsChoiceAdapter.ViewHolder vh = (ProductsChoiceAdapter.ViewHolder) view.getTag();
            vh.productCheck.toggle();
            //执行了页面跳转到编辑界面
            vh.productCheck.callOnClick();
        };

    };

    
    /**
     * 添加产品指定数目事件
     */
    View.OnClickListener productAddClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button's tag holds the row position as an Integer. The product's current size
			// and money are passed so the edit screen opens prefilled.
			int position = (Integer)v.getTag() ;
			ProductSizeEditActivity.actionStartForResult(ProductsChoiceActivity.this, REQUESTPRODUCTSIZE,position,(mProductAdapter.getItem(position).getSize()),(mProductAdapter.getItem(position).getMoney()));
		}
	};

    final TextWatcher mTextSearchInputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mProducts.isEmpty()) {
                return;
            }

            // Non-empty text is trimmed and lowercased before searching. Empty text restores the
            // full list.
            if (s.length() > 0) {
                final String w = String.valueOf(s).trim().toLowerCase();
                search(w);
            } else {
                mProductAdapter.clear();
                mProductAdapter.addAll(mProducts);
                mProductAdapter.notifyDataSetChanged();

                mEmptyView.setVisibility(View.GONE);
                mProductListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void initTopSearch() {
        searchBtn = findViewById(R.id.tv_search);
        searchLay = findViewById(R.id.search_layout);
        cancelBtn = (TextView) findViewById(R.id.cancel_button);
        searchEmpty = findViewById(R.id.search_empty);
        editSearch = (JTClearableEditText) findViewById(R.id.address_search);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearch();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with empty input, which restores the
                // full list before the bar is hidden.
                editSearch.getEditableText().clear();
                setNoSearch();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no stored products, typing changes nothing.
                if (mProducts.isEmpty()) {
                    return;
                }

                if (s.length() > 0) {
                    // Trimmed and lowercased, as search expects. Whitespace-only input trims to
                    // "", and every name contains "", so all products are listed.
                    final String w = String.valueOf(s).trim().toLowerCase();
                    search(w);

                    searchEmpty.setVisibility(View.GONE);
                } else {
                    mProductAdapter.clear();
                    mProductAdapter.addAll(mProducts);
                    mProductAdapter.notifyDataSetChanged();

                    // With an empty query, searchEmpty is shown and the full list is visible
                    // behind it.
                    searchEmpty.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mProductListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    /**
     * 执行搜索
     * 
     * @param key 小写的搜索关键字
     */
    private void search(String key) {
        // Matches are rebuilt from mProducts each time, so typing more letters and deleting
        // letters both filter correctly.
        searchLocalData.clear();
        searchLocalCheckData.clear();
        for (Product product : mProducts) {
            // Case-insensitive substring match. For example, the key "pro" matches the name
            // "Product A".
            if (product.getName().toLowerCase().contains(key)) {
                searchLocalData.add(product);
            }
        }
        // 筛选完毕。
        if (searchLocalData.size() > 0) {
            // The adapter's rows are replaced with the matches, so positions now index the
            // filtered list.
            mProductListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mProductAdapter.clear();
            mProductAdapter.addAll(searchLocalData);
            mProductAdapter.notifyDataSetChanged();
        } else {
            // With no matches, the list is hidden but the adapter keeps its previous rows.
            mEmptyView.setVisibility(View.VISIBLE);
            mProductListView.setVisibility(View.GONE);
        }
    }

    private void setSearch() {
        searchBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.VISIBLE);
        editSearch.requestFocus();
        // The search field takes focus before the keyboard is shown so that typing goes into it.
        getHelper().showSoftInputs(editSearch);
    }
    
    private void setNoSearch() {
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchEmpty.setVisibility(View.GONE);
        searchBtn.setVisibility(View.VISIBLE);
        getHelper().hideSoftInput(editSearch);
    }


    /**
     * 切换产品信息容器的可见性
     * 
     * @param isNoProduct 是否没有产品
     */
    private void toggleNoProductConatiner(boolean isNoProduct) {
        // The empty container and the list are always shown one at a time.
        mNoProductContainer.setVisibility(isNoProduct ? View.VISIBLE : View.GONE);
        mProductListView.setVisibility(isNoProduct ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.products_choice_activity;
    }

    @Override
    protected void onHeaderRightClick() {
        Intent intent = getIntent();
        // 跟进产品
        intent.putParcelableArrayListExtra("bellatro.intent.extra.PRODUCT_ARRAY", mCheckedProducts);
        setResult(RESULT_OK, intent);
        // Closes the screen after the result has been set.
        onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// resultCode is not checked. When the edit screen closes without setResult, data is null,
    	// so only a confirmed edit gets through.
    	if(requestCode==REQUESTPRODUCTSIZE&&data!=null){
    		int position = data.getIntExtra(ProductSizeEditActivity.PRODUCTPOSITION, 0) ;
    		int size = data.getIntExtra(ProductSizeEditActivity.PRODUCTSIZE, 0) ;
    		double money = data.getDoubleExtra(ProductSizeEditActivity.PRODUCT_MONEY, 0);
    		// The position indexes the adapter's current rows, which may be filtered search
    		// results, so this is the product that was tapped.
    		Product pdt = mProductAdapter.getItem(position);
    		//先删除，，要保证设置完数量即产品加到被选中集合
    		if(mCheckedProducts.contains(pdt))
    			mCheckedProducts.remove(pdt);
    		pdt.setSize(size);
    		pdt.setMoney(money);
    		// Every confirmed edit checks the product, even when the size is 0.
    		mCheckedProducts.add(pdt);
    		// Redraws the rows so they show the new size, money and check state.
    		mProductAdapter.notifyDataSetChanged();
    		
    	}
    }
}
