package com.ixbezo.hotsextips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	private static final int[] BUTTONS = { R.id.bt_tip, R.id.bt_sms, R.id.bt_joke, R.id.bt_poem, R.id.bt_quote,
			R.id.bt_fact };

	private ActivityController<? extends Activity> view;

	@Before
	public void start() throws Exception {
		AppRun.startStub();
		AppRun.removeFiles();
		view = AppRun.launch();
	}

	@After
	public void removeFiles() {
		AppRun.removeFiles();
	}

	private <T extends Activity> T tab(int index, Class<T> type) {
		return Robolectric.buildActivity(type, AppRun.tab(index).getContentAsIntent()).setup().get();
	}

	private static WebView web(Activity activity, int id) {
		return (WebView) activity.findViewById(id);
	}

	private static String loaded(Activity activity, int id) {
		return shadowOf(web(activity, id)).getLastLoadedUrl();
	}

	private static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void categoryButtonsLoadTheirPageAndHighlightOnlyThemselves() {
		Rank rank = tab(1, Rank.class);
		assertEquals("http://sms.tipsportal.example/wo/?c=002002", loaded(rank, R.id.rank_webview));
		assertEquals(R.drawable.anniu4, background(rank, R.id.bt_tip));
		rank.findViewById(R.id.bt_joke).performClick();
		assertEquals("http://sms.tipsportal.example/jokers/index.php?c=010001", loaded(rank, R.id.rank_webview));
		for (int id : BUTTONS) {
			assertEquals(id == R.id.bt_joke ? R.drawable.anniu4 : R.drawable.bg1, background(rank, id));
		}

		WebView page = web(rank, R.id.rank_webview);
		boolean[] confirmed = { false };
		JsResult result = new JsResult(r -> confirmed[0] = true);
		shadowOf(page).getWebChromeClient().onJsAlert(page, page.getUrl(), "Welcome!", result);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tips", shadowOf(alert).getTitle());
		assertEquals("Welcome!", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);

		shadowOf(page).pushEntryToHistory("http://sms.tipsportal.example/wo/?c=002002"); // the engine's visits
		shadowOf(page).pushEntryToHistory(page.getUrl());
		AppRun.pressBack(rank);
		assertEquals("http://sms.tipsportal.example/wo/?c=002002", page.getUrl());
		assertFalse(rank.isFinishing());
		AppRun.followLinks(rank, page, "http://sms.tipsportal.example/wo/?c=002003");
	}

	@Test
	public void aDownloadedPackShowsInTheViewTab() throws Exception {
		Rank rank = tab(1, Rank.class);
		rank.findViewById(R.id.bt_fact).performClick();
		String page = new MyHttp(loaded(rank, R.id.rank_webview)).httpGet();
		assertTrue(page, page.contains("Holding hands can lower stress."));
		MainActivity.tabHost.setCurrentTab(1);
		Rank.DemoJavaScriptInterface bridge = (Rank.DemoJavaScriptInterface) shadowOf(web(rank, R.id.rank_webview))
				.getJavascriptInterface("apkshare");
		bridge.clickOnAndroid(AppRun.bridgeArgument(page, "clickOnAndroid"));
		AppRun.await(() -> MainActivity.tabHost.getCurrentTab() == 0);
		assertEquals("Downloading......", shadowOf(rank.pd).getMessage());
		assertFalse(rank.pd.isShowing());
		assertTrue(new File(AppRun.FILES + "picsite.xml").exists());
		view.pause().resume(); // the View tab comes to the front
		TextView text = (TextView) view.get().findViewById(R.id.textContent);
		assertEquals("Holding hands can lower stress.", text.getText().toString());
		assertEquals("1/2", ShadowToast.getTextOfLatestToast());

		bridge.clickOnAndroid("http://sms.tipsportal.example/pack.php?c=000000");
		AppRun.await(() -> "Fail DownLoad".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	@Test
	public void appsPageOpensTheLinkThatItsPageHandsOver() throws Exception {
		ApkWebView apps = tab(2, ApkWebView.class);
		String page = new MyHttp(loaded(apps, R.id.webview1)).httpGet();
		String link = AppRun.bridgeArgument(page, "adver_market");
		ApkWebView.DemoJavaScriptInterface bridge = (ApkWebView.DemoJavaScriptInterface) shadowOf(
				web(apps, R.id.webview1)).getJavascriptInterface("apkshare");
		bridge.adver_market(link);
		Intent opened = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(link, opened.getDataString());
		AppRun.followLinks(apps, web(apps, R.id.webview1), "http://sms.tipsportal.example/wo/?c=002002");
	}

	@Test
	public void moreRowsOpenEachCategoryAtRanksAddressesAndTheAppsPage() {
		Rank rank = tab(1, Rank.class);
		List<String> addresses = new ArrayList<String>();
		for (int id : BUTTONS) {
			rank.findViewById(id).performClick();
			addresses.add(loaded(rank, R.id.rank_webview));
		}
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		ListView rows = (ListView) more.findViewById(R.id.app_list);
		TextView name = (TextView) rows.getAdapter().getView(6, null, rows).findViewById(R.id.item_name);
		assertEquals("Apps", name.getText().toString());
		for (int row = 0; row < 7; row++) {
			rows.performItemClick(null, row, row);
			Intent intent = shadowOf(more).getNextStartedActivity();
			if (row == 6) {
				assertEquals(ApkWebView.class.getName(), intent.getComponent().getClassName());
				break;
			}
			assertEquals(row + 1, SmsListActivity.which);
			TipWebView tip = Robolectric.buildActivity(TipWebView.class, intent).setup().get();
			assertEquals(addresses.get(row), loaded(tip, R.id.webview));
		}

		TipWebView tip = Robolectric.buildActivity(TipWebView.class).setup().get();
		WebView page = web(tip, R.id.webview);
		shadowOf(page).pushEntryToHistory(addresses.get(5));
		shadowOf(page).pushEntryToHistory(addresses.get(0));
		AppRun.pressBack(tip);
		assertEquals(addresses.get(5), page.getUrl());
		assertFalse(tip.isFinishing());
	}

	@Test
	public void moreListExitsOnlyAfterYes() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		AppRun.pressBack(more);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(AppRun.exits(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
		AppRun.pressBack(more);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppRun.exits(() -> again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
	}
}
