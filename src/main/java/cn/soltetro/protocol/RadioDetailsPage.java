/*
 * Requests a station's details with the action getRadioDetails and parses the reply into a list of
 * RadioDetailsPageData. Results are reported with message codes 270 to 272. getCurProgram and
 * getProgramList read only the first element of that list.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 电台详情页
 * 
 *
 */
public class RadioDetailsPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 270;
	public static final int MSG_WHAT_FAIL = 271;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 272;
	public ArrayList<RadioDetailsPageData> mData = null;

	//参数为电台的id
	public RadioDetailsPage(String url,String param,Handler h,BaseFragmentActivity a)
	{
		super(url, param,h,a);
		// Starts with an empty list so the accessors below can call size before any data is set.
		if (null == mData)
		{
			mData = new ArrayList<RadioDetailsPageData>();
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
	
	// 设置http请求的Action
	public String getActionName()
	{
		return "getRadioDetails";
	}
	

	//要求实现各自的上传数据 p格式的参数
	// 参数为电台的id
	public String getExtParam(Object param)
	{
		// The station id is sent as chi. Id 42 gives "chi=42", and a null parameter gives
		// "chi=null".
		return "chi=" + param;
	}
	
	//解析 
	public Object parserJson(byte[] response)
	{
		// Each top-level element is an object handed to RadioDetailsPageData.parse. A null
		// array yields a null result.
		JSONArray jsonArray = getJsonArray(response);
		ArrayList<RadioDetailsPageData> res = null;
		if (null != jsonArray)
		{			
			res = new ArrayList<RadioDetailsPageData>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				RadioDetailsPageData data = new RadioDetailsPageData();
				res.add(data);
				data.parse(jsonArray.optJSONObject(i));	
			}
		}	
		return res;
	}
	
	
	//setData的实现
	// 设置内部数据
	void setData(Object data)
	{
		// Replaces the whole list with the parsed result.
		mData = (ArrayList<RadioDetailsPageData>)data;
	}
	
	public ProgramData getCurProgram()
	{
		ProgramData d = null;
		// With no data the result is null.
		if (mData.size() > 0)
		{
			d = mData.get(0).getCurProgram();
		}
		return d;
	}
	
	public ArrayList<ProgramData> getProgramList()
	{
		// Returns the first entry's program list itself, not a copy. When there is no data it
		// returns a new empty list.
		ArrayList<ProgramData> list = new ArrayList<ProgramData>();
		if (mData.size() > 0)
		{
			list = mData.get(0).program;
		}
		return list;
	}
}
