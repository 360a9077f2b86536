/*
 * Loads a page described by intent extras (URL, ID, TITLE) through GeneralListPage and shows its
 * entries as a grid or a list. mHandler receives the load result, and on success UpData picks the
 * view from the first entry and the screen orientation. Category entries use an image grid. Other
 * entries use a list in portrait or a two-column grid in landscape. The list and the landscape
 * grid share one Classity_Adapter, which is created on the first successful load and refreshed on
 * later ones. Tapping an entry hands the activity to that entry's own onClick.
 */
package InternetRadio.all;

import InternetRadio.all.lib.AdView;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.MyOnScrollListener;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.soltetro.adapter.Classity_Adapter;
import cn.soltetro.adapter.ImageAdapter;
import cn.soltetro.protocol.CategoryData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GeneralListPage;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SettingManager;

import java.util.ArrayList;

/**
 * 分类主页
 */
@SuppressLint("HandlerLeak")
public class ClassifyMain extends BaseSecondFragmentActivity
{

    public static final String S_ID = "ID";
    public static final String S_TITLE = "TITLE";
    public static final String S_URL = "URL";
    /**
     * Filled from the TITLE extra. With no extras it stays empty, and the title bar keeps the
     * default text set in InitView.
     */
    private   String titleName = "";
    /**
     * One adapter for whichever of the list or landscape grid is filled first; later loads only
     * swap its data.
     */
    private Classity_Adapter adpater;
    private LinearLayout failLayout;
    private SecondActivityTitleFragment fragment;
    private GridView gridview;
    private boolean isGridType;             // 是否是表格式显示，如果是表格式显示，则为True，否则是列表显示
    private ListView listview;              // listview列表
    private RelativeLayout layout_listview; // 整个listview布局
    private RelativeLayout layout_gridview; // 整个gridview对象
    /**
     * Holds the loaded entries. Every click handler reads mData, and onDestroy clears it.
     */
    private GeneralListPage mPage;

    /**
     * 处理数据加载结果的消息
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (!isFinishing())
            {// 如果页面还在，则处理消息
                hideWaitDialog(); // 隐藏等待圈圈
                switch (msg.what)
                {
                    case GeneralListPage.MSG_WHAT_OK: // 加载成功
                        UpData();
                        break;
                    case GeneralListPage.MSG_WHAT_FAIL: // 加载失败
                        LogUtils.d("kai:ulr","专辑记载失败");
                        // With no data, the list layout and the error panel are shown together. An
                        // error after a successful load keeps the old entries on screen.
                        if (mPage == null || mPage.mData.size() == 0)
                        {// 无数据
                            EnableGridView(false);
                            failLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {// 有数据但返回错误
                            failLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_broadcast);

        // InitView must run first, because initData sets the title on the fragment that InitView
        // finds.
        InitView();
        initData();
    }

    private void initData()
    {
        Bundle b = this.getIntent().getExtras();
        if (b != null)
        {// 从其他地方读取参数成功
            String url = b.getString(S_URL);
            String id = b.getString(S_ID);
            titleName = b.getString(S_TITLE);
            mPage = new GeneralListPage(url,
                    id, mHandler, this, false);

            fragment.setTitleText(titleName); // 设置Title

            // The wait dialog stays until mHandler receives the result and hides it.
            mPage.refresh(id);
            showWaitDialog();

        }
    }

    private void InitView()
    {
        fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        fragment.setTitleText("分类");

        listview = (ListView) findViewById(R.id.listview);
        layout_listview = (RelativeLayout) findViewById(R.id.RelativeLayoutForListView);
        layout_gridview = (RelativeLayout) findViewById(R.id.layout_gridview);
        gridview = (GridView) findViewById(R.id.gridview);
        failLayout = (LinearLayout) findViewById(R.id.failLayout);
        listview.setOnScrollListener(new MyOnScrollListener());
        gridview.setOnScrollListener(new MyOnScrollListener());
        // Starts in list mode, so only the list layout is visible until the loaded data decides
        // the mode.
        EnableGridView(false);
    }

    /**
     * Category grid. It uses the unfiltered mData, and a tap indexes mData by position, which
     * lines up because this grid gets no header or footer rows.
     */
    private void InitGridView()
    {
        showADFragment(AdView.AD_LOC_ID_03, R.id.adfragment);
        gridview.setAdapter(new ImageAdapter(ClassifyMain.this, mPage.mData));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id)
            {// 点击表格控件，广播的第几项
                mPage.mData.get(position).onClick(ClassifyMain.this);

            }
        });
        gridview.setOnTouchListener(this);
    }

    private void initListView()
    {
        showADFragment(AdView.AD_LOC_ID_04, R.id.adfragment);
        ArrayList<GeneralBaseData> list = mPage.mData;
        // Only when the first entry has type 2 is the list filtered by the available-channel
        // setting. The adapter may then hold a shorter list than mData, which is why the click
        // handler asks the view for its item rather than indexing mData.
        if (mPage.mData.get(0).type == 2)
        {
            boolean showAll = SettingManager.getInstance().isAvailableChannel();
            list = GeneralListPage.getRadioListByShowAll(list, showAll);
        }
        // The footer is added only when the adapter is first created, so repeated loads do not
        // stack footers.
        if (adpater == null)
        {
            adpater = new Classity_Adapter(this, list,
                    false);
            View footView = LayoutInflater.from(this).inflate(R.layout.bottom_item, null);
            listview.addFooterView(footView);
            listview.setAdapter(adpater);
        }
        else
        {
            adpater.setmDataList(list);
            adpater.notifyDataSetChanged();
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3)
            {// 点击列表广播项: 所点行自己的项(列表可能已筛选); 底部留白行没有项
                GeneralBaseData d = (GeneralBaseData) arg0.getItemAtPosition(arg2);
                if (d != null)
                {
                    LogUtils.DebugLog("ClassifyMain: " + d.type);
                    d.onClick(ClassifyMain.this);
                }
            }
        });

        gridview.clearFocus();
        listview.setOnTouchListener(this);

    }

    /**
     * 初始化表格式显示，横屏显示时使用
     *
     */
    private void initGridViewHor()
    {
        Log.d("*", "横屏GridView");
        showADFragment(AdView.AD_LOC_ID_04, R.id.adfragment);
        ArrayList<GeneralBaseData> list = mPage.mData;
        // Same type-2 filtering as the list path, so both landscape and portrait show the same
        // entries.
        if (mPage.mData.get(0).type == 2)
        {
            boolean showAll = SettingManager.getInstance().isAvailableChannel();
            list = GeneralListPage.getRadioListByShowAll(list, showAll);
        }
        // Shares adpater with the list path. In landscape only this path ever runs, so the adapter
        // is attached to the grid.
        if (adpater == null)
        {
            adpater = new Classity_Adapter(this, list,
                    false);
            gridview.setAdapter(adpater);
        }
        else
        {
            adpater.setmDataList(list);
            adpater.notifyDataSetChanged();
        }

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3)
            {// 点击列表广播项: 所点行自己的项(列表可能已筛选); 底部留白行没有项
                GeneralBaseData d = (GeneralBaseData) arg0.getItemAtPosition(arg2);
                if (d != null)
                {
                    LogUtils.DebugLog("ClassifyMain: " + d.type);
                    d.onClick(ClassifyMain.this);
                }
            }
        });

        listview.clearFocus();
        gridview.setOnTouchListener(this);

    }

    /**
     * Reached only after a successful load. Empty data returns early, with the wait dialog already
     * hidden and the current layout left as it was.
     */
    private synchronized void UpData()
    {
        if (mPage == null || mPage.mData == null
                || mPage.mData.size() == 0)
        {// 为空
            return;
        }
        // 隐藏错误页
        failLayout.setVisibility(View.GONE);
        // 是否是表格布局
        isGridType = false;
        // Only the first entry is checked; it alone decides between grid and list for the whole
        // page.
        GeneralBaseData d = mPage.mData.get(0);
        if (d instanceof CategoryData)
        {// 如果广播类型为分类，则直接设置为表格布局
            isGridType = true;
        }
        EnableGridView(isGridType);
        if (isGridType)
        {// 如果是表格布局，则初始化表格布局
            InitGridView();
        }
        else if (SolteTroApplication.getScreenOrientation())
        {// 如果不是表格布局，则初始化列表布局
            initListView();
        }
        else
        {// 横屏模式显示
            // Example in landscape, with a first entry that is not a CategoryData:
            // EnableGridView(false) first shows the list, then EnableGridView(true) shows the grid
            // with 3 columns, and the next line narrows it to 2.
            EnableGridView(true);
            gridview.setNumColumns(2);
            initGridViewHor();
        }
    }

    /**
     * 设置是否设置表格布局是否可见
     */
    private void EnableGridView(boolean enableGridview)
    {
        // The two layouts are shown exclusively. The grid gets 2 columns in portrait and 3 in
        // landscape, which callers may override afterwards.
        if (enableGridview)
        {// 显示表格布局
            layout_gridview.setVisibility(View.VISIBLE);
            layout_listview.setVisibility(View.GONE);
            int HorItemCount = 2;
            if (!SolteTroApplication.getScreenOrientation())
            {// 横屏显示模式
                HorItemCount = 3;
            }
            gridview.setNumColumns(HorItemCount);
        }
        else
        {
            layout_gridview.setVisibility(View.GONE);
            layout_listview.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy()
    {
        // Clears the loaded data and detaches both adapters, so the views stop referencing it once
        // the activity is gone.
        super.onDestroy();
        if (mPage != null)
        {
            mPage.mData.clear();
        }
        if (adpater != null)
        {
            adpater.notifyDataSetChanged();
            adpater = null;
        }
        listview.setAdapter(null);
        gridview.setAdapter(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LogUtils.DebugLog("ClassifyMain onStart");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LogUtils.DebugLog("ClassifyMain onStop");
    }

}
