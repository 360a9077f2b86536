/*
 * BaseProtocolPage subclass set up for the accessAd action. It uses no cache file, has its own
 * message codes and builds its query from UploadAccessAdData. The response is parsed as a JSON
 * array, and setData ignores it.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;

/**
 * 广告统计上报(accessAd), 参数为UploadAccessAdData
 */
public class AccessAdProtocol extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 460;
	public static final int MSG_WHAT_FAIL = 461;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 462;

	public AccessAdProtocol(String url, Handler h, BaseFragmentActivity a) {
		super(url, null, h, a);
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
		return "accessAd";
	}

	public String getExtParam(Object param) {
		// param must be an UploadAccessAdData, or the cast throws ClassCastException.
		UploadAccessAdData d = (UploadAccessAdData) param;
		// String fields are URL-encoded through ToEncoder; aot is appended unchanged.
		return "rtp=" + CommUtils.ToEncoder(d.rtp) + "&aid=" + CommUtils.ToEncoder(d.aid) + "&aot=" + d.aot + "&rid="
				+ CommUtils.ToEncoder(d.rid) + "&add=" + CommUtils.ToEncoder(d.add);
	}

	public Object parserJson(byte[] response) {
		return getJsonArray(response);
	}

	void setData(Object data) {
	}
}
