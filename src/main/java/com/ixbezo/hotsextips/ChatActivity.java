/*
 * Runs a one-to-one stranger chat against an HTTP server, with a side channel for posting
 * questions and opening answers. On first start it logs in with a stored user id, or one taken
 * from the device, and checks once for a partner. While a partner link is active, the HandleThread
 * polls the keep endpoint about once a second and turns each server event into a message code for
 * myHandler. Background threads touch the UI only through that handler, after setting shared
 * fields such as tip_text, he_text and toID. A Timer posts code 13 every 3 seconds to rotate the
 * question banner, and the popups send questions, list received ones and open their links.
 */
package com.ixbezo.hotsextips;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity {
	private ViewFlipper mFlipper;
	private ListView text_View;
	private Button bt_Send;
	private Button bt_ConnectOrDisconnect;
	private Button bt_Ask;
	private Button bt_DH;
	private EditText edit_Text;
	/**
	 * True while a partner link counts as open; it decides the connect button's label and action,
	 * gates sending, and tells onDestroy and Exit whether to send a disconnect first.
	 */
	public static boolean isConnectOrDisconnect = false;

	private TextView title;

	/**
	 * Name of the preferences file; the id itself is stored under the key "USERID" (see init and
	 * saveUserID).
	 */
	private static final String SETTING = "USER_ID";
	public static String userID;
	/**
	 * Partner id; the empty string means no partner, and the send button is enabled only when this
	 * is non-empty.
	 */
	public static String toID;
	public static String to_addr;
	private ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
	/**
	 * Created during activity construction on the main thread, so every case below runs on the UI
	 * thread, whichever thread posted it. Cases 0 and 9 only append the current tip_text or
	 * msg.obj; the other codes also switch the polling flag, the button states and
	 * isConnectOrDisconnect together.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateTipText();
				break;
			// Polling stops here, so no further keep requests go out until the next successful
			// connect turns it back on.
			case 1: // partner disconnected
				keepThread.requestKeepOff();
				toID = "";
				to_addr = "";
				title.setText("Stranger Chat");
				bt_Ask.setEnabled(false);
				isConnectOrDisconnect = false;
				bt_ConnectOrDisconnect.setText("Connect");
				he_text = (String) msg.obj;
				updateHeText();
				break;
			case 2: // partner connected
				keepThread.requestKeepOn();
				bt_Ask.setEnabled(true);
				isConnectOrDisconnect = true;
				bt_ConnectOrDisconnect.setText("Disconnect");
				updateTipText();
				// The send button is re-enabled only if text was typed earlier, because the text
				// watcher fires only on edits.
				if(edit_Text.getText().toString().length() > 0 && toID.length() > 0 && isConnectOrDisconnect)
				    bt_Send.setEnabled(true);
				break;
			case 4: // initial connect succeeded
				// pd belongs to the automatic connect started in onStart, so only codes 4 and 5
				// dismiss it; the button path uses wait_pd.
				pd.dismiss();
				keepThread.requestKeepOn();
				bt_ConnectOrDisconnect.setText("Disconnect");
				bt_Ask.setEnabled(true);
				isConnectOrDisconnect = true;
				break;
			case 5: // initial connect failed
				pd.dismiss();
				tip_text = "Connect failed, please try agian";
				updateTipText();
				bt_ConnectOrDisconnect.setText("Connect");
				isConnectOrDisconnect = false;
				bt_Ask.setEnabled(false);
				break;
			case 7:
				bt_ConnectOrDisconnect.setEnabled(false);
				break;
			case 8:
				bt_ConnectOrDisconnect.setEnabled(true);
				break;
			case 9:
				he_text = (String) msg.obj;
				updateHeText();
				break;
			case 11: // connect from the button succeeded
				wait_pd.dismiss();
				keepThread.requestKeepOn();
				bt_Ask.setEnabled(true);
				isConnectOrDisconnect = true;
				bt_ConnectOrDisconnect.setText("Disconnect");
				if(edit_Text.getText().toString().length() > 0 && toID.length() > 0 && isConnectOrDisconnect)
				    bt_Send.setEnabled(true);
				bt_ConnectOrDisconnect.setEnabled(true);
				break;
			case 12: // connect from the button failed
				wait_pd.dismiss();
				tip_text = "Connect failed, please try agian";
				updateTipText();
				bt_Ask.setEnabled(false);
				isConnectOrDisconnect = false;
				bt_ConnectOrDisconnect.setText("Connect");
				bt_ConnectOrDisconnect.setEnabled(true);
				break;
			case 13:
				setAskQuestion();
				break;
			case 14:
				question_text = (String) msg.obj;
				revquestion();
				break;
			case 15:
				answer_text = (String) msg.obj;
				revanswer();
				break;
			// Result of a successful disconnect from the button: it appends a local "bye" line,
			// clears the partner and turns polling off.
			case -1:
				wait_pd.dismiss();
				toID = "";
				to_addr = "";
				title.setText("Stranger Chat");
				me_text = "bye";
				updateMeText();
				tip_text = "Click connect button to find next people";
				updateTipText();
				bt_Ask.setEnabled(false);
				bt_Send.setEnabled(false);
				keepThread.requestKeepOff();
				isConnectOrDisconnect = false;
				bt_ConnectOrDisconnect.setText("Connect");
				bt_ConnectOrDisconnect.setEnabled(true);
				break;
			// The disconnect failed, so the state is put back to connected and polling is left
			// running.
			case -2:
				wait_pd.dismiss();
				tip_text = "Disconnect failed, please try agian";
				updateTipText();
				bt_Ask.setEnabled(true);
				isConnectOrDisconnect = true;
				bt_ConnectOrDisconnect.setText("Disconnect");
				bt_ConnectOrDisconnect.setEnabled(true);
				break;
			}
		}
	};
	private ListView question_list;
	private TextView ask_Text;
	
	/**
	 * Set to true by init and cleared by onStart, so the automatic login thread runs once per init
	 * rather than on every return to the foreground.
	 */
	private static boolean thread_FLAG;

	/**
	 * Replaced by a fresh thread in each init, and stopped through requestExit on exit.
	 */
	private static HandleThread keepThread;
	/**
	 * Splits a "question" event payload into content|nick|url|time. For "Why|Sam|u|noon" the
	 * result is content "Why", nick "Sam", url "u" and time "noon"; any other field count is
	 * dropped.
	 */
	private void revquestion()
	{
		// The pipe is escaped because split takes a regex, and split drops trailing empty fields,
		// so "a|b|c|" gives three parts and is ignored.
		String res[]=question_text.split("\\|");
		if(res.length==4)
		{
			QuestionInfo newInfo =new QuestionInfo();
			newInfo.nick=res[1];
			newInfo.content=res[0];
			newInfo.time=res[3];
			newInfo.question_url=res[2];
			
			synchronized(questions)
			{
				questions.add(newInfo);
			}
		}
	}
	/**
	 * Only field 2, the answer's URL, is kept; the popup that offers to open it is anchored on the
	 * ask button.
	 */
	private void revanswer()
	{
		String res[]=answer_text.split("\\|");

		if(res.length==4)
		{
			answer_url=res[2];			
			popAnswerwindow(ChatActivity.this,findViewById(R.id.ask));
		}
	}
	
	/**
	 * Shows one question per call and advances a wrapping index. With 3 questions, index 2 is
	 * shown, becomes 3 and resets to 0; the lock matches the one revquestion takes when adding.
	 */
	private void setAskQuestion()
	{
	synchronized(questions)
	{
		if(questions.size()>0)
		{
			ask_Text.setText(questions.get(question_index).nick+": ask \""+questions.get(question_index).content+"\"");
			question_index++;
			if(question_index>=questions.size())
				question_index=0;
		}
		else
			ask_Text.setText("no people ask question");
	}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		
		//where the question view is
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));
		mFlipper.startFlipping();
		// No initial delay, then every 3000 ms; the task only posts code 13, so the banner text
		// changes on the UI thread.
		timer.schedule(task, 0, 3000);
		question_index=0;
		
		ask_Text=(TextView) findViewById(R.id.ask_text);
	
		ask_Text.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				popAwindow(ChatActivity.this,findViewById(R.id.ask));
				
			}
		});
		
		title = (TextView) findViewById(R.id.kon);
		text_View = (ListView) findViewById(R.id.mycontent);
		edit_Text = (EditText) findViewById(R.id.edit);
		// Only ever enables the send button; disabling is left to btSend and the disconnect codes.
		edit_Text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(edit_Text.getText().toString().length() > 0 && toID.length() > 0 && isConnectOrDisconnect)
				    bt_Send.setEnabled(true);
			}

		});
		bt_Send = (Button) findViewById(R.id.send);
		bt_Send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btSend();
			}
		});
		bt_DH = (Button) findViewById(R.id.daohang);
		bt_DH.setOnClickListener(new View.OnClickListener() {
 			         public void onClick(View v) {
 			        	 Intent intent = new Intent(ChatActivity.this,MyQuestionActivity.class);
 			        	 startActivity(intent);
 			         }
 		     });
		bt_ConnectOrDisconnect = (Button) findViewById(R.id.connect);
		bt_ConnectOrDisconnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btConnectOrDisconnect();
			}
		});
		bt_Ask = (Button) findViewById(R.id.ask); //click ask button
		bt_Ask.setOnClickListener(new View.OnClickListener() {
   			public void onClick(View v) {
				showPopupWindow(ChatActivity.this,findViewById(R.id.ask));
			}
		});

		// Runs after all views are found, because it disables buttons and sets up the list.
		init();
	}

	/**
	 * Every request appends the user id and then plat; chat and disconnect also carry the partner
	 * id and the content.
	 */
	private static final String httpLogin = "http://chat.example/chat/app.php?cmd=login&id=";
	private static final String httpKeep = "http://chat.example/chat/app.php?cmd=keep&id=";
    private static final String httpSend = "http://chat.example/chat/app.php?cmd=chat&id=";
    public static final String httpDisconnect = "http://chat.example/chat/app.php?cmd=disconnect&id=";
    private static final String httpAsk = "http://answer.example/app/question.php?id=";
    public  static final String plat = "&plat=android";
	private  String question_content;
	private  String nickname;
	private  String me_text;
	private  String he_text;
	private  String tip_text;
	private  String question_text;
	private String answer_text;
	private String answer_url;
	private static final int CleanContact_ID = Menu.FIRST;
	private static final int ExitContact_ID = Menu.FIRST + 1;
	/**
	 * Blocks on the network and returns true only when the reply's "res" is "1"; a missing or
	 * malformed reply ends in the catch blocks and yields false.
	 */
	private boolean disConnectServer() {
		boolean res = false;
		String des = null;
		MyHttp myGet = new MyHttp(httpDisconnect + userID + "&to=" + toID
				+ "&content=bye" + plat);
		des = myGet.httpPost();
		try {
			JSONObject jsonObject = new JSONObject(des);
			if (jsonObject.getString("res").equals("1")) {
				res = true;
			} else {
				res = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Logs in, without an id when none is known, saving the id the server returns, or else with
	 * the known id. It then makes one keep poll through doConnect to see whether a partner is
	 * already waiting. The return value reflects only the login: a successful login with no
	 * partner still returns true and queues the waiting tip.
	 */
	private boolean connectServer() {
		boolean res = false;
		String des = null;
		if (userID == null) {
			MyHttp myGet = new MyHttp(httpLogin + plat);
			des = myGet.httpPost();
			if (des != null) {
				try {
					JSONObject jsonObject = new JSONObject(des);
					if (jsonObject.getString("res").equals("1")) {
						res = true;
						userID = jsonObject.getString("id");
						saveUserID();
						if (doConnect()) {
							tip_text = "Connect success";
							sendAnMessage(0);
							sendAnMessage(9, "hi");
						} else {
							// doConnect found no "connected" event, so the waiting tip is shown
							// only when no partner id is already known.
							if (toID.length() <= 0) {
								tip_text = "Wait for stranger to connect . . .";
								sendAnMessage(0);
							}
						}
					} else {
						res = false;
					}
				} catch (JSONException e) {
					return res;
				} catch (Exception e) {
					return res;
				}
			} else {
				return false;
			}
		} else {
			MyHttp myGet = new MyHttp(httpLogin + userID + plat);
			des = myGet.httpPost();
			if (des != null) {
				try {
					JSONObject jsonObject = new JSONObject(des);
					if (jsonObject.getString("res").equals("1")) {
						res = true;
						if (doConnect()) {
							tip_text = "Connect success";
							sendAnMessage(0);
							sendAnMessage(9, "hi");
						} else {
							if (toID.length() <= 0) {
								tip_text = "Wait for stranger to connect . . .";
								sendAnMessage(0);
							}
						}
					} else {
						res = false;
					}
				} catch (JSONException e) {
					return res;
				} catch (Exception e) {
					return res;
				}
			} else {
				return false;
			}

		}
		return res;
	}

	@Override
	protected void onStart() {
		// onStart runs on every return to the foreground; clearing the flag first keeps this
		// connect from repeating.
		if (thread_FLAG) {
			pd = ProgressDialog.show(this, "", "    connecting . . .");
			thread_FLAG = false;
			Thread background = new Thread(new Runnable() {
				public void run() {
					if (connectServer()) {
						sendAnMessage(4);
					} else {
						sendAnMessage(5);
					}
				}
			});
			background.start();
		}
		super.onStart();
	}

	/**
	 * Posts a bare code; the handler reads whatever shared field that code needs, such as
	 * tip_text, when it runs.
	 */
	private void sendAnMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		myHandler.sendMessage(msg);
	}

	/**
	 * Carries the text in msg.obj, which cases 1, 9, 14 and 15 cast back to a String.
	 */
	private void sendAnMessage(int what, String text) {
		myHandler.sendMessage(myHandler.obtainMessage(what, text));
	}

	/**
	 * Runs the request on its own thread, as Android keeps the network off the main thread, and
	 * waits for its end.
	 */
	static void runOffMainThread(Runnable request) {
		// join makes the caller wait until the request ends; an interrupt returns early without
		// waiting.
		Thread background = new Thread(request);
		background.start();
		try {
			background.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A disconnect is sent to the server only while a link is open.
		if (isConnectOrDisconnect) {
			runOffMainThread(new Runnable() {
				public void run() {
					disConnectServer();
				}
			});
		}
		keepThread.requestExit();
		// Ends the whole process, including the Timer thread and the polling thread.
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back asks for confirmation; YES calls finish, which leads to onDestroy and its
		// disconnect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(ChatActivity.this)
					.setIcon(R.drawable.icon)
					.setTitle(" Exit")
					.setMessage(" Are you sure to exit this app?")
					.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void btSend() {

		// Disabled first so a second tap cannot send the same text twice while the request is in
		// flight.
		bt_Send.setEnabled(false);
		// Uri.encode turns "hi there" into "hi%20there", so the length check and the query use the
		// encoded form.
		final String str = Uri.encode(edit_Text.getText().toString());
		
		
		if (str.length() > 0 && isConnectOrDisconnect && toID.length() > 0) {
			Thread background = new Thread(new Runnable() {
				public void run() {
					MyHttp myGet = new MyHttp(httpSend + userID + "&to=" + toID
							+ "&content=" + str + plat);
					final String des = myGet.httpPost();
					// The reply is handled on the UI thread; on success the decoded text is shown
					// as the user's own line.
					myHandler.post(new Runnable() {
						public void run() {
							try {
								JSONObject jsonObject = new JSONObject(des);
								if (jsonObject.getString("res").equals("1")) {
									me_text = Uri.decode(str);
									updateMeText();
									// Clearing the field fires the text watcher with length 0, so
									// the send button stays disabled.
									edit_Text.setText("");
								} else {
									tip_text = "Send failed, please try agian";
									updateTipText();
									bt_Send.setEnabled(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								bt_Send.setEnabled(true);
							} catch (Exception e) {
								e.printStackTrace();
								bt_Send.setEnabled(true);
							}
						}
					});
				}
			});
			background.start();
		}
	}

	/**
	 * The button is disabled until a handler code (11, 12, -1 or -2) re-enables it, which blocks
	 * overlapping connect or disconnect requests.
	 */
	private void btConnectOrDisconnect() {
		bt_ConnectOrDisconnect.setEnabled(false);
		if (isConnectOrDisconnect) {
			wait_pd = ProgressDialog.show(this, "", "    disconnecting . . .");
			Thread background = new Thread(new Runnable() {
				public void run() {
					if (disConnectServer()) {
						sendAnMessage(-1);
					} else
						sendAnMessage(-2);
				}
			});
			background.start();

		} else {
			wait_pd = ProgressDialog.show(this, "", "    connecting . . .");
			Thread background = new Thread(new Runnable() {
				public void run() {
					if (connectServer()) {
						sendAnMessage(11);
					} else
						sendAnMessage(12);
				}
			});
			background.start();
		}

	}

	/**
	 * Makes one keep poll and returns true only if it holds a "connected" event, storing the
	 * partner id from "from" and the address from "content". Other event types are read and
	 * ignored here. An empty events array or a null reply gives false, and a parse error returns
	 * whatever was found before it.
	 */
	private boolean doConnect() {

		boolean res = false;
		String des = null;
		MyHttp myGet = new MyHttp(httpKeep + userID + plat);
		des = myGet.httpPost();
		if (des != null) {
			try {
				JSONObject jsonObject = new JSONObject(des);
				JSONArray array = jsonObject.getJSONArray("events");
				int num = array.length();
				if (num > 0) {
					JSONObject jsonEvents;
					for (int i = 0; i < num; i++) {
						jsonEvents = array.getJSONObject(i);
						if (jsonEvents.getString("type").equals("connected")) {
							toID = jsonEvents.getString("from");
							to_addr = jsonEvents.getString("content");
							res = true;
						} else if (jsonEvents.getString("type").equals("chat")) {
						} else if (jsonEvents.getString("type").equals("typing")) {
						} else if (jsonEvents.getString("type").equals(
								"disconnect")) {

						} else if (jsonEvents.getString("type").equals("keep")) {
						}
					}
					return res;
				} else {
					return false;
				}

			} catch (JSONException e) {
				return res;
			} catch (Exception e) {
				return res;
			}
		} else {
			return false;
		}
	}

	/**
	 * Polling loop: bRun ends the loop for good, and keep_run, read under the lock, pauses it.
	 * While paused it checks every 500 ms; while active it waits 1000 ms and then makes one keep
	 * request per pass.
	 */
	private class HandleThread extends Thread {
		private boolean bRun = true;
		private boolean keep_run = false;

		public void requestExit() {
			bRun = false;
		}

		public void requestOn() {
			bRun = true;
		}

		public void requestKeepOn() {
			synchronized (this) {
				keep_run = true;
			}
		}

		public void requestKeepOff() {
			synchronized (this) {
				keep_run = false;
			}
		}

		@Override
		public void run() {
			while (bRun) {
				boolean tmp = false;
				synchronized (this) {
					tmp = keep_run;
				}
				if (!tmp) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				try {
					sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String des = null;
				MyHttp myGet = new MyHttp(httpKeep + userID +plat);
				des = myGet.httpPost();

				if (des != null) {
					try {
						JSONObject jsonObject = new JSONObject(des);
						if (jsonObject.getJSONArray("events").length() > 0) {
							JSONArray array = jsonObject.getJSONArray("events");
							int num = array.length();
							JSONObject jsonEvents;
							for (int i = 0; i < num; i++) {
								// one event
								jsonEvents = array.getJSONObject(i);
								String temp = jsonEvents.getString("type");
								if (temp.equals("msg")) {
									// Partner text goes to code 9 and appears as the stranger's
									// line.
									sendAnMessage(9, jsonEvents.getString("content"));

								} else if (temp.equals("disconnect")) {
									sendAnMessage(1, "bye");
									// Code 0 reads tip_text only when it is handled, so the text
									// must be set before code 0 is posted.
									tip_text = "Click connect button to find next people";
									sendAnMessage(0);
								}

								else if (temp.equals("connected")) {
									// toID is written before code 2 is posted, so the handler's
									// send-button check already sees the new partner.
									toID = jsonEvents.getString("from");
									to_addr = jsonEvents.getString("content");
									tip_text = "Connect success";
									sendAnMessage(2);
									sendAnMessage(9, "hi");
								} else if (temp.equals("question")) {

									sendAnMessage(14, jsonEvents.getString("content"));
								} 
								else if (temp.equals("answer")) {

									sendAnMessage(15, jsonEvents.getString("content"));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Reached only after requestExit; it tells the server the link is closed.
			try {
				disConnectServer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets the partner state and sets thread_FLAG so the next onStart connects. It loads the
	 * saved id, falling back to the device id, which is then saved. It starts the polling thread
	 * with keep off, so no keep requests go out until a connect succeeds.
	 */
	private void init() {
		setTitle("Stranger Chat");
		toID = "";
		to_addr = "";
		isConnectOrDisconnect = false;
		bt_Ask.setEnabled(false);
		thread_FLAG = true;
		bt_Send.setEnabled(false);
		text_View.setDividerHeight(0);
		SharedPreferences settings = getSharedPreferences(SETTING, MODE_PRIVATE);
		userID = settings.getString("USERID", null);

		if (userID == null) {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			userID = tm.getDeviceId();
			saveUserID();
		}

		keepThread = new HandleThread();
		keepThread.requestOn();
		keepThread.requestKeepOff();
		keepThread.start();
	}

	/**
	 * Each update method appends one entry, builds a new adapter over the whole list and scrolls
	 * to the last row through setSelection(count).
	 */
	private void updateMeText() {
		list.add(new ChatMsgEntity(me_text, R.layout.list_say_me_item));
		text_View.setAdapter(new ChatMsgViewAdapter(ChatActivity.this, list));
		text_View.setSelection(text_View.getCount());
	}

	private void updateHeText() {
		list.add(new ChatMsgEntity(he_text, R.layout.list_say_he_item));
		text_View.setAdapter(new ChatMsgViewAdapter(ChatActivity.this, list));
		text_View.setSelection(text_View.getCount());
	}

	private void updateTipText() {
		list.add(new ChatMsgEntity(tip_text, R.layout.list_say_tip_item));
		text_View.setAdapter(new ChatMsgViewAdapter(ChatActivity.this, list));
		text_View.setSelection(text_View.getCount());
	}

	private void saveUserID() {
		SharedPreferences settings = getSharedPreferences(SETTING, MODE_PRIVATE);
		// commit writes synchronously, so the id is stored before the method returns.
		settings.edit().putString("USERID", userID).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, CleanContact_ID, 0, "Clear").setIcon(
				android.R.drawable.ic_menu_delete);
		menu.add(0, ExitContact_ID, 0, "Exit").setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CleanContact_ID:
			// Clear empties the history and then leaves a single tip line as confirmation.
			if (!list.isEmpty()) {
				list.clear();
			}
			list.add(new ChatMsgEntity("Delete success", R.layout.list_say_tip_item));
			text_View.setAdapter(new ChatMsgViewAdapter(ChatActivity.this,
					list));
			text_View.setSelection(text_View.getCount());
			break;
		case ExitContact_ID:
			if (isConnectOrDisconnect) {
				disConnectServer();
			}
			keepThread.requestExit();
			System.exit(0);
			break;
		}
		// Exit sends a disconnect only while a link is open, then stops the polling loop and ends
		// the process.
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Lowercase hex, two characters per byte. For byte 0xAB (-85), the sign-extended int
	 * 0xFFFFFFAB shifted right by 4 and masked gives 0xA, and the low nibble gives 0xB, so the
	 * result is "ab".
	 */
	public String bytesToString(byte[] data) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		char[] temp = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			byte b = data[i];
			temp[i * 2] = hexDigits[b >>> 4 & 0x0f];
			temp[i * 2 + 1] = hexDigits[b & 0x0f];
		}
		return new String(temp);
	}

	/**
	 * Returns 32 hex characters of the digest of the default-charset bytes. If the digest fails it
	 * returns the copied input unchanged; a null argument makes the copy throw, and null is
	 * returned.
	 */
	public String getStringMD5(String data) {
		String resultString = null;

		try {
			resultString = new String(data);
			MessageDigest md = MessageDigest.getInstance("MD5");
			resultString = bytesToString(md.digest(resultString.getBytes()));
		} catch (Exception ex) {
		}
		return resultString;
	}

	/**
	 * The pixel width picks between the large and small popup sizes below.
	 */
	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}

	/**
	 * Fixed 320 by 320 focusable popup. OK tries to open answer_url in a viewer, swallows any
	 * failure, and dismisses the popup either way.
	 */
	private void popAnswerwindow(Context context, View parent)
	{
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View vAnswerWindow = mLayoutInflater.inflate(R.layout.answer_pop, null,
				false);

		vAnswerWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.view_style));

		final PopupWindow Answerpw = new PopupWindow(vAnswerWindow, 320, 320, true);
		
		TextView edit=(TextView)vAnswerWindow.findViewById(R.id.answer_view);
		edit.setText("    Someone answer your question!\n\n    Do you want to see?");
	
		final Button btnOK = (Button) vAnswerWindow.findViewById(R.id.answer_OK);
		btnOK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
					      try {
					    	       Uri uri = Uri.parse(answer_url); 
								   Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
								   startActivity(intent);
							}
							catch(Exception e)
							{
								
							}
							
						Answerpw.dismiss();
					}
				});
		
		final Button btnCancel = (Button) vAnswerWindow
				.findViewById(R.id.answer_Cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Answerpw.dismiss();
			}
		});

		Answerpw.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	private void showPopupWindow(Context context, View parent) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View vPopupWindow = mLayoutInflater.inflate(R.layout.ask_pop, null,
				false);

		vPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.view_style));

		final PopupWindow pw;
		// Widths over 320 px get the 400 by 480 window; narrower screens get 300 by 320.
		if (getScreenWidth()>320) {
			pw = new PopupWindow(vPopupWindow, 400, 480, true);
		} else {
			pw = new PopupWindow(vPopupWindow, 300, 320, true);
		}
		
	
		final Button btnOK = (Button) vPopupWindow.findViewById(R.id.BtnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						// The first field read is the question text and the second is the
						// nickname; both must be non-empty before anything is sent.
						EditText edtQuestione = (EditText) vPopupWindow.findViewById(R.id.username_edit);
						EditText edtNick = (EditText) vPopupWindow.findViewById(R.id.password_edit);
						if (edtQuestione.getText().toString()
								.length() == 0) {
							Toast.makeText(ChatActivity.this, "Input your question first!",
									Toast.LENGTH_SHORT).show();
						}
						else if (edtNick.getText().toString()
								.length() == 0) {
							Toast.makeText(ChatActivity.this, "Input your nickname first!",
									Toast.LENGTH_SHORT).show();
						}
						else {
							// Copied into fields so the background thread can read them after the
							// popup is gone.
							question_content=edtQuestione.getText().toString();
							nickname=edtNick.getText().toString();
							Thread background = new Thread(new Runnable() {
								public void run() {
									MyHttp myGet = new MyHttp(httpAsk + userID + "&content="+Uri.encode(question_content)+"&nick="+Uri.encode(nickname));
								   myGet.httpGet();
								}
							});
							background.start();
							// The toast appears as soon as the thread starts, without waiting for
							// the request's result.
							Toast.makeText(ChatActivity.this, "Send Success!",
									Toast.LENGTH_SHORT).show();
							         pw.dismiss();
						}
					}
				});
		
		final Button btnCancel = (Button) vPopupWindow
				.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Public and static, filled by revquestion and read by the banner, the list popup and the item
	 * clicks.
	 */
	public static ArrayList<QuestionInfo> questions = new ArrayList<QuestionInfo>();
	private int question_index;
	private List<Map<String, Object>> data;
	private ProgressDialog pd;
	private ProgressDialog wait_pd;
	/**
	 * Builds the list popup from a fresh snapshot of questions. It is made focusable before it is
	 * shown so that its buttons and list take input.
	 */
	private void popAwindow(Context context, View parent) {
		
		LayoutInflater inflater = (LayoutInflater) ChatActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        //get the layout view of popupwindow
        View v = inflater.inflate(R.layout.question_list, null);
        //set the background of the popupwinwod
        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.question_style));
        
         final PopupWindow window;
		if (getScreenWidth() > 320) {
			window = new PopupWindow(v, 420, 700);
		} else {
			window = new PopupWindow(v, 300, 400);
		}
        Button btnCancel=(Button)v.findViewById(R.id.question_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
	        	 
        });
        prepareData();
         question_list=(ListView) v.findViewById(R.id.lv);
        
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.question_item,
                new String[] {"image","nick","time","question"},
                new int[] {R.id.question_image,R.id.question_nick, R.id.question_time,R.id.question_content } );


        question_list.setAdapter(adapter);
        question_list.setBackgroundDrawable(getResources().getDrawable( R.drawable.question_list_style));
        question_list.setOnItemClickListener(listClickListener);

        window.setFocusable(true);
        window.update();
		
		window.showAtLocation(parent,Gravity.CENTER_VERTICAL, 0, 0);
	}
	/**
	 * Each map uses the keys the SimpleAdapter binds, and rows follow the order of questions.
	 */
	private void prepareData() {

        data = new ArrayList<Map<String, Object>>();
        int len=questions.size();
        for(int i=0;i<len;i++)
        {
        	Map<String, Object> item = new HashMap<String, Object>();
        	
            item.put("image", R.drawable.question_tou);
            item.put("nick", questions.get(i).nick);
            item.put("time", questions.get(i).time);
            item.put("question", questions.get(i).content);
            
            data.add(item);
        }
      
    }
	 
	/**
	 * The clicked position indexes questions directly, so it matches only while the list keeps the
	 * order prepareData saw. A bad URL or a missing viewer is swallowed.
	 */
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
	   	       Uri uri = Uri.parse(questions.get(position).question_url); 
				   Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				   startActivity(intent);
			}
			catch(Exception e)
			{
			
			}
		}
	};
	/**
	 * The Timer runs on its own thread, which is why the task only posts a code instead of
	 * touching views.
	 */
	Timer timer = new Timer();
	TimerTask task = new TimerTask(){
        @Override
        public void run() {
        	sendAnMessage(13);
        }
    };
}
