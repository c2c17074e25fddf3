/*
 * Creates or edits a firm record and its contact types. onCreate takes the firm from an intent
 * extra, loading its contact types from the local store. Without that extra, it builds a new firm
 * with a fresh UUID, the account's company id and uid, and an Add sync state. Child screens for
 * status types, map address, owner and contact types report back through onActivityResult, which
 * updates the firm, the form and the contact-type list. Contact-type changes are written to the
 * local store immediately. Saving validates with checkEmpty, copies the form into the firm and
 * calls saveFirm. FirmEditHttpCallback then stores the server's copy locally and posts a bus
 * event, and may also finish, move on to customer editing or transfer the firm's owner.
 */
package com.bellatro.tcrm.firm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.contacts.scenes.CompanyType;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.bellatro.tcrm.contacts.ui.FirmTypesActivity;
import com.bellatro.tcrm.firm.adapter.LinkmanTypeAdapter;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.ui.FirmChangeChooseActivity;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.ListViewInScrollView;
import com.bellatro.tcrm.views.mapadress.AddressResult;
import com.bellatro.tcrm.views.mapadress.MapAdressActivity;
import com.bellatro.tcrm.widget.BackEditFirmPop;
import com.bellatro.tcrm.widget.ChangeFirmPop;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class FirmEditActivity extends BaseActivity implements View.OnClickListener,
		ChangeFirmPop.ChangeFirmResponser, BackEditFirmPop.BackResponser {
	/**
	 * When true, the form is filled from the passed firm, the owner row is shown, and saveFirm
	 * receives false for its new-record flag (!isEdit).
	 */
	public final static String IS_EDIT = "is_edit";
	/**
	 * Controls both the choose-firm button and whether a duplicate-name error from the server
	 * opens ChooseFirmActivity.
	 */
	public static final String IS_SHOW_CHOOSE_FIRM = "is_show_choose_firm";
	private ContactsScene scene;
	private BizScene bizScene;
	private LinearLayout firmOwnerLl;
	private ListViewInScrollView linkmanTypeLv;
	private LinkmanTypeAdapter linkmanTypeAdapter;
	/**
	 * Backing list shared with LinkmanTypeAdapter; each add, edit or delete is also written
	 * through scene at once, not at save time.
	 */
	private List<FirmType> linkmanList = new ArrayList<FirmType>();
	private EditText firmNameEt, firmRemarkEt, firmDetailAddressEt;
	private EditText firmStatusEt;
	private EditText firmAddressEt;
	private EditText firmOwnerEt; // 负责人
	private List<Dict> dicts;
	/**
	 * Last map pick; stays null until REQUEST_ID_MAP returns, and while null the save keeps the
	 * firm's existing address and coordinates.
	 */
	private AddressResult ar;
	private Firm firm;
	private Button addBtn, chooseFirmBtn;
	private Context context;
	private boolean isEdit;
	private boolean isShowChooseFirm;
	private List<CompanyType> companyTypes;
	/**
	 * These codes tell child-activity results apart in onActivityResult, while REQUEST_SAVE_FIRM,
	 * REQUEST_SAVE_CUSTOMER and REQUEST_CHANGE_FIRM are used as FirmEditHttpCallback ids.
	 */
	private static final int REQUEST_SAVE_FIRM = 0;
	private static final int REQUEST_SAVE_CUSTOMER = 1;
	private static final int REQUEST_ID_MAP = 2;
	private static final int REQUEST_ID_ADD_LINKMAN_TYPE = 3;
	private static final int REQUEST_ID_EDIT_LINKMAN_TYPE = 4;
	private ImageView ownerArrowIv;
	private BizCard bizCard;
	private static final int REQUEST_ID_CUSTOMER_GROUP = 5;// 选择企业状态
	private static final int REQUEST_ID_CHOOSE_FIRM = 8;// 企业名称重复，跳转至选择企业页面
	private boolean isfromfirmlist;
	public static final String LINKMAN_TYPE = "linkman_type";
	private static final int CHOICE_MEMBER = 6;
	private MeScene meScene;
	private static final int REQUEST_CHANGE_FIRM = 7;
	/**
	 * Member id picked through ChangeFirmPop; when set and different from firm.uid, a successful
	 * save also sends changeFirm.
	 */
	private String changeMemberId;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_firm_edit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		companyTypes = new ArrayList<CompanyType>();
		scene = ContactsScene.getInstance(context);
		bizScene = new BizScene(context);
		meScene = new MeScene(context);
		// Supplied only when editing an existing firm; when it is absent, a new firm is built
		// below.
		firm = getIntent().getParcelableExtra("bellatro.intent.extra.CONTACT");
		bizCard = getIntent().getParcelableExtra("bellatro.intent.extra.BIZCARD_DATA");
		this.isEdit = getIntent().getBooleanExtra(IS_EDIT, false);
		isShowChooseFirm = getIntent().getBooleanExtra(IS_SHOW_CHOOSE_FIRM,
				false);
		isfromfirmlist = getIntent().getBooleanExtra("isfromfirmlist", false);
		if (firm != null) {
			// Contact types are read once here; afterwards this list and the local store are
			// updated together.
			linkmanList.addAll(scene.queryFirmTypeByFirmId(firm.id));
		} else {
			firm = new Firm();
			// A client-side UUID lets contact types added before the first save carry firm.id; the
			// success callback replaces firm.id with the id the server returns.
			firm.id = StringUtils.getUUID();
			firm.companyId = Account.getAccount(context).getCompanyId();
			firm.uid = Account.getAccount(context).getUid();
			firm.syncState = SyncState.Add.getRemark();
		}
		initView();
		// A business card pre-fills only the name; this must run after initView, which binds
		// firmNameEt.
		if (bizCard != null) {
			firmNameEt.setText(bizCard.getCompany());
		}
		// initData writes into the views bound by initView, so it must come after it.
		if (isEdit) {
			initData();
		}
	}

	private void initView() {
		// Picks one of three titles: edit when opened from the firm list, a different edit title
		// otherwise, or new.
		if (isEdit) {
			if (isfromfirmlist) {
				setHeaderTitle(R.string.firm_edit);
			} else {
				setHeaderTitle(R.string.company_edit);
			}
		} else {
			setHeaderTitle(R.string.company_new);
		}
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.save_button);
		firmNameEt = (EditText) findViewById(R.id.firm_name_et);
		firmStatusEt = (EditText) findViewById(R.id.firm_status_et);
		firmAddressEt = (EditText) findViewById(R.id.firm_address_et);
		firmDetailAddressEt = (EditText) findViewById(R.id.firm_detail_address_et);
		firmRemarkEt = (EditText) findViewById(R.id.firm_remark_et);
		firmOwnerEt = (EditText) findViewById(R.id.firm_owner_et);
		firmOwnerLl = (LinearLayout) findViewById(R.id.firm_owner_ll);
		ownerArrowIv = (ImageView) findViewById(R.id.owner_arrow_iv);
		addBtn = (Button) findViewById(R.id.add_btn);
		chooseFirmBtn = (Button) findViewById(R.id.choose_firm_btn);
		if (isShowChooseFirm) {
			chooseFirmBtn.setVisibility(View.VISIBLE);
		} else {
			chooseFirmBtn.setVisibility(View.GONE);
		}
		// The owner row appears only in edit mode, with its arrow hidden.
		if (isEdit) {
			firmOwnerLl.setVisibility(View.VISIBLE);
			ownerArrowIv.setVisibility(View.GONE);
		} else {
			firmOwnerLl.setVisibility(View.GONE);
		}
		linkmanTypeLv = (ListViewInScrollView) findViewById(R.id.linkman_type_lv);
		// onClick's del_btn and editText1 cases expect those views to carry their list position as
		// a tag.
		linkmanTypeAdapter = new LinkmanTypeAdapter(context, linkmanList, this,
				this);
		linkmanTypeLv.setAdapter(linkmanTypeAdapter);
		firmStatusEt.setOnClickListener(this);
		firmAddressEt.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		chooseFirmBtn.setOnClickListener(this);
	}

	private void initData() {
		if (firm != null) {
			dicts = meScene.queryDictByType(8);
			firmNameEt.setText(firm.getCompanyName());
			if (!TextUtils.isEmpty(firm.getFirmStatus())) {
				String names = "";
				// The status is a comma-separated list of company type ids; each is looked up
				// locally and unknown ids are skipped. For example, "a,b" with only "a" known
				// shows "NameA".
				String[] ids = firm.getFirmStatus().split(",");
				CompanyType ct;
				for (String string : ids) {
					ct = scene.queryItemCompanyTypeById(string);
					if (ct != null) {
						names += ct.getType_name() + ",";
						companyTypes.add(ct);
					}
				}
				// Dropping the trailing comma is guarded so that a list with no resolved id does
				// not call substring(0, -1).
				if (!TextUtils.isEmpty(names)) {
					firmStatusEt.setText(names.substring(0, names.length() - 1));
				}
			}
			firmAddressEt.setText(firm.getCompanyAddress());
			firmDetailAddressEt.setText(firm.getCompanyAddressDetail());
			firmRemarkEt.setText(firm.getRemark());
			// The owner name is taken from the local member whose id is firm.uid.
			firmOwnerEt
					.setText(scene.queryMemberById(firm.uid).getName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_firm_btn:
			Intent chooseFirmIntent = new Intent(context,
					ChooseFirmActivity.class);
			chooseFirmIntent.putExtra("IS_FROM_CARD", true);
			chooseFirmIntent
					.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizCard);
			startActivityForResult(chooseFirmIntent, REQUEST_ID_CHOOSE_FIRM);
			break;
		case R.id.firm_status_et:
			Intent intent = new Intent(context, FirmTypesActivity.class);
			// Passes the current comma-separated ids so the picker can preselect them; the answer
			// comes back as REQUEST_ID_CUSTOMER_GROUP.
			intent.putExtra("CHOOSED_COMPANY_TYPE", firm.getFirmStatus());
			startSlideUpActivityResult(intent, REQUEST_ID_CUSTOMER_GROUP);
			break;
		case R.id.firm_address_et:
			// Hides the keyboard before the map opens, using the focused view's window token.
			getHelper().getInputMethodManager().hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			Intent addressIntent = new Intent(context, MapAdressActivity.class);
			startActivityForResult(addressIntent, REQUEST_ID_MAP);
			break;
		case R.id.firm_owner_et:
			Intent ownerIntent = new JTIntent(context,
					FirmChangeChooseActivity.class);
			startActivityForResult(ownerIntent, CHOICE_MEMBER);
			break;
		case R.id.add_btn:
			Intent addLinkmanIntent = new Intent(context,
					LinkmanTypeEditActivity.class);
			addLinkmanIntent.putExtra("isEdit", false);
			// The whole list goes to the editor so it can reject duplicate names; the cast holds
			// because linkmanList is an ArrayList.
			addLinkmanIntent.putParcelableArrayListExtra(LINKMAN_TYPE,
					(ArrayList<? extends Parcelable>) linkmanList);
			startActivityForResult(addLinkmanIntent,
					REQUEST_ID_ADD_LINKMAN_TYPE);
			break;
		case R.id.del_btn:
			// Soft delete: the row is marked isdel=1 and updated in the local store, then dropped
			// from the list.
			int position = (Integer) v.getTag();
			FirmType ft = linkmanList.get(position);
			ft.setIsdel(1);
			scene.updateFirmType(ft);
			linkmanList.remove(position);
			linkmanTypeAdapter.notifyDataSetChanged();
			break;
		case R.id.editText1:
			// Here the position is read from the tag keyed by R.id.editText1, unlike the plain tag
			// read in del_btn.
			int position1 = (Integer) v.getTag(R.id.editText1);
			Intent editLinkmanIntent = new Intent(context,
					LinkmanTypeEditActivity.class);
			editLinkmanIntent.putExtra("isEdit", true);
			editLinkmanIntent.putParcelableArrayListExtra(LINKMAN_TYPE,
					(ArrayList<? extends Parcelable>) linkmanList);
			editLinkmanIntent.putExtra("position", position1);
			startActivityForResult(editLinkmanIntent,
					REQUEST_ID_EDIT_LINKMAN_TYPE);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CHOICE_MEMBER:
				List<Member> ms = data.getParcelableArrayListExtra("extra_member_array");
				Member mMember = null;
				// Only the first chosen member is used; if none came back, ChangeFirmPop receives
				// null.
				if (ms != null && ms.size() != 0) {
					mMember = ms.get(0);
				}
				new ChangeFirmPop(context, mMember, this).showPop();
				break;
			case REQUEST_ID_MAP:
				ar = (AddressResult) data.getSerializableExtra("select_address");
				// A place with a blank address is shown by its name instead; onHeaderRightClick
				// applies the same rule when saving.
				if (TextUtils.isEmpty(ar.getAddress().trim())) {
					firmAddressEt.setText(ar.getName());
				} else {
					firmAddressEt.setText(ar.getAddress());
				}

				break;
			case REQUEST_ID_ADD_LINKMAN_TYPE:
				FirmType type = data.getParcelableExtra("type");
				// The new type is tied to this firm, given a fresh UUID and inserted locally
				// before the list refreshes.
				type.setFirmId(firm.id);
				type.setId(StringUtils.getUUID());
				linkmanList.add(type);
				scene.addFirmType(type);
				linkmanTypeAdapter.notifyDataSetChanged();
				break;
			case REQUEST_ID_EDIT_LINKMAN_TYPE: {
				FirmType linkmanType = data.getParcelableExtra("type");
				// The editor echoes the position it was given; with -1 no list slot is replaced,
				// but the local record is still updated.
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					linkmanList.set(position, linkmanType);
				}
				int updated = scene.updateFirmType(linkmanType);
				Logger.e("tester", updated + "--");
				linkmanTypeAdapter.notifyDataSetChanged();

				break;
			}
			case REQUEST_ID_CUSTOMER_GROUP:
				// Rebuilds the shown names and the stored id string together. For example, types
				// (3, "A") and (7, "B") give "A,B" and "3,7". An empty list clears both, while a
				// null list changes nothing.
				List<CompanyType> list = data.getParcelableArrayListExtra("CHOOSED_COMPANY_TYPE");
				String ids = "";
				String names = "";
				if (list != null) {
					for (CompanyType companyType : list) {
						ids += companyType.getId() + ",";
						names += companyType.getType_name() + ",";
					}
					if (StringUtils.isNotEmpty(names)) {
						names = names.substring(0, names.length() - 1);
					}
					firmStatusEt.setText(names);
					if (StringUtils.isNotEmpty(ids)) {
						ids = ids.substring(0, ids.length() - 1);
					}
					firm.setFirmStatus(ids);
				}
				break;
			case REQUEST_ID_CHOOSE_FIRM:
				// A firm was chosen on the chooser, so this editor closes without saving.
				finish();
				break;
			}
		}
	}

	@Override
	protected void onHeaderRightClick() {
		super.onHeaderRightClick();
		if (checkEmpty()) {
			firm.setCompanyName(firmNameEt.getText().toString());
			firm.setCompanyAddressDetail(firmDetailAddressEt
					.getText().toString());
			// Address, coordinates, city and province are overwritten only when a map place was
			// picked on this screen.
			if (ar != null) {
				if (TextUtils.isEmpty(ar.getAddress().trim())) {
					firm.setCompanyAddress(ar.getName());
				} else {
					firm.setCompanyAddress(ar.getAddress());
				}
				firm.setLatitude("" + ar.getLat());
				firm.setLongitude("" + ar.getLon());
				firm.setCity(ar.getCity());
				firm.setProvince(ar.getProvince());
			}
			firm.setRemark(firmRemarkEt.getText().toString());
			// The contact types sent come from the local store, which already holds every change
			// made on this screen.
			firm.setCustomerTypeList(scene
					.queryAllFirmTypeByFirmId(firm.id));
			// The loading dialog shown next is dismissed in the callback's onFinish.
			scene.saveFirm(firm, !isEdit, new FirmEditHttpCallback(REQUEST_SAVE_FIRM));
			getHelper().showSimpleLoadDialog();
		}
	}

	/**
	 * Checks run in order and only the first failure is toasted: name required and at most 30
	 * chars, remark and detail address at most 100 each, and, in edit mode, an owner name.
	 */
	private boolean checkEmpty() {
		boolean result = false;
		if (TextUtils.isEmpty(firmNameEt.getText().toString())) {
			ToastUtil.makeText(context, R.string.toast_firm_name);
		} else if (firmNameEt.getText().toString().length()>30){
			ToastUtil.makeText(context, R.string.toast_firm_more_length);
		}  else if (firmRemarkEt.getText().toString().length()>100){
			ToastUtil.makeText(context, R.string.toast_remark_more_length);
		} else if (firmDetailAddressEt.getText().toString().length()>100){
			ToastUtil.makeText(context, R.string.toast_detail_address_more_length);
		} else if (isEdit && TextUtils.isEmpty(firmOwnerEt.getText().toString())) {
			ToastUtil.makeText(context, R.string.toast_firm_owner);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 企业更换负责人回调
	 */
	@Override
	public void change(Member m) {
		// Only records the choice and shows the name; the transfer is sent after a successful
		// save.
		changeMemberId = m.id;
		firmOwnerEt.setText(m.getFullName());
	}

	@Override
	public void onBackPressed() {
		// With a business card, back first shows BackEditFirmPop, whose back() callback finishes.
		if (bizCard != null) {
			new BackEditFirmPop(context, this).showPop();
		} else {
			finish();
		}
	}

	@Override
	public void back() {
		finish();
	}

	/**
	 * A new instance is made per request; the id passed to its constructor, not the framework's
	 * requestId, selects the success branch.
	 */
	class FirmEditHttpCallback extends BaseHttpCallBack {

		private int request;

		public FirmEditHttpCallback(int requestId) {
			super(context);
			request = requestId;
		}

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			super.onHttpSuccess(requestId, responseContent);
			// Of the failed responses, only the duplicate customer name error opens the chooser,
			// and only when IS_SHOW_CHOOSE_FIRM was set.
			if (!responseContent.isSuccess()) {
				if ("客户名已存在，请选择已有客户".equals(responseContent.getErrors().get(0)
						.getMessage()) && isShowChooseFirm) {
					Intent chooseFirmIntent = new Intent(context,
							ChooseFirmActivity.class);
					chooseFirmIntent.putExtra(
							"IS_FROM_CARD", true);
					chooseFirmIntent.putExtra("bellatro.intent.extra.BIZCARD_DATA",
							bizCard);
					startActivityForResult(chooseFirmIntent,
							REQUEST_ID_CHOOSE_FIRM);
				}
			} else {
				switch (request) {
				case REQUEST_SAVE_FIRM:
					HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
					// Takes id, create time and type list from the server's firm JSON, marks the
					// local firm Synced and stores it locally.
					Firm f = GsonUtil.json2obj(info.getData(), Firm.class);
					firm.id = f.id;
					firm.createTime = f.createTime;
					firm.syncState = SyncState.Synced.getRemark();
					firm.setTypeList(f.getTypeList());
					scene.saveToLocal(firm);
					// Edit and add post different bus events carrying the same firm object.
					if (isEdit) {
						BusEvent.Firm_Edit_Event.data = firm;
						NoteApplication.bus.post(BusEvent.Firm_Edit_Event);
					} else {
						BusEvent.Firm_Add_Event.data = firm;
						NoteApplication.bus.post(BusEvent.Firm_Add_Event);
					}
					ToastUtil.makeText(context, "保存成功！");
					if (isEdit) {
						Intent data = new Intent();
						data.putExtra("bellatro.intent.extra.CONTACT", firm);
						// When another owner was picked, the transfer request is sent and the
						// result is flagged finish=true; this screen then closes when
						// REQUEST_CHANGE_FIRM succeeds.
						if (!TextUtils.isEmpty(changeMemberId) && !changeMemberId.equals(firm.uid)) {
							scene.changeFirm(firm.id, changeMemberId, new FirmEditHttpCallback(REQUEST_CHANGE_FIRM));
							data.putExtra("finish", true);
						}
						setResult(Activity.RESULT_OK, data);
						// Finishes here only when no owner change was picked.
						if (TextUtils.isEmpty(changeMemberId)) {
							finish();
						}
					} else {
						// A new firm made from a business card leads straight into customer
						// editing with the new firm's id and name.
						if (bizCard != null) {
							Intent intent = new Intent(context,
									CustomerEditActivity.class);
							intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizCard);
							intent.putExtra("bellatro.intent.action.IS_DEIT", true);
							intent.putExtra("firmId", firm.id);
							intent.putExtra("firmName",
									firm.getCompanyName());
							startSlideActivityResult(intent,
									4);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
							finish();
						} else {
							finish();
						}
					}

					break;
				case REQUEST_SAVE_CUSTOMER:
					scene.addCustomerSuccess(responseContent);
					finish();
					break;
				case REQUEST_CHANGE_FIRM:
					// After the transfer, the firm, its customers and its business records are
					// deleted locally, and a delete event is posted.
					scene.delFirmById(firm.id);
					scene.delCustomerByFirmId(firm.id);
					bizScene.deleteBizByFirmId(firm.id);
					BusEvent.Firm_Delete_Event.data = firm;
					NoteApplication.bus.post(BusEvent.Firm_Delete_Event);
					finish();
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onFinish(int requestId) {
			super.onFinish(requestId);
			// Runs for each request and dismisses the loading dialog shown in onHeaderRightClick.
			getHelper().dismissSimpleLoadDialog();
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
			// Shows the first server error message.
			ToastUtil.makeText(context, responseContent.getErrors().get(0).getMessage());
		}
	}

}
