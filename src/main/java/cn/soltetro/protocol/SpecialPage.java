/*
 * Fetches getSpecialList with no extra parameters and reads only the first object of the result
 * array: its is_show string and its special array, each entry becoming a SpecialData. Results are
 * file-cachable and reported with codes 2801 to 2803. The constructor always asks for cache
 * loading and creates an empty SpecialPageData only if mData is still null after super().
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专场页: 专场入口是否显示(isShow为"on"时显示)与专场列表
 */
public class SpecialPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 2801;
	public static final int MSG_WHAT_FAIL = 2802;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 2803;
	public SpecialPageData mData;

	public SpecialPage(String url, Object param, Handler h, BaseFragmentActivity a)
	{
		super(url, param, h, a, true);
		if (null == mData)
		{
			mData = new SpecialPageData();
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
		return "getSpecialList";
	}

	public String getExtParam(Object param)
	{
		return "";
	}

	// 结果: [{"is_show":"on", "special":[专场...]}]
	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		SpecialPageData res = null;
		// A null or empty array gives null; objects after the first are ignored.
		if (null != jsonArray && jsonArray.length() > 0)
		{
			res = new SpecialPageData();
			JSONObject jo = jsonArray.optJSONObject(0);
			res.isShow = JsonUtils.getString(jo, "is_show");
			JSONArray list = JsonUtils.getJSONArray(jo, "special");
			// A missing special array leaves the list empty but still returns a result with isShow
			// set.
			for (int i = 0; null != list && i < list.length(); i++)
			{
				SpecialData item = new SpecialData();
				item.parse(list.optJSONObject(i));
				res.specilList.add(item);
			}
		}
		return res;
	}

	void setData(Object data)
	{
		mData = (SpecialPageData) data;
	}

	/**
	 * Result holder. specilList starts empty, so a response without special still gives an empty
	 * list rather than null.
	 */
	public static class SpecialPageData implements Serializable {

		private static final long serialVersionUID = 1L;
		public String isShow = "";
		public ArrayList<SpecialData> specilList = new ArrayList<SpecialData>();
	}
}
