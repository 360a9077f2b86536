/*
 * Base for decoder threads. Subclasses decode audio and push PCM into addPcmBuffer, and a
 * PlayPcmThread pulls blocks back out through getPcmBuffer. addPcmBuffer counts queued bytes in
 * limitPcmBuf. Once enough data is queued it waits out any ad buffering, then creates and starts
 * the play thread. Above about 10 seconds of data it slows the producer. When the queue is empty,
 * getPcmBuffer reports buffering, waits for new data and raises the engine's buffer time. Pause,
 * Resume and Stop coordinate both threads through the monitor objects.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_PcmBlock;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Vector;

/**
 * 
 * @description 解码线程基类
 */

@SuppressLint("HandlerLeak")
public abstract class DataDecodeThread extends Thread {
	protected boolean decodeComplete = false;
	protected int gMaxPcmNums = 20;
	/**
	 * Cap, in seconds, for the buffer time that getPcmBuffer raises. The next constant is the
	 * number of queued seconds at which addPcmBuffer stalls the producer.
	 */
	private static final int Default_MAX_BUFFER_TIME = 5;
	private static final int Default_MAX_BUFFER_TIME_Default = 10;

	private Object waitAudioBufing;// 等待广告缓冲结束

	/**
	 * getPcmBuffer waits on this object when the queue is empty, and addPcmBuffer and Stop wake
	 * it.
	 */
	protected Object waitForPcmObject;

	/**
	 * addPcmBuffer waits on this object when too much is queued, and getPcmBuffer wakes it after
	 * removing a block.
	 */
	protected Object waitgetPcmBuffer;
	protected PlaybackEngine playbackEngine;

	protected PlayEngineData data;

	protected int m_minBufSize = 0;

	/**
	 * Shared between the decode thread, which adds, and the play thread, which removes.
	 */
	protected Vector<SolteTro_PcmBlock> iPcmBufs = new Vector<SolteTro_PcmBlock>();

	protected PlayPcmThread playThread;

	protected Object waitForPause;
	protected boolean pause = false;
	protected boolean stop = false;
	protected PlayEngineManager playEngineManager = null;
	protected boolean decodeError = false;

	public DataDecodeThread(PlayEngineManager playEngineManager, PlaybackEngine playbackEngine, PlayEngineData data) {
		this.playbackEngine = playbackEngine;
		this.playEngineManager = playEngineManager;
		this.data = data;

		waitForPcmObject = new Object();
		waitgetPcmBuffer = new Object();
		waitForPause = new Object();
		waitAudioBufing = new Object();
		decodeError = false;
		limitPcmBuf = 0;
	}

	// 点播进度读取
	public abstract int getDemandWholeTime();

	// 当前已经播放的时间
	public abstract int getSeekPos();

	private boolean isLimitTime() {
		boolean ret = false;
		// The buffering threshold applies only for live playback. hls_flag 1 overrides it, and
		// playback then starts on the first block.
		if (playbackEngine.para.playType_t == PlayEngineData.LIVE_TYPE) {
			ret = true;
		}
		if (playbackEngine.hls_flag == 1) { // 直播流不堵道
			ret = false;
		}
		return ret;
	}

	/**
	 * Bytes currently queued. addPcmBuffer increases it and getPcmBuffer decreases it.
	 */
	private long limitPcmBuf = 0;
	/**
	 * The first empty wait in getPcmBuffer does not raise the buffer time, and later ones do.
	 */
	private boolean firstWait = true;

	/**
	 * 将新的pcm数据添加到PCM缓冲区
	 * 
	 * @param itemPcm
	 */
	protected void addPcmBuffer(SolteTro_PcmBlock itemPcm) {
		// The final block goes in whole. Other blocks are handed to addPcmItem2Vector to be put
		// into iPcmBufs.
		if (itemPcm.lastBlock) {
			iPcmBufs.add(itemPcm); // 塞入最后一帧
		} else {
			itemPcm.addPcmItem2Vector(iPcmBufs);
		}
		limitPcmBuf += itemPcm.getLen(); // 累计缓冲
		// 缓冲满了，开始播放
		int bitPerSec = playbackEngine.nChannels * playbackEngine.wBitsPerSample * playbackEngine.nSamplesPerSec / 8;
		// bitPerSec is bytes per second, for example 2 channels × 16 bits × 44100 / 8 = 176400. If
		// the format is still unknown and the result is 0, 44100 keeps the threshold above zero.
		if (bitPerSec <= 0) {
			bitPerSec = 44100;
		}

		// At 176400 B/s, m_limitTime 3 and coefficient 1, playback starts once 529200 bytes are
		// queued. It also starts on the last block, and immediately when isLimitTime is false.
		if (limitPcmBuf >= bitPerSec * playbackEngine.m_limitTime * playbackEngine.coefficient || itemPcm.lastBlock || !isLimitTime()) {
			if (playThread == null) {
				playbackEngine.SendPlayInfo(14, bitPerSec);// 数据速率
				// Without a sample rate no AudioTrack can be configured. The data stays queued and
				// playThread stays null, so the next call retries.
				if (playbackEngine.nSamplesPerSec == 0) {
					return;
				}
				LogUtils.DebugLog("MeidaPlay bitPerSec " + bitPerSec * playbackEngine.coefficient * playbackEngine.m_limitTime + " m_limitTime " + playbackEngine.m_limitTime
						+ " playbackEngine.nChannels " + playbackEngine.nChannels + " playbackEngine.wBitsPerSample " + playbackEngine.wBitsPerSample
						+ " playbackEngine.nSamplesPerSec " + playbackEngine.nSamplesPerSec + " playbackEngine.nblock" + playbackEngine.nBlockAlign
						+ " playbackEngine.getAudioBufState() " + playbackEngine.getAudioBufState());

				// Blocks this decode thread while the audio ad plays (NotifyWaitForAudioBuffing wakes it) or until stopped.
				while (playbackEngine.getAudioBufState() && !stop) {
					playbackEngine.SendPlayState(3);// 正在广告缓冲
					// 等到广告缓冲好(广告在检查与等待之间播完时没有人唤醒, 所以限时再查)
					ObjectUtils.WaitForTime(waitAudioBufing, 500);
				}
				// A Stop during the ad wait exits before any play thread is created.
				if (stop) {
					return;
				}
				playThread = new PlayPcmThread(playbackEngine, this);
				// A pause requested before playback started is carried over to the new thread.
				if (pause) {
					playThread.Pause();
				}
				// Must follow the assignment above, because InitAudioTrack calls
				// playThread.setMinbufSize directly.
				InitAudioTrack();
				playThread.start();// 启动播放pcm数据线程
				LogUtils.DebugLog("MeidaPlay PlayPcmThread start");
			}
			synchronized (waitgetPcmBuffer) {
				ObjectUtils.NotifyAll(waitForPcmObject);// 读线程运行
			}
		}
		// At 176400 B/s the limit is 1764000 bytes. The producer then waits up to 1 s, or less if
		// a block is consumed or Stop is called.
		if (limitPcmBuf > bitPerSec * Default_MAX_BUFFER_TIME_Default) { // 存到10s数据
			synchronized (waitgetPcmBuffer) {
				ObjectUtils.NotifyAll(waitForPcmObject);// 读线程运行
			}
			ObjectUtils.WaitForTime(waitgetPcmBuffer, 1000);
		}
	}

	/**
	 * Wakes the ad-wait loop in addPcmBuffer early once the ad buffering ends.
	 */
	public void NotifyWaitForAudioBuffing() {
		synchronized (waitAudioBufing) {
			ObjectUtils.NotifyAll(waitAudioBufing);
		}
	}

	private boolean buffer_heart = false;

	/**
	 * 从PCM缓冲区获取一个PCM数据块
	 */
	public synchronized SolteTro_PcmBlock getPcmBuffer() {
		// Runs under this object's lock. addPcmBuffer does not take that lock, so the two threads
		// share iPcmBufs through Vector's own per-call locking.
		SolteTro_PcmBlock ret = null;
		int size = iPcmBufs.size();
		if (size > 0) {
			// A delivered block resets reconnectCount and cancels the manager's checkTimer.
			playbackEngine.reconnectCount = 0;

			// State 14 is sent once on entering an empty queue, and state 15 once on the next
			// successful read.
			if (buffer_heart) {
				buffer_heart = false;
				playbackEngine.SendPlayState(15);// 缓冲结束
			}
			if (playEngineManager.checkTimer != null) {
				playEngineManager.checkTimer.cancel();
				playEngineManager.checkTimer = null;
			}
			try {
				ret = iPcmBufs.get(0);
				iPcmBufs.remove(0);
				// Keeps limitPcmBuf equal to the bytes still queued, which both thresholds in
				// addPcmBuffer depend on.
				limitPcmBuf -= ret.getLen();
			} catch (Exception e) {
				return ret;
			}
			synchronized (waitgetPcmBuffer) {
				waitgetPcmBuffer.notifyAll();
			}
		} else {
			if (decodeComplete) {
				// When decoding is finished and the queue is empty, a zero-length last block is
				// returned instead of waiting. It is not queued.
				ret = new SolteTro_PcmBlock(0);
				ret.lastBlock = true;
				LogUtils.DebugLog("DataDecodeThread getPcmBuffer 最后一帧数据解码完成");
			} else {
				playbackEngine.SendPlayState(3);// 正在缓冲
				if (!buffer_heart) {
					buffer_heart = true;
					playbackEngine.SendPlayState(14);// 正在缓冲心跳
				}

				// noVoice_toRestart is only called while not paused.
				if (!pause) {
					playEngineManager.noVoice_toRestart();
				}

				// Waits until addPcmBuffer or Stop notifies. ret stays null, so this call returns
				// null.
				ObjectUtils.Wait(waitForPcmObject);
				if (firstWait) {
					firstWait = false;
				} else {
					// 增加缓存
					int newTime = playbackEngine.m_limitTime + 2;
					// A buffer time of 1 becomes 3, and 4 would become 6 but is capped to 5. At 5
					// nothing changes and nothing is sent.
					if (newTime > Default_MAX_BUFFER_TIME) {
						newTime = Default_MAX_BUFFER_TIME;
					}

					if (newTime != playbackEngine.m_limitTime) {
						Log("getArrayBuffer from m_limitTime: " + playbackEngine.m_limitTime + " -> " + newTime + " limitSize: ");
						playbackEngine.m_limitTime = newTime;
						// The new buffer time is reported as info 2 only when isLimitTime holds.
						if (isLimitTime() && playbackEngine != null) {
							playbackEngine.SendPlayInfo(2, playbackEngine.m_limitTime);// 缓冲时长
						}
					}
				}
			}
		}
		return ret;
	}

	// 初始化audio
	public void InitAudioTrack() {

		// One channel selects mono and any other count stereo. 8 bits selects 8-bit PCM and any
		// other value 16-bit.
		int channels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		if (playbackEngine.nChannels == 1) {
			channels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		} else {
			channels = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		int bitspersample = 0;
		if (playbackEngine.wBitsPerSample == 8) {
			bitspersample = AudioFormat.ENCODING_PCM_8BIT;
		} else {
			bitspersample = AudioFormat.ENCODING_PCM_16BIT;
		}
		int intSize = AudioTrack.getMinBufferSize(playbackEngine.nSamplesPerSec, channels, bitspersample);

		// Records the stream format as strings in heartPara.
		playbackEngine.heartPara.audio_BitPerSample = playbackEngine.wBitsPerSample + "";
		playbackEngine.heartPara.audio_Channels = playbackEngine.nChannels + "";
		playbackEngine.heartPara.audio_SampleRate = playbackEngine.nSamplesPerSec + "";

		m_minBufSize = intSize;
		// Requires playThread to be set; addPcmBuffer assigns it before calling here.
		playThread.setMinbufSize(m_minBufSize);
		playbackEngine.setMinbufSize(intSize);
		if (playThread != null) {
			playThread.initAudio(AudioManager.STREAM_MUSIC, playbackEngine.nSamplesPerSec, channels, bitspersample, m_minBufSize, AudioTrack.MODE_STREAM);
		}
	}

	public boolean isPause() {
		// Reflects the play thread's state, so it is false before playback starts even if pause
		// was requested.
		return playThread != null ? playThread.isPause() : false;
	}

	public boolean isStop() {
		return stop;
	}

	public void Pause() {
		// Kept in the flag so that a play thread created later starts paused, and so that
		// checkPauseAndWait blocks.
		pause = true;
		if (playThread != null) {
			playThread.Pause();
		}
	}

	public void Resume() {
		pause = false;
		if (playThread != null) {
			playThread.Resume();
		}
		// Wakes a decoder blocked in checkPauseAndWait.
		ObjectUtils.NotifyAll(waitForPause);
	}

	protected void checkPauseAndWait() {
		if (pause) {
			LogUtils.DebugLog("PlayEngineManager DecodeLiveAACThread checkPauseAndWait pause " + pause);
			// Blocks until Resume or Stop notifies waitForPause.
			ObjectUtils.Wait(waitForPause);
		}
	}

	protected void release() {
		iPcmBufs.clear();
		if (playThread != null) {
			playThread.Stop();
			playThread = null;
		}
	}

	/**
	 * 停止解码 释放缓冲和播放线程，唤醒所有等待的线程
	 */
	public void Stop() {
		// stop is set before the notifies so that woken loops, such as the ad wait, see it.
		stop = true;
		release();
		ObjectUtils.NotifyAll(waitForPcmObject);
		ObjectUtils.NotifyAll(waitgetPcmBuffer);
		ObjectUtils.NotifyAll(waitForPause);
	}

	protected void DecodeError() {
		playEngineManager.restart(true);
	}

	private void Log(String str) {
		if (LogUtils.LOG_ON) {
			LogUtils.d("soltetro", "DownloadMp3Thread " + str);
		}
	}
}
