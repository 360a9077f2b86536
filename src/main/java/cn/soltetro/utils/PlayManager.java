/*
 * Central player for the app, driven by UI calls and by PlayEngineManager callbacks. play builds a
 * PlayEngineData for the current list item, checks that it can be played and starts a new
 * PlayEngineManager. Later engine reports count only while they come from the current mEngine, and
 * restart, error and completion reports are moved onto the main looper through mHandler before
 * they touch any state. setState is the single place that changes mPlayState and tells the
 * registered handlers. The timed stop is a delayed message on the same handler.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RecordListData;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 播放管理(单例, 也存在SolteTroApplication.gPlayManager): 播放列表中的一项, 暂停、继续、停止, 定时停止。
 * 状态变化时给每个handler发消息 what 1000, arg1 1, arg2 状态:
 * 1连接中 2交互中 3缓冲中 4播放中 6已停止 8已暂停, -1连接失败重试中 -2不支持的格式 -3录音文件未找到 -5解码错误
 * -6录音播放错误 -8播放文件未找到; 电台没有播放地址时发 what -3。
 * 播放时记录播放历史(NewHistoryPlayPage), 点播停止、暂停、换项时记录播放位置(PlayPosLog), 再播放时从那里继续
 */
public class PlayManager {
	public static final int MSG_PLAY_STATE = 1000;
	public static final int MSG_NO_PLAY_URL = -3;
	public static final int TYPE_RADIO = 1;
	public static final int TYPE_CHAPTER = 2;
	public static final int TYPE_AOD = 3;
	public static final int TYPE_RECORD = 4;
	private static final int MSG_TIMER_STOP = 1;
	private static final int MaxRestart = 3;
	private static PlayManager gInstance = null;

	/**
	 * Copy-on-write, so setState can iterate while handlers are added or removed from another
	 * thread.
	 */
	private final CopyOnWriteArrayList<Handler> mHandlers = new CopyOnWriteArrayList<Handler>();
	private BaseListData mListData = null;
	private PlayEngineManager mEngine = null;
	/**
	 * volatile because engine threads reach setState through onEngineState; it starts at 6,
	 * stopped.
	 */
	private volatile int mPlayState = 6;
	private boolean mPause = false;
	private int mRestartCount = 0;
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TIMER_STOP) {
				removeCheckTimerStopMessage();
				stop();
			}
		}
	};

	public static synchronized PlayManager getInstance() {
		if (gInstance == null) {
			gInstance = new PlayManager();
			SolteTroApplication.gPlayManager = gInstance;
		}
		return gInstance;
	}

	// 正在播放或正在连接、缓冲(播放按钮显示为暂停)
	public static boolean isPlaying(int state) {
		// States 1 to 5, 10, -1 and -7 count as active; 6, 8 and the other error codes do not.
		return state == -1 || state == -7 || (state >= 1 && state <= 5) || state == 10;
	}

	/**
	 * @param sendState 为true时立即把当前状态发给它
	 */
	public void addHandler(Handler h, boolean sendState) {
		if (h != null && !mHandlers.contains(h)) {
			mHandlers.add(h);
			if (sendState) {
				h.obtainMessage(MSG_PLAY_STATE, 1, mPlayState).sendToTarget();
			}
		}
	}

	public void removeHandler(Handler h) {
		mHandlers.remove(h);
	}

	/**
	 * 播放data中的第index项; data为null时重新播放当前项
	 */
	public void play(BaseListData data, int index, Context context) {
		stopEngine(); // 先按原来的项记录位置
		if (data != null) {
			mListData = data;
			// When a list is given, a negative index keeps its existing playIndex.
			if (index >= 0) {
				data.playIndex = index;
			}
		}
		GeneralBaseData cur = getCurPlayData();
		if (cur == null) {
			return;
		}
		mPause = false;
		PlayEngineData pd = new PlayEngineData();
		pd.url_t = cur.url;
		pd.live_Channel_Name = cur.name;
		pd.live_Channel_ID = cur.id;
		pd.live_Channel_RecordPath = SolteTroApplication.gFileFolderAudio;
		pd.playType_t = PlayEngineData.DEAMND_TYPE;
		// A record item plays a file under gFileFolderAudio; a missing file or a name without .mp3
		// ends here with an error state and no engine.
		if (mListData instanceof RecordListData) {
			pd.playType_t = PlayEngineData.RECORD_TYPE;
			pd.recordItemBean = ((RecordListData) mListData).getCurRecordItemBean();
			pd.url_t = SolteTroApplication.gFileFolderAudio + "/" + pd.recordItemBean.fileName;
			if (!new File(pd.url_t).exists()) {
				setState(-3);
				return;
			}
			if (!pd.url_t.toLowerCase().endsWith(".mp3")) {
				setState(-6);
				return;
			}
		} else if (cur instanceof RadioData) {
			pd.playType_t = PlayEngineData.LIVE_TYPE;
			pd.playUrlList = ((RadioData) cur).playUrlList;
		} else if (cur instanceof ChaptersData) {
			pd.playUrlList = ((ChaptersData) cur).playUrlList;
		}
		// The item's own url wins; the first entry of its url list is only a fallback.
		if (TextUtils.isEmpty(pd.url_t) && pd.playUrlList.size() > 0) {
			pd.url_t = pd.playUrlList.get(0).url;
		}
		if (pd.playType_t == PlayEngineData.LIVE_TYPE && TextUtils.isEmpty(pd.url_t)) {
			setState(6);
			for (Handler h : mHandlers) {
				h.sendEmptyMessage(MSG_NO_PLAY_URL);
			}
			return;
		}
		// On-demand items need a url or an existing local path according to CommUtils; live and
		// record items skip this check.
		if (pd.playType_t == PlayEngineData.DEAMND_TYPE && !CommUtils.isUrl(pd.url_t) && !CommUtils.isLocalFile(pd.url_t)) {
			setState(-8);
			return;
		}
		new NewHistoryPlayPage().addRecord(mListData);
		// Reset for a fresh play; onRestart saves its own count and puts it back around its call
		// to play, so the retry limit still holds.
		mRestartCount = 0;
		mEngine = new PlayEngineManager(this, pd);
		setState(1);
		String adPath = null;
		if (pd.playType_t == PlayEngineData.LIVE_TYPE) {
			// 回铃音广告: 上次取到并下载好的先播放, 再为下次取新的
			AudioBufManager am = AudioBufManager.getInstance();
			// An ad is used only if it was marked playable and its file exists, and the mark is
			// cleared so it plays once.
			if (am.isPlay() && new File(am.getPath()).exists()) {
				adPath = am.getPath();
				am.setPlay(false);
			}
			am.refrishAd("radio", cur.id);
		}
		// Live items always start at 0; on-demand and record items resume at the fraction stored
		// by PlayPosLog.
		mEngine.start(pd.playType_t == PlayEngineData.LIVE_TYPE ? 0 : PlayPosLog.getInstance().getPosRate(cur), adPath);
	}

	public void pause() {
		if (mEngine != null && !mPause) {
			// The position is saved before pausing, so the stored point is the one where playback
			// stopped.
			savePos();
			mPause = true;
			mEngine.pause();
			setState(8);
		}
	}

	public void resume() {
		if (mEngine != null && mPause) {
			mPause = false;
			// State 3 is shown at once; the engine's own reports move it on afterwards, since
			// onEngineState accepts non-error states again once mPause is false.
			setState(3);
			mEngine.resume();
		}
	}

	public void stop() {
		mPause = false;
		stopEngine();
		setState(6);
	}

	private void stopEngine() {
		if (mEngine != null) {
			savePos();
			mEngine.stop();
			mEngine = null;
		}
	}

	// 记录点播的播放位置
	private void savePos() {
		// Radio items have no position to keep, and mEngine must still be set because the position
		// and duration come from it.
		if (mEngine != null && !(getCurPlayData() instanceof RadioData)) {
			PlayPosLog.getInstance().setPos(getCurPlayData(), mEngine.getPlayPos(), mEngine.getWholeTime());
		}
	}

	public boolean isStop() {
		return mEngine == null;
	}

	public boolean isPause() {
		return mPause;
	}

	public int getPlayState() {
		return mPlayState;
	}

	public GeneralBaseData getCurPlayData() {
		return mListData == null ? null : mListData.getCurPlayData();
	}

	// 1电台 2章节 3点播(含下载) 4录音, 没有播放数据时为0
	public int getPlayType() {
		GeneralBaseData cur = getCurPlayData();
		if (cur == null) {
			return 0;
		}
		if (mListData instanceof RecordListData) {
			return TYPE_RECORD;
		}
		if (cur instanceof RadioData) {
			return TYPE_RADIO;
		}
		return cur instanceof ChaptersData ? TYPE_CHAPTER : TYPE_AOD;
	}

	// 当前项的地址, 录音为文件名
	public String getPlayUrl() {
		GeneralBaseData cur = getCurPlayData();
		if (cur == null) {
			return "";
		}
		return mListData instanceof RecordListData ? ((RecordListData) mListData).getCurRecordItemBean().fileName : cur.url;
	}

	public String getPlayTitle() {
		GeneralBaseData cur = getCurPlayData();
		if (cur == null) {
			return "";
		}
		return mListData instanceof RecordListData ? ((RecordListData) mListData).getCurRecordItemBean().fileName : cur.name;
	}

	/**
	 * 定时停止: 到hour:minute(今天已过则为明天)时停止播放; 时间记在stopHour/stopMinute
	 */
	public void setTimerStop(int hour, int minute) {
		PrefUtils.setPrefString(SolteTroApplication.mContext, "stopHour", String.valueOf(hour));
		PrefUtils.setPrefString(SolteTroApplication.mContext, "stopMinute", String.valueOf(minute));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		// The Calendar keeps today's date, so a time already passed, or the current minute, moves
		// to the next day: set at 23:00 for 22:30, the delay is 23.5 hours.
		long delay = c.getTimeInMillis() - System.currentTimeMillis();
		if (delay <= 0) {
			delay += 24 * 3600 * 1000L;
		}
		// Only one timed stop is kept; a new call replaces the pending one.
		mHandler.removeMessages(MSG_TIMER_STOP);
		mHandler.sendEmptyMessageDelayed(MSG_TIMER_STOP, delay);
	}

	public void removeCheckTimerStopMessage() {
		mHandler.removeMessages(MSG_TIMER_STOP);
		PrefUtils.setPrefString(SolteTroApplication.mContext, "stopHour", "");
		PrefUtils.setPrefString(SolteTroApplication.mContext, "stopMinute", "");
	}

	private void setState(int state) {
		// A repeated state is not sent again, so handlers see each change once.
		if (state != mPlayState) {
			mPlayState = state;
			for (Handler h : mHandlers) {
				h.obtainMessage(MSG_PLAY_STATE, 1, state).sendToTarget();
			}
		}
	}

	// 引擎的状态(任意线程); 暂停时只接受错误
	void onEngineState(PlayEngineManager from, int state) {
		// Reaching state 4 shows the attempt worked, so the restart count starts over.
		if (from == mEngine && !(mPause && state >= 0)) {
			if (state == 4) {
				mRestartCount = 0;
			}
			setState(state);
		}
	}

	// 不能继续的错误: 停止并显示错误状态
	void onEngineError(final PlayEngineManager from, final int state) {
		mHandler.post(new Runnable() {
			public void run() {
				if (from == mEngine) {
					stopEngine();
					setState(state);
				}
			}
		});
	}

	// 重新开始当前项(点播从记录的位置继续); 连续多次仍不成功时停止
	void onRestart(final PlayEngineManager from, final boolean decodeError) {
		mHandler.post(new Runnable() {
			public void run() {
				if (from == mEngine) {
					// Each attempt goes through play, which keeps mRestartCount across the call.
					// The fourth request in a row without reaching state 4 stops playback, showing
					// -5 after a decode error and 6 otherwise.
					if (++mRestartCount > MaxRestart) {
						stopEngine();
						setState(decodeError ? -5 : 6);
					} else {
						int count = mRestartCount;
						play(null, -1, null);
						mRestartCount = count;
					}
				}
			}
		});
	}

	// 一项播完: 记录从头播放, 播放列表的下一项, 没有下一项时停止
	void onComplete(final PlayEngineManager from) {
		mHandler.post(new Runnable() {
			public void run() {
				if (from == mEngine) {
					// The position is reset to 0 so the finished item starts from the beginning
					// next time. The engine is stopped directly rather than through stopEngine, so
					// savePos cannot overwrite that 0.
					PlayPosLog.getInstance().setPos(getCurPlayData(), 0, from.getWholeTime());
					mEngine.stop();
					mEngine = null;
					// Moves on to the next index; after the last item the state becomes 6 and
					// mListData keeps its playIndex.
					if (mListData.playIndex + 1 < mListData.mList.size()) {
						play(mListData, mListData.playIndex + 1, null);
					} else {
						setState(6);
					}
				}
			}
		});
	}
}
