/*
 * Lets the user pick staff members, or whole departments, from an organisation tree and hands the
 * selection back to the caller. onCreate reads the intent extras and seeds the selection from
 * members passed in. It then calls initTitle, initView, initOnClickListener and initData in that
 * order; the listeners must exist before initData gives them to the adapters. Browsing moves
 * through a department breadcrumb, and typing switches the list to pinyin search results.
 * Selection state lives in choosedMemberMap, choosedDepartmentList and choosedCount, which every
 * toggle path keeps in step with the chip strip and the header button. Subclasses supply the
 * scene, the rows for a department, the choose type, the title and whether the current user is
 * listed.
 */
package com.bellatro.tcrm.permission.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.ui.BizFilterActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.message.ui.MessageGroupListActivity;
import com.bellatro.tcrm.permission.adapter.ChooseMemberAdapter;
import com.bellatro.tcrm.permission.adapter.ChoosedMemberAdapter;
import com.bellatro.tcrm.permission.adapter.DeptItemAdapter;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionBaseScene;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成员选择界面基类
 */

public abstract class BaseChooseMemberActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key for a parcelable ArrayList of Member; it is read in onCreate to pre-select members and
	 * written back with the result.
	 */
	public final static String EXTRA_MEMBER_ARRAY = "extra_member_array";
	/**
	 * Key for a parcelable ArrayList of Department, round-tripped the same way as the member
	 * array.
	 */
	public final static String EXTRA_DEPT_ARRAY = "extra_dept_array";
	public static final String EXTRA_IS_SHOW_ALL_MEMBER = "extra_is_show_all_member";// 显示全部成员
	/**
	 * When true, the right header button reads "next step" and opens BizFilterActivity before the
	 * selection is returned.
	 */
	public static final String EXTRA_BOOLEAN_TEAM_BIZ_FILTER = "extra_boolean_team_biz_filter";

	/** @Feilds isShowAllMember 是否显示全部成员，默认不显示下级部门无权限的成员 */
	protected boolean mIsShowAllMember = false;
	/**
	 * Read from the intent, created with defaults in initTitle when team mode gets none, then sent
	 * to and replaced from BizFilterActivity.
	 */
	private BizFilterActivity.FilterFactor mFilterFactor;
	private Context context;

	private ListView itemLv;
	/**
	 * Department whose rows fill itemLv; it changes when a department row or a breadcrumb item is
	 * tapped.
	 */
	private Department currentDepatment;
	private Department rootDepart;
	private ChooseMemberAdapter adapter;
	private DeptItemAdapter deptItemAdapter;
	protected ChoosedMemberAdapter choosedMemberAdapter;
	private HorizontalListView deptItemHlv, choosedHlv;
	/** 选择已有群组View */
	private LinearLayout chooseExistGroupLl;
	protected JTClearableEditText editSearch;
	public static final String EXTRA_MUST_SELECT_MEMBER = "extra_must_select_member";
	/**
	 * Defaults to true, so confirming with nothing selected shows a toast unless the caller passes
	 * false.
	 */
	private boolean mIsMustSelectMember = true;
	private boolean mIsTeamBizFilter = false;// 是否是团队业绩搜索

	/** 搜索Layout */
	private LinearLayout searchRl;
	private View searchTitle;
	private View.OnClickListener deptItemOnClick, chooseOnClick;
	private View searchBtn, searchEmpty;
	View searchLay;
	TextView cancelBtn;
	Handler handler;
	private AdapterView.OnItemClickListener radioListener;
	/**
	 * Rows shown in itemLv; both row listeners index into it by position, so refreshAllData
	 * replaces its contents in place.
	 */
	private List<DepartStaff> list = new ArrayList<DepartStaff>();
	/**
	 * Breadcrumb path from the root to currentDepatment, shown in deptItemHlv.
	 */
	private List<Department> listDeptItem = new ArrayList<Department>();
	/**
	 * Selected members grouped by their department; choosedMemberAdapter renders it as the chip
	 * strip.
	 */
	private Map<Department, List<Member>> choosedMemberMap = new HashMap<Department, List<Member>>();
	/**
	 * Departments counted as fully selected, either checked directly or added by addParentDept
	 * once all their rows are checked.
	 */
	protected List<Department> choosedDepartmentList = new ArrayList<Department>();

	private PermissionBaseScene scene;
	/**
	 * Number of checked rows in the current non-search list; it is reset on every navigation and
	 * compared with list.size() to auto-select the current department.
	 */
	private int choosedCount;// 选择的数量
	/** 标记是否是搜索状态 */
	private boolean isSearch = false;
	/**
	 * Set by showChooseExistGroup; setNoSearch shows the group entry again only when this is true.
	 */
	private boolean hasGroup = false;// 是否含群组

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_base_choose_member;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bus registration in onCreate.
		NoteApplication.bus.unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NoteApplication.bus.register(this);
		context = this;
		scene = getScene();
		handler = new Handler();

		mIsShowAllMember = getIntent().getBooleanExtra(EXTRA_IS_SHOW_ALL_MEMBER, false);
		mIsTeamBizFilter = getIntent().getBooleanExtra(EXTRA_BOOLEAN_TEAM_BIZ_FILTER, false);
		mFilterFactor = (BizFilterActivity.FilterFactor) getIntent().getSerializableExtra("bellatro.intent.extra.EXTRA_BIZ_FILTER_FACTOR");

		mIsMustSelectMember = getIntent().getBooleanExtra(EXTRA_MUST_SELECT_MEMBER, true);
		// Each incoming member is filed under the department found by its office id, and members
		// whose department lookup returns null are dropped. For example, two members with the same
		// office id end up in one list.
		List<Member> ms = getIntent().getParcelableArrayListExtra(EXTRA_MEMBER_ARRAY);
		List<Department> ds = getIntent().getParcelableArrayListExtra(EXTRA_DEPT_ARRAY);
		Department d;
		if (ms != null) {
			for (Member m : ms) {
				d = scene.queryDepartmentById(m.getOfficeId());
				if (d != null) {
					if (choosedMemberMap.containsKey(d)) {
						choosedMemberMap.get(d).add(m);
					} else {
						List<Member> tempMs = new ArrayList<Member>();
						tempMs.add(m);
						choosedMemberMap.put(d, tempMs);
					}
				}
			}
		}
		if (ds != null) {
			choosedDepartmentList.addAll(ds);
		}
		// initOnClickListener must run before initData, because initData passes chooseOnClick,
		// deptItemOnClick and radioListener to the adapters and itemLv.
		initTitle();
		initView();
		initOnClickListener();
		initData();
	}

	private void initView() {
		itemLv = (ListView) this.findViewById(R.id.item_lv);
		deptItemHlv = (HorizontalListView) this.findViewById(R.id.dept_item_hlv);
		choosedHlv = (HorizontalListView) this.findViewById(R.id.choosed_hlv);
		chooseExistGroupLl = (LinearLayout) this.findViewById(R.id.ln_choose_group);
		chooseExistGroupLl.setOnClickListener(this);
		searchRl = (LinearLayout) this.findViewById(R.id.topview);
		initTopSearch();
	}

	public void initTopSearch() {
		searchBtn = this.findViewById(R.id.tv_search);
		searchLay = this.findViewById(R.id.search_layout);
		cancelBtn = (TextView) this.findViewById(R.id.cancel_button);
		searchEmpty = this.findViewById(R.id.search_empty);
		editSearch = (JTClearableEditText) this.findViewById(R.id.address_search);
		searchTitle = this.findViewById(R.id.search_title);

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearch();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with empty input, which restores the
				// department rows before the search bar is hidden.
				editSearch.getEditableText().clear();
				setNoSearch();
			}
		});

		editSearch.addTextChangedListener(new TextWatcher() {
			private boolean isSearch;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					// Written through the outer instance because the watcher declares its own
					// field with the same name.
					BaseChooseMemberActivity.this.isSearch = true;
					String pinyin = StringUtils.getPinYin(s.toString());
					// Search results replace the rows and the breadcrumb is hidden; choosedCount
					// is not changed while isSearch is true.
					List<DepartStaff> tempList = getSearchResult(pinyin);
					if (!hasSelf()) {
						removeSelf(tempList);
					}
					refreshAllData(tempList);
					searchEmpty.setVisibility(View.GONE);
					deptItemHlv.setVisibility(View.GONE);
				} else {
					BaseChooseMemberActivity.this.isSearch = false;
					// refreshData recounts preselected rows through choosedMemberOrDept, so the
					// count is zeroed first to avoid counting them twice.
					choosedCount = 0;
					refreshData();
					searchEmpty.setVisibility(View.VISIBLE);
					deptItemHlv.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/** 设置搜索界面 */
	private void setSearch() {
		searchBtn.setVisibility(View.GONE);
		searchLay.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.VISIBLE);
		searchEmpty.setVisibility(View.VISIBLE);
		// The existing-group entry is hidden while searching and restored by setNoSearch only if
		// hasGroup.
		chooseExistGroupLl.setVisibility(View.GONE);
		editSearch.requestFocus();
		getHelper().showSoftInputs(editSearch);
	}

	/** 设置非搜索界面 */
	private void setNoSearch() {
		cancelBtn.setVisibility(View.GONE);
		searchLay.setVisibility(View.GONE);
		searchEmpty.setVisibility(View.GONE);
		searchBtn.setVisibility(View.VISIBLE);
		if (hasGroup) {
			chooseExistGroupLl.setVisibility(View.VISIBLE);
		}
		getHelper().hideSoftInput(editSearch);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ln_choose_group:
			Intent intent = new Intent(context, MessageGroupListActivity.class);
			startActivityWithSlide(intent);
			// Finishes without calling setResult, so the caller receives a cancelled result.
			this.finish();
			break;
		}
	}

	private void initTitle() {
		setHeaderTitle(getTitleResource());
		setHeaderLeftButtonAsCancel();
		if (mIsTeamBizFilter) {
			setHeaderRightButton(R.string.next_step);
			if (null == mFilterFactor) {
				mFilterFactor = new BizFilterActivity.FilterFactor(0, false, this);
			}
		} else {
			setHeaderRightButton(R.string.btn_ok);
		}
	}

	@Override
	protected void onHeaderRightClick() {
		// Checks run in order: nothing selected while selection is required, departments picked
		// but no member chips, team mode going to the filter screen, otherwise return the
		// selection.
		if (mIsMustSelectMember && choosedMemberAdapter.getCount() == 0 && choosedDepartmentList.size() == 0) {
			ToastUtil.makeText(context, "您还未选择成员！");
		} else if (choosedMemberAdapter.getCount() == 0 && choosedDepartmentList.size() != 0) {
			ToastUtil.makeText(context, "您选择的部门没有成员！");
		} else if (mIsTeamBizFilter) {
			getHelper().hideSoftInput(editSearch);
			Intent intent = new Intent(this, BizFilterActivity.class);
			intent.putExtra(EXTRA_BOOLEAN_TEAM_BIZ_FILTER, true);
			intent.putExtra("bellatro.intent.extra.EXTRA_BIZ_FILTER_FACTOR", mFilterFactor);
			intent.putExtra("SWITCHTYPE", 2);
			// Request code 102 is matched in onActivityResult, which returns the selection
			// together with the updated FilterFactor.
			startActivityForResult(intent, 102);
		} else {
			getHelper().hideSoftInput(editSearch);
			Intent data = new Intent();
			data.putParcelableArrayListExtra(EXTRA_MEMBER_ARRAY, choosedMemberAdapter.getList());
			data.putParcelableArrayListExtra(EXTRA_DEPT_ARRAY, (ArrayList<Department>) choosedDepartmentList);
			setResult(RESULT_OK, data);
			finishWithSlide();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves this screen open with its selection intact.
		if (resultCode == RESULT_OK && requestCode == 102) {
			getHelper().hideSoftInput(editSearch);
			mFilterFactor = (BizFilterActivity.FilterFactor) data.getSerializableExtra(android.content.Intent.EXTRA_RETURN_RESULT);
			Intent backData = new Intent();
			backData.putParcelableArrayListExtra(EXTRA_MEMBER_ARRAY, choosedMemberAdapter.getList());
			backData.putParcelableArrayListExtra(EXTRA_DEPT_ARRAY, (ArrayList<Department>) choosedDepartmentList);
			backData.putExtra(android.content.Intent.EXTRA_RETURN_RESULT, mFilterFactor);
			setResult(RESULT_OK, backData);
			finishWithSlide();
		}
	}

	@Override
	public void onBackPressed() {
		getHelper().hideSoftInput(editSearch);
		super.onBackPressed();
	}

	private void initData() {
		rootDepart = scene.queryRootDepartment();
		// The root is renamed for display, flagged so addParentDept stops climbing there, and
		// given its member count from SharePref.
		rootDepart.deptName = getResources().getString(R.string.root_filter_departname);
		rootDepart.is_root = true;
		rootDepart.member_count = SharePref.getAllMemberCount(rootDepart.id);
		currentDepatment = rootDepart;
		adapter = new ChooseMemberAdapter(context, list, getChooseType(), chooseOnClick);
		listDeptItem.add(rootDepart);
		deptItemAdapter = new DeptItemAdapter(context, listDeptItem, deptItemOnClick);
		choosedMemberAdapter = new ChoosedMemberAdapter(this, choosedMemberMap);
		itemLv.setAdapter(adapter);
		itemLv.setOnItemClickListener(radioListener);
		deptItemHlv.setAdapter(deptItemAdapter);
		choosedHlv.setAdapter(choosedMemberAdapter);
		// Pushes the preseeded map into the chip adapter and updates the header count before the
		// rows are built.
		refreshChoosedDepartment();
		refreshData();
	}

	private void initOnClickListener() {
		radioListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChooseMemberAdapter.Holder holder = (ChooseMemberAdapter.Holder) view.getTag();
				DepartStaff departStaff = list.get(position);
				// The new state is the inverse of the row's current isCheck.
				boolean isChecked = list.get(position).isCheck ? false : true;
				if (departStaff instanceof Department) {
					choosedCount = 0;
					// Tapping a department row opens it, so selecting a whole department goes
					// through the checkbox and chooseOnClick instead.
					currentDepatment = (Department) list.get(position);
					listDeptItem.add(currentDepatment);
					deptItemAdapter.notifyDataSetChanged();
					// Scrolls the breadcrumb to the new department's nodeLevel, which is taken as
					// its index in the path.
					deptItemHlv.setSelection(currentDepatment.nodeLevel);
					refreshData();
					itemLv.setSelection(0);
				} else if (departStaff instanceof Member) {
					checkChangeClick(isChecked, departStaff);
					if (isChecked) {
						holder.cb.setImageResource(R.drawable.choose_select);
					} else {
						holder.cb.setImageResource(R.drawable.choose_normal);
					}
				}
			}
		};

		chooseOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter stores the row position on the checkbox view under tag_index.
				int position = (Integer) v.getTag(R.id.tag_index);
				DepartStaff departStaff = list.get(position);
				boolean isChecked = list.get(position).isCheck ? false : true;
				checkChangeClick(isChecked, departStaff);
				if (isChecked) {
					((ImageView) v).setImageResource(R.drawable.choose_select);
				} else {
					((ImageView) v).setImageResource(R.drawable.choose_normal);
				}
			}
		};

		deptItemOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with breadcrumb [root, A, B, C], tapping A at position 1 removes B and
				// C and makes A current.
				int position = (Integer) v.getTag(R.id.title_tv);
				choosedCount = 0;
				List<Department> listTemp = new ArrayList<Department>();
				for (int i = position + 1; i < listDeptItem.size(); i++) {
					listTemp.add(listDeptItem.get(i));
				}
				listDeptItem.removeAll(listTemp);
				deptItemAdapter.notifyDataSetChanged();
				currentDepatment = listDeptItem.get(position);
				refreshData();
				itemLv.setSelection(0);
				Logger.e("chao", choosedCount + "----------choosedCount");
			}
		};

		choosedHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Removing a chip unchecks the first matching row, either the member itself or a
				// department that contains it, and then removes the chip.
				Member member = (Member) parent.getAdapter().getItem(position);
				Department d = null;
				if (member != null) {
					d = getScene().queryDepartmentById(member.getOfficeId());
					removeChoosedMember(d, member);
					for (int i = 0; i < list.size(); i++) {
						DepartStaff ds = list.get(i);
						if (ds instanceof Member && ds.id.equals(member.id)) {
							ds.isCheck = false;
							break;
						} else if (ds instanceof Department && !StringUtils.isEmpty(member.getOfficeId()) && ((Department) ds).containsMember(member)) {
							ds.isCheck = false;
							break;
						}
					}
					deleteChoosedMember(member);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Updates the map, the department list and the chips first, and sets departStaff.isCheck last
	 * so the listeners can read the old state beforehand.
	 */
	private void checkChangeClick(boolean isChecked, DepartStaff departStaff) {
		if (isChecked) {
			// 单选处理逻辑
			if (getChooseType() == ChooseMemberAdapter.CHOOSE_TYPE_SINGLE) {
				choosedMemberMap.clear();
				for (Department d : choosedDepartmentList) {
					d.isCheck = false;
				}
				for (DepartStaff ds : list) {
					ds.isCheck = false;
				}
				adapter.notifyDataSetChanged();
				refreshChoosedDepartment();
			}
			if (!isSearch) {
				choosedCount++;
				// Example: if the current department lists 4 rows, checking the 4th makes
				// choosedCount 4, so addParentDept marks this department and may climb further up.
				if (choosedCount == list.size()) {
					addParentDept(currentDepatment);
				}
			}
			if (departStaff instanceof Member) {
				addChoosedMember(((Member) departStaff).getDepart(), (Member) departStaff);
				addChoosedMember((Member) departStaff);
			} else if (departStaff instanceof Department) {
				// Checking a department adds it and all departments below it, then merges their
				// members; putAll replaces any list already stored for the same department.
				choosedDepartmentList.add((Department) departStaff);
				List<Department> ds;
				if (mIsShowAllMember) {
					ds = scene.getAllLowDepartsNoCarePermiss((Department) departStaff);
					choosedDepartmentList.addAll(ds);
					Map<Department, List<Member>> map = scene.getAllContainsMemberNoCarePermiss((Department) departStaff);
					choosedMemberMap.putAll(map);
				} else {
					ds = scene.getAllLowDeparts((Department) departStaff);// 所有下级部门(不包括自己)
					choosedDepartmentList.addAll(ds);
					Map<Department, List<Member>> map = scene.getAllContainsMember((Department) departStaff);// 所有的成员
					choosedMemberMap.putAll(map);
				}
				refreshChoosedDepartment();
			}
		} else {
			if (!isSearch) {
				// Unchecking lowers the count during browsing, so a later full re-check can
				// trigger addParentDept again.
				choosedCount--;
			}
			if (departStaff instanceof Member) {
				removeChoosedMember(((Member) departStaff).getDepart(), (Member) departStaff);
				deleteChoosedMember((Member) departStaff);
			} else if (departStaff instanceof Department) {
				choosedDepartmentList.remove((Department) departStaff);
				List<Department> ds = null;
				if (mIsShowAllMember) {
					ds = scene.getAllLowDepartsNoCarePermiss((Department) departStaff);
				} else {
					ds = scene.getAllLowDeparts((Department) departStaff);
				}
				// The department is appended to ds so removeChoosedDept drops its own members too,
				// and then unselects ancestors starting from its parent.
				if (ds != null) {
					choosedDepartmentList.removeAll(ds);
					ds.add((Department) departStaff);
					removeChoosedDept(ds);
				}
				refreshChoosedDepartment();
			}
		}
		departStaff.isCheck = isChecked;
	}

	/**
	 * Rebuilds the rows from dss and re-marks the selected ones through choosedMemberOrDept before
	 * the adapter redraws.
	 */
	private void refreshAllData(List<DepartStaff> dss) {
		list.clear();
		list.addAll(dss);
		choosedMemberOrDept();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void refreshData() {
		// Rows come from the subclass for currentDepatment, with the current user removed when
		// hasSelf is false.
		List<DepartStaff> dss = getList(currentDepatment);
		if (!hasSelf()) {
			removeSelf(dss);
		}
		refreshAllData(dss);
	}

	/**
	 * Makes the chip strip 53dp per chip, capped at three; for example, five chips give a width of
	 * three chips.
	 */
	private void changeHorizontalWdith() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) choosedHlv.getLayoutParams();
		int count = choosedMemberAdapter.getCount();
		if (count > 3) {
			count = 3;
		}
		params.width = DisplayUtil.dip2px(53.0F) * count;
		choosedHlv.setLayoutParams(params);
	}

	private void addChoosedMember(Member m) {
		choosedMemberAdapter.addMemberNotify(m);
		refreshChoosedList();
	}

	private void deleteChoosedMember(Member m) {
		choosedMemberAdapter.deleteMemberNotify(m);
		refreshChoosedList();
	}

	private void refreshChoosedDepartment() {
		choosedMemberAdapter.notifyDataChange(choosedMemberMap);
		refreshChoosedList();
	}

	protected void refreshChoosedList() {
		if (choosedMemberAdapter.getCount() == 0) {
			choosedHlv.setVisibility(View.GONE);
		} else {
			choosedHlv.setVisibility(View.VISIBLE);
			// Scrolls to the last chip so the newest selection stays visible.
			choosedHlv.setSelection(choosedMemberAdapter.getCount() - 1);
		}
		changeHeaderRight();
		changeHorizontalWdith();
	}

	public void changeHeaderRight() {
		if (choosedMemberAdapter.getCount() == 0) {
			// The label shows the chip count, for example "confirm(2)", and no count when nothing
			// is selected.
			setHeaderRightButton(mIsTeamBizFilter ? R.string.next_step : R.string.confirm);
		} else {
			setHeaderRightButton(getString(mIsTeamBizFilter ? R.string.next_step : R.string.confirm) + "(" + choosedMemberAdapter.getCount() + ")");
		}
	}

	/**
	 * Sets isCheck on rows whose member is in the map or whose department is in
	 * choosedDepartmentList, and counts them only when not searching.
	 */
	private void choosedMemberOrDept() {
		for (int i = 0; i < list.size(); i++) {
			DepartStaff ds = list.get(i);
			if (ds instanceof Member) {
				Member m = (Member) ds;
				if (checkChoosedMember(m)) {
					ds.isCheck = true;
					if (!isSearch) {
						choosedCount++;
					}
				}
			} else if (ds instanceof Department) {
				Department d = (Department) ds;
				if (choosedDepartmentList.contains(d)) {
					ds.isCheck = true;
					if (!isSearch) {
						choosedCount++;
					}
				}
			}
		}
	}

	/**
	 * Members with a null department are not stored in the map; the caller still adds them as
	 * chips.
	 */
	private void addChoosedMember(Department d, Member m) {
		if (d != null) {
			if (choosedMemberMap.containsKey(d)) {
				choosedMemberMap.get(d).add(m);
			} else {
				List<Member> ms = new ArrayList<Member>();
				ms.add(m);
				choosedMemberMap.put(d, ms);
			}
		}
	}

	/**
	 * Removing a member also unselects its department and every ancestor, because none of them is
	 * fully selected any more; nothing happens if the department has no entry.
	 */
	private void removeChoosedMember(Department d, Member m) {
		if (choosedMemberMap.containsKey(d)) {
			List<Member> ms = choosedMemberMap.get(d);
			ms.remove(m);
			if (ms.size() == 0) {
				choosedMemberMap.remove(d);
			}
			removeParentDept(d);
		}
	}

	/**
	 * ds must be non-empty; the climb starts from the parent of its last element.
	 */
	private void removeChoosedDept(List<Department> ds) {
		for (Department d : ds) {
			if (choosedMemberMap.containsKey(d)) {
				choosedMemberMap.remove(d);
			}
		}
		removeParentDept(scene.queryDepartmentById(ds.get(ds.size() - 1).parentId));
	}

	private boolean checkChoosedMember(Member m) {
		// Looks up the member's list under m.getDepart(), so it returns true only if the member
		// was filed under that same department.
		List<Member> ms = choosedMemberMap.get(m.getDepart());
		return ms != null && ms.contains(m) ? true : false;
	}

	/**
	 * Walks up through parentId until queryDepartmentById returns null, removing each department
	 * on the way.
	 */
	private void removeParentDept(Department d) {
		if (d != null) {
			choosedDepartmentList.remove(d);
			removeParentDept(scene.queryDepartmentById(d.parentId));
		}
	}

	/**
	 * Marks d as selected, then climbs to the parent when all its direct sub-departments are
	 * selected and either it has no members of its own or every one of its own members is
	 * selected.
	 */
	private void addParentDept(Department d) {
		if (d != null) {
			choosedDepartmentList.add(d);
			if (!d.is_root) {
				Department parentDept = scene.queryDepartmentById(d.parentId);
				if (parentDept != null) {
					Map<Department, List<Member>> ms;
					List<Department> ds;
					if (mIsShowAllMember) {
						ms = scene.getAllContainsMemberNoCarePermiss(parentDept);
					} else {
						ms = scene.getAllContainsMember(parentDept);
					}

					ds = scene.getNextLowDeparts(parentDept);
					if (ms.get(parentDept) == null || ms.get(parentDept).size() == 0) {// 如果本级部门没有员工而且下属部门都被选中
						if (choosedDepartmentList.containsAll(ds)) {
							addParentDept(parentDept);
						}
					} else {
						// The parent's own members are compared by count only: the number of its
						// members must equal the number of selected entries under it.
						if (ms.get(parentDept).size() >= 0 && choosedMemberMap.get(parentDept) != null && ms.get(parentDept).size() == choosedMemberMap.get(parentDept).size() && choosedDepartmentList.containsAll(ds)) {
							addParentDept(parentDept);
						}
					}
				}
			}
		}
	}

	/** 显示选择已有群组入口 */
	protected void showChooseExistGroup() {
		hasGroup = true;
		chooseExistGroupLl.setVisibility(View.VISIBLE);
	}

	protected void dismissSearchRl() {
		searchRl.setVisibility(View.GONE);
	}

	/** 返回搜索结果，这里取决于从哪个业务需求进入的 */
	protected List<DepartStaff> getSearchResult(String pinyin) {
		return scene.querySearchDepartstaff(pinyin);
	}

	/** 移除自己 */
	protected void removeSelf(List<DepartStaff> tempList) {
		// Removes the row whose id matches the logged-in user's uid; if several match, only the
		// last one is removed.
		if (tempList != null) {
			int index = -1;
			for (int i = 0; i < tempList.size(); i++) {
				DepartStaff ds = tempList.get(i);
				if (Account.getAccount(this).getUid().equals(ds.id)) {
					index = i;
				}
			}
			if (index != -1) { // 有自己的情况下移除
				tempList.remove(index);
			}
		}
	}

	/**
	 * When false, the current user is removed from both the department rows and the search
	 * results.
	 */
	protected abstract boolean hasSelf();

	/** 获取当前界面模式，比如单选，多选 */
	protected abstract int getChooseType();

	/** 界面标题 */
	protected abstract int getTitleResource();

	protected abstract PermissionBaseScene getScene();

	/**
	 * Supplies the rows, sub-departments and members, shown when the given department is current.
	 */
	protected abstract List<DepartStaff> getList(Department department);

}
