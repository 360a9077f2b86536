/*
 * Parses the home page reply: a title object, the slide array of focus images and the content
 * array of category station lists. The lists are only appended to and are never cleared.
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
 * 直播页接口(首页)返回数据
 * 
 *
 */
public class RecommendPageData implements Serializable{

	public RecommendPageTitle title;
	public ArrayList<Slide> slideList; //焦点图		
	public ArrayList<Content> contentList; //分类电台列表
	
	
	private static final long serialVersionUID = 1L;
	
    public RecommendPageData()
    {
    	title = new RecommendPageTitle();
    	slideList = new ArrayList<Slide>();
    	contentList = new ArrayList<Content>();
    }
	
    public void parse(JSONObject jo)
    {
    	if (null != jo)
    	{
        	JSONArray jsonArray ;
        	try {
        		// All three parts share one try block, so a JSONException in the title or slide
        		// parsing skips the content list.
        		title.parse(JsonUtils.getJSONObject(jo, "title"));
        		
        		//焦点图
        		jsonArray = JsonUtils.getJSONArray(jo, "slide");
        		if (null != jsonArray && jsonArray.length() > 0) {
        			for (int i = 0; i < jsonArray.length(); i++) {
        				Slide item = new Slide();
        				// Items are added before parsing, so one whose parse throws stays in the
        				// list partly filled.
        				slideList.add(item);
        				item.parse((JSONObject) jsonArray.get(i));
        			}
        		}
        		
        		//主页解析
        		jsonArray = JsonUtils.getJSONArray(jo, "content");
        		if (null != jsonArray && jsonArray.length() > 0) {
        			for (int i = 0; i < jsonArray.length(); i++) {
        				Content item = new Content();
        				contentList.add(item);
        				item.parse((JSONObject) jsonArray.get(i));
        			}
        		}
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
