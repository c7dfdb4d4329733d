/*
 * Builds the app's fullscreen four-tab shell, with each tab hosting a separate activity through an
 * intent. On first launch it also stores the device ID in private preferences as a persistent user
 * ID. onCreate reads that ID and asks the telephony service only when none is saved, then
 * registers the tabs and selects the first one.
 */
package com.ixbezo.hotsextips;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

public class MainActivity extends TabActivity implements TabHost.TabContentFactory {
	/**
	 * Public and static so other classes can reach the host; it is set in onCreate.
	 */
	public static TabHost tabHost = null;
	private String userID;
	private static final String SETTING = "USER_ID";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before the tab host creates its content, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		SharedPreferences sp = getSharedPreferences(SETTING, MODE_PRIVATE);
		userID = sp.getString("USERID", null);
		// A null read means nothing has been saved yet; the ID is then persisted so later launches
		// skip the telephony lookup.
		if (userID == null) { // first get
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			userID = tm.getDeviceId();
			this.saveUserID();

		}
		tabHost = getTabHost();

		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator("View",
						getResources().getDrawable(R.drawable.ic_tab_recommend))
				.setContent(new Intent(this, SmsListActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator("More",
						getResources().getDrawable(R.drawable.ic_tab_class))
				.setContent(new Intent(this, Rank.class)));
		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator("Game",
						getResources().getDrawable(R.drawable.ic_tab_rank))
				.setContent(new Intent(this, ApkWebView.class)));
		tabHost.addTab(tabHost
				.newTabSpec("tab4")
				.setIndicator("Chat",
						getResources().getDrawable(R.drawable.ic_tab_chat))
				.setContent(new Intent(this, ChatActivity.class)));

		tabHost.setCurrentTab(0);
	}

	private void saveUserID() {
		SharedPreferences settings = MainActivity.this.getSharedPreferences(
				SETTING, MODE_PRIVATE);
		settings.edit().putString("USERID", userID).commit();
	}

	/**
	 * Every tab here is backed by an intent, so no tab spec is given this factory.
	 */
	public View createTabContent(String arg0) {
		return null;
	}

}
