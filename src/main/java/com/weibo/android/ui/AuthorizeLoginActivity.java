/*
 * Logs the user into the app with a Sina Weibo account. onCreate loads the app's shared
 * preferences, sets the title and starts authorization, and the toThird link starts it again. A
 * successful dialog result reaches SaveData, which stores the token, uid and expiry in UserManager
 * and on the shared Weibo instance, shows a wait dialog, then calls userLoginByThirdParty with
 * mHandler. mHandler drives what happens next: code 1330 finishes the login, 1331 restarts
 * authorization and CANCEL_DIALOG closes the screen.
 */
package com.weibo.android.ui;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.MyRequestListener;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;
import com.weibo.net.WeiboUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * 新浪微博登录
 */
@SuppressLint("HandlerLeak")
public class AuthorizeLoginActivity  extends BaseSecondFragmentActivity implements AsyncWeiboRunner.RequestListener{

	
	/**
	 * Shared Weibo instance set by AuthorizeView; the 1330 branch uses it for the first post.
	 */
	private Weibo weibo;
	
	private static final String CONSUMER_KEY = Values.SINA_CONSUMER_KEY;
	private static final String CONSUMER_SECRET = Values.SINA_CONSUMER_SECRET;
	private static final String URL_ACTIVITY_CALLBACK = Values.URL_ACTIVITY_CALLBACK;
	
	/**
	 * Message code that makes mHandler close this screen.
	 */
	public static final int CANCEL_DIALOG = 1;
	
	private SecondActivityTitleFragment fragment;
	
	/*******UI变量********/
	private ImageButton BackButton;
	private TextView toThird;
	
	private SharedPreferences preferences;
	
	/**
	 * One handler serves the authorize dialog, the third-party login call and friendships_create;
	 * any code not listed below is ignored.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case CANCEL_DIALOG:
					LogUtils.DebugLog("授权界面消失了");
					ActivityUtils.finishActivity(AuthorizeLoginActivity.this);
					
					break;
				// 1331 reopens the authorization dialog.
				case 1331:
					AuthorizeView();
					break;
				case 1330:
					// 1330 completes the login. It hides the wait dialog that SaveData showed,
					// then copies the login page data into the current user info.
					hideWaitDialog();
					UserManager.getInstance().setUserInfoData(UserManager.getInstance().getLoginPageData());
					ArrayList<UserInfoData>userInfo = UserManager.getInstance().getLoginPageData();
					// A null list skips the account setup and the login flags, but the Sina and
					// third-party flags below are still set and the success toast still shows. An
					// empty list skips only the account setup.
					if(userInfo!=null)
					{
						if(userInfo.size()>0)
						{
							// Only the first entry is used.
							UserInfoData info = userInfo.get(0);
							PrefUtils.setPrefString(AuthorizeLoginActivity.this, "userName", info.register_name);
							
							CommUtils.WriteRegisterINFO(info.register_name,info.resister_password,"0","0","1");
							//自动关注
							WeiboUtils wu = new WeiboUtils(AuthorizeLoginActivity.this);
							String sinaIds = info.friend_ids;
							// friendships_create receives this handler, so its replies also come
							// through here.
							wu.friendships_create(sinaIds, this);
							// The first post happens only when first_login is exactly "true"; a
							// null first_login would throw here.
							if(info.first_login.equals("true"))
							{//微博分享
								// Posting errors are caught so the login still completes.
								try {
									CommUtils.DownImageFileToWeibo(weibo, Weibo
											.getAppKey(), info.first_weibo_text,
											info.first_weibo_pic, new MyRequestListener());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						UserManager.getInstance().setLogin(true);
						UserManager.getInstance().setOldLoginState(true);
						//记录该用户是以第三方的方式登录
						UserManager.getInstance().setMyLoginByThird(true);
					}	
					// These two flags and the finish below run whatever the list held.
					UserManager.getInstance().setSinaLogin(true);
					UserManager.getInstance().setLoginByThird(true);
					
					LogUtils.ShowToast(AuthorizeLoginActivity.this, AuthorizeLoginActivity.this.getString(R.string.LoginSucceed), Toast.LENGTH_LONG);
					ActivityUtils.finishActivity(AuthorizeLoginActivity.this);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_authorize_view);
		// These preferences are passed on to userLoginByThirdParty.
		preferences = SolteTroApplication.mContext.getSharedPreferences("SolteTro", Context.MODE_PRIVATE);
		fragment = (SecondActivityTitleFragment)this.getSupportFragmentManager().findFragmentById(R.id.title);
		fragment.setTitleText("微博登录");	
		initView();	
		// Authorization starts as soon as the screen is created.
		AuthorizeView();
		
	}
	private void initView() {
		
		BackButton = (ImageButton)findViewById(R.id.BtnBack);
		toThird = (TextView)findViewById(R.id.toThird);
		toThird.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Restarts authorization after a cancel or error has left this screen open.
				AuthorizeView();
			}
		});		
	}
	
	/**
	 * Each call fetches the shared instance again and reapplies the key, secret and redirect URL
	 * before authorize.
	 */
	private void AuthorizeView() {
		weibo = Weibo.getInstance();
		if (weibo != null) {
			weibo.setupConsumerConfig(CONSUMER_KEY, CONSUMER_SECRET);
			weibo.setRedirectUrl(URL_ACTIVITY_CALLBACK);
			weibo.authorize(mHandler,AuthorizeLoginActivity.this, new AuthDialogListener());
		}
	}

	public void onResume() {
		super.onResume();		
	}
	
	/**
	 * Only onComplete goes on to login; the other three outcomes show a long toast and leave the
	 * screen open.
	 */
	class AuthDialogListener implements WeiboDialogListener {
		@Override
		public void onComplete(Bundle values) {
			SaveData(values);
		}
		@Override
		public void onError(DialogError e) {
			LogUtils.ShowToast(getApplicationContext(), "Auth error : " + e.getMessage(),Toast.LENGTH_LONG);
		}
		@Override
		public void onCancel() {
			LogUtils.ShowToast(getApplicationContext(), "Auth cancel",Toast.LENGTH_LONG);
		}
		@Override
		public void onWeiboException(WeiboException e) {
			LogUtils.ShowToast(getApplicationContext(), "Auth exception : " + e.getMessage(),Toast.LENGTH_LONG);
		}
		
	}
			
	/**
	 * 保存Token
	 * @param values
	 */
	private void SaveData(Bundle values) {
		// Missing keys yield null, and these values go into UserManager right away, before the app
		// login has answered.
		String token = values.getString("access_token");
		String uid = values.getString("uid");
		String expires_in = values.getString("expires_in");
		UserManager.getInstance().setToken(token);
		UserManager.getInstance().setuID(uid);
		UserManager.getInstance().setExpires_in(expires_in);
		
		// The shared instance now acts as this user for the follow and post calls in the 1330
		// branch.
		AccessToken accessToken = new AccessToken(token, CONSUMER_SECRET);
		Weibo.getInstance().setAccessToken(accessToken);
		Weibo.getInstance().setUid(uid);
		showWaitDialog("正在登录优听Radio...");
		// The token and uid just stored are read back from UserManager, and mHandler is passed
		// along for the reply.
		UserManager.getInstance().userLoginByThirdParty(preferences,mHandler,this,"sina_weibo",UserManager.getInstance().getToken(),UserManager.getInstance().getuID());
	}
	
	/**
	 * Pressed and unpressed backgrounds change only on ACTION_DOWN and ACTION_UP, and a click on
	 * BtnBack closes the screen.
	 */
	private void ButtonListener() {
		
		View.OnTouchListener otl = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.BtnBack:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						CommUtils.setViewBackgroundResource(v,
								R.drawable.comm_pressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						CommUtils.setViewBackgroundResource(v,
								R.drawable.comm_unpressed);
					}
					break;

				default:
					break;
				}
				return false; // 不消费事件，点击监听照常执行
			}
		};
		BackButton.setOnTouchListener(otl);
		BackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ActivityUtils.finishActivity(AuthorizeLoginActivity.this);
			}
		});
		
	}

	// 更新 圖片
	private void update(Weibo weibo, String appkey, String content, String picFile)
			throws MalformedURLException, IOException, WeiboException {
		// Packs the app key, text and picture URL under source, status and url for the background
		// upload.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", appkey);
		bundle.add("status", content);
		bundle.add("url", picFile);
		DownloadData(bundle);

	}

	private void DownloadData(WeiboParameters bundle) {

		// Each call starts a separate thread, so the request stays off the caller's thread.
		InitDataThread loadThread = new InitDataThread(bundle);
		loadThread.setName("init data");
		loadThread.start();

	}

	private class InitDataThread extends Thread {
		
		WeiboParameters bundle;
	
		public InitDataThread(WeiboParameters bundle) {
			this.bundle = bundle;
		}
	
		public void run() {
			String url = Weibo.IMAGESERVER + "statuses/upload_url_text.json";
			CommUtils.setThreadPriorityNormal();
			AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
			// The activity is the listener, so the results land in the empty callbacks below.
			weiboRunner.request(AuthorizeLoginActivity.this, url, bundle, "POST",AuthorizeLoginActivity.this);
		}
	
	}

	/**
	 * The response and any errors from that request are dropped.
	 */
	@Override
	public void onComplete(String response) {
		
	}

	@Override
	public void onError(WeiboException e) {
		
	}

	@Override
	public void onIOException(IOException e) {
		
	}

}
