/*
 * Requests getUserInfo with no extra parameters and parses every object of the result into a
 * UserInfoData, storing the list in mData. Results are not file-cached and use codes 310 to 312.
 * UserLoginByThirdPartyPage reuses this parser and mData with its own action and codes.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 当前登录用户的信息(用户名在公共参数uname中)
 */
public class UserInfoPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 310;
	public static final int MSG_WHAT_FAIL = 311;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 312;
	public ArrayList<UserInfoData> mData = new ArrayList<UserInfoData>();

	public UserInfoPage(Object param, Handler h, BaseFragmentActivity a)
	{
		super(null, param, h, a);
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
		return "getUserInfo";
	}

	public String getExtParam(Object param)
	{
		return "";
	}

	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		ArrayList<UserInfoData> res = null;
		// A null array gives null; an empty array gives an empty list.
		if (null != jsonArray)
		{
			res = new ArrayList<UserInfoData>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				UserInfoData data = new UserInfoData();
				data.parse(jsonArray.optJSONObject(i));
				res.add(data);
			}
		}
		return res;
	}

	void setData(Object data)
	{
		mData = (ArrayList<UserInfoData>) data;
	}
}
