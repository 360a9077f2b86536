/*
 * Binds a QQ account to the app's user from a screen of its own. onCreate starts the Tencent SDK
 * login, and BaseUiListener takes the returned token, openid and expiry and asks the SDK for the
 * user's simple profile. BaseApiListener reads the avatar, nickname and gender into the activity's
 * fields and posts a success or failure code to handler. On success UpToken sends the token to the
 * app's server; when the server confirms, it copies the stored fields into UserManager and
 * finishes. The string fields are shared state, filled in step by step along this chain.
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

import cn.soltetro.protocol.FirstQQData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.api.StatusesAPI;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class QQBind extends BaseSecondFragmentActivity{
	
	
	/**
	 * Created in onCreate and used by login, onActivityResult, ready() and every requestAsync
	 * call, so all of these assume onCreate has run.
	 */
	private Tencent mTencent;
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private final String SCOPE = "get_simple_userinfo,get_info,add_weibo,add_t del_t,add_pic_t,get_repost_list,get_other_info get_fanslistget_idollist,add_idol,del_idol,add_share,check_page_fans";
	private SharedPreferences preferences;
	private Handler handler;
	/**
	 * What-codes posted by the listeners and switched on in handler; handler ignores any other
	 * code.
	 */
	private final int getQQMessageSuccess = -103;
	private final int getQQMessageFailed = -104;
	
	/**
	 * openid, expires_in and qqtoken are filled by BaseUiListener, and head, qqName and sex by
	 * BaseApiListener. UpToken reads all six. Each starts as an empty string, so none is null
	 * before it is filled.
	 */
	private String  head="";
	private String  openid="";
	private String  expires_in = "";
	private String  qqtoken = "";
	private String  qqName = "";
	private String  sex = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qq_activity);
		preferences = SolteTroApplication.mContext.getSharedPreferences("SolteTro", MODE_PRIVATE);
		
		// Login starts at once. Its result comes back through onActivityResult and reaches the
		// listener's onComplete, onError or onCancel.
		mTencent = Tencent.createInstance(APP_ID, this);
		IUiListener listener = new BaseUiListener();
		mTencent.login(this, SCOPE, listener);
		
		// Built in onCreate, so it is bound to the main thread's looper. Listener callbacks post
		// here so that UI work and UpToken run on that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				// Drops results that arrive after the activity has started finishing, so neither
				// UpToken nor the failure toast runs on a closing screen. A failure closes it.
				if(QQBind.this != null && !QQBind.this.isFinishing()){
					
					switch (msg.what) {
					case getQQMessageSuccess:
						// Success leads only to the server upload. UpToken shows the wait dialog
						// itself, and its reply handler hides it.
						UpToken();
						break;
						
					case getQQMessageFailed:
						hideWaitDialog();
						LogUtils.ShowToast(QQBind.this,getString(R.string.LoginFaild) , 1);
						finish();
						break;
					}
				}
			}
			
		};
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (mTencent != null) {
			
			// Lets the SDK finish the login that onCreate started and call BaseUiListener with the
			// outcome.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Posts content as a microblog through t/add_t, but only when ready() confirms a session.
	 * Otherwise the user sees only a toast.
	 */
	private void sendQQWeiBo(String content) {
		if (ready()) {
			Bundle params = new Bundle();
			params.putString("format", "json");
			params.putString("content", content);
			mTencent.requestAsync("t/add_t", params, "POST", new BaseApiListener("add_t", false), null);
		}
	}
	
	/**
	 * Shares a link through share/add_share with type fixed to "4" and nswb sent empty. UpToken
	 * calls it when the server reply carries first_qqzone data.
	 */
	private void sendQQShouShou(String title,String url,String comment,String summary,String images,String site,String fromurl) {
		if (ready()) {
			Bundle bundle = new Bundle();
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
			
			mTencent.requestAsync("share/add_share", params, "POST", new BaseApiListener("add_share", true), null);
		}
	}
	
	/**
	 * True only when the SDK session is valid and an openid is known. When false, a short toast is
	 * shown and the caller skips its request.
	 */
	private boolean ready() {
		boolean ready = mTencent.isSessionValid() && mTencent.getOpenId() != null;
		if (!ready)
			Toast.makeText(this, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
		return ready;
	}
	
	/**
	 * Receives the replies of requestAsync calls. doComplete expects the user-profile fields. Each
	 * error callback posts getQQMessageFailed, whatever its exception, so handler shows the
	 * failure toast and closes the screen.
	 */
	private class BaseApiListener implements IRequestListener {

		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(final JSONObject response, final Object state) {
			
			doComplete(response,state);
		}

		protected void doComplete(JSONObject response, Object state) {
			
			try {
				// figureurl_qq_2 is preferred, with figureurl_qq_1 used when it is empty. Any
				// missing key throws JSONException, which counts as a failed login.
				head = response.getString("figureurl_qq_2");
				if(TextUtils.isEmpty(head)){
					
					head = response.getString("figureurl_qq_1");
				}
				
				qqName = response.getString("nickname");
				// Any gender value other than the one matched here, including an empty one, maps
				// to "female".
				if(response.getString("gender").equals("男")){
					
					sex = "male";
				}else{
					
					sex = "female";
				}
				
				// Posting instead of calling UpToken directly makes the upload start on handler's
				// thread.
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
		public void onIOException(final IOException e, final Object state) {
			
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e, final Object state) {
			
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onJSONException(final JSONException e, final Object state) {
			
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0,
				Object arg1) {
			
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
	 * Login callback for the SDK. A successful login starts the profile request, and a cancelled
	 * login closes the screen.
	 */
	public class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {
			
			// The dialog stays up during the profile request. Either the failure branch of handler
			// or UpToken's reply handler hides it.
			showWaitDialog("正在绑定...");
			try {
				// All three keys must be present. A missing one throws, and the bind fails before
				// any profile request is made.
				qqtoken = values.getString("access_token");
				openid = values.getString("openid");
				expires_in = values.getString("expires_in");
				mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new BaseApiListener("get_simple_userinfo", false), null);
			} catch (JSONException e) {
				LogUtils.PST(e);
				
				Message msg = handler.obtainMessage();
				msg.what = getQQMessageFailed;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onError(UiError e) {
			
			LogUtils.d("*","Error");
		}

		@Override
		public void onCancel() {
			
			LogUtils.d("*","cancel");
			// Cancel closes the screen with no toast.
			ActivityUtils.finishActivity(QQBind.this);
		}
	}
	
	/**
	 * Uploads the QQ token to the app's server, then commits the binding locally only if the
	 * server confirms. The reply comes back on a handler local to this call.
	 */
	private void UpToken(){
		
		showWaitDialog("正在绑定...");
		
		Handler bindhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only message code 4 is acted on. Within it, arg1 0 means bound and -1 means
				// failed; any other arg1 only hides the dialog.
				if(msg.what == 4){
					hideWaitDialog();
					if(msg.arg1 == 0){
						CommUtils.showToast(QQBind.this,"绑定成功");
						
						
						// The profile is copied into the UserManager singleton only after the
						// server confirms, so a failed upload leaves these fields as they were.
						UserManager.getInstance().openid = openid;
						UserManager.getInstance().qqtoken = qqtoken;
						UserManager.getInstance().head = head;
						UserManager.getInstance().qqName = qqName;
						UserManager.getInstance().sex = sex;
						
						Bundle bundle = msg.getData();
						if(bundle != null){
							
							String first_qqzone = bundle.getString("first_qqzone");
							String sina_friend_ids = bundle.getString("sina_friend_ids");
							// Both extras are optional. Each follow-up runs only when its value is
							// non-empty.
							if(!TextUtils.isEmpty(sina_friend_ids)){
								
								CommUtils.add_idol(sina_friend_ids);
							}
							
							if(!TextUtils.isEmpty(first_qqzone)){
								
								FirstQQData data = new FirstQQData();
								// A parse failure is only printed. The share is still sent with
								// whatever fields the data object holds.
								try {
									data.parse(new JSONObject(first_qqzone));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								sendQQShouShou(data.title,data.url,data.comment,data.summary,data.images,data.site,data.fromurl);
							}
						}
						// The bound flag is set after the optional follow-ups, and then the screen
						// closes.
						UserManager.getInstance().setBindQQ(true);
						finish();
					}else if(msg.arg1 == -1){
						finish();
						CommUtils.showToast(QQBind.this,"绑定失败,请重试");
						
					}
				}
			}
		};
		
		String para1 = CommUtils.GetCommonParameter();
		StatusesAPI statusApi = new StatusesAPI(null);
		// For example, token "abc", expiry "7776000" and openid "X" give wpf=qq&ats=…&eid=…&uid=…&
		// followed by the common parameters, with each value first run through ToEncoder.
		String paraUpToken = "wpf=qq&ats=" + CommUtils.ToEncoder(qqtoken) + "&eid="+ CommUtils.ToEncoder(expires_in )+"&uid="+ CommUtils.ToEncoder(openid) + "&"+ para1;
		String paraRealToken = CommUtils.GetEncryptPara(paraUpToken);
		// The whole parameter string is passed through GetEncryptPara. Only action and format stay
		// outside it.
		paraRealToken = "action=upUserWeiboAccessToken&" + paraRealToken + "&format=json";
		LogUtils.DebugLog("up paraRealToken ="+ paraRealToken );
		statusApi.userWeiboAccessToken(paraRealToken, bindhandler);
		
	}
	
	
}
