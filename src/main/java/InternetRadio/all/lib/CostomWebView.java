/*
 * Lets a WebView inside an outer ViewPager keep horizontal swipes: each dispatched touch asks the
 * pager given by setmPager not to intercept.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 放在外层ViewPager中的WebView: 触摸期间外层(setmPager)不拦截, 横向滑动留给网页
 */
public class CostomWebView extends WebView {
	private ViewPager mPager;

	public CostomWebView(Context context) {
		super(context);
	}

	public CostomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmPager(ViewPager pager) {
		mPager = pager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mPager != null) {
			// Repeated on every event because ViewGroup clears this request when a new gesture
			// starts.
			mPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
