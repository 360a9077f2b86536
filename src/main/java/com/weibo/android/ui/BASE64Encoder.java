/*
 * A static helper that turns a byte array into one line of Base64 text using Android's Base64.
 */
package com.weibo.android.ui;

import android.util.Base64;

/**
 * Base64编码(标准字母表, 不换行)
 */
public class BASE64Encoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
