/*
 * Keeps one shared list of recommendation tabs, fetched from the configured list URL with the
 * action getRecommendPageList. Each parsed RecommendPageItem owns its own page object, mPage.
 * setInstance(null) and delAllHandler detach handlers from those pages as well as from the list.
 * setInstance(null) also releases activities before it drops the shared instance.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.ConfigUrlData;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 首页(推荐页)
 * 
 *
 */
public class RecommendPageList extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 290;
	public static final int MSG_WHAT_FAIL = 291;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 292;
	public static final String UI_STYLE_WEB_VIEW = "web_view";
	public static final String UI_STYLE_SQUARE_GRID = "square_grid";
	public static final String UI_STYLE_RICH_LIST = "rich_list";
	public static final String UI_STYLE_METRO_STREAM = "metro_stream";
	public ArrayList<RecommendPageItem> mList;
	private static RecommendPageList gInstance = null;
	
	/**
	 * Creates the shared list on first use, with an empty item list.
	 */
	public static RecommendPageList getInstance(){
		if (gInstance == null) {
			LogUtils.DebugLog("RecommendPageList gInstance is null.");
			gInstance = new RecommendPageList();
		}
		return gInstance;
	}
	
	public static void setInstance(RecommendPageList list){
		if (list == null) {
			// Before the shared list is dropped, every item page and the list itself release their
			// handlers, and the list releases its activities. Passing a non-null list simply
			// replaces the old one without this cleanup.
			if (gInstance != null) {
				for (int i = 0; i < gInstance.mList.size(); i++) {
					gInstance.mList.get(i).mPage.delAllHandler();
				}
				gInstance.delAllHandler();
				gInstance.delAllActivity();
			}
		}
		gInstance = list;
	}
	
	public int getSize(){
		return mList.size();
	}
	
	public ArrayList<RecommendPageItem> getList(){
		return mList;
	}
	
	public RecommendPageItem getItem(int index){
		if (index < mList.size()) {
			return mList.get(index);
		}
		// An index past the end yields a new, unstored item that carries that index, instead of
		// throwing.
		return new RecommendPageItem(index);
	}	

	public RecommendPageList()
	{
		// The URL comes from ConfigUrlData, the parameter is empty, and no handler or activity is
		// attached.
		super(ConfigUrlData.getInstance().getM_recommend_page_list(), "", null, null, true);
		if (null == mList)
		{
			mList = new ArrayList<RecommendPageItem>();
		}
	}
	
	@Override
	public void delAllHandler(){
		super.delAllHandler();
		// Acts on the shared instance, which need not be this object, and releases both the
		// handlers and the activities of each item page.
		if (gInstance != null) {
			for (int i = 0; i < gInstance.mList.size(); i++) {
				gInstance.mList.get(i).mPage.delAllHandler();
				gInstance.mList.get(i).mPage.delAllActivity();
			}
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
		return "getRecommendPageList";
	}
	

	//要求实现各自的上传数据 p格式的参数
	// 自定义的数据类型
	public String getExtParam(Object param)
	{
		// The parameter is passed through unchanged as the request parameter text.
		return (String)param;
	}
	
	//解析 
	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		ArrayList<RecommendPageItem> res = null;
		if (null != jsonArray)
		{			
			res = new ArrayList<RecommendPageItem>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				// Each item receives its position in the reply.
				RecommendPageItem data = new RecommendPageItem(i);
				res.add(data);
				data.parse(jsonArray.optJSONObject(i));	
			}
		}	
		return res;
	}
	
	
	//setData的实现
	// 自定义的数据类型
	void setData(Object data)
	{
		mList = (ArrayList<RecommendPageItem>)data;
	}
	
	
}
