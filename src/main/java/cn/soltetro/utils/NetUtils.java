package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求; 服务器地址是一项设置(server_ip, server_port), 默认为本机
 */
public class NetUtils {
	public static final String PREF_SERVER_IP = "server_ip";
	public static final String PREF_SERVER_PORT = "server_port";

	public static String GetServerIPSync() {
		return PrefUtils.getPrefString(SolteTroApplication.mContext, PREF_SERVER_IP, "127.0.0.1");
	}

	public static int getServerPort() {
		// The port is kept as a long preference and narrowed to int on read.
		return (int) PrefUtils.getPrefLong(SolteTroApplication.mContext, PREF_SERVER_PORT, 8080);
	}

	public static void setServer(Context context, String ip, int port) {
		PrefUtils.setPrefString(context, PREF_SERVER_IP, ip);
		PrefUtils.setPrefLong(context, PREF_SERVER_PORT, port);
	}

	public static void SendMessageEx(Handler handler, int what, int arg1) {
		if (handler != null) {
			// arg2 is always 0.
			Message msg = handler.obtainMessage(what, arg1, 0);
			handler.sendMessage(msg);
		}
	}

	// 取得url的内容, 出错时返回null
	public static byte[] GetHttpData(String url, boolean post) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (post) {
				conn.setRequestMethod("POST");
			}
			// Integer division groups the statuses: 200 to 299 give 2, while e.g. 304 or 404
			// return null without the body being read.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static boolean getHttpDataUseCache(String url, String filePath) {
		return getHttpDataUseCache(url, filePath, null);
	}

	/**
	 * 下载url到文件; 下载失败时保留原有的缓存文件。文件存在时返回true, 并通知handler(what 1)
	 */
	public static boolean getHttpDataUseCache(String url, String filePath, Handler handler) {
		if (url != null && url.length() > 0) {
			byte[] data = GetHttpData(url, false);
			if (data != null) {
				try {
					File f = new File(filePath);
					f.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(f, false);
					out.write(data);
					out.close();
				} catch (Exception e) {
					LogUtils.PST(e);
				}
			}
		}
		// Existence is checked after the download attempt, so even a null or empty url returns
		// true when a cached file is already there.
		boolean exists = new File(filePath).exists();
		if (exists && handler != null) {
			handler.sendEmptyMessage(1);
		}
		return exists;
	}
}
