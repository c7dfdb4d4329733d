/*
 * Checks MainActivity's start. With the shadow telephony service given a fixed device id,
 * launching builds four tabs with fixed labels, each starting its own screen in a fixed order,
 * opens on the first tab, and stores the id in the USER_ID preferences under USERID.
 */
package com.ixbezo.hotsextips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithFourTabsAndStoresTheDeviceIdAsUserId() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		AppRun.launch();
		assertEquals(Arrays.asList("View", "More", "Game", "Chat"), AppRun.tabNames());
		Class<?>[] screens = { SmsListActivity.class, Rank.class, ApkWebView.class, ChatActivity.class };
		for (int i = 0; i < 4; i++) {
			assertEquals(screens[i].getName(), AppRun.tab(i).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		for (int i = 0; i < 4; i++) { // each tab keeps its own tag, so its tag picks it
			MainActivity.tabHost.setCurrentTab(i);
			String tag = MainActivity.tabHost.getCurrentTabTag();
			// Switching to the mirror tab first makes the tag lookup a real change: i and 3 - i
			// differ for every i from 0 to 3, pairing 0 with 3 and 1 with 2.
			MainActivity.tabHost.setCurrentTab(3 - i);
			MainActivity.tabHost.setCurrentTabByTag(tag);
			assertEquals(i, MainActivity.tabHost.getCurrentTab());
		}
		assertEquals("358240051111110", app.getSharedPreferences("USER_ID", 0).getString("USERID", null));
	}
}
