/*
 * Hosts a sales report web page in a WebView and bridges it to native pickers. The page URL
 * carries the account's uid, group id, level and company id, and once the page loads its title
 * replaces the header title. Page script calls selectDate or selectTeamUser on the "android"
 * object; the native date popup or member chooser then answers by calling setOsDate or
 * setOsTeamUser in the page. Back steps through web history first, then closes the date popup,
 * then leaves.
 */
package com.bellatro.tcrm.schedule.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.permission.ui.SalesPerTableChooseActivity;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.widget.ShowTimePakerSalePerPop;

import java.util.ArrayList;

public class SalesPerTableActivity extends BaseActivity {
    /**
     * Request code for SalesPerTableChooseActivity, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_MEMBER = 0;
    private WebView wv;
    private ShowTimePakerSalePerPop showTimerPop;
    private Handler handler;
    private Context context;
    private Account account;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sales_per_table;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        account = Account.getAccount(context);
        handler = new Handler();
        setHeaderTitle(R.string.office_work_sales);
        setHeaderLeftButton(R.string.back_button, false);
        showTimerPop = new ShowTimePakerSalePerPop(this, new ShowTimePakerSalePerPop.TimeListener() {

            @Override
            public void onShowTime(int type, String startTime, String endTime, String titleTime) {

                // The four values are wrapped in single quotes as string arguments to the page's
                // setOsDate.
                wv.loadUrl("javascript:setOsDate('" + type + "','" + startTime + "','" + endTime + "','" + titleTime + "')");
            }
        });
        initView();

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // This loading dialog is closed in onPageFinished.
        getHelper().showSimpleLoadDialog();
        wv = (WebView) findViewById(R.id.webView1);
        initWebViewSettings();
        // Account values go into the query string unencoded.
        wv.loadUrl(BaseProxy.BASE_URL + "h5/sale/main.htm?uid=" + account.getUid() + "&groupId=" + account.getGroupId() + "&level=" + account.getLevel() + "&companyId=" + account.getCompanyId());

        // 设置不用系统浏览器打开,直接显示在当前Webview
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getHelper().dismissSimpleLoadDialog();
                // The header keeps its string-resource title when the page has no title.
                if (!StringUtils.isEmpty(wv.getTitle())) {
                    setHeaderTitle(wv.getTitle());
                }
            }
        });

        // Exposes SaleJs to page script as window.android; only its @JavascriptInterface methods
        // can be called.
        wv.addJavascriptInterface(new SaleJs(), "android");

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.requestFocus();
        // A wide viewport with overview mode fits the page width to the screen.
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setSupportZoom(false);

        // 设置出现缩放工具
        wv.getSettings().setBuiltInZoomControls(true);
    }

    @Override
    protected void onHeaderLeftClick() {
        // The header back button steps back through web history like the back key but does not
        // check the date popup.
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (wv.canGoBack()) {
            wv.goBack();
        } else if (showTimerPop.isShowing()) {
            showTimerPop.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOICE_MEMBER && resultCode == Activity.RESULT_OK) {
            ArrayList<Member> list = data.getParcelableArrayListExtra("extra_member_array");
            if (list != null && list.size() > 0) {
                String selectedUids[] = new String[list.size()];
                int size = list.size();
                // All uids are sent but names are capped at the first 10; e.g. 12 members give 12
                // uids and 10 names.
                if (list.size() > 10) {
                    size = 10;
                }
                String selectedNames[] = new String[size];
                for (int i = 0; i < list.size(); i++) {
                    Member m = list.get(i);
                    selectedUids[i] = m.id;
                    if (i < 10) {
                        selectedNames[i] = m.getFullName();
                    }
                }
                // Both arrays are serialized to JSON and inserted as JavaScript array literals.
                String uids = GsonUtil.obj2json(selectedUids);
                String names = GsonUtil.obj2json(selectedNames);
                wv.loadUrl("javascript:setOsTeamUser(" + uids + "," + names + ")");
            }
        }
    }

    class SaleJs {
        @JavascriptInterface
        public void selectDate() {
            // JavaScript interface methods run on a WebView background thread, so showing the
            // popup is posted to the handler created on the main thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    showTimerPop.show();

                }
            });
        }

        @JavascriptInterface
        public void selectTeamUser() {
            // The chosen members come back in onActivityResult under REQUEST_CODE_CHOICE_MEMBER.
            Intent intent = new Intent(context, SalesPerTableChooseActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CHOICE_MEMBER);
        }
    }
}
