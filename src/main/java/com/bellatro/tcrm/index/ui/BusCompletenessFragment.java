/*
 * Shows business-pipeline statistics for the signed-in user and, when the account has the
 * permission flag, for a set of team members. On creation it starts the location services, uploads
 * stored location records and syncs the team user list. When that sync succeeds, it waits one
 * second, then runs a data sync, requests the tables, rebuilds the tabs and fetches team stats.
 * Personal counts come from IndexService in loadData. Team counts arrive as JSON through
 * IndexHttpCallback and pass through initTeamData, and table data is pushed into two WebViews as a
 * JavaScript call. The member uid array ms is shared by the filter result, pull-to-refresh and
 * team funnel clicks. A successful sync also checks for a new version once per day and submits
 * customers whose regress time has passed.
 */
package com.bellatro.tcrm.index.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.biz.ui.BizMainFragment;
import com.bellatro.tcrm.checkin.scenes.CheckinScene;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.tcrm.frame.MainActivity;
import com.bellatro.tcrm.frame.scenes.FrameScenes;
import com.bellatro.tcrm.frame.scenes.PermissionScenes;
import com.bellatro.tcrm.frame.scenes.SyncDataFix;
import com.bellatro.tcrm.frame.scenes.TableInfo;
import com.bellatro.tcrm.index.scenes.TeamBiz;
import com.bellatro.tcrm.index.service.IndexService;
import com.bellatro.tcrm.location.scenes.LocationInfo;
import com.bellatro.tcrm.location.scenes.LocationScenes;
import com.bellatro.tcrm.location.service.ListenerLocationService;
import com.bellatro.tcrm.location.service.LocationService;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.me.scenes.VersionInfo;
import com.bellatro.tcrm.net.DataCallback;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.permission.scene.PermissionScene;
import com.bellatro.tcrm.permission.ui.IndexChooseActivity;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.HttpUtils;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.SharedPreferencesUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.FunnelShapedView;
import com.bellatro.tcrm.widget.CheckVersionPop;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 首页业务完整度Fragment
 **/
public class BusCompletenessFragment extends BaseFragmentWithTitleBar implements View.OnClickListener {

	/**
	 * Request tags given to IndexHttpCallback; its onHttpSuccess switches on the tag to decide how
	 * the response body is handled.
	 */
	private static final int CHECK_VERSION = 1 ; //检查版本更新

	private static final int CHECK_CUSTOMER = 2 ; //检查客户归属

	private static final int GET_TEAM_BIZ = 3 ; //团队销售统计

	private static final int GET_TABLE_ME = 4 ; //获取我的统计表格

	private static final int GET_TABLE_TEAM = 5 ; //获取团队的统计表格

	private static final int LOCATION = 0 ;

	/** 从业务完整度 选择 选择其他业务员页面 */
	public static final int REQUEST_CODE_CHOOSE_BUS_COM = 123 ;

	/** 业务统计数据 */
	private LinkedHashMap<BizState, Integer> datas = new LinkedHashMap<BizState, Integer>();

	/**
	 * Holds teamView and meView stacked on each other; initShaped empties and refills it, and the
	 * sync callbacks set its height.
	 */
	private FrameLayout mFmShapedLayout;

	/**
	 * Closed and lost counts are written in parentheses, so a count of 3 shows as "(3)".
	 */
	private TextView mTvReportCloseStateCountOfMe;

	private TextView mTvReportCloseStateCountOfTeam;

	/** 团队丢单数量 */
	private int mLostStateCountOfTeam = 0 ;

	/** 我的丢单数量 */
	private int mLostStateCountOfMe = 0 ;

	/**我的数据 是否  */
	private boolean isMeBusData = true ;

	private TextView mTvReportLostStateCountOfMe;

	private TextView mTvReportLostStateCountOfTeam;

	private TextView mTvTotalBizCountTeam;

	/** 我的业务数量 */
	private long bizCount = 0 ;

	/** 团队业务数量 */
	private long bizCountTeam = 0 ;

	private TextView mTvTotalBizCountMe;

	/**
	 * Both funnels come from separate inflations of the same layout; the team one is filled by
	 * initTeamData, the personal one by loadData.
	 */
	private FunnelShapedView mFunnelShapedViewOfTeam;

	private FunnelShapedView mFunnelShapedViewOfMe;

	/** 统计有效的业务数据 */
	private int validBizCount = 0;

	/**
	 * Me/team tab bar, looked up lazily in initShaped and shown only when the account has the
	 * permission flag.
	 */
	private RadioGroup rg;

	/** 成交数量  */
	private int mClosedStateCountOfTeam = 0 ;

	/** 我的成交数量 */
	private int mClosedStateCountOfMe = 0 ;

	/**
	 * Filter button opening IndexChooseActivity; it is made visible only while the team tab is
	 * selected.
	 */
	private Button mFilter;

	private Account mAccount;

	/**
	 * Both WebViews load the same statistics page and later receive table data through
	 * javascript:getTable(...) URLs.
	 */
	private WebView wbOfTeam;

	private WebView wbOfMe;

	/**
	 * Root view from the base class; initShaped looks up rg and mFmShapedLayout from it, so it
	 * must be set before initView runs.
	 */
	private View view;

	/**
	 * The refresh indicator is ended by the sync callbacks calling onRefreshComplete, not by the
	 * refresh listener itself.
	 */
	PullToRefreshScrollView mPullRefreshScrollView;

	private NotificationManager nm;

	ScrollView mScrollView ;

	protected JTSelectableDialog mCardDialog ;

	protected JTSelectableDialog mCustomerDialog;

	ContactsScene contactsScene ;

	/**
	 * Customers loaded on a background thread; mCustomersDel holds the subset whose regress time
	 * has passed. Both lists are only touched while holding this fragment's monitor.
	 */
	private List<Customer> mCustomers;

	private List<Customer> mCustomersDel;
	// 我的拜访记录
	private TextView tx_checkin_1, tx_checkin_2, tx_checkin_3, tx_checkin_4,
			tx_checkin_5, tx_checkin_6, tx_checkin_7, tx_checkin_8;
	// 我的电话
	private TextView tx_phone_1, tx_phone_2, tx_phone_3, tx_phone_4, tx_phone_5,
			tx_phone_6, tx_phone_7, tx_phone_8;

	CheckinScene checkinScene ;

	int checkin_MONDAY = 0, checkin_TUESDAY = 0, checkin_WEDNESDAY = 0,
			checkin_THRUSDAY = 0, checkin_FRIDAY = 0, checkin_SATURDAY = 0,
			checkin_SUNDAY = 0;

	/**
	 * Per-weekday call counters filled by loadStatisticalOfPhone, which resets them to zero before
	 * each count.
	 */
	int phone_MONDAY = 0, phone_TUESDAY = 0, phone_WEDNESDAY = 0,
			phone_THRUSDAY = 0, phone_FRIDAY = 0, phone_SATURDAY = 0,
			phone_SUNDAY = 0;

	/**
	 * Host activity, set by the cast in onAttach and used for most navigation and scene
	 * construction.
	 */
	private MainActivity mMainActivity;

	/**
	 * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000, kept as a double.
	 */
	public static final double ONE_DAY = 24 * 60 * 60 * 1000 ;

	/**
	 * Stage label resources indexed by stage code; initView reads indices 1 to 7, so the entry at
	 * index 0 is not read there.
	 */
	private final Integer[] FALETLABLES = { R.string.create_cus,
			R.string.create_cus, R.string.prim_comun, R.string.first_visit,
			R.string.intent_to, R.string.force_to, R.string.deal,
			R.string.after_sale };

	/**
	 * Member and department selections returned by the chooser; they are handed back when the
	 * filter reopens and passed on with team funnel clicks.
	 */
	private ArrayList<Member> member_list = new ArrayList<Member>();
	private ArrayList<Department> dept_list = new ArrayList<Department>();
	/**
	 * Two inflations of index_funnel_shaped, one per tab; initShaped shows one and hides the
	 * other.
	 */
	private View meView;
	private View teamView;
	/**
	 * versionName of this package; it stays null if the lookup throws, and the sync success
	 * callback then skips the version check.
	 */
	private String version;
	/**
	 * Unregisters from the event bus that onCreate registered with, so the bus holds no reference
	 * to a destroyed fragment.
	 */
	@Override
    public void onDestroy()
    {
        super.onDestroy();
        NoteApplication.bus.unregister(this);
    }

	/**
	 * 从名片夹新建客户或企业，由宿主Activity（MainActivity）实现
	 */
	public interface CreateCallback {
		void newCustomer(MainActivity.SelectedBtn selectedBtn, Dict dict);

		void newFirm();
	}

	/**
	 * A host that is not MainActivity makes the cast throw ClassCastException, so this fragment
	 * can only be attached to MainActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            mMainActivity = (MainActivity) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException("must implement CreateCallback.");
        }
	}

	/**
	 * Uids whose team data is shown. It starts from memberList2Array in onCreateView, is replaced
	 * by the chooser result, and after team-user sync takes allMemnerUids while no filter is
	 * chosen.
	 */
	private String[] ms;
	/**
	 * Registers on the bus that onDestroy unregisters, reads the app version for the daily update
	 * check, and creates the scenes used by later callbacks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NoteApplication.bus.register(this);
		nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			version = getActivity().getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		contactsScene = ContactsScene.getInstance(mActivity);
		checkinScene = new CheckinScene(mActivity);
	}

	/**
	 * The view must be assigned before initView, because initShaped reads rg and the frame from
	 * it. The loading dialog shown here is dismissed only by a sync callback.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);
		
		((BaseActivity) mActivity).getHelper().showSimpleLoadDialog(
				getResources().getString(R.string.sync_waitting));
		// Built from the locally stored permitted members before the team-user sync returns, so
		// the first team requests use whatever list is already stored.
		ms = memberList2Array();
		initView(view);
		initStatisical(view);
		Intent intent = new Intent(mActivity , LocationService.class);
		mActivity.startService(intent);
		mActivity.startService(new Intent(mActivity , ListenerLocationService.class));
		PermissionScenes perScenes = new PermissionScenes(mActivity);
		perScenes.setTeamUserListCallback(teamUserdataCallback);
		// On success, teamUserdataCallback schedules the full data sync; on failure it closes the
		// loading dialog.
		perScenes.syncTeamUser();
		//同步坐标信息
		if(!HttpUtils.isNetworkAvaiable(mMainActivity)){
			ToastUtil.makeText(mMainActivity, R.string.error_message_http);
		}else{
			// Kept in a field because LocationHttpCallback clears the stored records through it
			// after a successful upload.
			scenes = new LocationScenes(mActivity);
			List<LocationInfo> locInfos = scenes.queryLocationInfos();
			if(locInfos != null && locInfos.size()>0){
				scenes.putLocationInfo(locInfos, new LocationHttpCallback());
			}
		}
		return view;
	}

	/**
	 * 供外部调用来刷新页面的方法
	 */
	public void dataRefresh() {

		Logger.d("kami", "dataRefresh");
	}

    /**
     * Reads the personal totals, closed/lost counts and funnel data from IndexService for this
     * company and uid. A missing "closed" or "lost" key keeps the previous count rather than
     * resetting it to zero.
     */
    private void loadData() {
        mAccount = Account.getAccount(mActivity);
        IndexService service = IndexService.getInstance(mActivity);
        bizCount = service.loadBizCount(mActivity);
        String cid = mAccount.getCompanyId();
        String uid = mAccount.getUid();
        HashMap<String, Integer> map = service.loadAndSetCloseAndLostBizCount(mActivity, cid, uid);
        if (map.get("closed") != null)
            mClosedStateCountOfMe = map.get("closed");
        if (map.get("lost") != null)
            mLostStateCountOfMe = map.get("lost");
        // getString needs an attached fragment, so the total line is updated only while isAdded()
        // is true.
        if (isAdded())
            mTvTotalBizCountMe.setText(getString(R.string.report_biz_state_count, bizCount,
                    new BizScene(mMainActivity).queryBizsFinishMoney()));
        datas.clear();
        // The funnel scales its stages against validBizCount, not the overall bizCount shown in
        // the text above.
        datas = service.loadFunnelDatas(mActivity, cid, uid);
        validBizCount = service.getValidBizCount();
        mTvReportCloseStateCountOfMe.setText("(" + mClosedStateCountOfMe + ")");
        mTvReportLostStateCountOfMe.setText("(" + mLostStateCountOfMe + ")");
        mFunnelShapedViewOfMe.setDatas(datas, validBizCount);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    /**
     * Builds both tab views, wires clicks and funnels, and then fills the team funnel with zero
     * placeholders. This way the team view has content before the server answers.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View view) {
		mPullRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshScrollView.setOnRefreshListener(onRefreshListener);
		mPullRefreshScrollView.setVerticalScrollBarEnabled(false);
		mFilter = (Button) view.findViewById(R.id.btn_filter);
		mFilter.setOnClickListener(this);
		meView = View.inflate(mMainActivity, R.layout.index_funnel_shaped, null);
		teamView = View.inflate(mMainActivity, R.layout.index_funnel_shaped, null);
		wbOfMe = (WebView) meView.findViewById(R.id.table_wv);
		// The page gets its data later, when the table responses call getTable through a
		// javascript: URL on this WebView.
		wbOfMe.loadUrl("file:///android_asset/statistics.html");
		wbOfMe.getSettings().setJavaScriptEnabled(true);
		LinearLayout llClosedStateOfMe = (LinearLayout) meView.findViewById(R.id.llClosedState);
		llClosedStateOfMe.setOnClickListener(this);
		mTvReportCloseStateCountOfMe = (TextView) meView.findViewById(R.id.tvReportCloseStateCount);
		mTvReportCloseStateCountOfTeam = (TextView) teamView.findViewById(R.id.tvReportCloseStateCount);
		wbOfTeam = (WebView) teamView.findViewById(R.id.table_wv);
		wbOfTeam.loadUrl("file:///android_asset/statistics.html");
		wbOfTeam.getSettings().setJavaScriptEnabled(true);
		LinearLayout llLostState = (LinearLayout) meView.findViewById(R.id.llLostState);
		llLostState.setOnClickListener(this);
		mTvReportLostStateCountOfMe = (TextView) meView.findViewById(R.id.tvReportLostStateCount);
		mTvReportLostStateCountOfTeam = (TextView) teamView.findViewById(R.id.tvReportLostStateCount);
		mTvTotalBizCountMe = (TextView) meView.findViewById(R.id.tvTotalBizCount);
		mFunnelShapedViewOfMe = (FunnelShapedView) meView.findViewById(R.id.funnelShapedView);
		mFunnelShapedViewOfMe.setOnFunnelItemClickListener(mMeFunnelItemClickListener);
		mTvTotalBizCountTeam = (TextView) teamView.findViewById(R.id.tvTotalBizCount);
		mFunnelShapedViewOfTeam = (FunnelShapedView) teamView.findViewById(R.id.funnelShapedView);
		mFunnelShapedViewOfTeam.setOnFunnelItemClickListener(mTeamFunnelItemClickListener);
		mFilter.setVisibility(View.GONE);
		List<TeamBiz> tbs = new ArrayList<TeamBiz>();
		// Seven placeholders with codes 1 to 7, zero counts and total "0"; the "0" total keeps the
		// BigDecimal parse in initTeamData from failing.
		for(int i=1;i<8;i++){
			tbs.add(new TeamBiz(i,getResources().getString(FALETLABLES[i]),0,"0"));
		}
		initTeamData(tbs);
		initShaped();
	}
	
	
	
	/**
	 * 初始化顶部选项卡和漏斗图
	 */
	private void initShaped(){
		if(rg == null)
			rg = (RadioGroup) view.findViewById(R.id.radioGroup1);
		if(Account.getAccount(mMainActivity).isHasPermission()){
			rg.setVisibility(View.VISIBLE);
		}else {
			rg.setVisibility(View.GONE);
		}
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.me_rb:
					isMeBusData = true;
					mFilter.setVisibility(View.GONE);
					teamView.setVisibility(View.GONE);
					meView.setVisibility(View.VISIBLE);
					MobclickAgentUtils.onEvent(getActivity(), "HomeMe", "首页我");
					break;
				case R.id.team_rb:
					isMeBusData = false;
					mFilter.setVisibility(View.VISIBLE);
					teamView.setVisibility(View.VISIBLE);
					meView.setVisibility(View.GONE);
					MobclickAgentUtils.onEvent(getActivity(), "HomeTeam", "首页团队");
					break;
				}
			}
		});
		if(mFmShapedLayout == null){
			mFmShapedLayout = (FrameLayout) view.findViewById(R.id.fm_shaped_layout);
		}
		// Emptied first because initShaped runs again after team-user sync; adding a view that
		// still has a parent would throw IllegalStateException.
		mFmShapedLayout.removeAllViews();
		mFilter.setVisibility(View.GONE);
		if(Account.getAccount(mMainActivity).isHasPermission())
		{
			// teamView is added before meView, so meView is drawn on top in the FrameLayout;
			// visibility from the tab listener decides which one is seen.
			mFmShapedLayout.addView(teamView);
			mFmShapedLayout.addView(meView);
			if(isMeBusData)
				rg.check(R.id.me_rb);
			else
				rg.check(R.id.team_rb);
			
		}else{
			mFmShapedLayout.addView(meView);
		}
	}
	/**
	 * Binds eight visit and eight phone cells. For phones, loadStatisticalOfPhone writes Monday to
	 * Sunday into cells 1 to 7 and the week total into cell 8.
	 */
	public void initStatisical(View view) {
		tx_checkin_1 = (TextView) view.findViewById(R.id.visit_1);
		tx_checkin_2 = (TextView) view.findViewById(R.id.visit_2);
		tx_checkin_3 = (TextView) view.findViewById(R.id.visit_3);
		tx_checkin_4 = (TextView) view.findViewById(R.id.visit_4);
		tx_checkin_5 = (TextView) view.findViewById(R.id.visit_5);
		tx_checkin_6 = (TextView) view.findViewById(R.id.visit_6);
		tx_checkin_7 = (TextView) view.findViewById(R.id.visit_7);
		tx_checkin_8 = (TextView) view.findViewById(R.id.visit_8);

		tx_phone_1 = (TextView) view.findViewById(R.id.phone_1);
		tx_phone_2 = (TextView) view.findViewById(R.id.phone_2);
		tx_phone_3 = (TextView) view.findViewById(R.id.phone_3);
		tx_phone_4 = (TextView) view.findViewById(R.id.phone_4);
		tx_phone_5 = (TextView) view.findViewById(R.id.phone_5);
		tx_phone_6 = (TextView) view.findViewById(R.id.phone_6);
		tx_phone_7 = (TextView) view.findViewById(R.id.phone_7);
		tx_phone_8 = (TextView) view.findViewById(R.id.phone_8);

	}

    /**
     * Handles the chooser result: ms is rebuilt from the chosen member ids, then team stats and
     * the team table are requested for them. An empty selection gives an empty ms.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_BUS_COM){
        		member_list = data.getParcelableArrayListExtra("extra_member_array");
        		dept_list = data.getParcelableArrayListExtra("extra_dept_array");
                ms = new String[member_list.size()];
                for(int i = 0 ; i < member_list.size() ;i++){
                        ms[i] = member_list.get(i).id ;
                }
                contactsScene.getTeamBiz(ms, new IndexHttpCallback(GET_TEAM_BIZ));
                getTelAndVisterCount(ms,1);
        }

    }

    /**
     * The filter opens the chooser with the current selections. The closed and lost tiles open the
     * personal business list for that state, but only with list permission and a non-zero count.
     */
    @Override
	public void onClick(View v) {
        BizState bizState = new BizState();
		switch (v.getId()) {
        case R.id.btn_filter:
        		Intent intentChoose = new Intent(mActivity, IndexChooseActivity.class);
                intentChoose.putParcelableArrayListExtra("extra_member_array", member_list);
                intentChoose.putParcelableArrayListExtra("extra_dept_array", dept_list);
                ((BaseActivity) getActivity()).startSlideActivityResult(intentChoose, REQUEST_CODE_CHOOSE_BUS_COM);
                MobclickAgentUtils.onEvent(getActivity(), "HomeFliter", "首页筛选");
                break ;
		case R.id.llClosedState:
            // Missing list permission ends the click here, so no navigation or analytics event
            // happens.
            if (!PermissionFunc.hasBusinessListPermission(true)) {
                return;
            }
            if (mClosedStateCountOfMe != 0) {
                bizState.setCode(BizState.CODE_DONE);
                mMainActivity.switchToBizFragment(bizState, BizMainFragment.MY_BIZ, null, null, null);
				MobclickAgentUtils.onEvent(getActivity(), "Deal", "成交");
            }
            break;
		case R.id.llLostState:
			if (!PermissionFunc.hasBusinessListPermission(true)) {
				return;
			}
			if (mLostStateCountOfMe != 0) {
                bizState.setCode(BizState.CODE_LOST);
				mMainActivity.switchToBizFragment(bizState, BizMainFragment.MY_BIZ, null, null, null);
				MobclickAgentUtils.onEvent(getActivity(), "Lost", "丢单");
			}
			break;
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.index_fragment;
	}

	/**
	 * Builds the team funnel from entries with codes below 7 and sums their counts into
	 * bizCountTeam. The entry whose code equals CODE_DONE supplies the money total and the closed
	 * count, and CODE_LOST supplies the lost count. Example: codes 1 to 6 with counts 2, 3, 0, 1,
	 * 4, 5 give a total of 15. The list must contain the CODE_DONE entry with a numeric total,
	 * since an empty string makes new BigDecimal throw NumberFormatException.
	 */
	private void initTeamData(List<TeamBiz> tbs){
		LinkedHashMap<BizState, Integer> teamDatas = new LinkedHashMap<BizState, Integer>();//团队数据
		long count = 0 ;
        String total = "";
		for(TeamBiz tb : tbs){
			if(Integer.valueOf(tb.getCode())<7){
				teamDatas.put(new BizState(""+tb.getCode(),tb.getCode(),tb.getName()), tb.getNum());
				count+=tb.getNum();
			}
			// Counts for codes absent from the list keep their previous values, since they are
			// only assigned on a match.
			if (Integer.valueOf(tb.getCode()) == BizState.CODE_DONE) {
				total = tb.getTotal();
				mClosedStateCountOfTeam = tb.getNum();
			}
			if(Integer.valueOf(tb.getCode()) == BizState.CODE_LOST){
				mLostStateCountOfTeam = tb.getNum();
			}
	    }
				mTvReportCloseStateCountOfTeam.setText("(" + mClosedStateCountOfTeam + ")");
				mTvReportLostStateCountOfTeam.setText("(" + mLostStateCountOfTeam + ")");
				bizCountTeam = count;
				mFunnelShapedViewOfTeam.setDatas(teamDatas, bizCountTeam);
				// toPlainString removes exponent notation from the server total, so "1.5E+3" is
				// shown as "1500".
				BigDecimal bd = new BigDecimal(total);
				total = bd.toPlainString();
				mTvTotalBizCountTeam.setText(getString(R.string.report_biz_state_count,
						bizCountTeam,total));
	}

	/**
	 * 在后台查找已到回归时间的客户并提交回归
	 */
	private void checkCustomer() {
		if (mCustomers == null)
			mCustomers = new ArrayList<Customer>();
		if (mCustomersDel == null)
			mCustomersDel = new ArrayList<Customer>();
		// The lock is this fragment instance, the same monitor used by both threads and the
		// handler, so the lists are never read while another party is filling them.
		synchronized (this) {
			mCustomers.clear();
			mCustomersDel.clear();
		}
		new Thread() {
			public void run() {
				List<Customer> customers = contactsScene.queryCustomers();
				synchronized (BusCompletenessFragment.this) {
					mCustomers.clear();
					mCustomers.addAll(customers);
				}
				new CheckCustomerThread().start();
			}
		}.start();

	}

	/**
	 * Selects customers whose regressTime is set, non-zero and not after the current time in
	 * milliseconds. Example: a regressTime 1000 ms before now gives time = -1000, so the customer
	 * is added.
	 */
	private class CheckCustomerThread extends Thread {
		@Override
		public void run() {
			super.run();
			synchronized (BusCompletenessFragment.this) {
			mCustomersDel.clear();
			for (Customer c : mCustomers) {
				if (c.regressTime != null && c.regressTime != 0) {
					long time = c.regressTime - new Date().getTime();
					if (time <= 0) {
                        mCustomersDel.add(c);
                    }
				} else {
					continue;
				}
			}
			}
			// The empty message goes to the handler field, which runs handleMessage on the looper
			// of the thread that constructed this fragment.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Sends one regress request per due customer; each successful CHECK_CUSTOMER response then
	 * deletes that customer locally along with its businesses and their tasks.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			synchronized (BusCompletenessFragment.this) {
				for (Customer c : mCustomersDel) {
					contactsScene.regressCustomer(c.id , new IndexHttpCallback(CHECK_CUSTOMER));
				}
			}
		}
	};

	/**
	 * Counts this week's call records by weekday name. An empty or null result returns early,
	 * leaving the counters and cells unchanged. Example: calls on Monday, Monday and Friday set
	 * cell 1 to "2", cell 5 to "1" and cell 8 to "3".
	 */
	public void loadStatisticalOfPhone() {
		List<StatisticalPhoneInfo> callphones = contactsScene.queryAllStatisticalPhone(
				DateUtil.getMondayOfThisWeek(), DateUtil.getSundayOfThisWeek());
		if(callphones == null || callphones.size() == 0){
			return ;
		}
		phone_MONDAY = 0;
		phone_TUESDAY = 0;
		phone_WEDNESDAY = 0;
		phone_THRUSDAY = 0;
		phone_FRIDAY = 0;
		phone_SATURDAY = 0;
		phone_SUNDAY = 0;
		for (StatisticalPhoneInfo sp : callphones) {
			String timeOfWeek = DateUtil.DateToWeek(sp.createTime);
			// WEEK[0] is matched to Sunday and WEEK[1] to WEEK[6] to Monday through Saturday; a
			// name matching none still counts toward the total in cell 8.
			if (timeOfWeek.equals(DateUtil.WEEK[0])) {
				phone_SUNDAY++;
			} else if (timeOfWeek.equals(DateUtil.WEEK[1])) {
				phone_MONDAY++;
			} else if (timeOfWeek.equals(DateUtil.WEEK[2])) {
				phone_TUESDAY++;
			} else if (timeOfWeek.equals(DateUtil.WEEK[3])) {
				phone_WEDNESDAY++;
			} else if (timeOfWeek.equals(DateUtil.WEEK[4])) {
				phone_THRUSDAY++;
			} else if (timeOfWeek.equals(DateUtil.WEEK[5])) {
				phone_FRIDAY++;
			} else if (timeOfWeek.equals(DateUtil.WEEK[6])) {
				phone_SATURDAY++;
			}
		}
		tx_phone_1.setText(new StringBuilder().append(phone_MONDAY).toString());
		tx_phone_2.setText(new StringBuilder().append(phone_TUESDAY)
				.toString());
		tx_phone_3.setText(new StringBuilder().append(phone_WEDNESDAY)
				.toString());
		tx_phone_4.setText(new StringBuilder().append(phone_THRUSDAY)
				.toString());
		tx_phone_5.setText(new StringBuilder().append(phone_FRIDAY).toString());
		tx_phone_6.setText(new StringBuilder().append(phone_SATURDAY)
				.toString());
		tx_phone_7.setText(new StringBuilder().append(phone_SUNDAY).toString());
		tx_phone_8.setText(new StringBuilder().append(callphones.size()).toString());
	}

	/**
	 * Reloads personal stats and both tables each time the fragment resumes, so returning from
	 * another screen shows current local data.
	 */
	@Override
	public void onResume() {
		super.onResume();
        loadData() ;
		getTable();
	}

	/**
	 * The tag chosen at construction decides the handling. The response is cast to
	 * HttpResponseStringInfo, and a retCode of 1 is treated as success in every branch.
	 */
	private class IndexHttpCallback extends BaseHttpCallBack {

		private int request;

		public IndexHttpCallback(int request) {
			super(mActivity);
			this.request = request;
		}

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			super.onHttpSuccess(requestId, responseContent);
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			switch (request) {
			case CHECK_VERSION:
				if (info.getRetCode() == 1) {
					final VersionInfo versionInfo = GsonUtil.json2obj(
							info.getData(), VersionInfo.class);
					// Storing today's date makes the sync callback skip the version request until
					// the formatted date changes.
					if (versionInfo.getHasNew()) {
						SharedPreferencesUtil.getInstance().put(
								mActivity,
								"check_version_time",
								DateUtil.formatToChinaDate(new Date().getTime()));
						new CheckVersionPop(mActivity,
								new CheckVersionPop.SubmitClick() {
									@Override
									public void onClick(View v) {
										Uri uri = Uri.parse(versionInfo
												.getUpdateUrl());
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										mActivity.startActivity(intent);
									}
								})
								.setContentMessage(versionInfo.getContent())
								.setSubmitText(
										getResources().getString(
												R.string.pop_version_submit))
								.setTitleText(
										getResources().getString(
												R.string.pop_version_title))
								.showPop();
					}
				}
				break;
			// The response data is the id of the regressed customer; that customer, its businesses
			// and their tasks are removed from local storage.
			case CHECK_CUSTOMER:
				if (info.getRetCode() == 1) {
					if (!StringUtils.isEmpty(info.getData())) {
						contactsScene.delCustomerById(info.getData());
						List<Biz> bizs = new BizScene(mActivity)
								.queryBizsByCustomer(info.getData());
						Logger.e("bizs",
								new StringBuilder().append(bizs == null ? 0 : bizs.size())
										.append("sdf").toString());
						if (bizs != null && bizs.size() != 0) {
							for (Biz biz : bizs) {
								new BizScene(mActivity)
										.deleteBizById(biz.id);
								TaskScene.getInstance(mActivity)
										.deleteTaskByBizId(biz.id);
							}
						}
					}
				}
				break;
			case GET_TEAM_BIZ:
				// The data is a JSON array of TeamBiz and replaces the team funnel, counts and
				// total.
				if(info.getRetCode() == 1 && !StringUtils.isEmpty(info.getData())){
					Gson g = new Gson();
					List<TeamBiz> tbs = g.fromJson(info.getData(), new TypeToken<List<TeamBiz>>(){}.getType());
					initTeamData(tbs);
				}
				break;
			case GET_TABLE_ME:
				if(info.getRetCode() == 1 && !StringUtils.isEmpty(info.getData())){
					Gson g = new Gson();
					// Tables are saved so getTelAndVisterCount can show them from local storage
					// when there is no network.
					List<TableInfo> tbs = g.fromJson(info.getData(), new TypeToken<List<TableInfo>>(){}.getType());
					new FrameScenes(mMainActivity).saveTable(tbs);
					// toJsonLiteral re-serializes the body with Gson, and the resulting JSON array
					// or object is passed to getTable as a JavaScript literal.
					wbOfMe.loadUrl("javascript:getTable("+toJsonLiteral(info.getData())+")");
				}
				break;
			case GET_TABLE_TEAM:
				if(info.getRetCode() == 1 && !StringUtils.isEmpty(info.getData())){
					wbOfTeam.loadUrl("javascript:getTable("+toJsonLiteral(info.getData())+")");
				}
				break;
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
			super.onHttpFailtrue(requestId, error, responseContent);
			// When the team-stats request fails, the team view is reset to zero placeholders with
			// blank names and total "0", and a network error toast is shown.
			if(request == GET_TEAM_BIZ){
				List<TeamBiz> tbs = new ArrayList<TeamBiz>();
				for(int i=1;i<8;i++){
					tbs.add(new TeamBiz(i,"",0,"0"));
				}
				initTeamData(tbs);
				ToastUtil.makeText(mMainActivity, R.string.error_message_http);
			}
		}

	}

	/**
	 * 点击漏斗图跳转到对应状态的业务列表
	 */
    private final FunnelShapedView.OnFunnelItemClickListener mMeFunnelItemClickListener = new FunnelShapedView.OnFunnelItemClickListener() {

        @Override
        public void onItemClick(View view, BizState bizState) {
            mMainActivity.switchToBizFragment(bizState, BizMainFragment.MY_BIZ,
                    null, null, null);
        }
    };

    /**
     * A team funnel tap passes the current uid array plus the chooser's member and department
     * selections, so the list matches what the funnel shows.
     */
    private final FunnelShapedView.OnFunnelItemClickListener mTeamFunnelItemClickListener = new FunnelShapedView.OnFunnelItemClickListener() {
        @Override
        public void onItemClick(View view, BizState bizState) {
            ArrayList<String> list = new ArrayList<String>();
            for(int i = 0 ; i< ms.length ; i++){
                 list.add(ms[i]);
            }
            mMainActivity.switchToBizFragment(bizState, BizMainFragment.TEAM_BIZ,
                   list, member_list, dept_list);
        }
    };

	/**
	 * Starts a full data sync and requests team stats for ms, or for a fresh permitted-member list
	 * when ms is null. dataCallback ends the refresh indicator.
	 */
	PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			SyncDataFix syncDataTask = new SyncDataFix(mMainActivity, false);
			syncDataTask.setDataCallback(dataCallback);
			syncDataTask.syncData();
			String[] strs ;
			if(ms!=null){
				strs = ms ;
			}else{
				strs = memberList2Array();
			}
			contactsScene.getTeamBiz(strs,
					new IndexHttpCallback(GET_TEAM_BIZ));
		}
	};
	
	/**
	 * Empty until the team-user sync succeeds.
	 */
	private String[] allMemnerUids = new String[0];
	//下属的请求
	DataCallback teamUserdataCallback = new DataCallback() {
		
		@Override
		public void onSuccess(Object object) {
			// member_list is filled only by the chooser result, so an empty list means no filter
			// has been applied and ms follows the newly synced members.
			allMemnerUids = memberList2Array();
			if (member_list.isEmpty())
				ms = allMemnerUids;
			// The one-second delay runs sync, tables, tabs and team stats after the member list
			// has been stored. allMemnerUids, and ms unless a filter was chosen, are refreshed
			// first so getTable and getTeamBiz see the new list.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SyncDataFix syncDataTask = new SyncDataFix(mMainActivity, false);
					syncDataTask.setDataCallback(dataCallback);
					syncDataTask.syncData();
					getTable();
					initShaped();
					// Team stats here are requested for every permitted uid, while getTable above
					// uses ms when it is set.
					contactsScene.getTeamBiz(allMemnerUids,new IndexHttpCallback(GET_TEAM_BIZ));
				}
			}, 1000);
		}
		
		@Override
		public void onFinish() {
			
		}
		
		// Closes the loading dialog and refresh indicator that onCreateView and pull-to-refresh
		// left open.
		@Override
		public void onFail(String message) {
			((BaseActivity) mActivity).getHelper().dismissSimpleLoadDialog();
			mPullRefreshScrollView.onRefreshComplete();
			
			ToastUtil.makeText(mActivity, mActivity.getResources().getString(
					R.string.error_message_http));
		}
	};

	//同步 的回调
	DataCallback dataCallback = new DataCallback() {
		// Posted to mHandler so the view work runs there. Stats are reloaded and the bus event and
		// toast happen on every success. The resize, version check, mobile fill, customer check
		// and dismissal of the loading and refresh UI happen only while the fragment is visible.
		@Override
		public void onSuccess(final Object object) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					loadData();
					NoteApplication.bus.post(BusEvent.Sync_Bus_Event);
                    Toast.makeText(mActivity, getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
					if (isVisible()) {
						// The frame height is 250 dp plus the funnel's base bitmap height, so both
						// stacked views fit.
						mFmShapedLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								DisplayUtil.dip2px(250) + mFunnelShapedViewOfMe.getmBaseBitmapHeight()));
						if (!StringUtils.isEmpty(version)) {
							String date = SharedPreferencesUtil
									.getInstance()
									.getString(mActivity, "check_version_time");
							// The version request runs when no date is stored or the stored date
							// differs from today's formatted date.
							if (StringUtils.isEmpty(date)
									|| !date.equals(DateUtil
											.formatToChinaDate(new Date()
													.getTime()))) {
								new MeScene(mMainActivity).detectVersion(
										new IndexHttpCallback(
												CHECK_VERSION), version);
							}
						}
						// When the account has no mobile number, it is taken from the locally
						// stored member record with the same uid, if there is one.
						if (TextUtils.isEmpty(Account.getAccount(mActivity).getMobile())) {
							Member member = contactsScene.queryMemberById(Account.getAccount(mActivity).getUid());
							if (member != null) {
								Account.getAccount(mActivity).setMobile(member.getMobile());
							}
						}
						checkCustomer();
						mPullRefreshScrollView.onRefreshComplete();
						((BaseActivity) mActivity).getHelper()
								.dismissSimpleLoadDialog();
					}
				}
			});
		}

		@Override
		public void onFail(String message) {
			Logger.d("kami", "onFail = " + message);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// As in onSuccess, the indicators are only cleared while the fragment is
					// visible.
					if (isVisible()) {
						mPullRefreshScrollView.onRefreshComplete();
						((BaseActivity) mActivity).getHelper().dismissSimpleLoadDialog();
						mFmShapedLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, DisplayUtil
										.dip2px(250) + mFunnelShapedViewOfMe.getmBaseBitmapHeight()));
					}
				}
			});
		}

		@Override
		public void onFinish() {

		}
	};

	@Override
	public void refreshUI() {
	}

	private LocationScenes scenes;
	/**
	 * 位置数据上传的回调，成功后清除本地位置记录
	 */
	private class LocationHttpCallback implements HttpCallback
    {

		/**
		 * The stored location records are cleared only when retCode is 1; any other result, or a
		 * failure, keeps them for the next onCreateView upload.
		 */
		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent ;
			if(info.getRetCode() == 1){
				scenes.cleanLocationInfos();
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
			
		}

		@Override
		public void onFinish(int requestId) {
			
		}

		@Override
		public int getRequestId() {
			return 0;
		}
    	
    }
	/**
	 * Null uids selects the personal table: it is fetched online under GET_TABLE_ME, or without
	 * network the saved tables are loaded into wbOfMe. Non-null uids request the team table under
	 * GET_TABLE_TEAM, and only when there is network. type is 0 for the personal call and 1 for
	 * the team calls shown.
	 */
	private void getTelAndVisterCount(String[] uids,final int type){
		if(uids == null){
				if(HttpUtils.isNetworkAvaiable(mMainActivity)){
					new FrameScenes(mMainActivity).getTableListOnline(uids,type, new IndexHttpCallback(GET_TABLE_ME));
				}else{
					List<TableInfo> tis =new FrameScenes(mMainActivity).getTableList();
					if(tis!=null)
						wbOfMe.loadUrl("javascript:getTable("+GsonUtil.obj2json(tis)+")");
				}
		}else{
			if(HttpUtils.isNetworkAvaiable(mMainActivity))
				new FrameScenes(mMainActivity).getTableListOnline(uids,type, new IndexHttpCallback(GET_TABLE_TEAM));
		}
	}
	/**
	 * 将服务端返回的数据重新序列化为标准JSON
	 */
	private String toJsonLiteral(String data){
		Gson g = new Gson();
		JsonElement element = g.fromJson(data, JsonElement.class);
		return g.toJson(element);
	}
	/**
	 * 获取表格数据
	 */
	private void getTable(){
		getTelAndVisterCount(null,0);
		getTelAndVisterCount(ms != null ? ms : allMemnerUids,1);
	}
	/**
	 * 返回可以查看团队旗下用户的uid
	 */
	private String[] memberList2Array(){
		List<Member> ms = PermissionScene.getInstance(mMainActivity).queryAllPermMembers();
		String[] strs = new String[ms.size()];
		 for(int i = 0 ; i< ms.size() ;i++){
                 strs[i] = ms.get(i).id ;
         }
		return strs;
	}
}
