/*
 * Drives the first step of password recovery: the user enters a mobile number or email, requests a
 * code, then submits the code to fetch the matching accounts. Requesting a code disables its
 * button and starts SixtyThread. The thread posts a countdown to the handler each second, then a
 * final message that re-enables the button; a GET_CODE error reply sets isNoExist so the thread
 * stops early. Both requests go through LoginScene with a LoginHttpCallBack tagged GET_CODE or
 * SUBMIT. A successful submit opens ForgetPasswordDatailActivity with the parsed account list.
 */
package com.bellatro.tcrm.sign.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.graphics.Paint;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.sign.scenes.ForgetPasswordWapper;
import com.bellatro.tcrm.sign.scenes.LoginScene;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.utils.WordUtils;

/**
 * 找回密码界面
 * 
 */

public class ForgetPasswordActivity extends BaseActivity implements
		OnClickListener {

	// 获取验证码请求码
	private final static int GET_CODE = 0;
	// 提交请求码
	private final static int SUBMIT = 1;
	// 60秒重新发送计时
	private int sixty = 60;
	// 上下文环境
	private Context context;
	// 登录相关请求
	private LoginScene scene;
	// 手机号或邮箱输入框
	private EditText nameEt;
	// 验证码输入框
	private EditText codeEt;
	// 获取验证码按钮
	private Button getCodeBtn;
	// 提交按钮
	private Button submitBtn;
	// 忘记密码按钮
	private Button forgetPasswordBtn;
	// 计时线程
	private SixtyThread sixtyThread;

	// 是否中断计时
	private boolean isNoExist;

	/**
	 * The handler is created with the activity on its thread, so SixtyThread's messages update the
	 * button there. The request codes are reused as message kinds: GET_CODE carries the countdown
	 * text in obj, while SUBMIT restores the label and enables the button.
	 */
	@SuppressLint("HandlerLeak")
	// 为计时线程写的handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 秒数刷新
			case GET_CODE:
				getCodeBtn.setText(msg.obj.toString());
				break;
			// 计时完成
			case SUBMIT:
				getCodeBtn.setText(R.string.forget_password_get_code);
				getCodeBtn.setEnabled(true);
				break;
			}
		}
	};

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_forget_password;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		scene = new LoginScene(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		if (sixtyThread != null) {
			sixtyThread.interrupt();
		}
		// Clearing pending messages keeps queued countdown updates from reaching the button after
		// the activity is gone. Interrupting the thread makes its sleep throw, and the thread
		// returns without posting the final message.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		setHeaderTitle(R.string.forget_password_title);
		setHeaderLeftButtonAsBack();
		getCodeBtn = (Button) findViewById(R.id.get_code_btn);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		forgetPasswordBtn = (Button) findViewById(R.id.forget_password_btn);
		// setFlags replaces the paint's other flags with just the underline flag.
		forgetPasswordBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		getCodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		forgetPasswordBtn.setOnClickListener(this);
		nameEt = (EditText) findViewById(R.id.name_et);
		codeEt = (EditText) findViewById(R.id.code_et);
	}

	/**
	 * 显示联系客服弹窗
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Default);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		LayoutParams attributes = window.getAttributes();
		attributes.gravity = Gravity.BOTTOM;
		attributes.width = LayoutParams.MATCH_PARENT;
		attributes.height = LayoutParams.WRAP_CONTENT;
		// With gravity BOTTOM, this lifts the dialog 20 pixels above the bottom edge.
		attributes.y = 20;
		View view = LayoutInflater.from(this).inflate(R.layout.item_customer_service, null);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		final TextView tel = (TextView) view.findViewById(R.id.tel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call to the number shown in the dialog directly, rather
				// than opening the dialer.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel.getText()));
				startActivity(intent);
				
			}
		});
		
		window.setAttributes(attributes);
		dialog.setContentView(view, attributes);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.get_code_btn:
			if (StringUtils.isEmpty(nameEt.getText())) {
				ToastUtil
						.makeText(context, R.string.forget_password_toast_name);
			} else if (WordUtils.isMobile(nameEt.getText().toString())
					|| WordUtils.isEmail(nameEt.getText().toString())) {
				// The countdown starts before the request is sent, so the button stays locked even
				// if the request fails. Only an error in the reply stops the countdown early.
				getCodeBtn.setEnabled(false);
				isNoExist = false;
				sixtyThread = new SixtyThread();
				sixtyThread.start();
				scene.getCode(nameEt.getText().toString(), new LoginHttpCallBack(
						GET_CODE));
			} else {
				// Text that is neither a mobile number nor an email shows the same message as the
				// server's mobile-format error, entry 1, and sends nothing.
				ToastUtil.makeText(context,
						Constants.FORGET_PASSWORD_ERRORS[1]);
			}
			break;
		// 提交
		case R.id.submit_btn:
			if (StringUtils.isEmpty(nameEt.getText())) {
				ToastUtil
						.makeText(context, R.string.forget_password_toast_name);
			} else if (StringUtils.isEmpty(codeEt.getText())) {
				ToastUtil
						.makeText(context, R.string.forget_password_toast_code);
			} else {
				// The load dialog is closed by the callback's onFinish or onHttpFailtrue.
				getHelper().showSimpleLoadDialog();
				scene.getList(nameEt.getText().toString(), codeEt.getText()
						.toString(), new LoginHttpCallBack(SUBMIT));
			}
			break;
		// 联系客服
		case R.id.forget_password_btn:
			showDialog();
			break;
		}
	}

	/**
	 * 60秒计时线程
	 * 
	 */
	private class SixtyThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Counts from 60 down to 0 inclusive, so 61 countdown messages are posted about one
			// second apart before the final one.
			for (int i = sixty; i >= 0; i--) {
				//跳出计时
				if(isNoExist){
					isNoExist = false;
					break;
				}
				Message msg = handler.obtainMessage();
				msg.what = GET_CODE;
				msg.obj = i + "s\u540e\u91cd\u65b0\u53d1\u9001";
				msg.sendToTarget();
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Returning skips the final message, so an interrupt from onDestroy leaves the
					// button untouched.
					return;
				}
			}
			Message msg = handler.obtainMessage();
			msg.what = SUBMIT;
			msg.sendToTarget();
		}
	}

	/**
	 * 网络处理，common类
	 * 
	 */
	private class LoginHttpCallBack implements HttpCallback {

		private int request;

		public LoginHttpCallBack(int request) {
			super();
			this.request = request;
		}

		@Override
		public int getRequestId() {
			// The id is always 0; the callback tells its requests apart by the request field set
			// in the constructor.
			return 0;
		}

		@Override
		public void onFinish(int requestId) {
			getHelper().dismissSimpleLoadDialog();
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
			getHelper().dismissSimpleLoadDialog();
		}

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			HttpResponseStringInfo responseStringInfo = (HttpResponseStringInfo) responseContent;
			int position;
			switch (request) {
			// 获取验证码
			case GET_CODE:
				// For a code request, retCode 0 with errors means no code was sent. Any error
				// stops the countdown, and the first error's message picks an entry of
				// FORGET_PASSWORD_ERRORS. For example, "obtain.verifycode.outnumber" gives
				// position 2, while an unknown message stops the timer but shows no toast.
				if (responseStringInfo.getRetCode() == 0) {
					position = -1;
					if (responseStringInfo.getErrors() != null
							&& responseStringInfo.getErrors().size() != 0) {
						isNoExist = true;
						if ("account.not.exist".equals(responseStringInfo
								.getErrors().get(0).getMessage())) {
							position = 0;
						} else if ("mobile.format.incorrect".equals(responseStringInfo
								.getErrors().get(0).getMessage())) {
							position = 1;
						} else if ("obtain.verifycode.outnumber".equals(responseStringInfo
								.getErrors().get(0).getMessage())) {
							position = 2;
						}
					}
					if (position != -1) {
						ToastUtil.makeText(context,
								Constants.FORGET_PASSWORD_ERRORS[position]);
					}
				}
				break;
			// 提交
			case SUBMIT:
				// For submit, retCode 0 means the code was wrong. Code 1 means success: its data
				// is parsed into a ForgetPasswordWapper and passed on as "wapper". Other codes do
				// nothing.
				switch (responseStringInfo.getRetCode()) {
				// 失败
				case 0:
					ToastUtil.makeText(context,
							R.string.forget_password_toast_code_error);
					break;
				// 成功
				case 1:
					ForgetPasswordWapper wapper = GsonUtil.json2obj(
							responseStringInfo.getData(),
							ForgetPasswordWapper.class);
					Intent intent = new Intent(context,
							ForgetPasswordDatailActivity.class);
					intent.putExtra("wapper", wapper);
					startActivity(intent);
					break;
				}
				break;
			}
		}
	}
}
