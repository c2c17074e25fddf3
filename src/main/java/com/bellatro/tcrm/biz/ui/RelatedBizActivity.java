/*
 * Lets the user pick a business record, which is returned to the caller as the BIZ_DATA extra with
 * RESULT_OK. Records come from a local BizScene query or, when IS_FROM_REMOTE is true, from a
 * server request whose callback refills mBizs and rebuilds the adapter. A text watcher filters
 * mBizs by lowercase name into cacheDatasList for display. The header's new button opens
 * BizEditActivity, and a successful save there reruns init and initView to reload the list.
 */
package com.bellatro.tcrm.biz.ui;

import android.app.Activity;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.BizAdapter;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;

import java.util.ArrayList;
import java.util.List;

public class RelatedBizActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = RelatedBizActivity.class.getSimpleName();
	/** 是否远程获取数据 **/
	public static final String IS_FROM_REMOTE = "IS_FROM_REMOTE";

	private ListView mBizList;
	private LinearLayout mEmptyContent;
	private LinearLayout searchLl;
	private EditText search;
	private TextView cancelButton;
	private BizAdapter mBizAdapter;
	private List<Biz> mBizs = new ArrayList<Biz>();
	BizScene mScene;
	/**
	 * Holds the current search matches and is cleared before each search.
	 */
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
		boolean isFromRemot = getIntent().getBooleanExtra(IS_FROM_REMOTE, false);
		mScene = new BizScene(this);

		if (isFromRemot) {
			getHelper().showSimpleLoadDialog();
			mScene.getBizListNotContractByUid(new RelateBizHttpCallback());
		} else {
			// Replaces the mBizs reference, so initView builds the adapter over the local list. On
			// the remote path mBizs stays the empty field list until the callback fills it.
			mBizs = mScene.queryBizs();
		}
	}

	private void initView() {
		mBizList = (ListView) findViewById(R.id.related_data);
		mEmptyContent = (LinearLayout) findViewById(R.id.empty_layout);
		searchLl = (LinearLayout) findViewById(R.id.search_layout);
		search = (EditText) findViewById(R.id.checkin_search);
		cancelButton = (TextView) findViewById(R.id.cancel_button);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		setHeaderTitle(R.string.biz_choice);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.new_button);

		mBizAdapter = new BizAdapter(this, mBizs, "relate_biz");
		mBizList.setAdapter(mBizAdapter);

		mBizList.setOnItemClickListener(this);

		// 软键盘显示完成键
		search.setImeOptions(EditorInfo.IME_ACTION_DONE);
		search.addTextChangedListener(mTextSearchInputWatcher);

		// On the remote path mBizs is still empty here, so the empty layout shows until the
		// callback switches the views.
		if (mBizs != null && mBizs.size() > 0) {
			mBizList.setVisibility(View.VISIBLE);
			searchLl.setVisibility(View.VISIBLE);
			mEmptyContent.setVisibility(View.GONE);
		} else {
			mBizList.setVisibility(View.GONE);
			searchLl.setVisibility(View.GONE);
			mEmptyContent.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.emt_ln1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHeaderRightClick();
			}
		});
	}

	/**
	 * The caller must pass an already lowercased key. Matching is a substring test on the
	 * lowercased name, so "ab" matches "Cable". Results are appended to cacheDatasList.
	 */
	private void search(String key) {
		List<Biz> bizList = new ArrayList<Biz>();
		for (Biz biz : mBizs) {
			if (biz.getName().toLowerCase().contains(key)) {
				bizList.add(biz);
			}
		}
		cacheDatasList.addAll(bizList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The biz is read from the row view's R.id.tag_data tag rather than from the adapter
		// position.
		Biz biz = (Biz) view.getTag(R.id.tag_data);
		// Reuses the launching intent as the result, so its original extras return along with the
		// chosen biz.
		Intent intent = getIntent();
		intent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
		setResult(Activity.RESULT_OK, intent);
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithSlide();
	}

	@Override
	protected void onHeaderRightClick() {
		Intent intent = new Intent(this, BizEditActivity.class);
		intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
		intent.putExtra("bellatro.intent.extra.IS_NEW", true);
		// The request code is matched in onActivityResult, which reloads the list after a new biz is
		// saved.
		startSlideActivityResult(intent, Constants.REQUEST_CODE_ADD_BIZ);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_CODE_ADD_BIZ) {
			init();
			initView();
		}
	}

	final TextWatcher mTextSearchInputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// With no records at all, only the empty layout is shown.
			if (!mBizs.isEmpty()) {
				cacheDatasList.clear();
				mBizAdapter.clear();
				if (s.length() > 0) {
					String w = String.valueOf(s).trim().toLowerCase();
					search(w);
					mBizAdapter.setBizs(cacheDatasList);
				}
				if (s.length() > 0) {
					mEmptyContent.setVisibility(mBizAdapter.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					// Clearing the field calls init again, which reloads mBizs from the same
					// source before the adapter is refilled with it.
					init();
					mEmptyContent.setVisibility(View.GONE);
					mBizAdapter.clear();
					mBizAdapter.setBizs(mBizs);
				}
				mBizAdapter.notifyDataSetChanged();
			} else {
				mEmptyContent.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private class RelateBizHttpCallback extends BaseHttpCallBack {

		public RelateBizHttpCallback() {
			super(RelatedBizActivity.this);
		}

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			super.onHttpSuccess(requestId, responseContent);

			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			Gson gson = new Gson();
			List<Biz> list = gson.fromJson(info.getData(), new TypeToken<List<Biz>>() {
			}.getType());

			// A null or empty result leaves the list and views unchanged.
			if (list != null && list.size() > 0) {

				mBizs.clear();
				mBizs.addAll(list);
				// A fresh adapter over mBizs replaces the previous one, and the visibility check
				// below then sees the refilled list.
				RelatedBizActivity.this.mBizAdapter = new BizAdapter(RelatedBizActivity.this, mBizs, "relate_biz");
				mBizList.setAdapter(RelatedBizActivity.this.mBizAdapter);

				if (mBizs != null && mBizs.size() > 0) {
					mBizList.setVisibility(View.VISIBLE);
					searchLl.setVisibility(View.VISIBLE);
					mEmptyContent.setVisibility(View.GONE);
				} else {
					mBizList.setVisibility(View.GONE);
					searchLl.setVisibility(View.GONE);
					mEmptyContent.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onFinish(int requestId) {
			super.onFinish(requestId);
			// Dismisses the load dialog that init shows on the remote path.
			RelatedBizActivity.this.getHelper().dismissSimpleLoadDialog();
		}

	}

}
