/*
 * Picks its text from SmsListActivity's static state at creation: with isAddOrDelete set, the
 * entry at index in smsList, otherwise the entry at favoIndex in favoList. The send button packs
 * the subject and note fields into a plain-text ACTION_SEND intent and opens a chooser over it;
 * cancel only finishes. Nothing is handed back to SmsListActivity.
 */
package com.ixbezo.hotsextips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Shows the message that SmsListActivity has on screen for editing, with a subject, and hands
 * both to a share chooser.
 */
public class FileEditActivity extends Activity {
	private EditText titleEdit;
	private EditText noteEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_select);
		titleEdit = (EditText) findViewById(R.id.title_edit);
		noteEdit = (EditText) findViewById(R.id.note_edit);
		// This branch has no bounds check, so index must already lie within smsList.
		if (SmsListActivity.isAddOrDelete) {
			noteEdit.setText(SmsListActivity.smsList.get(SmsListActivity.index));
		} else if (SmsListActivity.favoIndex < SmsListActivity.favoList.size()) {
			noteEdit.setText(SmsListActivity.favoList.get(SmsListActivity.favoIndex));
		}

		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, titleEdit.getText().toString());
				intent.putExtra(Intent.EXTRA_TEXT, noteEdit.getText().toString());
				startActivity(Intent.createChooser(intent, "Share"));
			}
		});
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
