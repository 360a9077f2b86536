/*
 * Fetches the server's preset avatar list with getDefaultUserPhotos and parses each result object
 * into a UserPhotosData. It uses no cache, and getExtParam returns an empty string, so the query
 * holds only the common parameters.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 系统预定义头像列表
 */
public class DefaultUserPhotosPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 380;
	public static final int MSG_WHAT_FAIL = 381;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 382;
	public ArrayList<UserPhotosData> mData = new ArrayList<UserPhotosData>();

	public DefaultUserPhotosPage(Handler h, BaseFragmentActivity a)
	{
		// There is no url or parameter; the request depends only on the action name.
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
		return "getDefaultUserPhotos";
	}

	public String getExtParam(Object param)
	{
		return "";
	}

	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		// Stays null when the reply fails the errcode check, which ends the request in
		// MSG_WHAT_FAIL.
		ArrayList<UserPhotosData> res = null;
		if (null != jsonArray)
		{
			res = new ArrayList<UserPhotosData>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				UserPhotosData data = new UserPhotosData();
				data.parse(jsonArray.optJSONObject(i));
				res.add(data);
			}
		}
		return res;
	}

	void setData(Object data)
	{
		mData = (ArrayList<UserPhotosData>) data;
	}
}
