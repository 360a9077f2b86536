/*
 * Shows today's mobile and wifi traffic. It sets FlowManager's shared current-day index before
 * reading today's figures, then formats each byte count in megabytes.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.os.Bundle;
import android.widget.TextView;

import cn.soltetro.utils.FlowManager;

/**
 * 流量监控: 当日的移动网络与wifi流量
 */
public class FlowMonitor extends BaseSecondFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_monitor);
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(getString(R.string.flow_title));
		FlowManager fm = new FlowManager();
		// Sets the static day index before getTodayFlow is called.
		FlowManager.curIndex = FlowManager.getCurDayIndex();
		FlowManager.FlowData today = fm.getTodayFlow();
		((TextView) findViewById(R.id.flow_gprs)).setText(getString(R.string.flow_today_gprs) + mb(today.flowGprs));
		((TextView) findViewById(R.id.flow_wifi)).setText(getString(R.string.flow_today_wifi) + mb(today.flowWifi));
	}

	private static String mb(double bytes) {
		// Divides by 1024 twice and keeps two decimals; for example, 3,145,728 bytes prints as
		// 3.00MB. String.format uses the default locale, so the decimal separator follows it.
		return String.format("%.2fMB", bytes / 1024 / 1024);
	}
}
