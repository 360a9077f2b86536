/*
 * Shows the recommended-program list for one RecommendPageList item, chosen by the "Index"
 * argument, in a GridView with one or two columns depending on
 * SolteTroApplication.getScreenOrientation(). onActivityCreated builds a Handler that receives
 * results from the item's mPage.refresh. On success it copies mPage.mData.contentList into
 * listData through toGroup and notifies the adapter; on failure it shows failLayout, and a tap on
 * that layout retries the refresh. A successful or unchanged result stores the current time in
 * preferences, and checkAndRefresh reloads only when that time is older than MaxRefreshTime.
 * onCreateView must run first, because the later methods use the views and the index it sets.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.MyOnScrollListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.RecommendPage;
import cn.soltetro.protocol.RecommendPageItem;
import cn.soltetro.protocol.RecommendPageList;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;

import java.util.ArrayList;

/**
 *首页列表推荐节目界面
 */

public class RecommentProgramFrament extends BaseFragment {

    private GridView gridView;
    private RelativeLayout failLayout;
    private ImageButton closeBtn;
    private TextView showText;

    private Recommend_Program_ListViewAdapter listAdapter;

    /**
     * 15 * 60 * 1000 = 900,000 ms, so data up to fifteen minutes old is kept.
     */
    private static final long MaxRefreshTime = 15 * 60 *1000; // 刷新间隔时间
    private static final String PrefUpdataRecommendProgram = "lastUpdataRecommendProgram";
    private Handler handler;
    /**
     * Backing list shared with the adapter; toGroup refills it in place, so the adapter keeps the
     * same reference and only needs notifyDataSetChanged.
     */
    private ArrayList<Content> listData = new ArrayList<Content>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rec_1_4, null);
        gridView = (GridView) view.findViewById(R.id.listView);
        failLayout = (RelativeLayout) view.findViewById(R.id.failLayout);
        closeBtn = (ImageButton) view.findViewById(R.id.closeBtn);
        showText = (TextView) view.findViewById(R.id.showText);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays 0 when no arguments are set; getPageItem uses it to pick the page item.
            index = bundle.getInt("Index");
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created here so the refresh calls below can receive it. It checks that
        // the activity is still alive before touching views, because results can arrive after the
        // screen is finishing.
        handler = new Handler()    {
            @Override
            public void handleMessage(Message msg)    {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (msg.what == RecommendPage.MSG_WHAT_OK) { // 刷新成功
                        PrefUtils.setPrefLong(getActivity(), PrefUpdataRecommendProgram, System.currentTimeMillis()); // 设置刷新时间
                        failLayout.setVisibility(View.GONE);
                        toGroup();
                        listAdapter.notifyDataSetChanged();
                    } else if (msg.what == RecommendPage.MSG_WHAT_DATA_NOT_CHANGE) { // 数据为空
                        failLayout.setVisibility(View.GONE);
                        PrefUtils.setPrefLong(getActivity(), PrefUpdataRecommendProgram, System.currentTimeMillis()); // 设置刷新时间
                    } else if (msg.arg1 == -99999) { // 无可用网络
                        showText.setText("没有可用网络");
                        failLayout.setVisibility(View.VISIBLE);
                    } else { // 数据下载失败
                        showText.setText("数据更新失败了,点此再试一次");
                        failLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // Fills listData from whatever the page item already holds before the adapter is built, so
        // the grid has rows while the refresh below runs.
        toGroup();
        if (SolteTroApplication.getScreenOrientation()) {
            initListView();
        } else {
            initGridView();
        }

        getPageItem(index).mPage.refresh(null,null,handler,(BaseFragmentActivity)getActivity()); // 首先刷新一次数据

        failLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failLayout.setVisibility(View.GONE);
                getPageItem(index).mPage.refresh(null, null, handler, (BaseFragmentActivity) getActivity()); // 刷新列表数据
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failLayout.setVisibility(View.GONE);
            }
        });
        checkAndRefresh();
    }

    /**
     * Copies the page item's contentList into listData, then appends entries marked only by their
     * position value. In one-column mode it adds a single -100 entry. In two-column mode an odd
     * size first gets -101 entries up to an even size, and a -100 entry always ends the list.
     * Example: 4 items are even, so one -100 is added, giving 5. With 5 items, count = 2 - 1 = 1,
     * so one -101 makes 6 and the -100 makes 7.
     */
    private void toGroup() {
        if (listData != null) {
            listData.clear();
            ArrayList<Content> contentList = getPageItem(index).mPage.mData.contentList;
            for (int i = 0; i<contentList.size(); i++) {
                listData.add(contentList.get(i));
            }
        }
        if (SolteTroApplication.getScreenOrientation()) {
            Content mContent = new Content();
            mContent.position = -100;
            listData.add(mContent);
        } else {
            if (listData.size()%2 == 0) {
                Content mContent = new Content();
                mContent.position = -100;
                listData.add(mContent);
            } else {
                int count = 2 - listData.size()%2;
                for (int i=0; i<count; i++) {
                    Content mContent = new Content();
                    mContent.position = -101;
                    listData.add(mContent);
                }
                Content mContent = new Content();
                mContent.position = -100;
                listData.add(mContent);
            }
        }
    }
    private RecommendPageItem recommendPageItem;

    /**
     * Looks up the item from the RecommendPageList singleton on the first call and caches it.
     * Later calls return the cached item whatever index is passed, until onDestroy clears it.
     */
    private RecommendPageItem getPageItem(int index) {
        if (recommendPageItem == null) {
            recommendPageItem = RecommendPageList.getInstance().getItem(index);
        }

        return recommendPageItem;
    }

    private int index = 0;

    /**
     * Public entry points for outside callers. Both check listAdapter because they can run before
     * onActivityCreated creates it or after onDestroy clears it.
     */
    public void startAutoRefresh() {
        LogUtils.DebugLog("ViewPagerFragment Program startAutoRefresh");
        checkAndRefresh();
        if (listAdapter != null) {
            listAdapter.setShowImage(true); // 开启图片显示
        }
    }

    public void stopAutoRefresh() {
        LogUtils.DebugLog("ViewPagerFragment Program stopAutoRefresh");
        if (listAdapter != null) {
            listAdapter.setShowImage(false); // 关闭图片显示
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recommendPageItem = null;
        // Empties the list and notifies the adapter before detaching it, so the grid drops its
        // rows while the adapter still points at the list.
        if (listData != null) {
            listData.clear();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        listAdapter = null;
        listData = null;
        // Removing pending messages stops handleMessage from running after the views and adapter
        // are released here.
        if (handler != null) {
            // 自动消除回调，防止回调崩溃
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }
    /**
     * 距上次刷新超过刷新间隔时间时重新刷新数据
     */
    public void checkAndRefresh() {
        // A missing preference reads as 0, so the first check always refreshes, because now minus
        // 0 far exceeds 900,000 ms. If the last save was 10 minutes ago, 600,000 is not greater,
        // so nothing is requested.
        long lastUpdataTime = PrefUtils.getPrefLong(getActivity(), PrefUpdataRecommendProgram, 0L);
        if (System.currentTimeMillis() - lastUpdataTime > MaxRefreshTime) {
            getPageItem(index).mPage.refresh(null,null,handler,(BaseFragmentActivity)getActivity());
        }
    }

    /**
     * One-column layout; in this mode toGroup appends only the single trailing entry.
     */
    private void initListView() {
        gridView.setNumColumns(1);
        listAdapter = new Recommend_Program_ListViewAdapter(getActivity(), listData);
        gridView.setAdapter(listAdapter);
        gridView.setOnScrollListener(new MyOnScrollListener());
    }

    /**
     * Two-column layout, which pairs with toGroup's padding for odd sizes.
     */
    private void initGridView() {
        gridView.setNumColumns(2);
        listAdapter = new Recommend_Program_ListViewAdapter(getActivity(), listData);
        gridView.setAdapter(listAdapter);
        gridView.setOnScrollListener(new MyOnScrollListener());
    }
}
