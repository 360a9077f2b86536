/*
 * Requests getChapterDetails for one chapter id and parses each result object into a
 * ChapterDetailsPageData wrapping the chapter. Responses are cached on file, so with loadCache the
 * constructor fills mData from the last saved response. Each later successful request replaces
 * mData from the worker thread before the handlers are messaged.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 章节详情页: 章节与所属专辑
 */
public class ChapterDetailsPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 370;
	public static final int MSG_WHAT_FAIL = 371;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 372;
	// No initializer: one would run after super() and drop the data loaded from the cache.
	public ArrayList<ChapterDetailsPageData> mData;

	// url is the item's own (play) address from the "URL" extra, not a service address, so the
	// request always goes to the server setting. id is the item's id.
	public ChapterDetailsPage(String url, String id, Handler h, BaseFragmentActivity a, boolean loadCache)
	{
		super(null, id, h, a, loadCache);
		if (null == mData)
		{
			mData = new ArrayList<ChapterDetailsPageData>();
		}
	}

	public boolean supportCacheFile()
	{
		return true;
	}

	public int getMsgWhatOk()
	{
		return MSG_WHAT_OK;
	}

	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	public int getMsgWhatError()
	{
		return MSG_WHAT_FAIL;
	}

	public String getActionName()
	{
		return "getChapterDetails";
	}

	public String getExtParam(Object param)
	{
		// The raw id, for example 8 giving "cpi=8", also decides the cache file name.
		return "cpi=" + param;
	}

	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		// Stays null when getJsonArray fails, which makes startRequest send MSG_WHAT_FAIL and
		// leaves mData as it was. An empty array gives an empty list and Ok.
		ArrayList<ChapterDetailsPageData> res = null;
		if (null != jsonArray)
		{
			res = new ArrayList<ChapterDetailsPageData>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				ChapterDetailsPageData data = new ChapterDetailsPageData();
				data.parse(jsonArray.optJSONObject(i));
				res.add(data);
			}
		}
		return res;
	}

	@SuppressWarnings("unchecked")
	void setData(Object data)
	{
		mData = (ArrayList<ChapterDetailsPageData>) data;
	}
}
