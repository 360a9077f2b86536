/*
 * Process-wide app keys and names, kept in mutable static fields that start empty until they are
 * assigned.
 */
package com.weibo.android.ui;

import com.weibo.android.model.User;

import java.util.ArrayList;

/**
 * 新浪与腾讯的应用key, 由服务器配置(getConf)下发
 */
public class Values {
	public static String SINA_CONSUMER_KEY = "";
	/**
	 * MicroblogDJ pairs this with the user's token when it builds its AccessToken.
	 */
	public static String SINA_CONSUMER_SECRET = "";
	public static String URL_ACTIVITY_CALLBACK = "";
	public static String TENCENT_CONSUMER_KEY = "";
	public static String TENCENT_CONSUMER_SECRET = "";
	// 发微博时提到的本应用的微博名
	public static String AppWeiboName = "网络收音机";
	// 打开主播微博时的主播
	public static ArrayList<User> djUsers = new ArrayList<User>();
}
