/*
 * Parses one radio station. After the base fields it sets type 2 and takes the stream URL from
 * play_url. It then reads the bit rate, the FM frequency and the enable flag, and fills
 * playUrlList from play_list. equals treats two stations as the same when both url and id match.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电台信息数据(非节目列表用)
 * 
 *
 */
public class RadioData extends GeneralBaseData {

	public String code_rate;
	public String fm_frequency;
	public boolean enable ;//是否可用
	public ArrayList<PlayUrlData> playUrlList;
	
	private static final long serialVersionUID = 2L;
	
    public RadioData()
    {
    	 code_rate = "";
    	 fm_frequency = "";
    	 enable = true;
    	 playUrlList = new ArrayList<PlayUrlData>();
    }
	
    public void parse(JSONObject jo)
    {
    	if (null != jo)
    	{
    		super.parse(jo);    		
        	type = 2; //设置类型
        	
        	url = JsonUtils.getString(jo, "play_url");
        	code_rate = JsonUtils.getString(jo, "code_rate");
        	fm_frequency = JsonUtils.getString(jo, "fm_frequency");
        	// enable stays true unless this value equals "false", ignoring case. A missing, empty
        	// or any other value keeps the station enabled.
        	String enableString = JsonUtils.getString(jo, "enable");
        	if (!TextUtils.isEmpty(enableString)){
        		if (enableString.equalsIgnoreCase("false")){
        			enable = false;
        		}
        	}
        	//解析播放地址列表
        	JSONArray jsonArray = null;
        	try
        	{
        		jsonArray = JsonUtils.getJSONArray(jo, "play_list");
        		if (null != jsonArray && jsonArray.length() > 0)
        		{
        			for (int i = 0; i < jsonArray.length(); i++)
        			{
        				PlayUrlData item = new PlayUrlData();
        				// Each entry is parsed before it is added. An entry that throws is not
        				// kept, and the rest of the list is skipped.
        				item.parse((JSONObject)jsonArray.get(i));
        				playUrlList.add(item);
        			}
        		}
        	} catch (JSONException e)
        	{
        		LogUtils.PST(e);
        	}
    	}
    	
    	printMe();
    }
    
    public boolean equals(Object o)
    {
    	boolean ret = false;
    	// Any other type, including null, gives false.
    	if (o instanceof RadioData)
		{
			RadioData d = (RadioData)o;
			// Both url and id must be equal, and url is compared first.
			if(url.equals(d.url)&&id.equals(d.id))
			{
				ret = true;
			}else{
				ret = false;
			}
		}
		LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
    	return ret;
    }
    
    private void printMe()
    {
		LogUtils.DebugLog("printMe " + getClass().getName());

    	LogUtils.DebugLog("printMe play_url: " + url);
    	LogUtils.DebugLog("printMe code_rate: " + code_rate);
    	LogUtils.DebugLog("printMe fm_frequency: " + fm_frequency);	
    	LogUtils.DebugLog("printMe enable: " + enable);
    }
    
    @Override
    public String getKey() {
    	return null;
    }
    
}
