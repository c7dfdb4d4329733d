package com.ixbezo.hotsextips;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start, not a test: runs the app as a device's launcher would and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Activity shown = AppRun.launch().get();
		System.out.println("Tabs: " + AppRun.tabNames() + ", showing " + shown.getClass().getSimpleName());
		TextView message = (TextView) shown.findViewById(R.id.textContent);
		System.out.println("Message " + ShadowToast.getTextOfLatestToast() + ": " + message.getText());
	}
}
