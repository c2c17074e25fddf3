/*
 * Lists the follow types loaded from MeScene and returns the tapped one with RESULT_OK. init runs
 * before initView because the adapter is built from `follows`.
 */
package com.bellatro.tcrm.biz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.popAdapter;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.me.scenes.MeScene;

import java.util.List;

public class SelectFollowActivity extends BaseActivity {

	private List<Dict> follows;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initView();
	}

	private void initView() {
		setHeaderTitle(R.string.biz_follow_type);
		setHeaderLeftButtonAsBack();
		listView = (ListView) findViewById(R.id.list_select_follow);
		popAdapter adapter = new popAdapter(this, follows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selected Dict comes from the row view's R.id.tag_data tag, not from the
				// position, and is returned on the launching intent under
				// "bellatro.intent.action.BIZ_FOLLOW".
				Dict follow = (Dict) view.getTag(R.id.tag_data);
				Intent intent = getIntent();
				intent.putExtra("bellatro.intent.action.BIZ_FOLLOW", follow);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void init() {
		MeScene meScene = new MeScene(this);
		follows = meScene.queryAllFollowType();

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.select_follow;
	}
}
