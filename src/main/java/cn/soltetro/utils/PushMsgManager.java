/*
 * Polls the app server for push messages. mFetch runs the HTTP request on a new thread and posts
 * the parsed list back to the main looper. There, show schedules a notification for each new valid
 * message and posts mFetch again, so polling repeats for as long as the handler lives. mShown is
 * used only on the main thread, so it needs no lock.
 */
package cn.soltetro.utils;

import InternetRadio.all.R;
import InternetRadio.all.SolteTroMainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.soltetro.protocol.PushMsgData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送消息: 立即并每隔PushMsgData.getPushDuration()秒向服务器取推送消息(getPushMsg),
 * 有效且未显示过的每条在其开始时间显示为通知; 点通知打开主界面, 主界面执行它的动作(internetradio.all.action_pushdata)
 */
public class PushMsgManager {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<PushMsgData> mShown = new ArrayList<PushMsgData>();
	/**
	 * The network call stays off the main thread; the result returns through mHandler so that show
	 * runs on the main looper.
	 */
	private final Runnable mFetch = new Runnable() {
		public void run() {
			new Thread() {
				public void run() {
					final ArrayList<PushMsgData> list = fetch();
					mHandler.post(new Runnable() {
						public void run() {
							show(list);
						}
					});
				}
			}.start();
		}
	};

	public PushMsgManager(Context context) {
		mContext = context.getApplicationContext();
		start();
	}

	// 马上取一次, 之后按间隔再取
	public void start() {
		// Removing the pending callback first means a second call to start does not create a
		// second polling chain.
		mHandler.removeCallbacks(mFetch);
		mHandler.post(mFetch);
	}

	private ArrayList<PushMsgData> fetch() {
		ArrayList<PushMsgData> list = new ArrayList<PushMsgData>();
		// A null response makes new String throw, which the catch below handles, leaving an empty
		// list.
		byte[] b = CommUtils.GetHttpURLData(NetUtils.GetServerIPSync(), "api/ServiceCenter.do",
				"action=getPushMsg&" + CommUtils.GetEncryptPara(CommUtils.GetCommonParameter()) + "&format=json");
		try {
			JSONArray a = new JSONObject(new String(b, "utf-8")).getJSONArray("result");
			for (int i = 0; i < a.length(); i++) {
				PushMsgData d = new PushMsgData();
				d.parse(a.getJSONObject(i));
				list.add(d);
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return list;
	}

	private void show(ArrayList<PushMsgData> list) {
		for (final PushMsgData d : list) {
			// Every shown message stays in mShown and is matched with equals, so a message
			// returned again by later polls is not shown twice.
			if (d.isValid() && !mShown.contains(d)) {
				mShown.add(d);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showNotification(d);
					}
				}, d.start_time > 0 ? d.start_time - System.currentTimeMillis() : 0);
			}
		}
		// The interval is at least 60 seconds and is read from a new PushMsgData, not from any
		// received message.
		mHandler.postDelayed(mFetch, Math.max(60, new PushMsgData().getPushDuration()) * 1000L);
	}

	private void showNotification(PushMsgData d) {
		Intent intent = new Intent(mContext, SolteTroMainActivity.class)
				.putExtra("internetradio.all.action_pushdata", d);
		// pushId serves as both request code and notification id, so each message has its own
		// PendingIntent and notification; FLAG_UPDATE_CURRENT replaces the extras of an existing
		// one.
		PendingIntent pi = PendingIntent.getActivity(mContext, d.pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new Notification.Builder(mContext).setSmallIcon(R.drawable.ic_launcher_notification)
				.setContentTitle(d.name).setContentText(d.intro).setContentIntent(pi).setAutoCancel(true).build();
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(d.pushId, n);
		if (!TextUtils.isEmpty(d.package_name)) {
			TimerReceiver.setMonitorInstallPushData(mContext, d);
		}
	}
}
