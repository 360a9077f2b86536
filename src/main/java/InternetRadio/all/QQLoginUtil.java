/*
 * Runs a QQ sign-in in stages: Login opens a QQLoginDialog, and its listener takes the access
 * token and openid from the result. A background thread then fetches the QQ profile from the app
 * server and posts success or failure to a main-thread Handler. On success the handler saves flags
 * to the "SolteTro" preferences and passes token, openid and the same handler to
 * UserManager.userLoginByThirdParty; its 1330 and 1331 branches finish the login or report
 * failure. The token, openid, avatar, name and sex fields are shared state: the listener and the
 * worker write them and the handler reads them, so Login must run before any callback.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.android.ui.Values;
import com.weibo.net.AccessToken;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * qq登陆
 *
 */
public class QQLoginUtil {
    /**
     * Set by Login; the handler drops every message while this is null or the activity is
     * finishing, because each branch uses it.
     */
    private BaseFragmentActivity mContext;
    private SharedPreferences preferences;
    /**
     * These codes are negative, so they never equal the 1330 and 1331 cases handled in the same
     * switch.
     */
    private final int getQQMessageSuccess = -103;
    private final int getQQMessageFailed = -104;
    /**
     * Filled by the listener and the profile fetch, read by the handler; they start empty and are
     * never reset between logins.
     */
    private String head = "", openid = "", qqtoken = "", qqName = "", sex = "";

    public QQLoginUtil(){
    }

    /**
     * Each call replaces the stored activity and preferences and opens a new dialog, so callbacks
     * from an earlier dialog would also use the newest activity.
     */
    public void Login(BaseFragmentActivity mContext){
        this.mContext = mContext;
        preferences = SolteTroApplication.mContext.getSharedPreferences("SolteTro", Context.MODE_PRIVATE);
        BaseUiListener listener = new BaseUiListener();
        new QQLoginDialog(mContext, listener).show();
    }

    /**
     * The network call runs on its own thread, and each outcome posts exactly one message: success
     * after the fields are filled, failure on a non-200 status or on any exception, including JSON
     * parsing.
     */
    private void getQQUserInfo(final String token, final String openid) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    String authUrl = "http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/qq/user/get_user_info" ;
                    HttpClient mHttpClient = CommUtils.getNewHttpClient();
                    // Token and openid travel as query parameters to the app server's path, which
                    // is asked for a JSON reply.
                    authUrl = authUrl + "?access_token=" + token + "&openid=" + openid + "&oauth_consumer_key=YOUR_QQ_APP_ID&format=json";
                    HttpUriRequest mHttpUriRequest = new HttpGet(authUrl);
                    HttpResponse httpResponse = mHttpClient.execute(mHttpUriRequest);
                    StatusLine status = httpResponse.getStatusLine();// 获取请求对象中的响应行对象
                    int responseCode = status.getStatusCode();// 获取响应码
                    if (responseCode != 200) {// 不成功
                        Message msg = handler.obtainMessage();
                        msg.what = getQQMessageFailed;
                        handler.sendMessage(msg);
                    } else {// 成功
                        String jsonString = Utility.read(httpResponse);
                        JSONObject jo = new JSONObject(jsonString);
                        // figureurl_qq_1 is used only when figureurl_qq_2 is empty, so head can
                        // still be empty when both are missing.
                        head = JsonUtils.getString(jo, "figureurl_qq_2");
                        if (TextUtils.isEmpty(head))
                            head = JsonUtils.getString(jo, "figureurl_qq_1");
                        qqName = JsonUtils.getString(jo, "nickname");
                        // Any gender other than exactly "男", including an empty value, is stored
                        // as female.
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
                    LogUtils.PST(e);
                    Message msg = handler.obtainMessage();
                    msg.what = getQQMessageFailed;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Only onComplete continues the login; onError and onCancel just log, so no wait dialog is
     * shown and no message is posted for them.
     */
    public class BaseUiListener implements QQLoginListener {

        @Override
        public void onComplete(Bundle values) {
            doComplete(values);
        }

        protected void doComplete(Bundle values) {
            // The success branch of the handler leaves this dialog up while the server login runs;
            // only the failed, 1330 and 1331 branches hide it.
            mContext.showWaitDialog("正在登录优听Radio...");
            try {
                // Token and openid are kept in fields because the handler later passes them to
                // UserManager and copies them into it.
                qqtoken = values.getString("access_token");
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
            LogUtils.d("*", "cancel");
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds this object, so messages from the
     * worker threads are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(mContext == null || mContext.isFinishing()){
                return;
            }
            switch (msg.what) {
                case getQQMessageSuccess:
                    // qqLogin is written here and read back in the 1330 branch to set
                    // UserManager's QQ login flag.
                    preferences.edit().putBoolean("qqLogin", true).commit();
                    preferences.edit().putString("head", head).commit();
                    preferences.edit().putString("qqName", qqName).commit();
                    // This same handler is passed on, so any message UserManager sends back lands
                    // in this switch.
                    UserManager.getInstance().userLoginByThirdParty(preferences, handler, mContext, "qq", qqtoken, openid);
                    break;
                case getQQMessageFailed:
                    mContext.hideWaitDialog();
                    LogUtils.ShowToast(mContext, mContext.getString(R.string.LoginFaild),
                            1);
                    break;
                case 1330:
                    UserManager.getInstance().setBindQQ(true);
                    mContext.hideWaitDialog();
                    // The user info is set from the login page data, and both are read below; only
                    // the first entry of each is used.
                    UserManager.getInstance().setUserInfoData(
                            UserManager.getInstance().getLoginPageData());
                    ArrayList<UserInfoData> loginData = UserManager.getInstance()
                            .getLoginPageData();
                    if (UserManager.getInstance().getUserInfoData().size() > 0) {
                        UserInfoData mUserInfoData = UserManager
                                .getInstance().getUserInfoData().get(0);
                        UserManager.getInstance().openid = openid;
                        UserManager.getInstance().qqtoken = qqtoken;
                        CommUtils.add_idol(mUserInfoData.friend_ids);
                        // first_login is compared as the text "true"; only then is a share posted
                        // with the qqData fields.
                        if(mUserInfoData.first_login.equals("true")){
                            sendQQShouShou(mUserInfoData.qqData.title, mUserInfoData.qqData.url, mUserInfoData.qqData.comment,
                                    mUserInfoData.qqData.summary, mUserInfoData.qqData.images, mUserInfoData.qqData.site, mUserInfoData.qqData.fromurl);
                        }
                        // A non-empty Sina Weibo token restores the Weibo binding and sets the
                        // Weibo client's access token and uid; otherwise the binding is cleared
                        // with an empty token and uid.
                        if (!TextUtils.isEmpty(mUserInfoData.sina_weibo_token)) {
                            UserManager.getInstance().setBind(true);
                            UserManager.getInstance().setToken(
                                    mUserInfoData.sina_weibo_token);
                            UserManager.getInstance().setuID(
                                    mUserInfoData.sina_weibo_id);
                            AccessToken sinaToken = new AccessToken(
                                    mUserInfoData.sina_weibo_token,
                                    Values.SINA_CONSUMER_SECRET);
                            Weibo.getInstance().setAccessToken(sinaToken);
                            Weibo.getInstance().setUid(mUserInfoData.sina_weibo_id);
                        } else {
                            UserManager.getInstance().setBind(false);
                            UserManager.getInstance().setToken(
                                    "");
                            UserManager.getInstance().setuID(
                                    "");
                        }
                    }
                    if (preferences.getBoolean("qqLogin", false)) {
                        UserManager.getInstance().setQQLogin(true);
                    }
                    // A non-null list marks the user logged in even when it is empty; only a
                    // non-empty list stores the register name and writes the register info.
                    if (loginData != null) {
                        if (loginData.size() > 0) {
                            UserInfoData data = loginData.get(0);
                            PrefUtils.setPrefString(mContext, "userName",
                                    data.register_name);
                            CommUtils.WriteRegisterINFO(data.register_name,
                                    data.resister_password, "0", "0",
                                    "1");
                        }
                        // 登录成功
                        UserManager.getInstance().setLogin(true);
                        UserManager.getInstance().setOldLoginState(true);
                        UserManager.getInstance().setMyLoginByThird(true);
                    }
                    UserManager.getInstance().setLoginByThird(true);
                    LogUtils.ShowToast(mContext, mContext.getString(R.string.LoginSucceed),
                            1);
                    // The QQ profile values are copied into UserManager last, then the
                    // android.login.action.state broadcast tells receivers the login state
                    // changed.
                    UserManager.getInstance().head = head;
                    UserManager.getInstance().qqName = qqName;
                    UserManager.getInstance().sex = sex;
                    Intent i = new Intent("android.login.action.state");
                    mContext.sendBroadcast(i);
                    break;
                // Failure still sends the same state broadcast as success, so receivers refresh
                // either way.
                case 1331:
                    mContext.hideWaitDialog();
                    Intent intent = new Intent("android.login.action.state");
                    mContext.sendBroadcast(intent);
                    LogUtils.ShowToast(mContext, mContext.getString(R.string.LoginFaild),
                            1);
                    break;
            }
        }
    };



    /**
     * Uses the token and openid that the 1330 branch put in UserManager just before calling this.
     * A non-200 reply is ignored and exceptions are only printed, so the login never waits on or
     * reacts to the share.
     */
    private void sendQQShouShou(final String title, final String url, final String comment, final String summary,
                                final String images, final String site, final String fromurl){
        Thread mThread = new Thread(){
            @Override
            public void run() {
                try {
                    String authUrl =  "http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/qq/share/add_share?access_token=" + UserManager.getInstance().qqtoken + "&oauth_consumer_key=YOUR_QQ_APP_ID" +
                            "&openid=" + UserManager.getInstance().openid + "&title=" + title + "&url=" + url + "&images=" + images + "&comment=" + comment +
                            "&summary=" + summary + "&type=4&site=" + site + "&fromurl=" + fromurl + "&nswb=";
                    HttpGet getRequest = new HttpGet(authUrl);
                    HttpClient mHttpClient = CommUtils.getNewHttpClient();
                    HttpResponse httpResponse = mHttpClient.execute(getRequest);
                    int responseCode = httpResponse.getStatusLine().getStatusCode();// 获取响应码
                    if (responseCode != 200) {// 不成功
                    } else {// 成功
                        String result = EntityUtils.toString(httpResponse
                                .getEntity());
                        Log.d("*", "result8888:" + result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mThread.start();
    }
}
