/*
 * Lets the user pick a new state for a business opportunity and returns the chosen state to the
 * caller. When opened from the edit screen (tag "BizEditActivity"), it only returns the selection.
 * Otherwise it saves the opportunity through BizScene, writes a follow record describing the state
 * change, posts it on the app bus and finishes. The activity is the HttpCallback for the
 * opportunity save, and the separate `callback` field handles the follow-record save.
 */
package com.bellatro.tcrm.biz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.StatusAdapter;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.FollowRecord;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class SelectBizStatusActivity extends BaseActivity implements HttpCallback {

	private ListView bizSatus;
	private List<BizState> mBizStates;
	private StatusAdapter adapter;
	/**
	 * The opportunity being edited; its state is overwritten on click before anything is saved.
	 */
	public Biz mBiz;

	private String tag;
	private BizScene mScene;
	private Member userInfo;
	private Account maccount;
	/**
	 * The state at launch, kept so a change can be detected and recorded as the follow record's
	 * source state.
	 */
	private int currentStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBizStates = AppConfig.getInstance(this).getBizStates();
		mBiz = (Biz) getIntent().getParcelableExtra("bellatro.intent.action.BIZ_STATUS");
		tag = getIntent().getStringExtra("bellatro.intent.extra.BIZ_EDIT_STATUS");
		currentStatus = mBiz.getBizState();
		// Marks only the list entry whose code equals the opportunity's current state as checked,
		// and clears the flag on all others.
		for (BizState b : mBizStates) {
			b.isCheck = false;
			if (b.getCode() == mBiz.getBizState()) {
				b.isCheck = true;
			}
		}
		mScene = new BizScene(this);
		MeScene meScene = new MeScene(this);
		userInfo = meScene.getUseryInfo();
		maccount = Account.getAccount(this);
		NoteApplication.bus.register(this);
		initView();
	}

	private void initView() {
		setHeaderTitle(R.string.biz_state);
		setHeaderLeftButtonAsBack();
		bizSatus = (ListView) findViewById(R.id.biz_satus);
		adapter = new StatusAdapter(this, mBizStates, mBiz.getBizState());
		bizSatus.setAdapter(adapter);
		bizSatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BizState item = (BizState) parent.getAdapter().getItem(position);
				Logger.e(tag, item + "------");
				if (item != null) {
					// The old state is recorded on the opportunity before the new code is set, so
					// the save can carry both.
					mBiz.setOldbizState(currentStatus);
					mBiz.setBizState(mBizStates.get(position).getCode());

					// In the edit-screen flow the selection is returned as a full BizState without
					// saving; the edit screen handles persistence.
					if (tag != null && tag.equals("BizEditActivity")) {
						Intent intent = getIntent();
						BizState bizState = mBizStates.get(position);
						intent.putExtra("bizState", bizState);
						setResult(RESULT_OK, intent);
						finishWithSlide();
					} else {
						getBizStatus();
					}
				}
			}
		});
	}

	protected void getBizStatus() {
		// Picking the same state skips the save and follow record, and just returns the unchanged
		// code.
		if (mBiz.getBizState() != currentStatus) {
			getHelper().showSimpleLoadDialog();
			// Only if saveBiz returns true is the result set and the follow record built; the
			// loading dialog is dismissed in either case.
			boolean success = mScene.saveBiz(mBiz, this, BizEditActivity.CreateType.UPDATE_FOR_SELF, null);
			if (success) {
				try {
					Intent intent = getIntent();
					BizState bizState = new BizState();
					bizState.setCode(mBiz.getBizState());
					intent.putExtra("bizState", bizState);
					setResult(RESULT_OK, intent);
					FollowRecord followRecord = new FollowRecord();
					followRecord.id = StringUtils.getUUID();
					followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_StateChange);
					followRecord.setBusinessId(mBiz.id);
					followRecord.setCreateUserId(maccount.getUid());
					followRecord.setCreateUserName(userInfo.getName());
					followRecord.setFollowName(getResources().getString(R.string.record_state_change));
					followRecord.createTime = System.currentTimeMillis();

					// The record content is JSON with destId and sourceId; sourceName and destName
					// are added only when the state codes exist in the configured state array.
					JSONObject js = new JSONObject();
					js.put("destId", mBiz.getBizState());
					js.put("sourceId", currentStatus);
					if (AppConfig.getInstance(this).getBizStateSparaseArray().get(currentStatus) != null) {
						js.put("sourceName", AppConfig.getInstance(this).getBizStateSparaseArray().get(currentStatus).getName());
					}
					if (AppConfig.getInstance(this).getBizStateSparaseArray().get(mBiz.getBizState()) != null) {
						js.put("destName", AppConfig.getInstance(this).getBizStateSparaseArray().get(mBiz.getBizState()).getName());
					}

					followRecord.setRecordContent(js.toString());
					mScene.saveFollowRecord(followRecord, callback);
					// The record is stored in the shared bus event object before posting, so
					// subscribers read it from BusEvent.Follow_Record_Bus_Event.data.
					BusEvent.Follow_Record_Bus_Event.data = followRecord;
					NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
					finishWithSlide();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			getHelper().dismissSimpleLoadDialog();
		} else {
			Intent intent = getIntent();
			BizState bizState = new BizState();
			bizState.setCode(mBiz.getBizState());
			intent.putExtra("bizState", bizState);
			setResult(RESULT_OK, intent);
			finishWithSlide();
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.select_status;
	}

	@Override
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
		if (responseContent.isSuccess()) {
			// A successful opportunity save is written back locally through the scene; a failed
			// response is routed to onHttpFailtrue.
			mScene.saveToRemoteResponse(responseContent, mBiz, BizEditActivity.CreateType.UPDATE_FOR_SELF);
		} else {
			onHttpFailtrue(requestId, null, responseContent);
		}
	}

	@Override
	public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
		if (!responseContent.isSuccess()) {
			// Only the first error is checked; "user.token.invalid" shows a toast, closes all
			// activities and signs out.
			HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
			String id = e.getMessgeId();
			if ("user.token.invalid".equals(id)) {
				Toast.makeText(this, R.string.account_has_been_registered, Toast.LENGTH_LONG).show();
				getNoteApplication().closeAllActivity();
				MeScene mMeScene = new MeScene(this);
				mMeScene.signOut(this);
			}
		}
	}

	@Override
	public void onFinish(int requestId) {

	}

	@Override
	public int getRequestId() {
		return 0;
	}

	/**
	 * Callback for the follow-record save: success does nothing, and failures use the same
	 * token-invalid handling as the activity.
	 */
	HttpCallback callback = new HttpCallback() {

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			if (responseContent.isSuccess()) {

			} else {
				onHttpFailtrue(requestId, null, responseContent);
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
			HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
			String id = e.getMessgeId();
			if ("user.token.invalid".equals(id)) {
				Toast.makeText(SelectBizStatusActivity.this, R.string.account_has_been_registered, Toast.LENGTH_LONG).show();
				getNoteApplication().closeAllActivity();
				MeScene mMeScene = new MeScene(SelectBizStatusActivity.this);
				mMeScene.signOut(SelectBizStatusActivity.this);
			}

		}

		@Override
		public void onFinish(int requestId) {
		}

		@Override
		public int getRequestId() {
			return 0;
		}

	};
}
