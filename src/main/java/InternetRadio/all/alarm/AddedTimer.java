/*
 * Schedules two kinds of one-shot alarms with AlarmManager and also handles them as the broadcast
 * receiver. setData stores the chosen timer radio through PrefUtils, and getData reads it back.
 * add toggles a weekly program reminder keyed by "radioId|HH:mm", and keeps an entry in the
 * "AddedTimer" preferences only while that reminder is scheduled. Both kinds of alarm target this
 * class through intent(), carrying the radio in "id", "name" and "url" extras; onReceive rebuilds
 * the radio and either plays it or posts a notification whose tap sends ACTION_PLAY back here.
 */
package InternetRadio.all.alarm;

import InternetRadio.all.R;
import InternetRadio.all.bean.RadioItemBean;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Button;

import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.ProgramDetailsPageData;
import cn.soltetro.protocol.ProgramPlayTimeData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;

import java.util.Calendar;

/**
 * 定时电台与节目预约。定时电台由SelectRadio选定(setData), SetAlarm设时间; 节目预约(Add)在节目下次开始时提醒。
 * 两者都交给AlarmManager, 时间到时由本接收器处理: ACTION_PLAY播放电台, ACTION_REMIND发通知(点通知播放该电台)。
 * 预约存在SharedPreferences "AddedTimer"中, 键为"电台id|开始时间(HH:mm)", 值为节目名。
 */
public class AddedTimer extends BroadcastReceiver {
	static final String ACTION_PLAY = "InternetRadio.all.alarm.PLAY";
	static final String ACTION_REMIND = "InternetRadio.all.alarm.REMIND";

	// 选定定时电台
	public static void setData(Context context, RadioItemBean bean) {
		PrefUtils.setPrefString(context, "alarmRadioId", bean.ChannelID);
		PrefUtils.setPrefString(context, "alarmRadioName", bean.ChannelName);
		PrefUtils.setPrefString(context, "alarmRadioUrl", bean.ChannelAddress);
	}

	// 选定的定时电台, 没有时为null
	static RadioData getData(Context context) {
		RadioData r = new RadioData();
		r.id = PrefUtils.getPrefString(context, "alarmRadioId", "");
		r.name = PrefUtils.getPrefString(context, "alarmRadioName", "");
		r.url = PrefUtils.getPrefString(context, "alarmRadioUrl", "");
		// An empty stored id, including one never set, means no radio, so callers treat null as
		// "not chosen".
		return TextUtils.isEmpty(r.id) ? null : r;
	}

	/**
	 * 预约节目(在其下次开始时提醒), 已预约时取消。预约好返回1, 取消或无法预约返回0
	 */
	public static int Add(Context context, ProgramData prog) {
		return add(context, prog.radio, prog);
	}

	public static int Add(Context context, Button btn, ProgramDetailsPageData data) {
		int result = add(context, data.radio, data.program);
		// The button label follows the toggle: 1 means the program is now booked, 0 means the
		// booking was cancelled or could not be made.
		btn.setText(result == 1 ? R.string.ordered : R.string.order);
		return result;
	}

	// 已预约返回2, 未预约返回1
	public static int checkAlarm(Context context, String radioId, String startTime) {
		// The key must be built from the same start_time string the booking used, e.g. "12|08:30",
		// or the check reports the program as unbooked.
		return prefs(context).contains(radioId + "|" + startTime) ? 2 : 1;
	}

	private static int add(Context context, RadioData radio, ProgramData prog) {
		ProgramPlayTimeData t = prog.getNextProgramPlayTimeData();
		String key = radio.id + "|" + t.start_time;
		Intent intent = intent(context, ACTION_REMIND, radio).putExtra("title", prog.name).putExtra("key", key);
		// The request code is the key's hash, so each program gets its own PendingIntent.
		// Rebuilding it with the same action and code on a second call matches the one already
		// scheduled, since extras play no part in PendingIntent matching, and this lets cancel
		// remove it.
		PendingIntent pi = PendingIntent.getBroadcast(context, key.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A second call on a booked program undoes the booking instead of scheduling it again.
		if (prefs(context).contains(key)) {
			am.cancel(pi);
			prefs(context).edit().remove(key).commit();
			return 0;
		}
		String[] hm = t.start_time.split(":");
		// A start time without exactly one colon cannot be split into hour and minute, so nothing
		// is scheduled.
		if (hm.length != 2) {
			return 0;
		}
		Calendar c = Calendar.getInstance();
		// week 0 maps to Calendar.SUNDAY (1) and week 6 to SATURDAY (7); the day is set inside the
		// current calendar week.
		c.set(Calendar.DAY_OF_WEEK, t.week + 1);
		c.set(Calendar.HOUR_OF_DAY, CommUtils.convert2int(hm[0]));
		c.set(Calendar.MINUTE, CommUtils.convert2int(hm[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// If that moment has already passed, it moves to the same weekday and time next week; e.g.
		// booking a Monday 08:00 program on a Tuesday schedules it six days ahead.
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 7);
		}
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
		// The preference entry is written only after the alarm is set, so checkAlarm reflects the
		// bookings that were actually scheduled.
		prefs(context).edit().putString(key, prog.name).commit();
		return 1;
	}

	static Intent intent(Context context, String action, RadioData radio) {
		return new Intent(context, AddedTimer.class).setAction(action).putExtra("id", radio.id)
				.putExtra("name", radio.name).putExtra("url", radio.url);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("AddedTimer", 0);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		RadioData r = new RadioData();
		r.id = intent.getStringExtra("id");
		r.name = intent.getStringExtra("name");
		r.url = intent.getStringExtra("url");
		if (ACTION_REMIND.equals(intent.getAction())) {
			String key = intent.getStringExtra("key");
			// The reminder fires only once, so its booking is dropped as soon as it fires and the
			// program shows as unbooked again.
			prefs(context).edit().remove(key).commit();
			// The notification tap reuses the key's hash as its request code but with ACTION_PLAY,
			// so it does not collide with the reminder's own PendingIntent.
			PendingIntent pi = PendingIntent.getBroadcast(context, key.hashCode(), intent(context, ACTION_PLAY, r),
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher_notification)
					.setContentTitle(intent.getStringExtra("title"))
					.setContentText(context.getString(R.string.program_starts, r.name))
					.setContentIntent(pi).setAutoCancel(true).build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(key.hashCode(), n);
		} else if (ACTION_PLAY.equals(intent.getAction())) {
			// Plays a one-item list built from the extras, starting at index 0.
			PlayManager.getInstance().play(RadioListData.createListData(r), 0, context);
		}
	}
}
