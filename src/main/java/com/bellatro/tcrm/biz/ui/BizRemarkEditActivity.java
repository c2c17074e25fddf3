/*
 * Creates a new note for a business record or edits an existing one. init chooses the mode from
 * whether a remark extra was passed. With none it builds a fresh BizRemark with a new id, owner,
 * company, equal create and update times and the add sync state, linked to the passed Biz.
 * Otherwise it stamps an update time and the update state and loads the text. Saving checks that
 * the text is not empty, copies it into the remark and hands it to BizScene with this activity as
 * HTTP callback, closing the screen only when that call returns true.
 */
package com.bellatro.tcrm.biz.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizRemark;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.utils.StringUtils;

public class BizRemarkEditActivity extends BaseActivity implements HttpCallback {

	private static final String TAG = BizRemarkEditActivity.class.getSimpleName();
	
	public static final String EXTRA_BIZ_REMARK_DATA = "extra_biz_remark_data";
	public static final String EXTRA_BIZ_DATA = "extra_biz_data";
	
	private Account mAccount;

	private BizScene mBizScene;
	Biz mBiz;
	private BizRemark mBizRemark;

	private EditText mRemarkEditText;
	
	/**
	 * Set once in init and used both for the save call and to decide whether an HTTP success is
	 * forwarded.
	 */
	private boolean isNew;
	
	@Override
	protected int getLayoutResource() {
		return R.layout.biz_remark_edit;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRemarkEditText = (EditText) findViewById(R.id.biz_remark_content);
		init();

		setHeaderTitle(R.string.new_biz_remark);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.save_button);
	}
		
	private void init() {
		mBizScene = new BizScene(this);
		mAccount = Account.getAccount(this);
		mBizRemark = (BizRemark) getIntent().getParcelableExtra(EXTRA_BIZ_REMARK_DATA);
		mBiz = (Biz) getIntent().getParcelableExtra(EXTRA_BIZ_DATA);
		if (mBizRemark == null) {
			isNew = true;
			mBizRemark = new BizRemark();
			mBizRemark.id = StringUtils.getUUID();
			mBizRemark.uid = mAccount.getUid();
			mBizRemark.companyId = mAccount.getCompanyId();
			// One clock read is assigned to both fields, so a new remark starts with equal create
			// and update times.
			mBizRemark.updateTime = mBizRemark.createTime = System
					.currentTimeMillis();
			mBizRemark.syncState = SyncState.Add.getRemark();
			mBizRemark.setBiz(mBiz);
		} else {
			isNew = false;
			mBizRemark.updateTime = System.currentTimeMillis();
			mBizRemark.syncState = SyncState.Update.getRemark();
			mRemarkEditText.setText(mBizRemark.getRemark());
			// Places the cursor after the loaded text, for example at 12 for a 12-character note.
			mRemarkEditText.setSelection(mBizRemark.getRemark().length());
		}
	}
	
	@Override
	protected void onHeaderRightClick() {
		save();
	}
	
	public void save() {
		if (validate()) {
			// A false return keeps the screen open with an error toast, so the user can retry.
			boolean result = mBizScene.saveBizRemark(mBizRemark, this, isNew);
			if (result) {
				finishWithSlide();
			} else {
				Toast.makeText(this, "保存业务备注失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private boolean validate() {
		boolean isValidate = false;

		final String remark = mRemarkEditText.getText().toString();

		// 备注内容
		if (TextUtils.isEmpty(remark)) {
			Toast.makeText(this, R.string.input_remark_hint, Toast.LENGTH_SHORT)
					.show();
		} else {
			isValidate = true;
			mBizRemark.setRemark(remark);
		}
		return isValidate;
	}
	
	@Override
	public void onHttpSuccess(int requestId,
			HttpResponseBaseInfo responseContent) {
		// Only the creation of a new remark passes the server response on to BizScene; updates
		// ignore it.
		if (isNew) {
			mBizScene.saveBizRemardkSuccess(responseContent);
		}
	}

	@Override
	public void onHttpFailtrue(int requestId, Throwable error,
			HttpResponseBaseInfo responseContent) {
		
	}

	@Override
	public void onFinish(int requestId) {
		
	}

	@Override
	public int getRequestId() {
		return 0;
	}
}
