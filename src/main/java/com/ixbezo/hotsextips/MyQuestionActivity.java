/*
 * Shows three user-specific web pages in stacked WebViews, one visible at a time, switched by
 * three tab buttons, plus a back button that finishes the screen. onCreate sets up each WebView
 * the same way: JavaScript on, no zoom, and no saved passwords or form data. It attaches the
 * chrome and view clients and a script bridge named apkshare, then loads the shared page with the
 * ChatActivity user ID and a type parameter. The bridge lets page script open a URI in another
 * app, and the chrome client turns script alerts into native dialogs and drives the window
 * progress bar.
 */
package com.ixbezo.hotsextips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class MyQuestionActivity extends Activity {
	private WebView mWebView1;
	private WebView mWebView2;
	private WebView mWebView3;

	private Button bt_back;
	private Button bt_question;
	private Button bt_answer;
	private Button bt_favorite;
	private boolean is;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The progress feature must be requested before setContentView, or the window rejects it;
		// onProgressChanged depends on it.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		this.setContentView(R.layout.my_question);

		mWebView1 = (WebView) findViewById(R.id.webview1);
		WebSettings settings = mWebView1.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		mWebView1.setWebChromeClient(new MyWebChromeClient());
		mWebView1.setWebViewClient(new MyWebClient());
		mWebView1.addJavascriptInterface(new DemoJavaScriptInterface(),
				"apkshare");

		// This view has no type parameter; the other two load the same page with type answer and
		// type shoucang.
		mWebView1.loadUrl("http://qa.example/wo/index.php?id="
				+ ChatActivity.userID);
		
		
		mWebView2 = (WebView) findViewById(R.id.webview2);
		WebSettings settings2 = mWebView2.getSettings();
		settings2.setSavePassword(false);
		settings2.setSaveFormData(false);
		settings2.setJavaScriptEnabled(true);
		settings2.setSupportZoom(false);
		mWebView2.setWebChromeClient(new MyWebChromeClient());
		mWebView2.setWebViewClient(new MyWebClient());
		mWebView2.addJavascriptInterface(new DemoJavaScriptInterface(),
				"apkshare");

		mWebView2.loadUrl("http://qa.example/wo/index.php?id="
				+ ChatActivity.userID+"&type=answer");
		
		mWebView3 = (WebView) findViewById(R.id.webview3);
		WebSettings settings3 = mWebView3.getSettings();
		settings3.setSavePassword(false);
		settings3.setSaveFormData(false);
		settings3.setJavaScriptEnabled(true);
		settings3.setSupportZoom(false);
		mWebView3.setWebChromeClient(new MyWebChromeClient());
		mWebView3.setWebViewClient(new MyWebClient());
		mWebView3.addJavascriptInterface(new DemoJavaScriptInterface(),
				"apkshare");

		mWebView3.loadUrl("http://qa.example/wo/index.php?id="
				+ ChatActivity.userID+"&type=shoucang");

		bt_back = (Button) findViewById(R.id.dback);
		bt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyQuestionActivity.this.finish();
			}
		});
		bt_question = (Button) findViewById(R.id.bt_question);
		bt_question.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The selected button gets the anniu4 background and the others get bg1, and each
				// handler shows its own view and hides the other two. bt_answer and bt_favorite
				// are assigned later in onCreate, which finishes before any click can arrive.
				bt_question.setBackgroundResource(R.drawable.anniu4);
				bt_answer.setBackgroundResource(R.drawable.bg1);
				bt_favorite.setBackgroundResource(R.drawable.bg1);
			
				mWebView1.setVisibility(View.VISIBLE);
				mWebView2.setVisibility(View.INVISIBLE);
				mWebView3.setVisibility(View.INVISIBLE);
			}
		});
		// In the initial state the question page is shown and its button is highlighted.
		bt_question.setBackgroundResource(R.drawable.anniu4);
		mWebView2.setVisibility(View.INVISIBLE);
		mWebView3.setVisibility(View.INVISIBLE);

		

		bt_answer = (Button) findViewById(R.id.bt_answer);
		bt_answer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				mWebView3.setVisibility(View.INVISIBLE);
				mWebView1.setVisibility(View.INVISIBLE);
				mWebView2.setVisibility(View.VISIBLE);
				
				bt_question.setBackgroundResource(R.drawable.bg1);
				bt_answer.setBackgroundResource(R.drawable.anniu4);
				bt_favorite.setBackgroundResource(R.drawable.bg1);
			}
		});
		bt_favorite = (Button) findViewById(R.id.bt_favorite);
		bt_favorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				mWebView3.setVisibility(View.VISIBLE);
				mWebView1.setVisibility(View.INVISIBLE);
				mWebView2.setVisibility(View.INVISIBLE);
				
				bt_question.setBackgroundResource(R.drawable.bg1);
				bt_answer.setBackgroundResource(R.drawable.bg1);
				bt_favorite.setBackgroundResource(R.drawable.anniu4);
			}
		});
	}

	/**
	 * Registered with each of the three WebViews under the name apkshare as the bridge for page
	 * script.
	 */
	final class DemoJavaScriptInterface {

		DemoJavaScriptInterface() {
		}

		public void clickOnAndroid(String file_path) {

		}

		/**
		 * Parses the given string as a URI and passes it to whatever browsable activity the system
		 * resolves; clearing the component keeps the intent implicit. If no activity handles it,
		 * startActivity throws ActivityNotFoundException.
		 */
		public void adver_market(String file_path) {

			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setData(Uri.parse(file_path));
			installIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			installIntent.setComponent(null);
			startActivity(installIntent);
		}
	}

	final class MyWebChromeClient extends WebChromeClient {
		/**
		 * The dialog can only be closed with ok, and confirm is called there, because the page's
		 * script stays blocked on the alert until the result is resolved. Returning true tells the
		 * WebView the alert was handled.
		 */
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(MyQuestionActivity.this)
					.setTitle("Tips").setMessage(message)
					.setPositiveButton("ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			b.setCancelable(false);
			b.create();
			b.show();
			return true;
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		/**
		 * WebView reports progress from 0 to 100, while the window progress bar spans 0 to 10000,
		 * so 45 becomes 4500 and 100 fills the bar.
		 */
		public void onProgressChanged(WebView view, int newProgress) {
			MyQuestionActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
					newProgress * 100);

			super.onProgressChanged(view, newProgress);
		}

	}

	final class MyWebClient extends WebViewClient {
		/**
		 * Returns ApkWebView.follow's answer for this URL with the qa.example host; true stops the
		 * WebView from loading the URL itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return ApkWebView.follow(MyQuestionActivity.this, view, url, "qa.example");
		}

		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}
	}
}
