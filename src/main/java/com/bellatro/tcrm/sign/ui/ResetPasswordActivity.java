/*
 * Lets a user set a new password after the forgot-password steps, then signs in with it. The
 * ForgetPasswordInfo from the launching Intent supplies the id for the reset and the company
 * domain and account for the login. Requests chain through one callback class whose request
 * constant selects the stage. A successful reset starts the login, and a successful login opens
 * MainActivity, registers the push registration id and closes this screen. A load dialog shown
 * before the reset stays up through the login and is closed once the flow ends.
 */
package com.bellatro.tcrm.sign.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.frame.MainActivity;
import com.bellatro.tcrm.frame.scenes.FrameScenes;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.sign.scenes.ForgetPasswordInfo;
import com.bellatro.tcrm.sign.scenes.LoginInfo;
import com.bellatro.tcrm.sign.scenes.LoginScene;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;

import java.util.List;

/**
 * <p/>
 * 忘记密码-新密码重置
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stage tags given to ResetPasswordHttpCallBack; each callback instance keeps one and branches
     * on it in every method.
     */
    private static final int RESET_PASSWORD = 0;
    private static final int LOGIN =1;
    private static final int JPUSH = 2;

    private Context context;
    private EditText newPasswordEt;
    private EditText surePasswordEt;
    private Button submitBtn;
    private ForgetPasswordInfo info;
    private LoginScene scene;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_forget_password_reset_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        scene = new LoginScene(this);
        // info carries the id used by the reset and the company domain and account used by the
        // login that follows.
        info = (ForgetPasswordInfo) getIntent().getSerializableExtra("info");
        initView();
    }

    private void initView() {
        setHeaderTitle(R.string.forget_password_title);
        setHeaderLeftButtonAsBack();
        newPasswordEt = (EditText) findViewById(R.id.new_password_et);
        surePasswordEt = (EditText) findViewById(R.id.sure_new_password_et);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                // Checks run in order: empty, mismatch with the confirmation field, then only
                // ASCII letters and digits with length 6 to 16; for example "abc12" fails on
                // length and "abc_1234" on the character set.
                if(StringUtils.isEmpty(newPasswordEt.getText())){
                    ToastUtil.makeText(context, R.string.reset_password_toast_new_password_empty);
                }else if(!newPasswordEt.getText().toString().equals(surePasswordEt.getText().toString())){
                    ToastUtil.makeText(context, R.string.reset_password_toast_new_password_diff);
                }else if(!newPasswordEt.getText().toString().matches("[0-9A-Za-z]*") ||newPasswordEt.getText().toString().length()>16 ||newPasswordEt.getText().toString().length()<6){
                    Toast.makeText(this,getResources().getString(R.string.password_error),Toast.LENGTH_LONG).show();
                }else{
                    // The dialog opened here is not closed by a successful reset; it stays up
                    // until the login stage ends.
                    getHelper().showSimpleLoadDialog();
                    scene.resetPassword(info.getId(), newPasswordEt.getText().toString(), new ResetPasswordHttpCallBack(RESET_PASSWORD));
                }
                break;
        }
    }

    private class ResetPasswordHttpCallBack implements HttpCallback {

        private int request;

        public ResetPasswordHttpCallBack(int request) {
            this.request = request;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            // Every stage goes through this cast before the switch, so each response passed to
            // this callback must be an HttpResponseStringInfo.
            HttpResponseStringInfo mInfo = (HttpResponseStringInfo) responseContent;
            switch (request) {
                case RESET_PASSWORD:
                    // Return code 0 and any code other than 1 end the flow with their own toasts;
                    // only 1 continues to the login.
                    if (mInfo.getRetCode() == 0) {
                        getHelper().dismissSimpleLoadDialog();
                        ToastUtil.makeText(context, R.string.reset_password_toast_same);
                    } else if(mInfo.getRetCode() == 1){
                        ToastUtil.makeText(context, R.string.reset_password_toast_success);
                        // The login uses the password currently in the new-password field.
                        scene.login(new LoginInfo(info.getCompanyDomain(), info.getAccount(), newPasswordEt.getText().toString()), new ResetPasswordHttpCallBack(LOGIN));
                    } else {
                        getHelper().dismissSimpleLoadDialog();
                        ToastUtil.makeText(context, R.string.reset_password_toast_failed);
                    }
                    break;
                case LOGIN:
                    if(mInfo.getRetCode() == 1){
                        scene.loginSuccess(responseContent, info.getCompanyDomain());
                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TOP removes any activities above an existing MainActivity in the
                        // task instead of stacking another copy on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityWithSlide(intent);
                        // The push registration is sent after MainActivity is started, and finish
                        // follows without waiting for its reply.
                        new FrameScenes(context).regJPush(JPushInterface.getRegistrationID(context), new ResetPasswordHttpCallBack(JPUSH));
                        finish();
                    }else{
                        // A login with any code other than 1 is passed on as a failure with a null
                        // error.
                        onHttpFailtrue(0, null, responseContent);
                    }
                    break;
                case JPUSH:
                    // A failed push registration only shows a toast asking the user to log in
                    // again.
                    if(!responseContent.isSuccess()){
                        ToastUtil.makeText(context, "推送组件注册失败，请重新登录！");
                    }
                    break;
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            // Each stage closes the load dialog on failure.
            switch (request) {
                case RESET_PASSWORD:
                    getHelper().dismissSimpleLoadDialog();
                    break;
                case LOGIN:
                    // The first error is shown when responseContent is present and carries one.
                    List<HttpResponseBaseInfo.Error> errors = responseContent == null ? null : responseContent.getErrors();
                    if (errors != null && !errors.isEmpty()) {
                        HttpResponseBaseInfo.Error e = errors.get(0);
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    getHelper().dismissSimpleLoadDialog();
                    break;
                case JPUSH:
                    getHelper().dismissSimpleLoadDialog();
                    break;
            }
        }

        @Override
        public void onFinish(int requestId) {
            switch (request) {
                case RESET_PASSWORD:
                    break;
                case LOGIN:
                    // For the login stage the dialog is also closed here, covering the success
                    // path that opens MainActivity.
                    getHelper().dismissSimpleLoadDialog();
                    break;
                case JPUSH:
                    break;
            }
        }

        @Override
        public int getRequestId() {
            return 0;
        }
    }
}
