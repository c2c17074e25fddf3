/*
 * Shows a waiting screen while a callback call is requested through ECVoIPCallManager between the
 * "from" and "to" numbers passed in the intent, then finishes itself seven seconds after the
 * outcome is known. onCreate reads the extras and any stored call record for the called number to
 * fill the avatar and name, and starts the request only when the network is available. The
 * listener shows the result. On success it updates or inserts the local call record and saves the
 * phone through MakeCallUtil; on failure it sets a failure result and reinitialises the SDK core.
 * In both cases it posts a bus event carrying caller, called and code.
 */
package com.bellatro.tcrm.phonecall.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.phonecall.model.CallRecordModel;
import com.bellatro.tcrm.phonecall.scenes.CallRecordScene;
import com.bellatro.tcrm.phonecall.scenes.QueryNameTask;
import com.bellatro.tcrm.utils.HttpUtils;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MakeCallUtil;
import com.bellatro.tcrm.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * 打电话界面
 *
 */
public class CallWaitActivity extends BaseActivity implements View.OnClickListener {
	private TextView statusTv;
	private TextView phoneTv;
	private TextView nameTv;
	private String from,to,customerId;
	private Button hanguoBtn;
	private CircleImageView userIconCiv;
	private String userIconUrl;
	private String name;
	private String calledName;
	private DisplayImageOptions user_options;
	private Context context;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_call_wait;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must be set before initData, which passes context to CallRecordScene and Account.
		context = this;
		// initData must run before initView, which displays the userIconUrl and name it loads;
		// initView in turn must run before statusTv is used below.
		initData();
		initView();

		if (HttpUtils.isNetworkAvaiable(context)) {
			statusTv
					.setTextColor(getResources().getColor(R.color.text_light_green_color));
			statusTv.setText(R.string.call_wait_status_wait);
			// With this argument order, calledSerNum becomes the caller's own "from" number.
			makeCall(from, to ,to, from);
		} else {
			statusTv.setTextColor(getResources().getColor(R.color.red));
			statusTv.setText(R.string.call_wait_status_failed);
			// Without a network, no call is attempted and the failure text stays for the
			// seven-second close delay.
			close();
		}

	}

	private void initData() {
		from = getIntent().getStringExtra("from");
		to = getIntent().getStringExtra("to");
		customerId = getIntent().getStringExtra("customerId");
		// When no record exists for the number, userIconUrl and name stay null, so the name view
		// is empty and the image falls back to the stub drawable.
		CallRecordModel recordModel = CallRecordScene.getInstance(context).queryCallRecordByNum(to);
		if (recordModel != null) {
			userIconUrl = recordModel.getAvatar_url();
			name = recordModel.getCalled_name();
		}
	}

	private void initView() {
		// The same placeholder covers loading, an empty URI and a failed load, so the circle
		// always shows something.
		user_options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_photo)
				.showImageForEmptyUri(R.drawable.user_photo)
				.showImageOnFail(R.drawable.user_photo).cacheInMemory(true)
				.build();
		userIconCiv = (CircleImageView) findViewById(R.id.user_icon_civ);
		ImageLoader.getInstance().displayImage(
				BaseProxy.BASE_IMAGE_URL + userIconUrl, userIconCiv,
				user_options);

		nameTv = (TextView) findViewById(R.id.name_tv);
		nameTv.setText(name);
		phoneTv = (TextView) findViewById(R.id.phone_tv);
		phoneTv.setText(to);
		statusTv = (TextView) findViewById(R.id.status_tv);
		hanguoBtn = (Button) findViewById(R.id.hangup_btn);
		hanguoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.hangup_btn:
			// Hanging up finishes at once with a failure result, without waiting for the callback
			// listener.
			setResult(MakeCallUtil.MAKE_CALL_REQUEST_FAIL);
			finish();
			break;

		default:
			break;
		}

	}

	ECVoIPCallManager.OnMakeCallBackListener makeCallListener = new ECVoIPCallManager.OnMakeCallBackListener() {

		@Override
		public void onMakeCallback(ECError error, String caller, String called) {
			// Only error code 200 counts as success; every other code takes the failure branch.
			if (error.errorCode == 200) {
				Logger.e("kami", "make callback  [ REQUEST_SUCCESS ]");
				statusTv.setTextColor(getResources().getColor(
						R.color.text_light_green_color));
				statusTv.setText(R.string.call_wait_status_success);
				callRecordDb(caller, called);
				MakeCallUtil.savePhone(customerId, called, context);
			} else {
				setResult(MakeCallUtil.MAKE_CALL_REQUEST_FAIL);
				Logger.e("kami", "make callback error [" + error.errorCode
						+ " ,msg =" + error.toString() + " ]");
				Logger.d("kami", "onMakeCallback initSDKCore");
				MakeCallUtil.initSDKCore();
				statusTv.setTextColor(getResources().getColor(R.color.red));
				// A code missing from errorCodes yields null, which TextUtils.isEmpty treats like
				// an empty message, so the generic failure string is shown.
				String msg = MakeCallUtil.errorCodes.get(error.errorCode);
				if (TextUtils.isEmpty(msg)) {
					statusTv.setText(R.string.call_wait_status_failed);
				} else {
					statusTv.setText(msg);
				}
			}
			// Posted for both outcomes; the shared event object gets its bundle replaced before
			// each post.
			Bundle bundle = new Bundle();
			bundle.putString("caller", caller);
			bundle.putString("called", called);
			bundle.putInt("code", error.errorCode);
			BusEvent.Ccpcall_Bus_Event.setBundle(bundle);
			NoteApplication.bus.post(BusEvent.Ccpcall_Bus_Event);
			// The status text stays visible for seven seconds before the activity finishes.
			close();

		}
	};

	private void makeCall(String caller, String callerSerNum, String called,
			String calledSerNum) {
		try {
			// 发起回拨
			ECVoIPCallManager.CallBackEntity callBackEntity = new ECVoIPCallManager.CallBackEntity();
			callBackEntity.caller = caller;
			// The callerSerNum parameter is not read; the entity always gets this fixed string.
			callBackEntity.callerSerNum = "01000000000";
			callBackEntity.called = called;
			callBackEntity.calledSerNum = calledSerNum;
			ECVoIPCallManager callManager = ECDevice.getECVoIPCallManager();
			callManager.makeCallBack(callBackEntity, makeCallListener);
		} catch (Exception e) {
			statusTv.setText(R.string.call_wait_status_failed);
			close();
			Logger.e("kami", "makeCall e = " + e.getMessage());
		}

	}

	/**
	 * Updates an existing record or inserts a new one, starts QueryNameTask with {uid, called},
	 * and returns the stored called_name, or "" when there was no record. For example, a record
	 * with call_times 3 becomes 4 with the new start time; an unknown number is inserted with
	 * call_times 1.
	 */
	private String callRecordDb(String caller, String called) {
		Logger.d("kami", "from = " + caller + ", to = " + called);
		String name = "";
		String uid = Account.getAccount(context).getUid();
		CallRecordModel model = CallRecordScene.getInstance(context).queryCallRecordByNum(called);
		// Start time is stored as epoch milliseconds in string form.
		String start_time = System.currentTimeMillis() + "";
		if (model != null) {
			name = model.called_name;
			int call_times = model.getCall_times() + 1;
			CallRecordScene.getInstance(context).updateCallRecordStartTimeAndTimes(uid, called, start_time, call_times);
		} else {
			CallRecordModel newModel = new CallRecordModel();
			newModel.uid = uid;
			newModel.caller = caller;
			newModel.caller_name = Account.getAccount(context).getAccountName();
			newModel.called = called;
			newModel.start_time = start_time;
			newModel.call_times = 1;
			CallRecordScene.getInstance(context).insertCallRecord(newModel);
		}
		String[] list = new String[2];
		list[0] = uid;
		list[1] = called;
		new QueryNameTask().execute(list);
		return name;
	}

	/**
	 * Left empty so the back key cannot leave the screen; it closes only through hang-up or the
	 * delayed finish.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * 7秒后自动关闭界面
	 */
	private void close() {
		// The Handler binds to the calling thread's looper, and each call schedules its own
		// finish.
		Handler handler = new Handler();
		handler.postDelayed(new MyRunnable(), 7000); // 7秒后结束activity
	}

	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			finish();
		}

	}

}
