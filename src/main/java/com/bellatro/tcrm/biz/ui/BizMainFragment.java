/*
 * Runs the business-opportunity screen as a ViewPager of child pages for mine, shared and, only
 * when the account has permission, team items, kept in step with a radio tab bar. onCreateView
 * reads the fragment arguments, may open the editor for a "Shortcut" source, builds the pages,
 * then calls setFilter, which runs again each time the fragment is shown. The arguments Bundle is
 * shared state: setFilter reads the target page and filter values from it and clears it once a
 * filter is applied, and onActivityCreated clears it as well. currentFragment and currentItem
 * track the visible page so that search, result routing and delayed filters reach the right child.
 */
package com.bellatro.tcrm.biz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.ui.BizSearchActivity;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.phonecall.adapter.TabFragmentAdapter;
import com.bellatro.tcrm.utils.MobclickAgentUtils;

import java.util.ArrayList;

/**
 * 业务机会入口Fragment
 */
public class BizMainFragment extends BaseFragmentWithTitleBar {

	private RadioGroup mRadioGroupTab;
	private ViewPager mViewPager;

	/**
	 * Page indices that must match the order pages are added in initView; TEAM_BIZ (2) is a valid
	 * index only when the third page was added.
	 */
	public static final int MY_BIZ = 0;
	public static final int SHARE_BIZ = 1;
	public static final int TEAM_BIZ = 2;

	private ArrayList<Fragment> fragments;

	private RadioButton mRbShareBiz;
	private RadioButton mRbTeamBiz;
	/**
	 * Request code used only by the Shortcut launch, so only that launch can reach the callback
	 * branch in onActivityResult.
	 */
	private static final int RESQUET_CODE_FOR_ADD = 1;
	/**
	 * Host activity cast in onAttach; it is called when the editor opened by the Shortcut comes
	 * back cancelled.
	 */
	private BizCallback callback;
	/**当前的Fragment*/
	private Fragment currentFragment;
	/**当前的Item*/
	private	int currentItem ;
	/**参数*/
	private Bundle argument;
	@Override
	protected int getLayoutResource() {
		return R.layout.biz_fragment_main;
	}

	@Override
	public void refreshUI() {
		
	}

	/**
	 * onActivityCreated runs after onCreateView, so the first setFilter has already read the
	 * Bundle before this clear. The delayed runnables hold their own final copies of the values,
	 * so the clear does not change them. Later calls to setFilter do nothing while the Bundle
	 * stays empty.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		argument.clear();
	}

	public interface BizCallback {
		void callback();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement BizCallback fails here, so onActivityResult can call
			// callback without a null check.
			callback = (BizCallback) mActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException("must implement BizCallback.");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// The filter is re-applied only when the fragment becomes visible, never when it is
		// hidden.
		if(!hidden){
			setFilter();
		}
		super.onHiddenChanged(hidden);
	}
	
	/***
	 * 根据筛选条件决定显示哪一项
	 */
	private void setFilter(){
		//相应的过滤条件不为空
		if(!argument.isEmpty()){
			final BizState state = argument.getParcelable("bizState");
			// When "CurrentPage" is absent the page stays as it is; for example, a Bundle holding
			// only bizState while the team tab is current gives page 2.
			int page = argument.getInt("CurrentPage", currentItem);
			final ArrayList<String> selectedUids = argument.getStringArrayList("selectedUids");
			final ArrayList<Member> mMemBers = argument.getParcelableArrayList("members");
			final ArrayList<Department> mDepts = argument
					.getParcelableArrayList("depts");
			currentItem = page;
			switch(page){
			case MY_BIZ:
				mViewPager.setCurrentItem(MY_BIZ, false);
				currentFragment = fragments.get(MY_BIZ);
				//过滤不为空
				if(state != null){
					// currentFragment is read when the runnable runs, 200 ms later, and not when
					// it is posted, so it must still be the BizFragment at that moment for the
					// cast to hold.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							((BizFragment)currentFragment).setFilter(state);
							//清空保存的参数
							argument.clear();
						}
					}, 200L);
				}
				break;
			case SHARE_BIZ:
				// A shared-biz page selects the share tab; no filter is applied and the bundle
				// is left as is.
				mViewPager.setCurrentItem(SHARE_BIZ, false);
				currentFragment = fragments.get(SHARE_BIZ);
				break;
			case TEAM_BIZ:
				// This case needs the team page, because fragments.get(TEAM_BIZ) only succeeds
				// when three pages were added.
				mViewPager.setCurrentItem(TEAM_BIZ, false);
				currentFragment = fragments.get(TEAM_BIZ);
				// Unlike the MY_BIZ case, the runnable is posted even with no state, and the null
				// check runs inside it, so an empty filter leaves the Bundle uncleared.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//过滤条件不为空
						if(state != null){
							((TeamBizFragment)currentFragment).setFilter(state,selectedUids,mMemBers,mDepts);
							//清空保存的参数
							argument.clear();
						}
					}
				}, 200L);
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setHeaderTitle(R.string.main_buttom_bar_biz);
		setHeaderRightButton(R.string.new_button);
		// The fragment must be created with arguments, because argument is used here and in
		// setFilter without a null check.
		argument = getArguments();
		String source = argument.getString("bellatro.intent.extra.SOURCE");
		//接收shortcut
		if(!TextUtils.isEmpty(source)){
			if(source.equals("Shortcut")){
				// The editor opens in "new" mode with a request code, so a cancel comes back to
				// onActivityResult and reaches the host callback.
				Intent intent = new Intent(mActivity, BizEditActivity.class);
				intent.putExtra("bellatro.intent.extra.IS_NEW", true);
				startActivityForResult(intent,RESQUET_CODE_FOR_ADD);
				mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
		initView(view);
		//设置Filter
		setFilter();
		return view;
	}

	private void initView(View view) {
		mRbShareBiz = (RadioButton) view.findViewById(R.id.share_biz);
		mRbTeamBiz = (RadioButton) view.findViewById(R.id.team_biz);
		setHeaderLeftButton(R.string.search, false);
		mViewPager = (ViewPager) view
				.findViewById(R.id.vp_biz_main);
		// A limit of 2 keeps all of the up to three pages alive, so switching tabs does not
		// rebuild them.
		mViewPager.setOffscreenPageLimit(2);
		FragmentManager fm = getChildFragmentManager();
		fragments = new ArrayList<Fragment>();
		BizFragment myBizFragment = new BizFragment();
		// The same Bundle object is given to the child BizFragment that this fragment reads and
		// clears.
		myBizFragment.setArguments(argument);
		currentFragment = myBizFragment;//默认为我的业务机会
		currentItem = MY_BIZ;
		ShareBizFragment shareBizFragment = new ShareBizFragment();
		fragments.add(myBizFragment);
		fragments.add(shareBizFragment);
		// Permission decides both whether the third page exists and which background the share
		// button uses: a middle segment when team follows it, a right end segment when it is the
		// last tab.
		if (Account.getAccount(mActivity).isHasPermission()) {
			TeamBizFragment teamBizFragment = new TeamBizFragment();
			fragments.add(teamBizFragment);
			mRbTeamBiz.setVisibility(View.VISIBLE);
			mRbShareBiz.setBackgroundResource(R.drawable.nav_contacts_middle_btn);
		} else {
			mRbTeamBiz.setVisibility(View.GONE);
			mRbShareBiz.setBackgroundResource(R.drawable.nav_contacts_right_btn);
		}
		TabFragmentAdapter fmAdapter = new TabFragmentAdapter(fm, fragments);
		mViewPager.setAdapter(fmAdapter);
		mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mRadioGroupTab = (RadioGroup) view.findViewById(R.id.rg_tab);
		// Tab taps drive the pager and pager swipes drive the tabs. Both listeners update
		// currentFragment and currentItem, so either path keeps them in step.
		mRadioGroupTab
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.my_biz:
							mViewPager.setCurrentItem(MY_BIZ, false);
							currentFragment = fragments.get(MY_BIZ);
							currentItem = MY_BIZ;
							break;
						case R.id.share_biz:
							mViewPager.setCurrentItem(SHARE_BIZ, false);
							currentFragment = fragments.get(SHARE_BIZ);
							currentItem = SHARE_BIZ;
							break;
						case R.id.team_biz:
							mViewPager.setCurrentItem(TEAM_BIZ, false);
							currentFragment = fragments.get(TEAM_BIZ);
							currentItem = TEAM_BIZ;
							break;
						}
					}
				});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int postion) {
				if (postion == MY_BIZ) {
					mRadioGroupTab.check(R.id.my_biz);
					currentFragment = fragments.get(MY_BIZ);
					currentItem = MY_BIZ;
				} else if (postion == SHARE_BIZ) {
					mRadioGroupTab.check(R.id.share_biz);
					currentFragment = fragments.get(SHARE_BIZ);
					currentItem = SHARE_BIZ;
					// The analytics event fires only when the share page is selected.
					MobclickAgentUtils.onEvent(getActivity(), "ShareFollow","共享跟进");
				} else if (postion == TEAM_BIZ) {
					mRadioGroupTab.check(R.id.team_biz);
					currentFragment = fragments.get(TEAM_BIZ);
					currentItem = TEAM_BIZ;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes first to the visible child, whatever the request code, before this
		// fragment checks its own code.
		currentFragment.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RESQUET_CODE_FOR_ADD :
				// The host callback runs only when the editor returns RESULT_CANCELED.
				if(resultCode == Activity.RESULT_CANCELED){
				      callback.callback();
				}
				break;
		}
	}

	@Override
	protected void onHeaderLeftClick() {
		Intent intent = new Intent(mActivity, BizSearchActivity.class);
		//传递ViewPager当前显示的是哪一个
		intent.putExtra("SWITCHTYPE", currentItem);
		//搜索我的业务机会
		if(currentItem == MY_BIZ){
			startSlideActivity(intent);
		//搜索共享业务机会
		}else if(currentItem == SHARE_BIZ){
			//获取共享业务机会列表
			ArrayList<Biz> bizs = ((ShareBizFragment)currentFragment).getShareBizs();
			intent.putParcelableArrayListExtra("extra_array_list_share_biz", bizs);
			startSlideActivity(intent);
		//搜索团队业务机会
		}else if(currentItem == TEAM_BIZ){
			Intent intent1 = new Intent(mActivity,TeamBizSearchActivity.class);
			startSlideActivity(intent1);
		}
	}

	@Override
	protected void onHeaderRightClick() {
        if (PermissionFunc.hasBusinessAddPermission(true)) {
	        Intent intent = new Intent(mActivity, BizEditActivity.class);
	        intent.putExtra("bellatro.intent.extra.IS_NEW", true);
	        // Started without a request code, so unlike the Shortcut launch this editor never
	        // reaches the callback in onActivityResult.
	        startSlideActivity(intent);
	        //友盟统计
	        MobclickAgentUtils.onEvent(getActivity(), "NewBusiness","新建业务");
        }
	}
}
