/*
 * Application subclass that holds process-wide static state: data paths, version and channel ids,
 * shared managers and an ad cache. onCreate stores the application context, which
 * getScreenOrientation relies on, and creates the data directories under the internal files
 * directory. A background thread fills the ad cache, and the class monitor guards it; loadAdData,
 * getAdData, closeAdData and clickAdData all share it.
 */
package InternetRadio.all.lib;

import InternetRadio.all.downloadmanager.DownloadManager;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.soltetro.FreeFlow.FreeFlowManager;
import cn.soltetro.protocol.AdData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FinalBitmap;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.PlayManager;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用: 全局路径与版本信息
 */
public class SolteTroApplication extends Application {
	public static Context mContext = null;
	public static int gIntSysID = 1;
	public static int gIntVersionID = 1;
	public static int gIntChannelID = 1;
	public static String gVersionInfo = "1.0";
	public static String gVersionTime = "2014-01-01";
	public static String gFilePath = "";
	public static String gFileFolderAudio = "";
	public static String gFileFolderAudioPack = "";
	public static String gFileFolderAudioAD = "";
	public static String gFileFolderDownload = "";
	public static String gFileFolderHistoryPlay = "";
	public static String gFileFolderUpImage = "";
	public static boolean mRunning = false;
	public static boolean mRunningPushManager = false;
	public static boolean mRefreshRecommendList = false;
	public static int isFromWelcome = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		// The directories are created under the app's internal files directory.
		initPath(getFilesDir().getAbsolutePath());
		FreeFlowManager.getInstance().setContext(mContext);
	}

	// 各数据目录
	public static void initPath(String base) {
		// gFilePath ends with a slash; the folder paths do not.
		gFilePath = base + "/";
		gFileFolderAudio = base + "/record";
		gFileFolderAudioPack = base + "/audiopack";
		gFileFolderAudioAD = base + "/audioad";
		gFileFolderDownload = base + "/download";
		gFileFolderHistoryPlay = base + "/history";
		gFileFolderUpImage = base + "/upimage";
		String[] dirs = { gFileFolderAudio, gFileFolderAudioPack, gFileFolderAudioAD, gFileFolderDownload,
				gFileFolderHistoryPlay, gFileFolderUpImage };
		for (String d : dirs) {
			// mkdirs also creates missing parents. Its result is ignored, so directories that
			// already exist are fine.
			new File(d).mkdirs();
		}
	}

	// 竖屏时返回true
	public static boolean getScreenOrientation() {
		// Any orientation other than landscape, including undefined, counts as portrait.
		return mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}
	public static PlayManager gPlayManager = null;
	private static HashMap<String, AdData> gAdData = null; // 广告位id -> 广告

	/**
	 * 在线程中向服务器取广告列表(getAdList); 主屏启动时调用, 让第一个广告位就能取到。取不到时下次再取
	 */
	public static synchronized void loadAdData() {
		// A non-null map means a load is in progress or done, so at most one fetch runs at a time.
		if (gAdData != null) {
			return;
		}
		// The map is assigned before the thread starts, so concurrent callers return early and
		// getAdData sees an empty map until parsing ends.
		gAdData = new HashMap<String, AdData>();
		new Thread() {
			@Override
			public void run() {
				// The network request runs outside the lock, so callers are not blocked during the
				// download.
				byte[] data = CommUtils.GetHttpURLData(NetUtils.GetServerIPSync(), "api/ServiceCenter.do",
						"action=getAdList&" + CommUtils.GetEncryptPara(CommUtils.GetCommonParameter()) + "&format=json");
				// Entries are written under the same lock as getAdData. A later ad with the same
				// ad_loc replaces the earlier one.
				synchronized (SolteTroApplication.class) {
					try {
						JSONArray list = new JSONObject(new String(data, "utf-8")).getJSONArray("result");
						for (int i = 0; i < list.length(); i++) {
							AdData ad = new AdData();
							ad.parse(list.getJSONObject(i));
							gAdData.put(ad.ad_loc, ad);
						}
					} catch (Exception e) {
						// Any failure, including a null response that makes new String throw,
						// drops entries already parsed. The next call then fetches again.
						gAdData = null; // 下次再取
					}
				}
			}
		}.start();
	}

	/**
	 * 广告位的广告; 广告列表还没取到(或取不到)时返回null
	 */
	public static synchronized AdData getAdData(String locId) {
		// Runs under the same lock, so the map cannot be reset between loadAdData and get.
		loadAdData();
		return gAdData.get(locId);
	}

	// 用户关闭了广告: 本次运行不再显示
	public static synchronized void closeAdData() {
		if (gAdData != null) {
			// Clears instead of setting null, so loadAdData returns early and does not fetch again
			// this run.
			gAdData.clear();
		}
	}

	// 点击过的广告不再显示
	public static synchronized void clickAdData(AdData ad) {
		if (gAdData != null) {
			gAdData.remove(ad.ad_loc);
		}
	}
	private static FinalBitmap gFinalBitmap = null;

	public static FinalBitmap getFinalBitmap() {
		// Created lazily on first use, without synchronization.
		if (gFinalBitmap == null) {
			gFinalBitmap = new FinalBitmap();
		}
		return gFinalBitmap;
	}
	// 辅助运营ID: 清单<application>中meta-data "channel"的值
	public static void setIntChannelIDCode(Context context) {
		try {
			Bundle md = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (md != null) {
				// Bundle.getInt returns the current value when the key is missing or not an int.
				gIntChannelID = md.getInt("channel", gIntChannelID);
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}
	public static DownloadManager gDownloadManager = null;

	// 本版本自己检查并下载更新
	public static boolean supportUpdataVersion() {
		// Fixed to true.
		return true;
	}
}
