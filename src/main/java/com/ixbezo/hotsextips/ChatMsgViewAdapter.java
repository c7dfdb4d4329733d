/*
 * Adapts a list of chat entities to a ListView. The adapter keeps the caller's list object itself
 * rather than a copy, so its count and items always follow that list's current contents.
 */
package com.ixbezo.hotsextips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** Draws each chat line with the layout that its entity names, its text in row_text. */
public class ChatMsgViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChatMsgEntity> list;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so a row's id changes whenever lines before it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = list.get(position);
		// Inflating with the parent but attachToRoot false gives the row the parent's layout
		// params without adding it; the ListView adds it.
		View view = mInflater.inflate(entity.layoutID, parent, false);
		((TextView) view.findViewById(R.id.row_text)).setText(entity.text);
		return view;
	}
}
