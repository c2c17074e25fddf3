/*
 * Lists sales opportunities in a sticky-header list, first from the list cached on the application
 * object and then from the server. loadData starts a resource-list request. On success the
 * callback turns each JSON element into an Opportunity, replaces the cache, sorts the list and
 * installs a fresh adapter. loadEmtView switches between the list and an empty-state layout. A bus
 * event triggers a reload, and an invalid-token error signs the user out.
 */
package com.bellatro.tcrm.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.contacts.adapter.OpportunityAdapter;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.utils.HttpUtils;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class OppertunityFragment extends BaseContactsListFragment {

	private final int REQUEST_ID_SELECT = 1;
	private final int REQUEST_ID_TO_GET = 2;

	private OpportunityAdapter opportunityAdapter;
	private List<Opportunity> opps;

	/**
	 * Shared application object whose opps field is the cache: read in onCreateView and replaced
	 * after each successful load, so a recreated fragment starts from the last list.
	 */
	private NoteApplication application = NoteApplication.getInstance();

	@Override
	protected StickyListHeadersAdapter getHeadersAdapter() {
		return opportunityAdapter;
	}

	/**
	 * Arguments are attached only when a bundle is given.
	 */
	public static BaseContactsListFragment newInstance(Bundle bundle) {
		BaseContactsListFragment bf = new OppertunityFragment();
		if (bundle != null) {
			bf.setArguments(bundle);
		}
		return bf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cache is read and the adapter built before super.onCreateView, so getHeadersAdapter
		// already returns an adapter whenever a cache exists.
		opps = application.opps;

		init();
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initEmtView(view);
		showIndexBar(true);
		// Removes the context menu from this list's rows.
		unregisterForContextMenu(mListView);
		MobclickAgentUtils.onEvent(getActivity(),
				"Chance",
				"机会");
		// Paired with the unregister call in onDestroy.
		NoteApplication.bus.register(this);
		return view;
	}

	private void init() {
		// With no cache the adapter stays null until the first successful response builds one;
		// loadData's setBizcard call is guarded the same way.
		if (opps != null) {
			opportunityAdapter = new OpportunityAdapter(mActivity, opps, this);
		}
		loadData();
	}

	@Override
	public void onStart() {
		super.onStart();
		loadEmtView();
	}

	public void loadData() {
		// Offline: shows a toast and keeps whatever cached list is on screen; no request is made.
		if (!HttpUtils.isNetworkAvaiable(mActivity)) {
			Toast.makeText(mActivity, R.string.bad_net_try_again_later,
					Toast.LENGTH_SHORT).show();
			return;
		}
		ContactsScene scene = ContactsScene.getInstance(mActivity);
		// The request is asynchronous; the cached list is pushed to the adapter now and replaced
		// when the callback runs.
		scene.getResourceList(callback);
		if (opps != null) {
			opportunityAdapter.setBizcard(opps);
		}
	}

	HttpCallback callback = new HttpCallback() {

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			// A response that is not successful is handed to onHttpFailtrue with a null error, so
			// token checks happen in one place.
			if (responseContent.isSuccess()) {
				opps = new ArrayList<Opportunity>();
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				String data = info.getData();
				JsonParser parser = new JsonParser();
				// The data string must be a JSON array of objects; each element becomes one
				// Opportunity.
				JsonArray array = parser.parse(data).getAsJsonArray();
				for (JsonElement element : array) {
					Opportunity opportunity = new Opportunity();
					JsonObject json = element.getAsJsonObject();
					// Each missing key falls back to "" or 0, so sparse records still produce an
					// entry.
					opportunity
							.setDepartment(json.has("department") ? json.get(
									"department").getAsString() : "");// 部门
					opportunity.setJob(json.has("job") ? json.get("job")
							.getAsString() : "");// 职位
					opportunity
							.setMobile(json.has("mobilephone") ? json.get(
									"mobilephone").getAsString() : "");// 手机号码
					opportunity.setEmail(json.has("email1") ? json.get("email1")
							.getAsString() : "");// 邮箱
					opportunity
							.setCustomerFrom(json.has("customerFrom") ? json
									.get("customerFrom").getAsString() : "");// 客户来源
					opportunity.setUserName(json.has("chName") ? json.get(
							"chName").getAsString() : "");// 中文名称
					opportunity.setEnglishName(json.has("enName") ? json.get(
							"enName").getAsString() : "");// 英文名称
					opportunity
							.setCompany(json.has("company") ? json.get(
									"company").getAsString() : "");// 公司
					opportunity.setStatus(json.has("status") ? json
							.get("status").getAsInt() : 0);
					opportunity.companyId = json.has("companyId") ? json.get(
							"companyId").getAsString() : "";
					opportunity.createTime = json.has("createTime") ? json.get(
							"createTime").getAsLong() : 0;
					opportunity.updateTime = json.has("updateTime") ? json.get(
							"updateTime").getAsLong() : 0;
					opportunity.id = json.has("id") ? json.get("id").getAsString()
							: "";
					// The owner uid comes from the signed-in account, not from the response.
					opportunity.uid = mAccount.getUid();

					opportunity.setEnglishName(json.has("enName") ? json.get(
							"enName").getAsString() : "");
					// ext is itself a JSON string of extra attributes; if it is absent or invalid,
					// the JSONException is caught, those five fields stay unset and the entry is
					// still added.
					String extValue = json.has("ext") ? json.get("ext")
							.getAsString() : "";
					try {
						JSONObject ext = new JSONObject(extValue);
						opportunity.setCustomerCode(ext.optString("客户代号", ""));
						opportunity.setMessage(ext.optString("信息", ""));
						opportunity.setCustomerPlatform(ext.optString("客户平台", ""));
						opportunity.setCustomerLevel(ext.optString("客户级别", ""));
						opportunity.setVersion(ext.optString("版本", ""));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					opps.add(opportunity);
				}
				// The cache is replaced before sorting and rebuilding the adapter, so later
				// readers of application.opps see this response.
				application.opps = opps;
				sort(opps);
				opportunityAdapter = new OpportunityAdapter(mActivity, opps,
						OppertunityFragment.this);
				mListView.setAdapter(opportunityAdapter);
				// The response can arrive after the fragment is detached, and loadEmtView calls
				// getString, which needs an attached fragment.
				if (isAdded()) {
					loadEmtView();
				}
			} else {
				onHttpFailtrue(requestId, null, responseContent);
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
			// Only the first error is examined; "user.token.invalid" shows a long toast and signs
			// the user out, and other errors are ignored.
			if (!responseContent.isSuccess()) {
				HttpResponseBaseInfo.Error e = responseContent
						.getErrors().get(0);
				String id = e.getMessgeId();
				if ("user.token.invalid".equals(id)) {
					Toast.makeText(mActivity, "您的账号已在其他设备登录",
							Toast.LENGTH_LONG).show();
					MeScene mMeScene = new MeScene(mActivity);
					mMeScene.signOut(mActivity);
				}
			}
		}

		@Override
		public void onFinish(int requestId) {

		}

		@Override
		public int getRequestId() {
			// Every request made with this callback reports request id 0.
			return 0;
		}
	};

	/**
	 * Sets up the empty-state view; tapping it opens mSelectDialog, and the second icon is always
	 * hidden.
	 */
	public void initEmtView(View view) {
		ImageView imgEmt = (ImageView) view.findViewById(R.id.emt_icon);
		txEmt1 = (TextView) view.findViewById(R.id.emt_tx1);
		txEmt2 = (TextView) view.findViewById(R.id.emt_tx2);
		lnEmt = (LinearLayout) view.findViewById(R.id.emt_ln1);
		ImageView imgEmt2 = (ImageView) view.findViewById(R.id.emt_icon2);
		imgEmt2.setVisibility(View.GONE);
		imgEmt.setImageResource(R.drawable.img_bag);
		txEmt1.setText(getString(R.string.no_customer_yet));
		txEmt2.setText(getString(R.string.new_customer_hint));

		lnEmt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectDialog.show();
			}
		});
	}

	public void loadEmtView() {
		// A null or empty list shows the empty layout, hides the index bar and list, switches to
		// the no_opp_yet text and hides the second hint line.
		if (opps == null || opps.size() == 0) {
			empty_layout.setVisibility(View.VISIBLE);
			showIndexBar(false);
			mListView.setVisibility(View.GONE);
			txEmt1.setText(getString(R.string.no_opp_yet));
			txEmt2.setVisibility(View.GONE);
		} else {
			empty_layout.setVisibility(View.GONE);
			showIndexBar(true);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Subscribe
	public void onBusEvent(BusEvent event) {
		// Another screen posts oppadd_Bus_Event after adding an opportunity, and the list is
		// fetched again.
		if (event == BusEvent.oppadd_Bus_Event) {
			loadData();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy so no bus event reaches a fragment being torn down.
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}
}
