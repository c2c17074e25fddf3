/*
 * Shows a grid of customer groups, one per city, so the user can pick a city, with the current
 * address shown above the grid. onCreate first gets the ContactsScene, then reads the intent
 * extras and loads the groups through it. It loads map firm groups by default and contacts groups
 * when the boolean extra is false. It then sorts them by the pinyin of the city name and builds
 * the views. Tapping a group whose city differs from the passed-in city returns that group under
 * "citygroup" with RESULT_OK. Tapping the current city, or any group when no city was passed,
 * closes the screen without setting a result.
 */
package com.bellatro.tcrm.contacts.customermap.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.customermap.adapter.CustomerGroupAdapter;
import com.bellatro.tcrm.contacts.customermap.model.CustomerGroup;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.utils.PinyinUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 地图上添加控件用来选择本地城市
public class MapFilterActivity extends BaseActivity {
	
	TextView selfAddress;
	GridView cityGrid;

	private List<CustomerGroup> customerGroups;
	private ContactsScene contactsScene;

	private CustomerGroupAdapter adapter;
	String addresss;
	private String city;
	
	public static final String EXTRA_IS_FILTER_CUSTOMER = "extra_is_filter_customer";
	private boolean isFilterCustomer = true;
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_cusmap_shaixuan;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The scene has to exist before initData, which queries through it, and initData has to
		// run before initView, which attaches the adapter that initData creates.
		contactsScene = ContactsScene.getInstance(this);
		initData();
		initView();
	}
	
	private void initData() {
		addresss = getIntent().getStringExtra("selfAddress");
		city = getIntent().getStringExtra("city");
		// A missing extra means true, so callers that pass nothing get the firm groups.
		isFilterCustomer = getIntent().getBooleanExtra(EXTRA_IS_FILTER_CUSTOMER, true);
		if(isFilterCustomer) {
			customerGroups = contactsScene.queryMapFirmGroups();
		}else {
			customerGroups = contactsScene.queryContactsGroups();
		}
		// Sorts the list in place before the adapter receives it, so the grid shows cities in
		// pinyin order; for example, a city whose pinyin is "beijing" comes before one whose
		// pinyin is "shanghai".
		Collections.sort(customerGroups, new ComparatorUtil());
		adapter = new CustomerGroupAdapter(MapFilterActivity.this, customerGroups, city);
	}

	private void initView() {
		setHeaderLeftButtonAsBack();
		setHeaderTitle("选择城市");
		selfAddress = (TextView) findViewById(R.id.selfAddress);
		cityGrid = (GridView) findViewById(R.id.cityGrid);
		
		// Both a null and an empty address fall back to the placeholder, so the label never shows
		// "null".
		addresss = TextUtils.isEmpty(addresss)? "未知地址" : addresss;
		selfAddress.setText("当前位置："+addresss);
		cityGrid.setAdapter(adapter);
		
		cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Takes the group from the tapped view's tag rather than from the list by
				// position, so the adapter must store each group under R.id.tag_data.
				CustomerGroup customerGroup = (CustomerGroup) view.getTag(R.id.tag_data);
				// With no city passed in, every tap takes this branch and closes without returning
				// a group.
				if(city == null || city.equals(customerGroup.getCity())){
					finish();
				}else{
					adapter.setSelectCity(customerGroup.getCity());
					adapter.notifyDataSetChanged();
					Intent data = new Intent();
					data.putExtra("citygroup", customerGroup);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});
	}

	/**
	 * Casts both arguments to CustomerGroup, so it only works on lists of CustomerGroup;
	 * String.compareTo orders the pinyin strings by character code.
	 */
	public class ComparatorUtil<T> implements Comparator<T> {
		/**
		 * 排序，按照城市名的拼音排序
		 */
		@Override
		public int compare(T t1, T t2) {
			CustomerGroup df1 =  (CustomerGroup) t1;
			CustomerGroup df2 =  (CustomerGroup) t2;
			String p1 = PinyinUtil.getPinyin(df1.getCity());
			String p2 = PinyinUtil.getPinyin(df2.getCity());
			return p1.compareTo(p2);
		}
	}
}
