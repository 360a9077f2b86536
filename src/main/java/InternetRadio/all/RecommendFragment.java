/*
 * Shows the recommendation screen: a ViewPager with one child fragment for each item in the
 * RecommendPageList singleton, plus a tab strip, a title that opens a dropdown of pages, a waiting
 * layout and a one-time help overlay. onCreateView inflates the views and builds the Handler that
 * receives both list and per-page refresh results. onActivityCreated wires the buttons, registers
 * for login changes, shows any pages already in the list and asks for a list refresh unless
 * SolteTroApplication.mRefreshRecommendList is set. Once the list reports success or no change,
 * the handler refreshes the pages one at a time, and page selection and fragment pause/resume
 * start or stop each child's refresh.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseCenterFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.CustomPagerTabStrip;
import InternetRadio.all.lib.ImageOnTouchListener;
import InternetRadio.all.lib.LoginStateInterface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.RecommendPage;
import cn.soltetro.protocol.RecommendPageItem;
import cn.soltetro.protocol.RecommendPageList;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

public class RecommendFragment extends BaseCenterFragment implements LoginStateInterface {
    /**
     * Set in onCreateView and handed to the sliding activity in onActivityCreated; null before
     * onCreateView runs.
     */
    private ViewPager pager = null;
    
	private RelativeLayout helpLayout;// 帮助页面层
	private ImageView localButton;
	private ImageView leftButton;//左侧按钮	
	private ImageView rightButton;//右侧按钮
	private LinearLayout waitLayout;
	private ImageView waitImage;
	private TextView waitText;
	private TextView titleText;
	
	private PopupWindow popupWindow;

	
	private MyPagerAdapter adapter;
	private Handler handler;
	
	private CustomPagerTabStrip compagertab;
	
	/**
	 * Read fresh from preferences on every onCreateView, defaulting to true, so the overlay keeps
	 * appearing until the second tap on it stores false.
	 */
	private boolean isFirstDisplay;
	
	/**
	 * Preference key; changing this string makes the stored false unreachable, so every install
	 * would show the help overlay again.
	 */
	private String FIRST_DISPLAY_REC = "fist_display_rec";
	
	private ImageView helpImage;
	// 帮助页面的点击次数
	private int clickCount = 0;
	private boolean isLoad = true;
	
	/**
	 * Position in RecommendPageList.mList of the page whose refresh is in flight; -1 before a
	 * chain starts.
	 */
	private int curPageIndex = 0;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// 获取帮助页面是否需要显示标志位
    	isFirstDisplay = PrefUtils.getPrefBoolean(getActivity(), FIRST_DISPLAY_REC, true);
        View mView = inflater.inflate(R.layout.rec_center, null);
        isLoad = true;
        // The overlay is wired to this view, so it is rebuilt each time the view is created while
        // the flag stays true.
        if(isFirstDisplay){//为true的话显示帮助图层
	        initHelpLayout(getActivity(), mView);
        }
        pager = (ViewPager) mView.findViewById(R.id.pager);
        compagertab = (CustomPagerTabStrip) mView.findViewById(R.id.compagertab);
		compagertab.setTabIndicatorColor(Color.RED);
		compagertab.setDrawFullUnderline(false);
		CommUtils.setViewBackgroundResource(compagertab, R.drawable.comm_0024);
		compagertab.setTextColor(Color.WHITE);
		compagertab.setViewPager(pager);
		
		leftButton = (ImageView) mView.findViewById(R.id.leftButton);
        rightButton = (ImageView) mView.findViewById(R.id.rightButton);
        localButton = (ImageView) mView.findViewById(R.id.localButton);
 
        waitLayout = (LinearLayout) mView.findViewById(R.id.waitLayout);
        
        titleText = (TextView) mView.findViewById(R.id.title_text);
        
        waitText = (TextView)mView.findViewById(R.id.waitText);
    	waitImage = (ImageView) mView.findViewById(R.id.waitImage);
    	
        // Created in onCreateView, so it handles messages on the thread running that callback; the
        // same instance is passed to the list and to every page refresh, so all results arrive
        // here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Refresh results can arrive after the fragment has left its activity;
                // getActivity() is then null and the views below must not be touched.
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                switch(msg.what){
	                case RecommendPageList.MSG_WHAT_FAIL:
	    				// A failed refresh still shows any pages the list already holds; only an
	    				// empty list turns the wait layout into a retry control.
	    				if(RecommendPageList.getInstance().getSize() > 0){
	    					setIsSingle(false);
	    					initView();
	    				}else{
	    					// A tap switches back to the loading text and image and asks for the
	    					// list again with the same handler, so the result returns to this
	    					// switch.
	    					waitLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									waitText.setText(SolteTroApplication.mContext.getResources().getString(R.string.rec_loading));
									CommUtils.setCacheImageResource(getActivity(), waitImage, R.drawable.loading);
									RecommendPageList.getInstance().refresh(null, null, handler, (BaseFragmentActivity) getActivity());
								}
							});
							waitText.setText(SolteTroApplication.mContext.getResources().getString(R.string.rec_reload));
							CommUtils.setCacheImageResource(getActivity(), waitImage, R.drawable.failimage);
	    				}
	    				break;
	                // The list is unchanged, so the existing adapter stays and only the page
	                // contents are refreshed; the flag stops a recreated view from asking for the
	                // list again.
	                case RecommendPageList.MSG_WHAT_DATA_NOT_CHANGE:
	                	startRefreshPagesData();
	                	SolteTroApplication.mRefreshRecommendList = true;
	                	break;
	                case RecommendPageList.MSG_WHAT_OK:
	                	startRefreshPagesData();
	                	setIsSingle(false);
	                	initView();
	                	SolteTroApplication.mRefreshRecommendList = true;
	                	break;
	                // Every page result, failure included, advances the chain, so one failing page
	                // does not stop the pages after it.
	                case RecommendPage.MSG_WHAT_OK:
	                case RecommendPage.MSG_WHAT_FAIL:
	                case RecommendPage.MSG_WHAT_DATA_NOT_CHANGE:
	                	refreshNextPages();
	                	break;
                }

            }
        };
        return mView;
    }
    
    /**
     * Refreshes the page data one page at a time. It unhooks the handler from the page just
     * finished and moves the index on. It then starts the next page's refresh with the same
     * handler, whose RecommendPage message calls this again. Pages with no mPage are skipped by
     * recursing. The chain stops once the index reaches the list size.
     */
    protected void refreshNextPages() {
    	RecommendPageList rpl = RecommendPageList.getInstance();
    	// The index check covers the -1 start value and an index past the end of the list.
    	if(curPageIndex >= 0 && curPageIndex <rpl.mList.size() && rpl.mList.get(curPageIndex).mPage != null){
    		rpl.mList.get(curPageIndex).mPage.removeHandler(handler);
    	}
    	// With three items: the start sets -1 and this makes 0, refreshing page 0; its message
    	// gives 1, then 2, and after page 2's message the index is 3 and the chain ends.
    	curPageIndex ++;
    	LogUtils.DebugLog("refreshNextPages curPageIndex: " + curPageIndex);
    	if(curPageIndex < rpl.mList.size()){
    		if(rpl.mList.get(curPageIndex).mPage != null){
    			rpl.mList.get(curPageIndex).mPage.refresh(null, null, handler, (BaseFragmentActivity) getActivity());
    		}else{
    			// Each run of consecutive pages without mPage adds one level of recursion.
    			refreshNextPages();
    		}
    	}
	}

	private void startRefreshPagesData(){
		// -1 makes the first increment land on page 0, and the guard in refreshNextPages skips the
		// handler removal for it.
		curPageIndex = -1;
    	refreshNextPages();
    }


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSlidingActivity().setContentViewPager(pager);
		
		// Built now so the title can be tapped before data arrives; initView builds it again once
		// pages exist.
		initPopuptWindow();
		
		// Pairs with detach in onDestroyView; the current login icon is set here and update()
		// changes it afterwards.
		UserManager.getInstance().attach(this);
    	if(UserManager.getInstance().isLogin()){
    		CommUtils.setViewBackgroundResource(rightButton, R.drawable.action_bar_right_1_login);
    	}
        
        localButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
        localButton.setOnTouchListener(new ImageOnTouchListener());
        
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
		
		int size = RecommendPageList.getInstance().getSize();
		
		RecommendPageList.getInstance().setShowWaitDialogState(false);
		// Pages already loaded are shown at once; with none, no adapter is set yet, so
		// setViewPagerIndex(true) only calls setIsSingle(true).
		if(size > 0){
			initView();
		}else{
			setViewPagerIndex(true);
		}
		// The flag is set by the handler after a successful or unchanged list result, so later
		// views reuse the list without a new request.
		if(!SolteTroApplication.mRefreshRecommendList){
			RecommendPageList.getInstance().refresh(null, null, handler, (BaseFragmentActivity) getActivity());
		}
		
		titleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dropdown is only offered when there are at least two pages.
				if(pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() < 2)
					return;
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// 设置如何显示popuWindow
					popupWindow.showAsDropDown(v, - (v.getLeft() + CommUtils.getScreenWidth()/4 - CommUtils.getScreenWidth()/2), 0);
				}
			}
		});
	}
	
	private void setViewPagerAdapter(ViewPager viewPager, PagerAdapter adapter, CustomPagerTabStrip pagerTab) {
		viewPager.setAdapter(adapter);
		// Tells the tab strip about the new adapter, with null for the old one.
		pagerTab.updateAdapter(null, adapter);
	}
    
    @Override
	public void setViewPagerIndex(boolean islock) {
		if(pager != null && pager.getAdapter() != null){
			if(pager.getAdapter().getCount() == 1){
				if(islock){
					setIsSingle(true);
					compagertab.setVisibility(View.GONE);
					titleText.setClickable(false);
					// Removes the title_back background that marks the title as tappable in the
					// multi-page branch.
					titleText.setBackgroundDrawable(null);
				}else{
					setIsSingle(false);
					titleText.setClickable(false);
					titleText.setBackgroundDrawable(null);
					compagertab.setVisibility(View.VISIBLE);
				}
			}else{
				titleText.setClickable(true);
				titleText.setBackgroundResource(R.drawable.title_back);
				compagertab.setVisibility(View.VISIBLE);
				if(pager.getCurrentItem() == 0){
			        setLeftOrRight(0);
			    }else if(pager.getCurrentItem() == pager.getAdapter().getCount() - 1){
			        setLeftOrRight(2);
			    }else{
			        setLeftOrRight(1);
			    }
			}
		}else{
			setIsSingle(islock);
		}
	}

    public ViewPager getViewPager() {
        return pager;
    }
    
	/**
	 * Builds every child fragment in its constructor, and getItem returns those same instances, so
	 * resume and pause can reach each child by its index.
	 */
	private static class MyPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<RecommendPageItem> mList;
		private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
		
		public MyPagerAdapter(FragmentManager fm, Activity mActivity, ArrayList<RecommendPageItem> list) {
			super(fm);
			mList = list;
			for(int i = 0; i < list.size(); i++){
				mFragmentList.add(getFragment(i));
			}
		}
		
		private Fragment getFragment(int index){
			Bundle bundle = new Bundle();
			// Each child receives its position in the list under the key "Index".
			bundle.putInt("Index", index);
			String ui_style = mList.get(index).ui_style;
			Fragment f = null;
			// The ui_style strings here must stay in step with the casts in resume and pause, or
			// those casts fail.
			if(ui_style.equals("metro_stream")){
				f = new RecommendHomeFragment();
				f.setArguments(bundle);
			}else if(ui_style.equals("square_grid")){
				f = new RecommendDJFragment();
				f.setArguments(bundle);
			}else if(ui_style.equals("rich_list")){
				f = new RecommentProgramFrament();
				f.setArguments(bundle);
			}else if(ui_style.equals("web_view")){
				f = new RecommendWebFragment();
				f.setArguments(bundle);
			}
			return f;
		}

		@Override
		public Fragment getItem(int arg0) {
			return mFragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return mList.get(position).title.text;
		}
		
		public void resume(int i){
			LogUtils.DebugLog("ViewPagerFragment resume " + i);
			// mList is the list given at construction, so the bound matches the fragment count
			// built then.
			if(i < mList.size()){
				Fragment f = getItem(i);
				String ui_style = mList.get(i).ui_style;
				if(ui_style.equals("metro_stream")){
					((RecommendHomeFragment)f).startAutoRefresh();
				}else if(ui_style.equals("square_grid")){
					((RecommendDJFragment)f).startAutoRefresh();
				}else if(ui_style.equals("rich_list")){
					((RecommentProgramFrament)f).startAutoRefresh();
				}else if(ui_style.equals("web_view")){
					((RecommendWebFragment)f).onResume();
				}
			}
		}
		
		public void pause(int i){
			LogUtils.DebugLog("ViewPagerFragment pause " + i);
			if(i < mList.size()){
				Fragment f = getItem(i);
				String ui_style = mList.get(i).ui_style;
				if(ui_style.equals("metro_stream")){
					((RecommendHomeFragment)f).stopAutoRefresh();
				}else if(ui_style.equals("square_grid")){
					((RecommendDJFragment)f).stopAutoRefresh();
				}else if(ui_style.equals("rich_list")){
					((RecommentProgramFrament)f).stopAutoRefresh();
				}else if(ui_style.equals("web_view")){
					((RecommendWebFragment)f).onPause();
				}
			}
		}
	}
	
	
	
	/**
	 * Requires a non-empty list, since item 0's title is read; it replaces the adapter, selects
	 * page 0 and resets the side buttons and popup.
	 */
	public void initView(){
		RecommendPageList rp = RecommendPageList.getInstance();
		
		waitLayout.setVisibility(View.GONE);
		// A limit equal to the page count keeps every child alive, so pause and resume always
		// reach existing fragments.
		pager.setOffscreenPageLimit(rp.getSize());
		adapter = new MyPagerAdapter(getChildFragmentManager(), getActivity(), rp.getList());
		setViewPagerAdapter(pager, adapter, compagertab);
		pager.setCurrentItem(0);
		if(titleText != null && rp.getItem(0).title != null) titleText.setText(rp.getItem(0).title.text);
		
		setViewPagerIndex(true);
		
		// A ViewPager holds one listener set this way, so each event is forwarded to the tab
		// strip's own listener to keep the tabs in step.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				compagertab.mPageListener.onPageScrollStateChanged(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				compagertab.mPageListener.onPageScrolled(arg0, arg1, arg2);
			}
			
			@Override
			public void onPageSelected(int arg0) {
				compagertab.mPageListener.onPageSelected(arg0);
				// The title comes from the singleton list, not from the adapter's copy of the
				// reference.
				titleText.setText(RecommendPageList.getInstance().getItem(arg0).title.text);
				if(arg0 == 0){
					setLeftOrRight(0);
				}else if(arg0 == adapter.getCount() - 1){
					setLeftOrRight(2);
				}else{
					setLeftOrRight(1);
				}	
				// With four pages and page 2 selected, page 2 resumes and pages 0, 1 and 3 pause.
				for(int i = 0; i < adapter.getCount(); i++){
					if(i == arg0){
						adapter.resume(i);
					}else{
						adapter.pause(i);
					}
				}
			}
		});
		
		// Built again so the dropdown rows match the pages now in the list.
		initPopuptWindow();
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
	public void onPause() {
		super.onPause();
		// Every child is paused with the host; onResume resumes only the current page.
		if(pager != null && adapter != null){
			for(int i = 0; i < adapter.getCount(); i++)
				adapter.pause(i);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(pager != null && adapter != null){
			for(int i = 0; i < adapter.getCount(); i++)
				if(i == pager.getCurrentItem()){
					adapter.resume(i);
				}else{
					adapter.pause(i);
				}
		}
	}
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued refresh results so none reach the views being torn down.
        handler.removeCallbacksAndMessages(null);
        UserManager.getInstance().detach(this);
        pager.setAdapter(null);
    }
    
    /**
     * Tap state lives in clickCount: the first tap moves the hint image to the top right and
     * changes its picture, the second hides the overlay and saves the flag, and later taps only
     * increase the count.
     */
    public void initHelpLayout(final Context context, View v)
	{
		// 图层
		helpLayout = (RelativeLayout) v.findViewById(R.id.help_layout);
		helpImage = (ImageView) v.findViewById(R.id.help_image);
		helpLayout.setVisibility(View.VISIBLE);
		
		CommUtils.setViewBackgroundResource(helpImage, R.drawable.help_click_to_change);
		helpLayout.setVisibility(View.VISIBLE);
		// 图层上的点击事件
		helpLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果是第一次点击
				if (clickCount == 0) {
					// 显示登录提示图标
					CommUtils.setViewBackgroundResource(helpImage, R.drawable.help_click_to_login);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					helpImage.setLayoutParams(lp);
				} else if (clickCount == 1) {
					// 关闭此图层
					helpLayout.setVisibility(View.GONE);
					// Stored so the next onCreateView skips the overlay.
					PrefUtils.setPrefBoolean(context, FIRST_DISPLAY_REC, false);
				}
				clickCount ++;
			}
		});
	}
    
    /**
     * Each call makes a new PopupWindow and replaces the field; a row's position equals its page
     * index because both come from the same list.
     */
    protected void initPopuptWindow() {
        // 获取自定义布局文件pop.xml的视图
        View popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.pop, null, false);
         
        ListView listView = (ListView)popupWindow_view.findViewById(R.id.listView);
        PopListAdapter adapter = new PopListAdapter(getActivity(), RecommendPageList.getInstance().getList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				popupWindow.dismiss();
				// The tapped row's position is used directly as the page index.
				pager.setCurrentItem(arg2, true);
			}
		});
        listView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key closes the dropdown; returning false lets the key event carry on.
				popupWindow.dismiss();
				return false;
			}
		});
 
        // 创建PopupWindow实例,宽度为屏幕宽度的一半,高度200
        popupWindow = new PopupWindow(popupWindow_view, CommUtils.getScreenWidth()/2, 200, true);
        // The 200 pixel height from the constructor is replaced, so the popup fits its rows.
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {  
 
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                // A touch on the popup's own view closes it; returning false leaves the event
                // unconsumed.
                if (popupWindow.isShowing()) {  
                    popupWindow.dismiss();  
                }  
                return false;  
            }  
        });

        popupWindow.setFocusable(true);  //可获取焦点，默认为false，不获取焦点  
        popupWindow.setTouchable(true); //可触摸，默认true可触摸，false不可触摸。 
        
    }
}
