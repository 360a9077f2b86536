/*
 * Landscape buffer-length picker that uses a standard SeekBar with range 0–100 and five snap
 * stops. On load, the stored buffer value is mapped to its stop. When a drag is released, the
 * progress snaps to the nearest stop and the matching buffer value is saved through
 * SettingManager.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SettingManager;

public class PlayBuffer_land extends BaseSecondFragmentActivity {
	Handler handler = new Handler();
	private SecondActivityTitleFragment fragment;
	private SeekBar playBufferSeekBar;
	private ImageView seek_back_iView;
	private int contentHeight = 0;
	private int statusBarHeight = 0;
	/**
	 * Index of the last stop saved. Starting at -1 means the first release always saves, even at
	 * the stop loaded by initSeekbar.
	 */
	private int lastIndex = -1;
	private TextView tv_item1;
	private TextView tv_item2;
	private TextView tv_item3;
	private TextView tv_item4;
	private TextView tv_item5;
	
	/**
	 * Parallel arrays: stop i on the bar (seekbarArray[i]) corresponds to buffer value
	 * playBufferArray[i].
	 */
	final int[] playBufferArray = { 1, 3, 5, 7, 10 }; 
	final int[] seekbarArray = { 0, 24, 50, 76, 99 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.play_buffer_main_landspace);
		playBufferSeekBar = (SeekBar) findViewById(R.id.play_buffer_progress_bar_land);
		playBufferSeekBar.setMax(100);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.play_buffer_seekbar_main);
		seek_back_iView = (ImageView) findViewById(R.id.seek_back);
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		fragment.setTitleText("播放缓冲时长");

		initSeekbar();
		playBufferSeekBar.setOnTouchListener(this);
		tv_item1 = (TextView) findViewById(R.id.item1);
		tv_item2 = (TextView) findViewById(R.id.item2);
		tv_item3 = (TextView) findViewById(R.id.item3);
		tv_item4 = (TextView) findViewById(R.id.item4);
		tv_item5 = (TextView) findViewById(R.id.item5);
		tv_item1.post(new Runnable() {

			@Override
			public void run() {
				CommUtils.setThreadPriorityNormal();
			}
		});
		

		playBufferSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Snapping happens only when the finger lifts, not while dragging.
				int i = seekBar.getProgress();
				setProgressEx(i);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

		});

	}

	/**
	 * Snaps v to a stop and, only when the stop differs from the last one, moves the thumb there
	 * and persists the paired buffer value.
	 */
	void setProgressEx(int v) {
		int i = getIndex(v, seekbarArray);
		if (i != lastIndex) {
			playBufferSeekBar.setProgress(seekbarArray[i]);
			lastIndex = i;
			SettingManager.getInstance().setPlayBuffer(playBufferArray[i]);
			LogUtils.DebugLog("setgLimitTime index: " + i);
		}
	}

	public void initSeekbar() {
		int i = getIndexFromplayBufferArray();
		playBufferSeekBar.setProgress(seekbarArray[i]);
	}

	/**
	 * Returns the first stop within 13 of v, or index 0 if none is. Example: 37 is exactly 13 from
	 * 24, giving index 1. For 63, stop 50 is checked before 76, giving index 2.
	 */
	private int getIndex(int v, int[] seek) {
		for (int i = 0; i < seek.length; i++) {
			if (Math.abs(v - seek[i]) <= 13) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * A stored value that is not in playBufferArray falls back to index 0, which puts the thumb at
	 * 0.
	 */
	private int getIndexFromplayBufferArray() {
		int v = SettingManager.getInstance().getPlayBuffer();
		for (int i = 0; i < playBufferArray.length; i++) {
			if (v == playBufferArray[i]) {
				return i;
			}
		}
		return 0;
	}
}
