/*
 * Hosts the app's main screen: a sliding menu with left and right menu fragments around a center
 * frame, whose content fragment is swapped by tab index. onCreate builds the views, then
 * initIntent reads the intent extras to pick the tab and may start playback, exit, move to the
 * background, run push actions, open a welcome ad or start a login; onNewIntent runs the same path
 * for later intents. A Handler posts delayed messages to open the left menu and refresh its
 * buttons. Update checks read values from GetConf and show either a forced or an optional install
 * dialog, each of which can start UpdateService. The tab index is saved and restored under
 * "TabIndex", the same key initIntent reads from the extras.
 */
package InternetRadio.all;

import InternetRadio.all.bean.WelcomeAd;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.SlidingMenu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soltetro.FreeFlow.FreeFlowManager;
import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.PushMsgData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.MyonWireControlerSendCommand;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UpdateService;
import cn.soltetro.utils.WiredControler;

import com.weibo.android.ui.LoginSina;

@SuppressLint("HandlerLeak")
public class SolteTroMainActivity extends BaseFragmentActivity {

	/**
	 * Index of the tab in the center frame; changeToTab, initIntent and onRestoreInstanceState set
	 * it, and onSaveInstanceState writes it under "TabIndex".
	 */
	private int mCurTabIndex;

	/**
	 * Extra keys read by initIntent; when ParamExit is true, initIntent calls CommUtils.Exit and
	 * skips the background, push, ad and login steps.
	 */
	public static final String ParamExit 	 = "Exit";

	public static final String ParamBackgroundRun 	 = "BackgroundRun";
	
	public static final String ParamStartPlayActivity 	 = "StartPlayActivity";
	
	public static final String ParamStartPlayData 	 = "StartPlayData";
	
	public static final String ParamStartPlayIndex 	 = "StartPlayIndex";
	
	public static final String ParamWelcomeMsg = "welcomeMsg";
	// 主屏左界布局
	LeftFragment leftFragment;// 左方菜单所有用的控件
	// 主屏中间布局
    public  ViewPager contentViewPager; // 中间aty上 的ViewPager
	// 主屏右侧布局
	RightFragment rightFragment;
	// 线控: 每次启动都用同一个监听者, 只登记一次
	private static final MyonWireControlerSendCommand wireCommand = new MyonWireControlerSendCommand();
	
	SlidingMenu mSlidingMenu;
	// 下载器编辑状态
	private boolean isDownLoaderEdit = false;
	// 左侧菜单
	private boolean isDrawerOpen = false;
	/**
	 * Set when the user accepts the forced update, so the forced dialog's dismiss listener does
	 * not exit the app; that listener and onCreate reset it.
	 */
	private boolean isUpApk =false;
	/**
	 * Last state of the data-usage prompt checkbox; the continue button saves its inverse as the
	 * service-provider prompt setting.
	 */
	boolean select = false;
	/**
	 * Holds whichever update dialog was shown last; each install method overwrites it.
	 */
	private AlertDialog dialog;
	private SettingManager mParameters;
	/**
	 * The SettingManager singleton is fetched before onCreate, so ShowInstallDialog can use
	 * mParameters whenever it is called.
	 */
	public SolteTroMainActivity() {
		mParameters = SettingManager.getInstance();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SolteTroApplication.mRunning = true;
		isUpApk =false;
		setContentView(R.layout.main);
		// The config refresh is requested before initVersion, whose CheckNewVersion reads the apk
		// path, force flag and update text from GetConf.
		GetConf.getInstance().refreshData();
		SolteTroApplication.loadAdData();
		initVersion();
		// initView must run before initIntent, because initIntent calls changeToTab on
		// center_frame and uses leftFragment.
		initView();
		initIntent(getIntent());
		FreeFlowManager.getInstance().setHome(true);
		FreeFlowManager.getInstance().setContext(this);
		WiredControler.register(this, wireCommand);
		wifiCheck();
        // The left menu slides open one second after start, through the OpenLeft message.
        handler.sendEmptyMessageDelayed(OpenLeft, 1000);
        // 延迟10秒刷新左侧菜单中需要显示的按钮
        handler.sendEmptyMessageDelayed(RefreshLeftBtn, 10000);
	}

	/**
	 * Checks for updates only when the network is connected and auto-check is on; isHome is passed
	 * as true, so there is no "already latest" toast at startup.
	 */
	private void initVersion()
    {
        if(CommUtils.isConnect(this) &&  SettingManager.getInstance().isCheckUpdate())
        {
            CheckNewVersion(false,true);
        }
    }

    private final int OpenLeft = 10;
    private final int RefreshLeftBtn = 11;
    /**
     * Runs on the main thread; the isFinishing check drops delayed messages that arrive once the
     * activity is closing, so showLeft and refreshLeft never act on a finishing screen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // process incoming messages here
            super.handleMessage(msg);
            if (!isFinishing()) {
                switch (msg.what) {
                    case OpenLeft:
                        showLeft();
                        break;
                    case RefreshLeftBtn:
                        refreshLeft();
                        break;
                    default:
                        break;
                }
            }
        }
    };

	/**
	 * Inflates the three panes into the SlidingMenu, then places new left and right fragments in
	 * one transaction; the fields keep those instances for initIntent and onActivityResult.
	 */
	private void initView() {
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame, null));
		mSlidingMenu.setRightView(getLayoutInflater().inflate(R.layout.right_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));
		setLeftOrRight(0);
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		leftFragment = new LeftFragment();
		ft.replace(R.id.left_frame, leftFragment);
		rightFragment = new RightFragment();
		ft.replace(R.id.right_frame, rightFragment);
		ft.commit();
	}
	
	/**
	 * A force value of "1" shows the forced dialog; any other force value with a valid apk path
	 * shows the optional dialog; without a valid path, a toast appears only when isHome is false,
	 * as for a manual check.
	 */
	public void CheckNewVersion(boolean isAutoCheck,boolean isHome)
	{
		if(SolteTroApplication.supportUpdataVersion())
		{
			String apk = GetConf.getInstance().getApkFilePath();
			String force = GetConf.getInstance().getForceUpdate();
			// The apk path must be non-empty and longer than 15 characters to count as an
			// available update.
			if(!TextUtils.isEmpty(apk) && apk.length()>15)
			{
				if(!TextUtils.isEmpty(force) && force.equals("1"))
				{
					ShowForceInstallDialog();
				}				
				else
				{
					ShowInstallDialog(isAutoCheck);
				}
			}
			else
			{
				if(!isHome)
				{
					CommUtils.showToast(this, "当前已是最新版本");
				}
			}
		}
	}
	
	/**
	 * Steps run in a fixed order: tab selection first, then playback or the default radio, then
	 * exit, background run, or push, ad and login handling.
	 */
	private void initIntent(Intent intent)
	{
		mIsHome = true;
		Bundle extras = intent.getExtras();
		if(extras == null)
		{
			// With no extras, the recommend tab (index 0) is shown and the welcome marker is
			// reset.
			changeToTab(0);
			leftFragment.setChecked(0);
			SolteTroApplication.isFromWelcome = -1;
		}
		else
		{
			// getInt returns 0 when "TabIndex" is absent, so such intents also land on tab 0.
			mCurTabIndex = extras.getInt("TabIndex");
			changeToTab(mCurTabIndex);
            leftFragment.setChecked(mCurTabIndex);
			
			// FirstTab checks left menu item 0 even when TabIndex chose another tab, and shows the
			// welcome message dialog if one is present.
			boolean firstTab = extras.getBoolean("FirstTab", false);
			if(firstTab)
			{
				leftFragment.setChecked(0);
				String welcomeMsg = extras.getString(ParamWelcomeMsg);
				if(!TextUtils.isEmpty(welcomeMsg))
				{
					new AlertDialog.Builder(this)
					.setMessage(welcomeMsg)
					.setTitle(R.string.app_name)
					.setPositiveButton(R.string.Warn_Yes, null)
					.show();
				}
			}
			boolean startPlay = extras.getBoolean(ParamStartPlayActivity);
			if(startPlay)
			{
				BaseListData playData = (BaseListData) extras.getSerializable(ParamStartPlayData);
				int playIndex = extras.getInt(ParamStartPlayIndex);
				// Null play data forces index -1 before it is handed to startPlayActivity.
				if(playData == null)
					playIndex = -1;
				ActivityUtils.startPlayActivity(SolteTroMainActivity.this, playData, playIndex);
			}
			else
			{
				// The default radio auto-plays only when no explicit playback was requested and
				// isFromWelcome is 0; the reset to -1 below stops later intents from repeating it.
				if(SolteTroApplication.isFromWelcome == 0)
				{
					CheckDefaultRadio();
				}
			}
			SolteTroApplication.isFromWelcome = -1;
			
			boolean exit = extras.getBoolean(ParamExit);
			if(exit)
			{
				CommUtils.Exit(this);
			}
			else
			{
				boolean backgroundRun = extras.getBoolean(ParamBackgroundRun);
				if(backgroundRun)
				{
					ActivityUtils.finishActivity(this);
				}
				else
				{
					// 推送消息对象
					PushMsgData pushMsgData = (PushMsgData)extras.getSerializable("internetradio.all.action_pushdata");  
					
					if(pushMsgData!=null)
					{
						Action.actionOnClick(pushMsgData.actionList, this);
					}
					
					// 欢迎页广告
					WelcomeAd ad = (WelcomeAd) extras.getSerializable("WelcomeAd");
					if(ad!=null && !TextUtils.isEmpty(ad.welcome_click) )
					{
						// show_type 2 opens the link in the wap browser and 4 in a web view with
						// the ad title; other types, or an empty welcome_click, do nothing.
						switch(ad.show_type)
						{
						case 2://wap浏览
							ActivityUtils.startWapBrowser(this, ad.welcome_click);
							break;
						case 4://窗口广告
							ActivityUtils.startWebView(this, ad.welcome_click, ad.title);
							break;
						}
					}
					if(extras!=null)
					{
						// Only "soltetro", "sina" and "qq" start a login; other values do nothing.
						String isLogin = extras.getString("isLogin");
						if(isLogin!=null)
						{
							if(isLogin.equals("soltetro"))
							{
								ActivityUtils.startLoginActivity(this);
							}
							else if(isLogin.equals("sina"))
							{
								LoginSina loginSina = new LoginSina();
								loginSina.Login(this);
							}
							else if(isLogin.equals("qq"))
							{
								QQLoginUtil qqLoginUtil = new QQLoginUtil();
								qqLoginUtil.Login(this);
							}
							
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Intents delivered to the running instance take the same path as at creation, so they can
		// switch tabs, exit or start playback again.
		initIntent(intent);
	}

	public void hideMenu() {
		mSlidingMenu.hideMenu();
	}

	/**
	 * The left layout is made visible before the menu slides to the left view.
	 */
	public void showLeft() {
		showLeftLayout();
		mSlidingMenu.showLeftView();
	}
	
	public void refreshLeft() {
		// 刷新左侧菜单
		if(leftFragment!=null)
		{
			leftFragment.refreshSubClass();
		}
	}

	public void showRight() {
		showRightLayout();
		mSlidingMenu.showRightView();
	}

	public void showLeftLayout() {
		mSlidingMenu.showLeftLayout();
	}

	public void showRightLayout() {
		mSlidingMenu.showRightLayout();
	}

	public void setLeftOrRight(int LorR) {
		mSlidingMenu.setLeftOrRight(LorR);
	}

	public void setIsSingle(boolean isSingle) {
		mSlidingMenu.setIsSingle(isSingle);
	}

	public ViewPager getContentViewPager() {
		return contentViewPager;
	}

	public void setContentViewPager(ViewPager contentViewPager) {
		this.contentViewPager = contentViewPager;
	}

	public void setCanMoveToLeftOrRight(boolean isCanMoveToLeftOrRight) {
		mSlidingMenu.setCanMoveToLeftOrRight(isCanMoveToLeftOrRight);
	}

	public boolean isDownLoaderEdit() {
		return isDownLoaderEdit;
	}

	public void setDownLoaderEdit(boolean isDownLoaderEdit) {
		this.isDownLoaderEdit = isDownLoaderEdit;
	}

	public boolean getIsDrawerOpen() {
		return isDrawerOpen;
	}

	public void setIsDrawerOpen(boolean isDrawerOpen) {
		this.isDrawerOpen = isDrawerOpen;
	}

	public int getCurrentpage() {
		return mSlidingMenu.getCurrentpage();
	}

	/**
	 * Back is always consumed: in download edit or drawer state it ends the local tab's edit
	 * state; on sliding page 1 it opens the left menu; otherwise it shows the exit dialog. Other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if ((isDownLoaderEdit() || getIsDrawerOpen())) {

				// Only the LocalFragment under tag "tab8" can leave edit state; tabs 7, 8 and 9
				// all use that tag.
				LocalFragment tab8 = (LocalFragment) getSupportFragmentManager().findFragmentByTag("tab8");
				if(tab8!=null)
				{
					tab8.exitEditState();
				}
			} else {
				if (getCurrentpage() == 1) {
					showLeft();
				} else {
					CommUtils.showExitProgramDialog(this);
				}
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	
	/**
	 * Each call replaces the center frame with a new fragment instance for indices 0 to 11; any
	 * other index commits an empty transaction and leaves the current fragment in place. Indices 7
	 * to 9 share tag "tab8", 10 uses "tab11" and 11 uses "tab12".
	 */
	public void changeToTab(int index) {
		mCurTabIndex = index;
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Single mode is turned off on every tab change before the new fragment is placed.
		setIsSingle(false);
		switch(index)
		{
	        case 0:{
	        	RecommendFragment recommendFragment = new RecommendFragment();
				ft.replace(R.id.center_frame, recommendFragment,"tab1");
			}
			break;
	        case 1:
	        	ft.replace(R.id.center_frame, new ClassityFragment(),"tab2");
			break;
	        case 2:
	        	CollectionFragment tab3 = new CollectionFragment();
				ft.replace(R.id.center_frame, tab3,"tab3");
			break;
	        case 3:
	        	SearchFragment tab4 = new SearchFragment();
	        	ft.replace(R.id.center_frame, tab4,"tab4");		
			break;
	        case 4:
	        	ft.replace(R.id.center_frame, new RecordFragment(),"tab5");
			break;
	        case 5:
	        	NewDownLondFragment tab6 = new NewDownLondFragment();
				ft.replace(R.id.center_frame, tab6,"tab6");
			break;
	        case 6:
	        	Setting tab7 = new Setting();
				ft.replace(R.id.center_frame, tab7,"tab7");
			break;
	        case 7:
	        	ft.replace(R.id.center_frame, new LocalFragment(),"tab8");
			break;
	        case 8:
	        	// Index 8 opens the local fragment with "index" argument 0 and index 9 with 1;
	        	// index 7 passes no argument.
	        	LocalFragment local_down = new LocalFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);
				local_down.setArguments(bundle);
				ft.replace(R.id.center_frame, local_down,"tab8");
			break;
	        case 9:
	        	LocalFragment local_record = new LocalFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("index", 1);
				local_record.setArguments(bundle1);
				ft.replace(R.id.center_frame, local_record,"tab8");
			break;						
			case 10:{//明星DJ
			    StarDJFragment starDjFragment = new StarDJFragment();
				ft.replace(R.id.center_frame, starDjFragment,"tab11");
			}
			break;
			case 11:{//专题
			    SpecialFragment specialFragment = new SpecialFragment();
                ft.replace(R.id.center_frame, specialFragment,"tab12");
			}
			break;
		}
		
		ft.commit();
		// 等待生成完成
	    fm.executePendingTransactions();
	}

	// 横竖屏切换会回调
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * With no network the isp warning is chosen, on wifi nothing is shown, and on any other
	 * network the data warning is chosen; the dialog appears only while the service-provider
	 * prompt setting is true.
	 */
	private void wifiCheck()
	{
		boolean showPrompt = SettingManager.getInstance().isServiceProvider();
		String message;
		if(!CommUtils.isConnect(this))
		{
			message = getString(R.string.Warn_isp);
		}
		else {
			if(CommUtils.CheckNetworkType(this).equals("wifi"))
				return;
				
			message = getString(R.string.Warn_Message);				
		}
		
		if(showPrompt)
		{
			View textEntryView = LayoutInflater.from(this).inflate(R.layout.wifi_prompt, null);
			CheckBox checkBox = (CheckBox) textEntryView.findViewById(R.id.checkBox1);
			// showPrompt is always true here, so the box always starts unchecked.
			checkBox.setChecked(!showPrompt);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) 
				{
					// 更新数据
					select = isChecked;
				}
	    	});
			AlertDialog.Builder build = new AlertDialog.Builder(this);

			build.setView(textEntryView).setTitle(R.string.Warn_Title)
					.setMessage(message)
					.setPositiveButton(R.string.Warn_Continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 更新数据
	
							SettingManager.getInstance().setServiceProvider(!select);
	
						}
					}).setNegativeButton(R.string.Warn_No1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// Declining exits the app and finishes this activity.
							CommUtils.Exit(SolteTroMainActivity.this);
							ActivityUtils.finishActivity(SolteTroMainActivity.this);
						}
					}).show();
		}
	}
	
	/**
	 * Plays the stored radio data from position 0, only when the player is stopped and that data
	 * has a current play item.
	 */
	private void CheckDefaultRadio()
	{
		PlayManager pm = PlayManager.getInstance();
		if(pm.isStop())
		{
			BaseListData pdata = CommUtils.getRadioData();
			if(pdata != null && pdata.getCurPlayData() != null)
				pm.play(pdata, 0, SolteTroMainActivity.this);
		}
	}
	
	/**
	 * Dismissing the forced dialog without pressing install exits the app; pressing install sets
	 * isUpApk and starts UpdateService, and the dismiss listener then only clears the flag.
	 */
	public void ShowForceInstallDialog() {

		dialog = new AlertDialog.Builder(SolteTroMainActivity.this)
				.setMessage(getString(R.string.Install_msg)+"\n\n" + SplitUpdateString())
				.setTitle(R.string.Install_title)
				.setPositiveButton(R.string.Install_OK, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						// 更新数据
						isUpApk = true;
						startService(new Intent(SolteTroMainActivity.this, UpdateService.class));
					}

				}).show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if(isUpApk)
				{
					isUpApk = false;
				}
				else
				{
					CommUtils.Exit(SolteTroMainActivity.this);
				}
			}
		});
	}

    /**
     * Turns pipe-separated update notes into lines, e.g. "a|b" gives "a\nb\n"; empty or missing
     * notes give "".
     */
    private String SplitUpdateString()
    {
        String SplitStr = "";
        String updateContext = GetConf.getInstance().getUpdateContext();
        if(!TextUtils.isEmpty(updateContext))
        {
            String[] pValues = updateContext.split("\\|");
            if (pValues != null && pValues.length > 0)
            {
                for (int i = 0; i < pValues.length; i++)
                {
                    SplitStr = SplitStr + pValues[i] + "\n";
                }
            }
        }
        return SplitStr;
    }
	
	public void ShowInstallDialog(boolean isAutoCheck) {
		//弹出更新的提示框
		View textEntryView = LayoutInflater.from(this)
				.inflate(R.layout.update, null);
		TextView textview = (TextView) textEntryView.findViewById(R.id.textView1);
		textview.setText(getString(R.string.Install_msg)+"\n\n" + SplitUpdateString());
		CheckBox checkBox = (CheckBox) textEntryView.findViewById(R.id.checkBox1);

		// A checked box means auto-check is off, so an enabled setting starts the box unchecked.
		if(mParameters.isCheckUpdate())//针对默认选中的
		{
			checkBox.setChecked(false);
		}
		else
		{
			checkBox.setChecked(true);
		}
		final boolean auto = isAutoCheck;
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// The choice is saved only when isAutoCheck is false; otherwise the box toggles
				// but the setting stays unchanged.
				if(!auto)
				{
					mParameters.SetCheckUpdate(!isChecked);
				}
			}
		});
		
		AlertDialog.Builder build = new AlertDialog.Builder(this);

		dialog = build.setView(textEntryView).setTitle(R.string.Install_title)
				.setPositiveButton(R.string.Install_OK, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						// 更新数据

						startService(new Intent(SolteTroMainActivity.this, UpdateService.class));
					}

				}).setNegativeButton(R.string.Install_Cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {


							}
						}).show();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}
	
	/**
	 * Results go to the right fragment before the superclass handles them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 调用fragment中的对应方法，转发回调
		rightFragment.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both application flags are cleared so other code no longer treats the main screen as
		// running.
		SolteTroApplication.mRefreshRecommendList = false;
		SolteTroApplication.mRunning = false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tab index is stored under the same key initIntent reads from intent extras.
		outState.putInt("TabIndex", mCurTabIndex);
		super.onSaveInstanceState(outState);
	}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.DebugLog("onRestoreInstanceState savedInstanceState: "+ savedInstanceState);
        if(savedInstanceState!=null)
        {
            // Only the field and the left menu's checked item are restored here; changeToTab is
            // not called.
            mCurTabIndex = savedInstanceState.getInt("TabIndex");
            LogUtils.DebugLog("onRestoreInstanceState savedInstanceState mCurTabIndex: "+ mCurTabIndex);
            leftFragment.setChecked(mCurTabIndex);

        }
    }

	/**
	 * Removes the fragments tagged tab1 to tab7 if present, leaving "tab8", "tab11" and "tab12" in
	 * place, then clears both menu fragment fields, so refreshLeft's null check skips its refresh
	 * afterwards.
	 */
	public void removeFragment() {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		RecommendFragment tab1 = (RecommendFragment) getSupportFragmentManager().findFragmentByTag("tab1");
		ClassityFragment tab2 = (ClassityFragment)getSupportFragmentManager().findFragmentByTag("tab2");
		CollectionFragment tab3 = (CollectionFragment)getSupportFragmentManager().findFragmentByTag("tab3");
		SearchFragment tab4 = (SearchFragment)getSupportFragmentManager().findFragmentByTag("tab4");
		RecordFragment tab5 = (RecordFragment)getSupportFragmentManager().findFragmentByTag("tab5");
		NewDownLondFragment tab6 = (NewDownLondFragment)getSupportFragmentManager().findFragmentByTag("tab6");
		Setting tab7 = (Setting)getSupportFragmentManager().findFragmentByTag("tab7");
		if(tab1!=null){
			ft.remove(tab1);
		}
		if(tab2!=null){
			ft.remove(tab2);
		}
		if(tab3!=null){
			ft.remove(tab3);
		}
		if(tab4!=null){
			ft.remove(tab4);
		}
		if(tab5!=null){
			ft.remove(tab5);
		}
		if(tab6!=null){
			ft.remove(tab6);
		}
		if(tab7!=null){
			ft.remove(tab7);
		}
		ft.commit();
		leftFragment = null;
		rightFragment = null;
		// 等待生成完成
	    fm.executePendingTransactions();
	}

}
