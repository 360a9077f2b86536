/*
 * Fetches a ringback-ad list, downloads the audio of its first entry on a background thread into a
 * folder with a capped file count, and sets a play flag from the download result. refrishAd stores
 * rtp and rid and starts an AudioAd request. handler receives the list, records the first ad's id
 * and calls downAudio. The download thread sets path, trims old files, fetches the file and posts
 * downAudioOK or downAudioFall back to handler, which then sets isPlay. getPath and getAdId only
 * reflect an ad after that chain has run.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.protocol.AudioAd;
import cn.soltetro.protocol.AudioAdData;
import cn.soltetro.protocol.UpAudioAdData;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 
 * @description 回铃音广告，播放和下载管理
 */
@SuppressLint("HandlerLeak")
public class AudioBufManager { 
	// 单例
	private static AudioBufManager gInstance = null;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static AudioBufManager getInstance() {
		if (gInstance == null) {
			gInstance = new AudioBufManager();
		}
		return gInstance;
	}

	/**
	 * Message codes posted by the download thread to handler; MaxFile is the file count above
	 * which removeCache deletes the oldest files.
	 */
	private final int downAudioOK = 100;          // 下载ok
	private final int downAudioFall = 101;        // 下载失败
	private final int MaxFile = 20; 
	
	/**
	 * Written on the download thread and read through getPath.
	 */
	private String path = ""; 
	private String id = "";
	/**
	 * Built once, when the instance is created, from the application's static ad folder.
	 */
	final String savePath = SolteTroApplication.gFileFolderAudioAD + File.separator;
	
	/**
	 * 获取回铃音列表数据
	 */
	private AudioAd adPage;
	
	private String rtp = "";
	private String rid = "";
	/**
	 * Keeps rtp and rid for the getters, then requests the ad list; the result comes back to
	 * handler as message AudioAd.MSG_WHAT_OK.
	 */
	public void refrishAd(String rtp, String rid){  
		this.rtp = rtp;
		this.rid = rid;
		UpAudioAdData upData = new UpAudioAdData();
		upData.rtp = rtp;
		upData.rid = rid;
		// Each call replaces adPage, and handler reads adPage.mData, so a later refresh changes
		// which list the handler sees.
		adPage = new AudioAd(null, upData, handler, null, true);
		adPage.refresh(upData);		
	} 
	
	public AudioBufManager(){
		
	}
	
	private boolean isPlay = false; 
	
	public boolean isPlay() {
		return isPlay;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	// 广告列表刷新完成后下载音频，下载结束后更新播放状态
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AudioAd.MSG_WHAT_OK: // 广告列表刷新完成
				// Only the first ad is downloaded. An empty list leaves id and path unchanged and
				// starts no download.
				if (adPage.mData.size() > 0) { 
					AudioAdData data = adPage.mData.get(0);
					LogUtils.DebugLog("MeidaPlay: downAudio data.ad_url " + data.ad_url  + "id " + data.ad_id);
					id = data.ad_id;
					downAudio(data.ad_url); 
				}
				break;
            case downAudioOK:
            	LogUtils.DebugLog("MeidaPlay: downAudioOK"); 
            	// Runs on the handler's thread, so isPlay only changes there after the thread
            	// finishes.
            	isPlay = true;
            	break;
            case downAudioFall:
            	LogUtils.DebugLog("MeidaPlay: downAudioFall");
            	isPlay = false;
            	break;
            }
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Downloads on a new thread so the handler's thread is not blocked, then reports back through
	 * handler.
	 */
	private void downAudio(final String url){
		new Thread(){ 
			public void run() {
			 	// path is set before the download, so getPath returns the target path even when
			 	// the download fails.
			 	path =  savePath + FileUtils.convertFilenameFromUrl(url);
			 	//进行限制个数保存 
			 	removeCache(savePath, FileUtils.convertFilenameFromUrl(url));
            	// A true result posts downAudioOK, and anything else posts downAudioFall.
            	boolean isdown = NetUtils.getHttpDataUseCache(url, path, null);
            	if(isdown){
					Message msg = handler.obtainMessage();
					msg.what = downAudioOK; 
					handler.sendMessage(msg);			
            	}else{
					Message msg = handler.obtainMessage();
					msg.what = downAudioFall; 
					handler.sendMessage(msg);                		
            	} 
			}
		}.start();
	}
	
	/*
	 * 删除旧文件 dirPath: 文件目录 toDownFileName: 要保存的文件，不用删除
	 */
	private void removeCache(String dirPath, String toDownFileName) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null)
			return;
		if (files.length > MaxFile) {
			int removeFactor = files.length - MaxFile;
			Arrays.sort(files, new FileLastModifSort());

			for (int i = 0; i < removeFactor; i++) {
				if (!files[i].getName().contains(toDownFileName)) {
					files[i].delete();
				}
			}
		}
	}

	/*
	 * 文件时间排序
	 */
	private class FileLastModifSort implements Comparator<File> {
		/**
		 * Orders files by ascending lastModified, oldest first, so removeCache deletes from the
		 * front.
		 */
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	public String getPath() {
		return path;
	}
	
	public String getAdId(){
		return id;
	}
	
	public String getRtp() {
		return rtp;
	}

	public String getRid() {
		return rid;
	}

}
