/*
 * A single screen that views, creates or edits a contract, driven by the state field. onCreate
 * picks the contract's source: a new one built from the account and optional business, a parcelled
 * one from the intent, or one fetched from the server by id. showContract copies the contract into
 * Row views. Selection rows open picker activities, whose results update the contract in
 * onActivityResult. Free-text rows are read back by readInput before each redraw and before
 * saving. The header button either switches a viewed contract into edit mode or validates the
 * contract and sends it.
 */
package com.bellatro.tcrm.schedule.contract.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.constant.ContractConstant;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.ui.SelectContractRemindStatusActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.ChooseFirmActivity;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.schedule.contract.model.Attachment;
import com.bellatro.tcrm.schedule.contract.model.Contract;
import com.bellatro.tcrm.schedule.contract.scenes.ContractScenes;
import com.bellatro.tcrm.schedule.scenes.RemindManager;
import com.bellatro.tcrm.schedule.ui.SelectBizActivity;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.widget.timepicker.TimeListener;
import com.bellatro.tcrm.widget.timepicker.TimePickPop;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 合同详情、新建合同和编辑合同。
 * 由合同列表（查看CONTRACT_NOEDIT或新建CONTRACT_NEW）、公司详情（新建）和消息列表（extra_contract_id）进入。
 * 新建成功返回CONTRACT_NEW（即RESULT_OK），编辑成功返回CONTRACT_EDIT并带回合同和位置。
 * 保存成功的合同也存入本地合同表，以便到期提醒。
 */
public class ContractDetailActivity extends BaseActivity implements View.OnClickListener {

	public static final String CONTRACT_KEY = "contract_key";
	public static final String CONTRACT_POSITION = "contract_position";
	public static final String CONTRACT_STATE = "contract_state";

	/** 新建，也是新建成功的返回码 */
	public static final int CONTRACT_NEW = Activity.RESULT_OK;
	/** 编辑，也是编辑成功的返回码 */
	public static final int CONTRACT_EDIT = Activity.RESULT_FIRST_USER + 1;
	/** 仅查看 */
	public static final int CONTRACT_NOEDIT = Activity.RESULT_FIRST_USER + 2;

	public static final String EXTRA_CONTRACT_ID = "extra_contract_id";

	/**
	 * Request codes for the picker screens; each one has its own case in onActivityResult.
	 */
	private static final int REQUEST_BIZ = 1;
	private static final int REQUEST_FIRM = 2;
	private static final int REQUEST_END_DATE = 3;
	private static final int REQUEST_PAY_TYPE = 4;
	private static final int REQUEST_STATUS = 5;
	private static final int REQUEST_REMIND_STATUS = 6;

	private Context context;
	private ContractScenes contractScenes;
	private Contract contract;
	/**
	 * Holds CONTRACT_NEW, CONTRACT_EDIT or CONTRACT_NOEDIT, and moves from NOEDIT to EDIT when the
	 * header button is pressed with permission.
	 */
	private int state;
	/**
	 * List position from the caller; it is returned unchanged with an edited contract.
	 */
	private int position;
	/**
	 * When set, the contract is tied to this business. A new contract takes its business and
	 * company, and those two rows stay read-only.
	 */
	private Biz mBiz;
	/**
	 * When true, an editable screen lets only the status row change.
	 */
	private boolean mIsOnlyEditStatus;

	private Row nameRow;
	private Row moneyRow;
	private Row bizRow;
	private Row firmRow;
	private Row signDateRow;
	private Row endDateRow;
	private Row userRow;
	private Row clientRow;
	private Row payTypeRow;
	private Row statusRow;
	private Row remindRow;
	private Row attachRow;
	private Row remarkRow;

	/**
	 * Turns the day picker's "yyyy-MM-dd" text into milliseconds at midnight of that day in the
	 * default time zone.
	 */
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_contract_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		contractScenes = new ContractScenes(this);
		Intent intent = getIntent();
		// Without a state extra, the screen opens read-only.
		state = intent.getIntExtra(CONTRACT_STATE, CONTRACT_NOEDIT);
		position = intent.getIntExtra(CONTRACT_POSITION, 0);
		mBiz = intent.getParcelableExtra(ContractActivity.EXTRA_BIZ);
		mIsOnlyEditStatus = intent.getBooleanExtra(ContractActivity.EXTRA_IS_ONLY_EDIT_STATUS, false);
		// May be null; the branches below either replace it or load it.
		contract = intent.getParcelableExtra(CONTRACT_KEY);

		initView();

		// New mode wins: any contract in the intent is discarded for a freshly built one.
		if (state == CONTRACT_NEW) {
			contract = newContract();
			showContract();
		} else if (contract != null) {
			showContract();
		} else {
			// With neither new mode nor a parcelled contract, the contract is fetched by the id
			// from the intent; loadContract closes the screen if that id is empty.
			loadContract(intent.getStringExtra(EXTRA_CONTRACT_ID));
		}
	}

	private void initView() {
		setHeaderLeftButtonAsBack();
		nameRow = new Row(R.id.contract_name_item, R.string.contract_name, R.string.contract_name_hint, false);
		moneyRow = new Row(R.id.contract_money_item, R.string.contract_money, R.string.contract_money_hint, false);
		// The keyboard offers only decimal numbers, and onHeaderRightClick still checks that the
		// text parses as a double.
		moneyRow.value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		bizRow = new Row(R.id.contract_biz_item, R.string.contract_related_biz, R.string.contract_biz_hint, true);
		firmRow = new Row(R.id.contract_firm_item, R.string.contract_related_cus, R.string.contract_cus_hint, true);
		// A hint id of 0 means no hint; Row skips setHint for 0.
		signDateRow = new Row(R.id.contract_sign_date_item, R.string.contract_start_date, 0, true);
		endDateRow = new Row(R.id.contract_end_date_item, R.string.contract_end_date, R.string.contract_enddate_hint, true);
		userRow = new Row(R.id.contract_user_item, R.string.contract_user_name, 0, true);
		clientRow = new Row(R.id.contract_client_item, R.string.contract_client, R.string.contract_client_hint, false);
		payTypeRow = new Row(R.id.contract_paytype_item, R.string.contract_pay_type, R.string.contract_paytype_hint, true);
		statusRow = new Row(R.id.contract_status_item, R.string.contract_status, R.string.contract_status_hint, true);
		remindRow = new Row(R.id.contract_remind_item, R.string.contract_remind, R.string.contract_remind_hint, true);
		attachRow = new Row(R.id.contract_attach_item, R.string.contract_attach, 0, true);
		remarkRow = new Row(R.id.contract_remark_item, R.string.remark, 0, false);
		// updateHeader runs only after every row exists, because it sets each row's editability.
		updateHeader();
	}

	/**
	 * 标题、右上角按钮和各项是否可编辑随状态变化
	 */
	private void updateHeader() {
		if (state == CONTRACT_NEW) {
			setHeaderTitle(R.string.contract_new);
			setHeaderRightButton(R.string.save_button);
		} else if (state == CONTRACT_EDIT) {
			setHeaderTitle(R.string.contract_edit);
			setHeaderRightButton(R.string.save_button);
		} else {
			setHeaderTitle(R.string.contract_detail);
			setHeaderRightButton(R.string.contract_edit);
		}
		// editable covers both new and edit modes, while full also excludes status-only mode. For
		// example, edit mode with mIsOnlyEditStatus gives editable true and full false, so only
		// statusRow opens its picker.
		boolean editable = state != CONTRACT_NOEDIT;
		boolean full = editable && !mIsOnlyEditStatus;
		nameRow.setEditable(full);
		moneyRow.setEditable(full);
		// When mBiz is present, the business and company come from it and cannot be changed.
		bizRow.setEditable(full && mBiz == null);
		firmRow.setEditable(full && mBiz == null);
		signDateRow.setEditable(full);
		endDateRow.setEditable(full);
		// The signing user is set from the account at creation and is never editable here.
		userRow.setEditable(false);
		clientRow.setEditable(full);
		payTypeRow.setEditable(full);
		statusRow.setEditable(editable);
		remindRow.setEditable(full);
		remarkRow.setEditable(full);
		// 附件只查看
		attachRow.value.setOnClickListener(this);
	}

	private Contract newContract() {
		Contract c = new Contract();
		Account account = Account.getAccount(context);
		c.setUid(account.getUid());
		c.setCompanyId(account.getCompanyId());
		// The signing name prefers the member's full name and falls back to the account name when
		// no local member matches the uid.
		Member me = ContactsScene.getInstance(context).queryMemberById(account.getUid());
		c.setSignUserName(me != null ? me.getFullName() : account.getName());
		c.setCreateTime(System.currentTimeMillis());
		// New contracts start as not executed.
		c.setContractStatus(ContractConstant.contract_no_execute);
		if (mBiz != null) {
			c.setBizId(mBiz.id);
			c.setBizName(mBiz.getName());
			c.setFirmId(mBiz.getFirmId());
			c.setFirmName(mBiz.getFirmName());
		}
		return c;
	}

	private void loadContract(String contractId) {
		// No id means there is nothing to show, so the screen closes at once.
		if (TextUtils.isEmpty(contractId)) {
			finish();
			return;
		}
		getHelper().showSimpleLoadDialog();
		contractScenes.getContractDetailById(contractId, new BaseHttpCallBack(context) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				// Only a retCode of 1 with data fills the screen. Any other response leaves
				// contract null, so clicks and the header button do nothing.
				if (info.getRetCode() == 1 && info.getData() != null) {
					contract = GsonUtil.json2obj(info.getData(), Contract.class);
					if (contract != null) {
						showContract();
					}
				}
			}

			@Override
			public void onFinish(int requestId) {
				getHelper().dismissSimpleLoadDialog();
			}
		});
	}

	private void showContract() {
		nameRow.value.setText(contract.getContractName());
		moneyRow.value.setText(contract.getContractMoney());
		bizRow.value.setText(contract.getBizName());
		firmRow.value.setText(contract.getFirmName());
		// A date of 0 or less means unset and shows as an empty field.
		signDateRow.value.setText(contract.getSignDate() > 0 ? DateUtil.getStringDateShort(contract.getSignDate()) : "");
		endDateRow.value.setText(contract.getSignEndDate() > 0 ? DateUtil.getStringDateShort(contract.getSignEndDate()) : "");
		userRow.value.setText(contract.getSignUserName());
		clientRow.value.setText(contract.getClientSigner());
		int payMethod = contract.getPayMethod();
		// payMethod indexes Contract.payType; a value outside that array, such as -1, leaves the
		// field empty.
		payTypeRow.value.setText(payMethod >= 0 && payMethod < Contract.payType.length ? getString(Contract.payType[payMethod]) : "");
		statusRow.value.setText(contract.getContractStatusText());
		remindRow.value.setText(getBizStateName(contract.getContractRemindStatus()));
		List<Attachment> attachs = contract.getContractAttchs();
		// A null attachment list shows as 0.
		attachRow.value.setText(attachs != null ? attachs.size() + "" : "0");
		remarkRow.value.setText(contract.getRemark());
	}

	/**
	 * Linear search of the configured business states for the code; a missing list or no match
	 * gives an empty name.
	 */
	private String getBizStateName(int code) {
		List<BizState> states = AppConfig.getInstance(context).getBizStates();
		if (states != null) {
			for (BizState s : states) {
				if (s.getCode() == code) {
					return s.getName();
				}
			}
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		// Ignores clicks while there is no contract, for example while it is still loading.
		if (contract == null) {
			return;
		}
		Intent intent;
		if (v == bizRow.value) {
			intent = new Intent(context, SelectBizActivity.class);
			ArrayList<String> ids = new ArrayList<String>();
			// The current business id, if any, is passed as the preselection.
			if (contract.getBizId() != null) {
				ids.add(contract.getBizId());
			}
			intent.putStringArrayListExtra(SelectBizActivity.EXTRA_SELECT_BIZ_IDS, ids);
			startSlideActivityResult(intent, REQUEST_BIZ);
		} else if (v == firmRow.value) {
			startSlideActivityResult(new Intent(context, ChooseFirmActivity.class), REQUEST_FIRM);
		} else if (v == signDateRow.value) {
			new TimePickPop(this, new TimeListener() {
				@Override
				public void onShowTime(String time) {
					try {
						// Only the signing date changes; the field text is set directly instead of
						// through showContract, so typed text in other rows stays as it is.
						contract.setSignDate(dayFormat.parse(time).getTime());
						signDateRow.value.setText(time);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void showDate(int year, int month, int day) {
				}
			}, TimePickPop.Day).show();
		} else if (v == endDateRow.value) {
			intent = new Intent(context, ContractEndDateActivity.class);
			// The end-date screen starts with an end date switched on when one is already set or
			// when the contract is new.
			intent.putExtra(ContractEndDateActivity.HASENDLINE, contract.getSignEndDate() > 0 || state == CONTRACT_NEW);
			intent.putExtra(ContractEndDateActivity.FINISHTIME, contract.getSignEndDate());
			intent.putExtra(ContractEndDateActivity.REMINDTIME, contract.getRemindTime());
			// Passes the signing date as LIMITDATE, or the current time when no signing date is
			// set.
			intent.putExtra(ContractEndDateActivity.LIMITDATE, contract.getSignDate() > 0 ? contract.getSignDate() : System.currentTimeMillis());
			startSlideActivityResult(intent, REQUEST_END_DATE);
		} else if (v == payTypeRow.value) {
			intent = new Intent(context, ContractPayTypeActivity.class);
			intent.putExtra(ContractPayTypeActivity.PAYTYPE, contract.getPayMethod());
			startSlideActivityResult(intent, REQUEST_PAY_TYPE);
		} else if (v == statusRow.value) {
			intent = new Intent(context, ContractStatusActivity.class);
			intent.putExtra(ContractStatusActivity.EXTRA_STATUS, contract.getContractStatus());
			startSlideActivityResult(intent, REQUEST_STATUS);
		} else if (v == remindRow.value) {
			startSlideActivityResult(new Intent(context, SelectContractRemindStatusActivity.class), REQUEST_REMIND_STATUS);
		} else if (v == attachRow.value) {
			intent = new Intent(context, ContractAttachActivity.class);
			// The attachments are copied into a new ArrayList, which putParcelableArrayListExtra
			// requires.
			intent.putParcelableArrayListExtra(ContractAttachActivity.ATTACH, new ArrayList<Attachment>(contract.getContractAttchs()));
			// Started without a request code because attachments are only viewed and no result is
			// read back.
			startActivityWithSlide(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, missing result data or no contract leaves everything unchanged.
		if (resultCode != RESULT_OK || data == null || contract == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_BIZ:
			ArrayList<String> ids = data.getStringArrayListExtra(SelectBizActivity.EXTRA_SELECT_BIZ_IDS);
			// Only the first returned id is used; an empty or missing list clears the business.
			if (ids != null && !ids.isEmpty()) {
				Biz biz = new BizScene(context).queryBizById(ids.get(0));
				contract.setBizId(ids.get(0));
				if (biz != null) {
					contract.setBizName(biz.getName());
					// A chosen business fills in the company only when none is set yet, so an
					// existing company choice is kept.
					if (TextUtils.isEmpty(contract.getFirmId())) {
						contract.setFirmId(biz.getFirmId());
						contract.setFirmName(biz.getFirmName());
					}
				}
			} else {
				contract.setBizId(null);
				contract.setBizName(null);
			}
			break;
		case REQUEST_FIRM:
			Firm firm = data.getParcelableExtra("firm");
			if (firm != null) {
				contract.setFirmId(firm.id);
				contract.setFirmName(firm.getCompanyName());
			}
			break;
		case REQUEST_END_DATE:
			// The default of true means a result without this flag is read as having an end date.
			if (data.getBooleanExtra(ContractEndDateActivity.HASENDLINE, true)) {
				contract.setSignEndDate(data.getLongExtra(ContractEndDateActivity.FINISHTIME, 0));
				contract.setRemindTime(data.getLongExtra(ContractEndDateActivity.REMINDTIME, 0));
			} else {
				// Removing the end date also clears the remind time.
				contract.setSignEndDate(0);
				contract.setRemindTime(0);
			}
			break;
		case REQUEST_PAY_TYPE:
			// If the extra is missing, the default argument keeps the current value; the status
			// and remind cases below do the same.
			contract.setPayMethod(data.getIntExtra(ContractPayTypeActivity.PAYTYPE, contract.getPayMethod()));
			break;
		case REQUEST_STATUS:
			contract.setContractStatus(data.getIntExtra(ContractStatusActivity.EXTRA_STATUS, contract.getContractStatus()));
			break;
		case REQUEST_REMIND_STATUS:
			contract.setContractRemindStatus(data.getIntExtra(SelectContractRemindStatusActivity.EXTRA_INT_BIZ_CODE, contract.getContractRemindStatus()));
			break;
		default:
			break;
		}
		// 输入框中未保存的内容先写回再刷新
		readInput();
		// showContract rewrites the text fields from contract, so readInput above must run first
		// or typed but unsaved text would be lost.
		showContract();
	}

	/**
	 * Copies the four free-text fields into contract, trimmed. Selection values are stored in
	 * contract when they are chosen, so they are not read back here.
	 */
	private void readInput() {
		contract.setContractName(nameRow.value.getText().toString().trim());
		contract.setContractMoney(moneyRow.value.getText().toString().trim());
		contract.setClientSigner(clientRow.value.getText().toString().trim());
		contract.setRemark(remarkRow.value.getText().toString().trim());
	}

	@Override
	protected void onHeaderRightClick() {
		if (contract == null) {
			return;
		}
		// In view mode, the button only switches to edit mode after the permission check, and
		// nothing is sent.
		if (state == CONTRACT_NOEDIT) {
			if (PermissionFunc.hasContractEditPermission(true)) {
				state = CONTRACT_EDIT;
				updateHeader();
			}
			return;
		}
		readInput();
		// The name is required. The money may be empty but must otherwise parse as a double, e.g.
		// "12.5" passes and "12,5" is rejected.
		if (StringUtils.isEmpty(contract.getContractName())) {
			ToastUtil.makeText(context, R.string.contract_name_check_empty);
			return;
		}
		if (StringUtils.isNotEmpty(contract.getContractMoney())) {
			try {
				Double.parseDouble(contract.getContractMoney());
			} catch (NumberFormatException e) {
				ToastUtil.makeText(context, R.string.contract_money_check);
				return;
			}
		}
		getHelper().hideSoftInput(nameRow.value);
		getHelper().showSimpleLoadDialog();
		BaseHttpCallBack callBack = new BaseHttpCallBack(context) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				// A retCode other than 1 keeps the screen open with the entered data.
				if (responseContent.getRetCode() != 1) {
					return;
				}
				// 存入本地合同表，并按最近的提醒时间设置提醒
				contractScenes.createOrUpdateContract(contract);
				RemindManager.remindEventAtTimeContract(context);
				// A new contract returns RESULT_OK with no data. An edit returns CONTRACT_EDIT
				// with the contract and its original list position.
				if (state == CONTRACT_NEW) {
					setResult(CONTRACT_NEW);
				} else {
					Intent data = new Intent();
					data.putExtra(CONTRACT_KEY, contract);
					data.putExtra(CONTRACT_POSITION, position);
					setResult(CONTRACT_EDIT, data);
				}
				finish();
			}

			@Override
			public void onFinish(int requestId) {
				getHelper().dismissSimpleLoadDialog();
			}
		};
		if (state == CONTRACT_NEW) {
			// A new contract gets its id on the client before the create request.
			contract.setId(StringUtils.getUUID());
			contractScenes.createNewContract(contract, callBack);
		} else {
			contractScenes.updateContract(contract, callBack);
		}
	}

	/**
	 * 一行：标题、内容和箭头（item_contract_detail）。选择项的内容不可输入，点击打开选择页。
	 */
	private class Row {
		final TextView title;
		final EditText value;
		final ImageView arrow;
		final boolean isChoose;

		/**
		 * Finds the title, input and arrow inside the view with the given id. Selection rows
		 * cannot take focus, so a tap opens a picker instead of the keyboard.
		 */
		Row(int id, int titleRes, int hintRes, boolean isChoose) {
			View view = findViewById(id);
			title = (TextView) view.findViewById(R.id.contract_title_tv);
			value = (EditText) view.findViewById(R.id.contract_value_et);
			arrow = (ImageView) view.findViewById(R.id.imageView1);
			this.isChoose = isChoose;
			title.setText(titleRes);
			if (hintRes != 0) {
				value.setHint(hintRes);
			}
			if (isChoose) {
				value.setFocusable(false);
				value.setFocusableInTouchMode(false);
			}
		}

		/**
		 * Selection rows gain or lose the click listener, while text rows are enabled or disabled.
		 * The arrow shows only on editable selection rows.
		 */
		void setEditable(boolean editable) {
			if (isChoose) {
				value.setOnClickListener(editable ? ContractDetailActivity.this : null);
				value.setClickable(editable);
			} else {
				value.setEnabled(editable);
			}
			arrow.setVisibility(editable && isChoose ? View.VISIBLE : View.GONE);
		}
	}
}
