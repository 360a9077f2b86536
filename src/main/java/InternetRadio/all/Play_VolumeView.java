/*
 * Vertical volume strip for the music stream, drawn as maxVolume tiles spaced 11 px apart. A
 * touch's x coordinate is converted to a volume index, clamped, and reported through
 * OnVolumeChangedListener. Drawing does not use that index; it reads the live stream volume from
 * AudioManager, so the strip changes only when the stream volume itself changes.
 */
package InternetRadio.all;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

public class Play_VolumeView extends View {
	private final static int WIDTH = 11; // 每一块的宽度
	private final static int MY_WIDTH = 163; // 最大宽度

	private Context mContext;

	private AudioManager mAudioManager;
	private int maxVolume;
	private int mIndex;

	public void setOnVolumeChangeListener(OnVolumeChangedListener listener) {
		mListener = listener;
	}

	private OnVolumeChangedListener mListener;

	public Play_VolumeView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public Play_VolumeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public Play_VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null) {
			maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			LogUtils.DebugLog("Play_VolumeView.java  the max volume is " + maxVolume);
		}

		// Runs during construction, before any listener can be set, so the initial index is stored
		// without a callback.
		setIndex(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int x = (int) event.getX();
		// The left edge maps to full volume and 163 px maps to 0. Example with maxVolume 15 and x
		// = 80: n = 1200 / 163 = 7, giving index 8.
		int n = maxVolume * x / MY_WIDTH;
		setIndex(maxVolume - n);
		LogUtils.DebugLog("Play_VolumeView.java setIndex:" + (maxVolume - n));
		// Returning true consumes every event, including moves, so the volume follows the finger.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int current_index = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// 得反向
		current_index = maxVolume - current_index;
		Bitmap bm_left_thumb = CommUtils.getCacheImageResource(mContext, R.drawable.volume_left);
		Bitmap bm_right_thumb = CommUtils.getCacheImageResource(mContext, R.drawable.volume_right);
		int sectorWidth = bm_left_thumb.getWidth();
		int sectorHeight = bm_left_thumb.getHeight();
		int i = 0;
		Rect src = new Rect(0, 0, sectorWidth, sectorHeight);

		for (i = 0; i != current_index; i++) {
			Rect dst = new Rect(0, i * WIDTH, sectorWidth, i * WIDTH + sectorHeight);
			canvas.drawBitmap(bm_right_thumb, src, dst, null);
		}
		for (i = current_index; i != maxVolume; i++) {
			Rect dst = new Rect(0, i * WIDTH, sectorWidth, i * WIDTH + sectorHeight);
			canvas.drawBitmap(bm_left_thumb, src, dst, null);
		}

		super.onDraw(canvas);
	}

	/**
	 * Clamps the index to 0..maxVolume and notifies the listener only on change, but redraws every
	 * time.
	 */
	private void setIndex(int index) {
		if (index > maxVolume) {
			index = maxVolume;
		} else if (index < 0) {
			index = 0;
		}
		if (index != mIndex) {
			mIndex = index;
			if (mListener != null) {
				mListener.setVolume(index);
			}
		}
		invalidate();
	}

	public interface OnVolumeChangedListener {
		public void setVolume(int index);
	}
}
