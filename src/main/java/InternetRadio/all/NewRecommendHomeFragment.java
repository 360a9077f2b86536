/*
 * Shows one recommendation page as a gallery header of slides with page dots above a list of
 * content rows, for the page item at the "Index" argument. onActivityCreated groups the cached
 * page content into rows, builds the header and footer, and asks the page to refresh only if the
 * last stored refresh is more than 15 minutes old. The refresh answer comes back through handler,
 * which regroups the rows, rebuilds the header and notifies both adapters. slideList, dots and
 * listData are shared with the adapters and listeners, so they are cleared and refilled in place.
 * getPageItem caches its first lookup until onDestroy.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.CustomGallery;
import InternetRadio.all.lib.CustomListView;
import InternetRadio.all.lib.MyOnScrollListener;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.RecommendPage;
import cn.soltetro.protocol.RecommendPageItem;
import cn.soltetro.protocol.RecommendPageList;
import cn.soltetro.protocol.Slide;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;

import java.util.ArrayList;

public class NewRecommendHomeFragment extends BaseFragment {
	private CustomListView listView;
	private HeadGalleryAdapter headAdapter;
	private Recommend_Home_ListViewAdapter1 listAdapter;
	private RelativeLayout failLayout;
	private ImageButton closeBtn;
	private TextView showText;
	private Handler handler;
	private View headerView ;
	private ArrayList<View> dots = new ArrayList<View>();
	private static final long MaxRefreshTime = 15*60*1000; // 15分钟内不刷新
	private static final String PrefUpdataRecommendHome = "lastUpdataRecommendHome";
	private int index = 0;
	private ArrayList<ArrayList<Content>> listData = new ArrayList<ArrayList<Content>>();
	private ArrayList<Slide> slideList = new ArrayList<Slide>();
	private RecommendPageItem recommendPageItem;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rec_1_2, null);
		listView = (CustomListView) view.findViewById(R.id.listView);
		failLayout = (RelativeLayout) view.findViewById(R.id.failLayout);
		closeBtn = (ImageButton) view.findViewById(R.id.closeBtn);
		showText = (TextView) view.findViewById(R.id.showText);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments, or without the key, index stays 0.
			index = bundle.getInt("Index");
		}
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Activity和Fragment的onCreate()方法已经执行完了
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Result of the page refresh: MSG_WHAT_OK means new data, MSG_WHAT_DATA_NOT_CHANGE means data
		// unchanged, anything else is a failure. An arg1 of -99999 gets the no-network text.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A reply can arrive after the activity is gone, and getActivity() would then be
				// needed for prefs and views.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if (msg.what == RecommendPage.MSG_WHAT_OK) {
					// The time is stored on both success and unchanged data, so either one
					// restarts the 15-minute window checked in onActivityCreated.
					PrefUtils.setPrefLong(getActivity(), PrefUpdataRecommendHome, System.currentTimeMillis());	
					LogUtils.DebugLog("更新 --成功");
					// Rows and slides are rebuilt in the lists the adapters already hold, and only
					// then are the adapters told to redraw.
					toFourGroup();
					refreshHeader();
					headAdapter.notifyDataSetChanged();
					listAdapter.notifyDataSetChanged();
				} else if (msg.what == RecommendPage.MSG_WHAT_DATA_NOT_CHANGE) {
					PrefUtils.setPrefLong(getActivity(), PrefUpdataRecommendHome, System.currentTimeMillis());				
					LogUtils.DebugLog("更新 --数据没有变化");
				} else {
					if (msg.arg1 == -99999) {
						showText.setText("没有可用网络");
						failLayout.setVisibility(View.VISIBLE);
					} else {
						LogUtils.DebugLog("更新 --失败");
						showText.setText("数据更新失败了,点此再试一次");
						failLayout.setVisibility(View.VISIBLE);
					}
				}

			}
		};

		// Rows are built from whatever page data is already held, so the list has content before
		// any refresh returns.
		toFourGroup();
		View headView = getListHeaderView();
		listView.addHeaderView(headView);
		listView.setHeadView(headView);
		
		View footView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_item,null);
		listView.addFooterView(footView);
		
        listView.setHeaderDividersEnabled(false);		
		listAdapter = new Recommend_Home_ListViewAdapter1(getActivity(), listData);
		listView.setAdapter(listAdapter);
		// A missing pref gives 0, so a first launch always refreshes. A refresh stored 10 minutes
		// ago (600000 ms) is under 900000 ms, so no request is sent.
		long lastUpdataTime = PrefUtils.getPrefLong(getActivity(), PrefUpdataRecommendHome, 0);
		if (System.currentTimeMillis() - lastUpdataTime  > MaxRefreshTime) {
			getPageItem(index).mPage.refresh(null, null, handler, (BaseFragmentActivity)getActivity());
		}
		
		failLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The banner is hidden before retrying and shown again by handler if the retry
				// fails too.
				failLayout.setVisibility(View.GONE);
				getPageItem(index).mPage.refresh(null, null, handler, (BaseFragmentActivity)getActivity());
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				failLayout.setVisibility(View.GONE);
			}
		});
		
		listView.setOnScrollListener(new MyOnScrollListener());

	}

	/**
	 * Builds the gallery header and one page dot per slide. A recreated view runs this again, so
	 * slideList and dots are emptied before the copy below.
	 */
	private View getListHeaderView(){
		slideList.clear();
		dots.clear();
		ArrayList<Slide> slideList1 = getPageItem(index).mPage.mData.slideList;
		for (int i=0; i<slideList1.size(); i++){
			slideList.add(slideList1.get(i));
		}
		View view = getActivity().getLayoutInflater().inflate(R.layout.list_header_gellery, null);
		
		
		CustomGallery viewPager = (CustomGallery) view.findViewById(R.id.news_layout_viewPager);
		final TextView title = (TextView) view.findViewById(R.id.title);
		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
		
		// The gallery gets the main activity's content pager, so the cast needs
		// SolteTroMainActivity as host.
		viewPager.setmPager(((SolteTroMainActivity)getActivity()).getContentViewPager());
		// The header height depends on the orientation flag: a quarter of screen height when it is
		// true, a third when it is false.
		if(SolteTroApplication.getScreenOrientation()){
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, CommUtils.getScreenHeight()/4));
		}else{
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, CommUtils.getScreenHeight()/3));
		}
		for (int j = 0; j < slideList.size(); j++) {
			View dot = new View(getActivity());
			if(j==0){
				// Only the first dot starts focused, matching the first slide's hint text.
				title.setText(slideList.get(0).hint_text);
				CommUtils.setViewBackgroundResource(dot, R.drawable.dot_focused);
			}else{
				CommUtils.setViewBackgroundResource(dot, R.drawable.dot_normal);
			}
			// Dot size and margins scale with screen height: at 1280 px a dot is 16 px square with
			// 12 px on each side.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(CommUtils.getScreenHeight()/80, CommUtils.getScreenHeight()/80);
			layout.setMargins(CommUtils.getScreenHeight()/100, 0, CommUtils.getScreenHeight()/100, 0);
			dot.setLayoutParams(layout);
			contentLayout.addView(dot);
			dots.add(dot);
		}
		headAdapter = new HeadGalleryAdapter(getActivity(), slideList,viewPager);
		viewPager.setAdapter(headAdapter);
		// The start position is a multiple of the slide count, so slide 0 is selected. The
		// listeners map any position back with position % size, e.g. 3 slides give 60000, and
		// 60000 % 3 = 0.
		viewPager.setSelection(slideList.size() * 20000);
		viewPager.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
		
			@Override
			public void onItemSelected(
					android.widget.AdapterView<?> parent,View view,
					int position, long id) {
					title.setText(slideList.get(position%slideList.size()).hint_text);
					for(int i=0;i<dots.size();i++){
						CommUtils.setViewBackgroundResource(dots.get(i), R.drawable.dot_normal);
					}
					CommUtils.setViewBackgroundResource(dots.get(position%slideList.size()), R.drawable.dot_focused);

			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {
			}
		});
		viewPager.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					android.widget.AdapterView<?> parent, View view, int position, long id) {
				Action.actionOnClick(
						slideList.get(position%slideList.size()).actionList,
						getActivity());

			}
		});
		headerView = view;

		return headerView;
		
	}
	
	/**
	 * Re-reads slides after a refresh and rebuilds the dots. slideList is cleared in place because
	 * headAdapter keeps it; a page with no slides leaves the header empty.
	 */
	private void refreshHeader(){
		slideList.clear();
		ArrayList<Slide> slideList1 = getPageItem(index).mPage.mData.slideList;
		for (int i=0; i<slideList1.size(); i++){
			slideList.add(slideList1.get(i));
		}
		LinearLayout contentLayout = (LinearLayout)headerView.findViewById(R.id.contentLayout);
		TextView title = (TextView)headerView.findViewById(R.id.title);
		CustomGallery viewPager = (CustomGallery)headerView.findViewById(R.id.news_layout_viewPager);
		contentLayout.removeAllViews();
		if (!slideList.isEmpty()) {
			title.setText(slideList.get(0).hint_text);
		}
		// Selection is reset without animation before the dots are rebuilt. With no slides the
		// loop below does not run, so the modulo never divides by zero.
		viewPager.setSelection(slideList.size() * 20000, false);
		dots.clear();
		for (int j = 0; j < slideList.size(); j++) {
			View dot = new View(SolteTroApplication.mContext);
			if(j==0){
				title.setText(slideList.get(0).hint_text);
				viewPager.setSelection(slideList.size() * 20000);
				CommUtils.setViewBackgroundResource(dot, R.drawable.dot_normal);
			}else{
				CommUtils.setViewBackgroundResource(dot, R.drawable.dot_normal);
			}
			// The focused dot follows the gallery's current position modulo the new slide count.
			if(viewPager.getSelectedItemPosition()%slideList.size()==j){
				CommUtils.setViewBackgroundResource(dot, R.drawable.dot_focused);
			}
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(CommUtils.getScreenHeight()/80, CommUtils.getScreenHeight()/80);
			layout.setMargins(CommUtils.getScreenHeight()/100, 0, CommUtils.getScreenHeight()/100, 0);
			dot.setLayoutParams(layout);
			contentLayout.addView(dot);
			dots.add(dot);
		}
	}
	
	/**
	 * Splits contentList into groups for the list rows: 4 per row when the orientation flag is
	 * true, 8 when false. A row is added when i % count == count - 1. With 4 per row and 10 items,
	 * rows [0-3] and [4-7] are added and items 8 and 9 stay in array. With 8 per row, a last group
	 * of exactly 4 is still added. Empty or missing content leaves listData empty.
	 */
	private void  toFourGroup() {
		
		// Cleared in place because the list adapter was given this same list.
		listData.clear();
		ArrayList<Content> array = null;
		int contentCount = 4;
		if(!SolteTroApplication.getScreenOrientation()){
			contentCount = 8;
		}
		if (getPageItem(index) != null && getPageItem(index).mPage != null && getPageItem(index).mPage.mData != null && getPageItem(index).mPage.mData.contentList != null) {
			ArrayList<Content> contentList = getPageItem(index).mPage.mData.contentList;

			for(int i=0;i< contentList.size();i++){
			    if( i == 0 ){
			    	array = new ArrayList<Content>();
			    }
			    array.add(contentList.get(i));
			    if( i % contentCount == ((contentCount - 1)) ){
			     if( i != 0 ){
			    	listData.add(array);
			     }
			     		array = new ArrayList<Content>();
			    }
			}
			if(array != null && array.size() == 4 && contentCount == 8){
				listData.add(array);
			}
		}

	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape gives the header half the screen height and any other orientation a quarter.
        // headerView must already exist, so this relies on onActivityCreated having run.
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
        	headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, CommUtils.getScreenHeight()/2));
		}else{
			headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, CommUtils.getScreenHeight()/4));
		}
    }

	/**
	 * Only the first lookup uses index. Later calls return the cached item whatever they pass,
	 * until onDestroy sets it back to null.
	 */
	private RecommendPageItem getPageItem(int index){
		if(recommendPageItem == null){
			recommendPageItem = RecommendPageList.getInstance().getItem(index);
		}
		return recommendPageItem;
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Resumes gallery auto-play and list images. The null checks cover calls that come before
	 * onActivityCreated has made the adapters.
	 */
	public void startAutoRefresh(){
		LogUtils.DebugLog("ViewPagerFragment Home startAutoRefresh");
		if( headAdapter != null ){
			headAdapter.start();
		}
		if( listAdapter != null ){
			listAdapter.setShowImage(true);
		}
	}
	
	/**
	 * Counterpart of startAutoRefresh: stops gallery auto-play and turns off list images.
	 */
	public void stopAutoRefresh(){
		LogUtils.DebugLog("ViewPagerFragment Home stopAutoRefresh");
		if( headAdapter != null ){
			headAdapter.stop();
		}
		if( listAdapter != null ){
			listAdapter.setShowImage(false);
		}
	}
	
	/**
	 * Pending refresh messages are removed. After listData is set to null, a late MSG_WHAT_OK reply would
	 * otherwise reach toFourGroup.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		
		// Cleared so a new instance of the view looks up the page item again.
		recommendPageItem = null;
		
		if(listData != null){
			listData.clear();
		}
		if(headAdapter != null){
			headAdapter.stop();
			headAdapter = null;
		}
		if(listAdapter != null){
			// Called after listData has been emptied, so the list redraws with no rows before the
			// adapter is detached.
			listAdapter.notifyDataSetChanged();
		}
		listAdapter = null;
		if(listView != null){
			 listView.setAdapter(null);
		}
		listData = null;
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}
}
