/*
 * Opens the Weibo authorization login screen from the given activity; it holds no state, so one
 * instance can serve any number of logins.
 */
package com.weibo.android.ui;

import android.app.Activity;
import android.content.Intent;

import cn.soltetro.utils.ActivityUtils;

/**
 * 用新浪微博帐号登录: 打开授权登录界面(AuthorizeLoginActivity)
 */
public class LoginSina {

	public void Login(Activity activity) {
		Intent intent = new Intent(activity, AuthorizeLoginActivity.class);
		ActivityUtils.startActivity(activity, intent);
	}
}
