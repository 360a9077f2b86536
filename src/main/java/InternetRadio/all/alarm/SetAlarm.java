/*
 * Lets the user pick a time of day and a radio, then schedules a one-shot AlarmManager broadcast
 * that makes AddedTimer play that radio. The radio comes from AddedTimer's stored choice, which is
 * set in SelectRadio. updateLabelItem is static so that the other screen can refresh this page's
 * label through mInstance while this page is open. Setting and cancelling share one PendingIntent
 * identity, so setting a new time replaces the previous timer.
 */
package InternetRadio.all.alarm;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.LogUtils;

import java.util.Calendar;

/**
 * 定时播放(左侧菜单): 选时间和电台(点电台行打开SelectRadio), 设定后时间到时由AlarmManager交给AddedTimer播放该电台
 */
public class SetAlarm extends BaseSecondFragmentActivity {
	/**
	 * Points at the live page between onCreate and onDestroy, and is null otherwise.
	 */
	private static SetAlarm mInstance = null;
	private TimePicker mTime;
	private TextView mStation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm);
		mInstance = this;
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(getString(R.string.timer_play_label));
		mTime = (TimePicker) findViewById(R.id.alarm_time);
		mTime.setIs24HourView(true);
		mStation = (TextView) findViewById(R.id.alarm_station);
		mStation.setOnClickListener(v -> ActivityUtils.startActivity(this, SelectRadio.class));
		findViewById(R.id.alarm_set).setOnClickListener(v -> setTimer());
		findViewById(R.id.alarm_cancel).setOnClickListener(v -> {
			RadioData r = AddedTimer.getData(this);
			if (r != null) {
				((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(timerIntent(r));
			}
			LogUtils.ShowToast(this, getString(R.string.alarm_canceled), Toast.LENGTH_SHORT);
		});
		updateLabelItem();
	}

	// 显示选定的定时电台
	public static void updateLabelItem() {
		SetAlarm a = mInstance;
		if (a != null) {
			RadioData r = AddedTimer.getData(a);
			a.mStation.setText(r == null ? a.getString(R.string.please_set_timing_channels) : r.name);
		}
	}

	private PendingIntent timerIntent(RadioData r) {
		// Request code 0 with ACTION_PLAY is the single timer slot, and FLAG_UPDATE_CURRENT swaps
		// in the current radio's extras.
		return PendingIntent.getBroadcast(this, 0, AddedTimer.intent(this, AddedTimer.ACTION_PLAY, r),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// 在选定时间(已过时为明天)播放选定电台
	private void setTimer() {
		RadioData r = AddedTimer.getData(this);
		if (r == null) {
			LogUtils.ShowToast(this, getString(R.string.please_set_timing_channels), Toast.LENGTH_SHORT);
			return;
		}
		int hour = mTime.getCurrentHour(), minute = mTime.getCurrentMinute();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// E.g. at 22:00, choosing 07:30 gives a time earlier today, so one day is added and the
		// radio plays at 07:30 tomorrow; choosing the current minute also rolls over to tomorrow.
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), timerIntent(r));
		LogUtils.ShowToast(this, getString(R.string.alarm_done, String.format("%02d:%02d", hour, minute)), Toast.LENGTH_SHORT);
		ActivityUtils.finishActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if a newer instance has not already replaced it.
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}
}
