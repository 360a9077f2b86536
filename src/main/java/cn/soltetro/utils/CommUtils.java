/*
 * Static helpers used across the app for views, strings, network state, server requests,
 * favourites, social sharing, images, the radio list and recordings. Server calls share one path:
 * GetCommonParameter builds the query, GetEncryptPara wraps it as p=Base64, and GetHttpURLData
 * does a blocking GET. Favourites live in serialized Vector files under gFilePath, and every read
 * or write takes gFavorateLock. Syncing runs SyncCheck first, which downloads to a _srv file. The
 * caller then uses isSameData to choose between MergeFavorate, which uploads, and RenameFavorate,
 * which replaces the local list. Progress goes as messages 5 to 9 to the handler given to
 * SetFavorateHandler.
 */
package cn.soltetro.utils;

import InternetRadio.all.MyDialog;
import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;

import InternetRadio.all.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.UploadSearchData;

import com.tencent.tauth.Tencent;
import com.weibo.android.ui.Values;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共方法
 */
public class CommUtils {

	public static void setViewBackgroundResource(View view, int resid) {
		if (view != null) {
			view.setBackgroundResource(resid);
		}
	}

	public static void showToast(Context context, String text) {
		LogUtils.ShowToast(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * A null input is encoded as "", and an encoding failure also gives "", so callers never get
	 * null. For example "a b&c" becomes "a+b%26c".
	 */
	public static String ToEncoder(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static int getScreenWidth() {
		return SolteTroApplication.mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return SolteTroApplication.mContext.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
	 * 0.5, which is 5.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Never returns null: null or unparsable text yields 0 through convert2int.
	 */
	public static Integer IntegerObject(String s) {
		return Integer.valueOf(convert2int(s));
	}

	// 不能转换时返回0
	public static int convert2int(String s) {
		// A null s throws inside the try and also gives 0; trimming lets " 42 " parse as 42.
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// 补足两位: "5" -> "05"
	public static String getDoubleTime(String s) {
		// Pads only one character, so "" becomes "0"; a null s throws.
		return s.length() < 2 ? "0" + s : s;
	}

	public static String TrimString(String s) {
		return s == null ? "" : s.trim().toLowerCase(Locale.getDefault());
	}

	public static String ReplaceBlank(String s) {
		// "\\s*" already covers tabs and line breaks, so every whitespace character is removed: "a
		// b\tc" becomes "abc".
		return s == null ? "" : s.replaceAll("\\s*|\t|\r|\n", "");
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		// A null a gives false even when b is also null.
		return a != null && a.equalsIgnoreCase(b);
	}

	public static String long2String(long time) {
		return String.valueOf(time);
	}

	public static boolean isUrl(String s) {
		return s != null && s.matches("^(http|mms|rtsp|rtmp)://[^\\s/]+.*");
	}

	public static boolean isLocalFile(String path) {
		// Needs an absolute path that exists, whether it is a file or a directory.
		return path != null && path.startsWith("/") && new File(path).exists();
	}

	public static boolean isChinese(Context context) {
		// Only the language code is compared, so every Chinese region counts.
		return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}

	public static void makesureFileExist(String path) {
		// Creates missing parent directories too; the boolean result is ignored, so an existing
		// directory is not an error.
		new File(path).mkdirs();
	}

	public static boolean HaveSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void setThreadPriorityNormal() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
	}

	/**
	 * Affects only the calling thread; URGENT_AUDIO ranks above the AUDIO level that
	 * setThreadPrioritySecHigh uses.
	 */
	public static void setThreadPriorityHigh() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
	}

	public static void setThreadPrioritySecHigh() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
	}

	public static void SendMessage(Handler handler, int what, int arg1) {
		NetUtils.SendMessageEx(handler, what, arg1);
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or no active network both give null, and the callers treat that as
		// offline.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnect(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean getNetState() {
		return isConnect(SolteTroApplication.mContext);
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Checks only the network type, not whether it is connected; CheckNetworkType tests
		// connectivity before calling this.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// "wifi", "mobile" 或 "none"
	public static String CheckNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Any connected network that is not Wi-Fi, not just cellular, is reported as "mobile".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return isWifi(context) ? "wifi" : "mobile";
	}

	// 所有请求都带的公共参数, uname为已登录的用户名(未登录时为空)
	public static String GetCommonParameter() {
		// Logged-out users send an empty uname even if a name is still stored.
		return GetCommonParameter1(UserManager.getInstance().isLogin() ? getUserName() : "");
	}

	public static String GetCommonParameter(String extra) {
		// extra is appended as given, so the caller must URL-encode its values.
		return GetCommonParameter() + "&" + extra;
	}

	public static String GetCommonParameter1(String userName) {
		// For example user "a b" ends the string with "&uname=a+b".
		return "sysid=" + SolteTroApplication.gIntSysID + "&ver=" + SolteTroApplication.gIntVersionID + "&channel="
				+ SolteTroApplication.gIntChannelID + "&uname=" + ToEncoder(userName);
	}

	/**
	 * 请求参数的编码: p=参数串UTF-8字节的URL安全Base64 (服务器同样解码)
	 */
	public static String GetEncryptPara(String para) {
		// The URL-safe alphabet without padding or line breaks lets the value go straight into a
		// query. "ab" becomes "YWI". A null para throws and gives "p=".
		try {
			return "p=" + Base64.encodeToString(para.getBytes("UTF-8"),
					Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (Exception e) {
			return "p=";
		}
	}

	// GET http://host:port/path?query, 出错时返回null
	public static byte[] GetHttpURLData(String host, String path, String query) {
		// The port comes from NetUtils on each call; query is not encoded here.
		return NetUtils.GetHttpData("http://" + host + ":" + NetUtils.getServerPort() + "/" + path + "?" + query, false);
	}

	public static DefaultHttpClient getNewHttpClient() {
		HttpParams params = new BasicHttpParams();
		// Both timeouts are in milliseconds: 10 s to connect and 20 s waiting for data.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		return new DefaultHttpClient(params);
	}

	// 广告图按 640x100 的比例与屏幕同宽
	public static void adjustAdHeight(Context context, ImageView iv) {
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		if (lp != null) {
			// Integer division truncates, so a 1080-pixel-wide screen gives 1080*100/640 = 168.
			// The view is left as it is when it has no layout params.
			lp.height = getScreenWidth() * 100 / 640;
			iv.setLayoutParams(lp);
		}
	}

	// 保存登录的帐号: 用户名、密码、是否记住密码、是否自动登录、是否第三方登录
	public static void WriteRegisterINFO(String name, String password, String save, String auto, String third) {
		// All five values are stored as strings in preferences; getUserName and getUserPassword
		// read the first two back.
		Context c = SolteTroApplication.mContext;
		PrefUtils.setPrefString(c, "userName", name);
		PrefUtils.setPrefString(c, "password", password);
		PrefUtils.setPrefString(c, "savePassword", save);
		PrefUtils.setPrefString(c, "autoLogin", auto);
		PrefUtils.setPrefString(c, "loginByThird", third);
	}

	public static String getUserName() {
		return PrefUtils.getPrefString(SolteTroApplication.mContext, "userName", "");
	}

	public static String getUserPassword() {
		return PrefUtils.getPrefString(SolteTroApplication.mContext, "password", "");
	}

	// 横向拼接图片
	public static Bitmap add2Bitmap(Bitmap a, Bitmap b) {
		return add3Bitmap(a, b, null);
	}

	public static Bitmap add3Bitmap(Bitmap a, Bitmap b, Bitmap c) {
		// Without c only two images are joined; a null a or b throws.
		Bitmap[] parts = c == null ? new Bitmap[] { a, b } : new Bitmap[] { a, b, c };
		int w = 0, h = 0;
		// Width is summed and height is the maximum. 100x50 and 80x70 give 180x70, with shorter
		// images drawn at the top over the new bitmap's transparent pixels.
		for (Bitmap p : parts) {
			w += p.getWidth();
			h = Math.max(h, p.getHeight());
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		int x = 0;
		for (Bitmap p : parts) {
			canvas.drawBitmap(p, x, 0, null);
			x += p.getWidth();
		}
		return result;
	}

	/*
	 * 收藏文件(gFilePath下): favorate.dat 电台, favorate_album.dat 专辑(ChannelID为专辑id, ChannelAddress为专辑地址);
	 * 内容为序列化的 Vector<RadioItemBean>, 顺序即显示顺序, 条目以ChannelID区分。
	 * 云同步: 当前用户(公共参数中的uname)的在线收藏经 getFavorate 下载、uploadFavorate 上传(kind=radio|album,
	 * data=[{id,name,url,logo}]), 下载的列表存为 favorate_srv.dat / favorate_album_srv.dat。
	 * 同步消息(SetFavorateHandler): 5 在线为空, 上传本地; 6 已下载, 待比较; 7 开始同步; 8 同步成功; 9 同步失败。
	 */
	private static final String FAV = "favorate", FAV_ALBUM = "favorate_album", FAV_SRV = "_srv";
	/**
	 * Operation codes chosen inside editFavorate.
	 */
	private static final int FAV_ADD = 0, FAV_REMOVE = 1, FAV_BOTTOM = 2, FAV_UP = 3, FAV_DOWN = 4;
	/**
	 * Guards all favourite file access; monitors are reentrant, so editFavorate can call
	 * readFavorate and writeFavorate while holding it.
	 */
	private static final Object gFavorateLock = new Object();
	/**
	 * When null, sync messages are dropped.
	 */
	private static Handler gFavorateHandler;

	public static void showToast(Context context, int resid) {
		showToast(context, context.getString(resid));
	}

	public static Vector<RadioItemBean> ReadFavorates() {
		return readFavorate(FAV);
	}

	// 已有同一ChannelID时原位替换(修改), 否则加到最前; 失败返回-1
	public static int AddChanneltoFavorateFile(RadioItemBean bean) {
		return editFavorate(FAV, bean, FAV_ADD);
	}

	// 删除成功返回1, 不存在或失败返回-1
	public static int RemoveChannelfromFavorateFile(RadioItemBean bean) {
		return editFavorate(FAV, bean, FAV_REMOVE);
	}

	// 移到最后(不存在时加到最后)
	public static int AddChanneltoBottom(RadioItemBean bean) {
		return editFavorate(FAV, bean, FAV_BOTTOM);
	}

	// 上移一位, 已在最前时返回-1
	public static int UPfromFavorateFile(RadioItemBean bean) {
		return editFavorate(FAV, bean, FAV_UP);
	}

	// 下移一位, 已在最后时返回-1
	public static int DownfromFavorateFile(RadioItemBean bean) {
		return editFavorate(FAV, bean, FAV_DOWN);
	}

	/**
	 * Reads the file on every call.
	 */
	public static boolean HaveFavorate(String channelID) {
		return indexOfFavorate(readFavorate(FAV), channelID) >= 0;
	}

	// 服务器电台的id不超过6位, 自定义电台以添加时间为id
	public static boolean isFromSrvRadio(String id) {
		// Only the length is tested: "1024" counts as a server radio, while a 13-digit id and an
		// empty or null id do not.
		return id != null && id.length() > 0 && id.length() <= 6;
	}

	public static void SetFavorateHandler(Handler h) {
		gFavorateHandler = h;
	}

	// 下载在线收藏: 失败9; 在线为空而本地有收藏时5; 否则6
	public static void SyncCheck() {
		// 7 is sent on the caller's thread before the download starts; the network work runs on a
		// new thread. Only radio favourites are checked here.
		sendFavorateMessage(7);
		new Thread() {
			public void run() {
				if (getOnLineFavorate(FAV, "radio") != 1) {
					sendFavorateMessage(9);
				} else if (readFavorate(FAV + FAV_SRV).isEmpty() && !readFavorate(FAV).isEmpty()) {
					sendFavorateMessage(5);
				} else {
					sendFavorateMessage(6);
				}
			}
		}.start();
	}

	// 本地收藏与下载的在线收藏相同(顺序、id与地址)
	public static boolean isSameData() {
		// Order, ChannelID and ChannelAddress must all match; names and logos are not compared.
		return sameFavorate(FAV);
	}

	// 本地收藏上传, 替换在线收藏: 成功8, 失败9
	public static void RunUploadThread() {
		new Thread() {
			public void run() {
				// The local file is read when the thread runs, not when it is started.
				sendFavorateMessage(upLoadFavorate(FAV, "radio") == 1 ? 8 : 9);
			}
		}.start();
	}

	// 合并: 本地收藏后接本地没有的在线收藏, 再上传
	public static void MergeFavorate() {
		// The merge runs on the caller's thread before the upload thread starts, so the upload
		// sends the merged list.
		mergeFavorate(FAV);
		RunUploadThread();
	}

	// 以下载的在线收藏替换本地收藏
	public static void RenameFavorate() {
		// Runs on the caller's thread. The downloaded _srv file is moved onto the local file, so
		// it is used up.
		sendFavorateMessage(renameFavorate(FAV) ? 8 : 9);
	}

	public static Vector<RadioItemBean> ReadFavorates_Album() {
		return readFavorate(FAV_ALBUM);
	}

	public static int AddChanneltoFavorateFile_Album(RadioItemBean bean) {
		return editFavorate(FAV_ALBUM, bean, FAV_ADD);
	}

	public static int RemoveChannelfromFavorateFile_Album(RadioItemBean bean) {
		return editFavorate(FAV_ALBUM, bean, FAV_REMOVE);
	}

	public static int AddChanneltoBottom_Album(RadioItemBean bean) {
		return editFavorate(FAV_ALBUM, bean, FAV_BOTTOM);
	}

	public static int UPfromFavorateFile_Album(RadioItemBean bean) {
		return editFavorate(FAV_ALBUM, bean, FAV_UP);
	}

	public static int DownfromFavorateFile_Album(RadioItemBean bean) {
		return editFavorate(FAV_ALBUM, bean, FAV_DOWN);
	}

	// 下载在线专辑收藏, 成功返回1 (在工作线程中调用)
	public static int GetOnLineFavorate_Album() {
		return getOnLineFavorate(FAV_ALBUM, "album");
	}

	public static boolean isSameData_Album() {
		return sameFavorate(FAV_ALBUM);
	}

	public static void MergeFavorate_Album() {
		mergeFavorate(FAV_ALBUM);
		UpLoad_Album();
	}

	public static void RenameFavorate_Album() {
		// Unlike RenameFavorate, the result is dropped and no message is sent.
		renameFavorate(FAV_ALBUM);
	}

	/**
	 * Sends no message, and the upload result is discarded.
	 */
	public static void UpLoad_Album() {
		new Thread() {
			public void run() {
				upLoadFavorate(FAV_ALBUM, "album");
			}
		}.start();
	}

	private static void sendFavorateMessage(int what) {
		// Copying to a local variable keeps a concurrent SetFavorateHandler(null) from making the
		// send throw between the check and the call.
		Handler h = gFavorateHandler;
		if (h != null) {
			h.sendEmptyMessage(what);
		}
	}

	private static String favoratePath(String name) {
		// gFilePath is joined with no separator, so "favorate" maps to gFilePath + "favorate.dat".
		return SolteTroApplication.gFilePath + name + ".dat";
	}

	@SuppressWarnings("unchecked")
	private static Vector<RadioItemBean> readFavorate(String name) {
		synchronized (gFavorateLock) {
			Object o = ObjectUtils.loadObjectData(favoratePath(name));
			// Anything that is not a Vector, null included, gives a new empty list, so callers
			// never see null; element types are not checked.
			return o instanceof Vector ? (Vector<RadioItemBean>) o : new Vector<RadioItemBean>();
		}
	}

	private static boolean writeFavorate(String name, Vector<RadioItemBean> list) {
		synchronized (gFavorateLock) {
			return ObjectUtils.saveObjectData(list, favoratePath(name));
		}
	}

	private static int indexOfFavorate(Vector<RadioItemBean> list, String id) {
		for (int i = 0; i < list.size(); i++) {
			// A null id never matches, and with duplicates the first index wins.
			if (id != null && id.equals(list.get(i).ChannelID)) {
				return i;
			}
		}
		return -1;
	}

	private static int editFavorate(String name, RadioItemBean bean, int op) {
		synchronized (gFavorateLock) {
			Vector<RadioItemBean> list = readFavorate(name);
			int i = indexOfFavorate(list, bean.ChannelID);
			if (op == FAV_ADD) {
				if (i >= 0) {
					list.set(i, bean);
				} else {
					list.add(0, bean);
				}
			} else if (op == FAV_BOTTOM) {
				if (i >= 0) {
					list.remove(i);
				}
				list.add(bean);
			} else if (i < 0) {
				return -1;
			} else if (op == FAV_REMOVE) {
				list.remove(i);
			} else {
				// Removing and then inserting at j swaps neighbours. UP on C in [A,B,C] gives i=2,
				// j=1, so [A,B] becomes [A,C,B]. DOWN on A gives j=1, so [B,C] becomes [B,A,C].
				int j = op == FAV_UP ? i - 1 : i + 1;
				if (j < 0 || j >= list.size()) {
					return -1;
				}
				list.add(j, list.remove(i));
			}
			// Returns 1 only if the save reports success.
			return writeFavorate(name, list) ? 1 : -1;
		}
	}

	private static boolean sameFavorate(String name) {
		Vector<RadioItemBean> a = readFavorate(name), b = readFavorate(name + FAV_SRV);
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			// Order matters: [A,B] and [B,A] are not the same.
			if (!a.get(i).ChannelID.equals(b.get(i).ChannelID) || !a.get(i).ChannelAddress.equals(b.get(i).ChannelAddress)) {
				return false;
			}
		}
		return true;
	}

	private static void mergeFavorate(String name) {
		synchronized (gFavorateLock) {
			// Local order is kept, and server-only entries are appended in server order. Local
			// [A,B] with server [B,C,D] gives [A,B,C,D]. The write result is ignored.
			Vector<RadioItemBean> list = readFavorate(name);
			for (RadioItemBean d : readFavorate(name + FAV_SRV)) {
				if (indexOfFavorate(list, d.ChannelID) < 0) {
					list.add(d);
				}
			}
			writeFavorate(name, list);
		}
	}

	private static boolean renameFavorate(String name) {
		synchronized (gFavorateLock) {
			// Holding the lock keeps any read or write from interleaving with the move.
			return new File(favoratePath(name + FAV_SRV)).renameTo(new File(favoratePath(name)));
		}
	}

	// 收藏同步请求(当前用户), 返回result, 出错时返回null
	private static JSONArray favorateRequest(String action, String para) {
		// The query is action, then p carrying the encoded common parameters plus para, then
		// format=json. It blocks on the network, so callers use worker threads.
		byte[] b = GetHttpURLData(NetUtils.GetServerIPSync(), "api/ServiceCenter.do",
				"action=" + action + "&" + GetEncryptPara(GetCommonParameter(para)) + "&format=json");
		if (b == null) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(new String(b, "UTF-8"));
			// The result array is returned only when errcode is the string "100000". Any other
			// code, a missing result or unparsable JSON gives null.
			return "100000".equals(jo.optString("errcode")) ? jo.optJSONArray("result") : null;
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}

	/**
	 * Returns 1 on success and -1 on failure. An empty online list is still written as an empty
	 * file, which SyncCheck relies on for message 5.
	 */
	private static int getOnLineFavorate(String name, String kind) {
		JSONArray a = favorateRequest("getFavorate", "kind=" + kind);
		if (a == null) {
			return -1;
		}
		Vector<RadioItemBean> list = new Vector<RadioItemBean>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			RadioItemBean d = new RadioItemBean();
			d.ChannelID = JsonUtils.getString(o, "id");
			d.ChannelName = JsonUtils.getString(o, "name");
			d.ChannelAddress = JsonUtils.getString(o, "url");
			d.RadioLogo = JsonUtils.getString(o, "logo");
			list.add(d);
		}
		// Replaces the whole _srv file.
		return writeFavorate(name + FAV_SRV, list) ? 1 : -1;
	}

	private static int upLoadFavorate(String name, String kind) {
		JSONArray a = new JSONArray();
		try {
			for (RadioItemBean d : readFavorate(name)) {
				// Any exception while building aborts with -1 before anything is sent.
				a.put(new JSONObject().put("id", d.ChannelID).put("name", d.ChannelName).put("url", d.ChannelAddress)
						.put("logo", d.RadioLogo));
			}
		} catch (Exception e) {
			LogUtils.PST(e);
			return -1;
		}
		// The JSON text is URL-encoded into data, and then the whole parameter string is
		// Base64-wrapped by GetEncryptPara. Success means a non-null result array came back.
		return favorateRequest("uploadFavorate", "kind=" + kind + "&data=" + ToEncoder(a.toString())) == null ? -1 : 1;
	}

	// 一页搜索结果的请求参数(每页10条)
	public static UploadSearchData setUploadSearchData(String searchtype, String kwd, int offset) {
		// offset is stored as given; a null kwd becomes "".
		UploadSearchData d = new UploadSearchData();
		d.searchtype = searchtype;
		d.kwd = kwd == null ? "" : kwd;
		d.offset = offset;
		return d;
	}

	// 热词文件(GetConf下载的<sysid>_hotsearch.dat)中的热词
	public static ArrayList<String> ReadHotSearch() {
		return ReadHotSearchFileToArray(SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_hotsearch.dat");
	}

	// UTF-8文本, 每行一个词, 跳过空行; 文件不存在或读不出时返回null
	public static ArrayList<String> ReadHotSearchFileToArray(String path) {
		// Each line is trimmed: "  jazz ", "" and "news" give [jazz, news].
		try {
			BufferedReader in = new BufferedReader(
					new InputStreamReader(new FileInputStream(path), "UTF-8"));
			ArrayList<String> list = new ArrayList<String>();
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					list.add(line);
				}
			}
			in.close();
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	// 提示登录; 点"登录"后用MyDialog选择登录方式(QQ, 新浪微博, 本应用帐号)
	public static void LoginDialog(final Context context, String message) {
		// The cancel button has no listener and only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.right_login, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new MyDialog(context).show();
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	// 在线程中取新浪微博用户uid的昵称, 发给handler(what, arg1, data中"screen_name"); 没有token或uid时不取
	public static void getWeiboScreenName(final Context context, final String token, final String uid,
			final Handler handler, final int what, final int arg1) {
		// Returns with no message, and a failed request also sends none, so the handler must not
		// wait for a reply.
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
			return;
		}
		new Thread() {
			public void run() {
				WeiboParameters params = new WeiboParameters();
				params.add("uid", uid);
				try {
					String response = Weibo.getInstance().request(context,
							Weibo.SERVER + "users/show.json", params, "GET",
							new AccessToken(token, Values.SINA_CONSUMER_SECRET));
					// arg2 is 0; the message is posted from the worker thread to the handler's
					// thread.
					Message msg = handler.obtainMessage(what, arg1, 0);
					msg.getData().putString("screen_name", new JSONObject(response).getString("screen_name"));
					handler.sendMessage(msg);
				} catch (Exception e) {
					LogUtils.PST(e);
				}
			}
		}.start();
	}

	// 用QQ登录的token与openid(UserManager中)在QQ微博收听ids(逗号分隔的帐号)
	public static void add_idol(final String ids) {
		if (TextUtils.isEmpty(ids)) {
			return;
		}
		// The client is set up with the stored openid and qqtoken on the caller's thread; the
		// request runs on a worker thread and its result is only logged.
		final Tencent tencent = Tencent.createInstance(
				Values.TENCENT_CONSUMER_KEY, SolteTroApplication.mContext);
		tencent.setOpenId(UserManager.getInstance().openid);
		tencent.setAccessToken(UserManager.getInstance().qqtoken, "7776000");
		new Thread() {
			public void run() {
				Bundle params = new Bundle();
				params.putString("name", ids);
				try {
					LogUtils.DebugLog("add_idol: " + tencent.request("relation/add_idol", params, "POST"));
				} catch (Exception e) {
					LogUtils.PST(e);
				}
			}
		}.start();
	}

	// 发一条新浪微博; picUrl不为空时带上该图片
	public static void DownImageFileToWeibo(Weibo weibo, String appkey, String content, String picUrl,
			AsyncWeiboRunner.RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("source", appkey);
		params.add("status", content);
		String url = Weibo.SERVER + "statuses/update.json";
		// With a picture URL the endpoint switches to IMAGESERVER's upload_url_text and the URL
		// goes in "url"; otherwise a text-only status is posted. The result arrives asynchronously
		// through listener.
		if (!TextUtils.isEmpty(picUrl)) {
			params.add("url", picUrl);
			url = Weibo.IMAGESERVER + "statuses/upload_url_text.json";
		}
		new AsyncWeiboRunner(weibo).request(SolteTroApplication.mContext, url, params, "POST", listener);
	}

	// 赞一下后发的微博(只有文字)
	public static void updateRaiseThread(Weibo weibo, String appkey, String content,
			AsyncWeiboRunner.RequestListener listener) {
		DownImageFileToWeibo(weibo, appkey, content, "", listener);
	}

	// 分享: 用系统的分享选择发送节目名
	public static void onClickShare(Context context, String name) {
		// share_text is formatted with name, and the chooser asks for an app each time.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, name));
		ActivityUtils.startActivity(context,
				Intent.createChooser(intent, context.getString(R.string.share_title)));
	}

	// 讨论区地址: getConf的discussurl加上公共参数
	public static String getUrl() {
		// uname is included only when logged in, as in GetCommonParameter.
		return GetConf.getInstance().getDiscussAddress() + "?" + GetEncryptPara(GetCommonParameter());
	}

	// 免流量只在移动网络下有用
	public static boolean isFreeFlowUsable(Context context) {
		return isConnect(context) && !isWifi(context);
	}

	// 加密: 与GetEncryptPara一样用最简的可逆形式, 原样返回
	public static byte[] Encrypt(byte[] data) {
		return data;
	}

	/**
	 * Keyed by resource id and never evicted.
	 */
	private static final HashMap<Integer, Bitmap> gImageResourceCache = new HashMap<Integer, Bitmap>();

	// 资源图片解码一次后缓存
	public static Bitmap getCacheImageResource(Context context, int resid) {
		// If decoding returns null, null is stored, and since get then returns null the decode is
		// retried on the next call.
		Bitmap b = gImageResourceCache.get(resid);
		if (b == null) {
			b = BitmapFactory.decodeResource(context.getResources(), resid);
			gImageResourceCache.put(resid, b);
		}
		return b;
	}

	public static void setCacheImageResource(Context context, ImageView iv, int resid) {
		iv.setImageBitmap(getCacheImageResource(context, resid));
	}

	public static void SetImage(ImageView iv, String url) {
		SetImage(iv, url, 0);
	}

	// type 2: 头像, 加载前显示默认头像; 其他: 默认图片
	public static void SetImage(ImageView iv, String url, int type) {
		// The cached default bitmap is passed to FinalBitmap.display together with the URL.
		int def = type == 2 ? R.drawable.comm_0081 : R.drawable.pic_default;
		SolteTroApplication.getFinalBitmap().display(iv, url, getCacheImageResource(iv.getContext(), def));
	}

	// 按给定宽高显示
	public static void SetImage(ImageView iv, String url, int width, int height) {
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		// The size is changed only when both values are positive and layout params exist; the
		// image loads either way.
		if (lp != null && width > 0 && height > 0) {
			lp.width = width;
			lp.height = height;
			iv.setLayoutParams(lp);
		}
		SetImage(iv, url, 0);
	}

	// 在width像素内显示文字: 字号(sp)从size起, 放不下时逐步缩小, 最小10
	public static void autoAdjustSetText(TextView tv, String text, int width, int size) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		// The paint is measured after each setTextSize. At 18sp, text 240 px wide against width
		// 200 steps down 17, 16 and so on until it fits, stopping at 10 even if still too wide.
		while (size > 10 && tv.getPaint().measureText(text) > width) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, --size);
		}
		tv.setText(text);
	}

	// 电台列表(GetRadio读的list.zip)的一行"id|名称|播放地址|logo地址"; 少于三段或没有id时返回null
	public static RadioItemBean GetRadioBean(String line) {
		String[] v = line.split("\\|", -1);
		if (v.length < 3 || v[0].trim().length() == 0) {
			return null;
		}
		RadioItemBean b = new RadioItemBean();
		b.ChannelID = v[0].trim();
		b.ChannelName = v[1];
		b.ChannelAddress = v[2];
		b.RadioLogo = v.length > 3 ? v[3] : "";
		return b;
	}

	// 退出程序: 停止播放和下载, 关闭主界面
	public static void Exit(Activity activity) {
		// Playback stops and the download manager instance is cleared before the activity is
		// finished.
		PlayManager.getInstance().stop();
		DownloadManager.setInstance(null);
		ActivityUtils.finishActivity(activity);
	}

	// 询问是否退出程序
	public static void showExitProgramDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.Warn_Title).setMessage(R.string.exit_message)
				.setPositiveButton(R.string.Warn_Yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Exit(activity);
					}
				}).setNegativeButton(R.string.Warn_No1, null).show();
	}

	// 默认电台(GetConf存的<sysid>_radiolist.dat, 每行"id|名称|播放地址|logo地址"); 没有可用的行时返回null
	public static BaseListData getRadioData() {
		RadioListData list = new RadioListData();
		try {
			// FileReader uses the platform default charset, while ReadHotSearchFileToArray reads
			// UTF-8 explicitly.
			BufferedReader r = new BufferedReader(new FileReader(
					SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_radiolist.dat"));
			for (String line; (line = r.readLine()) != null;) {
				RadioItemBean b = GetRadioBean(line);
				if (b != null)
					list.mList.add(b.convert2RadioData());
			}
			r.close();
		} catch (IOException e) {
			// A missing file or any read error gives null; malformed lines are skipped.
			return null;
		}
		return list.mList.isEmpty() ? null : list;
	}

	// 现在是否在start与end("HH:mm")之间(含start不含end); end早于start时跨过午夜
	public static boolean isCurrentTimeBetween(String start, String end) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
		// Parsed "HH:mm" values all fall on the same epoch day, and now is reformatted to that
		// day, so only clock time is compared. For 22:00 to 06:00, 23:00 and 05:59 are inside and
		// 12:00 is not. Equal start and end always give false.
		long s = df.parse(start).getTime(), e = df.parse(end).getTime();
		long now = df.parse(df.format(new Date())).getTime();
		return s <= e ? now >= s && now < e : now >= s || now < e;
	}

	// 在width像素内显示文字, 从TextView现在的字号起
	public static void autoAdjustSetText(TextView tv, String text, int width) {
		// Pixel size over scaledDensity gives sp, truncated: 27 px at 1.5 gives 18.
		autoAdjustSetText(tv, text, width, (int) (tv.getTextSize() / tv.getResources().getDisplayMetrics().scaledDensity));
	}

	/**
	 * 录音目录(SolteTroApplication.gFileFolderAudio)里录好的文件, 按文件名排序; 正在录的文件还没有扩展名, 不列出。
	 * fileName 和 showName/showEnName 是目录里的文件名(改名对话框编辑、比较的是整个文件名), name 去掉扩展名。
	 */
	public static ArrayList<RecordItemBean> getRecordItemBeanList() {
		ArrayList<RecordItemBean> list = new ArrayList<RecordItemBean>();
		// listFiles gives null when the directory is missing or is not a directory.
		File[] files = new File(SolteTroApplication.gFileFolderAudio).listFiles();
		if (files == null)
			return list;
		// File's natural order compares pathnames.
		Arrays.sort(files);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		for (File f : files) {
			int dot = f.getName().lastIndexOf('.');
			// dot <= 0 skips names with no extension and names starting with a dot. "rec1.mp3"
			// gives name "rec1".
			if (!f.isFile() || dot <= 0)
				continue;
			RecordItemBean bean = new RecordItemBean();
			bean.fileName = f.getName();
			bean.showName = bean.showEnName = f.getName();
			bean.chineseName = bean.name = f.getName().substring(0, dot);
			// The long length is cast to int, so lengths above Integer.MAX_VALUE wrap.
			bean.size = (int) f.length();
			// The last-modified time is used as the start time.
			bean.startTime = format.format(new Date(f.lastModified()));
			list.add(bean);
		}
		return list;
	}
}
