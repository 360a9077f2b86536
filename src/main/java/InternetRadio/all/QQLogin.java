/*
 * Signs the user in through QQ and then into the app's own account. onCreate starts the Tencent
 * login, and BaseUiListener stores the returned access token and openid before requesting the
 * simple user info. BaseApiListener copies avatar, nickname and gender from that reply into the
 * activity's fields, then posts a success or failure code to the shared handler. On success the
 * handler writes those values to shared preferences and calls userLoginByThirdParty with the same
 * handler. It handles code 1330 by copying the returned user data into UserManager, binding any
 * Sina Weibo token and closing the screen; 1331 and the failure code hide the wait dialog and show
 * a toast.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.api.StatusesAPI;
import com.weibo.android.ui.Values;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin extends BaseSecondFragmentActivity {

	private Tencent mTencent;
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private Handler handler;

	/**
	 * Permission scope string passed unchanged to mTencent.login.
	 */
	private final String SCOPE = "get_simple_userinfo,get_info,add_weibo,add_t del_t,add_pic_t,get_repost_list,get_other_info get_fanslistget_idollist,add_idol,del_idol,add_share,check_page_fans";
	/**
	 * Private message codes posted by the listeners to handler; they differ from the 1330 and 1331
	 * codes the same handler also processes.
	 */
	private final int getQQMessageSuccess = -103;
	private final int getQQMessageFailed = -104;
	/**
	 * Results shared between the SDK callbacks and the handler: qqtoken and openid are set from
	 * the login reply, head, qqName and sex from the user-info reply, all before the success code
	 * is posted.
	 */
	private String head = "";
	private String openid = "";
	private String qqtoken = "";
	private String qqName = "";
	private String sex = "";
	private SharedPreferences preferences;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qq_activity);
		// Mode 0 is Context.MODE_PRIVATE; the application context is used rather than this
		// activity.
		preferences = SolteTroApplication.mContext.getSharedPreferences(
				"SolteTro", 0);

		// The login result returns through onActivityResult, which forwards it to mTencent, and
		// then reaches BaseUiListener.
		mTencent = Tencent.createInstance(APP_ID, this);
		IUiListener listener = new BaseUiListener();
		mTencent.login(this, SCOPE, listener);

		// Created on the UI thread in onCreate, so messages posted from any SDK callback thread
		// run their UI work here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(QQLogin.this != null){
					// Messages that arrive once the activity is finishing are dropped, so no
					// dialog or toast work runs on a closing screen.
					if(QQLogin.this.isFinishing()){
						return;
					}
				}else{
					return;
				}
				switch (msg.what) {
				case getQQMessageSuccess:
					// Each write is committed on its own; the qqLogin flag written here is what
					// later sets UserManager's QQ-login state in case 1330.
					preferences.edit().putBoolean("qqLogin", true).commit();
					preferences.edit().putString("head", head).commit();
					preferences.edit().putString("qqName", qqName).commit();
					// The same handler is passed along with the QQ token and openid for the app's
					// own third-party login.
					UserManager.getInstance().userLoginByThirdParty(
							preferences, handler, QQLogin.this, "qq",qqtoken,openid);
					break;
				case getQQMessageFailed:
					hideWaitDialog();
					LogUtils.ShowToast(QQLogin.this, getString(R.string.LoginFaild), 1);
					break;
				// The login page data becomes the current user info; its first entry supplies
				// friend ids, first-login share data and any Sina Weibo binding.
				case 1330:
					UserManager.getInstance().setBindQQ(true);
					hideWaitDialog();
					UserManager.getInstance().setUserInfoData(UserManager.getInstance().getLoginPageData());
					ArrayList<UserInfoData> ld = UserManager.getInstance()
							.getLoginPageData();
					
					// On an empty list, token copying and Weibo binding are skipped, but the login
					// flags and toast below still run.
					if (UserManager.getInstance().getUserInfoData().size() > 0) {
						UserInfoData  mUserInfoData = UserManager.getInstance().getUserInfoData().get(0);
						UserManager.getInstance().openid =  openid;
						UserManager.getInstance().qqtoken = qqtoken;
						CommUtils.add_idol(mUserInfoData.friend_ids);
							// first_login is compared with the string "true"; only then is the
							// share built from qqData posted through sendQQShouShou.
							if(mUserInfoData.first_login.equals("true")){
								sendQQShouShou(mUserInfoData.qqData.title,mUserInfoData.qqData.url,mUserInfoData.qqData.comment,
										mUserInfoData.qqData.summary,mUserInfoData.qqData.images,
										mUserInfoData.qqData.site,mUserInfoData.qqData.fromurl);
							}
							
							// A non-empty Sina Weibo token marks the account bound and is
							// installed into the Weibo singleton; otherwise bind state, token and
							// uid are cleared so a previous user's values do not remain.
							if (!TextUtils.isEmpty(mUserInfoData.sina_weibo_token)) {
								UserManager.getInstance().setBind(true);
								UserManager.getInstance().setToken(
										 mUserInfoData.sina_weibo_token);
								UserManager.getInstance().setuID(
                                        mUserInfoData.sina_weibo_id);
								
								 // 新浪微博保存
								  AccessToken accessToken = new AccessToken(mUserInfoData.sina_weibo_token, Values.SINA_CONSUMER_SECRET);
										Weibo.getInstance().setAccessToken(accessToken);
										Weibo.getInstance().setUid(mUserInfoData.sina_weibo_id);
							} else {
								UserManager.getInstance().setBind(false);
								UserManager.getInstance().setToken("");
								UserManager.getInstance().setuID("");
							}
						}
					if(preferences.getBoolean("qqLogin", false)){
						UserManager.getInstance().setQQLogin(true);
					}
					// ld is the same list stored as user info above; when non-null, its first
					// entry supplies the saved user name and registration info, and the login
					// flags are raised even when it is empty.
					if (ld != null) {
						if (ld.size() > 0) {
							UserInfoData mUserInfoData = ld.get(0);
							PrefUtils.setPrefString(QQLogin.this,
									"userName",
									mUserInfoData.register_name);

							CommUtils.WriteRegisterINFO(mUserInfoData.register_name,
									mUserInfoData.resister_password, "0", "0", "1");

						}
						
						UserManager.getInstance().setLogin(true);
						UserManager.getInstance().setOldLoginState(true);
						UserManager.getInstance().setMyLoginByThird(true);
					}
					UserManager.getInstance().setLoginByThird(true);
					 LogUtils.ShowToast(QQLogin.this, getString(R.string.LoginSucceed), 1);
						UserManager.getInstance().head = head;
						UserManager.getInstance().qqName = qqName;
						UserManager.getInstance().sex = sex;
					 // Closing the screen here ends the login flow after UserManager holds the QQ
					 // avatar, name and sex.
					 ActivityUtils.finishActivity(QQLogin.this);
					break;

				// Failure reply: the screen is closed with a failure toast.
				case 1331:
					hideWaitDialog();
					ActivityUtils.finishActivity(QQLogin.this);
					LogUtils.ShowToast(QQLogin.this, getString(R.string.LoginFaild), 1);
					break;
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void sendQQWeiBo(String content) {
		if (ready()) {
			Bundle params = new Bundle();
			params.putString("format", "json");
			params.putString("content", content);
			mTencent.requestAsync("t/add_t", params, "POST",
					new BaseApiListener("add_t", false), null);
		}
	}
	/**
	 * 分享
	 */
	private void sendQQShouShou(String title,String url,String comment,String summary,String images,String site,String fromurl) {
		// When ready() fails only a toast is shown; otherwise the share is posted asynchronously
		// with fixed type 4 and an empty nswb, and its reply goes to a BaseApiListener.
		if (ready()) {
			Bundle params = new Bundle();
		    params.putString("title", title);
		    params.putString("url", url);
		    params.putString("comment", comment);
		    params.putString("summary", summary);
		    params.putString("images", images);
		    params.putString("type", "4");
		    params.putString("site", site);
		    params.putString("fromurl", fromurl);
			params.putString("nswb", "");
			mTencent.requestAsync("share/add_share", params, "POST",
					new BaseApiListener("add_share", true), null);
		}
	}
	/**
	 * Checks whether the QQ session is valid and has an openid.
	 */
	private boolean ready() {
		boolean ready = mTencent.isSessionValid()
				&& mTencent.getOpenId() != null;
		if (!ready)
			Toast.makeText(this, "login and get openId first, please!",
					Toast.LENGTH_SHORT).show();
		return ready;
	}

	private void UpToken() {
		Handler bindhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

			}
		};
		String para1 = CommUtils.GetCommonParameter();
		StatusesAPI statusApi = new StatusesAPI(null);
		String paraUpToken = "wpf=qq" + "&ats="
				+ CommUtils.ToEncoder(qqtoken) + "&eid="
				+ CommUtils.ToEncoder(UserManager.getInstance().getExpires_in())
				+ "&uid=" + CommUtils.ToEncoder(openid) + "&" + para1;
		String paraRealToken = CommUtils.GetEncryptPara(paraUpToken);
		paraRealToken = "action=upUserWeiboAccessToken&"
				+ paraRealToken + "&format=json";
		LogUtils.DebugLog("up paraRealToken =" + paraRealToken);
		statusApi.userWeiboAccessToken(paraRealToken, bindhandler);
	}
	
	/**
	 * Each request callback ends in one handler message: a fully parsed user-info reply posts the
	 * success code, and every exception path posts the failure code.
	 */
	private class BaseApiListener implements IRequestListener {
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(final JSONObject response, Object state) {
			LogUtils.e("*", response.toString());
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
				try {
					// getString throws when a key is absent, so the fallback to figureurl_qq_1
					// applies only when figureurl_qq_2 exists but is empty; a missing nickname or
					// gender goes to the failure path.
					head =  response.getString("figureurl_qq_2");
					if(TextUtils.isEmpty(head)){
						head =  response.getString("figureurl_qq_1");
					}
					qqName =  response.getString("nickname");
					// Gender is compared with one fixed value for male; any other value, including
					// an empty one, becomes female.
					if(response.getString("gender").equals("男")){
						sex =  "male";
					}else{
						sex =  "female";
					}
					Message msg = handler.obtainMessage();
					msg.what = getQQMessageSuccess;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					LogUtils.PST(e);
					Message msg = handler.obtainMessage();
					msg.what = getQQMessageFailed;
					handler.sendMessage(msg);
				}
		}

		@Override
		public void onIOException(final IOException e, Object state) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				Object state) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onJSONException(final JSONException e, Object state) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onConnectTimeoutException(
				ConnectTimeoutException arg0, Object arg1) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0,
				Object arg1) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onUnknowException(Exception arg0, Object arg1) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException arg0, Object arg1) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Receives the result of mTencent.login.
	 */
	public class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {
			// The wait dialog stays up until the handler hides it on the failure code, 1330 or
			// 1331.
			showWaitDialog("正在登录优听Radio...");
			
			try {
				// Token and openid are stored before the user-info request is sent, because the
				// success path passes both to the server login.
				qqtoken =  values.getString("access_token");
				openid =  values.getString("openid");
				mTencent.requestAsync("user/get_simple_userinfo", null, "GET",
						new BaseApiListener("get_simple_userinfo", false), null);
			} catch (JSONException e) {
				LogUtils.PST(e);
				Message msg = handler.obtainMessage();
				msg.what = getQQMessageFailed;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onError(UiError e) {
			LogUtils.d("*", "Error");
		}

		@Override
		public void onCancel() {
			// Cancelling the QQ login closes this screen.
			LogUtils.d("*", "cancel");
			ActivityUtils
			.finishActivity(QQLogin.this);
		}

	}
}
