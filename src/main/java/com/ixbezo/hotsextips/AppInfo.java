/*
 * Plain data holder describing one app: its label, package name, APK path, market and icon
 * addresses, and loaded icon.
 */
package com.ixbezo.hotsextips;

import android.graphics.drawable.Drawable;

public class AppInfo {
	/**
	 * 桌面显示的应用名称(Label)
	 */
	 String appname="";
	/**
	 * 应用包名
	 */
	 String pname="";
	/**
	 * 应用对应apk存放路径
	 */
	 String apppath="";
	/**
	 * 应用的市场地址
	 */
	 String market_uri="";
	/**
	 * 应用的图标地址
	 */
	 String icon_uri="";
	/**
	 * 应用的图标
	 */
	 Drawable icon;

	

}
