/*
 * Hosts four contact tabs (customer, firm, member, opportunity) as child fragments and switches
 * between them with a row of buttons under a title bar that has search and per-tab action buttons.
 * onClick resets the styles of all four buttons, highlights the chosen one, sets up the right
 * header button, records defaultSelectedBtn and calls turnToFragment. turnToFragment caches
 * fragments by simple class name and hides the inactive ones instead of replacing them.
 * setCurrentTab, onHiddenChanged and setBtnStatus switch tabs through performClick, so they pass
 * through the same permission check in onClick. The member tab's right button opens a group
 * picker, whose result creates a chat group on a worker thread and opens its message screen.
 */
package com.bellatro.tcrm.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.frame.MainActivity;
import com.bellatro.tcrm.message.ui.MessageDetailActivity;
import com.bellatro.tcrm.message.ui.MessageGroupListActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.RequestIds;
import com.bellatro.tcrm.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人主界面
 */
public class ContactsMainFragment extends BaseFragmentWithTitleBar implements View.OnClickListener, MainActivity.SelectedBtn {
	/**
	 * Argument key read in onHiddenChanged to choose which tab to show.
	 */
	public static final String TAB = "tab";
	private static final String TAG = ContactsMainFragment.class.getSimpleName();

	private static final int REQUEST_ID_RECONGNIZE_BIZ_CARD = 1;

	private static final int REQUEST_ID_GROUP = 2;

	/**
	 * Tab codes used by setCurrentTab and stored in defaultSelectedBtn; INVAILDTYPE means "keep
	 * the stored tab".
	 */
	public static final int INVAILDTYPE = -1;
	public static final int firm = 0;
	public static final int member = 1;
	public static final int customer = 2;
	public static final int opportunity = 3;
	private ImageView headTitleSearch;
	private RadioGroup mContactChooser;
	private Button mCustmerBtn;
	private Button mMemberBtn;
	private Button mFirmBtn;
	private Button mOpportunity;
	/**
	 * Cache of tab fragments keyed by their simple class name. It is created in onCreateView, and
	 * turnToFragment also refills it from the child fragment manager.
	 */
	private HashMap<String, Fragment> fragments;
	private int defaultSelectedBtn;

	private Dict dict;

	private Fragment mCurrentChildFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		initView(view);

		fragments = new HashMap<String, Fragment>();

		// The customer tab opens by default. If the customer-list permission check in onClick
		// fails, that click returns early and no child fragment is shown yet.
		setCurrentTab(customer);
		return view;
	}

	/**
	 * Passing INVAILDTYPE re-clicks the stored tab. Any other value is stored first, so
	 * setCurrentTab(3) stores opportunity and clicks its button. A value that matches no tab code
	 * is stored but clicks nothing.
	 */
	public void setCurrentTab(int type) {
		if (type != INVAILDTYPE)
			this.defaultSelectedBtn = type;

		if (defaultSelectedBtn == member) {
			mMemberBtn.performClick();
		} else if (defaultSelectedBtn == firm) {
			mFirmBtn.performClick();
		} else if (defaultSelectedBtn == customer) {
			mCustmerBtn.performClick();
		} else if (defaultSelectedBtn == opportunity) {
			mOpportunity.performClick();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			Bundle arguments = getArguments();
			// Only a TAB argument other than -1 changes the tab: it is stored, and then
			// setCurrentTab(INVAILDTYPE) clicks that stored tab.
			int type = arguments.getInt(TAB, INVAILDTYPE);

			if (type != INVAILDTYPE) {
				this.defaultSelectedBtn = type;
				setCurrentTab(INVAILDTYPE);
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void initView(View view) {
		setHeaderTitle(R.string.contacts);
		// 设置右上角按钮
		setHeaderRightButton(R.string.new_button);

		setHeaderLeftButton(R.string.search,false);

		mCustmerBtn = (Button) view.findViewById(R.id.contact_customer);
		mFirmBtn = (Button) view.findViewById(R.id.contact_firm);
		mMemberBtn = (Button) view.findViewById(R.id.contact_member);
		mOpportunity = (Button) view.findViewById(R.id.contact_opportunity);
		mCustmerBtn.setOnClickListener(this);
		mFirmBtn.setOnClickListener(this);
		mMemberBtn.setOnClickListener(this);
		mOpportunity.setOnClickListener(this);
	}

	@Override
	protected void onHeaderLeftClick() {
		Intent intent = new Intent(mActivity, SearchContactsActivity.class);
		startSlideActivity(intent);
		// 点击搜索联系人的按钮
		MobclickAgentUtils.onEvent(getActivity(), "Searchforcontacts", "搜索联系人");
	}

	@Override
	protected void onHeaderRightClick() {
		// The action depends on the type of the visible child: the firm and customer fragments
		// handle the button themselves, and the member tab opens the group picker with
		// REQUEST_ID_GROUP. For the opportunity tab nothing happens, and onClick hides the button
		// there.
		if (mCurrentChildFragment instanceof FirmFragment) {
			((FirmFragment) mCurrentChildFragment).operateHeaderRightButton();

			// 新建客户
			MobclickAgentUtils.onEvent(getActivity(), "ContactNewCustomer", "联系人新建客户");
		} else if (mCurrentChildFragment instanceof CustomerFragment) {
			((CustomerFragment) mCurrentChildFragment).operateHeaderRightButton();

			// 新建客户
			MobclickAgentUtils.onEvent(getActivity(), "ContactNewCustomer", "联系人新建客户");
		} else if (mCurrentChildFragment instanceof TeamUserFragment) {
			Intent intent = new Intent(mActivity, MessageGroupListActivity.class);
			startActivityWithSlideForResult(intent, REQUEST_ID_GROUP);

			// 群聊
			MobclickAgentUtils.onEvent(getActivity(), "GroupChat", "群聊");
		}
	}

	/**
	 * Reports a missing photo file with a toast and returns. Otherwise it tags the request with
	 * REQUEST_ID_RECONGNIZE_BIZ_CARD and sends the scaled picture bytes for business-card
	 * analysis, with callBack receiving the result. If reading the picture throws, the stack trace
	 * is printed and nothing is sent.
	 */
	public void procedureFromCamera(HttpCallback callBack, Context context, String path) {
		File f = new File(path);

		if (f == null || !f.exists()) {
			Toast.makeText(context, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
			return;
		}

		RequestIds.setUid(REQUEST_ID_RECONGNIZE_BIZ_CARD);

		Uri uri = Uri.parse("file://" + path);
		try {
			byte[] datas = Utils.getScaleScanCardPictureData(uri, context);
			ContactsScene.getInstance(mActivity).analyzeBizcard(datas, callBack);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void commit(Fragment fragment) {
		if (fragment != null)
			getChildFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
	}

	/**
	 * Shows the tab fragment of the given class and hides the others. For example, the first
	 * switch from customer to firm creates FirmFragment and caches it under "FirmFragment", hides
	 * CustomerFragment and adds FirmFragment with that tag. newInstance needs a public no-argument
	 * constructor, and the bundle only becomes the initial arguments of BaseContactsListFragment
	 * subclasses.
	 */
	public void turnToFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
		FragmentManager fm = getChildFragmentManager();
		String toTag = fragmentClass.getSimpleName();

		Fragment toFragment = fragments.get(toTag);
		if (toFragment == null) {
			try {
				toFragment = fragmentClass.newInstance();

				if (toFragment instanceof BaseContactsListFragment) {
					((BaseContactsListFragment) toFragment).registerForContextMenu();
					toFragment.setArguments(bundle);
				}
				fragments.put(toTag, toFragment);
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		// A non-empty bundle is merged into the existing arguments, so reused fragments also see
		// new values.
		if (bundle != null && !bundle.isEmpty()) {
			toFragment.getArguments().putAll(bundle);
		}

		FragmentTransaction ft = fm.beginTransaction();
		if (fm.getFragments() != null) {
			// Registers every tab fragment the manager already holds, such as ones it restored,
			// into the cache so they are reused instead of duplicated, and hides each one that is
			// not the target.
			for (Fragment f : fm.getFragments()) {
				if (f instanceof CustomerFragment) {
					fragments.put(CustomerFragment.class.getSimpleName(), f);
					if (!toTag.equals(CustomerFragment.class.getSimpleName()))
						ft.hide(f);
				} else if (f instanceof TeamUserFragment) {
					fragments.put(TeamUserFragment.class.getSimpleName(), f);
					if (!toTag.equals(TeamUserFragment.class.getSimpleName()))
						ft.hide(f);
				} else if (f instanceof FirmFragment) {
					fragments.put(FirmFragment.class.getSimpleName(), f);
					if (!toTag.equals(FirmFragment.class.getSimpleName()))
						ft.hide(f);
				} else if (f instanceof OppertunityFragment) {
					fragments.put(OppertunityFragment.class.getSimpleName(), f);
					if (!toTag.equals(OppertunityFragment.class.getSimpleName()))
						ft.hide(f);
				}
			}
		}

		// A fragment that is not yet added is added with its class-name tag; the remove first is a
		// no-op in that case. An already added fragment is simply shown again.
		if (!toFragment.isAdded()) {
			ft.remove(toFragment);
			ft.add(R.id.content_layout, toFragment, toTag);
		} else {
			ft.show(toFragment);
		}

		mCurrentChildFragment = toFragment;

		// Committing with state loss allowed avoids an exception when switching after the state
		// has been saved; the cost is that this switch can be lost on recreation.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.contacts_fragment;
	}

	/**
	 * Stores the given dict and always switches to the firm tab.
	 */
	@Override
	public void setBtnStatus(boolean isFresh, Dict dict) {
		this.dict = dict;
		mFirmBtn.performClick();
	}

	/**
	 * Only the customer tab is permission-gated, and the check comes before any styling so that a
	 * refused click leaves the current tab's look unchanged.
	 */
	@Override
	public void onClick(View v) {
		// 拥有客户列表权限
		if (v.getId() == R.id.contact_customer && !PermissionFunc.hasCustomerListPermission(true)) {
			return;
		}
		mCustmerBtn.setBackgroundResource(R.drawable.bg_contacts_tab_left_normal);
		mMemberBtn.setBackgroundResource(R.drawable.bg_contacts_tab_middle_normal);
		mFirmBtn.setBackgroundResource(R.drawable.bg_contacts_tab_middle_normal);
		mOpportunity.setBackgroundResource(R.drawable.bg_contacts_tab_right_normal);
		mCustmerBtn.setTextColor(getResources().getColor(R.color.nav_btn_frame_color));
		mMemberBtn.setTextColor(getResources().getColor(R.color.nav_btn_frame_color));
		mFirmBtn.setTextColor(getResources().getColor(R.color.nav_btn_frame_color));
		mOpportunity.setTextColor(getResources().getColor(R.color.nav_btn_frame_color));

		switch (v.getId()) {
		case R.id.contact_firm:
			// The firm tab hides the right button but still resets its text to "new", so that text
			// is ready when the customer tab shows the button again.
			getRightButtonView().setVisibility(View.GONE);
			getRightButtonView().setText(getResources().getString(R.string.new_button));
			mFirmBtn.setBackgroundResource(R.drawable.bg_contacts_tab_middle_selected);
			mFirmBtn.setTextColor(Color.WHITE);
			defaultSelectedBtn = firm;
			turnToFragment(FirmFragment.class, null);
			break;
		case R.id.contact_member:
			getRightButtonView().setVisibility(View.VISIBLE);
			getRightButtonView().setText(getResources().getString(R.string.Message_chat_group));
			mMemberBtn.setBackgroundResource(R.drawable.bg_contacts_tab_middle_selected);
			mMemberBtn.setTextColor(Color.WHITE);
			defaultSelectedBtn = member;
			turnToFragment(TeamUserFragment.class, null);
			break;
		case R.id.contact_customer:
			getRightButtonView().setVisibility(View.VISIBLE);
			getRightButtonView().setText(getResources().getString(R.string.new_button));
			mCustmerBtn.setBackgroundResource(R.drawable.bg_contacts_tab_left_selected);
			mCustmerBtn.setTextColor(Color.WHITE);
			defaultSelectedBtn = customer;
			turnToFragment(CustomerFragment.class, null);
			break;
		case R.id.contact_opportunity:
			getRightButtonView().setVisibility(View.GONE);
			mOpportunity.setBackgroundResource(R.drawable.bg_contacts_tab_right_selected);
			mOpportunity.setTextColor(Color.WHITE);
			defaultSelectedBtn = opportunity;
			turnToFragment(OppertunityFragment.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshUI() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the group picker is handled. A missing or empty member
		// list creates nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case REQUEST_ID_GROUP:
				ArrayList<Member> list = data.getParcelableArrayListExtra("extra_member_array");
				if (list != null && list.size() > 0) {
					creatGroup(list);
				}
				break;
			}
		}

	}

	/**
	 * Shows a loading dialog and creates the group on a new thread, because the SDK call blocks.
	 * The group is named from the members' full names and has an empty description. Both the
	 * success and failure paths dismiss the dialog on the UI thread before checking isAdded, so
	 * the dialog closes even if the fragment has been detached, but no screen or toast follows
	 * then. The activity is captured beforehand so that runOnUiThread still has a target after
	 * detachment.
	 */
	public void creatGroup(final List<Member> list) {
		getHelper().showSimpleLoadDialog(getResources().getString(R.string.Is_to_create_a_group_chat));
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			public void run() {
				List<String> mList = new ArrayList<String>();
				for (Member member : list) {
					// 添加User到Group
					mList.add(member.getEasemobUserName());
				}

				String members[] = new String[mList.size()];

				mList.toArray(members);
				String groupName = getGroupName(members);
				String desc = "";
				try {
					{
						EMGroupManager mEMGroupManager = EMGroupManager.getInstance();
						// 调用sdk创建群组方法
						final EMGroup returnGroup = mEMGroupManager.createPrivateGroup(groupName, desc, members, true, 200);

						activity.runOnUiThread(new Runnable() {
							public void run() {
								getHelper().dismissSimpleLoadDialog();
								if (!isAdded()) {
									return;
								}
								Intent intent = new Intent();
								intent.setClass(getActivity(), MessageDetailActivity.class);
								// 2 表示群聊消息
								intent.putExtra("extra_type", MessageDetailActivity.CHATTYPE_GROUP);
								intent.putExtra("extra_id", returnGroup.getId());
								startActivityWithSlide(intent);
							}
						});
					}
				} catch (final EaseMobException e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							getHelper().dismissSimpleLoadDialog();
							if (!isAdded()) {
								return;
							}
							Toast.makeText(getActivity(),
									getResources().getString(R.string.Failed_to_create_groups) + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();
	}

	/**
	 * Looks up each Easemob user name with queryMemberByHxID and joins the full names with "、" in
	 * list order; for example, two members A and B give "A、B".
	 */
	public String getGroupName(String[] members) {
		String groupName = "";
		for (int i = 0; i < members.length; i++) {
			Member member = ContactsScene.getInstance(mActivity).queryMemberByHxID(members[i]);
			if (i == 0) {
				groupName = groupName + member.getFullName();
			} else {
				groupName = groupName + "、" + member.getFullName();
			}
		}
		return groupName;
	}
}
