/*
 * Requests getAodDetails for one on-demand id and parses every result object into an
 * AodDetailsPageData holding the item, its program, its radio and the DJ names. Responses are
 * cached on file, so a loadCache constructor hands back the last saved list at once. Later
 * successful requests replace mData from the worker thread before any handler is messaged.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 点播详情页: 点播、所属节目与电台
 */
public class AodDetailsPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 210;
	public static final int MSG_WHAT_FAIL = 211;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 212;
	// No initializer: one would run after super() and drop the data loaded from the cache.
	public ArrayList<AodDetailsPageData> mData;

	// url is the item's own (play) address from the "URL" extra, not a service address, so the
	// request always goes to the server setting. id is the item's id.
	public AodDetailsPage(String url, String id, Handler h, BaseFragmentActivity a, boolean loadCache)
	{
		super(null, id, h, a, loadCache);
		if (null == mData)
		{
			mData = new ArrayList<AodDetailsPageData>();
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
		return "getAodDetails";
	}

	public String getExtParam(Object param)
	{
		// The id goes in unencoded, so id 5 gives "aoi=5". This string also decides the cache file
		// name.
		return "aoi=" + param;
	}

	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		// Stays null when getJsonArray fails. Then startRequest sends MSG_WHAT_FAIL, and a cache
		// load in the constructor keeps the empty list. An empty result array gives an empty list,
		// which counts as success.
		ArrayList<AodDetailsPageData> res = null;
		if (null != jsonArray)
		{
			res = new ArrayList<AodDetailsPageData>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				AodDetailsPageData data = new AodDetailsPageData();
				data.parse(jsonArray.optJSONObject(i));
				res.add(data);
			}
		}
		return res;
	}

	@SuppressWarnings("unchecked")
	void setData(Object data)
	{
		mData = (ArrayList<AodDetailsPageData>) data;
	}
}
