/*
 * Requests the home recommendation page with the action getRecommendPage. The integer index is
 * passed as a string and sent as index=<n>. Only the first object of the reply array is parsed
 * into RecommendPageData.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import org.json.JSONArray;

/**
 * 首页(推荐页)
 * 
 *
 */
public class RecommendPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 280;
	public static final int MSG_WHAT_FAIL = 281;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 282;
	public RecommendPageData mData;

	public RecommendPage(String url,int param,Handler h,BaseFragmentActivity a)
	{
		super(url, Integer.toString(param),h,a,true);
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
	
	// 设置http请求的Action
	public String getActionName()
	{
		return "getRecommendPage";
	}
	

	//要求实现各自的上传数据 p格式的参数
	// 自定义的数据类型
	public String getExtParam(Object param)
	{
		if (null != param)
		{
			// For example, index 2 gives "index=2".
			return "index=" + (String)param;
		}
		return "";
	}
	
	//解析 
	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		RecommendPageData res = null;
		if (null != jsonArray)
		{			
			// Both an empty array and a missing array give null.
			if (null != jsonArray && jsonArray.length() > 0)
			{
				res = new RecommendPageData();
				res.parse(jsonArray.optJSONObject(0));	
			}
		}	
		return res;
	}
	
	
	//setData的实现
	// 自定义的数据类型
	void setData(Object data)
	{
		mData = (RecommendPageData)data;
	}
	
	
}
