/*
 * Holds one program's schedule entry parsed from JSON. parse fills the base fields, the start and
 * end times, the weekly play slots, the DJs, the owning station and the audio-on-demand data. It
 * then rewrites introduction so that a weekday schedule built by getAllProgram is appended to it.
 * getNextProgramPlayTimeData and isCurProgram read play_time, start_time and end_time against the
 * device clock, so their answers depend on values that parse has filled. The parsed lists are only
 * appended to and are never cleared.
 */
package cn.soltetro.protocol;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目单
 * 
 *
 */
public class ProgramData extends GeneralBaseData {

	public String start_time;   //节目开始时间
	public String end_time;   //节目结束时间
	public String played_time;   //本期过往播出的时间点
	public String comment_count;   //当前节目互动消息数
	/**
	 * Each entry carries a week index, 0 for Sunday through 6 for Saturday, plus start and end
	 * strings of the form hours:minutes. Both getAllProgram and the next-slot search read this
	 * list.
	 */
	public ArrayList<ProgramPlayTimeData> play_time;  //节目播出时间
	public ArrayList<DjData> dj;  //电台当前节目DJ信息
	public AodListData aodListData;
	public RadioData radio; //节目所属电台信息
	
	private static final long serialVersionUID = 2L;
	
    public ProgramData()
    {
    	 // Empty strings rather than null let isCurProgram and the string building in parse run
    	 // before any data has arrived.
    	 start_time = "";
    	 end_time = "";
    	 played_time = "";
    	 comment_count = "";
    	 
    	 play_time = new ArrayList<ProgramPlayTimeData>();
    	 dj = new ArrayList<DjData>();    	 
    	 aodListData = new AodListData();
    	 radio = new RadioData();
    }
	
    public void parse(JSONObject jo)
    {
    	if (null != jo)
    	{
    		super.parse(jo);    		
        	// Set after super.parse so that it wins over any value the base parser assigned.
        	type = 3; //设置类型
        	
        	start_time = JsonUtils.getString(jo, "start_time");
        	end_time = JsonUtils.getString(jo, "end_time");
        	comment_count = JsonUtils.getString(jo, "comment_count");
        	
        	//解析电台信息
        	radio.parse(JsonUtils.getJSONObject(jo, "radio"));
        	
        	JSONArray jsonArray ;
        	try {
        		//解析节目播出时间
        		jsonArray = JsonUtils.getJSONArray(jo, "play_time");
        		if (null != jsonArray && jsonArray.length() > 0) {
        			for (int i = 0; i < jsonArray.length(); i++) {
        				ProgramPlayTimeData item = new ProgramPlayTimeData();
        				// Each item is added before it is parsed. A JSONException ends the loop
        				// and is dropped, and the entries already added are kept.
        				play_time.add(item);
        				item.parse((JSONObject) jsonArray.get(i));
        			}
        		}
        	} catch (JSONException e) {
        	}
        	
        	try {
        		//解析电台当前节目DJ信息
        		jsonArray = JsonUtils.getJSONArray(jo, "dj");
        		if (null != jsonArray && jsonArray.length() > 0) {
        			for (int i = 0; i < jsonArray.length(); i++) {
        				DjData item = new DjData();
        				dj.add(item);
        				item.parse((JSONObject) jsonArray.get(i));
        			}
        		}
        	} catch (JSONException e) {
        	}
        	
        	//成员数据-aod
        	aodListData.parse(jo);///获取电台单个Aod数据
    		
    		//介绍+节目单
    		StringBuffer sb = new StringBuffer();           
            // introduction here is the value super.parse left. Eight spaces indent it, then the
            // localized play-times label follows, and then the schedule lines when getAllProgram
            // returns any text.
            sb.append("        "+introduction);	//缩进
            sb.append("\n" + SolteTroApplication.mContext.getString(R.string.play_times));
            String str = getAllProgram();
            if (!TextUtils.isEmpty(str))
            {
                sb.append("\n");
                sb.append(str);
            }                                
            introduction = sb.toString();                   
    	}
    	
    	// Logs even when jo is null.
    	printMe();
    }
    
    //将LIST内的节目单信息转化为字符串
    public String getAllProgram()
    {
    	StringBuffer sb = new StringBuffer();
    	Context c = SolteTroApplication.mContext;
		// Fallback names, indexed 0 for Sunday. They are replaced by string resources when an
		// application context is available.
		String[] week = {"周日","周一","周二","周三","周四","周五","周六",};
		if(c!=null){
			week[0] = c.getString(R.string.week_00);
			week[1] = c.getString(R.string.week_01);
			week[2] = c.getString(R.string.week_02);
			week[3] = c.getString(R.string.week_03);
			week[4] = c.getString(R.string.week_04);
			week[5] = c.getString(R.string.week_05);
			week[6] = c.getString(R.string.week_06);
		}
		
    	for (int i=0; i<play_time.size(); i++)
    	{
    		ProgramPlayTimeData d = play_time.get(i);
    		// Entries whose week index is 7 or more are left out of the text.
    		if(d.week < week.length){
    			sb.append(week[d.week]);
    			sb.append(" ");
    			// Each slot yields one line, for example 周一 08:00-09:00.
    			sb.append(d.start_time);
    			sb.append("-");
    			sb.append(d.end_time);
    			sb.append("\n");
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * 功    能：找出当前时间下节目的下一个时间段
     * @return
     */
    public ProgramPlayTimeData getNextProgramPlayTimeData()
    {
    	ProgramPlayTimeData d = null;
    	Calendar cal = Calendar.getInstance();
    	int curWeek = cal.get(Calendar.DAY_OF_WEEK);
    	// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
    	// matches the 0-based index in play_time. For example, Wednesday's 4 becomes 3.
    	curWeek--; //转为从0开始（周日为0）
    	// checkProgram returns only the first slot listed for that day, so a later slot on the
    	// same day is not considered here.
    	d = checkProgram(curWeek, play_time);
        if (null != d)
        {
        	//判断当前时间是否在该时间段开始之前
        	int h1 = cal.get(Calendar.HOUR_OF_DAY); //时
        	int m1 = cal.get(Calendar.MINUTE); //分
        	String[] v = d.start_time.split(":");
        	if (v.length == 2)
        	{
        		int h2 = CommUtils.convert2int(v[0]);
        		int m2 = CommUtils.convert2int(v[1]);
        		// Times are compared as minutes since midnight. At 09:30 with a slot starting at
        		// 10:00, 570 < 600, so today's slot is returned.
        		if ((h1 * 60 + m1) < (h2 * 60 + m2))
        		{
        			return d;
        		}
        		// Today's slot has already begun, so the search starts from tomorrow.
        		curWeek++; //到后面的天去找
        	}
        }
        //寻找往后7天之内的节目时间段
        for (int i=curWeek; i<=(curWeek+7); i++)
        {
        	d = checkProgram(i%7, play_time);
            if (null != d)
            {
            	return d;
            }
        }
        //节目单出错时，直接将节目单时间写入
        if (null == d)
        {
        	d = new ProgramPlayTimeData();
        	d.start_time = start_time;
        	d.end_time = end_time;
        }
        return d;
    }
    
    //搜索一个星期内的某一天的节目
    private ProgramPlayTimeData checkProgram(int curWeek, ArrayList<ProgramPlayTimeData> dataList)
    {
    	ProgramPlayTimeData d = null;
    	for (int j=0; j<dataList.size(); j++)
    	{
    		if (dataList.get(j).week == curWeek)
    		{
    			return dataList.get(j);
    		}
    	}
        return d;
    }

    //返回时间戳
    private String getTimestamp()
    {
    	// Formats the current device time as 24-hour HH:mm, the same shape as the schedule strings
    	// compared in isCurProgram.
    	SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        return df.format(date);    		
    }
    
    /**
     * 是否是当前播放的节目
     * @return
     */
    public boolean isCurProgram()
    {
    	boolean ret = false;
    	String end = end_time;
    	String curTime = getTimestamp();
    	// The strings are compared character by character, which orders times correctly only for
    	// zero-padded HH:mm values. An end earlier than the start means the program crosses
    	// midnight. For example, start 23:00 and end 01:00 turns end into 25:00, so 23:30 falls
    	// inside. At 00:30 the time is still before the original 01:00, so the method returns true
    	// early.
    	if (end_time.compareTo(start_time) < 0)
    	{
    		String[] v = end.split(":");
    		if (v.length == 2)
        	{
        		int h = CommUtils.convert2int(v[0]);
        		h += 24;
        		end = Integer.toString(h) + ":" + v[1];
        	}
    		// 过了零点、尚未结束
    		if (curTime.compareTo(end_time) < 0)
    			return true;
    	}
    	// Normal case: the program is on air when start <= now < end, so a program whose end
    	// equals now counts as finished.
    	if (curTime.compareTo(start_time) >= 0 && curTime.compareTo(end) < 0)
    	{
    		return true;
    	}
    	return ret;
    }
    
    /**
     * Returns null, so this object supplies no key.
     */
    @Override
    public String getKey() {
    	return null;
    }
    
    private void printMe()
    {
		LogUtils.DebugLog("printMe " + getClass().getName());

    	LogUtils.DebugLog("printMe type: " + type);
    	LogUtils.DebugLog("printMe start_time: " + start_time);
    	LogUtils.DebugLog("printMe end_time: " + end_time);
    }
}
