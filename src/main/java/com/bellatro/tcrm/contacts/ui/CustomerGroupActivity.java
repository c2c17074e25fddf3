/*
 * Lists the dicts of type 8 as customer groups and, when one is tapped, returns that Dict to the
 * caller under "bellatro.intent.action.CUSTOMER_GROUP" with RESULT_OK, then closes.
 */
package com.bellatro.tcrm.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.contacts.adapter.CustomerGroupAdapter;
import com.bellatro.tcrm.me.scenes.MeScene;

import java.util.List;

public class CustomerGroupActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listview;
	private List<Dict> dicts;
	private CustomerGroupAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initView();
	}

	private void init() {
		dicts = new MeScene(this).queryDictByType(8);
	}

	private void initView() {
		setHeaderLeftButtonAsCancel();
		setHeaderTitle(getString(R.string.firm_status));
		listview = (ListView) findViewById(R.id.group_listview);
		adapter = new CustomerGroupAdapter(this, dicts);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.customer_group;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Dict dict = (Dict) parent.getAdapter().getItem(position);
		// Reuses the launching intent as the result, so the caller also gets back any extras it
		// sent.
		Intent intent = getIntent();
		intent.putExtra("bellatro.intent.action.CUSTOMER_GROUP", dict);
		// The result is set before finishWithSlide so it reaches the caller.
		setResult(RESULT_OK, intent);
		finishWithSlide();
	}
}
