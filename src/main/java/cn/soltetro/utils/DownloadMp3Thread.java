/*
 * Streams an audio resource into downloadCacheMgr on its own thread, reading a local file in
 * ranges or an HTTP body through a Range request. run loops on getData, which applies any pending
 * seek and then picks the local or the HTTP reader. Each reader returns 1 to restart, 2 at the
 * end, 3 when stopped and 0 on failure; failure goes to errAndRepeatDelay, which switches URL and
 * backs off. seek runs on another thread and raises the volatile seekMoved flag, which the read
 * loops poll. fileDataInfo holds the next byte position and the total size (-1 while unknown) and
 * goes to the cache with every block.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;

import android.text.TextUtils;

import cn.soltetro.FreeFlow.FreeFlowManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadMp3Thread extends DataSupportDemandThread {
	/**
	 * Connect and read timeouts in milliseconds for HttpURLConnection; a timeout raises an
	 * exception, so the reader returns 0.
	 */
	private static final int ConnectTimeOut = 15000;
	/**
	 * Size of one HTTP read and of one local-file range, in bytes.
	 */
	private static final int DefaultReadBufferSize = 5000;
	/**
	 * Upper bound in seconds for the retry delay in errAndRepeatDelay.
	 */
	private static final int MaxDelayTime = 30;
	private static final int ReadTimeOut = 15000;
	/**
	 * Reused for every HTTP read, so each block copies its bytes into a new array before it is
	 * queued.
	 */
	byte[] readBuf = new byte[DefaultReadBufferSize];
	/**
	 * Counts complete failed passes through playUrlList and sets the backoff; Pause, Resume and
	 * seek reset it to 0.
	 */
	int errCount = 0;
	/**
	 * Requested position as a fraction of the file, with -1 meaning none set; it becomes a byte
	 * offset only once totalSize is known.
	 */
	private double seek = -1;
	private FileDataInfo fileDataInfo = new FileDataInfo();
	/**
	 * Stop and seek notify this monitor to wake any thread waiting on it.
	 */
	private Object waitRestartObject;
	/**
	 * Volatile because seek writes it on the caller's thread and the download thread reads and
	 * clears it.
	 */
	private volatile boolean seekMoved = false;

	/**
	 * Uses the real byte position once the size is known, e.g. startPos 25000 of 100000 gives
	 * 0.25; before that it returns the requested fraction.
	 */
	public double getCurSeek() {
		if (fileDataInfo.totalSize > 0)
			return fileDataInfo.startPos / (double) fileDataInfo.totalSize;
		else
			return seek;
	}
	
	public DownloadMp3Thread(PlaybackEngine curPlaybackEngine, PlayEngineData curPlayEngineData) {
		super(curPlaybackEngine, curPlayEngineData);
		fileDataInfo.startPos = 0;
		fileDataInfo.totalSize = -1;
		waitRestartObject = new Object();
		LogUtils.DebugLog("changeurl DownloadMp3Thread playData.playUrlList.size() " + playData.playUrlList.size());

		// A null engine is replaced by a new one, so later code can use playbackEngine without
		// checks.
		if (curPlaybackEngine == null) {
			playbackEngine = new PlaybackEngine();
		} else {
			playbackEngine = curPlaybackEngine;
		}

		if (playData.playUrlList.size() > 0) {
            // Starts on the first URL, and playUrlIndex then points past it, so the first failure
            // moves on to the second entry.
            curPlayEngineData.url_t = playData.playUrlList.get(0).url;
            playbackEngine.playUrlIndex++;
		}
	}

	@Override
	public void Pause() {
		pause = true;
		// Clearing errCount makes the next retry delay start from 1 second again.
		errCount = 0;
	}

	@Override
	public void Resume() {
		pause = false;
		errCount = 0;
	}

	@Override
	public int getTotalSize() {
		return fileDataInfo.totalSize;
	}

	@Override
	public int getSeekPos() {
		// Byte offset of the requested fraction, e.g. totalSize 200000 and seek 0.5 give 100000.
		return (int) (fileDataInfo.totalSize * seek);
	}

	@Override
	public boolean isStop() {
		return stop;
	}

	@Override
	public void Stop() {
		// Setting stop ends run, both read loops and the backoff wait.
		stop = true;
		ObjectUtils.NotifyAll(waitRestartObject);
	}

	@Override
	public void seek(double s1) {
		Log("DownloadMp3Thread setSeek " + s1 + " " + seek + " totalSize: " + fileDataInfo.totalSize);
		seek = s1;
		// The download thread moves startPos (getData) and reconnects there, so no read of the old
		// position is stored at the new one.
		seekMoved = true;
		// Resetting errCount makes any later retry wait start short again.
		errCount = 0;
		// 清空READ 缓冲区
		downloadCacheMgr.clearBuf();
		ObjectUtils.NotifyAll(waitRestartObject);
	}

	@Override
	public synchronized SolteTro_ItemPayload getBuffer(int startPos) {
		return downloadCacheMgr.getArrayBuffer(startPos);
	}

	/** 切换到下一个播放地址并按出错次数延时，停止时返回 true */
	private boolean errAndRepeatDelay() {
		boolean ret = false;
		// Moves to the next URL; once every URL has been tried it counts one failed round and
		// wraps to index 0. The wrap leaves url_t unchanged, so the last URL is retried once
		// before index 0 is used.
		if (playData.playUrlList != null && playData.playUrlList.size() > 0) {
			if (playbackEngine.playUrlIndex < playData.playUrlList.size()) {
				playData.url_t = playData.playUrlList.get(playbackEngine.playUrlIndex).url;
				playbackEngine.playUrlIndex++;
			} else {
				errCount++;
				Log("DownloadMp3Thread errCount: " + errCount);
				playbackEngine.playUrlIndex = 0;
			}
		}

		// Delay in seconds grows as 1, 2, 4, 8 and 16 for errCount 0 to 4, then stays at
		// MaxDelayTime.
		long startTime = System.currentTimeMillis() / 1000;
		long delayTime;
		if (errCount < 5) {
			delayTime = (long) Math.pow(2, errCount);
		} else {
			delayTime = MaxDelayTime;
		}

		if (delayTime > MaxDelayTime)
			delayTime = MaxDelayTime;

		playbackEngine.SendPlayInfo(1, (int) delayTime);
		playbackEngine.SendPlayState(-1);
		// Polls every 500 ms so that Stop ends the wait quickly. Elapsed whole seconds must exceed
		// delayTime, so the wait lasts somewhat longer than delayTime.
		while (!stop) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				LogUtils.PST(e);
			}
			if (System.currentTimeMillis() / 1000 - startTime > delayTime)
				return ret;
		}
		// Reached only when stop was set during the wait.
		ret = true;
		return ret;
	}

	@Override
	public void run() {
		Log("DownloadMp3Thread run begin " + this);
		CommUtils.setThreadPrioritySecHigh();
		while (!stop) {
			// Refreshed on each pass so that it follows URL switches made by errAndRepeatDelay.
			playbackEngine.heartPara.realUrl = playData.url_t;
			int ret = getData();
			Log("DownloadMp3Thread getData ret: " + ret + " startPos: " + fileDataInfo.startPos + " totalSize: " + fileDataInfo.totalSize);
			// 1: 重新开始, 2: 读取结束, 3: 已停止
			if (ret == 1) {
				continue;
			} else if (ret == 2) {
				break;
			} else if (ret == 3) {

			} else {
				// Any other value, 0, is a failure; after the delay the loop reconnects at the
				// current startPos.
				errAndRepeatDelay();
			}
		}

		Log("DownloadMp3Thread run end " + this);
	}

	public static class FileDataInfo {
		public int startPos = 0;
		public int totalSize = -1;
	}

	/**
	 * Sets the fraction without raising seekMoved. Before the size is known, this makes
	 * GetHttpDataRange first probe for the size.
	 */
	public void setSeek(double s) {
		seek = s;
	}

	@Override
	public int getDataType() {
		return 0;
	}

	private int getData() {
		int ret = 0;
		// A pending seek becomes a byte offset here, e.g. totalSize 400000 and seek 0.25 give
		// startPos 100000. Cached blocks from the old position are dropped.
		if (seekMoved) {
			seekMoved = false;
			fileDataInfo.startPos = (int) ((double) getTotalSize() * seek);
			downloadCacheMgr.clearBuf();
		}
		if (CommUtils.isLocalFile(playData.url_t))
			ret = getFileData();
		else
			ret = GetHttpDataRange();
		return ret;
	}

	/** 本地文件 */
	private int getFileData() {
		Log("getHttpData s: " + playData.url_t + " rangeStart: " + fileDataInfo.startPos);
		int ret = 0;
		// Snapshot at entry; when it is negative, this call's first read is the one that learns
		// the file size.
		int totalSize = fileDataInfo.totalSize;
		while (!stop) {
			if (seekMoved) {
				ret = 1;
				break;
			}
			if (fileDataInfo.totalSize > 0 && fileDataInfo.startPos >= fileDataInfo.totalSize) {
				ret = 2;
				break;
			}
			// Clamps the range to the last byte and marks it final, e.g. totalSize 12000 and
			// startPos 10000 give endPos 11999 and end true.
			int endPos = fileDataInfo.startPos + DefaultReadBufferSize;
			boolean end = false;
			if (fileDataInfo.totalSize > 0 && endPos > fileDataInfo.totalSize - 1) {
				endPos = fileDataInfo.totalSize - 1;
				end = true;
			}
			SolteTro_ItemPayload hd = FileUtils.GetFileDataRange(playData.url_t, fileDataInfo.startPos, endPos);
			// A failed read returns 0, which run treats as an error.
			if (hd == null)
				break;
			fileDataInfo.totalSize = hd.rangeSize;
			// The first time the size is known, the seek fraction is turned into bytes. If that
			// differs from where this block was read, the block is discarded and 1 restarts at the
			// new offset.
			if (totalSize < 0) {
				totalSize = fileDataInfo.totalSize;
				int startPos = (int) ((double) getTotalSize() * seek);
				if (startPos != fileDataInfo.startPos) {
					fileDataInfo.startPos = startPos;
					return 1;
				}
			}
			hd.lastBlock = end;
			checkDataType(hd);
			downloadCacheMgr.addBuffer(hd, fileDataInfo);
		}
		return ret;
	}

	public int GetHttpDataRange() {
		Log("GetHttpDataRange s: " + playData.url_t + " rangeStart: " + fileDataInfo.startPos);
		int ret = 0;
		HttpURLConnection hc = null;
		if (fileDataInfo.totalSize < 0)
			playbackEngine.SendPlayState(1);
		boolean onlyGetRangeSize = false;
		// A seek requested before the size is known triggers a probe. It asks only for bytes 0-1,
		// takes the total from Content-Range and returns 1, so run reconnects at rangeSize * seek.
		// For example, "bytes 0-1/68093" with seek 0.5 gives startPos 34046.
		if (fileDataInfo.totalSize < 0 && seek > 0)
			onlyGetRangeSize = true;
		try {
			URL url = new URL(playData.url_t);
			hc = (HttpURLConnection) url.openConnection();
			String range = "bytes=0-1";
			if (!onlyGetRangeSize) {
				// A normal request is open-ended from the current position.
				range = "bytes=" + fileDataInfo.startPos + "-";
			}
			hc.setRequestProperty("Range", range);
			hc.setConnectTimeout(ConnectTimeOut);
			hc.setReadTimeout(ReadTimeOut);
			if (LogUtils.FREE_FLOW_ON ) {
				// 免流量用户以其 key 作为 User-Agent
				String key = FreeFlowManager.getInstance().mFreeFlowBean.key;
                LogUtils.DebugLog("mFreeFlowBean.key" + (TextUtils.isEmpty(key) ? "" : "***"));
                if (!TextUtils.isEmpty(key)) {
					hc.setRequestProperty("User-Agent", key);
				}
			}
			hc.setDoInput(true);
			hc.setInstanceFollowRedirects(true);
			int code = hc.getResponseCode();

			Log("code: " + code + " onlyGetRangeSize " + onlyGetRangeSize);
			// Accepts both a partial (206) and a full (200) reply; any other code returns 0.
			if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
				int rangeSize = 0;
				range = hc.getHeaderField("Content-Range");
				// bytes 0-1/68093
				if (!TextUtils.isEmpty(range)) {
					// The total size is the number after the slash. Without Content-Range,
					// Content-Length is taken as the total.
					String v[] = range.split("/");
					if (v.length >= 2) {
						rangeSize = CommUtils.convert2int(v[1]);
						Log("Content-Range rangeSize: " + rangeSize);
					}
				} else {
					rangeSize = hc.getContentLength();
					Log("getContentLength rangeSize: " + rangeSize);
				}
				// A size that is unknown or not positive returns 0, and the finally block still
				// disconnects.
				if (rangeSize <= 0)
					return ret;
				fileDataInfo.totalSize = rangeSize;
				if (onlyGetRangeSize) {
					Log("fileDataInfo.totalSize: " + fileDataInfo.totalSize);
					playbackEngine.SendPlayState(3);
					fileDataInfo.startPos = (int) (rangeSize * seek);
					return 1;
				}
				InputStream is = hc.getInputStream();
				// 服务器不支持Range(200)时数据从0开始, 跳到请求的位置
				long skip = code == HttpURLConnection.HTTP_OK ? fileDataInfo.startPos : 0, n;
				// skip may move fewer bytes than asked, so it repeats until done or until it
				// returns 0.
				while (skip > 0 && (n = is.skip(skip)) > 0)
					skip -= n;
				while (true) {
					// Stop, seek and end of file are checked before each read, in that order, so
					// each can end the loop between blocks.
					if (stop) {
						ret = 3;
						break;
					}
					if (seekMoved) {
						ret = 1;
						break;
					}
					if (fileDataInfo.totalSize > 0 && fileDataInfo.startPos >= fileDataInfo.totalSize) {
						ret = 2;
						break;
					}
					int readLen = is.read(readBuf, 0, readBuf.length);
					// End of stream leaves ret at 0, which run handles as an error.
					if (readLen == -1)
						break;
					SolteTro_ItemPayload hd = new SolteTro_ItemPayload();
					// A zero-length read leaves data null.
					if (readLen > 0) {
						hd.data = new byte[readLen];
						System.arraycopy(readBuf, 0, hd.data, 0, readLen);
					}
					hd.rangeSize = fileDataInfo.totalSize;
					// Marks the block that reaches the total, e.g. startPos 65000 plus readLen
					// 3093 against a total of 68093.
					if (fileDataInfo.startPos + readLen >= fileDataInfo.totalSize)
						hd.lastBlock = true;
					checkDataType(hd);
					downloadCacheMgr.addBuffer(hd, fileDataInfo);
					playbackEngine.sendCapacityToUI(readLen);
				}
				is.close();
			} else {
				Log("not supported code: " + code);
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		} finally {
			if (hc != null)
				hc.disconnect();
		}
		return ret;
	}

	/** 第一块数据识别格式(认不出时按MP3), 由PlayEngineManager建立对应的解码线程 */
	private void checkDataType(SolteTro_ItemPayload hd) {
		// Runs only while m_audioMode is 0 and the block has data. An unrecognised format becomes
		// MP3 before listeners are notified.
		if (playbackEngine.m_audioMode == 0 && hd.getLen() > 0) {
			if (playbackEngine.checkAudioMode(hd.data, hd.getLen()) == 0)
				playbackEngine.m_audioMode = PlaybackEngine.AUDIO_MODE_MP3;
			notifyHaveDataType(playbackEngine.m_audioMode);
		}
	}

	private void Log(String s) {
        // Output is produced only when LogUtils.LOG_ON is set.
        if (LogUtils.LOG_ON)
		LogUtils.d("soltetro", "DownloadMp3Thread " + s);
	}
}
