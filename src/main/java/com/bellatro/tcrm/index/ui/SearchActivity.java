/*
 * Loads every customer, member, deal and valid business card once when the screen opens, then
 * filters them in memory as the user types and shows the matches grouped under section headers.
 * initView wires the views, calls initData to fill the source lists, and hands the shared groupkey
 * and CacheDatasList to the adapter. The text watcher clears those same lists, refills them
 * through search and then notifies the adapter. The launch intent's source extra picks what is
 * searched: "c" for customers and members, "bizcard" for cards, anything else for customers,
 * members and deals. Tapping a row opens the screen matching the row object's class.
 */
package com.bellatro.tcrm.index.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.ui.BizDetailActivity;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.bizcard.ui.BizcardDetailActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.ui.ContactProfileActivity;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.bellatro.tcrm.index.adapter.SearchListAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity {

	public static final int REQUEST_OPEN_CONTACTS_EDIT = 0x62;
	public static final int REQUEST_VIEW_CARD_IMAGE = 0x63;
	/**
	 * Titles of the groups that have at least one match in the current search; the adapter holds
	 * this instance, so it is cleared and refilled in place, never replaced.
	 */
	private List<String> groupkey = new ArrayList<String>();
	private EditText mSearchInput;
	private TextView mEmptyView;
	private ListView mListView;
	private SearchListAdapter mAdapter;
	private SearchActivity mContext = this;

	private TextView cancelTextView;
	
	//添加对象集合 传递过来的类别
	private List<Customer> customerList;
	private List<Member> memberList;
	private List<Biz> bizList;
	private List<BizCard> bizcardList;
	
	private ArrayList<Object> originalDatasList = new ArrayList<Object>(); 
	/**
	 * Rows the adapter shows, each header string followed by its matches; also shared with the
	 * adapter and only mutated in place.
	 */
	private ArrayList<Object> CacheDatasList = new ArrayList<Object>();
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		setHeaderTitle(R.string.search);
		setHeaderLeftButtonAsBack();

		cancelTextView = (TextView) findViewById(R.id.cancel_button);
		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideSoftInput(mSearchInput);
				onBackPressed();
			}
		});
		mSearchInput = (EditText) findViewById(R.id.input_search);
		//设置完成按钮
		mSearchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Null when the extra is absent; every check puts the literal first, so null falls through
		// to the default customers, members and deals search.
		type = getIntent().getStringExtra("bellatro.intent.extra.SOURCE");
		//设置hint
		if (!TextUtils.isEmpty(type)) {
			if ("c".equals(type)) {
				mSearchInput.setHint(R.string.contacts_search_hint);
			}else if("bizcard".equals(type)){
				mSearchInput.setHint(R.string.bizcrad_search_hint);
			}
		}
		mSearchInput.addTextChangedListener(mTextSearchInputWatcher);
		mEmptyView =(TextView) findViewById(R.id.empty_no_data);
		mListView = (ListView) findViewById(R.id.list);
		
		// Must run before the adapter is built and before any typing, because search and the
		// watcher iterate the lists it fills.
		initData();
		
		// 列表时初始数据
		mAdapter = new SearchListAdapter(mContext, groupkey, CacheDatasList);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(mListViewOnItemClickListener);
	}

	/**
	 * Appends matches for key without clearing anything, so the caller must clear first. Matching
	 * is a case-sensitive substring test on the name, and customers and members share one header;
	 * for example, a key matching two members and no customers yields header, member, member.
	 */
	private void search(String key) {
		List<Customer> cList = new ArrayList<Customer>();
		List<Member> mList = new ArrayList<Member>();
		List<Biz> bList = new ArrayList<Biz>();
		List<BizCard> cardList = new ArrayList<BizCard>();
		//分类加入集合(名片夹/联系人：加分组类别)，在遍历add进cache，保证在上面
		if("c".equals(type)){
			//加入筛选
			for (Customer customer : customerList) {
				if (customer.chineseName.contains(key)) {
					cList.add(customer);
				}
			}
			for(Member member : memberList){
				if (member.getName().contains(key)) {
					mList.add(member);
				}
			}
		}else if ("bizcard".equals(type)) {
			for (BizCard card : bizcardList) {
				if (card.getChineseName().contains(key)) {
					cardList.add(card);
				}
			}
		}else {
			//加入筛选
			for (Customer customer : customerList) {
				if (customer.chineseName.contains(key)) {
					cList.add(customer);
				}
			}
			
			for(Member member : memberList){
				if (member.getName().contains(key)) {
					mList.add(member);
				}
			}
			
			for(Biz biz : bizList){
				if (biz.getName().contains(key)) {
					bList.add(biz);
				}
			}
		}
		//客户&联系人
		if(cList.size() > 0||mList.size() > 0){
			groupkey.add(getString(R.string.main_buttom_bar_customer));
			CacheDatasList.add(getString(R.string.main_buttom_bar_customer));
		}
		// Adding an empty list adds nothing, so no size check is needed; appending right after the
		// header keeps each group under its own title.
		CacheDatasList.addAll(cList);
		CacheDatasList.addAll(mList);
		
		//商机
		if(bList.size() > 0){
			groupkey.add(getString(R.string.business));
			CacheDatasList.add(getString(R.string.business));
		}
		CacheDatasList.addAll(bList);
		
		//名片
		if(cardList.size() > 0){
			groupkey.add(getString(R.string.bizcard));
			CacheDatasList.add(getString(R.string.bizcard));
		}
		CacheDatasList.addAll(cardList);
	}
	
	
	private void initData() {
		customerList = ContactsScene.getInstance(mContext).queryCustomers();
		memberList = ContactsScene.getInstance(mContext).queryMembers();
		//商机
		BizScene bizScene = new BizScene(mContext);
		bizList = bizScene.queryBizs();
		//名片
		BizcardScene cardScene = new BizcardScene(mContext);
		// A failed card query is logged and replaced by an empty list, so loading and searching
		// still go on.
		try {
			bizcardList = cardScene.queryValidBizcard();
		} catch (SQLException e) {
			e.printStackTrace();
			bizcardList = new ArrayList<BizCard>();
		}
		// The watcher treats an empty list here as no data at all. This list holds customers,
		// members, deals and cards.
		originalDatasList.addAll(customerList);
		originalDatasList.addAll(memberList);
		originalDatasList.addAll(bizList);
		originalDatasList.addAll(bizcardList);
	}

	final TextWatcher mTextSearchInputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// With no records at all, the empty view is shown on every edit and the lists stay
			// untouched.
			if (!originalDatasList.isEmpty()) {
				// Clear all
				CacheDatasList.clear();
				groupkey.clear();
				mAdapter.clear();
				// The length test uses the untrimmed text, so input of only spaces searches with
				// "", which every name contains, and all records in the current mode are listed.
				if (s.length() > 0) {
					String key = String.valueOf(s).trim();
					search(key);
				}
				mAdapter.notifyDataSetChanged();
				if (s.length() > 0) {
					// Shown only for a non-empty search with no results; clearing the input hides
					// it.
					mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE: View.GONE);
				} else {
					mEmptyView.setVisibility(View.GONE);
				}
			}else {
				mEmptyView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ListView listView = (ListView) parent;
			// Header strings match none of the branches below, so tapping a group title does
			// nothing.
			Object bean = listView.getItemAtPosition(position);
			//客户
			if (bean instanceof Customer) {
				Customer customer = (Customer) bean;
				// Customers open the edit screen, while members open a profile screen.
				JTIntent intent = new JTIntent(mContext, CustomerEditActivity.class);
				intent.putExtra("bellatro.intent.extra.CONTACT", customer);
				startActivityWithSlide(intent);
				//联系人
			} else if (bean instanceof Member) {
				Member member = (Member) bean;
				JTIntent intent = new JTIntent(mContext, ContactProfileActivity.class);
				intent.putExtra("bellatro.intent.extra.CONTACT", member);
				startActivityWithSlide(intent);
				//商机
			}else if (bean instanceof Biz) {
				Biz biz = (Biz) bean;
				JTIntent intent = new JTIntent(mContext, BizDetailActivity.class);
				intent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
				startActivityWithSlide(intent);
				//名片
			}else if(bean instanceof BizCard){
				BizCard bizcard = (BizCard) bean;
				JTIntent intent = new JTIntent(mContext, BizcardDetailActivity.class);
				intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
				startActivityWithSlide(intent);
			}
		}
	};
	
	@Override
	protected int getLayoutResource() {
		return R.layout.search_list_activity;
	}


	@Override
	public void finishWithSlide() {
		super.finishWithSlide();
	}

}
