/*
 * Shows company types as an expandable list: each parent type is a group and its sub-types are the
 * children. Ids passed in through CHOOSED_COMPANY_TYPE are marked as chosen before the list is
 * built. Tapping a child toggles it as the only chosen child of its group, and only one group
 * stays open at a time. The right header button gathers every chosen child into a parcelable list,
 * returns it as the activity result, and also posts it on the bus when the caller set
 * IS_FROM_FRAGMENT.
 */
package com.bellatro.tcrm.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.adapter.CompanyTypeAdapter;
import com.bellatro.tcrm.contacts.scenes.CompanyType;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业类型选择界面activity
 */
public class FirmTypesActivity extends BaseActivity implements
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener {

	private ExpandableListView elv;
	private Context context;
	
	/**
	 * Comma-separated child ids from the intent, for example "3,7". This may be null when the
	 * caller passes nothing, and then nothing is preselected.
	 */
	private String choosedIds;//已选中的ids
	private ContactsScene scene;
	/**
	 * The adapter is built on this same list, so choice flags set here or in onChildClick appear
	 * on screen after notifyDataSetChanged.
	 */
	private List<CompanyType> list = new ArrayList<CompanyType>();
	private CompanyTypeAdapter adapter;
	/**
	 * One key serves both directions: the incoming intent holds the chosen ids as a String, and
	 * the result holds the chosen children as a parcelable list.
	 */
	public final static String CHOOSED_COMPANY_TYPE="CHOOSED_COMPANY_TYPE";
	public final static String IS_FROM_FRAGMENT="IS_FROM_FRAGMENT";
	private boolean isFromFragment;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_firm_types;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		scene = ContactsScene.getInstance(context);
		choosedIds = getIntent().getStringExtra(CHOOSED_COMPANY_TYPE);
		isFromFragment=getIntent().getBooleanExtra(IS_FROM_FRAGMENT, false);
		// initData must run before initView, because the adapter is created from list.
		initData();
		initView();

	}

	private void initData() {
		
		List<CompanyType> cts = scene.queryParentCompanyType();
		
		if (cts != null) {
			list.addAll(cts);
			
			// For "3,7", each id is checked against every child of every parent. On a match the
			// child is flagged and its parent shows that child's type name. The break leaves only
			// the inner loop, so the remaining parents are still searched.
			if(!TextUtils.isEmpty(choosedIds)){
					String[] ids =choosedIds.split(",");
					for(String id:ids){
						
						for(CompanyType parent:list){
							List<CompanyType> items =parent.getItemList();
							for(CompanyType item:items){
								if(id.equals(item.getId())){
									parent.setChooseName(item.getType_name());
									item.setChoosed(true);
									break;
								}
							}
						}
						
						
					}
			}

		}

	}

	private void initView() {

		setHeaderTitle(R.string.choose_company_type);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.sure);
		elv = (ExpandableListView) findViewById(R.id.expandableListView1);
		adapter = new CompanyTypeAdapter(context, list);
		elv.setAdapter(adapter);
		elv.setGroupIndicator(null);//去掉箭头
		elv.setOnGroupExpandListener(this);
		elv.setOnChildClickListener(this);


	}
	
	@Override
	protected void onHeaderRightClick() {
		super.onHeaderRightClick();
		List<CompanyType> result=new ArrayList<CompanyType>();
		for(CompanyType ct:list){
			for(CompanyType item:ct.getItemList()){
				if(item.isChoosed())
					result.add(item);
			}
		}
		
		Intent intent=new Intent();
		// The cast holds because result was created as an ArrayList just above.
		intent.putParcelableArrayListExtra(CHOOSED_COMPANY_TYPE, (ArrayList<CompanyType>)result);
		if(isFromFragment){
			// The bus event is a shared constant, so its data field is filled before posting for
			// subscribers to read. setResult still runs in both cases.
			BusEvent.Finish_Choose_Company_Type.data=intent;
			NoteApplication.bus.post(BusEvent.Finish_Choose_Company_Type);//发送通知
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Collapses every group except the one just opened, so at most one group is open.
	 */
	@Override
	public void onGroupExpand(int groupPosition) {

		// 获取父类数量
		int groupCount = adapter.getGroupCount();
		// 遍历父类
		for (int i = 0; i < groupCount; i++) {
			if (groupPosition != i) {
				elv.collapseGroup(i);
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// The display name is read from the child view's tag stored under R.id.text1.
		String name = (String) v.getTag(R.id.text1);
		list.get(groupPosition).setChooseName(name);
		
		// Keeps at most one chosen child per group. With children A, B, C and B chosen, tapping B
		// clears the group's name and unflags B. Tapping C instead shows C's name, flags C and
		// unflags B.
		for(int i=0;i<list.get(groupPosition).getItemList().size();i++){
			
			if(childPosition==i){
				CompanyType companyType=list.get(groupPosition).getItemList().get(i);
				if(companyType.isChoosed())
					list.get(groupPosition).setChooseName("");
				companyType.setChoosed(!companyType.isChoosed());
			}else{
				list.get(groupPosition).getItemList().get(i).setChoosed(false);
			}
			
		}
		
		adapter.notifyDataSetChanged();
		
		// Returning false does not consume the click.
		return false;
	}

}
