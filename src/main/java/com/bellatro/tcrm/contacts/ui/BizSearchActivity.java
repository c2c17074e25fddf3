/*
 * Lets the user find a business record by typing. It loads a list of Biz either from the launching
 * intent or from a BizScene query, shows it through a BizAdapter, and narrows the adapter to
 * matches on each text change. A record matches when the typed text appears in its name or in a
 * joined string of its customers' names and companies. Clearing the box reloads the source list
 * and shows all of it. Tapping a row opens BizDetailActivity for the record stored on that row's
 * view.
 */
package com.bellatro.tcrm.contacts.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.BizAdapter;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.ui.BizDetailActivity;
import com.bellatro.tcrm.contacts.scenes.Customer;

import java.util.ArrayList;
import java.util.List;

public class BizSearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	
	public static final String EXTRA_ARRAY_LIST_SHARE_BIZ = "extra_array_list_share_biz";
	private List<Biz> mBizs = new ArrayList<Biz>();
	private ListView mBizList;
	private BizAdapter mBizAdapter;
	private LinearLayout mEmptyContent;
	BizScene mScene;
	private EditText search;
	private TextView cancelButton;
	private ArrayList<Biz> cacheDatasList = new ArrayList<Biz>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
        initView();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.biz_related_data;
	}

	private void init() {
		mScene = new BizScene(this);
		// SWITCHTYPE 1 takes the records passed in under EXTRA_ARRAY_LIST_SHARE_BIZ, and 0 (also
		// the default when absent) queries them; any other value leaves mBizs as it was, which is
		// empty on the first call.
		int switchType = getIntent().getIntExtra("SWITCHTYPE", 0);
		if(switchType == 1) {
			this.mBizs = getIntent().getParcelableArrayListExtra(EXTRA_ARRAY_LIST_SHARE_BIZ);
		} else if(switchType == 0) {
			this.mBizs = mScene.queryBizs();
		}
	}

	private void initView() {
		mBizList = (ListView) findViewById(R.id.related_data);
		mEmptyContent = (LinearLayout) findViewById(R.id.empty_layout);
		search = (EditText) findViewById(R.id.checkin_search);
		cancelButton = (TextView) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setHeaderTitle(R.string.search);
		this.setHeaderLeftButtonAsBack();
		mBizAdapter = new BizAdapter(this, this.mBizs, "relate_biz");
		mBizList.setAdapter(mBizAdapter);
		mBizList.setOnItemClickListener(this);
		search.setImeOptions(EditorInfo.IME_ACTION_DONE);
		search.addTextChangedListener(this.mTextSearchInputWatcher);
		this.getHelper().showSoftInputs(this.search);
		// The placeholder replaces the list when nothing was loaded, including when the intent
		// extra gave null.
		if (mBizs != null && mBizs.size() > 0) {
			 this.mBizList.setVisibility(View.VISIBLE);
			 mEmptyContent.setVisibility(View.GONE);
		 } else {
			 this.mBizList.setVisibility(View.GONE);
			 mEmptyContent.setVisibility(View.VISIBLE);
		 }
		findViewById(R.id.emt_ln1).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onHeaderRightClick();
			}
		});
	}
	

	final TextWatcher mTextSearchInputWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mBizs != null && !mBizs.isEmpty()) {
				// search appends with addAll, so the previous keystroke's matches must be dropped
				// first or they would pile up.
				cacheDatasList.clear();
				mBizAdapter.clear();
				if (s.length() > 0) {
					String key = String.valueOf(s).trim().toLowerCase();
					search(key);
					mBizAdapter.setBizs(cacheDatasList);
				}

				// An empty box re-runs init, so the full list is reloaded from its source rather
				// than reused, and the adapter is refilled with it.
				if (s.length() > 0) {
					mEmptyContent
							.setVisibility(mBizAdapter.isEmpty() ? View.VISIBLE
									: View.GONE);
				} else {
					// 初始化数据
					init();
					mEmptyContent.setVisibility(View.GONE);
					mBizAdapter.clear();
					mBizAdapter.setBizs(mBizs);
				}
				mBizAdapter.notifyDataSetChanged();
			} else {
				// With no records at all, typing only keeps the placeholder shown.
				mEmptyContent.setVisibility(View.VISIBLE);
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private void search(String key) {
		List<Biz> bizList = new ArrayList<Biz>();
		for (Biz biz : mBizs) {
			List<Customer> customerList = biz.getCustomers();
			String customer = "";

			if (customerList != null && customerList.size() > 0) {
				for (Customer c : customerList) {
					// For customers A at X and B at Y this builds ", A  X, B  Y"; the substring
					// below drops the leading comma and space.
					customer = customer + ", " + c.getFullName() + "  " + c.company;
				}

				if (customer.length() > 0) {
					customer = customer.substring(2);
				}
			}

			// key is lower-cased, so compare against lower-cased text
			if (biz.getName().toLowerCase().contains(key) || customer.toLowerCase().contains(key)) {
				bizList.add(biz);
			}
		}

		this.cacheDatasList.addAll(bizList);
	}

	public void onItemClick(AdapterView<?> adapter, View view, int posotion,
			long id) {
        // The Biz is read from the row view's tag under R.id.tag_data rather than looked up by
        // position, and is passed to the detail screen as an extra.
        final Biz biz = (Biz) view.getTag(R.id.tag_data);
        JTIntent intent = new JTIntent(this, BizDetailActivity.class);
        intent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
        startActivityWithSlide(intent);
	}
}
