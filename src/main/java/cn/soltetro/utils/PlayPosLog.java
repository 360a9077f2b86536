/*
 * Remembers, per item key, the last playback position and the total length in milliseconds. The
 * whole map is loaded from playPos.dat on first use and the file is rewritten on every setPos. The
 * public methods lock the singleton, which also guards the lazily created map.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import cn.soltetro.protocol.GeneralBaseData;

import java.util.HashMap;

/**
 * 点播的播放位置记录: 每项(按getKey)保存播放位置与总时长(毫秒), 存在playPos.dat
 */
public class PlayPosLog {
	private static PlayPosLog gInstance = null;
	private HashMap<String, int[]> mPos = null;

	public static synchronized PlayPosLog getInstance() {
		if (gInstance == null) {
			gInstance = new PlayPosLog();
		}
		return gInstance;
	}

	private String getSavePath() {
		return SolteTroApplication.gFilePath + "playPos.dat";
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, int[]> getPos() {
		if (mPos == null) {
			Object data = ObjectUtils.loadObjectData(getSavePath());
			// Anything that is not a HashMap, such as a missing or unreadable file, starts an
			// empty map.
			mPos = data instanceof HashMap ? (HashMap<String, int[]>) data : new HashMap<String, int[]>();
		}
		return mPos;
	}

	private int[] get(GeneralBaseData data) {
		return data == null || data.getKey() == null ? null : getPos().get(data.getKey());
	}

	// 记录的播放位置(秒), 没有记录时为0
	public synchronized int getPosTime(GeneralBaseData data) {
		int[] p = get(data);
		return p == null ? 0 : p[0] / 1000;
	}

	// 继续播放的位置(占总长的比例), 没有记录时为0
	public synchronized double getPosRate(GeneralBaseData data) {
		int[] p = get(data);
		// Position 30000 of 120000 gives 0.25; a position at or past the end gives 0, so playback
		// starts over.
		return p == null || p[1] <= 0 || p[0] >= p[1] ? 0 : (double) p[0] / p[1];
	}

	public synchronized void setPos(GeneralBaseData data, int pos, int wholeTime) {
		if (data != null && data.getKey() != null && wholeTime > 0) {
			getPos().put(data.getKey(), new int[] { pos, wholeTime });
			ObjectUtils.saveObjectData(mPos, getSavePath());
		}
	}
}
