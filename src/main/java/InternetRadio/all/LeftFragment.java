/*
 * Builds the side menu and turns taps on it into tab changes on SolteTroMainActivity. onCreateView
 * inflates the layout, looks up the views and starts a SpecialPage refresh; its result comes back
 * through mHandler, which then shows or hides the special entry and its divider. onActivityCreated
 * sets the backgrounds, wires the menu buttons, fills up to five category shortcuts from
 * SubClassRecord.mData, and sets up the two timer buttons. currentButtonId records the last entry
 * chosen, so tapping the entry already active only closes the menu. The stop timer is read back
 * from the preference keys stopHour and stopMinute, and a new time from the TimePickerDialog
 * callback is handed to PlayManager.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.soltetro.protocol.SpecialPage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.SubClassItemData;
import cn.soltetro.utils.SubClassRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Side menu. It switches tabs in SolteTroMainActivity, fills the category shortcuts, handles the
 * play and stop timers, and shows or hides the special entry.
 */
public class LeftFragment extends BaseFragment implements TimePickerDialog.OnTimeSetListener {
    //========================================控件定义==========================
    private ImageView titleImage;
    /**
     * Scroll container whose background is set in onActivityCreated.
     */
    private ScrollView sv;

    /**
     * Only initLeftWidth reads this, to change the menu width.
     */
    private LinearLayout contentLayout;//外部容器

    private TextView btn_rec;// 推荐
    private TextView btn_special;// 专场
    private TextView btn_classify;// 分类
    private TextView btn_collection;// 喜爱
    private TextView btn_local;// 本地
    private TextView btn_setting;// 设置
    private TextView btn_dj;//dj
    private TextView btn_download;//下载
    private TextView btn_record;// 录音
    private TextView btn_search;//搜索
    private ImageView time_play;//播放定时
    private ImageView time_stop;//停止定时
    private LinearLayout specialLine;

    /**
     * classiy_1 to classiy_5 are filled from category data; classiy_6 is wired as a menu button
     * that leads to the category tab.
     */
    private TextView classiy_1;
    private TextView classiy_2;
    private TextView classiy_3;
    private TextView classiy_4;
    private TextView classiy_5;
    private TextView classiy_6;

    // ========================================数据定义========================
    private int currentButtonId = -100;//当前选则的菜单

    /**
     * Holds the loaded special data; setSpecialIsShow reads page.mData.isShow once mHandler gets a
     * result.
     */
    private SpecialPage page;

    //=============================================函数定义====================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.left, null);
        // The views are looked up before the refresh starts, so the handler callback can reach
        // btn_special and specialLine.
        findViewById(view);
        initSpecial();
        return view;
    }

    private void initSpecial() {
        // The page reports back only through mHandler; the wait dialog is turned off and
        // refresh("") starts loading.
        page = new SpecialPage(null, null, mHandler, null);// 初始化专场数据
        page.setShowWaitDialogState(false);
        page.refresh("");
    }


    private void initLeftWidth() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        // If the container has no LayoutParams yet, the width is left as it is.
        if (lp == null)
            return;
        if (SolteTroApplication.getScreenOrientation()) {
            // Example: with a 1080-pixel screen width, the menu gets 810 when getScreenOrientation
            // returns true and 270 otherwise.
            lp.width =  (int) (CommUtils.getScreenWidth() * 0.75);
        } else {
            lp.width =  (int) (CommUtils.getScreenWidth() * 0.25);
        }
        contentLayout.setLayoutParams(lp);
    }

    /**
     * Only index 0 is recognised; any other value leaves currentButtonId unchanged.
     */
    public void setChecked(int index) {
        // Marking btn_rec as current means a later tap on it only closes the menu instead of
        // switching to tab 0 again.
        switch (index) {
            case 0:
                currentButtonId = R.id.btn_rec;
                break;
        }
    }

    /**
     * Binds every view field; this must run before onActivityCreated, which registers listeners
     * and sets backgrounds on these views.
     */
    private void findViewById(View view) {
        titleImage = (ImageView) view.findViewById(R.id.titleImage);
        sv = (ScrollView) view.findViewById(R.id.allLayout);

        btn_rec = (TextView) view.findViewById(R.id.btn_rec);
        btn_classify = (TextView) view.findViewById(R.id.btn_classify);
        btn_dj = (TextView) view.findViewById(R.id.btn_dj);
        btn_special = (TextView) view.findViewById(R.id.btn_special);
        btn_collection = (TextView) view.findViewById(R.id.btn_collection);
        btn_search =  (TextView) view.findViewById(R.id.btn_search);
        btn_local = (TextView) view.findViewById(R.id.btn_local);
        btn_setting = (TextView) view.findViewById(R.id.btn_setting);
        btn_download = (TextView) view.findViewById(R.id.btn_download);
        btn_record =  (TextView) view.findViewById(R.id.btn_record);

        classiy_1 = (TextView) view.findViewById(R.id.classiy_1);
        classiy_2 = (TextView) view.findViewById(R.id.classiy_2);
        classiy_3 = (TextView) view.findViewById(R.id.classiy_3);
        classiy_4 = (TextView) view.findViewById(R.id.classiy_4);
        classiy_5 = (TextView) view.findViewById(R.id.classiy_5);
        classiy_6 = (TextView) view.findViewById(R.id.classiy_6);

        time_stop = (ImageView) view.findViewById(R.id.time_stop);
        time_play = (ImageView) view.findViewById(R.id.time_play);

        specialLine = (LinearLayout) view.findViewById(R.id.specialLine);

        contentLayout = (LinearLayout) view.findViewById(R.id. contentLayout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        CommUtils.setViewBackgroundResource(sv, R.drawable.left_background);
        CommUtils.setViewBackgroundResource(titleImage, R.drawable.toplogo);

        // Registering the buttons also sets currentButtonId to btn_rec, replacing its starting
        // value of -100, so the recommend entry counts as active from the start.
        initLeftBtnListener();
        initGridView();
        //初始化定时关闭按钮
        initStopListener();
        //初始化定时播放按钮
        initPlayListener();
    }

    private void initPlayListener() {
        time_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play timer is configured on a separate screen; this fragment only opens it.
                ActivityUtils.startTimerPlaySetActivity(getActivity());
            }
        });
    }

    private void initStopListener() {
        time_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop time is kept as strings in preferences, with an empty default. With no
                // stored time the picker opens at once; otherwise a dialog shows the stored time
                // and offers to change it, delete it or cancel.
                String hour = PrefUtils.getPrefString(LeftFragment.this.getActivity(),
                        "stopHour", "");
                String minute = PrefUtils.getPrefString(LeftFragment.this.getActivity(),
                        "stopMinute", "");
                //如果没有定时关闭，直接选择时间即可
                if (hour.equals("") || hour.equals("")) {
                    showTimePicker();
                } else {
                    new AlertDialog.Builder(LeftFragment.this.getActivity())
                            .setTitle("提示")
                            .setMessage("播放将在" + CommUtils.getDoubleTime("" + hour) + "："
                                    + CommUtils.getDoubleTime("" + minute) + "自动停止，如需修改，请选择以下操作")
                            .setPositiveButton("修改",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            showTimePicker();
                                        }

                                    })
                            .setNeutralButton("删除",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Delete cancels the pending stop check in PlayManager
                                            // and then confirms with a toast; cancel only closes
                                            // the dialog.
                                            PlayManager.getInstance().removeCheckTimerStopMessage();
                                            CommUtils.showToast(LeftFragment.this.getActivity(),
                                                    "成功取消定时停止");
                                        }
                                    })

                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                }

            }
        });
    }

    private void initGridView() {
        // The new instance is not kept; the shortcuts read the static list SubClassRecord.mData.
        new SubClassRecord();
        ArrayList<SubClassItemData> subData = SubClassRecord.mData;
        // Each of the first five entries fills one shortcut with its title and keeps the entry as
        // the view tag. Example: with three entries, only classiy_1 to classiy_3 are set, and
        // classiy_4 and classiy_5 keep their layout text and get no listener.
        if (subData.size() > 0) {
            SubClassItemData data = subData.get(0);
            classiy_1.setText(data.title);
            classiy_1.setTag(data);
            classiy_1.setOnClickListener(new LeftSubClassClickListener());
        }
        if (subData.size() > 1) {
            SubClassItemData data = subData.get(1);
            classiy_2.setText(data.title);
            classiy_2.setTag(data);
            classiy_2.setOnClickListener(new LeftSubClassClickListener());
        }
        if (subData.size() > 2) {
            SubClassItemData data = subData.get(2);
            classiy_3.setText(data.title);
            classiy_3.setTag(data);
            classiy_3.setOnClickListener(new LeftSubClassClickListener());
        }

        if (subData.size() > 3) {
            SubClassItemData data = subData.get(3);
            classiy_4.setText(data.title);
            classiy_4.setTag(data);
            classiy_4.setOnClickListener(new LeftSubClassClickListener());
        }

        if (subData.size() > 4) {
            SubClassItemData data = subData.get(4);
            classiy_5.setText(data.title);
            classiy_5.setTag(data);
            classiy_5.setOnClickListener(new LeftSubClassClickListener());
        }


    }

    private class LeftSubClassClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A view without a tag is ignored; otherwise the tagged entry's title, id and URL open
            // a general list screen.
            Object o = v.getTag();
            if (o != null) {
                SubClassItemData data = (SubClassItemData) o;
                ActivityUtils.startGeneralListActivity(LeftFragment.this.getActivity(),
                        data.title, data.id, data.url);
            }
        }
    }

    private void initLeftBtnListener() {
        btn_rec.setOnClickListener(new LeftBtnClickListener());
        btn_classify.setOnClickListener(new LeftBtnClickListener());
        btn_dj.setOnClickListener(new LeftBtnClickListener());
        btn_special.setOnClickListener(new LeftBtnClickListener());
        btn_collection.setOnClickListener(new LeftBtnClickListener());
        btn_search.setOnClickListener(new LeftBtnClickListener());
        btn_local.setOnClickListener(new LeftBtnClickListener());
        btn_setting.setOnClickListener(new LeftBtnClickListener());
        currentButtonId = btn_rec.getId();
        btn_download.setOnClickListener(new LeftBtnClickListener());
        btn_record.setOnClickListener(new LeftBtnClickListener());

        // classiy_6 uses the menu listener rather than the category listener, and leads to tab 1
        // like btn_classify.
        classiy_6.setOnClickListener(new LeftBtnClickListener());


    }

    private class LeftBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The host must be SolteTroMainActivity for this cast to work; when the fragment is
            // detached, getActivity returns null and the tap does nothing.
            SolteTroMainActivity activity = (SolteTroMainActivity) LeftFragment.this.getActivity();
            if (activity != null) {
                if (currentButtonId == v.getId()) {
                    activity.hideMenu();
                } else {

                    // btn_classify and classiy_6 open the same tab 1, so moving between them only
                    // closes the menu and leaves currentButtonId unchanged.
                    if (currentButtonId == R.id.btn_classify && R.id.classiy_6 == v.getId()) {
                        activity.hideMenu();
                    } else if (currentButtonId == R.id.classiy_6 && R.id.btn_classify == v.getId()) {
                        activity.hideMenu();
                    } else {
                        // For any other entry, the new id is stored first and then mapped to a tab
                        // index; for example, btn_dj opens tab 10 and btn_setting opens tab 6. The
                        // menu is closed after the switch.
                        currentButtonId = v.getId();
                        switch (v.getId()) {
                            case R.id.btn_rec:
                                activity.changeToTab(0);
                                break;
                            case R.id.btn_classify:
                            case R.id.classiy_6:
                                activity.changeToTab(1);
                                break;
                            case R.id.btn_dj:
                                activity.changeToTab(10);
                                break;
                            case R.id.btn_special:
                                activity.changeToTab(11);
                                break;
                            case R.id.btn_collection:
                                activity.changeToTab(2);
                                break;
                            case R.id.btn_search://搜索
                                activity.changeToTab(3);
                                break;
                            case R.id.btn_local:
                                activity.changeToTab(7);
                                break;
                            case R.id.btn_download:
                                activity.changeToTab(8);
                                break;
                            case R.id.btn_record:
                                activity.changeToTab(9);
                                break;
                            case R.id.btn_setting:
                                activity.changeToTab(6);
                                break;
                        }
                        activity.hideMenu();
                    }
                }
            }
        }
    }

    public void refreshSubClass() {
        initGridView();
    }

    //显示定时器时间
    private void showTimePicker() {

        // The picker starts at the current hour and minute and follows the system's 24-hour
        // setting.
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinutes = c.get(Calendar.MINUTE);
        new TimePickerDialog(getActivity(), this, mHour, mMinutes, DateFormat.is24HourFormat(getActivity())).show();

    }

    //选择时间后，设置定时停止
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        //用取到的时间跟现在的时间比较，不能设定为当前时间
        Date dt = new Date(System.currentTimeMillis());
        // Only hour and minute are compared with now. For example, at 14:30 choosing 14:30 is
        // rejected with a toast and nothing is saved, while 14:31 is accepted.
        if (dt.getHours() == hourOfDay && dt.getMinutes() == minute) {
            CommUtils.showToast(view.getContext(), "请设定和当前时间不一样的时间");
        } else {
            String message;
            //保存时间
            PlayManager.getInstance().setTimerStop(hourOfDay, minute);

            //toast
            message = getString(R.string.Warn_FixedTimeMessage1);
            message += CommUtils.getDoubleTime("" + hourOfDay);
            message += ":" + CommUtils.getDoubleTime("" + minute);
            LogUtils.ShowToast(getActivity(), message, Toast.LENGTH_LONG);
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result arriving after the activity is gone or finishing is dropped, so the views
            // of a detached fragment are never touched.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;//已退出
            }

            switch (msg.what) {
                // A fresh result and an unchanged result both refresh the special entry's
                // visibility; other message codes are ignored.
                case SpecialPage.MSG_WHAT_OK: {
                    setSpecialIsShow();
                }
                break;
                case SpecialPage.MSG_WHAT_DATA_NOT_CHANGE: {
                    setSpecialIsShow();
                }
                break;
                default:
                    break;
            }
        }
    };

    private void setSpecialIsShow() {
        // The special entry and its divider are shown only when isShow equals "on"; any other
        // value hides both.
        if (page.mData.isShow.equals("on")){
            btn_special.setVisibility(View.VISIBLE);
            specialLine.setVisibility(View.VISIBLE);
        }else{
            btn_special.setVisibility(View.GONE);
            specialLine.setVisibility(View.GONE);
        }
    }
}
