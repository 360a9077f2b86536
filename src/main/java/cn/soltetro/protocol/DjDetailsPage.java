/*
 * Requests getDjDetails for one DJ id and parses each result object into a DjDetailsPageData. The
 * page reports cache support, so every successful response is saved and a network failure is
 * answered from the saved copy. Its constructor never asks to load the cache, so mData starts
 * empty.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * DJ详情页: DJ、微博帐号、主持的节目与往期点播
 */
public class DjDetailsPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 240;
	public static final int MSG_WHAT_FAIL = 241;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 242;
	/**
	 * The constructor creates the empty list.
	 */
	public ArrayList<DjDetailsPageData> mData;

	// url is the item's own (play) address from the "URL" extra, not a service address, so the
	// request always goes to the server setting. id is the item's id.
	public DjDetailsPage(String url, String id, Handler h, BaseFragmentActivity a)
	{
		super(null, id, h, a);
		if (null == mData)
		{
			mData = new ArrayList<DjDetailsPageData>();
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
		return "getDjDetails";
	}

	public String getExtParam(Object param)
	{
		// Unencoded id, so id 3 gives "dji=3"; this string also names the cache file.
		return "dji=" + param;
	}

	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		// Stays null on a failed reply, which gives MSG_WHAT_FAIL and leaves mData unchanged.
		ArrayList<DjDetailsPageData> res = null;
		if (null != jsonArray)
		{
			res = new ArrayList<DjDetailsPageData>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				DjDetailsPageData data = new DjDetailsPageData();
				data.parse(jsonArray.optJSONObject(i));
				res.add(data);
			}
		}
		return res;
	}

	@SuppressWarnings("unchecked")
	void setData(Object data)
	{
		mData = (ArrayList<DjDetailsPageData>) data;
	}
}
