/*
 * Base of the threads that fetch audio. It holds the engine and the play data, creates its own
 * DownloadCacheManager, and keeps a list of addresses still to be tried. Subclasses supply
 * getBuffer and seek. Stop sets the flag and also stops the cache, so a reader or writer blocked
 * in it wakes up. After a failed connection a subclass drops the address with deleteProtocol, then
 * changeProtocol writes the next one into playData.url_t.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;

import java.util.ArrayList;

/**
 * 数据线程基类: 下载音频数据放入downloadCacheMgr, 解码线程经getBuffer取出
 */
public abstract class DataSupportBaseThread extends Thread {
	protected PlaybackEngine playbackEngine;
	protected PlayEngineData playData;
	protected DownloadCacheManager downloadCacheMgr;
	protected boolean stop = false;
	protected boolean pause = false;
	private ArrayList<String> untriedUrls = new ArrayList<String>(); // 还没试过的播放地址

	public DataSupportBaseThread(PlaybackEngine playbackEngine, PlayEngineData pData) {
		this.playbackEngine = playbackEngine;
		this.playData = pData;
		downloadCacheMgr = new DownloadCacheManager(this);
		fillUrls();
	}

	/**
	 * Falls back to the current url_t only when playUrlList gives nothing, so the list always
	 * holds at least one entry after filling.
	 */
	private void fillUrls() {
		for (int i = 0; i < playData.playUrlList.size(); i++) {
			untriedUrls.add(playData.playUrlList.get(i).url);
		}
		if (untriedUrls.isEmpty()) {
			untriedUrls.add(playData.url_t);
		}
	}

	public abstract SolteTro_ItemPayload getBuffer(int len);

	public abstract void seek(double s);

	public void Stop() {
		stop = true;
		downloadCacheMgr.Stop();
	}

	public void Pause() {
		pause = true;
	}

	public void Resume() {
		pause = false;
	}

	public boolean isStop() {
		return stop;
	}

	// 通知数据类型(PlaybackEngine.AUDIO_MODE_*)或错误(负数)
	public void notifyHaveDataType(int type) {
		playbackEngine.notifyHaveDataType(this, type);
	}

	// 连接失败的地址不再试
	protected void deleteProtocol(String url) {
		untriedUrls.remove(url);
	}

	// 换一个没试过的地址(协议); 都试过后从头再来, 重连次数加一
	protected void changeProtocol() {
		// When deleteProtocol has removed every address, the list is refilled in its original
		// order and the engine's reconnectCount grows by one round; get(0) picks an address
		// without removing it.
		if (untriedUrls.isEmpty()) {
			fillUrls();
			playbackEngine.reconnectCount++;
		}
		playData.url_t = untriedUrls.get(0);
	}
}
