/*
 * Shows the contacts linked to a business opportunity and returns their ids to the caller when the
 * user backs out. In share mode the list is fetched from the server by bizId and is read-only.
 * Otherwise the list arrives in the "cids" extra and can be edited: the header button either
 * creates a contact or picks from the firm's contacts, and a context menu removes entries. The
 * single `list` instance is shared with the adapter, so every change mutates it in place and then
 * calls notifyDataSetChanged. On back, the ids are joined into a comma-separated string and set as
 * the result.
 */
package com.bellatro.tcrm.biz.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.RelativeCustomerAdapter;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.ui.ChooseCustomerActivity;
import com.bellatro.tcrm.contacts.ui.CustomerDetailActivity;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MakeCallUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商机关联联系人
 * 
 */
public class RelativeCustomerListActivity extends BaseActivity {

	private ListView lv;
	/**
	 * Backing list for the adapter; in non-share mode it is replaced by the intent extra before
	 * the adapter is created, and it is only mutated in place after that.
	 */
	private List<Customer> list = new ArrayList<Customer>();
	private RelativeCustomerAdapter adapter;
	protected JTSelectableDialog mCustomerDialog;
	private Context context;
	private String firmId;
	private boolean isShare;
	private String bizId;
	private ContactsScene scene;
	private View v;
	private String cids;
	/**
	 * Used as the order value for both context menu items.
	 */
	private static final int DEL = 0;
	/**
	 * Group id given to this screen's context menu items so onContextItemSelected can ignore items
	 * from other groups.
	 */
	private static final int CONTACTS_MENU_GROUP_ID = 0;

	protected int getLayoutResource() {
		return R.layout.activity_relative_customer_list;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		firmId = getIntent().getStringExtra("firmId");
		isShare = getIntent().getBooleanExtra("isShare", false);
		bizId = getIntent().getStringExtra("bizId");
		// initData must run before initView, because initView hands `list` to the adapter and
		// initData may replace it with the intent's list.
		initData();
		initView();
		initDialog();
	}

	private void initData() {
		setHeaderLeftButtonAsBack();
		setHeaderTitle(R.string.linkman);
		scene = ContactsScene.getInstance(context);
		// Share mode loads contacts remotely and gets no header button; with an empty bizId
		// nothing is requested and the list stays empty.
		if (isShare) {
			if (!TextUtils.isEmpty(bizId)) {
				scene.getCustomersFromRemoteByBizId(bizId, new GetCustomerCallback());
			}
		} else {
			list = getIntent().getParcelableArrayListExtra("cids");
			// The header button opens onHeaderRightClick (new or chosen contact).
			setHeaderRightButton(R.string.new_button);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onHeaderRightClick() {
		super.onHeaderRightClick();
		// If the firm already has contacts, the user chooses between creating one and picking
		// existing ones; with none, the create screen opens directly.
		List<Customer> customers = scene.queryCustomersByFirmId(firmId);
		if (customers != null && customers.size() > 0) {
			mCustomerDialog.show();
		} else {
			Intent intent = new Intent(context, CustomerEditActivity.class);
			intent.putExtra("bellatro.intent.action.IS_DEIT", true);
			intent.putExtra("firmId", firmId);
			intent.putExtra("is_from_firm", true);
			startActivityForResult(intent, REQUEST_CODE_ADD_LINKMAN);
		}
	}

	private void initView() {
		// The empty-state view is added to the ListView's parent, so setEmptyView can show it in
		// place of the list while the adapter has no rows.
		v = View.inflate(context, R.layout.biz_rel_cus_empty, null);
		lv = (ListView) findViewById(R.id.listView1);
		((ViewGroup) lv.getParent()).addView(v);
		lv.setEmptyView(v);
		adapter = new RelativeCustomerAdapter(context, list, onPhoneClickListener, onContentClickListener, onDelClickListener);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		// Only the editable (non-share) mode registers the list for the delete/cancel context
		// menu; onDestroy unregisters it.
		if (!isShare) {
			registerForContextMenu(lv);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(CONTACTS_MENU_GROUP_ID, R.id.delete, DEL, R.string.delete);
		menu.add(CONTACTS_MENU_GROUP_ID, R.id.cancel, DEL, R.string.cancel);
		menu.setHeaderTitle(R.string.operation);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		// Items from other menu groups are left unhandled so other handlers can process them.
		if (item.getGroupId() != CONTACTS_MENU_GROUP_ID) {
			handled = false;
		} else {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			switch (item.getItemId()) {
			case R.id.delete:
				// The adapter row id from the menu info is used as the index into `list`.
				int menuId = (int) menuInfo.id;
				list.remove(menuId);
				adapter.notifyDataSetChanged();
			// After a delete there is no break, so execution continues into this case and returns
			// true.
			case R.id.cancel:
				return true;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		return handled;
	}

	/** 拨打电话点击监听 */
	private View.OnClickListener onPhoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The phone number is stored as the clicked view's plain tag and the contact id under
			// the R.id.text1 key.
			String phoneNo = (String) v.getTag();
			String id = (String) v.getTag(R.id.text1);
			MakeCallUtil.makeCall(context, getSupportFragmentManager(), Account.getAccount(context).mobile, phoneNo, id);
		}
	};

	private View.OnClickListener onContentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view carries its Customer under the R.id.text1 tag, which is passed on
			// to the detail screen together with the share flag.
			Customer customer = (Customer) v.getTag(R.id.text1);
			Intent intent = new Intent(context, CustomerDetailActivity.class);
			intent.putExtra("bellatro.intent.extra.CONTACT", customer);
			intent.putExtra("isShare", isShare);
			context.startActivity(intent);
		}
	};

	private View.OnLongClickListener onDelClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};

	/*---------------------------------------------选择新建联系人类型-------------------------------------------------------------------*/
	private static final Integer[] CREATE_DIALOG_LABLES = { R.string.new_customer_, R.string.choose_customer };

	/**
	 * Dialog positions follow CREATE_DIALOG_LABLES: position 0 is create, position 1 is choose,
	 * matching the switch in `listener`.
	 */
	public void initDialog() {
		SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(context, CREATE_DIALOG_LABLES);
		mCustomerDialog = new JTSelectableDialog(context);
		mCustomerDialog.setListAdapter(adapter);
		mCustomerDialog.setOnItemClickListener(listener);
	}

	/**
	 * 选择创建联系人类型
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mCustomerDialog.dismiss();
			switch (position) {
			case 0:

				Intent intent = new Intent(context, CustomerEditActivity.class);
				intent.putExtra("bellatro.intent.action.IS_DEIT", true);
				intent.putExtra("firmId", firmId);
				intent.putExtra("is_from_firm", true);
				startActivityForResult(intent, REQUEST_CODE_ADD_LINKMAN);
				break;
			case 1:

				Intent choose = new Intent(context, ChooseCustomerActivity.class);
				choose.putExtra("firmId", firmId);
				// The current list is passed so the chooser can start with these contacts; its
				// result replaces the whole list.
				choose.putParcelableArrayListExtra("customers", (ArrayList) list);
				startActivityForResult(choose, REQUEST_CODE_CHOOSE_LINKMAN);
				break;
			}
		}
	};

   private static final int REQUEST_CODE_ADD_LINKMAN = 0;
   private static final int REQUEST_CODE_CHOOSE_LINKMAN = 1;
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_LINKMAN:
				// A new contact returned under "data" is appended; a null result leaves the list
				// unchanged.
				Customer c = data.getParcelableExtra("data");
				if (c != null) {
					list.add(c);
					adapter.notifyDataSetChanged();
				}
				break;

			case REQUEST_CODE_CHOOSE_LINKMAN:
				// The list is cleared before the chosen array is read, so a missing array leaves
				// it empty rather than unchanged.
				list.clear();
				List<Customer> customers = data.getParcelableArrayListExtra("bellatro.intent.extra.CONTACT_ARRAY");
				if (customers != null) {
					list.addAll(customers);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		String cids = "";

		// Each id is followed by a comma, and the trailing one is then cut off; for ids "a" and
		// "b" this builds "a,b," and returns "a,b". An empty list returns "".
		for (Customer c : list) {
			cids += c.id + ",";
		}

		if (!TextUtils.isEmpty(cids)) {
			cids = cids.substring(0, cids.lastIndexOf(","));
		}
		Intent intent = new Intent();
		intent.putExtra("cids", cids);
		// The result is always RESULT_OK, even when the list is empty.
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	private class GetCustomerCallback extends HttpCallbackAdapter {

		public GetCustomerCallback() {
		}

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			if (responseContent.isSuccess()) {
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				Logger.e("chao", info.getData());
				// The response data is a JSON array parsed into Customers with Gson; a null parse
				// leaves the current list as it is.
				List<Customer> customers = new Gson().fromJson(info.getData(), new TypeToken<List<Customer>>() {
				}.getType());
				if (customers != null) {
					list.clear();
					list.addAll(customers);
				}
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
			if (!responseContent.isSuccess()) {
				// Only the first error is examined; an invalid token shows a toast, closes every
				// activity and signs the user out.
				HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
				String id = e.getMessgeId();
				if ("user.token.invalid".equals(id)) {
					Toast.makeText(context, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
					((NoteApplication) getApplication()).closeAllActivity();
					MeScene mMeScene = new MeScene(context);
					mMeScene.signOut(context);
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterForContextMenu(lv);
	}
}
