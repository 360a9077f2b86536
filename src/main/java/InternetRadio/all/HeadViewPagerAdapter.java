/*
 * Shows header slides in a ViewPager, one slide per page when getScreenOrientation is true and two
 * otherwise. Each page is a horizontal LinearLayout of equal-width images, and a click on an image
 * runs that slide's action list. getItemPosition returns POSITION_NONE, so notifyDataSetChanged
 * rebuilds every page and regroups the slides. A self-rescheduling runnable turns to the next page
 * every INTERVAL and wraps to the first page.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.Slide;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * 推荐页头部焦点图: 竖屏每页一张, 横屏每页两张; 点击执行该图的动作, start后每5秒自动翻页
 */
public class HeadViewPagerAdapter extends PagerAdapter {
	private static final long INTERVAL = 5000;
	private Context mContext;
	private ArrayList<Slide> slideList;
	private ViewPager viewPager;
	private Handler handler = new Handler();
	private Runnable next = new Runnable() {
		public void run() {
			if (getCount() > 0) {
				// Example: with 3 pages, page 2 moves to (2 + 1) % 3 = 0. When there are no pages
				// the move is skipped, but the runnable still reschedules.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % getCount());
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public HeadViewPagerAdapter(Context context, ArrayList<Slide> slideList, ViewPager viewPager) {
		mContext = context;
		this.slideList = slideList;
		this.viewPager = viewPager;
	}

	private int perPage() {
		return SolteTroApplication.getScreenOrientation() ? 1 : 2;
	}

	@Override
	public int getCount() {
		// Ceiling division: 5 slides at two per page give (5 + 2 - 1) / 2 = 3 pages, and the last
		// page holds one image.
		return (slideList.size() + perPage() - 1) / perPage();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout page = new LinearLayout(mContext);
		// Page p covers slides from p * perPage up to, but not including, (p + 1) * perPage,
		// clipped to the list size. With 5 slides at two per page, page 2 covers only index 4.
		// perPage is read on every call, so the orientation at the moment a page is built decides
		// its grouping.
		for (int i = position * perPage(); i < (position + 1) * perPage() && i < slideList.size(); i++) {
			// Final so the click listener captures this page's slide.
			final Slide slide = slideList.get(i);
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			page.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			CommUtils.SetImage(image, slide.pic_url);
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Action.actionOnClick(slide.actionList, mContext);
				}
			});
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view returned by instantiateItem is itself the key object.
		return view == object;
	}

	public void start() {
		stop();
		handler.postDelayed(next, INTERVAL);
	}

	public void stop() {
		handler.removeCallbacks(next);
	}
}
