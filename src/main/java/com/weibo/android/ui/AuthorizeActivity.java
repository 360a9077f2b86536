/*
 * Runs Sina Weibo authorization from this screen and then binds the resulting token to the app's
 * own account on a server. onCreate starts authorization at once, and the toThird link starts it
 * again. A successful dialog result goes from AuthDialogListener to SaveData, which fills the
 * token, uid and expires_in fields and the shared Weibo instance, then calls UpToken. UpToken
 * sends those fields as an encrypted upUserWeiboAccessToken request, and its handler reads the
 * reply. On success the handler records the binding in UserManager, follows accounts and makes a
 * first post named in the reply, then closes the screen, so SaveData must run before UpToken.
 */
package com.weibo.android.ui;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.android.api.StatusesAPI;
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

@SuppressLint("HandlerLeak")
public class AuthorizeActivity extends BaseSecondFragmentActivity implements AsyncWeiboRunner.RequestListener{

	
	/**
	 * Shared Weibo instance, set by AuthorizeView; it is null until authorization has started and
	 * is later used for the first post and by InitDataThread.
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
	
		/**********网络数据***********/
	private String token="";
	/**
	 * Filled by SaveData (as is token) and read later by UpToken's request string and by its reply
	 * handler.
	 */
	private String uid ="";
	private String expires_in = "";
	
	/**
	 * Handed to weibo.authorize; a CANCEL_DIALOG message finishes the activity and every other
	 * code is ignored.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CANCEL_DIALOG:
				LogUtils.DebugLog("授权界面消失了");
				ActivityUtils.finishActivity(AuthorizeActivity.this);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_authorize_view);
		// The layout must declare the title fragment; otherwise this lookup returns null and
		// setTitleText throws.
		fragment = (SecondActivityTitleFragment)this.getSupportFragmentManager().findFragmentById(R.id.title);
		fragment.setTitleText("微博");
		
		initView();
		
		// Authorization begins as soon as the screen is created, with no tap needed.
		AuthorizeView();
		
	}
	private void initView() {
		
		BackButton = (ImageButton)findViewById(R.id.BtnBack);
		toThird = (TextView)findViewById(R.id.toThird);
		// Lets the user restart authorization after a cancel or error has left this screen open.
		toThird.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AuthorizeView();
			}
		});
		
	}
	
	/**
	 * Each call fetches the shared instance again and reapplies the consumer key, secret and
	 * redirect URL before authorize, so repeated calls start from the same configuration.
	 */
	private void AuthorizeView() {
		weibo = Weibo.getInstance();
		if (weibo != null) {
			weibo.setupConsumerConfig(CONSUMER_KEY, CONSUMER_SECRET);
			weibo.setRedirectUrl(URL_ACTIVITY_CALLBACK);
			weibo.authorize(mHandler,AuthorizeActivity.this, new AuthDialogListener());
		}
	}

	public void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Only onComplete moves on to saving and binding; error, cancel and exception each show a long
	 * toast and leave the screen open for a retry.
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
		// Bundle.getString returns null for a missing key, so an incomplete result stores null in
		// these fields.
		token = values.getString("access_token");
		uid = values.getString("uid");
		expires_in = values.getString("expires_in");
		
		// The shared Weibo instance now holds this token and uid, so later Weibo calls from this
		// screen, such as following accounts and posting, use this user.
		AccessToken accessToken = new AccessToken(token, CONSUMER_SECRET);
		Weibo.getInstance().setAccessToken(accessToken);
		Weibo.getInstance().setUid(uid);
		
		UpToken();
	}
	
	/**
	 * Pressed and unpressed backgrounds are set only on ACTION_DOWN and ACTION_UP, and a click on
	 * BtnBack finishes the activity.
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
				ActivityUtils.finishActivity(AuthorizeActivity.this);
			}
		});
		
	}

	private void UpToken() {
		// The wait dialog is hidden only when the handler receives what 4.
		showWaitDialog("正在绑定...");
 
		// This handler also receives replies from friendships_create because it is passed there as
		// well.
		Handler bindhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1001) {
					if (msg.arg1 != 1) {
					}
					if (msg.arg1 == 0) {
					}
				}
				// what 4 is the bind reply: arg1 0 means success, and -1 closes the screen with a
				// retry toast. Any other arg1 only hides the dialog and leaves the screen open.
				if(msg.what== 4) {
					hideWaitDialog();
					if (msg.arg1 == 0) {	
						CommUtils.showToast(AuthorizeActivity.this, "绑定成功");
						
						// UserManager gets the token, uid and expiry only here, so a failed bind
						// leaves the stored user state unchanged.
						UserManager.getInstance().setBind(true);
						UserManager.getInstance().setToken(token);
						UserManager.getInstance().setuID(uid);
						UserManager.getInstance().setExpires_in(expires_in);
						
						Bundle bundle = msg.getData();
						// Without reply data the follow and first-post steps are skipped, but the
						// screen still closes.
						if(bundle!=null)
						{
							String sina_friend_ids = bundle.getString("sina_friend_ids");
							WeiboUtils wu = new WeiboUtils(AuthorizeActivity.this);
							wu.friendships_create(sina_friend_ids, this);
							
							String first_weibo_text = bundle.getString("first_weibo_text") ;
							String first_weibo_pic = bundle.getString("first_weibo_pic");
							// Posting errors are caught and printed so that finish below still
							// runs.
							try {
								CommUtils.DownImageFileToWeibo(weibo, Weibo
										.getAppKey(), first_weibo_text,
										first_weibo_pic, new MyRequestListener());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						
						AuthorizeActivity.this.finish();
						
						
					} else if(msg.arg1 == -1) {
						AuthorizeActivity.this.finish();
						CommUtils.showToast(AuthorizeActivity.this, "绑定失败,请重试");
					} 
				}
			}
		};
		
		String para = CommUtils.GetCommonParameter();

		StatusesAPI statusApi = new StatusesAPI(null);
		// The token, expiry and uid each go through ToEncoder before the common parameters are
		// appended. The whole string is then passed through GetEncryptPara.
		String paras = "wpf=sina&ats="
				+ CommUtils.ToEncoder(token) + "&eid="
				+ CommUtils.ToEncoder(expires_in) + "&uid="
				+ CommUtils.ToEncoder(uid) 
				+ "&" + para;
		paras = CommUtils.GetEncryptPara(paras);

		// The action and format are added outside the encrypted part.
		paras = "action=upUserWeiboAccessToken&" + paras
				+ "&format=json";
		LogUtils.DebugLog("up paraRealToken =" + paras);
		statusApi.userWeiboAccessToken(paras, bindhandler);

	}
	

	// 更新 圖片
	private void update(Weibo weibo, String appkey, String content, String picFile)
			throws MalformedURLException, IOException, WeiboException {
		// Packs the app key, text and picture URL under source, status and url, then hands them to
		// a background thread.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", appkey);
		bundle.add("status", content);
		bundle.add("url", picFile);
		DownloadData(bundle);

	}

	private void DownloadData(WeiboParameters bundle) {

		// Each call starts a new thread, so the request never runs on the caller's thread.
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
			// The activity is both the context and the listener, so the result arrives in the
			// three callbacks below.
			weiboRunner.request(AuthorizeActivity.this, url, bundle, "POST",AuthorizeActivity.this);
		}
	
	}

	/**
	 * The result of the InitDataThread request is dropped, and so are its errors.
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
