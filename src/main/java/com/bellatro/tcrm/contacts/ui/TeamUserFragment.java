/*
 * Shows a drill-down browser of the department tree: a vertical list of the current department's
 * child departments and staff, and a horizontal breadcrumb of the departments opened so far,
 * starting at the root. onCreateView inflates the layout, builds the click listeners and then
 * loads data. That order matters because initData hands the listener fields to the adapters.
 * Tapping a department row pushes it onto the breadcrumb and reloads, and tapping a breadcrumb
 * entry drops every entry after it. The fragment stays on the application bus from onCreate to
 * onDestroy and reloads on a sync event.
 */
package com.bellatro.tcrm.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseFragment;
import com.bellatro.tcrm.contacts.adapter.TeamUserAdapter;
import com.bellatro.tcrm.contacts.adapter.TeamUserDeptAdapter;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.message.ui.MessageDetailActivity;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.utils.MakeCallUtil;
import com.bellatro.tcrm.views.HorizontalListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TeamUserFragment extends BaseFragment {
	private ListView itemLv;
	private HorizontalListView deptItemHlv;
	private TeamUserAdapter adapter;
	/**
	 * Rows of the current department. refreshData refills this same instance, so the adapter,
	 * which holds it, only needs a notify.
	 */
	private List<DepartStaff> list = new ArrayList<DepartStaff>();
	/**
	 * Breadcrumb path. Index 0 is the root, and each later entry is a department opened from the
	 * row list.
	 */
	private List<Department> listDeptItem = new ArrayList<Department>(); 
	private OnClickListener contentListener;
	private OnClickListener memberListener;
	private OnClickListener qxListener;
	private OnClickListener telListener;
	private OnClickListener deptItemOnClick;
	private Context context;
	private TeamUserDeptAdapter deptItemAdapter;
	private Department currentDepatment;
	private Department rootDepart;
	private View v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		NoteApplication.bus.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = View.inflate(context, R.layout.fragment_team_user, null);
		initView(v);
		// Must run before initData, because the adapters take the listener fields' values when
		// they are built and would otherwise get null.
		initOnClickListener();
		initData();
		return v;
	}

	private void initView(View v) {
		itemLv = (ListView) v.findViewById(R.id.item_lv);
		deptItemHlv = (HorizontalListView) v.findViewById(R.id.dept_item_hlv);
	}
	
	private void initData() {
		// 查询根部门
		ContactsScene contactScene = ContactsScene.getInstance(context);
		rootDepart = contactScene.queryRootDepartment();
		// The root is shown with a name from resources, flagged as root, and given the member
		// count stored for its id.
		rootDepart.deptName = getResources().getString(R.string.root_filter_departname);
		rootDepart.is_root = true;
		rootDepart.member_count =SharePref.getAllMemberCount(rootDepart.id);
		// 设置顶级Dept
		currentDepatment = rootDepart;

		// 查询
		refreshData();
		
		// Built after refreshData, so it starts with the filled list; refreshData skips the notify
		// while this is still null.
		adapter = new TeamUserAdapter(context,  list, contentListener, memberListener, qxListener, telListener);
		listDeptItem.clear();
		listDeptItem.add(rootDepart);
		deptItemAdapter = new  TeamUserDeptAdapter(context, listDeptItem, deptItemOnClick);
		itemLv.setAdapter(adapter);
		deptItemHlv.setAdapter(deptItemAdapter);
		
	}
	
	private void initOnClickListener() {
		contentListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row tag holds its position as an Integer. Rows are either Department or
				// Member, and only Department rows drill down here.
				int position = (Integer) v.getTag();
				if (list.get(position) instanceof Department) {
					currentDepatment = (Department) list.get(position);
					
					listDeptItem.add(currentDepatment);
					deptItemAdapter.notifyDataSetChanged();
					// Uses the department's nodeLevel as the breadcrumb position to scroll to.
					deptItemHlv.setSelection(currentDepatment.nodeLevel);
					refreshData();
					itemLv.setSelection(0);
					
				} 
			}
		};
		
		
		memberListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				if (list.get(position) instanceof Member) {
					// 通讯录详情页面
					Intent intent = new Intent(context, ContactProfileActivity.class);
					intent.putExtra("bellatro.intent.extra.CONTACT", (Member) list.get(position));
					startActivity(intent);
				}
			}
		};
		
		qxListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the row listeners, this tag holds the Member itself; a null tag does
				// nothing.
				Member m = (Member) v.getTag();
				if (m != null) {
					Intent intent = new Intent(mActivity, MessageDetailActivity.class);
					intent.putExtra("extra_type", MessageDetailActivity.CHATTYPE_SINGLE);
					intent.putExtra("extra_id", m.getEasemobUserName());
					startActivityWithSlide(intent);
				}
			}
		};
		
		telListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Member m = (Member) v.getTag();
				if (m != null) {
					// Passes the signed-in account's mobile and the member's mobile.
					MakeCallUtil.makeCall(context,getFragmentManager(),Account.getAccount(context).mobile,m.getMobile(), null);
				}
			}
		};
		
		deptItemOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The breadcrumb position is stored under the title_tv tag key. Example: with path
				// [root, A, B, C], tapping A (position 1) collects B and C, leaving [root, A] with
				// A current.
				int position = (Integer) v.getTag(R.id.title_tv);
				List<Department> listTemp = new ArrayList<Department>();
				for (int i = position + 1; i < listDeptItem.size(); i++) {
					listTemp.add(listDeptItem.get(i));
				}
				listDeptItem.removeAll(listTemp);
				deptItemAdapter.notifyDataSetChanged();
				currentDepatment = listDeptItem.get(position);
				refreshData();
				itemLv.setSelection(0);
			}
		};
	}

	/*
	 * 刷新adapter（数据）
	 */
	private void refreshData() {
		List<DepartStaff> dss  ;
		// Level-0 departments load through a separate first-level query instead of querying by
		// department.
		if (currentDepatment.nodeLevel==0) {//等级为0
			dss =ContactsScene.getInstance(context).queryFirstListDepartstaff();
		}else {				
			dss = ContactsScene.getInstance(context).queryDepartStaff(currentDepatment);
		}

		// A null result leaves the previous rows and the adapter unchanged.
		if (dss != null) {
			list.clear();
			list.addAll(dss);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Subscribe
	public void onBusEvent(BusEvent event) {
		if(event==BusEvent.Sync_Bus_Event){
			refreshData();
			// Only looks up the two views again; the adapters and the breadcrumb are not rebuilt.
			initView(v);
		}
	}
	@Override
	public void onDestroy() {
		// Pairs with the register in onCreate so the bus no longer delivers events to a destroyed
		// fragment.
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}
	
}
