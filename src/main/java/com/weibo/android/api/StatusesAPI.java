/*
 * Each public method starts its own thread, makes one request and reports the result in one
 * Message to the given handler. App-server calls go through request, which returns a response only
 * when its errcode means success. userTimeline uses the Weibo SDK instead, with the token chosen
 * at construction.
 */
package com.weibo.android.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;

import com.weibo.android.model.Status;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博相关的请求, 都在线程中进行, 结果发给handler:
 * 应用服务器的接口(paras为"action=..&p=..&format=json"), 与新浪微博API(用构造时给的token,
 * 为null时用Weibo中的token)。
 */
public class StatusesAPI {

	public static final int MSG_USER_TIMELINE = 2;
	private final AccessToken token;

	public StatusesAPI(AccessToken token) {
		this.token = token;
	}

	/**
	 * 上传第三方帐号的token(绑定): what 4, arg1 0成功(data为结果的各项, 对象为JSON文本), -1失败
	 */
	public void userWeiboAccessToken(final String paras, final Handler handler) {
		new Thread() {
			public void run() {
				JSONObject jo = request(paras);
				// what and arg1 are set first, so the message still goes out when there is no
				// result object.
				Message msg = handler.obtainMessage(4, jo == null ? -1 : 0, 0);
				JSONObject result = jo == null ? null : jo.optJSONArray("result").optJSONObject(0);
				if (result != null) {
					Bundle b = new Bundle();
					// Every key of the first result becomes a string entry in the Bundle; nested
					// values become their JSON text.
					for (Iterator<String> it = result.keys(); it.hasNext();) {
						String k = it.next();
						b.putString(k, result.optString(k));
					}
					msg.setData(b);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 电台的微博id: what 1, arg1 0时data中"currentIDS"为IDS, -1失败
	 */
	public void getCurrentDJArray(final String paras, final Handler handler) {
		new Thread() {
			public void run() {
				JSONObject jo = request(paras);
				Message msg = handler.obtainMessage(1, jo == null ? -1 : 0, 0);
				if (jo != null) {
					IDS ids = new IDS();
					ids.parse(jo.optJSONArray("result"));
					// getData creates the Bundle if the message has none, so putSerializable works
					// on a fresh message.
					msg.getData().putSerializable("currentIDS", ids);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 赞: what 9, arg1 0时data中"praise"为服务器的回答(JSON文本, 由调用者看errcode), 无回答时-1
	 */
	public void appRaiseRadio(final String paras, final Handler handler) {
		new Thread() {
			public void run() {
				byte[] body = CommUtils.GetHttpURLData(NetUtils.GetServerIPSync(), "api/ServiceCenter.do", paras);
				// The body is passed on without an errcode check, so any response at all counts as
				// success.
				Message msg = handler.obtainMessage(9, body == null ? -1 : 0, 0);
				if (body != null) {
					msg.getData().putString("praise", new String(body, StandardCharsets.UTF_8));
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 用户uid的微博(新的在前)第page页: what MSG_USER_TIMELINE, obj为ArrayList&lt;Status&gt;,
	 * arg1为微博总数; 失败时arg1为-1
	 */
	public void userTimeline(final Context context, final String uid, final int count, final int page,
			final Handler handler) {
		new Thread() {
			public void run() {
				WeiboParameters params = new WeiboParameters();
				params.add("uid", uid);
				params.add("count", String.valueOf(count));
				params.add("page", String.valueOf(page));
				// The message starts with arg1 set to -1; only a fully parsed response overwrites
				// obj and arg1, so any exception leaves the failure value.
				Message msg = handler.obtainMessage(MSG_USER_TIMELINE, -1, 0);
				try {
					Weibo weibo = Weibo.getInstance();
					com.weibo.org.json.JSONObject jo = new com.weibo.org.json.JSONObject(weibo.request(context,
							Weibo.SERVER + "statuses/user_timeline.json", params, "GET",
							token != null ? token : weibo.getAccessToken()));
					com.weibo.org.json.JSONArray array = jo.getJSONArray("statuses");
					ArrayList<Status> list = new ArrayList<Status>();
					for (int i = 0; i < array.length(); i++) {
						Status status = new Status(context);
						// Only statuses that parse with a positive result are kept, so the list
						// can be shorter than count.
						if (status.parseWeiboStatus(array.getJSONObject(i)) > 0) {
							list.add(status);
						}
					}
					msg.obj = list;
					msg.arg1 = jo.getInt("total_number");
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 请求应用服务器, errcode为100000时返回回答, 否则null
	private static JSONObject request(String paras) {
		byte[] body = CommUtils.GetHttpURLData(NetUtils.GetServerIPSync(), "api/ServiceCenter.do", paras);
		try {
			// A null body or non-JSON text throws and yields null, the same as an answer that does
			// not report success.
			JSONObject jo = new JSONObject(new String(body, StandardCharsets.UTF_8));
			return "100000".equals(jo.optString("errcode")) ? jo : null;
		} catch (Exception e) {
			return null;
		}
	}
}
