/*
 * Shows either an HTML string or a URL taken from the launching intent in a WebView, with a header
 * title, a loading bar and optional zoom. onCreate wires the views and settings and picks the
 * cache mode from the current connectivity, which needs connectivityManager to be assigned first.
 * onResume then loads the content and prefers the HTML extra over the URL extra. The two inner
 * client classes use the outer activity's labelTitle and loading_bar: the page-start callback
 * shows the bar, and the page-finish and error callbacks hide it.
 */
package com.bellatro.tcrm.contacts.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;

/**
 * webView 界面
 */
public class ContactWebActivity extends BaseActivity {

	/**
	 * 显示在标题栏的文字
	 */
	public static final String EXTRA_LABEL_TITLE = "extra_labelTitle";

	/** 支持放大缩小 */
	public static final String EXTRA_SUPPORT_ZOOM = "extra_support_zoom";

	/** webView 要加载的 HTML 内容 */
	public static final String EXTRA_ATTACHMENT_HTML = "extra_html";

	/**
	 * Passed to loadDataWithBaseURL in onResume together with encoding, historyUrl and mimeType;
	 * they only affect the HTML-string path, not loadUrl.
	 */
	public String baseUrl = null;

	public String encoding = "utf-8";
	public String historyUrl = null;
	public String mimeType = "text/html";

	protected String labelTitle;

	/** ProgressBar(loading 控件) */
	protected ProgressBar loading_bar;

	private ConnectivityManager connectivityManager;
	private View mRootView;

	protected String url;


	protected WebView webView;

	/**
	 * Returns true only when an active network exists and reports itself connected; a null active
	 * network gives false. It relies on connectivityManager, which onCreate sets, so it must not
	 * be called before onCreate.
	 */
	public boolean networkConnected() {
		NetworkInfo localNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return (localNetworkInfo != null) && (localNetworkInfo.isConnected());
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		mRootView = getWindow().getDecorView();
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		labelTitle = getIntent().getStringExtra(EXTRA_LABEL_TITLE);
		if (!TextUtils.isEmpty(labelTitle)) {
			setHeaderTitle(labelTitle);
		}
		setHeaderLeftButtonAsBack();
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setBackgroundResource(R.color.app_bgcolor);
		WebSettings localWebSettings = webView.getSettings();
		// 支持JavaScript
		localWebSettings.setJavaScriptEnabled(true);
		// 加载图片
		localWebSettings.setLoadsImagesAutomatically(true);
		// When online, normal cache rules apply; when offline, cached copies are used even if
		// stale and the network is only tried when no cached copy exists. The choice is made once
		// here and is not updated if connectivity changes later.
		if (networkConnected()) {
			localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			localWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// 允许使用文件存取权限
		localWebSettings.setAllowFileAccess(true);
		localWebSettings.setUseWideViewPort(true);

		// 关闭webView密码保存
		localWebSettings.setSavePassword(false);
		// 设置保存表单数据为false
		localWebSettings.setSaveFormData(false);
		// 默认关闭缩放
		localWebSettings.setSupportZoom(false);
		// 如果设置为true，就能显示webView中缩放按钮
		boolean support_zoom = getIntent().getBooleanExtra(EXTRA_SUPPORT_ZOOM, false);
		// The extra defaults to false, so only an explicit true turns on zoom and the built-in
		// zoom controls; otherwise the setSupportZoom(false) above stands.
		if (support_zoom) {
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
		}

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithSlide();
	}

	@Override
	protected void onResume() {
		// Extras are read again on every resume, so coming back to this activity reloads the page.
		// For example, if both extras are set, the HTML is shown and the URL is ignored; an empty
		// HTML string falls back to the URL; with neither extra, nothing is loaded.
		url = getIntent().getStringExtra("bellatro.intent.extra.WEB_VIEW_URL");
		String html_content = getIntent().getStringExtra(EXTRA_ATTACHMENT_HTML);
		if (html_content != null && html_content.length() > 0) {
			webView.loadDataWithBaseURL(baseUrl, html_content, mimeType, encoding, historyUrl);
		} else {
			if (url != null) {
				webView.loadUrl(url);
			}
		}
		super.onResume();

	}

	public int getContentView() {
		return R.layout.contact_web;
	}


	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page's own title is ignored; the header keeps the intent title when one was
			// given.
			if (!TextUtils.isEmpty(labelTitle)) {
				setHeaderTitle(labelTitle);
			}
		}
	}

	class MyWebViewClient extends WebViewClient {
		// 网页加载完成时会回调
		@Override
		public void onPageFinished(WebView view, String url) {
			dismissSimpleLoadDialog();
			super.onPageFinished(view, url);
		}

		// 加载的网页中每一个资源（比如图片）的加载都会回调一次.
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		// 在开始加载网页时会回调
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showSimpleLoadDialog();
			super.onPageStarted(view, url, favicon);
		}

		// 在当前 WebView 中打开链接
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every clicked link loads in this same WebView, and returning true stops the system
			// from also handling the link.
			view.loadUrl(url);
			return true;
		}

		private void showSimpleLoadDialog() {
			if (loading_bar != null) {
				loading_bar.setVisibility(View.VISIBLE);
			}
		}

		private void dismissSimpleLoadDialog() {
			// The isShown check skips hiding a bar that is already not visible on screen.
			if (loading_bar != null && loading_bar.isShown()) {
				loading_bar.setVisibility(View.GONE);
			}
		}

		// WebViewClient.onReceivedError()方法在用户所访问的页面加载出现错误时被调用
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A failed load hides the bar, which would otherwise stay up, and shows a generic HTTP
			// error message.
			dismissSimpleLoadDialog();
			getHelper().showMessage(R.string.error_message_http);
		}

	}

	@Override
	protected int getLayoutResource() {
		return getContentView();
	}
}
