/*
 * Hosts one WebView that shows category pages from one site, with six buttons that each load a
 * page and mark themselves as selected. Page JavaScript can call a bridge to open a URI in another
 * app or to download a zip archive on a Downloader thread, which gets its URL through the shared
 * gUrl field. The thread reports back through handler with codes 0 (show progress), 1 (done) and
 * -1 (failed), and the handler runs the progress and failure dialogs. The back key steps through
 * WebView history first.
 */
package com.ixbezo.hotsextips;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Rank extends Activity{
	/**
	 * Id passed to showDialog when a download fails and matched again in onCreateDialog.
	 */
	private final static int DIALOG1 = 1;
	private WebView mWebView;
	/**
	 * App-private folder that download creates if needed and writes into.
	 */
	private static final String PATH = "/data/data/com.ixbezo.hotsextips/files/";
	public String filePath;
	/**
	 * Written by clickOnAndroid before it starts a Downloader, which reads it on its own thread.
	 */
	public URL gUrl;
    private Button bt_tip,bt_fact,bt_sms,bt_quote,bt_joke,bt_poem;
	/**
	 * Name of the single file that download writes each archive file entry into.
	 */
	public String fileName = "picsite.xml";
	/**
	 * Created in startProgress and dismissed by handler on message 1 or -1.
	 */
	public ProgressDialog pd;
	
	public void startProgress(){
    	// Called only from handler for message 0, so the dialog is created on the handler's
    	// thread.
    	pd = ProgressDialog.show(Rank.this, "", "Downloading......");
	      }
	
    @Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		// The progress window feature must be requested before setContentView or the platform
		// throws; onProgressChanged then drives this bar.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.rank_layout);  
        mWebView = (WebView) findViewById(R.id.rank_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		// The chrome client handles alerts and load progress, and the web client decides how link
		// loads are handled.
		mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebClient());
        //设置供JavaScript调用的本地Java类
          mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "apkshare");
		// Starts on the same page as bt_tip, which is highlighted below to match.
		mWebView.loadUrl("http://sms.tipsportal.example/wo/?c=002002");
        
        bt_tip = (Button)findViewById(R.id.bt_tip);
        // Each of the six listeners loads its page, sets anniu4 on its own button and bg1 on the
        // other five, so a new button must be added to every listener to keep exactly one
        // highlighted. Buttons assigned later in onCreate can be used here because clicks only
        // arrive after onCreate returns.
        bt_tip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWebView.loadUrl("http://sms.tipsportal.example/wo/?c=002002");
				bt_tip.setBackgroundResource(R.drawable.anniu4);
				bt_fact.setBackgroundResource(R.drawable.bg1);
				bt_sms.setBackgroundResource(R.drawable.bg1);
				bt_quote.setBackgroundResource(R.drawable.bg1);
				bt_joke.setBackgroundResource(R.drawable.bg1);
				bt_poem.setBackgroundResource(R.drawable.bg1);
			}
		});
        bt_tip.setBackgroundResource(R.drawable.anniu4);
        
        bt_fact = (Button)findViewById(R.id.bt_fact);
        bt_fact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWebView.loadUrl("http://sms.tipsportal.example/wo/?c=002004");
				bt_tip.setBackgroundResource(R.drawable.bg1);
				bt_fact.setBackgroundResource(R.drawable.anniu4);
				bt_sms.setBackgroundResource(R.drawable.bg1);
				bt_quote.setBackgroundResource(R.drawable.bg1);
				bt_joke.setBackgroundResource(R.drawable.bg1);
				bt_poem.setBackgroundResource(R.drawable.bg1);
			}
		});
        
        bt_sms = (Button)findViewById(R.id.bt_sms);
        bt_sms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWebView.loadUrl("http://sms.tipsportal.example/wo/index.php?c=008001");
				bt_tip.setBackgroundResource(R.drawable.bg1);
				bt_fact.setBackgroundResource(R.drawable.bg1);
				bt_sms.setBackgroundResource(R.drawable.anniu4);
				bt_quote.setBackgroundResource(R.drawable.bg1);
				bt_joke.setBackgroundResource(R.drawable.bg1);
				bt_poem.setBackgroundResource(R.drawable.bg1);
			}
		});
        
        bt_quote = (Button)findViewById(R.id.bt_quote);
        bt_quote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWebView.loadUrl("http://sms.tipsportal.example/wo/?c=002003");
				bt_tip.setBackgroundResource(R.drawable.bg1);
				bt_fact.setBackgroundResource(R.drawable.bg1);
				bt_sms.setBackgroundResource(R.drawable.bg1);
				bt_quote.setBackgroundResource(R.drawable.anniu4);
				bt_joke.setBackgroundResource(R.drawable.bg1);
				bt_poem.setBackgroundResource(R.drawable.bg1);
			}
		});
        
        bt_joke = (Button)findViewById(R.id.bt_joke);
        bt_joke.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWebView.loadUrl("http://sms.tipsportal.example/jokers/index.php?c=010001");
				bt_tip.setBackgroundResource(R.drawable.bg1);
				bt_fact.setBackgroundResource(R.drawable.bg1);
				bt_sms.setBackgroundResource(R.drawable.bg1);
				bt_quote.setBackgroundResource(R.drawable.bg1);
				bt_joke.setBackgroundResource(R.drawable.anniu4);
				bt_poem.setBackgroundResource(R.drawable.bg1);
			}
		});
        
        bt_poem = (Button)findViewById(R.id.bt_poem);
        bt_poem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWebView.loadUrl("http://sms.tipsportal.example/jokers/?c=007002");
				bt_tip.setBackgroundResource(R.drawable.bg1);
				bt_fact.setBackgroundResource(R.drawable.bg1);
				bt_sms.setBackgroundResource(R.drawable.bg1);
				bt_quote.setBackgroundResource(R.drawable.bg1);
				bt_joke.setBackgroundResource(R.drawable.bg1);
				bt_poem.setBackgroundResource(R.drawable.anniu4);
			}
		});
        
	}
	
	/**
	 * Exposed to page JavaScript as apkshare; these calls arrive off the UI thread, so
	 * clickOnAndroid signals handler instead of showing a dialog itself.
	 */
	final class DemoJavaScriptInterface  {

		//为JS提供了一个客户端下载APP的接口

		public void adver_market(String file_path) {
			// Any failure, such as no app able to view the URI, is printed and dropped, and the
			// page gets no error back.
			try{
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setData(Uri.parse(file_path));
				startActivity(installIntent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		public void clickOnAndroid(String file_path) {

			// A malformed URL returns before any message is sent, so no progress dialog appears
			// and nothing downloads.
			try {
				gUrl = new URL(file_path);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			} 
			//开始下载
        	Message msg = new Message();
        	// Sent before the thread starts, so show-progress is queued ahead of the thread's done
        	// or failed message and pd exists when that message dismisses it.
        	msg.what = 0;
        	handler.sendMessage(msg);
			Downloader downloader = new Downloader();
            downloader.start();
		}
		
		
	}
	
	private class Downloader extends Thread{
		@Override
		public void run() {
			// An IOException from connecting, reading or writing becomes message -1; normal
			// completion becomes message 1.
			try {
				download();//把从网上下载的文件压缩包，解压到目标文件夹下边
				Message msg = new Message();
        		msg.what = 1;
        		handler.sendMessage(msg);
        		} catch (IOException e) {
        			Message msg = new Message();
        			msg.what = -1;
        			handler.sendMessage(msg);
		           }
		}

		private void download() throws IOException
		{
			File dataDir =new File(PATH);
			if(!dataDir.exists()){
				 dataDir.mkdir();	
			}
			URLConnection urlConn = gUrl.openConnection();
			InputStream inStream = urlConn.getInputStream(); 
			// The response body is read as a zip stream; with no entries, nothing is written.
			ZipInputStream zis = new ZipInputStream(inStream); 
			try {
			 ZipEntry ze;
			 byte[] buffer = new byte[65536];
			 while ((ze = zis.getNextEntry()) != null) {
			  // The entry name is not used: every entry maps to PATH + fileName and each
			  // FileOutputStream truncates it, so the file ends up holding the last file entry's
			  // data.
			  File temp = new File(PATH + fileName);
			  filePath = PATH + fileName;
			  if (ze.isDirectory()) {
			   temp.mkdir();
			   continue;
			  } else {
			   temp.createNewFile();
			   FileOutputStream fos = new FileOutputStream(temp);
			   try {
			   int count;
			   // read returns -1 at the end of the current entry, ending the loop; at most 64 KiB
			   // is copied per pass, so a 150000-byte entry needs at least three writes (65536,
			   // 65536, 18928).
			   while ((count = zis.read(buffer, 0, buffer.length)) > 0) {
			    fos.write(buffer, 0, count);
			    }
			   } finally {
			   // Closing in finally keeps a failed write from leaving the output file open.
			   fos.close();
			   }
			   }
			  }
			} finally {
			 // Closing the zip stream also closes the connection's input stream beneath it.
			 zis.close();
			}
			}
	}
	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {

			// Shows the page's alert as a native dialog; returning true tells the WebView the
			// alert is handled here.
			AlertDialog.Builder builder = new AlertDialog.Builder(Rank.this)

			.setTitle("Tips").setMessage(message)
					.setPositiveButton("ok", new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});

			// Not cancelable, so OK is the only way out and result.confirm always runs, releasing
			// the page script waiting on the alert.
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}


       public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	    view.loadUrl(url);
            return true;
		   }
       
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs 0 to 100 while the window progress scale runs 0 to 10000, so 50
			// becomes 5000, a half-filled bar.
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);
			super.onProgressChanged(view, newProgress);
		}
	}
     
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) 
	 { 
	 // Back steps through page history first; with no history left, the default handling runs.
	 if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) { 
	  mWebView.goBack(); 
	  return true; 
	  } 
	 
	 return super.onKeyDown(keyCode, event);  
	 }

     /**
      * Created with the activity, so it handles messages on the main thread, where dialogs and the
      * tab switch must run.
      */
     Handler handler = new Handler(){
	     public void handleMessage(Message msg) {
	         switch(msg.what){
	         case 0:
	        	 startProgress(); 
	        	 break;
	         case 1:
	        	 pd.dismiss();
	        	 // After a successful download, sets SmsListActivity's flag and switches
	        	 // MainActivity's tab host to tab 0.
	        	 SmsListActivity.startFlag = true;
	        	 MainActivity.tabHost.setCurrentTab(0);
	        	 break;
	        	 case -1:
	        	 pd.dismiss();
	        	 // showDialog builds this dialog through onCreateDialog the first time and reuses
	        	 // it afterwards.
	        	 showDialog(DIALOG1);
	        	 break;
	         }
	     }     
     };
     
 	final class MyWebClient extends WebViewClient {

 		public boolean shouldOverrideUrlLoading(WebView view, String url) {
 			// Link handling is left to ApkWebView.follow with this activity, the view, the URL and
 			// the site host; its boolean is returned unchanged.
 			return ApkWebView.follow(Rank.this, view, url, "sms.tipsportal.example");
 		}
 		
 		public void onPageFinished(WebView view, String url) {

 			super.onPageFinished(view, url);
 		}
 		

 		public void onPageStarted(WebView view, String url, Bitmap favicon) {

 			super.onPageStarted(view, url, favicon);
 		}
 	}
 	
 	@Override
 	     protected Dialog onCreateDialog(int id) {
 	         // Unknown ids return null, so no dialog is shown for them.
 	         Dialog dialog = null;
 	         switch (id) {
 	         case DIALOG1:
 	             dialog = buildDialog1(this);
 	             break;
 	          }
 	         return dialog;
 	     }
 	 	private Dialog buildDialog1(Context context) {
 			AlertDialog.Builder builder = new AlertDialog.Builder(context);
 			builder.setTitle("Fail DownLoad");
 			// The listener does nothing; pressing OK just closes the dialog.
 			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 				public void onClick(DialogInterface dialog, int whichButton) {

 				}
 			});
 			return builder.create();
 		}
     
}
