/*
 * Builds a screen with an ad banner, left and right title-bar buttons, a title and a ViewPager
 * with a tab strip. onCreateView finds and styles the views. onActivityCreated registers the pager
 * with the sliding activity, shows the ad, sets the right button for the login state, subscribes
 * to UserManager and fills the pager with one page, StarDJFragment_Child. Page changes update the
 * title and report through setLeftOrRight whether the current page is first, last or in between.
 * update redraws the right button on login changes, and onDestroyView unsubscribes and clears the
 * adapter.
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

/**
 * Description:首页明星电台
 * 
 */
public class StarDJFragment extends BaseCenterFragment implements LoginStateInterface
{
    private ViewPager pager = null;
    private AdView adView ;
    private ImageView leftButton;
    private ImageView rightButton;
    private TextView titleText;
    private CustomPagerTabStrip compagertab; 
    private ArrayList<String> namelist = new ArrayList<String>();
    private ArrayList<String> titlelist = new ArrayList<String>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.star_dj_center, null);
        pager = (ViewPager)mView.findViewById(R.id.pager);
        pager.setOffscreenPageLimit(3);//设置viewpager的缓存页数，非缓冲页要重新创建viewholder
        compagertab = (CustomPagerTabStrip)mView.findViewById(R.id.compagertab);
        compagertab.setTabIndicatorColor(Color.RED);
        compagertab.setDrawFullUnderline(false);
        compagertab.setBackgroundResource(R.color.color1);
        compagertab.setViewPager(pager);
        
        leftButton = (ImageView) mView.findViewById(R.id.leftButton);
        rightButton = (ImageView) mView.findViewById(R.id.rightButton);
        titleText = (TextView) mView.findViewById(R.id.title_text);
        adView= (AdView) mView.findViewById(R.id.adView);
        
        return mView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	// Hands the pager to the hosting activity. This needs the view from onCreateView, so it
    	// cannot move earlier than onActivityCreated.
    	getSlidingActivity().setContentViewPager( pager );

        adView.showAd(AdView.AD_LOC_ID_06);
        // Only the logged-in icon is set here, so a logged-out user keeps the layout's own
        // background. Later changes arrive through update.
        if(UserManager.getInstance().isLogin()){
        	CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
        }
        // Paired with detach in onDestroyView, so update is only called while this view exists.
        UserManager.getInstance().attach(this);
        
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLeft();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showRight();
            }
        });
        
        // namelist and titlelist must stay index-aligned. The adapter reads position i from both,
        // one for the fragment class and one for the tab title. A recreated view runs this again,
        // so they start empty.
        namelist.clear();
        titlelist.clear();
        namelist.add(StarDJFragment_Child.class.getName());
        titlelist.add("个人电台");
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), getActivity(), namelist, titlelist );
        // The pager and the tab strip get the same adapter, so tab titles come from the same
        // titlelist as the pages.
        setViewPagerAdapter(pager, adapter, compagertab);
		pager.setCurrentItem(0);
		titleText.setText(titlelist.get(0));
        // Must follow the adapter assignment, because setViewPagerIndex returns early while the
        // pager has no adapter. With one page it ends in setIsSingle(true).
        setViewPagerIndex(true);
        pager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
                titleText.setText(titlelist.get(arg0));
                
                // Codes passed on: 0 for the first page, 2 for the last, 1 for any other. With a
                // single page, position 0 takes the first branch, so 2 is never sent.
                if (arg0 == 0) {
                    setLeftOrRight(0);
                } else if ( arg0 == pager.getAdapter().getCount() - 1) {
                    setLeftOrRight(2);
                } else {
                    setLeftOrRight(1);
                }
			}
		});
    }
    
    /**
     * The tab strip is given null as the old adapter and the new one as the current adapter.
     */
    private void setViewPagerAdapter( ViewPager viewPager, PagerAdapter adapter, CustomPagerTabStrip pagerTab ){
    	viewPager.setAdapter(adapter);
    	pagerTab.updateAdapter(null, adapter);
    }
    /**
     * Creates each page from the class name at its position, with no arguments. It keeps the lists
     * it is given, so getCount and getPageTitle follow namelist and titlelist.
     */
    private static class MyPagerAdapter extends FragmentStatePagerAdapter {

        private final Activity mActivity;
        ArrayList<String> nameList;
        ArrayList<String> titleList;
        public MyPagerAdapter( FragmentManager fm, Activity mActivity,ArrayList<String> nameList,ArrayList<String> titleList) {
            super(fm);
            this.mActivity  = mActivity;
            this.nameList = nameList;
            this.titleList = titleList;
        }

        @Override
        public Fragment getItem(int position) {
        	// Fragment.instantiate needs the named class to have a public no-argument constructor.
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
     * Three fixed pages, built new on each getItem call. Any position other than 0, 1 or 2 yields
     * null.
     */
    public static class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment result = null;
            switch( position ){
                case 0:
                    result = new RecommendHomeFragment();
                    break;
                case 1:
                    result = new RecommendDJFragment();
                    break;
                case 2:
                    result = new RecommentProgramFrament();
                    break;
                default:
                    break;
            }
            
            return result;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
    
    /**
     * Example: with 3 pages and current item 2, the count is not 1 and 2 equals 3 - 1, so
     * setLeftOrRight(2) runs. With current item 1, setLeftOrRight(1) runs.
     */
    @Override
    public void setViewPagerIndex(boolean islock)
    {
        if (pager == null || pager.getAdapter() == null){return;}
        if (pager.getAdapter().getCount() == 1) {
        	if(islock){
        		setIsSingle(true);
        	}else{
        		setIsSingle(false);
        	}
        } else {
            if (pager.getCurrentItem() == 0) {
                setLeftOrRight(0);    
            } else if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                setLeftOrRight(2);
            } else {
                setLeftOrRight(1);
            }    
        }
    }

    /**
     * 获取ViewPager
     * @return ViewPager
     */
    public ViewPager getViewPager()
    {
        return pager;
    }

	@Override
	public void update(boolean isLogin) {
		if(isLogin){
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
		}else{
			CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1);
		}
	}
	
	   @Override
	    public void onDestroyView()
	    {
		    super.onDestroyView();
		    UserManager.getInstance().detach(this);
		    // Runs after super.onDestroyView, clearing the pager's adapter as the view is torn
		    // down.
		    pager.setAdapter( null );
	    }
	
	/**
	 * Requests the same ad slot that onActivityCreated shows, so it needs adView, which is set in
	 * onCreateView.
	 */
	public void showADFragment(){
		adView.showAd(AdView.AD_LOC_ID_06);
	}
}
