/*
 * Menu of four team report pages. Each tap checks a view permission, builds the page URL from the
 * account's group, user and company ids, logs an analytics event and opens the page in
 * WebContentActivity. A denied permission leaves the URL empty, so nothing opens, but the event is
 * still logged.
 */
package com.bellatro.tcrm.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.frame.WebContentActivity;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.MobclickAgentUtils;

public class TeamDataActivity extends BaseActivity implements View.OnClickListener{
	
	
	private final static String TAG = TeamDataActivity.class.getSimpleName();
	
	private MeScene meScene;
	private Account accont;
	private int level;
	private JTHttpProxy proxy;
	/** 销售完成情况 **/
	private String sell_contdition_url = "v11/sale/h5/main.htm";
	
	/** 商机漏斗**/
	private String business_funnel_url = "v11/funnel/h5/main.htm";
	
	/** 业绩排行**/
	private String top_achievement_url = "v11/performance/h5/main.htm";
	
	
	/** 外勤数据**/
	private String fieldwork_data_url = "v11/checkIn/h5/main.htm";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.me_team_data);
		setHeaderLeftButtonAsBack();
		
		findViewById(R.id.sell_contdition).setOnClickListener(this);
		findViewById(R.id.business_funnel).setOnClickListener(this);
		findViewById(R.id.top_achievement).setOnClickListener(this);
		findViewById(R.id.fieldwork_data).setOnClickListener(this);
		meScene = new MeScene(this);
		accont =  Account.getAccount(this);
		proxy = new JTHttpProxy(this);
		// Account fields are read here once, but the group and non-group branches in onClick call
		// Account.getAccount again.
		level = accont.getLevel();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.me_team_data_activity;
	}

	@Override
	public void onClick(View v) {
		
		// title 0 and an empty url stay as they are when permission is denied, and the guard at
		// the end then skips opening.
		int title = 0;
		String url = "";
		switch (v.getId()) {
		case R.id.sell_contdition:  /** 销售完成情况**/
			if(PermissionFunc.hasSaleFinishViewPermission(true)) {
				
				title = R.string.me_team_data_sell_condition;
				// The sales page always sends groupId. The other three leave groupId out when the
				// account reports isHasPermission, giving BASE_URL + path + ?uid=..&companyId=..
				// instead of the group-scoped query.
				url = JTHttpProxy.BASE_URL+sell_contdition_url+"?groupId="+accont.getGroupId()+"&uid="+accont.getUid()+"&companyId="+accont.getCompanyId();
				
			}
			MobclickAgentUtils.onEvent(this, "Salescompletion", "销售完成情况");
			break;
		case R.id.business_funnel: // 商机漏斗
			if(PermissionFunc.hasFunnelViewPermission(true)) {
				
				title = R.string.me_team_data_business_funnel;
				if (Account.getAccount(this).isHasPermission()) {
					url = JTHttpProxy.BASE_URL+business_funnel_url+"?uid="+accont.getUid()+"&companyId="+accont.getCompanyId();
				}else {
					url = JTHttpProxy.BASE_URL+business_funnel_url+"?groupId="+accont.getGroupId()+"&uid="+accont.getUid()+"&companyId="+accont.getCompanyId();
				}
				
			}
			MobclickAgentUtils.onEvent(this, "Businessfunnel", "业务漏斗");
			break;
		case R.id.top_achievement: // 业绩排行
			if(PermissionFunc.hasPerRankViewPermission(true)) {
				
				title = R.string.me_team_data_top_achievement;
				if (Account.getAccount(this).isHasPermission()) {
					url = JTHttpProxy.BASE_URL+top_achievement_url+"?uid="+accont.getUid()+"&companyId="+accont.getCompanyId();
				}else {
					url = JTHttpProxy.BASE_URL+top_achievement_url+"?groupId="+accont.getGroupId()+"&uid="+accont.getUid()+"&companyId="+accont.getCompanyId();
				}
				
			}
			MobclickAgentUtils.onEvent(this, "TopPerformance", "业绩排行");
			break;
		case R.id.fieldwork_data: // 外勤数据
			if(PermissionFunc.hasFieldStatViewPermission(true)) {
				
				title = R.string.me_team_data_fieldwork_data;
				if (Account.getAccount(this).isHasPermission()) {
					url = JTHttpProxy.BASE_URL+fieldwork_data_url+"?uid="+accont.getUid()+"&companyId="+accont.getCompanyId();
				}else {
					url = JTHttpProxy.BASE_URL+fieldwork_data_url+"?groupId="+accont.getGroupId()+"&uid="+accont.getUid()+"&companyId="+accont.getCompanyId();
				}
				
			}
			MobclickAgentUtils.onEvent(this, "FieldStatistics", "外勤统计");
			break;

		}
		// Without this guard, getString(0) would throw, because 0 is not a resource id.
		if(!TextUtils.isEmpty(url)) {
			gotoWebView(getString(title), url);
		}
	}
	/**
	 * Title and URL travel as intent extras under fixed keys, which must match the keys the web
	 * page activity reads.
	 */
	private void gotoWebView(String title,String url) {
		Intent intent = new Intent(TeamDataActivity.this, WebContentActivity.class);
		intent.putExtra("extra_labelTitle", title);
		intent.putExtra("bellatro.intent.extra.WEB_VIEW_URL", url);
		startActivityWithSlide(intent);
	}

}
