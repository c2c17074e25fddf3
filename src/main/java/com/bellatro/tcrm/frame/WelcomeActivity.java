/*
 * Splash screen: shows the company logo if it has been cached, starts push messaging, and after a
 * 1250 ms wait opens the next screen and finishes. The first launch goes to the introduction
 * guide. Later launches go to the main screen when a login token is stored, and to login
 * otherwise. The delayed run is posted on the activity's Handler and tied to the resume and pause
 * cycle, so navigation only happens while the splash is in the foreground.
 */
package com.bellatro.tcrm.frame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.sign.ui.LoginActivity;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.SharedPreferencesUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class WelcomeActivity extends BaseActivity implements Runnable {
    private ImageView topIv;
    private final Handler mHandler = new Handler();

    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLogo();
        // delay ...
        mHandler.postDelayed(this, 1250);

        init();
    }

    private void initLogo() {
        topIv = (ImageView) findViewById(R.id.top_iv);
        // The cached logo's name is the company id followed by logo.jpg, for example 42logo.jpg
        // for company 42.
        final File file = new File(Constants.TEAM_NOTE_CACHE_PATH, Account.getAccount(this).getCompanyId() + "logo.jpg");
        if (file.exists()) {
            Picasso.with(this).load(file).into(topIv);
        } else {
            // With no cached file, the stored logo_time preference is reset to an empty string.
            SharedPreferencesUtil.getInstance().put(this, "logo_time", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Removes the run posted in onCreate or in an earlier resume before posting again, so only
        // one run is pending and the wait counts from this resume.
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, 1250);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        // Removing the pending run here keeps a paused splash from opening the next screen;
        // onResume then restarts the full wait.
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        Class<?> claz = null;

        ActivityHelper helper = getHelper();
        // show_guide defaults to true, so the guide appears on first launch; it is saved as false
        // right away, so later launches skip it.
        boolean isShow = helper.getConfig("show_guide", true);
        if (isShow) {
            claz = IntroductionActivity.class;
            helper.saveConfig("show_guide", false);
        } else {
            String loginToken = Account.getAccount(this).getToken();
            // A null or empty token counts as logged out.
            boolean hasToken = !TextUtils.isEmpty(loginToken);

            if (hasToken) {
                claz = MainActivity.class;
            } else {
                claz = LoginActivity.class;
            }
        }

        Intent intent = new Intent(this, claz);
        // The fade-in and fade-out animation ids are passed as an int array under this extra key
        // for the next screen.
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", new int[]{android.R.anim.fade_in,
                android.R.anim.fade_out});
        startActivity(intent);
        finish();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.welcome;
    }

    private final void fixCodeCleanDatabasesFilesCachesSharedPrefs() {
        // clean caches
        File all = getCacheDir();
        if (all != null && all.exists()) {
            for (File f : all.listFiles()) {
                if (f != null) {
                    f.delete();
                }
            }
        }

        // clean files
        all = getFilesDir();
        if (all != null && all.exists()) {
            for (File f : all.listFiles()) {
                if (f != null) {
                    f.delete();
                }
            }
        }

        // clean databases
        all = new File(getCacheDir().getParentFile().getPath() + "/databases");
        if (all != null && all.exists()) {
            for (File f : all.listFiles()) {
                if (f != null) {
                    f.delete();
                }
            }
        }

        // clean shared prefs
        all = new File(getCacheDir().getParentFile().getPath() + "/shared_prefs");
        if (all != null && all.exists()) {
            for (File f : all.listFiles()) {
                if (f != null) {
                    f.delete();
                }
            }
        }
    }

    private void init() {
        // jpush init
        JPushInterface.init(getApplicationContext());
    }
}
