/*
 * Shows one searchable list of firms, customers, team members, business cards and, in one mode,
 * bizs, all read from local scenes when the screen opens. initData flattens the groups into one
 * list in which a header string comes before each non-empty group, and search builds a filtered
 * copy of the same shape as the user types. Item clicks open detail or edit screens. For customers
 * and cards, the click saves the item's position so that edit events from the bus can swap the
 * edited object into the shown list. Adapter row buttons call, send SMS, open a chat or toggle a
 * biz star.
 */
package com.bellatro.tcrm.contacts.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.ui.BizDetailActivity;
import com.bellatro.tcrm.biz.ui.BizEditActivity.CreateType;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.bizcard.ui.BizcardEditActivity;
import com.bellatro.tcrm.contacts.adapter.PhoneAdapter;
import com.bellatro.tcrm.contacts.adapter.SearchContactsListAdapter;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.FirmDetailActivity;
import com.bellatro.tcrm.message.ui.MessageDetailActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo.Error;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.MakeCallUtil;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Two lists back the adapter: originalDatasList holds everything loaded, and cacheDatasList holds
 * search hits; the click handler and bus handler treat cacheDatasList as the shown list whenever
 * it is non-empty.
 */
public class SearchContactsActivity extends BaseActivity {

	/**
	 * When the intent's EXTRA_TYPE equals this value, the biz group is loaded and shown and the
	 * search hint changes.
	 */
	public static final int TYPE_HAVE_BIZ = 1;

	/**
	 * Key of the int intent extra read in onCreate; a missing extra gives 0, so bizs are left out.
	 */
	public static String EXTRA_TYPE = "extra_type";

	// 搜索View

	private TextView cancelTextView;

	private EditText mSearchInput;

	// 合作企业
	private List<Firm> firmList;

	private ContactsScene mContactsScene;

	// 客户
	private List<Customer> customerList;

	private List<Member> memberList;

	private List<Biz> mBizs;

	private List<BizCard> mBizCards;

	private BizcardScene mBizcardScene;

	private BizScene bizScene;

	/**
	 * Header titles of the groups that have search hits; search appends to it and the text watcher
	 * clears it before each search.
	 */
	private List<String> cacheGroupkey = new ArrayList<String>();

	/**
	 * Position of the last clicked Customer or BizCard in whichever list was shown at click time;
	 * onBusEvent replaces the entry at this position.
	 */
	private int index;

	// groupkey类表
	private List<String> groupkey = new ArrayList<String>();

	// ListView
	private ListView mListView;

	private TextView mEmptyView;

	// 初次加载所有的联系人数据
	private ArrayList<Object> originalDatasList = new ArrayList<Object>();

	// 存放搜索结果联系人数据
	private ArrayList<Object> cacheDatasList = new ArrayList<Object>();

	// 联系人列表Adapter
	private SearchContactsListAdapter mAdapter;

	private SearchContactsActivity mContext = this;

	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is declared further down and is used by the call helper and the chat intent.
		context = this;
		mContactsScene = ContactsScene.getInstance(this);
		mBizcardScene = new BizcardScene(SearchContactsActivity.this);
		bizScene = new BizScene(this);
		// Registration lets onBusEvent receive edit events; onDestroy undoes it.
		NoteApplication.bus.register(this);
		// type must be read before initView and initData, because the hint and the biz group both
		// depend on it.
		type = getIntent().getIntExtra(EXTRA_TYPE, 0);
		initView();
		initData();
	}

	private void initView() {
		setHeaderTitle(R.string.search);
		setHeaderLeftButtonAsBack();
		cancelTextView = (TextView) findViewById(R.id.cancel_button);
		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}

		});

		mSearchInput = (EditText) findViewById(R.id.input_search);

		mSearchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		if (type == TYPE_HAVE_BIZ) {
			mSearchInput.setHint(R.string.search_of_contacs_biz);
		} else {
			mSearchInput.setHint(R.string.search_of__contacs);
		}
		// Each text change refilters or reloads the list; see mTextSearchInputWatcher.
		mSearchInput.addTextChangedListener(mTextSearchInputWatcher);

		mEmptyView = (TextView) findViewById(R.id.empty_no_data);
		mListView = (ListView) findViewById(R.id.list);
	}

	/**
	 * Filters the loaded lists with case-sensitive String.contains and only appends to
	 * cacheDatasList and cacheGroupkey, so the caller clears them first. Groups keep the order
	 * firm, customer, member, card, biz, and each non-empty group gets its header string first.
	 * Example: key "Li" matching one customer and one card gives [customer header, customer, card
	 * header, card].
	 */
	private void search(String key) {
		List<Customer> cList = new ArrayList<Customer>();
		List<Firm> fList = new ArrayList<Firm>();
		List<Member> mList = new ArrayList<Member>();
		List<BizCard> bList = new ArrayList<BizCard>();
		List<Biz> bizList = new ArrayList<Biz>();

		// The else-if chain tests full name, then company, then mobile, so a customer matching
		// several fields is still added once.
		for (Customer customer : customerList) {
			if (customer.getFullName().contains(key)) {
				cList.add(customer);
			} else if (customer.company.contains(key)) {
				cList.add(customer);
			} else if (customer.getMobilePhone() != null && customer.getMobilePhone().contains(key)) {
				cList.add(customer);
			}
		}

		for (Firm firm : firmList) {
			if (firm.getCompanyName().contains(key)) {
				fList.add(firm);
			}
		}

		// Members are matched by full name, group name or mobile, again added at most once each.
		for (Member member : memberList) {
			if (member.getFullName().contains(key)) {
				mList.add(member);
			} else if (member.getGroupName().contains(key)) {
				mList.add(member);
			} else if (member.getMobile().contains(key)) {
				mList.add(member);
			}
		}

		for (BizCard bizcard : mBizCards) {
			if (bizcard.getFullName().contains(key)) {
				bList.add(bizcard);
			}
		}

		for (Biz biz : mBizs) {
			if (biz.getName().contains(key)) {
				bizList.add(biz);
			}
		}

		// 合作企业组
		if (fList.size() > 0) {
			cacheGroupkey.add(getString(R.string.company));
			cacheDatasList.add(getString(R.string.company));
		}

		cacheDatasList.addAll(fList);

		// 客户组
		if (cList.size() > 0) {
			cacheGroupkey.add(getString(R.string.customer));
			cacheDatasList.add(getString(R.string.customer));
		}

		cacheDatasList.addAll(cList);

		// 团队用户组
		if (mList.size() > 0) {
			cacheGroupkey.add(getString(R.string.team_customer));
			cacheDatasList.add(getString(R.string.team_customer));
		}

		cacheDatasList.addAll(mList);

		// 名片夹组
		if (bList.size() > 0) {
			cacheGroupkey.add(getString(R.string.bizcard_folder));
			cacheDatasList.add(getString(R.string.bizcard_folder));
		}

		cacheDatasList.addAll(bList);

		// Bizs count only in TYPE_HAVE_BIZ mode, just as in initData.
		if (type == TYPE_HAVE_BIZ) {
			if (bizList.size() > 0) {
				cacheGroupkey.add(getString(R.string.business));
				cacheDatasList.add(getString(R.string.business));
				cacheDatasList.addAll(bizList);
			}
		}

	}

	/**
	 * 加载联系人等数据, 按类别生成groupkey和对应列表
	 */
	private void initData() {
		// A SQLException is only printed; the code below still reads every list.
		try {
			firmList = mContactsScene.queryAllFirm();
			customerList = mContactsScene.queryCustomers();
			memberList = mContactsScene.queryAllMembers();
			mBizCards = mBizcardScene.queryValidBizcard();
			// Without view permission an empty list stands in, so later size checks and the loop
			// in search still run.
			if (PermissionFunc.hasBusinessViewPermission(false)) {
				mBizs = bizScene.queryBizs();
			} else {
				mBizs = new ArrayList<Biz>();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Both lists are cleared first, because the watcher calls initData again whenever the
		// input becomes empty.
		originalDatasList.clear();
		groupkey.clear();

		// 合作企业组
		if (firmList.size() > 0) {
			groupkey.add(getString(R.string.company));
			originalDatasList.add(getString(R.string.company));
		}

		originalDatasList.addAll(firmList);

		// 客户组
		if (customerList.size() > 0) {
			groupkey.add(getString(R.string.customer));
			originalDatasList.add(getString(R.string.customer));
		}

		originalDatasList.addAll(customerList);

		// 团队用户组
		if (memberList.size() > 0) {
			groupkey.add(getString(R.string.team_customer));
			originalDatasList.add(getString(R.string.team_customer));
		}

		originalDatasList.addAll(memberList);

		// 名片夹组
		if (mBizCards.size() > 0) {
			groupkey.add(getString(R.string.bizcard_folder));
			originalDatasList.add(getString(R.string.bizcard_folder));
		}

		originalDatasList.addAll(mBizCards);

		// In other modes the bizs are loaded but never put in the list.
		if (type == TYPE_HAVE_BIZ) {
			// 商圈
			if (mBizs.size() > 0) {
				groupkey.add(getString(R.string.business));
				originalDatasList.add(getString(R.string.business));
			}

			originalDatasList.addAll(mBizs);
		}

		// The first call creates the adapter and sets the star listener; later calls reuse it and
		// only swap its data.
		if (mAdapter == null) {

			mAdapter = new SearchContactsListAdapter(mContext,
					groupkey, originalDatasList);
			mAdapter.importantOnClickListener = importantOnClickListener;
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.clear();
			mAdapter.setDatas(groupkey, originalDatasList);
			mAdapter.notifyDataSetChanged();
		}

		// Row button listeners are set again on every call, after the adapter exists.
		mAdapter.mTelClickListener = onTelClickListener;
		mAdapter.mMessageCardClickListener = onMessageClickListener;
		mAdapter.mImClickListener = onImClickListener;
		mListView.setOnItemClickListener(mListViewOnItemClickListener);

	}

	/**
	 * ListView Item的点击监听
	 */
	private OnItemClickListener mListViewOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView lv = (ListView) parent;
			// The item may be a group header string; that matches no branch below, so tapping a
			// header does nothing.
			Object bean = lv.getItemAtPosition(position);

			if (bean instanceof Customer) {
				Customer customer = (Customer) bean;
				// The position is looked up in the list being shown, with the same non-empty test
				// that onBusEvent uses later.
				if (cacheDatasList.size() > 0) {
					index = cacheDatasList.indexOf(customer);
				} else {
					index = originalDatasList.indexOf(customer);
				}
				JTIntent intent = new JTIntent(mContext, CustomerDetailActivity.class);
				intent.putExtra("bellatro.intent.extra.CONTACT", customer);
				startActivityWithSlide(intent);
			} else if (bean instanceof Member) {
				Member member = (Member) bean;
				JTIntent intent = new JTIntent(mContext, ContactProfileActivity.class);
				intent.putExtra("bellatro.intent.extra.CONTACT", member);
				startActivityWithSlide(intent);
			} else if (bean instanceof BizCard) {
				BizCard bizcard = (BizCard) bean;
				if (cacheDatasList.size() > 0) {
					index = cacheDatasList.indexOf(bizcard);
				} else {
					index = originalDatasList.indexOf(bizcard);
				}
				JTIntent intent = new JTIntent(mContext, BizcardEditActivity.class);
				intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
				intent.setAction("bellatro.intent.action.UPDATE");
				startActivityWithSlide(intent);
			} else if (bean instanceof Biz) {
				JTIntent intent = new JTIntent(mContext, BizDetailActivity.class);
				intent.putExtra("bellatro.intent.extra.BIZ_DATA", bean);
				startActivityWithSlide(intent);
			} else if (bean instanceof Firm) {
				JTIntent intent = new JTIntent();
				intent.setClass(mContext, FirmDetailActivity.class);
				intent.putExtra("bellatro.intent.extra.CONTACT", bean);
				startActivityWithSlide(intent);
			}
		}

	};

	/** 输入框内容改变监听 */
	final TextWatcher mTextSearchInputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// With nothing loaded at all, only the empty view is shown.
			if (!originalDatasList.isEmpty()) {
				cacheDatasList.clear();
				cacheGroupkey.clear();
				mAdapter.clear();
				if (s.length() > 0) {
					// Trimming means input of only spaces searches for "", which every string
					// contains, so all items match.
					String w = String.valueOf(s).trim();

					search(w);
					// The full groupkey list goes to the adapter with the filtered data.
					mAdapter.setDatas(groupkey, cacheDatasList);

				}

				if (s.length() > 0) {
					mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					// Clearing the input reloads everything from the scenes through initData and
					// shows the full list again.
					initData();
					mEmptyView.setVisibility(View.GONE);
					mAdapter.clear();
					mAdapter.setDatas(groupkey, originalDatasList);
				}

				// One refresh covers both the search branch and the reset branch.
				mAdapter.notifyDataSetChanged();
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	OnClickListener onTelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The adapter tags the phone button with its Customer.
			Customer c = (Customer) v.getTag();
			if (c != null) {
				// Non-empty numbers are gathered in a fixed order: mobile, home, fax, office, then
				// the three other numbers.
				List<String> phones = new ArrayList<String>();
				if (c.getMobilePhone() != null && !c.getMobilePhone().equals("")) {
					phones.add(c.getMobilePhone());
				}
				if (c.getHomePhone() != null && !c.getHomePhone().equals("")) {
					phones.add(c.getHomePhone());
				}
				if (c.getFaxPhone() != null && !c.getFaxPhone().equals("")) {
					phones.add(c.getFaxPhone());
				}
				if (c.getOfficePhone() != null && !c.getOfficePhone().equals("")) {
					phones.add(c.getOfficePhone());
				}
				if (c.getOtherPhone1st() != null && !c.getOtherPhone1st().equals("")) {
					phones.add(c.getOtherPhone1st());
				}
				if (c.getOtherPhone2nd() != null && !c.getOtherPhone2nd().equals("")) {
					phones.add(c.getOtherPhone2nd());
				}
				if (c.getOtherPhone3rd() != null && !c.getOtherPhone3rd().equals("")) {
					phones.add(c.getOtherPhone3rd());
				}
				// With exactly one number the call starts at once; any other count, including
				// zero, opens the chooser dialog.
				if (phones.size() == 1) {

					MakeCallUtil.makeCall(context, getSupportFragmentManager(), Account.getAccount(context).mobile, phones.get(0), c.id);
				} else {
					// A full-width white dialog sits at the bottom of the screen and ignores
					// touches outside it, so only cancel or a number choice closes it.
					mPhoneDialog = new Dialog(SearchContactsActivity.this, android.R.style.Theme_Dialog);
					mPhoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					Window dilogWindow = mPhoneDialog.getWindow();
					dilogWindow.setGravity(Gravity.BOTTOM);
					dilogWindow.setBackgroundDrawableResource(android.R.color.white);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					mPhoneDialog.setCanceledOnTouchOutside(false);
					View view = LayoutInflater.from(SearchContactsActivity.this).inflate(R.layout.phone_dialog, null);
					TextView cancel = (TextView) view.findViewById(R.id.cancel);
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mPhoneDialog.dismiss();
						}
					});
					ListView mListView = (ListView) view.findViewById(R.id.phnone_list);
					PhoneAdapter adapter = new PhoneAdapter(SearchContactsActivity.this, phones);
					mListView.setAdapter(adapter);
					// The listener keeps the customer so its id goes with the call.
					mListView.setOnItemClickListener(new phoneItemClickListener(c));
					mPhoneDialog.addContentView(view, params);
					mPhoneDialog.show();

				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregister before super so no bus event reaches a destroyed activity.
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.search_list_activity;
	}

	private Context context;

	/**
	 * Shared by the cancel button and phoneItemClickListener, which both dismiss it.
	 */
	protected Dialog mPhoneDialog;

	/**
	 * Handles a pick in the number chooser: closes the dialog and calls the chosen number for the
	 * customer it was built with.
	 */
	class phoneItemClickListener implements OnItemClickListener {
		private Customer c;

		public phoneItemClickListener(Customer c) {
			this.c = c;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			mPhoneDialog.dismiss();
			// PhoneAdapter was built from the phones list, so each item is a number string.
			String number = (String) parent.getAdapter().getItem(position);

			MakeCallUtil.makeCall(context, getSupportFragmentManager(), Account.getAccount(context).mobile, number, c.id);

		}

	}

	OnClickListener onMessageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Customer c = (Customer) v.getTag();
			if (c != null) {
				// Opens the SMS app addressed to the customer's mobile, with an empty body.
				Uri uri = Uri.parse("smsto:" + c.getMobilePhone());
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", "");
				startActivity(it);
			}

		}

	};

	OnClickListener onImClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The adapter tags the chat button with its Member.
			Member m = (Member) v.getTag();
			if (m != null) {
				Intent intent = new Intent(context, MessageDetailActivity.class);

				// Opens a single chat keyed by the member's chat user name.
				intent.putExtra("extra_type", MessageDetailActivity.CHATTYPE_SINGLE);
				intent.putExtra("extra_id", m.getEasemobUserName());

				startActivityWithSlide(intent);
			}

		}

	};

	OnClickListener importantOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The adapter tags the star with the row's Biz.
			final Biz biz = (Biz) v.getTag();
			// The tagged view must be the star ImageView, since its icon is swapped.
			final ImageView img = (ImageView) v;
			if (biz != null) {
				// The flag is flipped, and saveBiz stores it locally for the sync to send if the
				// request fails, so the star icon follows it at once.
				biz.setImportant(!biz.isImportant());
				img.setImageResource(biz.isImportant() ? R.drawable.ic_star_orange : R.drawable.ic_star_grey);
				bizScene.saveBiz(biz, new HttpCallback() {

					@Override
					public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
						// On success the response is stored through the scene and the star is
						// redrawn on the UI thread; a failed response goes to onHttpFailtrue with
						// a null error.
						if (responseContent.isSuccess()) {
							bizScene.saveToRemoteResponse(responseContent, biz, CreateType.UPDATE_FOR_SELF);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									img.setImageResource(biz.isImportant() ? R.drawable.ic_star_orange : R.drawable.ic_star_grey);
								}

							});
						} else {
							onHttpFailtrue(requestId, null, responseContent);
						}

					}

					@Override
					public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {

						// Only the first error is read, and a toast appears only for the
						// token-invalid message id; the flipped flag and icon stay as they are.
						if (!responseContent.isSuccess()) {
							Error e = responseContent.getErrors().get(0);
							String id = e.getMessgeId();
							if ("user.token.invalid".equals(id)) {
								Toast.makeText(mContext, R.string.account_has_been_registered, Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					public void onFinish(int requestId) {

					}

					@Override
					public int getRequestId() {
						// Every request from this callback uses id 0.
						return 0;
					}
				}, CreateType.UPDATE_FOR_SELF, null);
			}
		}

	};

	/**
	 * Swaps an edited card or customer back into the shown list at index and rebinds the adapter.
	 * Example: a customer clicked at position 3 of the search results is edited; the event
	 * replaces cacheDatasList[3] with the edited object, so the row updates without a new search.
	 */
	@Subscribe
	public void onBusEvent(BusEvent event) {
		if (event == BusEvent.Bizcard_Edit_Event) {
			// The edited object arrives in the event constant's data field.
			BizCard bizcard = (BizCard) BusEvent.Bizcard_Edit_Event.data;
			if (cacheDatasList.size() > 0) {
				cacheDatasList.remove(index);
				cacheDatasList.add(index, bizcard);
				mAdapter.clear();
				mAdapter.setDatas(groupkey, cacheDatasList);
			} else {
				originalDatasList.remove(index);
				originalDatasList.add(index, bizcard);
				mAdapter.clear();
				mAdapter.setDatas(groupkey, originalDatasList);
			}
		} else if (event == BusEvent.Customer_Edit_Event) {
			Customer customer = (Customer) BusEvent.Customer_Edit_Event.data;
			if (cacheDatasList.size() > 0) {

				cacheDatasList.remove(index);
				cacheDatasList.add(index, customer);
				mAdapter.clear();
				mAdapter.setDatas(groupkey, cacheDatasList);
			} else {
				originalDatasList.remove(index);
				originalDatasList.add(index, customer);
				mAdapter.clear();
				mAdapter.setDatas(groupkey, originalDatasList);

			}
		}
		// Runs for every event type, including ones this handler ignores.
		mAdapter.notifyDataSetChanged();
	}
}
