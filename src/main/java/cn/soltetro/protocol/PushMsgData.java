/*
 * Parses a push notification and decides whether it may be shown. parse reads the message fields
 * and turns a relative show_time into an absolute start time. It also stores the carousel interval
 * in the PushSetting preferences, which getPushDuration reads back. isValid compares start_time
 * and end_time with the current time in milliseconds, and equals matches messages by pushId alone.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.content.SharedPreferences;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 推送消息数据
 * 
 *
 */
public class PushMsgData extends GeneralBaseData {
	public String package_name;//	false	string	APP包名
	public String activity_name;//	false	string	APP处理类目
	public String logo_url; // Push LOGO图片URL地址
	public int pushId;
	public long start_time; // 开始显示时间
	public long end_time; // 终止显示时间
	public int logoId; // Push LOGO ID
	/**
	 * In seconds. It starts at 4 × 3600 = 14400 and is overwritten both by parse and by
	 * getPushDuration.
	 */
	private int interval_time; // Push消息间隔时间（单位：秒）
	public ArrayList<Action> actionList; // 动作列表
	
	private static final long serialVersionUID = 1L;
	
    public PushMsgData()
    {
    	package_name = ""; //APP包名
    	activity_name = ""; //APP处理类目
    	logo_url = "";// Push LOGO图片URL地址
    	pushId = 0;
    	start_time = 0;
    	end_time = 0;
    	logoId = 0;
    	interval_time = 4 * 3600; //默认为4小时
    	actionList = new ArrayList<Action>();
    }
    
    /**
     * Reads the stored interval, defaulting to 14400 seconds when none has been saved. Without an
     * application context it returns the field unchanged.
     */
    public int getPushDuration()
    {
    	if (null != SolteTroApplication.mContext)
		{
			SharedPreferences settings = SolteTroApplication.mContext.getSharedPreferences("PushSetting", Context.MODE_PRIVATE);
			interval_time = settings.getInt("PushIntervalTime", (4 * 3600));
			LogUtils.DebugLog("PushMsgManager getPushDuration " + interval_time);
		}
    	
    	return interval_time;
    }
	
    public void parse(JSONObject jo)
    {
    	if (null != jo)
    	{
    		/*
    		title	no	string	消息标题
    		subtitle	no	string	消息内容
    		start_time	no	timestamp	开始显示时间
    		end_time	no	timestamp	终止显示时间
    		logo	no	int	Push小图标ID
    		interval_time	no	int	轮播间隔(单位:秒)*/
    		pushId = JsonUtils.getInt(jo, "id");
    		name = JsonUtils.getString(jo, "title");
        	intro = JsonUtils.getString(jo, "subtitle");
        	
        	start_time = JsonUtils.getLong(jo, "start_time");
        	end_time = JsonUtils.getLong(jo, "end_time");
        	logoId = JsonUtils.getInt(jo, "logo");
        	interval_time = JsonUtils.getInt(jo, "interval_time");
        	logo_url = JsonUtils.getString(jo, "logo_url");
        	package_name = JsonUtils.getString(jo, "package_name");
        	activity_name = JsonUtils.getString(jo, "activity_name");
        	
        	// A delay in seconds, applied only when start_time is 0. For example, show_time 60
        	// sets the start 60000 ms after now.
        	long show_time = JsonUtils.getLong(jo, "show_time") ; // >0 时相对show_time 秒后显示 
        	
        	LogUtils.DebugLog("Push show_time: " + show_time);
        	if (0 == start_time && show_time > 0)
        	{
        		start_time = System.currentTimeMillis() + show_time * 1000;
        	}
        	
        	// The parsed interval replaces the saved one, so later getPushDuration calls return
        	// it. commit writes synchronously.
        	if (null != SolteTroApplication.mContext)
    		{
    			SharedPreferences settings = SolteTroApplication.mContext.getSharedPreferences("PushSetting", Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = settings.edit();        		
        		editor.putInt("PushIntervalTime", interval_time);
        		editor.commit();
    		}
        	//解析动作
        	JsonUtils.parseActionArray(actionList, jo);
    	}
        	    
    	printMe();
    }
    
    public boolean equals(Object o)
    {
    	// Only pushId decides equality.
    	PushMsgData d = (PushMsgData)o;
    	LogUtils.DebugLog("PushMsgData.equals " + pushId + " pushId: " + d.pushId);
    	return (pushId == d.pushId);
    }
    
    //判断资源是否有效
    public boolean isValid()
    {
    	boolean ret = false;
    	long curTime = System.currentTimeMillis();
    	LogUtils.DebugLog("PushMsgDataisValid curTime: " + curTime
    			+ " start_time: " + start_time 
    			+ " end_time: " + end_time);
    	// A message is valid only while now is before end_time, so end_time 0 is never valid.
    	// start_time does not need to have passed for the result to be true.
    	if (curTime < end_time)
    	{
    		if (curTime > start_time)
    		{
    			// Once the start has passed it is cleared to 0, which changes the stored start
    			// time.
    			start_time = 0; //不进行判断
    		}
    		ret = true;
    	}
    	LogUtils.DebugLog("PushMsgDataisValid ret " + ret);
    	return ret;
    }
    
	private void printMe() {
		LogUtils.DebugLog("Push printMe " + getClass().getName());

		LogUtils.DebugLog("Push printMe pushId: " + pushId);
		LogUtils.DebugLog("Push printMe title: " + name);
		LogUtils.DebugLog("Push printMe subtitle: " + intro);

		LogUtils.DebugLog("Push printMe start_time: " + start_time);
		LogUtils.DebugLog("Push printMe end_time: " + end_time);
		LogUtils.DebugLog("Push printMe logo: " + logoId);
		LogUtils.DebugLog("Push printMe interval_time: " + interval_time);	

    }
    
	@Override
	public String getKey() {
		return null;
	}
}
