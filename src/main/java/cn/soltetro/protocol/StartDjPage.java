/*
 * Fetches getStarDjList with no extra parameters and wraps every object of the returned array as a
 * Content in a RecommendPageData, the same holder type recommend pages use. Cache loading is
 * always requested and results are file-cachable. The message codes 2801 to 2803 are the same
 * values SpecialPage uses.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import org.json.JSONArray;

/**
 * 明星DJ页: 结果数组的每项是一个内容块(DJ名字、性别、图片与点击动作)
 */
public class StartDjPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 2801;
	public static final int MSG_WHAT_FAIL = 2802;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 2803;
	public RecommendPageData mData;

	public StartDjPage(String url, Object param, Handler h, BaseFragmentActivity a)
	{
		super(url, param, h, a, true);
		if (null == mData)
		{
			mData = new RecommendPageData();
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
		return "getStarDjList";
	}

	public String getExtParam(Object param)
	{
		return "";
	}

	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		RecommendPageData res = null;
		// A null array gives null; an empty array gives an empty holder.
		if (null != jsonArray)
		{
			res = new RecommendPageData();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				Content item = new Content();
				item.parse(jsonArray.optJSONObject(i));
				res.contentList.add(item);
			}
		}
		return res;
	}

	void setData(Object data)
	{
		mData = (RecommendPageData) data;
	}
}
