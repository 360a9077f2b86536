/*
 * Registers itself for package-added broadcasts when constructed. When the installed package
 * matches the stored push message, it opens that message's activity in a new task. The message
 * sits in a static field, so all instances share one pending message and each setPushData replaces
 * it.
 */
package cn.soltetro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.soltetro.protocol.PushMsgData;

/**
 * 安装监听: 推送消息推荐的应用(package_name)装好后打开它的activity_name界面
 */
public class InstallReceiver extends BroadcastReceiver {
	private static PushMsgData mPushData = null;

	public InstallReceiver(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		context.registerReceiver(this, filter);
	}

	// 监听这条推送消息的应用安装
	public static void setPushData(Context context, PushMsgData data) {
		mPushData = data;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PushMsgData d = mPushData;
		// The field is cleared before the activity starts, so each message opens its screen at
		// most once.
		if (d != null && intent.getData() != null && d.package_name.equals(intent.getData().getSchemeSpecificPart())) {
			mPushData = null;
			context.startActivity(new Intent().setClassName(d.package_name, d.activity_name)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
