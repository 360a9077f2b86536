/*
 * Darkens an ImageView while it is pressed and clears the tint on release or cancel; other views
 * are ignored.
 */
package InternetRadio.all.lib;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片按下时变暗, 松开后恢复; 不消费事件, 点击照常
 */
public class ImageOnTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof ImageView) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				((ImageView) v).setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				((ImageView) v).clearColorFilter();
			}
		}
		// Returning false lets the view's own click handling go ahead.
		return false;
	}
}
