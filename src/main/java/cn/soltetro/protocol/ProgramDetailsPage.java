/*
 * Requests getProgramDetails for one item id and parses every object of the returned array into a
 * ProgramDetailsPageData, which setData keeps in mData. Results may be file-cached because
 * supportCacheFile is true, and they are reported with codes 260 to 262.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 节目详情页: 节目、电台、DJ与节目的点播
 */
public class ProgramDetailsPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 260;
	public static final int MSG_WHAT_FAIL = 261;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 262;
	// No initializer: one would run after super() and drop the data loaded from the cache.
	public ArrayList<ProgramDetailsPageData> mData;

	// url is the item's own (play) address from the "URL" extra, not a service address, so the
	// request always goes to the server setting. id is the item's id.
	public ProgramDetailsPage(String url, String id, Handler h, BaseFragmentActivity a, boolean loadCache)
	{
		super(null, id, h, a, loadCache);
		if (null == mData)
		{
			mData = new ArrayList<ProgramDetailsPageData>();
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
		return "getProgramDetails";
	}

	public String getExtParam(Object param)
	{
		// The id is appended without ToEncoder, so "42" gives "pgi=42".
		return "pgi=" + param;
	}

	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		ArrayList<ProgramDetailsPageData> res = null;
		// A null array gives a null result; an empty array gives an empty list.
		if (null != jsonArray)
		{
			res = new ArrayList<ProgramDetailsPageData>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				ProgramDetailsPageData data = new ProgramDetailsPageData();
				// Every slot yields one item, even when optJSONObject returns null for a
				// non-object entry, so the list length always equals the array length.
				data.parse(jsonArray.optJSONObject(i));
				res.add(data);
			}
		}
		return res;
	}

	@SuppressWarnings("unchecked")
	void setData(Object data)
	{
		mData = (ArrayList<ProgramDetailsPageData>) data;
	}
}
