/*
 * Shows the accounts found by the verify step, lets the user pick one to reset, or go back to
 * login. onCreate copies the list from the "wapper" extra before initView builds the adapter over
 * that same list, so the entries are already in place when the ListView first binds. The go-login
 * button starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above it
 * if it is already in the task.
 */
package com.bellatro.tcrm.sign.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.sign.adapter.ForgetPasswordDatailLvAdapter;
import com.bellatro.tcrm.sign.scenes.ForgetPasswordInfo;
import com.bellatro.tcrm.sign.scenes.ForgetPasswordWapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码详情界面
 * 
 */

public class ForgetPasswordDatailActivity extends BaseActivity implements
		OnClickListener {

	// 上下文环境
	private Context context;
	// 列表控件
	private ListView datailLv;
	// 密码信息列表
	private List<ForgetPasswordInfo> list = new ArrayList<ForgetPasswordInfo>();
	// 列表适配器
	private ForgetPasswordDatailLvAdapter adapter;
	// 返回登录按钮
	private Button goLoginBtn;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_forget_password_datail;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ForgetPasswordWapper wapper = (ForgetPasswordWapper) getIntent()
				.getSerializableExtra("wapper");
		// A missing extra or a null list leaves the list empty, giving an empty ListView rather
		// than a crash.
		if (wapper != null && wapper.getUserCompanyList() != null) {
			list.addAll(wapper.getUserCompanyList());
		}
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		setHeaderTitle(R.string.forget_password_title);
		setHeaderLeftButtonAsBack();
		datailLv = (ListView) findViewById(R.id.datail_lv);
		adapter = new ForgetPasswordDatailLvAdapter(context, list);
		datailLv.setAdapter(adapter);
		goLoginBtn = (Button) findViewById(R.id.go_login_btn);
		goLoginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_login_btn:
			//返回登录界面
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		}
	}
}
