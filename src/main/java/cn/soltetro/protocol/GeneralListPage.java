/*
 * Fetches one level of a category tree. The action name is the url given to the constructor and
 * the parameter is the category id, sent as id. parserJson turns the returned array into
 * CategoryData (type 5) and RadioData (type 2) items and drops everything else. setData stores
 * that list in mData, and getRadioListByShowAll filters such a list for display. Results are not
 * file-cached and are reported with codes 250 to 252.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用列表页(分类树与分类下的列表): url为接口名(根分类为配置中的category_root, 分类项的url为其列表的接口名),
 * 参数为分类id。结果中按type解析: 5分类, 2电台。
 */
public class GeneralListPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 250;
	public static final int MSG_WHAT_FAIL = 251;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 252;
	public ArrayList<GeneralBaseData> mData;

	public GeneralListPage(String url, Object param, Handler h, BaseFragmentActivity a, boolean loadCache)
	{
		super(url, param, h, a, loadCache);
		// The null check keeps any list the super constructor may already have set through
		// setData. A field initializer would run after super() and replace it.
		if (null == mData)
		{
			mData = new ArrayList<GeneralBaseData>();
		}
	}

	/**
	 * showAll为false时去掉不可用(enable为false)的电台, 其他项保留; 返回新的列表
	 */
	public static ArrayList<GeneralBaseData> getRadioListByShowAll(ArrayList<GeneralBaseData> list, boolean showAll)
	{
		// Returns a new list and leaves the input unchanged, though the items are shared, not
		// copied. With showAll false, [category, enabled radio, disabled radio] becomes [category,
		// enabled radio].
		ArrayList<GeneralBaseData> res = new ArrayList<GeneralBaseData>();
		for (GeneralBaseData d : list)
		{
			if (showAll || !(d instanceof RadioData) || ((RadioData) d).enable)
			{
				res.add(d);
			}
		}
		return res;
	}

	public boolean supportCacheFile()
	{
		return false;
	}

	public int getMsgWhatOk()
	{
		return MSG_WHAT_OK;
	}

	public int getMsgWhatError()
	{
		return MSG_WHAT_FAIL;
	}

	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	public String getActionName()
	{
		return mUrl;
	}

	public String getExtParam(Object param)
	{
		// param must be a String category id, since it is cast before encoding.
		return "id=" + CommUtils.ToEncoder((String) param);
	}

	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		// A null array makes the whole result null rather than an empty list.
		if (null == jsonArray)
		{
			return null;
		}
		ArrayList<GeneralBaseData> res = new ArrayList<GeneralBaseData>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject jo = jsonArray.optJSONObject(i);
			GeneralBaseData d = null;
			// A non-object entry reads as type 0 and is skipped, as is every type other than 5 or
			// 2. For [{type:5},{type:7},{type:2}] the result holds a CategoryData followed by a
			// RadioData.
			int type = jo == null ? 0 : jo.optInt("type");
			if (type == 5)
			{
				d = new CategoryData();
			}
			else if (type == 2)
			{
				d = new RadioData();
			}
			if (d != null)
			{
				d.parse(jo);
				res.add(d);
			}
		}
		return res;
	}

	@SuppressWarnings("unchecked")
	void setData(Object data)
	{
		mData = (ArrayList<GeneralBaseData>) data;
	}
}
