package InternetRadio.all.lib;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import cn.soltetro.utils.FinalBitmap;

import java.io.File;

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
		initPath(getFilesDir().getAbsolutePath());
		cn.soltetro.FreeFlow.FreeFlowManager.getInstance().setContext(mContext);
	}

	// 各数据目录
	public static void initPath(String base) {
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
			new File(d).mkdirs();
		}
	}

	// 竖屏时返回true
	public static boolean getScreenOrientation() {
		return mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}
	// ---- [B] playback and ads ----
	public static cn.soltetro.utils.PlayManager gPlayManager = null;
	private static java.util.HashMap<String, cn.soltetro.protocol.AdData> gAdData = null; // 广告位id -> 广告

	/**
	 * 广告位的广告。第一次调用时在线程中向服务器取广告列表(getAdList), 取到之前(或取不到时)返回null
	 */
	public static synchronized cn.soltetro.protocol.AdData getAdData(String locId) {
		if (gAdData == null) {
			gAdData = new java.util.HashMap<String, cn.soltetro.protocol.AdData>();
			new Thread() {
				@Override
				public void run() {
					byte[] data = cn.soltetro.utils.CommUtils.GetHttpURLData(cn.soltetro.utils.NetUtils.GetServerIPSync(),
							"api/ServiceCenter.do", "action=getAdList&" + cn.soltetro.utils.CommUtils.GetEncryptPara(
									cn.soltetro.utils.CommUtils.GetCommonParameter()) + "&format=json");
					synchronized (SolteTroApplication.class) {
						try {
							org.json.JSONArray list = new org.json.JSONObject(new String(data, "utf-8")).getJSONArray("result");
							for (int i = 0; i < list.length(); i++) {
								cn.soltetro.protocol.AdData ad = new cn.soltetro.protocol.AdData();
								ad.parse(list.getJSONObject(i));
								gAdData.put(ad.ad_loc, ad);
							}
						} catch (Exception e) {
							gAdData = null; // 下次再取
						}
					}
				}
			}.start();
		}
		return gAdData.get(locId);
	}

	// 用户关闭了广告: 本次运行不再显示
	public static synchronized void closeAdData() {
		if (gAdData != null) {
			gAdData.clear();
		}
	}

	// 点击过的广告不再显示
	public static synchronized void clickAdData(cn.soltetro.protocol.AdData ad) {
		if (gAdData != null) {
			gAdData.remove(ad.ad_loc);
		}
	}
	// ---- [G] settings and update ----
	// ---- [H] images ----
	private static FinalBitmap gFinalBitmap = null;

	public static FinalBitmap getFinalBitmap() {
		if (gFinalBitmap == null) {
			gFinalBitmap = new FinalBitmap();
		}
		return gFinalBitmap;
	}
	// ---- [I] push ----
	// 辅助运营ID: 清单<application>中meta-data "channel"的值
	public static void setIntChannelIDCode(Context context) {
		try {
			android.os.Bundle md = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					android.content.pm.PackageManager.GET_META_DATA).metaData;
			if (md != null) {
				gIntChannelID = md.getInt("channel", gIntChannelID);
			}
		} catch (Exception e) {
			cn.soltetro.utils.LogUtils.PST(e);
		}
	}
	// ---- [K] main screen ----
	public static InternetRadio.all.downloadmanager.DownloadManager gDownloadManager = null;

	// 本版本自己检查并下载更新
	public static boolean supportUpdataVersion() {
		return true;
	}
}
