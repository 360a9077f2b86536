/*
 * On-demand (replay) item. parse lays its own keys over the GeneralBaseData fields, takes url from
 * "play_url" and then logs that url. equals and getKey identify an item by id and url together,
 * which keeps local files, whose id is empty, apart from each other.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

/**
 * 点播(节目回听)数据
 */
public class AodData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;
	public String duration = "";
	public String size = "";
	public String played_time = "";//播出时间
	public String download_url = "";//下载网址
	public String listened_count = "";//收听数
	/**
	 * Keeps this default when the response has no non-empty download_point.
	 */
	public int download_point = 99999;

	@Override
	public void parse(JSONObject jo)
	{
		if (jo != null)
		{
			super.parse(jo);
			type = 1;
			url = JsonUtils.getString(jo, "play_url");
			duration = JsonUtils.getString(jo, "duration");
			size = JsonUtils.getString(jo, "size");
			played_time = JsonUtils.getString(jo, "played_time");
			download_url = JsonUtils.getString(jo, "download_url");
			listened_count = JsonUtils.getString(jo, "listened_count");
			String point = JsonUtils.getString(jo, "download_point");
			if (!TextUtils.isEmpty(point)) {
				download_point = CommUtils.convert2int(point);
			}
		}
		// Runs even for a null object and logs whatever url the item already holds.
		printMe();
	}

	public void printMe()
	{
		LogUtils.DebugLog("printMe " + getClass().getName() + " play_url: " + url);
	}

	//地址是本机文件(下载或录音)
	public boolean isLocalFile()
	{
		return CommUtils.isLocalFile(url);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof AodData) {
			AodData d = (AodData) o;
			// Both fields must match, so a local file and a server item with the same url differ
			// by their id.
			return url.equals(d.url) && id.equals(d.id);
		}
		return false;
	}

	@Override
	public String getKey()
	{
		// Local files have no id, so the url is part of the key: "aod_5_http://..." or "aod__/sdcard/a.mp3".
		return "aod_" + id + "_" + url;
	}
}
