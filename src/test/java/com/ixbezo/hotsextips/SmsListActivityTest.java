/*
 * Drives SmsListActivity, reached through the first tab of the launched main screen, with favo.xml
 * and picsite.xml removed before and after each test so no saved files carry over. The shown
 * message is read from textContent and the position from the latest toast in the form n/total.
 * Some tests set SmsListActivity's static fields directly to build a case. restart builds a new
 * SmsListActivity without MainActivity, so only saved and static state carries over.
 */
package com.ixbezo.hotsextips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
public class SmsListActivityTest {
	/**
	 * The first three of the six bundled messages, in list order.
	 */
	private static final String FIRST = "Tell your partner one thing you admire about them every day.";
	private static final String SECOND = "Plan a surprise date night once a month.";
	private static final String THIRD = "Put the phones away at dinner and really listen.";

	private ActivityController<SmsListActivity> controller;
	private SmsListActivity sms;

	@Before
	public void start() throws Exception {
		AppRun.removeFiles();
		// The unchecked cast holds only while the first tab starts SmsListActivity, which
		// MainActivityTest checks.
		controller = (ActivityController<SmsListActivity>) AppRun.launch();
		sms = controller.get();
	}

	@After
	public void removeFiles() {
		AppRun.removeFiles();
	}

	private String shown() {
		return ((TextView) sms.findViewById(R.id.textContent)).getText().toString();
	}

	private int background() {
		// The background must be a ColorDrawable, or this cast throws.
		return ((ColorDrawable) sms.findViewById(R.id.layout).getBackground()).getColor();
	}

	private void click(int id) {
		sms.findViewById(id).performClick();
	}

	private void restart() {
		// The old instance is paused and stopped first; the new one still shows the message that
		// was on screen, as restart followed by the 3/6 toast shows.
		controller.pause().stop();
		controller = Robolectric.buildActivity(SmsListActivity.class).setup();
		sms = controller.get();
	}

	@Test
	public void browsesTheBundledMessagesAndResumesWhereItWas() {
		// The first message shows with the toast 1/6, and moving on also changes the background
		// colour.
		assertEquals(FIRST, shown());
		assertEquals("1/6", ShadowToast.getTextOfLatestToast());
		int colour = background();
		click(R.id.next);
		assertEquals(SECOND, shown());
		assertEquals("2/6", ShadowToast.getTextOfLatestToast());
		assertNotEquals(colour, background());
		click(R.id.next);
		click(R.id.prev);
		click(R.id.next);
		assertEquals(THIRD, shown());

		restart();
		assertEquals(THIRD, shown());
		assertEquals("3/6", ShadowToast.getTextOfLatestToast());

		SmsListActivity.startFlag = true; // a reload that finds no message file keeps the list
		// Pausing and resuming makes the activity reload the list; the next message shown is the
		// fourth.
		controller.pause().resume();
		click(R.id.next);
		assertEquals("A handwritten note says more than a text.", shown());

		SmsListActivity.index = 20; // a position saved with a longer list starts this one again at 1
		restart();
		assertEquals("1/6", ShadowToast.getTextOfLatestToast());
		// prev at position 1 stays there, so one next leads to the second message.
		click(R.id.prev);
		click(R.id.next);
		assertEquals(SECOND, shown());
	}

	@Test
	public void arrowsStopAtBothEndsOfEitherList() {
		int toasts = ShadowToast.shownToastCount();
		// prev at the first message shows nothing, not even a toast.
		click(R.id.prev);
		assertEquals(FIRST, shown());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// Five taps reach 6/6, and the sixth changes nothing.
		for (int i = 0; i < 6; i++) {
			click(R.id.next);
		}
		assertEquals("6/6", ShadowToast.getTextOfLatestToast());
		assertEquals("Hold hands on a slow evening walk.", shown());

		// Favourites keep the order they were added in: the sixth message becomes 1/2 and the
		// fifth 2/2.
		click(R.id.add);
		click(R.id.prev);
		click(R.id.add);
		AppRun.menu(sms, "Favorite");
		assertEquals("1/2", ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
		click(R.id.prev);
		assertEquals(toasts, ShadowToast.shownToastCount());
		click(R.id.next);
		// The first next reaches 2/2 and the second stays there.
		click(R.id.next);
		assertEquals("2/2", ShadowToast.getTextOfLatestToast());
		assertEquals("Laugh together: share a joke before you sleep.", shown());
	}

	@Test
	public void favouritesAreAddedShownDeletedAndLeft() {
		// With no favourites, the menu only toasts No Favorite!, and back leaves the first message
		// on screen.
		AppRun.menu(sms, "Favorite");
		assertEquals("No Favorite!", ShadowToast.getTextOfLatestToast());
		click(R.id.back);
		assertEquals(FIRST, shown());

		click(R.id.add);
		assertEquals("Add to favorite.", ShadowToast.getTextOfLatestToast());
		click(R.id.next);
		click(R.id.add);
		click(R.id.next);
		click(R.id.add);
		AppRun.menu(sms, "Favorite");
		assertEquals(FIRST, shown());
		assertEquals("1/3", ShadowToast.getTextOfLatestToast());
		// Favourites mode shows the back button, and add in this mode deletes the message shown.
		assertEquals(View.VISIBLE, sms.findViewById(R.id.back).getVisibility());

		click(R.id.add); // deletes the first: its neighbour moves up
		assertEquals(SECOND, shown());
		assertEquals("1/2", ShadowToast.getTextOfLatestToast());
		click(R.id.next);
		click(R.id.add); // deletes the last: the one before it shows
		assertEquals(SECOND, shown());
		assertEquals("1/1", ShadowToast.getTextOfLatestToast());
		// Deleting the only favourite leaves an empty text and an empty list.
		click(R.id.add);
		assertEquals("", shown());
		assertTrue(SmsListActivity.favoList.isEmpty());

		// Back returns to the message list at the position left, 3/6, and hides the back button
		// again.
		click(R.id.back);
		assertEquals(THIRD, shown());
		assertEquals("3/6", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, sms.findViewById(R.id.back).getVisibility());
	}

	@Test
	public void favouritesAreKeptForTheNextStart() {
		// A favourite added with the button and one put straight into the static list both survive
		// restart; a text with a newline, an ampersand and a percent sign comes back unchanged.
		click(R.id.add);
		SmsListActivity.favoList.add("two\nlines & 100%");
		restart();
		AppRun.menu(sms, "Favorite");
		assertEquals(FIRST, shown());
		click(R.id.next);
		assertEquals("two\nlines & 100%", shown());
		assertEquals("2/2", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the row's list preference and its item; the dialog's posted dismissal is run here. */
	private void choose(Settings settings, int row, int item) {
		// Row 0 is the font size list and row 1 the background colour list; the item index picks
		// within the list.
		PreferenceScreen screen = settings.getPreferenceScreen();
		screen.onItemClick(null, null, row, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsChangeTheFontAndBackgroundOnReturn() {
		AppRun.menu(sms, "Setting");
		Intent intent = shadowOf(sms).getNextStartedActivityForResult().intent;
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		choose(settings, 0, 3);
		choose(settings, 1, 1);
		// Settings writes fontSize as soon as an item is chosen, but SmsListActivity applies it
		// only when the result arrives.
		assertEquals(45, SmsListActivity.fontSize);
		shadowOf(sms).receiveResult(intent, 0, null);
		TextView text = (TextView) sms.findViewById(R.id.textContent);
		assertEquals(45f, text.getTextSize(), 0.1f);
		assertEquals(0xFF000080, background());

		// The same Settings screen can change the colour again; the black background shows only
		// after a second result.
		choose(settings, 1, 0);
		shadowOf(sms).receiveResult(intent, 0, null);
		assertEquals(Color.BLACK, background());

		restart();
		// The chosen size still applies to a newly built activity.
		assertEquals(45f, ((TextView) sms.findViewById(R.id.textContent)).getTextSize(), 0.1f);
	}

	@Test
	public void shareHandsTheShownMessageToAChooser() {
		// Share starts FileEditActivity, which reads the second message from SmsListActivity's
		// static state; the typed title becomes the subject.
		click(R.id.next);
		AppRun.menu(sms, "Share");
		Intent intent = shadowOf(sms).getNextStartedActivity();
		FileEditActivity edit = Robolectric.buildActivity(FileEditActivity.class, intent).setup().get();
		assertEquals(SECOND, ((EditText) edit.findViewById(R.id.note_edit)).getText().toString());
		((EditText) edit.findViewById(R.id.title_edit)).setText("For you");
		edit.findViewById(R.id.send).performClick();
		Intent chooser = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("For you", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(SECOND, send.getStringExtra(Intent.EXTRA_TEXT));
		edit.findViewById(R.id.cancel).performClick();
		assertTrue(edit.isFinishing());

		// In favourites mode a long press on the layout also opens FileEditActivity, with the only
		// favourite, the second message, as its text.
		click(R.id.add);
		AppRun.menu(sms, "Favorite");
		sms.findViewById(R.id.layout).performLongClick();
		intent = shadowOf(sms).getNextStartedActivity();
		assertEquals(FileEditActivity.class.getName(), intent.getComponent().getClassName());
		edit = Robolectric.buildActivity(FileEditActivity.class, intent).setup().get();
		assertEquals(SECOND, ((EditText) edit.findViewById(R.id.note_edit)).getText().toString());
	}

	@Test
	public void exitEndsTheAppOnlyAfterYes() {
		AppRun.pressBack(sms);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No on the back dialog neither ends the process nor finishes the activity; Yes and the
		// Exit menu both end the process.
		assertFalse(AppRun.exits(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
		assertFalse(sms.isFinishing());
		AppRun.pressBack(sms);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppRun.exits(() -> again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertTrue(AppRun.exits(() -> AppRun.menu(sms, "Exit")));
	}
}
