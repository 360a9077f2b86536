/*
 * Requests getAudioAd with the rtp and rid of an UpAudioAdData and returns every result object as
 * an AudioAdData. It never caches. So the page always starts with an empty list, a network failure
 * always ends in MSG_WHAT_FAIL, and MSG_WHAT_DATA_NOT_CHANGE is never sent.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 回铃音广告列表(getAudioAd), 参数为UpAudioAdData
 */
public class AudioAd extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 200;
	public static final int MSG_WHAT_FAIL = 201;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 202;
	/**
	 * The initializer can stay here: with caching off, super() sets no data that it would
	 * overwrite.
	 */
	public ArrayList<AudioAdData> mData = new ArrayList<AudioAdData>();

	public AudioAd(String url, Object param, Handler h, BaseFragmentActivity a, boolean loadCache) {
		super(url, param, h, a, loadCache);
	}

	public boolean supportCacheFile() {
		return false;
	}

	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	public String getActionName() {
		return "getAudioAd";
	}

	public String getExtParam(Object param) {
		UpAudioAdData d = (UpAudioAdData) param;
		// Both values are URL-encoded, so rtp 1 and rid 7 give "rtp=1&rid=7". A param of any other
		// type fails the cast.
		return "rtp=" + CommUtils.ToEncoder(d.rtp) + "&rid=" + CommUtils.ToEncoder(d.rid);
	}

	public Object parserJson(byte[] response) {
		JSONArray array = getJsonArray(response);
		if (array == null) {
			// Returning null here is what makes the request count as failed.
			return null;
		}
		ArrayList<AudioAdData> list = new ArrayList<AudioAdData>();
		for (int i = 0; i < array.length(); i++) {
			AudioAdData d = new AudioAdData();
			d.parse(array.optJSONObject(i));
			list.add(d);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	void setData(Object data) {
		mData = (ArrayList<AudioAdData>) data;
	}
}
