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
	// ---- [G] settings and update ----
	// ---- [H] images ----
	private static FinalBitmap gFinalBitmap = null;

	public static FinalBitmap getFinalBitmap() {
		if (gFinalBitmap == null) {
			gFinalBitmap = new FinalBitmap();
		}
		return gFinalBitmap;
	}
	// ---- [K] main screen ----
}
