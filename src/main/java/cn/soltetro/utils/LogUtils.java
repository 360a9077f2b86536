/*
 * Wraps android.util.Log and Toast. DebugLog and d write only while LOG_ON is true, whereas e and
 * PST always log. ShowToast does nothing when the context is null.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志与提示
 */
public class LogUtils {
	public static boolean LOG_ON = false;
	public static boolean FREE_FLOW_ON = false;
	private static final String TAG = "soltetro";

	public static void DebugLog(String msg) {
		if (LOG_ON) {
			Log.d(TAG, msg);
		}
	}

	public static void DebugLog(Throwable e) {
		if (LOG_ON) {
			Log.d(TAG, "", e);
		}
	}

	public static void d(String tag, String msg) {
		if (LOG_ON) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	// 打印异常堆栈
	public static void PST(Throwable e) {
		// Logs at warning level with the full stack trace, under the shared tag.
		Log.w(TAG, e);
	}

	public static void ShowToast(Context context, String text, int duration) {
		if (context != null) {
			Toast.makeText(context, text, duration).show();
		}
	}

	public static void ShowToast(Context context, int resid, int duration) {
		if (context != null) {
			Toast.makeText(context, resid, duration).show();
		}
	}
}
