package com.ixbezo.hotsextips;

public class QuestionInfo {
	/**
	 * 用户昵称
	 */
	String nick="";
	/**
	 * 消息内容
	 */
	String content="";
	/**
	 * 时间
	 */
	String time="";
	/**
	 * 问题地址
	 */
 
	String question_url="";


}
