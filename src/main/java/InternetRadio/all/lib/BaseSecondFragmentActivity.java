/*
 * Adds swipe-to-close to secondary screens. A GestureDetector created in onCreate is fed by
 * onTouch, and only onFling acts on gestures. Subclasses must register this activity as the touch
 * listener on their views for the swipe to work.
 */
package InternetRadio.all.lib;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;

/**
 * 二级界面的基类: 向右滑动关闭界面
 */
public class BaseSecondFragmentActivity extends BaseFragmentActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detector = new GestureDetector(this, this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Requires onCreate to have run, since the detector is built there.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// a rightward swipe closes the page
		if (e1 != null && e1.getX() - e2.getX() < -120) {
			ActivityUtils.finishActivity(this);
			return true;
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false leaves other handlers free to consume the down event.
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
