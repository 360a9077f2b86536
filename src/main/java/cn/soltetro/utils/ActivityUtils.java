package cn.soltetro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 打开与关闭界面
 */
public class ActivityUtils {

	public static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, new Intent(context, cls));
	}

	public static void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
	}
	// ---- [B] playback ----
	// ---- [C] account ----
	public static void startLoginActivity(Context context) {
		startActivity(context, InternetRadio.all.LoginActivity.class);
	}
	// ---- [D] categories and stations ----
	// ---- [F] weibo ----
	// ---- [G] web pages ----
	// ---- [I] timers ----
	// ---- [J] comments ----
	// ---- [K] main screen ----
}
