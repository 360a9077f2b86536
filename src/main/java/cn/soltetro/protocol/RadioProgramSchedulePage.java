/*
 * Requests a station's program schedule with the action getRadioProgramSchedule. It passes a null
 * URL and an UpRadioProgramSchedulePageData whose getUploadString supplies the request parameters.
 * Each element of the reply array becomes a ProgramData held in mData, and results are reported
 * with message codes 340 to 342.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 电台节目单页
 * 
 *
 */
public class RadioProgramSchedulePage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 340;
	public static final int MSG_WHAT_FAIL = 341;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 342;
	public ArrayList<ProgramData>  mData;

	//参数为节目单请求数据
	public RadioProgramSchedulePage(UpRadioProgramSchedulePageData param,Handler h,BaseFragmentActivity a)
	{
		super(null, param,h,a);
		// Keeps a list already assigned, and otherwise starts with an empty one.
		if (null == mData)
		{
			mData = new ArrayList<ProgramData>();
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
		return "getRadioProgramSchedule";
	}
	

	//要求实现各自的上传数据 p格式的参数
	// 参数为节目单请求数据
	public String getExtParam(Object param)
	{
		// A null parameter sends no extra parameters.
		if (param != null) {
			return ((UpRadioProgramSchedulePageData) param).getUploadString();
		}

		return "";
	}
	
	//解析 
	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		ArrayList<ProgramData> res = null;
		if (null != jsonArray)
		{			
			// A missing array leaves the result null rather than empty.
			res = new ArrayList<ProgramData>();
			// Each element is an object, and one ProgramData is built per element in response
			// order.
			for (int i = 0; i < jsonArray.length(); i++)
			{
				ProgramData data = new ProgramData();
				res.add(data);
				data.parse(jsonArray.optJSONObject(i));	
			}
		}	
		return res;
	}
	
	
	// 设置内部数据
	void setData(Object data)
	{
		mData = (ArrayList<ProgramData>)data;
	}
	
	
	
}
