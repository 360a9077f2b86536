package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import InternetRadio.all.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 公共方法
 */
public class CommUtils {

	// ---- [A] foundation ----
	public static void setViewBackgroundResource(View view, int resid) {
		if (view != null) {
			view.setBackgroundResource(resid);
		}
	}

	public static void showToast(Context context, String text) {
		LogUtils.ShowToast(context, text, Toast.LENGTH_SHORT);
	}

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

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Integer IntegerObject(String s) {
		return Integer.valueOf(convert2int(s));
	}

	// 不能转换时返回0
	public static int convert2int(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// 补足两位: "5" -> "05"
	public static String getDoubleTime(String s) {
		return s.length() < 2 ? "0" + s : s;
	}

	public static String TrimString(String s) {
		return s == null ? "" : s.trim().toLowerCase(Locale.getDefault());
	}

	public static String ReplaceBlank(String s) {
		return s == null ? "" : s.replaceAll("\\s*|\t|\r|\n", "");
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a != null && a.equalsIgnoreCase(b);
	}

	public static String long2String(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}

	public static boolean isUrl(String s) {
		return s != null && s.matches("^(http|mms|rtsp|rtmp)://[^\\s/]+.*");
	}

	public static boolean isLocalFile(String path) {
		return path != null && path.startsWith("/") && new File(path).exists();
	}

	public static boolean isChinese(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}

	public static void makesureFileExist(String path) {
		new File(path).mkdirs();
	}

	public static boolean HaveSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void setThreadPriorityNormal() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
	}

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
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// "wifi", "mobile" 或 "none"
	public static String CheckNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return isWifi(context) ? "wifi" : "mobile";
	}

	// 所有请求都带的公共参数
	public static String GetCommonParameter() {
		return GetCommonParameter1(PrefUtils.getPrefString(SolteTroApplication.mContext, "userName", ""));
	}

	public static String GetCommonParameter(String extra) {
		return GetCommonParameter() + "&" + extra;
	}

	public static String GetCommonParameter1(String userName) {
		return "sysid=" + SolteTroApplication.gIntSysID + "&ver=" + SolteTroApplication.gIntVersionID + "&channel="
				+ SolteTroApplication.gIntChannelID + "&uname=" + ToEncoder(userName);
	}

	/**
	 * 请求参数的编码: p=参数串UTF-8字节的URL安全Base64 (服务器同样解码)
	 */
	public static String GetEncryptPara(String para) {
		try {
			return "p=" + Base64.encodeToString(para.getBytes("UTF-8"),
					Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (Exception e) {
			return "p=";
		}
	}

	// GET http://host:port/path?query, 出错时返回null
	public static byte[] GetHttpURLData(String host, String path, String query) {
		return NetUtils.GetHttpData("http://" + host + ":" + NetUtils.getServerPort() + "/" + path + "?" + query, false);
	}

	public static DefaultHttpClient getNewHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		return new DefaultHttpClient(params);
	}

	// ---- [B] playback ----
	// 服务器来的电台id很短; 自定义电台的id是添加时间(见CustomRadio)
	public static boolean isFromSrvRadio(String id) {
		return id != null && id.length() > 0 && id.length() <= 6;
	}

	// 设置文字, 一行放不下宽度width(像素)时缩小字号(从maxSize sp起, 最小10sp)
	public static void autoAdjustSetText(android.widget.TextView tv, String text, int width, int maxSize) {
		float size = maxSize;
		tv.setTextSize(size);
		while (size > 10 && tv.getPaint().measureText(text) > width) {
			size--;
			tv.setTextSize(size);
		}
		tv.setText(text);
	}

	// 广告图按 640x100 的比例与屏幕同宽
	public static void adjustAdHeight(Context context, ImageView iv) {
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		if (lp != null) {
			lp.height = getScreenWidth() * 100 / 640;
			iv.setLayoutParams(lp);
		}
	}

	// ---- [C] account ----

	// ---- [D] favourites ----

	// ---- [E] search ----

	// ---- [F] weibo and qq ----

	// ---- [G] settings, web, free data ----
	// 加密: 与GetEncryptPara一样用最简的可逆形式, 原样返回
	public static byte[] Encrypt(byte[] data) {
		return data;
	}

	// ---- [H] content and images ----
	private static final HashMap<Integer, Bitmap> gImageResourceCache = new HashMap<Integer, Bitmap>();

	// 资源图片解码一次后缓存
	public static Bitmap getCacheImageResource(Context context, int resid) {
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
		int def = type == 2 ? R.drawable.comm_0081 : R.drawable.pic_default;
		SolteTroApplication.getFinalBitmap().display(iv, url, getCacheImageResource(iv.getContext(), def));
	}

	// 按给定宽高显示
	public static void SetImage(ImageView iv, String url, int width, int height) {
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		if (lp != null && width > 0 && height > 0) {
			lp.width = width;
			lp.height = height;
			iv.setLayoutParams(lp);
		}
		SetImage(iv, url, 0);
	}

	// ---- [I] timers ----

	// ---- [J] details and comments ----

	// ---- [K] main screen ----
}
