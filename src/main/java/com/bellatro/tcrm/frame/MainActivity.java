/*
 * Hosts the app's main screen. Five bottom tabs each map to one lazily created fragment in
 * R.id.main_container. Switching tabs hides the visible fragment and shows or adds the chosen one,
 * so each fragment keeps its state while hidden. mCurrentFragment is the single record of what is
 * on screen, and every switch goes through showFragment. The activity also forwards results from
 * activities its fragments started, and turns a photographed business card into a new-customer or
 * new-firm form after server recognition.
 */
package com.bellatro.tcrm.frame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.biz.ui.BizMainFragment;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.checkin.ui.ChekinListActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.ui.BaseContactsListFragment;
import com.bellatro.tcrm.contacts.ui.ContactsMainFragment;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.bellatro.tcrm.contacts.ui.NameCardActivity;
import com.bellatro.tcrm.firm.ui.FirmEditActivity;
import com.bellatro.tcrm.index.ui.BusAfterSaleFragment;
import com.bellatro.tcrm.index.ui.BusCompletenessFragment;
import com.bellatro.tcrm.me.ui.MeFragment;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.phonecall.ui.CCPMainActivity;
import com.bellatro.tcrm.schedule.ui.OfficeFragment;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 主界面：底部五个标签（首页、商机、客户、办公、我），各对应一个Fragment，切换时隐藏/显示。
 * 首页可在业务漏斗（BusCompletenessFragment）与售后（BusAfterSaleFragment）间切换。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, BizMainFragment.BizCallback,
		BaseContactsListFragment.BizCardCallback, BusCompletenessFragment.CreateCallback {

	/**
	 * 客户列表切换按钮状态的回调，由ContactsMainFragment实现
	 */
	public interface SelectedBtn {
		void setBtnStatus(boolean isFresh, Dict dict);
	}

	/**
	 * Tab indexes double as positions in the three arrays below and in mTabs, so their orders must
	 * match.
	 */
	private static final int TAB_HOME = 0;
	private static final int TAB_BIZ = 1;
	private static final int TAB_CUSTOMER = 2;
	private static final int TAB_OFFICE = 3;
	private static final int TAB_ME = 4;

	/** 客户列表、企业列表扫描名片新建时相机的请求码（CustomerFragment / FirmFragment） */
	private static final int REQUEST_SCAN_CUSTOMER = 13;
	/**
	 * Both scan codes are handled alike in onActivityResult; analyzeBizcard uses the code to pick
	 * the customer or the firm form.
	 */
	private static final int REQUEST_SCAN_FIRM = 131;
	/** 业务列表筛选（BizFragment / ShareBizFragment） */
	private static final int REQUEST_BIZ_FILTER = 102;

	private static final int[] TAB_IDS = { R.id.main_tab_home, R.id.main_tab_biz, R.id.main_tab_customer,
			R.id.main_tab_office, R.id.main_tab_me };
	private static final int[] TAB_ICONS = { R.drawable.tab_bar_report, R.drawable.tab_bar_biz,
			R.drawable.tab_bar_customer, R.drawable.tab_bar_calendar, R.drawable.tab_bar_me };
	private static final int[] TAB_TEXTS = { R.string.main_buttom_bar_report, R.string.main_buttom_bar_biz,
			R.string.main_buttom_bar_customer, R.string.main_buttom_bar_schedule, R.string.main_buttom_bar_more };

	/**
	 * Filled in onCreate from TAB_IDS; entry i is the view for tab i.
	 */
	private View[] mTabs = new View[TAB_IDS.length];
	private RadioGroup mHomeSwitch;
	/**
	 * The fragment on screen, or null before the first showFragment call. It is compared by
	 * reference to skip redundant switches.
	 */
	private Fragment mCurrentFragment;

	/**
	 * Each tab fragment is created on first use and kept afterwards, so returning to a tab reuses
	 * the same instance.
	 */
	private BusCompletenessFragment mBusCompletenessFragment;
	private BusAfterSaleFragment mBusAfterSaleFragment;
	private BizMainFragment mBizMainFragment;
	private ContactsMainFragment mContactsMainFragment;
	private OfficeFragment mOfficeFragment;
	private MeFragment mMeFragment;

	/** 扫描名片：照片的id和路径，拍照返回后识别 */
	private String mCardId;
	private String mCardPath;
	/**
	 * Set through setBizCardInfo and read only when the camera result arrives in analyzeBizcard.
	 */
	private Dict mCardDict;

	@Override
	protected int getLayoutResource() {
		return R.layout.main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment fields start as null. Fragments the system restored into
		// the container are removed so that new instances are not added on top of them.
		if (savedInstanceState != null && getSupportFragmentManager().getFragments() != null) {
			// 系统恢复的标签Fragment先移除，下面按当前标签重新添加
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment != null && fragment.getId() == R.id.main_container) {
					transaction.remove(fragment);
				}
			}
			// FragmentManager runs transactions in commit order, so this removal takes effect
			// before the add committed by switchTab below.
			transaction.commit();
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			mTabs[i] = findViewById(TAB_IDS[i]);
			((ImageView) mTabs[i].findViewById(R.id.main_nav_icon)).setImageResource(TAB_ICONS[i]);
			((TextView) mTabs[i].findViewById(R.id.main_nav_text)).setText(TAB_TEXTS[i]);
			mTabs[i].setOnClickListener(this);
		}
		mHomeSwitch = (RadioGroup) findViewById(R.id.rg_home_switch);
		// The default is checked before the listener is attached, so it does not trigger
		// showFragment; switchTab below shows the home fragment once.
		mHomeSwitch.check(R.id.rb_home_bus_completeness);
		mHomeSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// getHomeFragment reads the newly checked button and returns the matching home
				// fragment.
				showFragment(getHomeFragment());
			}
		});
		// switchTab uses mHomeSwitch and mTabs, so it must run after both are set up.
		switchTab(TAB_HOME);
		// 首页的签到和电话按钮（report_checkin、main_phone_call）
		findViewById(R.id.main_checkin).setOnClickListener(this);
		findViewById(R.id.main_phone_call).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tab id is compared in turn, and a match switches to that tab's index. The check-in
		// and phone buttons are handled separately below.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				switchTab(i);
			}
		}
		if (v.getId() == R.id.main_checkin) {
			startActivity(new Intent(this, ChekinListActivity.class));
		} else if (v.getId() == R.id.main_phone_call) {
			MobclickAgentUtils.onEvent(this, "HomeCall", "首页电话");
			startActivity(new Intent(this, CCPMainActivity.class));
		}
	}

	private void switchTab(int tab) {
		// Marks only the chosen tab as selected and colours its text. Calling this for the tab
		// already shown just refreshes the bar, since showFragment skips an unchanged fragment.
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == tab);
			((TextView) mTabs[i].findViewById(R.id.main_nav_text)).setTextColor(getResources().getColor(
					i == tab ? R.color.main_tab_text_select : R.color.main_tab_text_normal));
		}
		// The home switch is visible only on the home tab.
		mHomeSwitch.setVisibility(tab == TAB_HOME ? View.VISIBLE : View.GONE);
		switch (tab) {
		case TAB_HOME:
			showFragment(getHomeFragment());
			break;
		case TAB_BIZ:
			showFragment(getBizMainFragment());
			break;
		case TAB_CUSTOMER:
			if (mContactsMainFragment == null) {
				mContactsMainFragment = new ContactsMainFragment();
				// Like the biz fragment, it is created with an empty arguments bundle.
				mContactsMainFragment.setArguments(new Bundle());
			}
			showFragment(mContactsMainFragment);
			break;
		case TAB_OFFICE:
			if (mOfficeFragment == null) {
				mOfficeFragment = new OfficeFragment();
			}
			showFragment(mOfficeFragment);
			break;
		case TAB_ME:
			if (mMeFragment == null) {
				mMeFragment = new MeFragment();
			}
			showFragment(mMeFragment);
			break;
		}
	}

	/**
	 * 首页当前选中的Fragment：业务漏斗或售后
	 */
	private Fragment getHomeFragment() {
		// With rb_home_after_sale checked this returns the after-sale fragment. Any other checked
		// id gives the completeness fragment.
		if (mHomeSwitch.getCheckedRadioButtonId() == R.id.rb_home_after_sale) {
			if (mBusAfterSaleFragment == null) {
				mBusAfterSaleFragment = new BusAfterSaleFragment();
			}
			return mBusAfterSaleFragment;
		}
		if (mBusCompletenessFragment == null) {
			mBusCompletenessFragment = new BusCompletenessFragment();
		}
		return mBusCompletenessFragment;
	}

	/**
	 * BizMainFragment reads its filter from its arguments, so it always has a bundle.
	 */
	private BizMainFragment getBizMainFragment() {
		if (mBizMainFragment == null) {
			mBizMainFragment = new BizMainFragment();
			mBizMainFragment.setArguments(new Bundle());
		}
		return mBizMainFragment;
	}

	/**
	 * 隐藏当前Fragment，显示目标Fragment（首次显示时添加）
	 */
	private void showFragment(Fragment fragment) {
		// Showing the current fragment again is a no-op, so repeated taps on one tab commit no
		// transaction.
		if (fragment == mCurrentFragment) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mCurrentFragment != null) {
			transaction.hide(mCurrentFragment);
		}
		// A fragment is added to the container once; after that it is only switched between hidden
		// and shown.
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.main_container, fragment);
		}
		transaction.commit();
		// Updated right after commit, although the transaction runs later, so the next call hides
		// the correct fragment.
		mCurrentFragment = fragment;
	}

	/**
	 * 切换到商机标签并按业务状态筛选。page为0（我的商机）或2（团队商机）；团队时带上筛选的成员。
	 * The values go into BizMainFragment's arguments, which it reads when shown.
	 */
	public void switchToBizFragment(BizState bizState, int page, ArrayList<String> selectedUids,
			ArrayList<Member> members, ArrayList<Department> depts) {
		// getBizMainFragment makes sure the fragment and its bundle exist. Values go into that
		// same bundle and overwrite earlier entries with the same keys, e.g. page 2 replaces a
		// previous 0 under CurrentPage.
		Bundle argument = getBizMainFragment().getArguments();
		argument.putParcelable("bizState", bizState);
		argument.putInt("CurrentPage", page);
		argument.putStringArrayList("selectedUids", selectedUids);
		argument.putParcelableArrayList("members", members);
		argument.putParcelableArrayList("depts", depts);
		// If the biz tab is already showing, showFragment does nothing, and the new arguments wait
		// until the fragment reads them.
		switchTab(TAB_BIZ);
	}

	/**
	 * 从快捷方式新建商机后取消：回到首页
	 */
	@Override
	public void callback() {
		switchTab(TAB_HOME);
	}

	@Override
	public void setBizCardInfo(String cardId, String cardPath, boolean needFirm, Dict di) {
		// Only stored here; analyzeBizcard reads these values when the camera returns.
		mCardId = cardId;
		mCardPath = cardPath;
		mCardDict = di;
	}

	@Override
	public void newCustomer(SelectedBtn selectedBtn, Dict dict) {
		Intent intent = new Intent(this, NameCardActivity.class);
		intent.putExtra(NameCardActivity.IS_FROM, NameCardActivity.IS_FROM_CUSTOMER);
		startActivityWithSlide(intent);
	}

	@Override
	public void newFirm() {
		Intent intent = new Intent(this, NameCardActivity.class);
		intent.putExtra(NameCardActivity.IS_FROM, NameCardActivity.IS_FROM_FIRM);
		startActivityWithSlide(intent);
	}

	/**
	 * 首页、商机页的Fragment经由Activity启动的页面，结果转给启动它的Fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the listed request codes are handled; any other code gets only the call to super.
		switch (requestCode) {
		case BusCompletenessFragment.REQUEST_CODE_CHOOSE_BUS_COM:
			// The fragment may never have been created, for instance if the home switch was never
			// left on completeness.
			if (mBusCompletenessFragment != null) {
				mBusCompletenessFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case BusAfterSaleFragment.REQUEST_CODE_CHOOSE_MEMBER:
			// Request 0 is also the team biz member chooser; the fragment on screen started it.
			if (mCurrentFragment == mBizMainFragment || mCurrentFragment == mBusAfterSaleFragment) {
				mCurrentFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case REQUEST_BIZ_FILTER:
			if (mBizMainFragment != null) {
				mBizMainFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case REQUEST_SCAN_CUSTOMER:
		case REQUEST_SCAN_FIRM:
			// Only a successful capture is processed; a cancelled camera result does nothing.
			if (resultCode == RESULT_OK) {
				analyzeBizcard(requestCode);
			}
			break;
		}
	}

	/**
	 * 识别拍下的名片，成功后打开新建客户（或企业）页面
	 */
	private void analyzeBizcard(final int requestCode) {
		// The photo must exist on disk. A null path or a missing file shows a toast and stops
		// before any network call.
		if (mCardPath == null || !new File(mCardPath).exists()) {
			Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
			return;
		}
		// Copied into finals so the callback uses this scan's card id and group, even if
		// setBizCardInfo runs again before the response arrives.
		final String cardId = mCardId;
		final Dict dict = mCardDict;
		try {
			// The image is scaled to bytes before the loading dialog appears, so an exception here
			// shows the toast with no dialog open.
			byte[] file = Utils.getScaleScanCardPictureData(Uri.fromFile(new File(mCardPath)), this);
			getHelper().showSimpleLoadDialog();
			new BizcardScene(this).analyzeBizcard(file, new HttpCallbackAdapter() {
				@Override
				public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
					getHelper().dismissSimpleLoadDialog();
					BizCard bizcard = new BizcardScene(MainActivity.this).bizcardResponseSuccess(responseContent, cardId);
					// A recognition status of 0 only adds a failure toast; the edit page still
					// opens with whatever the card object holds.
					if (bizcard.getRecognitionStatus() == 0) {
						Toast.makeText(MainActivity.this, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
					}
					Intent intent;
					// The request code captured from onActivityResult picks the target: the firm
					// form for REQUEST_SCAN_FIRM, otherwise the customer form with the group dict.
					if (requestCode == REQUEST_SCAN_FIRM) {
						intent = new Intent(MainActivity.this, FirmEditActivity.class);
						intent.putExtra(FirmEditActivity.IS_SHOW_CHOOSE_FIRM, true);
					} else {
						intent = new Intent(MainActivity.this, CustomerEditActivity.class);
						intent.putExtra("bellatro.intent.action.IS_DEIT", true);
						intent.putExtra("bellatro.intent.action.ADD_FROM_GROUP", dict);
					}
					intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
					startActivityWithSlide(intent);
				}

				@Override
				public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
					// Network failure closes the loading dialog before asking the user to retry.
					getHelper().dismissSimpleLoadDialog();
					Toast.makeText(MainActivity.this, R.string.bad_net_try_again_later, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			// Errors while reading or sending the image show the same retry message as a network
			// failure.
			e.printStackTrace();
			Toast.makeText(this, R.string.bad_net_try_again_later, Toast.LENGTH_SHORT).show();
		}
	}
}
