/*
 * Screen for writing one follow record. It takes the follow type, business id and check-in address
 * from the launching Intent and lets the user change the type through SelectFollowActivity. The
 * header save button checks the content, builds a FollowRecord for the current account and passes
 * it to BizScene.saveFollowRecord. Only when that call returns true is the record handed to
 * listeners through the shared bus event before the screen finishes with RESULT_OK; otherwise a
 * toast reports the failure and the screen stays open.
 */
package com.bellatro.tcrm.biz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.biz.scenes.FollowRecord;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;

/**
 * 填写一条跟进记录：跟进类型（来自业务详情的跟进类型弹窗，可在此改选）、内容，以及业务详情签到得到的地址。
 * The record is saved like the quick record of the detail screen (follow type 7, named after the
 * chosen type) and posted on Follow_Record_Bus_Event, which appends it to the detail's timeline.
 */
public class FollowTypeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * May be null when no type was passed, in which case the record is saved without a follow
	 * name.
	 */
	private Dict mFollow;
	private String mBusinessId;
	/**
	 * May be empty, in which case the address row is hidden and an empty address is saved.
	 */
	private String mAddress;

	private TextView mFollowTypeText;
	private EditText mContentEdit;

	@Override
	protected int getLayoutResource() {
		return R.layout.follow_type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mFollow = intent.getParcelableExtra(Constants.BIZ_FOLLOW);
		mBusinessId = intent.getStringExtra(Constants.BIZ_FOLLOW_BUSINESS_ID);
		mAddress = intent.getStringExtra(Constants.BIZ_FOLLOW_BUSINESS_ADDRESS);

		setHeaderTitle(R.string.biz_follow_title);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.save_button);

		mFollowTypeText = (TextView) findViewById(R.id.tv_follow_type);
		mContentEdit = (EditText) findViewById(R.id.et_follow_content);
		TextView addressText = (TextView) findViewById(R.id.tv_follow_address);
		mFollowTypeText.setOnClickListener(this);
		if (mFollow != null) {
			mFollowTypeText.setText(mFollow.getName());
		}
		// The address is only there after a check-in from the detail screen.
		if (TextUtils.isEmpty(mAddress)) {
			addressText.setVisibility(View.GONE);
		} else {
			addressText.setText(mAddress);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_follow_type) {
			// The pick comes back in onActivityResult under REQUEST_CODE_BIZ_FOLLOW.
			startSlideActivityResult(new Intent(this, SelectFollowActivity.class), Constants.REQUEST_CODE_BIZ_FOLLOW);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing extra keeps the type already shown.
		if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_CODE_BIZ_FOLLOW && data != null) {
			Dict follow = data.getParcelableExtra(JTIntent.EXTRA_BIZ_FOLLOW);
			if (follow != null) {
				mFollow = follow;
				mFollowTypeText.setText(mFollow.getName());
			}
		}
	}

	@Override
	protected void onHeaderRightClick() {
		// Trimmed, so content made only of spaces counts as empty and blocks the save.
		String content = mContentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.makeText(this, "请输入跟进记录内容");
			return;
		}
		Account account = Account.getAccount(this);
		FollowRecord followRecord = new FollowRecord();
		// A new UUID on each accepted save, so every successful tap of save makes a distinct
		// record.
		followRecord.id = StringUtils.getUUID();
		followRecord.uid = account.getUid();
		followRecord.companyId = account.getCompanyId();
		followRecord.syncState = SyncState.Add.getRemark();
		followRecord.setFollowType(7);
		if (mFollow != null) {
			followRecord.setFollowName(mFollow.getName());
		}
		followRecord.setBusinessId(mBusinessId);
		followRecord.setCreateUserId(account.getUid());
		followRecord.setCreateUserName(new MeScene(this).getUseryInfo().getName());
		followRecord.setRecordContent(content);
		followRecord.setAddress(mAddress);
		// Creation and update times are the same moment for a new record.
		followRecord.createTime = followRecord.updateTime = System.currentTimeMillis();
		// The callback is a plain BaseHttpCallBack; this screen decides only from the boolean that
		// saveFollowRecord returns.
		if (new BizScene(this).saveFollowRecord(followRecord, new BaseHttpCallBack(this))) {
			// The record rides in the shared event's data field, which is set just before posting
			// so listeners read this record.
			BusEvent.Follow_Record_Bus_Event.data = followRecord;
			NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
			setResult(RESULT_OK);
			finishWithSlide();
		} else {
			ToastUtil.makeText(this, "跟进记录保存失败");
		}
	}
}
