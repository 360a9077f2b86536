/*
 * Keeps a Gallery's swipes from paging the outer ViewPager set through setmPager by asking it not
 * to intercept on every touch.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 放在外层ViewPager中的Gallery: 触摸期间外层(setmPager)不拦截
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {
	private ViewPager mPager;

	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmPager(ViewPager pager) {
		mPager = pager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mPager != null) {
			// Asked on every event since the request is reset at each new gesture; with no pager
			// set, the Gallery behaves normally.
			mPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
