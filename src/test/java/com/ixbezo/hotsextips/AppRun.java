package com.ixbezo.hotsextips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/** The host's part of a run: the stub servers, the tab's start, the page's script, the exit. */
final class AppRun {
	static final String FILES = "/data/data/com.ixbezo.hotsextips/files/";

	/** Starts stubs/PortalStub.java on the proxy port, once for this JVM, and waits until it answers. */
	static void startStub() throws Exception {
		int port = Integer.parseInt(System.getProperty("http.proxyPort"));
		if (answers(port)) {
			return;
		}
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PortalStub.java",
				String.valueOf(port)).redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		for (int i = 0; i < 300 && !answers(port); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean answers(int port) {
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Starts MainActivity as a launcher would, then the current tab's activity from its intent. */
	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> launch() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = tab(MainActivity.tabHost.getCurrentTab()).getContentAsIntent();
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static ShadowTabHost.ShadowTabSpec tab(int index) {
		ShadowTabHost host = shadowOf(MainActivity.tabHost);
		int current = MainActivity.tabHost.getCurrentTab();
		MainActivity.tabHost.setCurrentTab(index);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
		MainActivity.tabHost.setCurrentTab(current);
		return spec;
	}

	static List<String> tabNames() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			names.add(tab(i).getIndicatorLabel());
		}
		return names;
	}

	/** Chooses the options menu item of that title, as the menu key and a tap would. */
	static void menu(Activity activity, String title) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				activity.onOptionsItemSelected(item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static void removeFiles() {
		new File(FILES + "favo.xml").delete();
		new File(FILES + "picsite.xml").delete();
	}

	/** The address that the page's link hands to apkshare.method, as the page's script would. */
	static String bridgeArgument(String page, String method) {
		Matcher matcher = Pattern.compile("apkshare\\." + method + "\\('([^']*)'\\)").matcher(page);
		assertTrue(page, matcher.find());
		return matcher.group(1);
	}

	/** Taps a link to another site, which must open outside the app, then one on the page's own site. */
	static void followLinks(Activity activity, WebView page, String ownLink) {
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.shouldOverrideUrlLoading(page, "http://elsewhere.example/page");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://elsewhere.example/page", opened == null ? null : opened.getDataString());
		client.shouldOverrideUrlLoading(page, ownLink);
		assertEquals(ownLink, shadowOf(page).getLastLoadedUrl());
	}

	/** Runs the main looper while the app's threads work, until the condition holds (20 s at most). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the action with System.exit trapped; true when the action tried to end the process. */
	static boolean exits(Runnable action) {
		final boolean[] exited = { false };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("System.exit");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			if (!exited[0]) {
				throw e;
			}
		} finally {
			System.setSecurityManager(old);
		}
		return exited[0];
	}
}
