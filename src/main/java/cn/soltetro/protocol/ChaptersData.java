/*
 * Holds one audio chapter read from a server JSON object. parse fills the string fields, the
 * nested album and the list of play URLs, then logs a summary through printMe. Two chapters are
 * equal when both url and id match, and getKey joins the album id and chapter id into one key
 * string.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaptersData extends GeneralBaseData {
	private static final long serialVersionUID = 2L;
	public String duration = "";
	public String size = "";
	public String download_url = "";//下载网址
	public String listened_count = "";//收听数
	public String comment_list = "";// 评论列表
	public String played_time = "";//已收听节目的时间
	/**
	 * Sentinel 99999 is kept when the JSON has no download_point, and parse sets it back to that
	 * value in that case.
	 */
	public int download_point = 99999;
	public String comment_count = "0";//评论数
	public AlbumData album = new AlbumData();
	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();
	@Override
	public void parse(JSONObject jo)
	{
		if (jo != null)
		{
			super.parse(jo);
			// Placed after super.parse so that 7 is the type value that remains.
			type = 7;
			duration = JsonUtils.getString(jo, "duration");
			size = JsonUtils.getString(jo, "size");
			url = JsonUtils.getString(jo, "play_url");
			download_url = JsonUtils.getString(jo, "download_url");
			listened_count = JsonUtils.getString(jo, "listened_count");
			comment_list = JsonUtils.getString(jo, "comment_list");
			played_time = JsonUtils.getString(jo, "played_time");
			album.parse(JsonUtils.getJSONObject(jo, "album"));
			comment_count = JsonUtils.getString(jo, "comment_count");
			// A missing or empty count falls back to "0", the same as the field default.
			if(TextUtils.isEmpty(comment_count)) {
				comment_count = "0";
			}
			// For example, a download_point of "30" becomes 30 through CommUtils.convert2int, and
			// an empty value restores 99999.
			String point = JsonUtils.getString(jo, "download_point");
			if(!TextUtils.isEmpty(point)) {
				download_point = CommUtils.convert2int(point);
			} else {
				download_point = 99999;
			}

			// Entries are appended to playUrlList. A JSONException is logged, and the fields above
			// and any entries already added are kept.
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "play_list");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); ++i) {
						PlayUrlData item = new PlayUrlData();
						item.parse((JSONObject) jsonArray.get(i));
						playUrlList.add(item);
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
		// Runs even when jo is null, so the unchanged defaults are logged.
		printMe();
	}
	@Override
	public boolean equals(Object tmp) {
		boolean startFlag = false;
		if(tmp instanceof ChaptersData) {
			ChaptersData ad = (ChaptersData)tmp;
			// Only url and id are compared. album and the other fields play no part.
			startFlag = (this.url.equals(ad.url) && this.id.equals(ad.id));
		} else {
			LogUtils.DebugLog(this.getClass().getName()+".equals() "+startFlag);
		}
		return startFlag;
	}

	public void printMe() 
	{
		LogUtils.DebugLog("printMe "+this.getClass().getName());
		LogUtils.DebugLog("printMe duration: "+ duration);
		LogUtils.DebugLog("printMe size: "+ size);
		LogUtils.DebugLog("printMe play_url: "+ url);
		LogUtils.DebugLog("printMe download_url: "+ download_url);
		LogUtils.DebugLog("printMe listened_count: "+ listened_count);
		LogUtils.DebugLog("printMe comment_list: "+ comment_list);
	}
	@Override
	public String getKey()
	{
		// For album id "12" and chapter id "5" this gives "album_12_chapter_5".
		return new StringBuilder().append("album_")
				.append(album.id)
				.append("_chapter_")
				.append(this.id).toString();
	}
}
