/*
 * Builds the record screen: a title bar with left, right, edit and delete buttons, an AdView, and
 * a ViewPager labelled by a CustomPagerTabStrip whose only page is the RecordFragmentView held in
 * fragment. onCreateView finds the views and onActivityCreated wires them, so it must run
 * afterwards. The edit button toggles deleteFlag, pushes it into fragment and shows or hides the
 * delete button, which asks fragment to delete all records. The class registers with UserManager
 * as a LoginStateInterface so update swaps the right-button icon on login changes, and
 * onDestroyView unregisters it.
 */
package InternetRadio.all;

import InternetRadio.all.lib.AdView;
import InternetRadio.all.lib.BaseCenterFragment;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.CustomPagerTabStrip;
import InternetRadio.all.lib.LoginStateInterface;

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
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

public class RecordFragment extends BaseCenterFragment implements LoginStateInterface{

    private CustomPagerTabStrip compagertab;
    private ImageView leftButton;
    private ImageView rightButton;
    private ImageView deleteButton;
    private ImageView editButton;//编辑按钮
    private TextView  titleText;
    private AdView adView;
    private ViewPager pager = null;
    private boolean deleteFlag = false;
    /**
     * Created along with the outer fragment and placed in the page list, so the button handlers
     * and the pager adapter share the same instance.
     */
    private RecordFragmentView fragment = new RecordFragmentView();
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.record_center_5_1, null);
        pager = (ViewPager)mView.findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive instead of destroying them
        // when they go off screen.
        pager.setOffscreenPageLimit(3);
        compagertab = (CustomPagerTabStrip)mView.findViewById(R.id.compagertab);
        compagertab.setTabIndicatorColor(Color.RED);
        compagertab.setDrawFullUnderline(false);
        compagertab.setBackgroundResource(R.color.color1);
        compagertab.setViewPager(pager);
        leftButton = (ImageView)mView.findViewById(R.id.leftButton);
        rightButton = (ImageView)mView.findViewById(R.id.rightButton);
        deleteButton = (ImageView)mView.findViewById(R.id.deleteButton);
        editButton = (ImageView)mView.findViewById(R.id.left_por);
        titleText = (TextView)mView.findViewById(R.id.title_text);
        adView = (AdView)mView.findViewById(R.id.adView);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the pager to the sliding activity before the adapter is set.
        getSlidingActivity().setContentViewPager(pager);
        adView.showAd("86007");
        // Only the logged-in icon is set here; later changes arrive through update once attach
        // below registers this fragment.
        if(UserManager.getInstance().isLogin()){
            CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
        }
        UserManager.getInstance().attach(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showLeft();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showRight();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.deleteAll();
                LogUtils.DebugLog(""+fragment.getDeleteFlag());
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteFlag lives here and is copied into fragment on each tap, then refresh lets
                // it redraw; the two values stay in step only through this handler.
                deleteFlag = !deleteFlag;
                fragment.setDeleteFlag(deleteFlag);
                fragment.refresh();
                if(deleteFlag){
                    deleteButton.setVisibility(View.VISIBLE);
                    CommUtils.setViewBackgroundResource(editButton, R.drawable.page_6_01);
                }else{
                    deleteButton.setVisibility(View.GONE);
                    CommUtils.setViewBackgroundResource(editButton, R.drawable.page_6_02);
                }
                LogUtils.DebugLog(""+fragment.getDeleteFlag());
            }
        });
        // Clearing first keeps a repeated onActivityCreated from adding the same page twice.
        fragments.clear();
        fragments.add(fragment);
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
        setViewPagerAdapter(pager, adapter, compagertab);
        pager.setCurrentItem(0);
        titleText.setText(getString(R.string.record_prompt));
        // Called after the adapter is set, because it does nothing while the pager has no adapter.
        setViewPagerIndex(true);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                titleText.setText(getString(R.string.record_prompt));
                // Maps the selected page to setLeftOrRight: the first page gives 0, the last page
                // gives 2, and any page between gives 1. With only one page, position 0 takes the
                // first branch.
                if (position == 0) {
                    setLeftOrRight(0);
                } else if (position == (pager.getAdapter().getCount() - 1)) {
                    setLeftOrRight(2);
                } else {
                    setLeftOrRight(1);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
    /**
     * Serves pages from the shared list by position. As a FragmentStatePagerAdapter it may destroy
     * pages that leave the offscreen range and keep only their saved state.
     */
    private static class MyPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<BaseFragment> fragments;
        public MyPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }
    /**
     * Sets the adapter on the pager and gives the same adapter to the tab strip, so its tabs
     * follow the pages.
     */
    private void setViewPagerAdapter(ViewPager viewPager, PagerAdapter adapter, CustomPagerTabStrip pagerTab) {
        viewPager.setAdapter(adapter);
        pagerTab.updateAdapter(null, adapter);
    }
    @Override
    public void setViewPagerIndex(boolean islock) {
        if (pager != null && pager.getAdapter() != null) {
            if (pager.getAdapter().getCount() == 1) {
                if (islock) {
                    setIsSingle(true);
                } else {
                    setIsSingle(false);
                }
            } else {
                if (pager.getCurrentItem() == 0) {
                    setLeftOrRight(0);
                } else if (pager.getCurrentItem() == (pager.getAdapter().getCount() - 1)) {
                    setLeftOrRight(2);
                } else {
                    setLeftOrRight(1);
                }
            }
        }
    }
    public ViewPager getViewPager() {
        return pager;
    }
    /**
     * Creates a new fragment on each call for positions 0 to 2 and returns null for any other
     * position; getCount fixes the count at 3.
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
                    break;
                default:
                    break;
            }
            return result;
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
        // Detaching here matches the attach in onActivityCreated, so update is not called on a
        // fragment whose view is gone; clearing the adapter disconnects the page list from the
        // pager.
        UserManager.getInstance().detach(this);
        pager.setAdapter(null);
    }
    /**
     * Requests the same ad as onActivityCreated again; it needs adView, so it works only after
     * onCreateView has run.
     */
    public void showADFragment(){
        adView.showAd("86007");
    }


}
