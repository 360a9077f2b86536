/*
 * Runs the same QQ binding flow as a helper attached to a host activity, instead of as a screen of
 * its own. Login shows QQLoginDialog, and BaseUiListener stores the token, expiry and openid.
 * getQQUserInfo then fetches the profile on a worker thread over HTTPS, and the outcome reaches
 * handler as a success or failure code. On success UpToken uploads the token to the app's server;
 * when the server confirms, it copies the fields into UserManager. Both outcomes of the upload are
 * announced with an "android.login.action.state" broadcast, and nothing is closed. Login must run
 * before any callback, because handler and the listeners use mContext.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.protocol.FirstQQData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.android.api.StatusesAPI;
import com.weibo.net.Utility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QQBindUtil {
	
	/**
	 * The host activity, set by Login. Its wait dialog and context serve every UI step.
	 */
	private BaseFragmentActivity mContext;
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private final String SCOPE = "get_simple_userinfo,get_info,add_weibo,add_t del_t,add_pic_t,get_repost_list,get_other_info get_fanslistget_idollist,add_idol,del_idol,add_share,check_page_fans";
	private SharedPreferences preferences;
	private Handler handler;
	private final int getQQMessageSuccess = -103;
	private final int getQQMessageFailed = -104;
	
	private String  head="";
	private String  openid="";
	private String  expires_in = "";
	private String  qqtoken = "";
	private String  qqName = "";
	private String  sex = "";
	
	/**
	 * The Handler binds to the looper of the thread that constructs this object, and that thread
	 * must have one. getQQUserInfo's worker thread posts its results here.
	 */
	public QQBindUtil(){
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				// Messages are dropped while no host is set or once the host is finishing.
				if(mContext != null && !mContext.isFinishing()){
					
					switch (msg.what) {
					case getQQMessageSuccess:
						// The dialog is hidden here, and UpToken shows it again for the upload.
						mContext.hideWaitDialog();
						UpToken();
						break;
						
					case getQQMessageFailed:
						mContext.hideWaitDialog();
						LogUtils.ShowToast(mContext,mContext.getString(R.string.LoginFaild) , 1);
						// Failure only shows a toast; the host activity stays open.
						break;
					}
				}
			}
		};
	}

	public void Login(BaseFragmentActivity context) {
		mContext = context;
		preferences = SolteTroApplication.mContext.getSharedPreferences("SolteTro", 0);
		BaseUiListener listener = new BaseUiListener();
		// The dialog reports its login result to listener.
		QQLoginDialog qqLoginDialog = new QQLoginDialog(mContext, listener);
		qqLoginDialog.show();
	}

	/**
	 * Sends the share as a GET with every field in the query, on a new thread so that the network
	 * call stays off the caller's thread. The token and openid come from UserManager, which
	 * UpToken sets just before calling this. The body is read only on status 200 and is not used;
	 * any exception is only printed.
	 */
	private void sendQQShouShou(String title, String url, String comment,
			String summary, String images, String site, String fromurl) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					HttpGet get = new HttpGet(
							"https://graph.qq.com/share/add_share?access_token="
									+ UserManager.getInstance().qqtoken
									+ "&oauth_consumer_key=YOUR_QQ_APP_ID&openid="
									+ UserManager.getInstance().openid + "&title="
									+ title + "&url=" + url + "&images=" + images
									+ "&comment=" + comment + "&summary="
									+ summary + "&type=4&site=" + site
									+ "&fromurl=" + fromurl + "&nswb=");
					HttpClient client = CommUtils.getNewHttpClient();
					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						EntityUtils.toString(response.getEntity());
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	
	public class BaseUiListener implements QQLoginListener {

		@Override
		public void onComplete(Bundle values) {

			doComplete(values);
		}

		/**
		 * Unlike the activity version, the profile is fetched with a direct HTTP call, not through
		 * the SDK.
		 */
		protected void doComplete(Bundle values) {

			mContext.showWaitDialog("正在绑定...");
			try {
				qqtoken = values.getString("access_token");
				expires_in = values.getString("expires_in");
				openid = values.getString("openid");

				getQQUserInfo(qqtoken, openid);
			} catch (Exception e) {

				LogUtils.PST(e);

				Message msg = handler.obtainMessage();
				msg.what = getQQMessageFailed;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onError(String e) {

			LogUtils.d("*", "Error");
		}

		@Override
		public void onCancel() {

			// Cancel only logs, and the host is left as it is.
			LogUtils.d("*", "cancel");
		}
	}
	
	/**
	 * Builds and sends the same encrypted upload as the activity version. The only difference is
	 * that the outcome is broadcast instead of finishing a screen.
	 */
	private void UpToken(){
		
		mContext.showWaitDialog("正在绑定...");
		
		Handler bindhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only message code 4 is acted on. Within it, arg1 0 means bound and -1 means
				// failed; any other arg1 only hides the dialog.
				if(msg.what == 4){
					mContext.hideWaitDialog();
					if(msg.arg1 == 0){
						CommUtils.showToast(mContext,"绑定成功");
						
						
						// The profile is committed to UserManager only after the server confirms
						// the upload.
						UserManager.getInstance().openid = openid;
						UserManager.getInstance().qqtoken = qqtoken;
						UserManager.getInstance().head = head;
						UserManager.getInstance().qqName = qqName;
						UserManager.getInstance().sex = sex;
						
						Bundle bundle = msg.getData();
						if(bundle != null){
							
							String first_qqzone = bundle.getString("first_qqzone");
							String sina_friend_ids = bundle.getString("sina_friend_ids");
							if(!TextUtils.isEmpty(sina_friend_ids)){
								
								CommUtils.add_idol(sina_friend_ids);
							}
							
							if(!TextUtils.isEmpty(first_qqzone)){
								
								FirstQQData data = new FirstQQData();
								try {
									// A parse failure is only printed, and the share is still sent
									// with the fields that were parsed.
									data.parse(new JSONObject(first_qqzone));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								sendQQShouShou(data.title,data.url,data.comment,data.summary,data.images,data.site,data.fromurl);
							}
						}
						UserManager.getInstance().setBindQQ(true);
						Intent intent = new Intent("android.login.action.state");
						mContext.sendBroadcast(intent);
					}else if(msg.arg1 == -1){
						// Failure broadcasts the same action as success, so a receiver cannot tell
						// the outcome from the intent alone.
						Intent intent = new Intent("android.login.action.state");
						mContext.sendBroadcast(intent);
						CommUtils.showToast(mContext,"绑定失败,请重试");
						
					}
				}
			}
		};
		
		String para1 = CommUtils.GetCommonParameter();
		StatusesAPI statusApi = new StatusesAPI(null);
		String paraUpToken = "wpf=qq&ats=" + CommUtils.ToEncoder(qqtoken) + "&eid="+ CommUtils.ToEncoder(expires_in )+"&uid="+ CommUtils.ToEncoder(openid) + "&"+ para1;
		String paraRealToken = CommUtils.GetEncryptPara(paraUpToken);
		paraRealToken = "action=upUserWeiboAccessToken&" + paraRealToken + "&format=json";
		LogUtils.DebugLog("up paraRealToken ="+ paraRealToken );
		statusApi.userWeiboAccessToken(paraRealToken, bindhandler);
		
	}
	
	/**
	 * Fetches the profile on a new thread and reports back only by posting to handler. It writes
	 * head, qqName and sex before posting success, so UpToken sees them.
	 */
	private void getQQUserInfo(final String token, final String openid) {
		new Thread() {
			public void run() {
				super.run();

				try {
					String url = "https://graph.qq.com/user/get_user_info";

					HttpClient client = CommUtils.getNewHttpClient();

					url += "?access_token=" + token
							+ "&openid=" + openid
							+ "&oauth_consumer_key=" + APP_ID
							+ "&format=json";
					HttpGet get = new HttpGet(url);

					HttpResponse response = client.execute(get);

					StatusLine status = response.getStatusLine();
					int statusCode = status.getStatusCode();
					// A non-200 status fails without reading the body.
					if (statusCode != HttpStatus.SC_OK) {

						Message msg = handler.obtainMessage();
						msg.what = getQQMessageFailed;
						handler.sendMessage(msg);
					} else {

						String result = Utility.read(response);
						JSONObject jo = new JSONObject(result);
						
						// figureurl_qq_2 is preferred, with figureurl_qq_1 used when it is empty.
						head = JsonUtils.getString(jo, "figureurl_qq_2");
						if(TextUtils.isEmpty(head)){
							
							head = JsonUtils.getString(jo, "figureurl_qq_1");
						}
						
						qqName = JsonUtils.getString(jo, "nickname");
						// Any gender value other than the one matched here maps to "female".
						if(JsonUtils.getString(jo, "gender").equals("男")){
							
							sex = "male";
						}else{
							
							sex = "female";
						}
						
						Message msg = handler.obtainMessage();
						msg.what = getQQMessageSuccess;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {

					// Any exception, from the network or from JSON parsing, posts failure, so the
					// wait dialog is hidden and a toast is shown.
					LogUtils.PST(e);
					Message msg = handler.obtainMessage();
					msg.what = getQQMessageFailed;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
}
