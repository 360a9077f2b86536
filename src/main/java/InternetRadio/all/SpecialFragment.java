/*
 * Shows a tabbed pager screen with a title bar, side-menu buttons and an ad banner. onCreateView
 * finds the views, and onActivityCreated wires the pager: it fills the shared name and title lists
 * with one page (a SpecialFragment_Child titled 专区), sets the adapter and tab strip, and keeps the
 * title text and left/right edge state in step with the selected page. The fragment registers with
 * UserManager as a login observer in onActivityCreated, and update() swaps the right button image
 * when login changes. onDestroyView unregisters it and clears the pager's adapter. MyAdapter is a
 * separate static adapter with three fixed pages.
 */
package InternetRadio.all;

import InternetRadio.all.lib.AdView;
import InternetRadio.all.lib.BaseCenterFragment;
import InternetRadio.all.lib.CustomPagerTabStrip;
import InternetRadio.all.lib.LoginStateInterface;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

public class SpecialFragment extends BaseCenterFragment implements LoginStateInterface {

	private ViewPager pager = null;
	private CustomPagerTabStrip compagertab;
	/**
	 * Fragment class names, one per page; MyPagerAdapter holds this same list object.
	 */
	private ArrayList<String> namelist = new ArrayList<String>();
	/**
	 * Page titles, index-aligned with namelist; used for the tab strip and the title text.
	 */
	private ArrayList<String> titlelist = new ArrayList<String>();

	//标题
	private ImageView leftButton;// 左边的按钮
	private ImageView rightButton;// 右边的按钮
	private TextView titleText;// 标题的文字
	private AdView adView;// 广告条
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.special_center, null);
		
		pager = (ViewPager) mView.findViewById(R.id.pager);
		// Keeps up to three pages on each side of the current one attached.
		pager.setOffscreenPageLimit(3);
		
		compagertab = (CustomPagerTabStrip) mView.findViewById(R.id.compagertab);
		compagertab.setTabIndicatorColor(Color.RED);
		compagertab.setDrawFullUnderline(false);
		compagertab.setBackgroundResource(R.color.color1);
		compagertab.setViewPager(pager);
		
		leftButton = (ImageView) mView.findViewById(R.id.leftButton);
		rightButton = (ImageView) mView.findViewById(R.id.rightButton);
		titleText = (TextView) mView.findViewById(R.id.title_text);
		adView = (AdView)mView.findViewById(R.id.adView);
		
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Hands the pager to the host sliding activity.
		getSlidingActivity().setContentViewPager(pager);
		
		adView.showAd(AdView.AD_LOC_ID_06);
		
		// Sets the logged-in image at start-up, because update() only runs on later login changes.
		if (UserManager.getInstance().isLogin()) {
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
		}
		UserManager.getInstance().attach(this);// 向登入状态单例模式注册观察者
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLeft();
			}

		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRight();
			}

		});
		//添加第一页
		// A recreated view runs this again, so the lists start empty.
		namelist.clear();
		titlelist.clear();
		namelist.add(SpecialFragment_Child.class.getName());
		titlelist.add("专区");
		
		// The adapter holds references to these lists rather than copies, so it sees the entries
		// just added.
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), getActivity(),namelist, titlelist);
		setViewPagerAdapter(pager, adapter, compagertab);
		pager.setCurrentItem(0);
		titleText.setText(titlelist.get(0));

		// Passes true, so with the single page set above setIsSingle(true) is called.
		setViewPagerIndex(true);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// titlelist must have an entry for every page index, or this lookup throws.
				titleText.setText(titlelist.get(arg0));
				// 0: 左, 2: 右, 1: 左右
				if (arg0 == 0) {
					setLeftOrRight(0);
				} else {
					// With three pages, index 2 gives 2 and index 1 gives 1.
					if (arg0 == pager.getAdapter().getCount() - 1)
						setLeftOrRight(2);
					else
						setLeftOrRight(1);
				}
			}

		});
		
	}

	/**
	 * Sets the adapter on the pager and also tells the tab strip about it.
	 */
	private void setViewPagerAdapter(ViewPager viewPager, PagerAdapter adapter, CustomPagerTabStrip pagerTab) {
		viewPager.setAdapter(adapter);
		pagerTab.updateAdapter(null, adapter);
	}

	@Override
	public void setViewPagerIndex(boolean islock) {
		if (pager == null || pager.getAdapter() == null)
			return;
		if (pager.getAdapter().getCount() == 1) {
			if (islock) {
				setIsSingle(true);
			} else {
				setIsSingle(false);
			}
		} else if (pager.getCurrentItem() == 0) {
			setLeftOrRight(0);
		} else {
			if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1)
				setLeftOrRight(2);
			else
				setLeftOrRight(1);
		}
	}

	/**
	 * 获取tab ViewPager
	 */
	public ViewPager getViewPager() {
		return pager;
	}

	/**
	 * A state-saving pager adapter: pages are rebuilt from the class names in nameList, and titles
	 * come from titleList at the same index.
	 */
	private static class MyPagerAdapter extends FragmentStatePagerAdapter {
		private final Activity mActivity;
		ArrayList<String> nameList;
		ArrayList<String> titleList;

		public MyPagerAdapter(FragmentManager fm, Activity mActivity, ArrayList<String> nameList,
				ArrayList<String> titleList) {
			super(fm);
			this.mActivity = mActivity;
			this.nameList = nameList;
			this.titleList = titleList;
		}

		@Override
		public Fragment getItem(int index) {
			// Creates the page fragment by class name with no arguments.
			return Fragment.instantiate(mActivity, nameList.get(index), null);
		}

		@Override
		public int getCount() {
			return nameList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}
	}

	@Override
	public void update(boolean isLogin) {
		if (isLogin) {
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
		} else {
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters from UserManager so it no longer calls update() on this fragment's views,
		// and clears the pager's adapter.
		UserManager.getInstance().detach(this);// 向登入状态单例模式注销观察者
		pager.setAdapter(null);
	}

	public static class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Indexes 0 to 2 map to three recommendation fragments; any other index returns null.
		 */
		public Fragment getItem(int position) {
			Fragment result = null;

			switch (position) {
			case 0:
				result = new RecommendHomeFragment();
				break;
			case 1:
				result = new RecommendDJFragment();
				break;
			case 2:
				result = new RecommentProgramFrament();
			}
			return result;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
	
	/**
	 * Asks the ad banner to show ad slot AD_LOC_ID_06 again.
	 */
	public void showADFragment()
	{
		adView.showAd(AdView.AD_LOC_ID_06);
	}
}
