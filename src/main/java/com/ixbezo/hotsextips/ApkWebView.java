package com.ixbezo.hotsextips;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The portal's apps page; its links open an app's address through the bridge "apkshare". */
public class ApkWebView extends Activity {
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = open(this, R.layout.apkwebview, R.id.webview1);
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "apkshare");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return follow(ApkWebView.this, view, url, "sms.tipsportal.example");
			}
		});
		mWebView.loadUrl("http://sms.tipsportal.example/wo/apps.php");
	}

	/** Shows the layout and returns its WebView, JavaScript on, links opening inside it. */
	static WebView open(Activity activity, int layout, int id) {
		activity.setContentView(layout);
		WebView webView = (WebView) activity.findViewById(id);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		return webView;
	}

	/**
	 * Follows a link inside the page only on the page's own host, so that only that site's script
	 * reaches the bridge; a link to anywhere else opens outside the app.
	 */
	static boolean follow(Activity activity, WebView webView, String url, String host) {
		if (host.equals(Uri.parse(url).getHost())) {
			webView.loadUrl(url);
		} else {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		return true;
	}

	/** The back key goes back in the page first; true when it did. */
	static boolean goBack(WebView webView, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	final class DemoJavaScriptInterface {
		public void adver_market(String file_path) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file_path));
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return goBack(mWebView, keyCode) || super.onKeyDown(keyCode, event);
	}
}
