/*
 * Lets a PagerTabStrip follow a ViewPager that is not its parent by writing into PagerTitleStrip's
 * package-private members through reflection. The constructor captures the strip's internal page
 * listener, and setViewPager stores the pager and injects it. onAttachedToWindow injects the pager
 * again and rebinds the adapter. Reflection failures are only logged, which leaves the strip
 * unbound.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import cn.soltetro.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 可放在ViewPager之外的PagerTabStrip: setViewPager指定跟随的ViewPager, 使用者把页面变化转给
 * mPageListener, 换适配器时调用updateAdapter。PagerTitleStrip的这些成员只对本包开放, 经反射使用。
 */
public class CustomPagerTabStrip extends PagerTabStrip {
	public ViewPager.OnPageChangeListener mPageListener;
	private ViewPager mViewPager;

	public CustomPagerTabStrip(Context context) {
		this(context, null);
	}

	public CustomPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// Exposed so that the owner can forward the pager's page changes to the strip's own
			// handler.
			mPageListener = (ViewPager.OnPageChangeListener) field("mPageListener").get(this);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
		setPager(pager);
	}

	@Override
	protected void onAttachedToWindow() {
		// As a direct ViewPager child, the strip uses the library's normal attach logic; otherwise
		// the pager and adapter links are restored here by hand.
		if (getParent() instanceof ViewPager) {
			super.onAttachedToWindow();
		} else if (mViewPager != null) {
			setPager(mViewPager); // 离开窗口时被清除
			updateAdapter(null, mViewPager.getAdapter());
		}
	}

	public void updateAdapter(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
		try {
			// Any failure to look up or invoke the method is only logged.
			Method m = PagerTitleStrip.class.getDeclaredMethod("updateAdapter", PagerAdapter.class, PagerAdapter.class);
			m.setAccessible(true);
			m.invoke(this, oldAdapter, newAdapter);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	private void setPager(ViewPager pager) {
		try {
			field("mPager").set(this, pager);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	private static Field field(String name) throws Exception {
		// getDeclaredField only sees fields declared on the named class, hence PagerTitleStrip
		// rather than this subclass.
		Field f = PagerTitleStrip.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
