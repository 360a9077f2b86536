/*
 * Shows a floating now-playing bar. It reflects PlayManager's play state as status text, a loading
 * or failure animation and a play/pause icon, and routes taps to the play screen, the
 * recent-history screen or the play/pause toggle. State reaches the bar in two ways: onCreateView
 * reads the current state once, and a Handler registered with PlayManager receives later
 * MSG_PLAY_STATE and MSG_NO_PLAY_URL messages. Every state change passes through updateText, which
 * picks the animation, writes the text through setTips and finally sets the button icon through
 * updatePlayStateBtn.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

/**
 * PlayStateFragment - 悬浮播放状态栏 - Fragment
 */
@SuppressLint("HandlerLeak")
public class PlayStateFragment extends Fragment {
    /**
     * These two views hold the loading and failure AnimationDrawables; showAnim and showError each
     * hide the other animation first, so at most one of them is visible.
     */
    private ImageView animImageLoading; // 正在加载用的动画
    private ImageView animImageLoadingFailed; // 加载失败用的动画
    private AnimationDrawable animLoading;
    private AnimationDrawable animLoadingFailed;
    private RelativeLayout stateControlImagelayout; // 播放/暂停
    private RelativeLayout playHistoryLayout; // 最近收听的频道列表页面
    private ImageView stateControlImage; // 播放/暂停 图标
    private ImageView imagebackground; // 蒙子
    private TextView title; // 播放信息
    
    /**
     * Created and registered with PlayManager in onCreateView, and removed in onDestroyView, so
     * state messages only arrive while the view exists.
     */
    private Handler mHandler;
    
    /**
     * Last text written to the title. setTips always adds a separator, so its first call never
     * equals this empty start value and always draws.
     */
    private String mText = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view here.
        View view = inflater.inflate(R.layout.playstatebar, null);
        title = (TextView)view.findViewById(R.id.title);
        stateControlImage = (ImageView)view.findViewById(R.id.stateControlImage);
        animImageLoading = (ImageView)view.findViewById(R.id.anim_imagebackground_loading);
        animImageLoadingFailed = (ImageView)view.findViewById(R.id.anim_imagebackground_loading_failed);
        stateControlImagelayout = (RelativeLayout)view.findViewById(R.id.stateControlImagelayout);
        playHistoryLayout = (RelativeLayout)view.findViewById(R.id.playHistoryLayout);
        imagebackground = (ImageView)view.findViewById(R.id.imagebackground);
        // The layout's images must be AnimationDrawables, or these casts throw ClassCastException.
        animLoading = (AnimationDrawable)animImageLoading.getDrawable();
        animLoadingFailed = (AnimationDrawable)animImageLoadingFailed.getDrawable();
        
        // A tap on the bar outside the child layouts that have their own listeners opens the play
        // screen, passing null and -1.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // 点击进入播放页
                ActivityUtils.startPlayActivity(getActivity(), null, -1);
            }
        });

        // The touch listener returns false, so this click listener still fires after the pressed
        // effect.
        backListener(view); // 监听背景，按下效果

        // 播放/暂停 按钮的相关事件
        stateControlImagelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Three-way toggle: a stopped player starts with play(null, -1, activity), a
                // paused one resumes, and anything else pauses. Starting or resuming shows the
                // loading animation with an empty status, so only the title shows; pausing calls
                // updateText(8) at once rather than waiting for a handler message.
                PlayManager pm = PlayManager.getInstance();
                if (pm.isStop())
                {
                    pm.play(null, -1, getActivity());
                    showAnim();
                    setTips("");
                }
                else if (pm.isPause())
                {
                    pm.resume();
                    showAnim();
                    setTips("");
                }
                else
                {
                    pm.pause();
                    updateText(8); // 已暂停
                }
            }
        });
        
        // 进入最近收听页面
        playHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ActivityUtils.startHistoryPlayActivity(getActivity());
            }
        });
        
        // onCreateView runs on the main thread, so this Handler delivers messages there and
        // handleMessage may touch the views directly.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case PlayManager.MSG_PLAY_STATE:
                        // 获取当前播放状态，只处理 arg1 为 1 的通知
                        if (msg.arg1 == 1)
                        {
                            int curState = msg.arg2;
                            // 修改播放状态显示
                            updateText(curState);
                        }
                        break;
                    case PlayManager.MSG_NO_PLAY_URL:
                        // When there is no URL to play, the player is stopped if needed, the bar
                        // shows whatever state PlayManager now reports, and a toast shows the
                        // empty-channel string.
                        PlayManager pm = PlayManager.getInstance();
                        if (!pm.isStop())
                        {
                            pm.stop();
                        }
                        updateText(pm.getPlayState());
                        LogUtils.ShowToast(getActivity(), getString(R.string.RecordChannel_Empty), 1);
                        break;
                    default:
                        break;
                }
            }
        };
        
        // Registered before the current state is read below, so a change arriving after this point
        // still reaches the handler.
        PlayManager.getInstance().addHandler(mHandler,true);
        // 控制状态栏的显示
        updateText(PlayManager.getInstance().getPlayState());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        // Unregisters from the application's gPlayManager only when that field is non-null.
        if (SolteTroApplication.gPlayManager != null) 
            SolteTroApplication.gPlayManager.removeHandler(mHandler);
        super.onDestroyView();
    }

    /**
     * 更新播放/暂停 按钮
     * @param show 根据传过来的参数控制按钮样式
     */
    public void updatePlayStateBtn(boolean show)
    {
        // Because updateText calls this last, a state judged not playing ends with both animations
        // stopped even if its case started one; for example, state 1 starts the loading animation,
        // but if isPlaying(1) is false, stopAll clears it again here.
        if (!show)
        {
            CommUtils.setCacheImageResource(getActivity(), stateControlImage, R.drawable.comm_0020);
            stopAll();
        }
        else
        {
            CommUtils.setCacheImageResource(getActivity(), stateControlImage, R.drawable.comm_0021);
        }
    }
    
    /**
     * <停止动画，播放加载失败动画>
     */
    private void showError()
    {
        // Stopping the loading animation first keeps the two animations from showing together.
        stopAnim();
        animImageLoadingFailed.setVisibility(View.VISIBLE);
        animLoadingFailed.start();
    }

    /**
     * <停止播放加载失败动画>
     */
    private void stopError()
    {
        animImageLoadingFailed.setVisibility(View.GONE);
        animLoadingFailed.stop();
    }

    /**
     * <停止加载失败动画，开始播放加载动画>
     */
    private void showAnim()
    {
        stopError();
        animImageLoading.setVisibility(View.VISIBLE);
        animLoading.start();
    }

    /**
     * <停止加载动画>
     */
    private void stopAnim()
    {
        animImageLoading.setVisibility(View.GONE);
        animLoading.stop();
    }

    /**
     * <停止加载动画和失败动画>
     */
    private void stopAll()
    {
        stopError();
        stopAnim();
    }

    /**
     * 根据播放状态 更新播放状态栏
     * @param state 不同的播放状态码
     */
    private void updateText(int state)
    {
        // Negative codes are errors or missing files: -9, -8 and -3 stop all animations, while -7,
        // -6, -5, -2 and -1 show the failure animation, and -7 leaves the text unchanged. Code 11
        // changes neither text nor animation. Any code not listed (0, 7 or 9, for example) clears
        // the status part and keeps only the title.
        switch (state)
        {
            case -9:
                stopAll();
                setTips("\u5df2\u505c\u6b62");
                break;
            case -8:
                stopAll();
                setTips("\u64ad\u653e\u6587\u4ef6\u672a\u627e\u5230");
                break;
            case -7:
                showError();
                break;
            case -6:
                showError();
                setTips("\u5f55\u97f3\u64ad\u653e\u9519\u8bef");
                break;
            case -5:
                showError();
                setTips("\u89e3\u7801\u5668\u51fa\u73b0\u9519\u8bef");
                break;
            case -3:
                stopAll();
                setTips("\u5f55\u97f3\u6587\u4ef6\u672a\u627e\u5230");
                break;
            case -2:
                showError();
                setTips("\u4e0d\u652f\u6301\u7684\u5a92\u4f53\u683c\u5f0f");
                break;
            case -1:
                showError();
                setTips("\u8fde\u63a5\u5931\u8d25\uff0c\u91cd\u8bd5\u4e2d");
                break;
            case 1:
                showAnim();
                setTips("\u8fde\u63a5\u4e2d");
                break;
            case 2:
                showAnim();
                setTips("\u4ea4\u4e92\u4e2d");
                break;
            case 3:
                showAnim();
                setTips("\u7f13\u51b2\u4e2d");
                break;
            case 4:
                stopAll();
                setTips("\u64ad\u653e\u4e2d");
                break;
            case 5:
                showAnim();
                setTips("\u505c\u6b62\u4e2d");
                break;
            case 6:
                stopAll();
                setTips("\u5df2\u505c\u6b62");
                break;
            case 8:
                stopAll();
                setTips("\u5df2\u6682\u505c");
                break;
            case 10:
                showAnim();
                setTips("\u5b9a\u4f4d\u4e2d");
                break;
            case 11:
                break;
            default:
                setTips("");
                break;
        }
        // Runs for every code, including 11 and the default, so the icon always follows
        // isPlaying(state).
        updatePlayStateBtn(PlayManager.isPlaying(state));
    }
    
    /**
     * 设置文字，与上次显示的内容不同时才更新播放标题
     * @param state 播放状态文字
     */
    private void setTips(String state)
    {
        // The text is the status, a fixed separator character and the current play title; equal
        // text is skipped, so repeated state messages don't redraw the title.
        String text = state + "\u3000" + PlayManager.getInstance().getPlayTitle();
        if (!text.equals(mText))
        {
            mText = text;
            // The title gets the screen width minus 90dp. For example, if dip2px scales by a
            // density of 2, 90dp becomes 180px, and a 720px screen leaves 540px for the text.
            int width = 90; // 播放状态布局非播放信息区域的宽度(dp)
            width = CommUtils.dip2px(getActivity(), width);
            width = CommUtils.getScreenWidth() - width; // 播放信息区域宽度是当前屏幕宽度减去非播放信息区域宽度
            CommUtils.autoAdjustSetText(title, mText, width, 16);
        }
    }

    /**
     * 设置背景按下去的效果
     * @param view
     */
    private void backListener(View view)
    {
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // ACTION_DOWN swaps in the pressed background comm_00171, and ACTION_UP restores
                // comm_0017.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    CommUtils.setCacheImageResource(getActivity(), imagebackground, R.drawable.comm_00171);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    CommUtils.setCacheImageResource(getActivity(), imagebackground, R.drawable.comm_0017);
                }
                // Returning false leaves the event unconsumed, so the bar's click listener still
                // runs.
                return false;
            }
        };

        view.setOnTouchListener(listener);
    }
    
    public void hideHistory()
    {
        // INVISIBLE keeps the layout's space, so the rest of the bar does not shift when history
        // is hidden.
        playHistoryLayout.setVisibility(View.INVISIBLE);
    }
}
