/*
 * Drives ChatActivity end to end against the stub servers that AppRun.startStub launches. A
 * Stranger plays the other chat user over the same HTTP commands the app sends, and each test
 * waits for ChatActivity's list, popups or static fields to change. openChat must run before chat
 * is used, and close relies on controller and chat being set.
 */
package com.ixbezo.hotsextips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * Tip lines in the form lines() builds: WAIT shows while no partner is found, CONNECTED once
	 * one is, and NEXT after either side disconnects.
	 */
	private static final String WAIT = "tip:Wait for stranger to connect . . .";
	private static final String CONNECTED = "tip:Connect success";
	private static final String NEXT = "tip:Click connect button to find next people";

	/** A second client of the chat server: the stranger, talking HTTP as the app does. */
	static final class Stranger {
		/**
		 * Assigned by the server at login; ChatActivity.toID equals it once the app is paired with
		 * this stranger.
		 */
		final String id;

		Stranger() throws Exception {
			// Logging in with an empty id gets a fresh id from the server's JSON answer; creating
			// a Stranger is what lets a waiting app pair.
			id = call("login&id=").getString("id");
		}

		static JSONObject call(String command) throws Exception {
			// Each command is one GET with cmd and its arguments in the query, and its answer is
			// parsed as a single JSON object.
			return new JSONObject(new MyHttp("http://chat.example/chat/app.php?cmd=" + command + "&plat=android").httpGet());
		}

		/** Polls the server until an event of that type comes (20 s at most). */
		JSONObject await(String type) throws Exception {
			// Each keep answers with a batch of events; this call returns the first of the wanted
			// type and drops the rest of that batch.
			for (int i = 0; i < 100; i++) {
				JSONArray events = call("keep&id=" + id).getJSONArray("events");
				for (int e = 0; e < events.length(); e++) {
					if (events.getJSONObject(e).getString("type").equals(type)) {
						return events.getJSONObject(e);
					}
				}
				Thread.sleep(200);
			}
			throw new AssertionError("no " + type + " event");
		}

		void say(String text) throws Exception {
			// The text is URL-encoded so spaces and symbols survive the query; the message goes to
			// ChatActivity.userID, the app's own user.
			call("chat&id=" + id + "&to=" + ChatActivity.userID + "&content=" + Uri.encode(text));
		}

		/** Posts a question to the question server, which hands it to every other user. */
		void askOthers(String question, String nick) {
			// The stranger's own id marks it as the asker; the response body is ignored.
			new MyHttp("http://answer.example/app/question.php?id=" + id + "&content=" + Uri.encode(question) + "&nick="
					+ Uri.encode(nick)).httpGet();
		}
	}

	private ActivityController<ChatActivity> controller;
	private ChatActivity chat;

	@Before
	public void start() throws Exception {
		AppRun.startStub();
		// questions is static and outlives each activity, so it is emptied before every test; the
		// question count in eventsOfOneKeepAnswerEachShowOnceInOrder depends on this.
		ChatActivity.questions.clear();
	}

	private void openChat() throws Exception {
		// MainActivity comes first because AppRun.tab reads its tabHost; tab 3 is the Chat tab,
		// whose intent starts ChatActivity.
		Robolectric.buildActivity(MainActivity.class).setup();
		controller = Robolectric.buildActivity(ChatActivity.class, AppRun.tab(3).getContentAsIntent()).setup();
		chat = controller.get();
	}

	/** Ends the app as its exit does; the host then stops the threads that the process would take along. */
	@After
	public void close() throws Exception {
		// exits traps a System.exit during destroy, so the JVM running the tests keeps going.
		AppRun.exits(controller::destroy);
		// The activity's timer is cancelled here, since no process end stops it.
		chat.timer.cancel();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by class name, and each join waits at most 5 s, so a thread
			// still polling delays close but cannot hang it.
			if (thread.getClass().getName().endsWith("HandleThread")) {
				thread.join(5000);
			}
		}
	}

	/** The chat list as "me:", "he:" or "tip:" and the line's text. */
	private List<String> lines() {
		List<String> lines = new ArrayList<String>();
		Adapter adapter = ((ListView) chat.findViewById(R.id.mycontent)).getAdapter();
		// The null check covers a list view with no adapter yet, which reads as no lines.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ChatMsgEntity line = (ChatMsgEntity) adapter.getItem(i);
			// Any layout other than the two say layouts counts as a tip.
			String who = line.layoutID == R.layout.list_say_me_item ? "me:"
					: line.layoutID == R.layout.list_say_he_item ? "he:" : "tip:";
			lines.add(who + line.text);
		}
		return lines;
	}

	private void awaitLine(String line) throws Exception {
		AppRun.await(() -> lines().contains(line));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static View popup() {
		// The latest popup counts only while it shows, so one that has been dismissed reads as
		// null.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return window == null || !window.isShowing() ? null : window.getContentView();
	}

	/** Fills the Ask popup and taps OK. */
	private void ask(String question, String nick) {
		// The Ask popup must be showing, or pop is null and the next line throws; the question
		// goes in username_edit and the nickname in password_edit.
		View pop = popup();
		((EditText) pop.findViewById(R.id.username_edit)).setText(question);
		((EditText) pop.findViewById(R.id.password_edit)).setText(nick);
		pop.findViewById(R.id.BtnOK).performClick();
	}

	private Stranger connectStranger() throws Exception {
		openChat();
		// The stranger logs in only after WAIT shows, once the app is already searching, so the
		// two pair with each other.
		awaitLine(WAIT);
		Stranger stranger = new Stranger();
		awaitLine(CONNECTED);
		return stranger;
	}

	@Test
	public void chatsWithAStrangerUntilEitherLeaves() throws Exception {
		Stranger stranger = connectStranger();
		assertEquals(stranger.id, ChatActivity.toID);
		// The stranger's greeting is already in the list by the time CONNECTED shows.
		assertTrue(lines().contains("he:hi"));
		EditText edit = (EditText) chat.findViewById(R.id.edit);
		edit.setText("hello there");
		assertTrue(chat.findViewById(R.id.send).isEnabled());
		chat.findViewById(R.id.send).performClick();
		awaitLine("me:hello there");
		assertEquals("hello there", stranger.await("msg").getString("content"));
		stranger.say("nice to meet you");
		awaitLine("he:nice to meet you");

		// A disconnect from the stranger carries a last message: bye shows as the stranger's line,
		// followed by NEXT, and the button reverts to Connect with Ask disabled.
		Stranger.call("disconnect&id=" + stranger.id + "&to=" + ChatActivity.userID + "&content=bye");
		awaitLine(NEXT);
		assertTrue(lines().contains("he:bye"));
		assertEquals("Connect", text(chat.findViewById(R.id.connect)));
		assertFalse(chat.findViewById(R.id.ask).isEnabled());

		// Tapping Connect relabels the button Disconnect; a second stranger then pairs, and
		// tapping again sends bye as the app's own line and a disconnect event to that stranger.
		chat.findViewById(R.id.connect).performClick();
		AppRun.await(() -> text(chat.findViewById(R.id.connect)).equals("Disconnect"));
		Stranger next = new Stranger();
		AppRun.await(() -> next.id.equals(ChatActivity.toID));
		chat.findViewById(R.id.connect).performClick();
		awaitLine("me:bye");
		assertEquals("disconnect", next.await("disconnect").getString("type"));
		assertEquals(NEXT, lines().get(lines().size() - 1));
		assertFalse(chat.findViewById(R.id.send).isEnabled());

		// Clear empties the chat list and adds only the Delete success tip.
		AppRun.menu(chat, "Clear");
		assertEquals(List.of("tip:Delete success"), lines());
	}

	@Test
	public void eventsOfOneKeepAnswerEachShowOnceInOrder() throws Exception {
		Stranger stranger = connectStranger();
		stranger.say("first line");
		stranger.say("second line");
		stranger.askOthers("Question A", "Kim");
		stranger.askOthers("Question B", "Kim");
		// Two messages and two questions are sent before waiting, so one keep answer may carry
		// several events.
		AppRun.await(() -> ChatActivity.questions.size() == 2 && lines().contains("he:second line"));
		List<String> lines = lines();
		// The lines after the greeting must be exactly the two messages, in order, with no
		// repeats.
		assertEquals(List.of("he:first line", "he:second line"), lines.subList(lines.indexOf("he:hi") + 1, lines.size()));
		assertEquals("Question A", ChatActivity.questions.get(0).content);
		assertEquals("Question B", ChatActivity.questions.get(1).content);
	}

	@Test
	public void askRefusesEmptyFieldsThenReachesOthers() throws Exception {
		Stranger stranger = connectStranger();
		// Ask checks the question before the nickname, rejecting each empty field with its own
		// toast; a full form closes the popup.
		chat.findViewById(R.id.ask).performClick();
		ask("", "Sam");
		assertEquals("Input your question first!", ShadowToast.getTextOfLatestToast());
		ask("Where to go on a first date?", "");
		assertEquals("Input your nickname first!", ShadowToast.getTextOfLatestToast());
		ask("Where to go on a first date?", "Sam");
		assertEquals("Send Success!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, popup());
		String event = stranger.await("question").getString("content");
		// The question event's content is the question, the nickname and the question's page
		// address, separated by pipes.
		assertTrue(event, event.startsWith("Where to go on a first date?|Sam|http://qa.example/q.php?qid="));
	}

	@Test
	public void othersQuestionsScrollByAndAnswersToMineOpenTheirPage() throws Exception {
		Stranger stranger = connectStranger();
		stranger.askOthers("Best gift?", "Kim");
		// Another user's question scrolls by as the nickname, then ask and the quoted question.
		AppRun.await(() -> text(chat.findViewById(R.id.ask_text)).equals("Kim: ask \"Best gift?\""));
		chat.findViewById(R.id.ask_text).performClick();
		ListView list = (ListView) popup().findViewById(R.id.lv);
		assertEquals(1, list.getAdapter().getCount());
		// Tapping the listed question opens its page with ACTION_VIEW.
		list.performItemClick(null, 0, 0);
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString(), page.getDataString().startsWith("http://qa.example/q.php?qid="));

		chat.findViewById(R.id.ask).performClick();
		ask("Which flowers?", "Lee");
		// The third pipe-separated field is the page address of the app's own question.
		String mine = stranger.await("question").getString("content").split("\\|")[2];
		// The answer is posted to the same address with answer.php in place of q.php, which makes
		// the app show its answer popup.
		new MyHttp(mine.replace("q.php", "answer.php") + "&id=" + stranger.id + "&nick=Kim&content=Roses").httpGet();
		AppRun.await(() -> popup() != null && popup().findViewById(R.id.answer_view) != null);
		assertTrue(text(popup().findViewById(R.id.answer_view)).contains("Someone answer your question!"));
		popup().findViewById(R.id.answer_OK).performClick();
		assertEquals(mine, shadowOf(chat).getNextStartedActivity().getDataString());
	}

	@Test
	public void myQuestionsShowsThreePagesOfThisUser() throws Exception {
		// No stranger is needed: the three pages depend only on the app's own userID.
		openChat();
		awaitLine(WAIT);
		chat.findViewById(R.id.daohang).performClick();
		Intent intent = shadowOf(chat).getNextStartedActivity();
		MyQuestionActivity mine = Robolectric.buildActivity(MyQuestionActivity.class, intent).setup().get();
		int[] pages = { R.id.webview1, R.id.webview2, R.id.webview3 };
		int[] buttons = { R.id.bt_question, R.id.bt_answer, R.id.bt_favorite };
		String[] types = { "", "&type=answer", "&type=shoucang" };
		// Each page is checked for its loaded address before its button is tapped; going from the
		// last button to the first, each tap changes which page is visible, and only that page
		// shows.
		for (int i = 2; i >= 0; i--) {
			assertEquals("http://qa.example/wo/index.php?id=" + ChatActivity.userID + types[i],
					shadowOf((WebView) mine.findViewById(pages[i])).getLastLoadedUrl());
			mine.findViewById(buttons[i]).performClick();
			for (int p = 0; p < 3; p++) {
				assertEquals(p == i ? View.VISIBLE : View.INVISIBLE, mine.findViewById(pages[p]).getVisibility());
			}
		}
		// webview1's client must follow the shared rule: other sites open outside the app and the
		// page's own site loads in place.
		AppRun.followLinks(mine, (WebView) mine.findViewById(R.id.webview1), "http://qa.example/q.php?qid=1");
		mine.findViewById(R.id.dback).performClick();
		assertTrue(mine.isFinishing());
	}

	@Test
	public void exitTellsTheStrangerBeforeEnding() throws Exception {
		// The stranger logs in before the app starts, so the app pairs on its first search.
		Stranger waiting = new Stranger();
		openChat();
		awaitLine(CONNECTED);
		assertEquals(waiting.id, ChatActivity.toID);
		AppRun.pressBack(chat);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Yes on the back dialog finishes the activity; the Exit menu then ends the process, and
		// the waiting stranger gets a disconnect from the app's userID.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.await(chat::isFinishing);
		assertTrue(AppRun.exits(() -> AppRun.menu(chat, "Exit")));
		assertEquals(ChatActivity.userID, waiting.await("disconnect").getString("from"));
	}
}
