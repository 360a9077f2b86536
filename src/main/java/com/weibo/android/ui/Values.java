package com.weibo.android.ui;

/**
 * 新浪与腾讯的应用key, 由服务器配置(getConf)下发
 */
public class Values {
	public static String SINA_CONSUMER_KEY = "";
	public static String SINA_CONSUMER_SECRET = "";
	public static String URL_ACTIVITY_CALLBACK = "";
	public static String TENCENT_CONSUMER_KEY = "";
	public static String TENCENT_CONSUMER_SECRET = "";
}
