/*
 * Reuses ApkWebView's setup with the picwebview layout and loads one fixed page. Links open inside
 * the view, since open installs a plain WebViewClient and nothing replaces it here. The back key
 * steps back through the page's history before leaving.
 */
package com.ixbezo.hotsextips;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

/** The portal page of the category SmsListActivity.which names, at the addresses of Rank's buttons. */
public class TipWebView extends Activity {
	private static final String[] PAGES = {
			"http://sms.tipsportal.example/wo/?c=002002",
			"http://sms.tipsportal.example/wo/index.php?c=008001",
			"http://sms.tipsportal.example/jokers/index.php?c=010001",
			"http://sms.tipsportal.example/jokers/?c=007002",
			"http://sms.tipsportal.example/wo/?c=002003",
			"http://sms.tipsportal.example/wo/?c=002004" };
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = ApkWebView.open(this, R.layout.picwebview, R.id.webview);
		// which counts from 1: 1 loads PAGES[0] and 6 loads PAGES[5]; any value outside 1 to 6
		// throws ArrayIndexOutOfBoundsException.
		mWebView.loadUrl(PAGES[SmsListActivity.which - 1]);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return ApkWebView.goBack(mWebView, keyCode) || super.onKeyDown(keyCode, event);
	}
}
