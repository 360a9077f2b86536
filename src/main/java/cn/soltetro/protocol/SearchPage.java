/*
 * Runs getSearchResult with an UploadSearchData parameter. Each result object becomes the data
 * class that Action.createData picks for its type, and entries for which it returns null are
 * dropped. The page has no url or parameter at construction. Results are not file-cached, are
 * reported with codes 300 to 302, and the parsed list ends in mData.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索: 参数为UploadSearchData, 结果为一页电台/节目/DJ/专辑(按各项的type建数据)
 */
public class SearchPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 300;
	public static final int MSG_WHAT_FAIL = 301;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 302;
	public ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();

	public SearchPage(Handler h, BaseFragmentActivity a)
	{
		super(null, null, h, a);
	}

	public boolean supportCacheFile()
	{
		return false;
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
		return "getSearchResult";
	}

	public String getExtParam(Object param)
	{
		UploadSearchData d = (UploadSearchData) param;
		// offset and limit are plain ints and are not encoded; the defaults end the string with
		// &offset=0&limit=10.
		return "searchtype=" + CommUtils.ToEncoder(d.searchtype) + "&kwd=" + CommUtils.ToEncoder(d.kwd)
				+ "&offset=" + d.offset + "&limit=" + d.limit;
	}

	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		ArrayList<GeneralBaseData> res = null;
		// A null array gives null; an array holding only unknown types gives an empty list.
		if (null != jsonArray)
		{
			res = new ArrayList<GeneralBaseData>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jo = jsonArray.optJSONObject(i);
				// Non-object entries are skipped. A missing type key reads as 0 through optInt and
				// goes to createData as 0.
				GeneralBaseData data = jo == null ? null : Action.createData(jo.optInt("type"));
				if (null != data)
				{
					data.parse(jo);
					res.add(data);
				}
			}
		}
		return res;
	}

	void setData(Object data)
	{
		mData = (ArrayList<GeneralBaseData>) data;
	}
}
