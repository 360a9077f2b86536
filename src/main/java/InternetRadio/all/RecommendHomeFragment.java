/*
 * Shows a recommend page as a header pager of slides with dot indicators, above a list whose rows
 * group the page's contents by 4, or by 8 when getScreenOrientation() returns false. All data
 * comes from the page item that getPageItem(index) looks up once and caches. onActivityCreated
 * builds the rows, header, footer and list adapter, then asks the page to refresh if the last
 * stamped update is older than 15 minutes. The handler gets the result: new data rebuilds rows and
 * header in place, unchanged data only restamps the time, and any other result shows failLayout,
 * which retries when tapped. startAutoRefresh and stopAutoRefresh switch both adapters on and off.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.CustomListView;
import InternetRadio.all.lib.CustomViewpager;
import InternetRadio.all.lib.MyOnScrollListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.RecommendPage;
import cn.soltetro.protocol.RecommendPageItem;
import cn.soltetro.protocol.RecommendPageList;
import cn.soltetro.protocol.Slide;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;

import java.util.ArrayList;

public class RecommendHomeFragment extends BaseFragment {
	/**
	 * Refresh interval in milliseconds: 15 * 60 * 1000 = 900000, so 15 minutes.
	 */
	private static final long MaxRefreshTime = 15 * 60 * 1000;
	/**
	 * Preference key holding the time of the last successful or unchanged refresh; the handler
	 * writes it and onActivityCreated compares against it.
	 */
	private static final String PrefUpdataRecommendHome = "lastUpdataRecommendHome";// 记录上次更新的时间
	/**
	 * One dot view per header page, that is one per getCount(); rebuilt along with the header.
	 */
	private ArrayList<View> dots = new ArrayList<View>();
	/**
	 * Read from the "Index" argument in onCreateView, which runs before onActivityCreated uses it.
	 */
	private int index = 0;
	private CustomListView listView;
	private View headerView;
	private HeadViewPagerAdapter headAdapter;
	/**
	 * Shared with listAdapter, so toFourGroup clears and refills this same list rather than
	 * assigning a new one.
	 */
	private ArrayList<ArrayList<Content>> listData = new ArrayList<ArrayList<Content>>();
	private ArrayList<Slide> slideList = new ArrayList<Slide>();
	private Recommend_Home_ListViewAdapter1 listAdapter;
	/**
	 * Cached by getPageItem on first lookup; later calls return it whatever index they pass, until
	 * onDestroy clears it.
	 */
	private RecommendPageItem recommendPageItem;
	private RelativeLayout failLayout;
	private ImageButton closeBtn;
	private TextView showText;
	/**
	 * Created in onActivityCreated and handed to every refresh call; cleared in onDestroy.
	 */
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the views are found here; data and listeners are attached in onActivityCreated,
		// once the host activity exists.
		View view = inflater.inflate(R.layout.rec_1_2, null);
		// 获取LisiView
		listView = (CustomListView) view.findViewById(R.id.listView);
		failLayout = (RelativeLayout) view.findViewById(R.id.failLayout);
		closeBtn = (ImageButton) view.findViewById(R.id.closeBtn);
		showText = (TextView) view.findViewById(R.id.showText);
		Bundle bundle = getArguments();
		if (bundle != null) {
			index = bundle.getInt("Index");
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 更新数据
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A refresh result can arrive after the activity starts finishing, and the code
				// below needs getActivity() for preferences.
				if (getActivity() == null || getActivity().isFinishing()) {
					// 如果Activity被删除则不再更新
					return;
				}
				// MSG_WHAT_OK carries new data. The time is stamped, the rows and header are rebuilt, and
				// then both adapters are told to redraw.
				if (msg.what == RecommendPage.MSG_WHAT_OK) {
					// Stamping the time means a view created again within 15 minutes skips the
					// automatic refresh.
					PrefUtils.setPrefLong(getActivity(),
							PrefUpdataRecommendHome, System.currentTimeMillis());
					LogUtils.DebugLog("更新 --成功");
					// 更新
					toFourGroup();
					refreshHeader();
					headAdapter.notifyDataSetChanged();
					listAdapter.notifyDataSetChanged();
				} else if (msg.what == RecommendPage.MSG_WHAT_DATA_NOT_CHANGE){
					PrefUtils.setPrefLong(getActivity(),
							PrefUpdataRecommendHome, System.currentTimeMillis());
					LogUtils.DebugLog("更新 --数据没有变化");
				}else{
					// An arg1 of -99999 selects the no-network text; any other failure shows the
					// retry text. In both cases the visible failLayout can be tapped to refresh
					// again.
					if (msg.arg1 == -99999) {
						showText.setText("没有可用网络");
						failLayout.setVisibility(View.VISIBLE);
					}else{
						LogUtils.DebugLog("更新 --失败");
						showText.setText("数据更新失败了,点此再试一次");
						failLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		// Rows are built from the cached page data before the adapter exists, so the first draw
		// shows it without waiting for a refresh.
		toFourGroup();
		// 给ListView添加头部
		View headView = getListHeaderView();
		// The header, and then the footer, are added before setAdapter, the order that older
		// ListView versions require.
		listView.addHeaderView(headView);
		listView.setHeadView(headView);
		// 添加底部的view
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.bottom_item, null);
		listView.addFooterView(footView); 
		listView.setHeaderDividersEnabled(false);
		listAdapter = new Recommend_Home_ListViewAdapter1(getActivity(),
				listData);
		listView.setAdapter(listAdapter);
		long lastUpdataTime = PrefUtils.getPrefLong(getActivity(),
				PrefUpdataRecommendHome, 0);
		// With no stored time the default 0 makes the difference huge, so the first run always
		// refreshes; an update stamped 10 minutes ago gives 600000, below 900000, and no refresh.
		if (System.currentTimeMillis() - lastUpdataTime > MaxRefreshTime) {
			// The refresh reports back through handler, whose message decides what the screen
			// shows.
			getPageItem(index).mPage.refresh(null, null, handler,
					(BaseFragmentActivity) getActivity());
		}
		failLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The failure panel is hidden before retrying, so a new failure can show it again.
				failLayout.setVisibility(View.GONE);
				getPageItem(index).mPage.refresh(null, null, handler,
						(BaseFragmentActivity) getActivity());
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

	private View getListHeaderView() {
		// Slides are copied into slideList, which headAdapter keeps. refreshHeader therefore
		// refills that list in place instead of replacing it. A recreated view runs this again,
		// so both lists are emptied first.
		slideList.clear();
		dots.clear();
		ArrayList<Slide> slideList1 = getPageItem(index).mPage.mData.slideList;
		for (int i = 0; i < slideList1.size(); i++) {
			slideList.add(slideList1.get(i));
		}
		// 创建HeadView
		View view = null;
		// The flag picks between two header layouts; when it is false the slide title is also
		// hidden below.
		if (SolteTroApplication.getScreenOrientation()) {
			view = getActivity().getLayoutInflater().inflate(
					R.layout.list_header_viewpager, null);
		} else {
			view = getActivity().getLayoutInflater().inflate(
					R.layout.list_header_viewpager_hor, null);
		}
		CustomViewpager viewPager = (CustomViewpager) view
				.findViewById(R.id.news_layout_viewPager);
		TextView title = (TextView) view.findViewById(R.id.title);
		if(!SolteTroApplication.getScreenOrientation()){
			title.setVisibility(View.INVISIBLE);
		}
		LinearLayout contentLayout = (LinearLayout) view
				.findViewById(R.id.contentLayout);
		// The host activity must be SolteTroMainActivity, or this cast throws.
		viewPager.setmPager(((SolteTroMainActivity) getActivity()).getContentViewPager());
		// Height comes from getHeaderHight, which scales it to the screen.
		view.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getHeaderHight()));
		// Dot 0 starts focused and the title shows slide 0. No slides gives a count of 0, so
		// slideList.get(0) is never reached.
		for (int i = 0; i < getCount(); i++) {
			View dot = new View(getActivity());
			if (i == 0) {
				title.setText(slideList.get(0).hint_text);
				CommUtils.setViewBackgroundResource(dot,
						R.drawable.dot_focused);
			} else {
				CommUtils.setViewBackgroundResource(dot,
						R.drawable.dot_normal);
			}
			// Dots are square at screen height / 80, with side margins of height / 100; for a 1280
			// px height that is 16 px dots with 12 px margins.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					CommUtils.getScreenHeight() / 80,
					CommUtils.getScreenHeight() / 80);
			layout.setMargins(CommUtils.getScreenHeight() / 100, 0,
					CommUtils.getScreenHeight() / 100, 0);
			dot.setLayoutParams(layout);
			contentLayout.addView(dot);
			dots.add(dot);
		}
		// The adapter receives slideList itself, which is why refreshers refill that list in
		// place.
		headAdapter = new HeadViewPagerAdapter(getActivity(), slideList,
				viewPager);
		viewPager.setAdapter(headAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// On each page change every dot is reset to normal and only the selected page's
				// dot is focused.
				title.setText(slideList.get(arg0).hint_text);
				for (int i = 0; i < dots.size(); i++) {
					CommUtils.setViewBackgroundResource(dots.get(i),
							R.drawable.dot_normal);
				}
				CommUtils.setViewBackgroundResource(dots.get(arg0),
						R.drawable.dot_focused);
			}
		});
		// Kept so refreshHeader can find the pager, title and dot row again without rebuilding the
		// header.
		headerView = view;
		return view;
	}

	private void refreshHeader() {
		// Refilled in place because headAdapter holds this list.
		slideList.clear();
		ArrayList<Slide> slideList1 = getPageItem(index).mPage.mData.slideList;
		for (int i = 0; i < slideList1.size(); i++) {
			slideList.add(slideList1.get(i));
		}
		headAdapter.notifyDataSetChanged(); // before setCurrentItem below: the pager checks the count
		LinearLayout contentLayout = (LinearLayout) headerView
				.findViewById(R.id.contentLayout);
		TextView title = (TextView) headerView.findViewById(R.id.title);
		CustomViewpager viewPager = (CustomViewpager) headerView
				.findViewById(R.id.news_layout_viewPager);
		// The old dots are removed before a new set is built, since the page count may change.
		contentLayout.removeAllViews();
		if(!SolteTroApplication.getScreenOrientation()){
			title.setVisibility(View.INVISIBLE);
		}
		// Guards the title when the new data has no slides.
		if (!slideList.isEmpty()) {
			title.setText(slideList.get(0).hint_text);
		}
		// The pager goes back to page 0 without animation, matching dot 0 and the slide-0 title.
		viewPager.setCurrentItem(0, false);
		dots.clear();
		for (int i = 0; i < getCount(); i++) {
			// Dots here use the application context rather than the activity.
			View dot = new View(SolteTroApplication.mContext);
			if (i == 0) {
				title.setText(slideList.get(0).hint_text);
				viewPager.setCurrentItem(0);
				CommUtils.setViewBackgroundResource(dot,
						R.drawable.dot_normal);
			} else {
				CommUtils.setViewBackgroundResource(dot,
						R.drawable.dot_normal);
			}
			// The current item was set to 0 above, so only dot 0 ends up focused.
			if (viewPager.getCurrentItem() == i) {
				CommUtils.setViewBackgroundResource(dot,
						R.drawable.dot_focused);
			}

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					CommUtils.getScreenHeight() / 80,
					CommUtils.getScreenHeight() / 80);
			layout.setMargins(CommUtils.getScreenHeight() / 100, 0,
					CommUtils.getScreenHeight() / 100, 0);
			dot.setLayoutParams(layout);
			contentLayout.addView(dot);
			dots.add(dot);
		}
	}

	/**
	 * 将数据按每组4个（横屏时8个）分组，全部汇总到listData
	 */
	private void toFourGroup() {
		// Rows are rebuilt from scratch on every call, and the null guard below can leave the list
		// empty.
		listData.clear();
		// Row width: 4 contents, or 8 when the flag is false.
		int contentCount = 4;
		if (!SolteTroApplication.getScreenOrientation()) {
			contentCount = 8;
		}
		if (getPageItem(index) == null
				|| getPageItem(index).mPage == null
				|| getPageItem(index).mPage.mData == null
				|| getPageItem(index).mPage.mData.contentList == null) {
			return;
		}
		ArrayList<Content> contentList = getPageItem(index).mPage.mData.contentList;
		ArrayList<Content> array = null;
		// A row is added each time i reaches the last slot of a group. With 4 per row and 10
		// contents, rows hold 0-3 and 4-7, and contents 8-9 are dropped; an empty list leaves
		// array null.
		for (int i = 0; i < contentList.size(); i++) {
			if (i == 0) {
				array = new ArrayList<Content>();
			}
			array.add(contentList.get(i));
			if (i % (contentCount) == contentCount - 1) {
				if (i != 0) {
					listData.add(array);
				}
				array = new ArrayList<Content>();
			}
		}
		// With 8 per row and 12 contents, the loop adds 0-7 and this adds the leftover 8-11; a
		// leftover of 5 would be dropped.
		if (array != null && array.size() == 4 && contentCount == 8) {// 仅横屏时获取不到8条时显示，最后一排4个数据
			listData.add(array);
		}
	}

	/**
	 * May return null when the list has no item for this index; toFourGroup guards against that.
	 */
	private RecommendPageItem getPageItem(int index) {
		if (recommendPageItem == null) {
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
	 * The null checks cover calls before onActivityCreated has built the adapters or after
	 * onDestroy has cleared them.
	 */
	public void startAutoRefresh() {
		LogUtils.DebugLog("ViewPagerFragment Home startAutoRefresh");
		if (headAdapter != null) {
			headAdapter.start();
		}
		if (listAdapter != null) {
			listAdapter.setShowImage(true);
		}
	}

	/**
	 * Mirrors startAutoRefresh: stops the header adapter and turns list images off.
	 */
	public void stopAutoRefresh() {
		LogUtils.DebugLog("ViewPagerFragment Home stopAutoRefresh");
		if (headAdapter != null) {
			headAdapter.stop();
		}
		if (listAdapter != null) {
			listAdapter.setShowImage(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so a later creation looks up the page item afresh.
		recommendPageItem = null;
		if (listData != null) {
			listData.clear();
		}
		if (headAdapter != null) {
			headAdapter.stop();
			headAdapter = null;
		}
		if (listAdapter != null) {
			// The list is redrawn after its data is cleared, before the adapter is detached and
			// dropped.
			listAdapter.notifyDataSetChanged();
		}
		listAdapter = null;
		if (listView != null) {
			listView.setAdapter(null);
		}
		listData = null;
		if(handler != null){
			// Drops any pending refresh result so the handler does not run after the fragment is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}

	/**
	 * Number of header pages and dots. With the flag false, slides are counted in pairs rounded
	 * up, so 5 slides give 5/2+1 = 3 pages and 4 give 2; otherwise there is one page per slide.
	 */
	public int getCount() {
		int count = 0;
		if (slideList != null) {
			if (SolteTroApplication.getScreenOrientation()) {
				count = slideList.size();
			} else {
				if (slideList.size() % 2 == 0) {
					count = slideList.size() / 2;
				} else {
					count = slideList.size() / 2 + 1;
				}
			}
		}
		return count;
	}

	public int getHeaderHight() {
		int screanHight = CommUtils.getScreenHeight();
		int HeaderHight = screanHight / 4;
		if (SolteTroApplication.getScreenOrientation()) {
			int screanWidth = Math.min(CommUtils.getScreenWidth(),
					CommUtils.getScreenHeight());
			// Keeps a 200:480 ratio against the shorter screen side, e.g. 720 px gives 720*200/480
			// = 300 px.
			HeaderHight = screanWidth * 200 / 480;
		} else {
			int screanWidth = Math.max(CommUtils.getScreenWidth(),
					CommUtils.getScreenHeight());
			// Half that ratio against the longer side, e.g. 1280 gives 256000/480 = 533, then 266
			// px.
			HeaderHight = screanWidth * 200 / 480 / 2;
		}
		return HeaderHight;
	}

}
