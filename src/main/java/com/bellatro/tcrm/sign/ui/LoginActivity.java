/*
 * Shows the login screen: the domain and account come prefilled from the stored Account, and the
 * input is checked by LoginScene. Login then runs as two chained requests. First the login call
 * runs, then, on success, the device's JPush registration id is sent through FrameScenes. Only
 * when that second call succeeds does the screen open MainActivity and finish. One callback class
 * handles both stages, telling them apart by a stage constant it holds, and one loading dialog
 * spans both. A long press on the logo opens a dialog that rewrites the static server base URLs.
 * The activity also closes itself on the registration bus event.
 */
package com.bellatro.tcrm.sign.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.frame.MainActivity;
import com.bellatro.tcrm.frame.scenes.FrameScenes;
import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.sign.scenes.LoginInfo;
import com.bellatro.tcrm.sign.scenes.LoginScene;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.ToastUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * LOGIN and JPUSH mark which stage a loginHttpCallBack instance handles. The stage is kept in
     * the callback because getRequestId returns 0 for both.
     */
    private static final int LOGIN = 0;
    private static final int JPUSH = 1;
    private TextView forgetPassword;
    private JTClearableEditText domainInput;
    private JTClearableEditText accountInput;
    private JTClearableEditText passwordInput;
    private Button loginBtn;
    private LoginScene mScene;
    private ActivityHelper mHelper;
    /**
     * Captured in login() and read later by the success callback, so edits to the field after
     * tapping login do not change the domain that is saved.
     */
    private String domain;
    private Context context;
    private String jPushId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mScene = new LoginScene(this);
        mHelper = getHelper();
        // Read once at creation and sent to the server only after a successful login.
        jPushId = JPushInterface.getRegistrationID(context);
        initView();
        NoteApplication.bus.register(this);
    }

    private InputMethodManager mImm;

    private void initView() {
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        domainInput = (JTClearableEditText) findViewById(R.id.company_domain);
        // Domain and account are prefilled from the stored account; the password always starts
        // empty.
        domainInput.setText(Account.getAccount(this).getDomain());
        accountInput = (JTClearableEditText) findViewById(R.id.account_input);
        accountInput.setText(Account.getAccount(this).getAccountName());
        passwordInput = (JTClearableEditText) findViewById(R.id.password_input);
        forgetPassword = (TextView) findViewById(R.id.forget_password);
        forgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPassword.setOnClickListener(this);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go key starts login, but returning true for every action means other
                // editor actions are consumed and do nothing.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                }
                return true;
            }

        });
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        mHomeLogo = (ImageView) findViewById(R.id.home_logo);
        mHomeLogo.setOnLongClickListener(longClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.forget_password:
                startActivity(new Intent(context, ForgetPasswordActivity.class));
                break;

            default:
                break;
        }
    }

    private void login() {
        domain = domainInput.getText().toString().trim();
        String account = accountInput.getText().toString().trim();
        // All three inputs are trimmed, so spaces at either end of the password are dropped before
        // validation.
        String password = passwordInput.getText().toString().trim();
        boolean validated = mScene.validate(domain, account, password);
        if (validated) {
            // The loading dialog stays open until the failure path or the JPush stage's onFinish
            // dismisses it.
            mHelper.showSimpleLoadDialog(R.string.signing);
            mScene.login(new LoginInfo(domain, account, password), new loginHttpCallBack(LOGIN));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives this only for touches no child view consumed. Lifting the finger
        // on such an area hides the keyboard when a text field has focus.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private View mHomeLogo;

    /**
     * 长按时显示切换IP地址的对话框
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            final AutoCompleteTextView editText = new AutoCompleteTextView(LoginActivity.this);
            editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The box starts with the current base URL, with the cursor placed at the end.
            editText.setText(BaseProxy.BASE_URL);
            editText.setSelection(BaseProxy.BASE_URL.length());

            List<String> ips = new ArrayList<String>();
            ips.add("http://192.168.254.10:8083/bnteam-service/");
            ips.add("http://app2.team.example/");
            
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this,
                    android.R.layout.simple_dropdown_item_1line, ips);
            // The adapter offers fixed suggestions while the box stays free text.
            editText.setAdapter(adapter);

            AlertDialog.Builder b = new AlertDialog.Builder(LoginActivity.this);
            b.setTitle("切换应用IP地址");
            b.setView(editText);
            b.setNegativeButton(R.string.cancel, ActivityHelper.ALERT_DIALOG_CANCEL_CLICK);
            b.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The trimmed text is stored as the base URL as is, and an empty entry is
                    // accepted too. The request template becomes base + "%s.json", so for base B,
                    // putting login in place of %s gives B followed by login.json.
                    String ip = editText.getText().toString().trim();
                    BaseProxy.BASE_URL = ip;
                    BaseProxy.BASE_SERVER_URL = BaseProxy.BASE_URL + "%s" + ".json";
                    // Images, documents and uploads are served by the same server.
                    QiniuUploadHelper.QINIU_URL = BaseProxy.BASE_IMAGE_URL = BaseProxy.BASE_WORD_URL = ImageManager.QN_HOST = ip;
                    Toast.makeText(LoginActivity.this, "切换地址成功！你现在可以登录测试了~", Toast.LENGTH_SHORT).show();
                }
            });
            // Back and outside touches are both disabled, so only the two buttons close the
            // dialog.
            b.setCancelable(false);
            AlertDialog mDialog = b.create();
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.login;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoteApplication.bus.unregister(this);
    }

    /**
     * Handles one stage of login, chosen by the constant given at construction. A new instance is
     * made for each request.
     */
    private class loginHttpCallBack implements HttpCallback {

        private int request;

        public loginHttpCallBack(int request) {
            this.request = request;
        }

        @Override
        public int getRequestId() {
            return 0;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            switch (request) {
                case LOGIN:
                    if (responseContent.isSuccess()) {
                        // The session is saved with the domain captured at tap time, and JPush
                        // registration then starts with a JPUSH-stage callback while the loading
                        // dialog stays up.
                        mScene.loginSuccess(responseContent, domain);
                        FrameScenes scene = new FrameScenes(context);
                        scene.regJPush(jPushId, new loginHttpCallBack(JPUSH));
                    } else {
                        // A server-side rejection reuses the failure path, so the first error
                        // message or a generic one is shown and the dialog is dismissed.
                        onHttpFailtrue(requestId, null, responseContent);
                    }
                    break;
                case JPUSH:
                    if (responseContent.isSuccess()) {
                        // MainActivity opens only after both the login and the JPush registration
                        // succeed.
                        startActivityWithSlide(new Intent(context, MainActivity.class));
                        finish();
                    } else {
                        // The session from loginSuccess stays stored, but the user remains on this
                        // screen; onFinish dismisses the dialog.
                        ToastUtil.makeText(context, "推送组件注册失败，请重试登陆！");
                    }
                    break;
            }

        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            // Only the login stage reports failures to the user. responseContent can be null here,
            // so the error list is read only when it exists.
            if (request == LOGIN) {
                List<HttpResponseBaseInfo.Error> errors = responseContent != null ? responseContent.getErrors() : null;
                if (errors != null && !errors.isEmpty()) {
                    HttpResponseBaseInfo.Error error1 = errors.get(0);
                    Toast.makeText(context, error1.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtil.makeText(context, "登录失败，请重试！");
                }
            }
            // This runs for both stages, so a failed JPush call still closes the dialog.
            mHelper.dismissSimpleLoadDialog();
        }

        @Override
        public void onFinish(int requestId) {
            // The login stage must not dismiss here, because on success the dialog has to stay up
            // while JPush registration runs.
            if (JPUSH == request) {
                mHelper.dismissSimpleLoadDialog();
            }
        }

    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Same closing rule as the sign-up screen: the event is compared by reference, and finish
        // is skipped if the activity is already closing.
        if (event == BusEvent.Register_Bus_Event) {// 注册成功的广播,关闭该activity
            if (!isFinishing()) {
                finish();
            }
        }
    }

}
