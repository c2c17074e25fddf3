/*
 * Hosts a WebView that shows either an HTML string or a URL taken from the intent, under a fixed
 * header title and a back button. A stack of URL paths, updated on every page start, lets the
 * header button and the hardware back key return to the previous distinct path in the WebView
 * history. Page scripts can call the activity through a JavaScript bridge to pick team members,
 * and the chosen ids and names are handed back to the page by calling a script function.
 */
package com.bellatro.tcrm.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.permission.ui.TeamSaleTableChooseActivity;
import com.bellatro.tcrm.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import junit.framework.Assert;

@SuppressLint("SetJavaScriptEnabled")
public class WebContentActivity extends BaseActivity {
	protected ProgressBar loading_bar;
	protected WebView webView;
	public static final String EXTRA_ATTACHMENT_HTML = "extra_html";
	public static final String EXTRA_LABEL_TITLE = "extra_labelTitle";
	public static final String EXTRA_SUPPORT_ZOOM = "extra_support_zoom";

	private View mRootView;
	private ConnectivityManager connectivityManager;

	/**
	 * Needs connectivityManager from onCreate; returns false both when there is no active network
	 * and when one exists but is not connected.
	 */
	public boolean networkConnected() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	protected String labelTitle;
	protected String url;
	/**
	 * These are the arguments for loadDataWithBaseURL and are used only when the intent carries an
	 * HTML string.
	 */
	public String baseUrl = null;
	public String encoding = "utf-8";
	public String historyUrl = null;
	public String mimeType = "text/html";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRootView = getWindow().getDecorView();
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		labelTitle = getIntent().getStringExtra(WebContentActivity.EXTRA_LABEL_TITLE);
		url = getIntent().getStringExtra("bellatro.intent.extra.WEB_VIEW_URL");

		if (!TextUtils.isEmpty(labelTitle)) {
			setHeaderTitle(labelTitle);
		}
        setHeaderLeftButton(R.string.back_button, false);

		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
        webView.addJavascriptInterface(new JsAndroid(), "android");

        webView.setBackgroundResource(R.color.app_bgcolor);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setLoadsImagesAutomatically(true);
		// The cache mode is chosen once here: if the device is offline at creation, pages come
		// only from cache for the life of this activity.
		if (networkConnected()) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}

		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);// 打开链接后加载缩小适应了

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);

		// 默认不支持缩放
		webSettings.setSupportZoom(false);
		// 接受外部intent传进来的是否要支持zoom
		boolean support_zoom = getIntent().getBooleanExtra(EXTRA_SUPPORT_ZOOM, false);
		if (support_zoom) {
			// 设置出现缩放工具
			webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
		}

        String html_content = getIntent().getStringExtra(EXTRA_ATTACHMENT_HTML);

		// A non-empty HTML extra wins over the URL extra; with neither, nothing is loaded.
		if (html_content != null && html_content.length() > 0) {
			webView.loadDataWithBaseURL(baseUrl, html_content, mimeType, encoding, historyUrl);
		} else if (url != null) {
            webView.loadUrl(url);
		}
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public int getContentView() {
		return R.layout.web_content;
	}

    @Override
    protected int getLayoutResource() {
        return getContentView();
    }

    @Override
    protected void onHeaderLeftClick() {
        // More than one path on the stack means an earlier page exists to return to; otherwise the
        // header button closes the activity.
        if (singleTaskStack.size() > 1) {
            Back2PrevPage();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled inside the WebView while the stack holds at least two
        // paths; otherwise the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && singleTaskStack.size() > 1) {
            Back2PrevPage();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 0 is the member chooser opened by selectTeamUser. The ids and names are
            // converted to JSON and passed as two parallel arguments, so members with ids 7 and 9
            // yield the lists "7","9" and their two names. A missing member list sends both lists
            // empty.
            if (requestCode == 0) {
                final ArrayList<Member> ms = data.getParcelableArrayListExtra("extra_member_array");
                List<String> ids = new ArrayList<String>();
                List<String> names = new ArrayList<String>();
                if (ms != null) {
                    for (Member m: ms) {
                        ids.add(m.id);
                        names.add(m.getName());
                    }
                }
                webView.loadUrl("javascript:setTeamUserIds(" + GsonUtil.obj2json(ids) + ","
                        + GsonUtil.obj2json(names) + ")");
            }
        }
    }

    class MyWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissSimpleLoadDialog();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showSimpleLoadDialog();
			// Each path is kept once: a new path is pushed, while a path already on the stack
			// drops every entry above it, so loading /a with the stack [/a, /b, /c] leaves [/a].
			Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (!singleTaskStack.contains(path)) {
                singleTaskStack.push(uri.getPath());
            } else {
                removeAllTopTask(path);
            }
			super.onPageStarted(view, url, favicon);
		}

		private void showSimpleLoadDialog() {
			if (loading_bar != null) {
				loading_bar.setVisibility(View.VISIBLE);
			}
		}

		private void dismissSimpleLoadDialog() {
			if (loading_bar != null && loading_bar.isShown()) {
				loading_bar.setVisibility(View.GONE);
			}
		}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            dismissSimpleLoadDialog();
            // Any load error hides the progress bar and shows a generic HTTP error message.
            getHelper().showMessage(R.string.error_message_http);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens in this same WebView, so each navigation also passes through
            // onPageStarted and the path stack.
            view.loadUrl(url);
            return true;
        }
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page's own title is not shown; the header keeps the label from the intent when
			// one was given.
			if (!TextUtils.isEmpty(labelTitle)) {
				setHeaderTitle(labelTitle);
			}
		}
	}

    class JsAndroid {
        @JavascriptInterface
        public void selectTeamUser() {
            // Runs when page script calls android.selectTeamUser(); the result arrives in
            // onActivityResult under request code 0.
            startActivityForResult(new Intent(WebContentActivity.this, TeamSaleTableChooseActivity.class), 0);
        }
    }

    /**
     * Holds the paths of visited pages, oldest at the bottom, with no path held twice; its top is
     * the current page.
     */
    private Stack singleTaskStack = new Stack();

    /**
     * Pops until the top equals path; callers pass only a path already in the stack, which stops
     * the recursion.
     */
    private void removeAllTopTask(String path) {
        if (!TextUtils.equals((String) singleTaskStack.peek(), path)) {
            singleTaskStack.pop();
            removeAllTopTask(path);
        }
    }

    /**
     * Drops the current path, then jumps to the newest history entry whose path matches the new
     * top. With history /a, /b, /c at current index 2 and stack [/a, /b, /c], /b ends up on top,
     * getBackIndex returns 1, and the WebView moves by 1 - 2 = -1. The assert fails when no
     * history entry has that path.
     */
    private void Back2PrevPage() {
        singleTaskStack.pop();
        Integer backi = getBackIndex((String) singleTaskStack.peek());
        Assert.assertNotNull(backi);
        final WebBackForwardList list = webView.copyBackForwardList();
        Log.d("kami", "going " + String.valueOf(backi - list.getCurrentIndex()));
        webView.goBackOrForward(backi - list.getCurrentIndex());
    }

    /**
     * Scans the back-forward list from the newest entry down and returns the index of the first
     * one whose URL path equals key, or null when none does.
     */
    private Integer getBackIndex(String key) {
        final WebBackForwardList list = webView.copyBackForwardList();
        Integer backi = null;

        for (int i = list.getSize() - 1; i >= 0; i--) {
            String url = list.getItemAtIndex(i).getUrl();
            final Uri uri = Uri.parse(url);
            final String path = uri.getPath();
            if (TextUtils.equals(path, key)) {
                backi = i;
                break;
            }
        }
        return backi;
    }
}
