/*
 * Shows a grid of recommended DJ content from one RecommendPageItem, chosen by the "Index"
 * argument. initListData builds the grid list from the page data: a first row that can rotate
 * every 3 seconds, then the DJ items, then padding cells. A Handler created in onActivityCreated
 * receives page refresh results and the rotation tick. Refreshes are limited to one per 15 minutes
 * through a timestamp saved in preferences. startAutoRefresh and stopAutoRefresh start or pause
 * rotation and image display, and onDestroy drops the handler with its pending messages.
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

public class RecommendDJFragment extends BaseFragment {

    /**
     * Preference key for the time of the last successful update, written on both MSG_WHAT_OK and
     * MSG_WHAT_DATA_NOT_CHANGE.
     */
    private static final String PrefUpdataRecommendDj = "lastUpdataRecommendDj";
    /**
     * 15 * 60 * 1000 = 900000 ms.
     */
    private final static long MaxRefreshTime = 15 * 60 * 1000; // 刷新间隔15分钟

    private ImageButton closeBtn;
    private TextView showText;
    private GridView gridView;
    private Recommend_DJ_ListViewAdapter gridAdapter;
    private ArrayList<Content> listData = new ArrayList<Content>();
    /**
     * Candidates for the rotating first row (positions 0 and 1); cleared when they fill less than
     * one row, which turns rotation off.
     */
    ArrayList<Content> recomDjList = new ArrayList<Content>();
    private Handler handler;
    private RelativeLayout failLayout;

    private int index = 0;
    /**
     * Page p shows recomDjList entries from p * HorItemCount; it wraps to 0 past the end.
     */
    private int mRecommDjIndex = 0; // 电台自动翻转中 当前页数
    /**
     * Never assigned, so it stays 0, the what value of every rotation tick.
     */
    private int MsgWhatRefreshRecommDj;
    private RecommendPageItem recommendPageItem;
    private int HorItemCount = 3; //每行的条目数
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rec_1_3, null);
        gridView = (GridView) view.findViewById(R.id.gridview_dj);
        failLayout = (RelativeLayout) view.findViewById(R.id.failLayout);
        closeBtn = (ImageButton) view.findViewById(R.id.closeBtn);
        showText = (TextView) view.findViewById(R.id.showText);
        // Without arguments index stays 0.
        Bundle args = getArguments();
        if(args != null){
            index = args.getInt("Index");
        }
        HorItemCount = 3;
        // Six columns when getScreenOrientation returns false, otherwise three.
        if (!SolteTroApplication.getScreenOrientation()) {
            HorItemCount = 6;
        }
        gridView.setNumColumns(HorItemCount);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Messages are ignored once the activity is gone or finishing, because each branch touches
        // the activity or the views.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                // Checked before the page messages, so it takes priority over them.
                if (msg.what == MsgWhatRefreshRecommDj){ // 处理电台自动轮换
                    refreshListData();
                }else if (msg.what == RecommendPage.MSG_WHAT_OK){
                    // 更新页签推荐内容
                    PrefUtils.setPrefLong(getActivity(), PrefUpdataRecommendDj, System.currentTimeMillis());
                    initListData();
                    // 启动自动翻页
                    startAutoRefresh();
                }else if (msg.what == RecommendPage.MSG_WHAT_DATA_NOT_CHANGE){
                    PrefUtils.setPrefLong(getActivity(), PrefUpdataRecommendDj, System.currentTimeMillis());
                }else{
                    // arg1 of -99999 selects the no-network text, and any other failure selects
                    // the retry text; both reveal failLayout, whose click retries.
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
        // The adapter holds the same listData object, so the in-place edits below plus
        // notifyDataSetChanged redraw the grid.
        gridAdapter = new Recommend_DJ_ListViewAdapter(getActivity(), listData, HorItemCount);
        gridView.setAdapter(gridAdapter);
        failLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failLayout.setVisibility(View.GONE);
                // A retry calls refresh directly and so skips the 15-minute limit in refreshData.
                getPageItem(index).mPage.refresh(null, null, handler, (BaseFragmentActivity) getActivity());
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failLayout.setVisibility(View.GONE);
            }
        });
        gridView.setOnScrollListener(new MyOnScrollListener());
        // Builds the grid from what the page already holds, so content shows before any refresh
        // returns.
        initListData();
        refreshData(); // 首先刷新一次数据: 未选中时页的数据到达也经handler重建列表
    }

    /**
     * Sorts content by position: 0 goes to both the rotating row and the DJ list, 1 only to the
     * rotating row, 2 only to the DJ list, and any other value is dropped. Example with 3 columns,
     * position-1 items A, B, C, D and position-2 items X, Y: listData becomes A, B, C, X, Y, then
     * one -101 blank to finish the row and a -100 footer, 7 entries in all.
     */
    protected void initListData() {
        listData.clear();
        recomDjList.clear();
        ArrayList<Content> list = getPageItem(index).mPage.mData.contentList;
        ArrayList<Content> djList = new ArrayList<Content>();
        int i;
        for (i = 0; i < list.size(); i++) {
            Content c = list.get(i);
            if (c.position == 0) {
                recomDjList.add(c);
                djList.add(c);
            }else if (c.position == 1) {
                recomDjList.add(c);
            }else if (c.position == 2) {
                djList.add(c);
            }
        }
        // With at least one full row, the first row shows page 0, so every rebuild restarts
        // rotation from the start.
        if (recomDjList.size() >= HorItemCount) {
            mRecommDjIndex = 0;
            int curIndex = mRecommDjIndex * HorItemCount;
            if (curIndex >= recomDjList.size()) {
                mRecommDjIndex = 0;
                curIndex = 0;
            }
            for (i = curIndex; i < curIndex + HorItemCount; i++) {
                if (i < recomDjList.size()) {
                    listData.add(recomDjList.get(i));
                } else {
                    listData.add(new Content());
                }
            }
        }else{
            // A short row is placed once; clearing recomDjList stops startAutoRefresh from
            // scheduling rotation.
            for (i = 0; i < recomDjList.size(); i++) {
                listData.add(recomDjList.get(i));
            }
            // 不够一行 代表没有动画 ,清除数据
            recomDjList.clear();
        }

        for (i = 0; i <djList.size(); i++) {
            listData.add(djList.get(i));
        }
        djList.clear();

        // A full last row gets only the -100 footer; a partial row is first padded with -101
        // cells, so the footer always starts a new row.
        if(listData.size() % HorItemCount == 0){
            Content mContent = new Content();
            mContent.position = -100;
            listData.add(mContent);
        }else {
            int count = HorItemCount - listData.size() % HorItemCount;
            for (i = 0; i < count; i++){
                Content mContent = new Content();
                mContent.position = -101; //空栏位
                listData.add(mContent);
            }
            Content mContent = new Content();
            mContent.position = -100; //底部留白
            listData.add(mContent);
        }

        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Advances one page and rewrites only the first row, slot i % HorItemCount. Example with 3
     * columns and 5 items: page 1 starts at 3, slots 0 and 1 get items 3 and 4, slot 2 gets an
     * empty Content; on the next tick 6 >= 5, so it wraps to page 0.
     */
    private void refreshListData() {
        LogUtils.DebugLog("refreshListData " + mRecommDjIndex);
        mRecommDjIndex++;
        int curIndex = mRecommDjIndex * HorItemCount;
        if (curIndex >= recomDjList.size()) {
            mRecommDjIndex = 0;
            curIndex = mRecommDjIndex * HorItemCount;
        }
        for (int i = curIndex; i < curIndex + HorItemCount; i++) {
            if (i < recomDjList.size()) {
                listData.set(i % HorItemCount, recomDjList.get(i));
            } else {
                listData.set(i % HorItemCount, new Content());
            }
        }
        gridAdapter.notifyDataSetChanged();
        // Schedules the next tick; each tick also calls refreshData, which the 15-minute limit
        // usually skips.
        startAutoRefresh();
    }

    /**
     * Does nothing while handler is null, before onActivityCreated or after onDestroy. Pending
     * ticks are removed before posting, so at most one waits. Rotation needs more items than one
     * row, since exactly one row has nothing to rotate to.
     */
    public void startAutoRefresh() {
        LogUtils.DebugLog("ViewPagerFragment DJ startAutoRefresh " + mRecommDjIndex);
        if (handler != null) {
            refreshData();
            handler.removeMessages(MsgWhatRefreshRecommDj);
            if (recomDjList != null && recomDjList.size() > HorItemCount) {
                handler.sendEmptyMessageDelayed(MsgWhatRefreshRecommDj, 3000);
            }
            gridAdapter.setShowImage(true);
        }
    }

    /**
     * Cancels the pending tick and turns image display off until startAutoRefresh runs again.
     */
    public void stopAutoRefresh() {
        LogUtils.DebugLog("ViewPagerFragment DJ stopAutoRefresh");
        if (handler != null) {
            handler.removeMessages(MsgWhatRefreshRecommDj);
            gridAdapter.setShowImage(false);
        }
    }

    /**
     * The first call's item is cached; later calls return it whatever index they pass, until
     * onDestroy clears it.
     */
    private RecommendPageItem getPageItem(int index){
        if (recommendPageItem == null){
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

    private void refreshData() {
        if (handler != null) {
            long lastUpdataTime = PrefUtils.getPrefLong(getActivity(),
                    PrefUpdataRecommendDj, 0);
            // With no stored time the default 0 makes the first check pass, so a new install
            // always refreshes once.
            if (System.currentTimeMillis() - lastUpdataTime > MaxRefreshTime) {
                getPageItem(index).mPage.refresh(null, null, handler, (BaseFragmentActivity) getActivity());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Empties and detaches the list and adapter, then removes every queued message and nulls
        // the handler, so startAutoRefresh, stopAutoRefresh and refreshData do nothing afterwards.
        super.onDestroy();
        recommendPageItem = null;
        if (listData != null){
            listData.clear();
        }
        if (gridAdapter != null){
            gridAdapter.notifyDataSetChanged();
        }
        if (gridView != null){
            gridView.setAdapter(null);
        }
        gridAdapter = null;
        listData = null;
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }
}
