/*
 * Maps wired-controller button presses to app actions: a short press toggles playback, and a long
 * press opens the main activity with an Exit extra.
 */
package cn.soltetro.utils;

import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Intent;

public class MyonWireControlerSendCommand implements WiredControler.onWireControlerSendCommand {
	/** A short press pauses or resumes playback, as the play-state bar's button does. */
	@Override
	public void onShortPressed() {
		PlayManager pm = PlayManager.getInstance();
		if (pm.isPause())
			pm.resume();
		else if (!pm.isStop())
			pm.pause();
	}

	@Override
	public void onLongPressed() {
		Intent intent = new Intent(
				SolteTroApplication.mContext,
				SolteTroMainActivity.class);
		// NEW_TASK is needed because the start comes from the application context rather than an
		// activity; CLEAR_TOP drops activities above the main one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Exit", true);
		SolteTroApplication.mContext.startActivity(intent);
	}
}
