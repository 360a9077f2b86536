/*
 * Lets a header view, such as a horizontally paging banner, keep sideways drags that start on it,
 * while every other gesture scrolls the list as usual.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 带焦点图头部(setHeadView)的列表: 在头部上横向滑动时列表不拦截, 留给头部翻页
 */
public class CustomListView extends ListView {
	private View mHeadView;
	private float mDownX;
	private float mDownY;

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadView(View headView) {
		mHeadView = headView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down position is saved so that later moves can be judged as mostly horizontal or
		// mostly vertical.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mHeadView != null && mHeadView.getParent() == this
				&& mDownY >= mHeadView.getTop() && mDownY < mHeadView.getBottom()
				&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
			// E.g. a down at y=50 inside a header spanning 0..200, followed by a move of dx=40,
			// dy=10, is mostly horizontal, so the list declines to intercept and the header keeps
			// the gesture. The header must currently be a child of the list so that its top and
			// bottom are in list coordinates.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
