/*
 * Keeps swipes inside a nested ViewPager from paging the outer ViewPager set through setmPager.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在外层ViewPager中的ViewPager: 触摸期间外层(setmPager)不拦截, 滑动只翻本页
 */
public class CustomViewpager extends ViewPager {
	private ViewPager mPager;

	public CustomViewpager(Context context) {
		super(context);
	}

	public CustomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmPager(ViewPager pager) {
		mPager = pager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mPager != null) {
			// Called on every event because the no-intercept request is reset when each gesture
			// begins.
			mPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
