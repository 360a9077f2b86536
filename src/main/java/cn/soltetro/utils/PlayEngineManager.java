/*
 * Owns one playback attempt of one PlayEngineData. It creates a PlaybackEngine and, in start,
 * launches a live or on-demand data thread; the MP3 or AAC decode thread is built only when the
 * data thread reports the format through onDataType. State, restart and completion reports from
 * those threads go to PlayManager with this object as the sender until stop sets stopped, after
 * which they are dropped. It also derives the on-demand position and duration from the engine's
 * PCM format and bit rate, and runs a no-data watchdog that asks PlayManager to restart the
 * attempt.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.SolteTro_ItemPayload;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 一次播放: 数据线程(直播DataSupportLiveThread, 点播DownloadMp3Thread)下载并识别格式, 解码线程(DecodeLiveMp3Thread,
 * DecodeLiveAACThread)解码, 解码线程的PlayPcmThread播放。状态经PlaybackEngine传到这里, 再交给PlayManager
 */
public class PlayEngineManager {
	private static final int NoVoiceTime = 15000; // 这么久没有数据就重新连接
	/**
	 * Null means no watchdog is pending; noVoice_toRestart arms a new one only while the field is
	 * null.
	 */
	public Timer checkTimer = null;
	private final PlayManager playManager;
	private final PlayEngineData playData;
	private final PlaybackEngine playbackEngine;
	private DataSupportBaseThread dataThread = null;
	/**
	 * volatile because the ad thread reads it without holding this object's lock.
	 */
	private volatile DataDecodeThread decodeThread = null;
	private double seek = 0; // 点播开始的位置(占总长的比例)
	private boolean stopped = false;

	public PlayEngineManager(PlayManager playManager, PlayEngineData playData) {
		this.playManager = playManager;
		this.playData = playData;
		playbackEngine = new PlaybackEngine();
		playbackEngine.manager = this;
		playbackEngine.para = playData;
		playbackEngine.m_limitTime = SettingManager.getInstance().getPlayBuffer();
		playbackEngine.m_channel_name = playData.live_Channel_Name;
		playbackEngine.m_channel_enname = playData.live_Channel_EnName;
		playbackEngine.m_channel_ID = playData.live_Channel_ID;
		playbackEngine.m_channel_RecordPath = playData.live_Channel_RecordPath;
	}

	/**
	 * 开始播放: 点播从seek(比例)处开始; 直播时adPath为要先播放的回铃音广告文件(可为null)
	 */
	public synchronized void start(double seek, String adPath) {
		this.seek = seek;
		// Parsing comes first so m_path and the other parts are ready before the data thread reads
		// them; HttpProtocolThread, for one, checks m_path for playlist endings.
		ParserUrl(playbackEngine, playData, playData.url_t, "");
		if (playData.playType_t == PlayEngineData.LIVE_TYPE) {
			// The ad's buffering flag is set synchronously inside playAd, so it is in place before
			// the data thread starts.
			if (adPath != null) {
				playAd(adPath);
			}
			dataThread = new DataSupportLiveThread(playbackEngine, playData);
		} else {
			DownloadMp3Thread t = new DownloadMp3Thread(playbackEngine, playData);
			t.setSeek(seek);
			dataThread = t;
		}
		dataThread.start();
	}

	public synchronized void stop() {
		stopped = true;
		// Once stopped is set, onPlayState, restart, onDataType, onComplete and noVoice_toRestart
		// ignore the late reports that arrive while the threads wind down.
		playbackEngine.manager = null;
		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;
		}
		if (dataThread != null) {
			dataThread.Stop();
		}
		if (decodeThread != null) {
			decodeThread.Stop();
		}
	}

	public synchronized void pause() {
		if (dataThread != null) {
			dataThread.Pause();
		}
		if (decodeThread != null) {
			decodeThread.Pause();
		}
	}

	public synchronized void resume() {
		if (dataThread != null) {
			dataThread.Resume();
		}
		if (decodeThread != null) {
			decodeThread.Resume();
		}
	}

	// 解码线程取下载的数据
	public SolteTro_ItemPayload getBuffer(int len) {
		// The field is read once into a local, so it cannot change between the null check and the
		// call.
		DataSupportBaseThread t = dataThread;
		return t == null ? null : t.getBuffer(len);
	}

	// 点播的当前位置(毫秒): 开始位置加上已播放的PCM
	public int getPlayPos() {
		// E.g. 44100 Hz, 2 channels and 16 bits give 176400 bytes per second, so 1764000 played
		// bytes add 10000 ms; with seek 0.5 of a 600000 ms item the position is 310000 ms. Zero
		// format fields give 0 played time instead of a division by zero.
		int bytesPerSec = playbackEngine.nSamplesPerSec * playbackEngine.nChannels * playbackEngine.wBitsPerSample / 8;
		long played = bytesPerSec > 0 ? playbackEngine.m_playedPcmLen * 1000 / bytesPerSec : 0;
		return (int) (seek * getWholeTime() + played);
	}

	// 点播的总时长(毫秒), 按文件长度与码率算; 还不知道时为0
	public int getWholeTime() {
		if (dataThread instanceof DataSupportDemandThread && playbackEngine.bitRate > 0) {
			// Bytes times 8000 over bitRate gives milliseconds when bitRate is in bits per second,
			// e.g. 4800000 bytes at 128000 give 300000 ms; the 8000L keeps the product in long. A
			// data thread that is not a DataSupportDemandThread gives 0.
			return (int) (((DataSupportDemandThread) dataThread).getTotalSize() * 8000L / playbackEngine.bitRate);
		}
		return 0;
	}

	// 缓冲区空了: 一段时间内仍没有数据就重新连接(收到数据时解码线程取消checkTimer)
	public synchronized void noVoice_toRestart() {
		// Only one watchdog runs at a time. The Timer thread is a daemon, and after NoVoiceTime
		// (15 s) it calls restart(false) from that thread.
		if (checkTimer == null && !stopped) {
			checkTimer = new Timer(true);
			checkTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					restart(false);
				}
			}, NoVoiceTime);
		}
	}

	// 解码出错或没有数据时重新开始这次播放
	public void restart(boolean decodeError) {
		// Not synchronized and may run on the timer or decode thread; PlayManager.onRestart moves
		// the work to the main thread.
		if (!stopped) {
			playManager.onRestart(this, decodeError);
		}
	}

	void onPlayState(int state) {
		if (!stopped) {
			playManager.onEngineState(this, state);
		}
	}

	void onPlayInfo(int type, int value) {
		LogUtils.DebugLog("PlayEngineManager info " + type + " " + value);
	}

	// 数据线程识别出格式时建立对应的解码线程; 负数为错误, 停止播放
	synchronized void onDataType(DataSupportBaseThread from, int type) {
		// Reports from a data thread that is no longer current are ignored, and only the first
		// non-negative type creates a decode thread.
		if (stopped || from != dataThread) {
			return;
		}
		if (type < 0) {
			playManager.onEngineError(this, type);
			return;
		}
		if (decodeThread == null) {
			// Any non-negative type other than AUDIO_MODE_AAC gets the MP3 decoder.
			if (type == PlaybackEngine.AUDIO_MODE_AAC) {
				decodeThread = new DecodeLiveAACThread(this, playbackEngine, playData);
			} else {
				decodeThread = new DecodeLiveMp3Thread(this, playbackEngine, playData);
			}
			decodeThread.start();
		}
	}

	void onComplete() {
		if (!stopped) {
			playManager.onComplete(this);
		}
	}

	// 在线程中解码并播放回铃音广告, 播完后让等待广告的解码线程开始播放
	private void playAd(final String path) {
		// The flag is set on the caller's thread, before the ad thread exists, so it is already
		// true when the data thread starts.
		playbackEngine.setAudioBufState(true);
		new Thread() {
			@Override
			public void run() {
				try {
					File f = new File(path);
					byte[] data = new byte[(int) f.length()];
					FileInputStream in = new FileInputStream(f);
					int off = 0, n;
					// Reads until the array is full or the stream ends; off is the number of bytes
					// actually read, and that count is what the decoder gets.
					while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
						off += n;
					}
					in.close();
					PlaybackEngine ad = new PlaybackEngine();
					ad.InitMp3Decoder(0);
					// A separate PlaybackEngine decodes the ad, so the main engine's decoder and
					// format fields stay untouched.
					byte[] pcm = ad.DecodeRecordMp3File(data, off, 0, 1);
					if (pcm.length > 0 && !stopped) {
						int channels = ad.nChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
						AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, ad.nSamplesPerSec, channels,
								AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STREAM);
						track.play();
						track.write(pcm, 0, pcm.length);
						// The track's buffer is sized to hold all the PCM, so write returns once
						// it is queued, and the thread then sleeps for the sound's length: 352800
						// bytes at 44100 Hz stereo 16-bit last 352800*1000/176400 = 2000 ms. A
						// stop cuts the wait short.
						long end = System.currentTimeMillis() + pcm.length * 1000L / (ad.nSamplesPerSec * ad.nChannels * 2);
						while (!stopped && System.currentTimeMillis() < end) {
							Thread.sleep(100);
						}
						track.release();
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				// Reached after the catch as well, so the flag is cleared even when reading or
				// decoding the ad fails.
				playbackEngine.setAudioBufState(false);
				DataDecodeThread d = decodeThread;
				if (d != null) {
					d.NotifyWaitForAudioBuffing();
				}
			}
		}.start();
	}

	/**
	 * 分析播放地址: 协议、主机、端口、路径; host不为空时替换主机
	 */
	public static void ParserUrl(PlaybackEngine eg, PlayEngineData pd, String url, String host) {
		pd.url_t = url == null ? "" : url.trim();
		pd.m_protocol = "";
		pd.m_host = "";
		pd.m_port = "";
		pd.m_path = "";
		int i = pd.url_t.indexOf("://");
		if (i > 0) {
			pd.m_protocol = pd.url_t.substring(0, i).toLowerCase();
			String rest = pd.url_t.substring(i + 3);
			int s = rest.indexOf('/');
			String hostPort = s < 0 ? rest : rest.substring(0, s);
			pd.m_path = s < 0 ? "/" : rest.substring(s);
			int c = hostPort.lastIndexOf(':');
			pd.m_host = c < 0 ? hostPort : hostPort.substring(0, c);
			pd.m_port = c < 0 ? "" : hostPort.substring(c + 1);
		}
		if (!TextUtils.isEmpty(host)) {
			pd.m_host = host;
		}
		pd.m_address = pd.m_host;
	}
}
