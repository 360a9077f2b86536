/*
 * A SeekBar drawn vertically: width and height are swapped in the measure and size callbacks, and
 * the canvas is rotated 90 degrees before drawing. A touch maps its y coordinate to progress from
 * 0 to 100. On release the value snaps to the nearest of five stops in seekbarArray, and the
 * matching number of seconds from playBufferArray is saved through SettingManager. The two arrays
 * are parallel and must stay the same length.
 */
package InternetRadio.all;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import cn.soltetro.utils.SettingManager;

/**
 * 竖直的播放缓冲时长选择条(上端为0): 松手时停在最近的一档并保存该档的缓冲秒数, 档位与PlayBuffer_land相同
 */
public class PlayBufferVerticalSeekBar extends SeekBar {
	final int[] playBufferArray = { 1, 3, 5, 7, 10 };
	final int[] seekbarArray = { 0, 24, 50, 76, 99 };

	public PlayBufferVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(100);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The swap makes the base class lay its track out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(90);
		// After the rotation, shifting by the width brings the drawing back inside the view.
		c.translate(0, -getWidth());
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getHeight() <= 0) {
			return false;
		}
		// Example: a touch at y = 30 on a 200 px bar gives 100 * 30 / 200 = 15.
		int v = (int) (getMax() * event.getY() / getHeight());
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release the value snaps to a stop: 15 is nearer 24 than 0, so index 1 is chosen
			// and 3 seconds is saved.
			int i = getIndex(v);
			v = seekbarArray[i];
			SettingManager.getInstance().setPlayBuffer(playBufferArray[i]);
		}
		if (event.getAction() != MotionEvent.ACTION_CANCEL) {
			setProgress(v);
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
		return true;
	}

	// 最近的一档
	private int getIndex(int v) {
		int best = 0;
		for (int i = 1; i < seekbarArray.length; i++) {
			// Strict less-than keeps the lower stop on a tie; for example, 12 is 12 away from both
			// 0 and 24, so 0 is chosen.
			if (Math.abs(v - seekbarArray[i]) < Math.abs(v - seekbarArray[best])) {
				best = i;
			}
		}
		return best;
	}

	// 显示保存的缓冲时长所在的档
	public void initSeekbar() {
		int v = SettingManager.getInstance().getPlayBuffer();
		for (int i = 0; i < playBufferArray.length; i++) {
			// A saved value that matches no stop leaves the progress unchanged.
			if (v == playBufferArray[i]) {
				setProgress(seekbarArray[i]);
			}
		}
	}
}
