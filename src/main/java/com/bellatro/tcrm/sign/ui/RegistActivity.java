/*
 * Collects a verification code, name, company and team size for a trial sign-up, using the phone
 * and password passed in by the launching Intent. A 60-second countdown driven by mHandler and
 * timerRunnable locks both code-request views and turns the code row gray. It starts as soon as
 * the screen is created and again on each text-code request. Submitting calls
 * RegisterScene.register, and a successful reply is followed at once by a login through
 * LoginScene. On a successful login, loginCallback opens MainActivity, posts a bus event and
 * closes this screen.
 */
package com.bellatro.tcrm.sign.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.TeamScaleAdapter;
import com.bellatro.tcrm.frame.MainActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.sign.scenes.LoginInfo;
import com.bellatro.tcrm.sign.scenes.LoginScene;
import com.bellatro.tcrm.sign.scenes.RegisterScene;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 试用注册
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    private EditText etName, etVerification, etCompany;
    private Spinner spTeamScale;
    private Button tryoutRegistBtn;
    /**
     * phone and password come from the launching Intent's extras and are reused unchanged for the
     * code requests, the registration and the follow-up login; teamsize starts as an empty string
     * and is sent as is if no tagged row is ever selected.
     */
    private String phone, password, teamsize = "";
    /**
     * Holds the four team-size labels shown by the spinner.
     */
    private ArrayList<String> list;
    private TextView tvVerification, tvTime, voiceVerfication;
    private LinearLayout lnVerification;
    /**
     * Row wrapping the spinner; a click on it is forwarded to the spinner.
     */
    private LinearLayout ll_team_sacle;
    private RegisterScene registerScene;
    private LoginScene loginScene;

    @Override
    protected int getLayoutResource() {
        return R.layout.tryout_regist;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before the countdown is posted below, because timerRunnable writes to the
        // views it looks up.
        init();

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
        registerScene = new RegisterScene(this);
        loginScene = new LoginScene(this);

        // The spinner rows come from four string resources in this fixed order; teamsize itself is
        // read from the selected row view's tag, not from this list.
        list = new ArrayList<>();
        list.add(getResources().getString(R.string.team_item1));
        list.add(getResources().getString(R.string.team_item2));
        list.add(getResources().getString(R.string.team_item3));
        list.add(getResources().getString(R.string.team_item4));
        TeamScaleAdapter adapter = new TeamScaleAdapter(this, list);
        spTeamScale.setAdapter(adapter);

        //启动验证码倒计时
        mHandler.post(timerRunnable);
        // The countdown starts with timer at its initial 60 when the screen opens, so both
        // code-request views stay disabled for about a minute; gray marks the row as locked until
        // the last tick turns it green.
        lnVerification.setBackgroundResource(R.color.gray);

    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback stops timerRunnable from rescheduling itself and
        // touching views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void init() {
        etVerification = (EditText) findViewById(R.id.et_verification);
        etName = (EditText) findViewById(R.id.et_name);
        etCompany = (EditText) findViewById(R.id.et_company);
        spTeamScale = (Spinner) findViewById(R.id.sp_teamScale);
        tryoutRegistBtn = (Button) findViewById(R.id.tryout_regist_btn);
        tvVerification = (TextView) findViewById(R.id.tv_verification);
        lnVerification = (LinearLayout) findViewById(R.id.ln_verification);
        tvTime = (TextView) findViewById(R.id.tv_time);
        voiceVerfication = (TextView) findViewById(R.id.voice_verfication);
        ll_team_sacle = (LinearLayout) findViewById(R.id.ll_team_sacle);


        // All four click targets share the one onClick, which branches on the view id.
        ll_team_sacle.setOnClickListener(this);
        voiceVerfication.setOnClickListener(this);
        tryoutRegistBtn.setOnClickListener(this);
        tvVerification.setOnClickListener(this);
        spTeamScale.setOnItemSelectedListener(this);

        setHeaderLeftButtonAsBack();
        setHeaderTitle(R.string.team_new_user_regist);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tryout_regist_btn:
                // Checks run in the order code, name, company and stop at the first empty field
                // with its own toast; only an exactly empty string fails, so spaces pass.
                if (etVerification.getText().toString().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.text_code_emty), Toast.LENGTH_SHORT).show();
                } else if (etName.getText().toString().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.text_name_emty), Toast.LENGTH_SHORT).show();
                } else if (etCompany.getText().toString().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.text_company_emty), Toast.LENGTH_SHORT).show();
                } else {
                    registerScene.register(etName.getText().toString(), phone, password, etVerification.getText().toString(), etCompany.getText().toString(), teamsize,
                            new HttpCallback() {
                                @Override
                                public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {

                                    // A successful registration is followed at once by a login
                                    // with the same phone and password, the phone serving as both
                                    // domain and account.
                                    if (responseContent.isSuccess()) {
                                        LoginInfo loginInfo = new LoginInfo();
                                        loginInfo.setDomain(phone);
                                        loginInfo.setAccount(phone);
                                        loginInfo.setPassword(password);
                                        loginScene.login(loginInfo, loginCallback);
                                    } else {
                                        // For a rejected registration the first error's message is
                                        // shown.
                                        List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
                                        HttpResponseBaseInfo.Error e = errors.get(0);
                                        Toast.makeText(RegistActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                                    Toast.makeText(RegistActivity.this, "注册失败,请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFinish(int requestId) {

                                }

                                @Override
                                public int getRequestId() {
                                    // Every callback in this file reports request id 0.
                                    return 0;
                                }
                            });
                }

                break;
            case R.id.tv_verification:
                // Resetting timer to 60 and posting the runnable locks the views at once, before
                // the server answers; since each tick disables them until timer reaches 0, this
                // view is only clickable when no countdown is running.
                timer = 60;
                mHandler.post(timerRunnable);
                lnVerification.setBackgroundResource(R.color.gray);
                // This path passes "0" as the second argument, where the voice_verfication path
                // passes "1".
                registerScene.getVcode(phone, "0", new HttpCallback() {
                    @Override
                    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                        if (responseContent.isSuccess()) {
                            // The pending tick is removed and rescheduled one full delay from now,
                            // so the countdown keeps its current value and carries on.
                            mHandler.removeCallbacks(timerRunnable);
                            mHandler.postDelayed(timerRunnable, delayMillis);
                            Toast.makeText(RegistActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                        } else {
                            List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
                            if (errors != null && !errors.isEmpty()) {
                                HttpResponseBaseInfo.Error e = errors.get(0);
                                Toast.makeText(RegistActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // A rejected request stops the countdown and, through the handler,
                            // resets timer, clears the seconds label, turns the row green and
                            // enables both code-request views so the user can try again.
                            mHandler.removeCallbacks(timerRunnable);
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    timer = 60;
                                    tvTime.setText("");

                                    lnVerification.setBackgroundResource(R.color.green);

                                    tvVerification.setEnabled(true);
                                    voiceVerfication.setEnabled(true);

                                    Toast.makeText(RegistActivity.this, R.string.text_get_failure, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {

                        // Same unlock as a rejected reply, except that timer is reset here before
                        // posting rather than inside the posted Runnable.
                        mHandler.removeCallbacks(timerRunnable);
                        timer = 60;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                tvTime.setText("");

                                tvVerification.setEnabled(true);
                                voiceVerfication.setEnabled(true);

                                lnVerification.setBackgroundResource(R.color.green);
                            }
                        });

                        Toast.makeText(RegistActivity.this, "验证码获取失败,请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish(int requestId) {

                    }

                    @Override
                    public int getRequestId() {
                        return 0;
                    }
                });
                break;
            case R.id.ll_team_sacle:
                // The whole row acts as the spinner's trigger.
                spTeamScale.performClick();
                break;
            case R.id.voice_verfication:
                // Unlike the text-code path, this request neither starts nor resets the countdown.
                registerScene.getVcode(phone, "1", new HttpCallback() {
                    @Override
                    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                        if (responseContent.isSuccess()) {
                            Toast.makeText(RegistActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        } else {
                            // A non-success reply is handed to onHttpFailtrue with a null error,
                            // so both cases show the same failure toast.
                            onHttpFailtrue(requestId, null, responseContent);
                        }
                    }

                    @Override
                    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                        Toast.makeText(RegistActivity.this, "验证码获取失败,请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish(int requestId) {

                    }

                    @Override
                    public int getRequestId() {
                        return 0;
                    }
                });
                break;
        }
    }

    /**
     * Built with the no-argument constructor, the Handler binds to the Looper of the thread that
     * creates the activity, so posted runnables run on that thread alongside the views.
     */
    public final Handler mHandler = new Handler();
    final long delayMillis = 1000;      //定时器时间
    /**
     * Seconds left in the countdown; decremented once per tick and set back to 60 by each
     * text-code request and each failed one.
     */
    int timer = 60;

    //定时器
    final Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {

            // Each tick shows the remaining seconds and disables both code-request views. Starting
            // from 60 it runs 61 times, one second apart, showing 60 down to 0. On the tick where
            // timer is 0 it clears the label, re-enables the views, turns the row green and stops
            // rescheduling, leaving timer at -1.
            tvTime.setText(" (" + timer + "s)");

            tvVerification.setEnabled(false);
            voiceVerfication.setEnabled(false);

            if (timer <= 0) {
                tvTime.setText("");
                tvVerification.setEnabled(true);
                voiceVerfication.setEnabled(true);
                lnVerification.setBackgroundResource(R.color.green);
            }
            if (timer > 0) {
                mHandler.postDelayed(timerRunnable, delayMillis);
            }
            timer--;
        }

    };


    /**
     * Handles the login that follows a successful registration.
     */
    HttpCallback loginCallback = new HttpCallback() {
        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            if (responseContent.isSuccess()) {
                loginScene.loginSuccess(responseContent, phone);
                startActivityWithSlide(new Intent(RegistActivity.this, MainActivity.class));
                // The bus event is posted after MainActivity is started and before this screen
                // finishes.
                NoteApplication.bus.post(BusEvent.Register_Bus_Event);
                finish();
            } else {
                onHttpFailtrue(requestId, null, responseContent);
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            // This shows the first error when one is present, and that includes the non-success
            // replies routed here from onHttpSuccess.
            List<HttpResponseBaseInfo.Error> errors = responseContent == null ? null : responseContent.getErrors();
            if (errors == null || errors.isEmpty()) {
                Toast.makeText(RegistActivity.this, "登录失败,请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            HttpResponseBaseInfo.Error e = errors.get(0);
            Toast.makeText(RegistActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish(int requestId) {

        }

        @Override
        public int getRequestId() {
            return 0;
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // teamsize changes only when the selected row view exists and carries a tag, which is read
        // as a String; otherwise the earlier value, empty at first, is kept.
        if (view != null && view.getTag() != null) {
            teamsize = (String) view.getTag();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
