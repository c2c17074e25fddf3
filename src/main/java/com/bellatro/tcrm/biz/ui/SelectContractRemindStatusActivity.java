/*
 * Shows the configured business states and returns the code of the one tapped as
 * EXTRA_INT_BIZ_CODE with RESULT_OK. The adapter is built over the same list that is filled
 * afterwards from AppConfig, so it sees the states once it is attached. An empty or null
 * configuration leaves the list empty.
 */
package com.bellatro.tcrm.biz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.BizStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同状态提醒业务状态选择
 * 
 */
public class SelectContractRemindStatusActivity extends BaseActivity {

	/** 业务状态码 */
	public static final String EXTRA_INT_BIZ_CODE = "extra_int_biz_code";

	private ListView mListView;
	private BizStateAdapter mAdapter;
	private List<BizState> mBizStates = new ArrayList<BizState>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {

		setHeaderLeftButtonAsCancel();
		setHeaderTitle("业务状态");
		setOnHeadRightClickGone();
		mListView = (ListView) findViewById(R.id.list_view);
		// The adapter holds the same list instance that the config states are added to below, so
		// it sees them without a separate refresh.
		mAdapter = new BizStateAdapter(this, mBizStates);

		List<BizState> tempList = AppConfig.getInstance(this).getBizStates();

		if (tempList != null && !tempList.isEmpty()) {
			mBizStates.addAll(tempList);
		}

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The tapped row's position indexes directly into mBizStates, the list the adapter
			// shows.
			BizState bizState = mBizStates.get(position);
			Intent data = new Intent();
			data.putExtra(EXTRA_INT_BIZ_CODE, bizState.getCode());

			setResult(RESULT_OK, data);
			finish();
		}
	};

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_select_remind_status;
	}
}
