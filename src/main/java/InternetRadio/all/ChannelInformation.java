/*
 * Shows one radio channel's details: its logo, name, a play button, a favourite button, a
 * microblog link and its programme list. Extras in the launching intent (URL and ID) feed a
 * RadioDetailsPage, which reports back through mHandler. On success, initData fills the views from
 * the first entry of mPage.mData and wires their clicks. Screen orientation decides the layout.
 * Landscape uses a separate side panel with the *_land views, while portrait places the inflated
 * header above the programme list. The play and favourite actions read mPage.mData again when
 * tapped, so they act on whatever page the latest intent loaded.
 */
package InternetRadio.all;

import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.adapter.ChannelInformationAdapter;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioDetailsPage;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

/**
 * 电台信息（频道信息）
 */
@SuppressLint("HandlerLeak")
public class ChannelInformation extends BaseSecondFragmentActivity implements View.OnClickListener
{

    /**
     * Each play button starts unclickable and is enabled in initData only once a record exists, so
     * a tap before loading does nothing.
     */
    private LinearLayout bt_play_channel;   //  播放电台
    private LinearLayout bt_play_channel_land;  //  播放横屏电台
    private LinearLayout contentLayout;
    private LinearLayout contentLayout_land;
    private RelativeLayout failLayout;
    private ImageView iv_channel_logo;  //  电台log
    private ImageView iv_channel_logo_land; //  横屏电台Log
    private SecondActivityTitleFragment fragment;
    private LinearLayout toWeibo;   // 微博部分
    private LinearLayout toWeibo_land;  //  横屏微博部分
    private TextView programme_label;
    private TextView programme_label_land;
    /**
     * Header holding the portrait logo, name, play, favourite and microblog controls; it is shown
     * only as the first row of the programme list.
     */
    private View header;
    /**
     * Intent extra keys read by initIntent; callers put the page URL and the channel ID under
     * these.
     */
    public static final String S_URL = "URL";
    public static final String S_ID = "ID";
    private ListView lv_program_list;
    private TextView tv_channel_name;
    private TextView tv_channel_name_land;
    private RelativeLayout rl_lv;
    private LinearLayout shouCang;
    private LinearLayout shouCang_land;
    /**
     * The detail request for the current intent. Each new intent replaces it, and every click
     * handler and initData read only its first mData entry.
     */
    private RadioDetailsPage mPage;
    private ImageView shouCangImageView;
    private ImageView shouCangImageView_land;

    /**
     * 处理数据加载结果的消息
     */
    public Handler mHandler = new Handler()
        {
            // This handler is built with the no-argument constructor while the activity is
            // constructed, so it runs on the main thread and may touch views directly. The
            // isFinishing check keeps it from updating a page that is closing.
            @Override
            public void handleMessage(Message msg)
            {
                if(!isFinishing())
                {// 如果页面还在，则处理消息
                    hideWaitDialog();       // 隐藏等待圈圈
                    switch(msg.what)
                    {
                        case RadioDetailsPage.MSG_WHAT_OK: // 加载成功
                            failLayout.setVisibility(View.GONE);        // 隐藏加载不出来时候的页面
                            initData();
                            break;
                        case RadioDetailsPage.MSG_WHAT_FAIL: // 加载失败
                            // A failure shows the error panel only when nothing is loaded yet. If
                            // an earlier load filled mData, the old content stays visible.
                            if(mPage == null || mPage.mData.size() == 0)
                            {// 无数据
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
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getScreenOrientation() returning false means landscape here. The landscape layout
        // carries its own info panel, whose views are looked up directly in the content view
        // rather than in the header.
        if (!SolteTroApplication.getScreenOrientation()) {
            // 横屏
            setContentView(R.layout.channel_information_landspace);
            bt_play_channel_land = (LinearLayout) findViewById(R.id.bt_play_channel);
            contentLayout_land = (LinearLayout) findViewById(R.id.contentLayout);

            toWeibo_land = (LinearLayout) findViewById(R.id.toWeibo);

            shouCang_land = (LinearLayout) findViewById(R.id.shouCang);
            shouCangImageView_land = (ImageView) findViewById(R.id.shouCangImageView);
            tv_channel_name_land = (TextView) findViewById(R.id.tv_channel_name);
            iv_channel_logo_land = (ImageView) findViewById(R.id.iv_channel_logo);
            programme_label_land = (TextView) findViewById(R.id.programme_label);
            bt_play_channel_land.setClickable(false);
        }else if (SolteTroApplication.getScreenOrientation()) {
            // 竖屏
            setContentView(R.layout.channel_information);
        }
        // The header is inflated in both orientations, so the portrait fields below always point
        // at real views, even when the header is never added to the list.
        header = View.inflate(this, R.layout.channel_information_logo, null);
        bt_play_channel = (LinearLayout) header.findViewById(R.id.bt_play_channel);
        contentLayout = (LinearLayout) header.findViewById(R.id.contentLayout);

        toWeibo = (LinearLayout) header.findViewById(R.id.toWeibo);

        shouCang = (LinearLayout) header.findViewById(R.id.shouCang);
        shouCangImageView = (ImageView) header.findViewById(R.id.shouCangImageView);

        tv_channel_name = (TextView) header.findViewById(R.id.tv_channel_name);

        iv_channel_logo = (ImageView) header.findViewById(R.id.iv_channel_logo);

        programme_label = (TextView) header.findViewById(R.id.programme_label);

        /* 竖屏时列表带头部 */
        lv_program_list = (ListView) findViewById(R.id.lv_program_list);
        // The header becomes list row 0 only in portrait, which shifts item positions by one. The
        // item click handler reads the row's tag instead of using the position.
        if (SolteTroApplication.getScreenOrientation()) {
            lv_program_list.addHeaderView(header);
        }

        failLayout = (RelativeLayout) findViewById(R.id.failLayout);
        fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        fragment.setTitleText("电台信息");

        rl_lv = (RelativeLayout) findViewById(R.id.RelativeLayoutMain);

        // Bottom spacer row. No ProgramData tag is set on it here, so the item click handler's
        // null check skips it.
        View footView = LayoutInflater.from(this).inflate(R.layout.bottom_item, null);
        lv_program_list.addFooterView(footView);

        setClickListener();

        // This must come after setClickListener, because setOnClickListener makes a view clickable
        // again and would undo an earlier disable.
        bt_play_channel.setClickable(false);

        // Swaps the pressed and unpressed backgrounds on touch down and up. Returning false leaves
        // the event for normal click handling.
        View.OnTouchListener onTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
                }
                return false;
            }
        };
        contentLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                LogUtils.d("*", "点击head");
            }
        });
        // Called after every view and the header are found, since the load result handed to
        // mHandler leads into initData, which uses them.
        initIntent(getIntent());        // 解析所有的参数
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // An existing instance receiving a new channel lands here. initIntent replaces mPage and
        // starts a fresh load, and the views are refilled when its result arrives.
        initIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Without extras, nothing is requested and no wait dialog appears, so the layout stays
     * unfilled.
     */
    private void initIntent(Intent intent)
    {
        Bundle b = intent.getExtras();
        if(b != null)
        {// 从其他地方读取参数成功
            String url = b.getString(S_URL);
            String id = b
                            .getString(S_ID);
            // The page is given mHandler so its OK or FAIL message reaches handleMessage.
            // refresh(id) starts the request, and the wait dialog stays up until that message
            // hides it.
            mPage = new RadioDetailsPage(url, id, mHandler, this);
            LogUtils.DebugLog("刷新数据URL：" + S_URL);
            LogUtils.DebugLog("刷新数据ID：" + S_ID);
            mPage.refresh(id);
            showWaitDialog();
        }
        else
        {// 从其他地方读取参数失败
            LogUtils.DebugLog("请传入正确的参数：" + S_URL + " " + S_ID);
        }
    }
    /**
     * 根据数据，初始化页面
     */
    private void initData()
    {
        // Only the first entry of mData is used. An empty result shows the error panel instead of
        // content.
        if (mPage.mData.size() > 0)
        {
            final RadioDetailsPageData data = mPage.mData.get(0);

            // In landscape, the side panel also gets its own play, microblog and favourite
            // listeners, all using the same channel ID as the header controls.
            if (!SolteTroApplication.getScreenOrientation()) {
                // 横屏
                bt_play_channel_land.setClickable(true);
                toWeibo_land.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startMicroBlogMainActivity(
                                ChannelInformation.this, data.radio.id);
                    }
                });
                shouCang_land.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shouCang(data.radio.id);
                    }
                });

                bt_play_channel_land.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // Re-reads mPage at tap time rather than using the captured data. The play
                        // screen receives a one-item list built from this radio, starting at index
                        // 0.
                        if (mPage.mData.size() > 0)
                        {
                            ActivityUtils.startPlayActivity(ChannelInformation.this, RadioListData.createListData(mPage.mData.get(0).radio), 0);
                        }
                    }
                });
                tv_channel_name_land.setText(data.radio.name);
                CommUtils.SetImage(iv_channel_logo_land, data.radio.logo, 0);
            }

            failLayout.setVisibility(View.GONE);        // 隐藏失败
            bt_play_channel.setClickable(true);

            CommUtils.SetImage(iv_channel_logo, data.radio.logo, 2);

            toWeibo.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ActivityUtils.startMicroBlogMainActivity(ChannelInformation.this, data.radio.id);
                }
            });

            // Sets the favourite icon from stored state before the user can tap it, so an already
            // saved channel shows as saved.
            SetSaveBtnState(data.radio.id);
            shouCang.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    shouCang(data.radio.id);
                }
            });

            tv_channel_name.setText(data.radio.name);
            ChannelInformationAdapter adapter = new ChannelInformationAdapter(getApplicationContext(), data.program);
            lv_program_list.setAdapter(adapter);

            lv_program_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
                    {
                        // The row's tag, not its position, identifies the programme. Rows without
                        // a ProgramData tag, such as the header or footer, are ignored.
                        ProgramData d = (ProgramData) arg1.getTag();
                        if (d != null)
                        {
                            d.onClick(ChannelInformation.this);
                        }
                    }
                });


        }
        else
        {
            failLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setClickListener()
    {

        // Only the header play button routes through onClick below; the landscape play button gets
        // its own listener in initData.
        bt_play_channel.setOnClickListener(this);
        lv_program_list.setOnTouchListener(this);
    }

    /**
     * 按键点击监听器
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.bt_play_channel:
                // Guards against a tap when no record has loaded; with an empty mData there is no
                // radio to play.
                if (mPage.mData.size() > 0)
                {
                    ActivityUtils.startPlayActivity(this, RadioListData.createListData(mPage.mData.get(0).radio), 0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Adds the channel to favourites only if it is absent; an existing entry just shows a notice.
     * The new entry copies ID, name, stream address and logo from the first loaded record.
     */
    private void shouCang(String chanelID)
    {
        if (CommUtils.HaveFavorate(chanelID))
        {// 收藏已存在
            CommUtils.showToast(this, R.string.Select_Save_Exist);
        }
        else if (mPage.mData.size() > 0)
        {
            final RadioDetailsPageData data = mPage.mData.get(0);

            RadioItemBean d = new RadioItemBean();
            d.ChannelID = data.radio.id;
            d.ChannelName = data.radio.name;
            d.ChannelAddress = data.radio.url;
            d.RadioLogo = data.radio.logo;
            // A negative return means the write failed. The icon and toast report the outcome at
            // once, then SetSaveBtnState below recomputes the icon from stored favourites either
            // way.
            int ret = CommUtils.AddChanneltoFavorateFile(d);
            if (ret < 0)
            {
                CommUtils.setCacheImageResource(this, shouCangImageView, R.drawable.play_save_add);
                CommUtils.showToast(this, R.string.Select_Save_Failed);
            }
            else
            {
                CommUtils.setCacheImageResource(this, shouCangImageView, R.drawable.play_save_del);
                CommUtils.showToast(this, R.string.Select_Save_Succeed);
            }
        }
        SetSaveBtnState(chanelID);
    }

    /**
     * Chooses the view and drawable by orientation. Landscape uses the panel icon with the yellow
     * drawables, portrait uses the header icon. The "saved" drawable appears only when the ID is
     * already a favourite.
     */
    private void SetSaveBtnState(String chanelID)
    {
        if (CommUtils.HaveFavorate(chanelID))
        {
            if (!SolteTroApplication.getScreenOrientation()) {
                CommUtils.setCacheImageResource(this, shouCangImageView_land, R.drawable.yellow_play_more_been_save);
            }else if (SolteTroApplication.getScreenOrientation()) {
                CommUtils.setCacheImageResource(this, shouCangImageView, R.drawable.have_save_channel);
            }            
        }
        else
        {
            if (!SolteTroApplication.getScreenOrientation()) {
                CommUtils.setCacheImageResource(this, shouCangImageView_land, R.drawable.yellow_play_more_save);
            }else if (SolteTroApplication.getScreenOrientation()) {
                CommUtils.setCacheImageResource(this, shouCangImageView, R.drawable.play_more_save);
            }            
        }

    }
}
