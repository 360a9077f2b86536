/*
 * Hosts the search screen: a top bar with left and right buttons, a title, an ad view and a
 * ViewPager whose tabs come from two parallel lists of fragment class names and titles.
 * onCreateView only inflates and looks up views, while onActivityCreated hands the pager to the
 * sliding activity, sets the right button from the login state, registers for login changes, fills
 * the lists and binds the adapter to both pager and tab strip. Page changes update the title and
 * tell the base class whether the pager sits at its first, middle or last page. onDestroyView
 * undoes the login registration and the adapter binding.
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

public class SearchFragment extends BaseCenterFragment implements LoginStateInterface {
	private ViewPager pager = null;
	private CustomPagerTabStrip compagertab;
	private ImageView leftButton;
	private ImageView rightButton;
	private TextView titleText;
	private AdView adView;
	/**
	 * Holds fully qualified fragment class names, which MyPagerAdapter passes to
	 * Fragment.instantiate, so each entry must name a Fragment subclass with a public no-argument
	 * constructor.
	 */
	private ArrayList<String> namelist = new ArrayList<String>();
	private ArrayList<String> titlelist = new ArrayList<String>();
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.search_center_4_1, null);
		pager = (ViewPager)mView.findViewById(R.id.pager);
		pager.setOffscreenPageLimit(3);
		compagertab = (CustomPagerTabStrip) mView.findViewById(R.id.compagertab);
		compagertab.setTabIndicatorColor(Color.RED);
		compagertab.setDrawFullUnderline(false);
		compagertab.setBackgroundResource(R.color.color1);
		// The tab strip is tied to the pager here, but it learns the adapter only later, through
		// updateAdapter in setViewPagerAdapter.
		compagertab.setViewPager(pager);
		leftButton = (ImageView)mView.findViewById(R.id.leftButton);
		rightButton = (ImageView)mView.findViewById(R.id.rightButton);
		titleText = (TextView)mView.findViewById(R.id.title_text);
		adView = (AdView)mView.findViewById(R.id.adView);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSlidingActivity().setContentViewPager(pager);
		adView.showAd(AdView.AD_LOC_ID_06);
		// Only the logged-in drawable is set here; when logged out the button keeps the layout's
		// background until update() changes it.
		if (UserManager.getInstance().isLogin())
		{
			CommUtils.setViewBackgroundResource(rightButton,R.drawable.action_bar_right_1_login);
		}
		
		//加载热门搜索
		CommUtils.ReadHotSearch();
		
		// Must stay paired with the detach in onDestroyView, or UserManager would keep calling
		// update() on a fragment whose views are gone.
		UserManager.getInstance().attach(this);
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
		// Both lists must grow together, because index i in namelist and index i in titlelist
		// describe the same page. A recreated view runs this again, so they start empty.
		namelist.clear();
		titlelist.clear();
		namelist.add(SearchFragment_Child.class.getName());
		titlelist.add(getResources().getString(R.string.search_title));
		
        // The adapter stores these two list references rather than copies, so its count and titles
        // always follow namelist and titlelist.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(),this.getActivity(),namelist,titlelist);
        setViewPagerAdapter(pager,adapter,compagertab);
        pager.setCurrentItem(0);
        titleText.setText(titlelist.get(0));
        // With the single search page, the count is 1, so this reaches setIsSingle(true) rather
        // than the first/middle/last codes.
        setViewPagerIndex(true);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Titles are looked up by position in titlelist, so a new page needs its title
				// added at the same index. For three pages, position 0 gives code 0, position 2
				// gives code 2 and position 1 gives code 1.
				titleText.setText(titlelist.get(position));
				if (position == 0) {
					setLeftOrRight(0);
		        } else if (position == pager.getAdapter().getCount()-1) {
		        	setLeftOrRight(2);
		        } else {
		        	setLeftOrRight(1);
		        }
			}
        	
        });
	}
	
	/**
	 * Both calls are needed: the pager shows the pages, and the tab strip draws their titles from
	 * the same adapter.
	 */
	private void setViewPagerAdapter(ViewPager viewPager,PagerAdapter adapter,CustomPagerTabStrip pagerTab)
	{
		viewPager.setAdapter(adapter);
		pagerTab.updateAdapter(null, adapter);
	}
	
	/**
	 * A state pager adapter that builds each page by class name from nameList with no arguments
	 * and takes tab titles from titleList at the same index.
	 */
	private static class MyPagerAdapter extends FragmentStatePagerAdapter {
		private final Activity mActivity;
        ArrayList<String> nameList;
        ArrayList<String> titleList;
		public MyPagerAdapter(FragmentManager fm,Activity mActivity,ArrayList<String> nameList,ArrayList<String> titleList) {
			super(fm);
			this.mActivity = mActivity;
			this.nameList = nameList;
			this.titleList = titleList;
		}
		public Fragment getItem(int position) {
			return Fragment.instantiate(mActivity, nameList.get(position), null);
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
	
	/**
	 * A fixed three-page adapter: positions 0, 1 and 2 map to the home, DJ and program
	 * recommendation fragments, and any other position returns null.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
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
			default:
				break;
			}
			return result;
		}
	}
	
	/**
	 * A single page locks or unlocks through setIsSingle(islock); otherwise the current item picks
	 * 0 for the first page, 2 for the last and 1 for any other. Example: with four pages and
	 * current item 3, 3 equals 4 - 1, so code 2 is passed.
	 */
	@Override
	public void setViewPagerIndex(boolean islock)
	{
		if (pager != null && pager.getAdapter() != null) {
	        if (pager.getAdapter().getCount() == 1) {
	        	if (islock) {
	        		setIsSingle(true);
				}else{
					setIsSingle(false);
				}
	            
	        }
	        else if (pager.getCurrentItem() == 0){
	        	setLeftOrRight(0);
	        } else if (pager.getCurrentItem() == pager.getAdapter().getCount()-1) {
	        	setLeftOrRight(2);
	        } else {
	        	setLeftOrRight(1);
	        }
		}
	}
	
	public ViewPager getViewPager()
	{
		return pager;
	}

	/**
	 * Called by UserManager after attach(this); switches the right button between its logged-in
	 * and logged-out drawables.
	 */
	@Override
	public void update(boolean isLogin) {
		if (isLogin) 
		{
			CommUtils.setViewBackgroundResource(rightButton,R.drawable.action_bar_right_1_login);
		}else{
			CommUtils.setViewBackgroundResource(rightButton,R.drawable.action_bar_right_1);
		}
	}
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	UserManager.getInstance().detach(this);
    	// Removing the adapter releases the pager's pages when the view is torn down;
    	// onActivityCreated builds a fresh adapter for the next view.
    	pager.setAdapter(null);
	}

	/**
	 * Shows the same ad slot that onActivityCreated shows.
	 */
	public void showADFragment() {
		adView.showAd(AdView.AD_LOC_ID_06);
	}
    
   
}
