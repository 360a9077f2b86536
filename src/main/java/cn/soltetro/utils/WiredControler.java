/*
 * Media-button receiver that turns each headset key release into a short or long press and passes
 * it to every registered listener. The listener list is static because the system creates a new
 * receiver instance for each broadcast. register adds a listener only once and routes media
 * buttons to this class.
 */
package cn.soltetro.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * 线控(耳机按键): 接收媒体按键广播, 按下到抬起的时长决定短按或长按, 交给register()登记的监听者。
 */
public class WiredControler extends BroadcastReceiver {

	public interface onWireControlerSendCommand {
		void onShortPressed();

		void onLongPressed();
	}

	private static final ArrayList<onWireControlerSendCommand> mListeners = new ArrayList<onWireControlerSendCommand>();

	/** 登记监听者, 并让本接收器接收媒体按键 */
	public static void register(Context context, onWireControlerSendCommand listener) {
		synchronized (mListeners) {
			if (!mListeners.contains(listener))
				mListeners.add(listener);
		}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.registerMediaButtonEventReceiver(new ComponentName(context, WiredControler.class));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
			return;
		KeyEvent key = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only the key release is acted on, because the press length is known only then.
		if (key == null || key.getAction() != KeyEvent.ACTION_UP)
			return;
		// A key held for 800 ms counts as a long press when the system timeout is 500 ms.
		boolean longPress = key.getEventTime() - key.getDownTime() >= ViewConfiguration.getLongPressTimeout();
		ArrayList<onWireControlerSendCommand> listeners;
		synchronized (mListeners) {
			// The list is copied under the lock, so a listener can register during its callback
			// without a ConcurrentModificationException.
			listeners = new ArrayList<onWireControlerSendCommand>(mListeners);
		}
		for (onWireControlerSendCommand l : listeners) {
			if (longPress)
				l.onLongPressed();
			else
				l.onShortPressed();
		}
	}
}
