package com.ixbezo.hotsextips;

/** One line of the chat list, with the layout that draws it (mine, the stranger's or a tip). */
public class ChatMsgEntity {
	String text;
	int layoutID;

	public ChatMsgEntity(String text, int layoutID) {
		this.text = text;
		this.layoutID = layoutID;
	}
}
