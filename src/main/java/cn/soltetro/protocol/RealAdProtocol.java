/*
 * Calls getRealAd with the slot id sent as loc, and keeps only the first object of the result as a
 * RealAdData. setData then starts a cached download of the ad picture into the app cache folder,
 * reporting to the same handler as the request. Results are never file-cached and use codes 450 to
 * 452.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.SolteTroApplication;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.NetUtils;

import org.json.JSONArray;

/**
 * 实时广告(getRealAd, 参数为广告位id)。取到后先下载广告图片, 图片在了就给handler发 what 1, 然后发 MSG_WHAT_OK
 */
public class RealAdProtocol extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 450;
	public static final int MSG_WHAT_FAIL = 451;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 452;
	/**
	 * Kept here because setData needs the handler for the picture download. It is transient, so it
	 * is not serialized with the page.
	 */
	private transient Handler mHandler;
	private RealAdData mData = null;

	public RealAdProtocol(String url, Handler h, BaseFragmentActivity a) {
		super(url, null, h, a);
		mHandler = h;
	}

	public RealAdData getRealAdData() {
		return mData;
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
		return "getRealAd";
	}

	public String getExtParam(Object param) {
		return "loc=" + CommUtils.ToEncoder((String) param);
	}

	public Object parserJson(byte[] response) {
		JSONArray array = getJsonArray(response);
		// An empty array is treated like a failed parse, giving null.
		if (array == null || array.length() == 0) {
			return null;
		}
		RealAdData d = new RealAdData();
		d.parse(array.optJSONObject(0));
		return d;
	}

	void setData(Object data) {
		mData = (RealAdData) data;
		// With an empty ad_pic nothing is downloaded and the handler gets no picture message.
		if (!TextUtils.isEmpty(mData.ad_pic)) {
			NetUtils.getHttpDataUseCache(mData.ad_pic, SolteTroApplication.gFilePath + "cache/"
					+ FileUtils.convertFilenameFromUrl(mData.ad_pic), mHandler);
		}
	}
}
