/*
 * Parses a program detail response. The top-level object feeds ProgramData, and the nested radio
 * object, the dj array and the aod array are parsed into this object's own fields. The program
 * name and the joined DJ names are then copied onto the audio-on-demand list.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入节目详情页请求数据
 * 
 *
 */
public class ProgramDetailsPageData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public ProgramData program;
	public RadioData radio;
	public ArrayList<DjData> dj;
	public AodListData mData;
	public String djName;//dj名字
	
	public ProgramDetailsPageData()
	{
		program = new ProgramData();
		radio = new RadioData();
		dj = new ArrayList<DjData>();
		 mData = new AodListData();
		 djName = "";
	}
	
	//用JSON数据来填充表项数据
	public void parse(JSONObject jo)
	{
		if (null != jo)
		{
			// program parses the same object, so it also fills its own dj list and radio copy
			// separately from the ones here.
			program.parse(jo);
			radio.parse(JsonUtils.getJSONObject(jo, "radio"));
			
			JSONArray jsonArray;
			try {
				jsonArray = JsonUtils.getJSONArray(jo, "dj");
				if (null != jsonArray && jsonArray.length() > 0)
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						DjData item = new DjData();
						dj.add(item);
						item.parse((JSONObject) jsonArray.get(i));
						// Each name is prefixed with a space, so DJs A and B give " A B".
						djName +=" " + item.name;
					}
				}		    
				
				jsonArray = JsonUtils.getJSONArray(jo, "aod");
				if (null != jsonArray && jsonArray.length() > 0)
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						AodData item = new AodData();
						
						// Items are added before parsing, so one whose parse throws stays in the
						// list partly filled.
						mData.mList.add(item);
						item.parse((JSONObject) jsonArray.get(i));
					}
				}
				// A JSONException from either array skips these two assignments, and the aod array
				// is skipped too when the dj loop throws.
				mData.programName = program.name;
				mData.djName = djName;
				
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
		
		printMe();
	}
	
	private void printMe()
    {
		LogUtils.DebugLog("printMe " + getClass().getName());
    }
}
