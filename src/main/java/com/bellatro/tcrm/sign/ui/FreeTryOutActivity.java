/*
 * Shows the sign-up screen: it takes a phone number and password, checks them locally, asks
 * RegisterScene to send a verification code, and on success opens RegistActivity with both values.
 * The agreement toggle decides whether submission is allowed, and the agreement text opens in a
 * web screen. The activity is registered on the application bus from onCreate to onDestroy. It
 * stays open behind RegistActivity and finishes itself when a registration-completed event
 * arrives.
 */
package com.bellatro.tcrm.sign.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.frame.WebContentActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.sign.scenes.RegisterScene;
import com.squareup.otto.Subscribe;

import java.util.List;

public class FreeTryOutActivity extends BaseActivity implements View.OnClickListener {

	private JTClearableEditText phoneNumber;
	private JTClearableEditText etPassword;
	private TextView tvProtrol;
	private Button tryoutBtn;
	private ImageView imgAgree;
	/**
	 * Created in onCreate after the views are bound and used only by getCode to request the
	 * verification code.
	 */
	private RegisterScene registerScene;
	/**
	 * 是否同意协议
	 */
	private boolean isAgree = true;

	@Override
	protected int getLayoutResource() {
		return R.layout.free_tryout;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate; Otto keeps a reference to each registered
		// subscriber, so skipping this would keep delivering events to a destroyed activity.
		NoteApplication.bus.unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		registerScene = new RegisterScene(this);
		// Registration comes last, so bus events can only arrive once the views and scene exist.
		NoteApplication.bus.register(this);
	}

	private void init() {
		phoneNumber = (JTClearableEditText) findViewById(R.id.phone_number);
		etPassword = (JTClearableEditText) findViewById(R.id.et_password);
		tvProtrol = (TextView) findViewById(R.id.tv_protrol);
		tryoutBtn = (Button) findViewById(R.id.tryout_btn);
		imgAgree = (ImageView) findViewById(R.id.img_agree);
		tryoutBtn.setOnClickListener(this);
		tvProtrol.setOnClickListener(this);
		imgAgree.setOnClickListener(this);
		setHeaderLeftButtonAsBack();
		setHeaderTitle(R.string.team_new_user_regist);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tryout_btn:
			// Checks run in a fixed order: agreement, then empty phone, then empty password, then
			// password format. Only the first failing check shows a toast, and the phone is
			// checked only for emptiness.
			if (isAgree) {
				if (phoneNumber.getText().toString().equals("")) {
					Toast.makeText(FreeTryOutActivity.this, getResources().getString(R.string.phone_emty), Toast.LENGTH_LONG)
							.show();
				} else {
					// The password must match the whole pattern, ASCII letters and digits only,
					// and be 6 to 16 characters long. For example, "abc12" fails on length,
					// "abc-123" fails on the hyphen, and "abc123" passes.
					if (etPassword.getText().toString().equals("")) {
						Toast.makeText(FreeTryOutActivity.this, getResources().getString(R.string.password_emty),
								Toast.LENGTH_LONG).show();
					} else if (etPassword.getText().toString().matches("[0-9A-Za-z]*")
							&& etPassword.getText().toString().length() <= 16 && etPassword.getText().toString().length() >= 6) {
						getCode();
					} else {
						Toast.makeText(FreeTryOutActivity.this, getResources().getString(R.string.password_error),
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(FreeTryOutActivity.this, getResources().getString(R.string.text_no_item), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.img_agree:
			// The flag and the icon are flipped together, so the image always shows the state the
			// submit check reads.
			if (isAgree) {
				isAgree = false;
				imgAgree.setImageResource(R.drawable.radio_no_select);
			} else {
				isAgree = true;
				imgAgree.setImageResource(R.drawable.radio_select);
			}
			break;
		case R.id.tv_protrol:
			// The proxy is used only to add the version to the agreement address built from its
			// base URL.
			JTHttpProxy proxy = new JTHttpProxy(FreeTryOutActivity.this);
			Intent intent = new Intent(FreeTryOutActivity.this, WebContentActivity.class);
			intent.putExtra("extra_labelTitle", getResources().getString(R.string.text_item));
			intent.putExtra("bellatro.intent.extra.WEB_VIEW_URL", proxy.addVersionUrl(JTHttpProxy.BASE_URL + "outside/user/agreement.htm"));
			startActivityWithSlide(intent);
			break;
		default:
			break;
		}
	}

	private void getCode() {
		// The phone and password are captured when the request is sent, so RegistActivity
		// receives the number the code was sent to.
		final String phone = phoneNumber.getText().toString();
		final String password = etPassword.getText().toString();
		// getRequestId returns the same id for every request, so the callbacks tell nothing apart
		// by id.
		registerScene.getVcode(phone, "0", new HttpCallback() {

			@Override
			public int getRequestId() {
				return 0;
			}

			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				// The activity is not finished here; it closes only on the bus event once
				// registration completes.
				if (responseContent.isSuccess()) {
					Toast.makeText(FreeTryOutActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
					Intent intentRe = new Intent(FreeTryOutActivity.this, RegistActivity.class);
					intentRe.putExtra("phone", phone);
					intentRe.putExtra("password", password);
					intentRe.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
					startActivity(intentRe);
				} else {
					// For a server-side rejection, only the first error's message is shown. A null
					// or empty error list shows nothing.
					List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
					if (errors != null && !errors.isEmpty()) {
						HttpResponseBaseInfo.Error error = errors.get(0);
						Toast.makeText(FreeTryOutActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
				// Any transport failure shows the same generic message, whatever the error.
				Toast.makeText(FreeTryOutActivity.this, "验证码获取失败,请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish(int requestId) {
			}

		});
	}

	@Subscribe
	public void onBusEvent(BusEvent event) {
		// The event is compared by reference, and isFinishing stops finish from being called on an
		// activity that is already closing.
		if (event == BusEvent.Register_Bus_Event) {// 注册成功的广播,关闭该activity
			if (!isFinishing()) {
				finish();
			}
		}
	}

}
