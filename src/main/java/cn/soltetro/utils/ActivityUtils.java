package cn.soltetro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.soltetro.protocol.GeneralBaseData;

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
	// 分类列表页(ClassifyMain): url为列表的接口名, id为分类id
	public static void startGeneralListActivity(Context context, String title, String id, String url) {
		Intent intent = new Intent();
		intent.setClassName(context, "InternetRadio.all.ClassifyMain");
		intent.putExtra("TITLE", title);
		intent.putExtra("ID", id);
		intent.putExtra("URL", url);
		startActivity(context, intent);
	}

	// 电台详情页(ChannelInformation)
	public static void startRadioDetailsActivity(Context context, GeneralBaseData data) {
		Intent intent = new Intent();
		intent.setClassName(context, "InternetRadio.all.ChannelInformation");
		intent.putExtra("TITLE", data.name);
		intent.putExtra("ID", data.id);
		intent.putExtra("URL", data.url);
		startActivity(context, intent);
	}

	// 添加自定义电台(CustomRadio)
	public static void startCustomRadioActivity(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, "InternetRadio.all.CustomRadio");
		startActivity(context, intent);
	}
	// ---- [F] weibo ----
	// ---- [G] web pages ----
	// ---- [I] timers ----
	// ---- [J] comments ----
	// ---- [K] main screen ----
}
