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
	// 播放data的第index项(没有播放界面); data为null时播放照旧
	public static void startPlayActivity(Context context, cn.soltetro.protocol.BaseListData data, int index) {
		if (data != null) {
			PlayManager.getInstance().play(data, index, context);
		}
	}

	public static void startHistoryPlayActivity(Context context) {
		startActivity(context, InternetRadio.all.NewHistoryPlayActivity.class);
	}
	// ---- [C] account ----
	// ---- [D] categories and stations ----
	public static void startRadioDetailsActivity(Context context, cn.soltetro.protocol.GeneralBaseData data) {
		Intent intent = new Intent();
		intent.setClassName(context, "InternetRadio.all.ChannelInformation");
		intent.putExtra("URL", ""); // 详情页的请求地址, 空时请求服务器
		intent.putExtra("ID", data.id);
		startActivity(context, intent);
	}
	// ---- [F] weibo ----
	// ---- [G] web pages ----
	public static void startWap(Context context, String url) {
		startActivity(context, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
	}
	// ---- [I] timers ----
	// ---- [J] comments ----
	public static void startAodDetailsActivity(Context context, cn.soltetro.protocol.GeneralBaseData data) {
		Intent intent = new Intent();
		intent.setClassName(context, "InternetRadio.all.NewDemandDetailsActivity");
		intent.putExtra("URL", ""); // 详情页的请求地址, 空时请求服务器
		intent.putExtra("ID", data.id);
		startActivity(context, intent);
	}

	public static void startChapterDetailsActivity(Context context, cn.soltetro.protocol.GeneralBaseData data) {
		Intent intent = new Intent();
		intent.setClassName(context, "InternetRadio.all.NewChapterDetailsActivity");
		intent.putExtra("URL", ""); // 详情页的请求地址, 空时请求服务器
		intent.putExtra("ID", data.id);
		startActivity(context, intent);
	}
	// ---- [K] main screen ----
}
