/*
 * Holds one microblog post and fills itself from a JSON object or JSON text, keeping raw values
 * plus a few display-ready strings. The Android Context given at construction is used by the
 * parsers and the relative-time formatter to look up localized strings, so it must be set before
 * parsing a post whose source is an anchor tag, or before asking for the relative time.
 * parseWeiboStatus and parseWeiboComment read the same keys and return 1 on success or -1 on
 * failure. parseTopicsStatus reads fewer keys and lets JSON errors reach the caller. The list
 * adapters read the values back through the getters to bind each row.
 */
package com.weibo.android.model;

import InternetRadio.all.R;

import android.content.Context;

import cn.soltetro.utils.LogUtils;

import com.weibo.org.json.JSONException;
import com.weibo.org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

public class Status implements Serializable {

    private String created_at;
    private String id;
    private String idstr;
    private String mid;

    private String text;
    private String source = "";
    private boolean favorited = false;
    private String in_reply_to_screen_name;
    /**
     * Picture URLs start as empty strings rather than null, so when the JSON lacks a key the
     * adapters' empty check hides the matching image view.
     */
    private String originalPic = "";
    private String bMiddlePic = "";
    private String thumbnail_pic = "";


    private long in_reply_to_status_id;
    private long in_reply_to_user_id;
    private  int reposts_count;
    private  int comments_count;
    private User user = null;
    
    /**
     * Nested reposted post. None of the parsers here fill it, so it is set only through
     * setRetweeted_status, and the adapters show the repost block only when it is non-null.
     */
    private Status retweeted_status = null;
    
    /**
     * Transient, so a deserialized Status has a null context until setContext is called again. The
     * source prefix and getCreatedAtDif both depend on it.
     */
    private transient Context mcontext;
    
	public Status getRetweeted_status() {
		return retweeted_status;
	}

	public void setRetweeted_status(Status retweeted_status) {
		this.retweeted_status = retweeted_status;
	}

	public String getIdstr() {
		return idstr;
	}

	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}

	public Status(Context context){
    	this.mcontext = context;
    	
    }
	public void setContext(Context context){
    	this.mcontext = context;
    	
    }
    public String getCreatedAt() {
        return created_at;
    }
    /**
     * Parses created_at with the legacy Date(String) constructor and hands the result to
     * ConvertTime. Any exception, such as an unparseable or null date or a null context, is logged
     * and null is returned, so callers can receive null.
     */
    public String getCreatedAtDif() {
    	String ci = null;
    	try {
    		ci =  ConvertTime(new Date(this.created_at));
		} catch (Exception e) {
			LogUtils.PST(e);
		}
    	
    	return ci;
    }
    
    public void setCreatedAt(String createdAt) {
        this.created_at = createdAt;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    
    public void setmId(String id) {
        this.mid = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public long getInReplyToStatusId() {
        return in_reply_to_status_id;
    }

    public void setInReplyToStatusId(long inReplyToStatusId) {
        this.in_reply_to_status_id = inReplyToStatusId;
    }

    public long getInReplyToUserId() {
        return in_reply_to_user_id;
    }

    public void setInReplyToUserId(long inReplyToUserId) {
        this.in_reply_to_user_id = inReplyToUserId;
    }

    public String getInReplyToScreenName() {
        return in_reply_to_screen_name;
    }

    public void setInReplyToScreenName(String inReplyToScreenName) {
        this.in_reply_to_screen_name = inReplyToScreenName;
    }

    public String getThumbnailPic() {
        return thumbnail_pic;
    }

    public void setThumbnailPic(String thumbnailPic) {
        this.thumbnail_pic = thumbnailPic;
    }
    
    public String getBmiddlePic() {
        return bMiddlePic;
    }

    public String getBmiddlePic(String bmiddlePic) {
    	
        return bMiddlePic;
    }

    
    public String getOriginalPic() {
        return originalPic;
    }

    public String getOriginalPic(String originalPic) {
        
        return this.originalPic;
    }
    
    /**
     * Counts are stored as int and widened to long when read.
     */
    public long getRepostsCount() {
        return reposts_count;
    }

    public void setRepostsCount(int repostsCount) {
        this.reposts_count = repostsCount;
    }
    
    public long getCommentsCount() {
        return comments_count;
    }

    public void setCommentsCount(int commentsCount) {
        this.comments_count = commentsCount;
    }

    /**
     * The four required keys are read first, and getString throws if any is missing. That yields
     * -1 but leaves any fields already assigned in place. Each optional key overwrites its default
     * only when present.
     */
    public int parseWeiboStatus(JSONObject json){
    	int ret = -1;
		try {
	        idstr = json.getString("idstr");
			this.created_at = json.getString("created_at");
	        this.id = json.getString("id");
	        this.text = json.getString("text");
	        if(json.has("source")){
	        	this.source = json.getString("source");
	        	// An anchor-wrapped source is cut down to its inner text and prefixed with a
	        	// localized label. For "<a>Client</a>", the first '>' is at 2 and "</a>" is at 9,
	        	// so substring(3, 9) gives "Client". A null context here throws a
	        	// NullPointerException that the JSONException catch does not handle.
	        	if(source.contains("</a>")){
	        		this.source = this.mcontext.getString(R.string.come_from)  + source.substring(source.indexOf('>')+1,source.indexOf("</a>"));
	        	}
	        }
	        if(json.has("favorited"))
	        	this.favorited = json.getBoolean("favorited");
	        if(json.has("in_reply_to_screen_name"))
	        	this.in_reply_to_screen_name = json.getString("in_reply_to_screen_name");
	        if(json.has("original_pic"))
	        	this.originalPic = json.getString("original_pic");
	        if(json.has("bmiddle_pic"))
	        	this.bMiddlePic = json.getString("bmiddle_pic");
	        if(json.has("thumbnail_pic")){
	        	this.thumbnail_pic = json.getString("thumbnail_pic");
	        }
	       
	        if(json.has("reposts_count"))
	        {
	        	this.reposts_count = json.getInt("reposts_count");
	        }
	        if(json.has("comments_count"))
	        {
	        	this.comments_count = json.getInt("comments_count");
	        }
	        
	        // A present user key always installs a fresh User. A JSON null leaves that User
	        // unparsed, so callers get an empty User rather than null.
	        if(json.has("user"))
	        {
	        	this.user = new User();
	        	if(!json.isNull("user"))
	    			this.user.parseWeiboUser(json.getJSONObject("user"));
	        }
	        
	        ret = 1;
		} catch (JSONException e) {
			LogUtils.PST(e);
			LogUtils.DebugLog("parseWeiboStatus:" + e);
		}
		return ret;
    }

    //string转json
    public int parseWeiboComment(String json){
    	int ret = -1;
		JSONObject jsons;
		try {
			jsons = new JSONObject(json);
	        idstr = jsons.getString("idstr");
			this.created_at = jsons.getString("created_at");
	        this.id = jsons.getString("id");
	        this.text = jsons.getString("text");
	        if(jsons.has("source")){
	        	this.source = jsons.getString("source");
	        	if(source.contains("</a>")){
	        		this.source = this.mcontext.getString(R.string.come_from)  + source.substring(source.indexOf('>')+1,source.indexOf("</a>"));
	        	}
	        }
	        if(jsons.has("favorited"))
	        	this.favorited = jsons.getBoolean("favorited");
	        if(jsons.has("in_reply_to_screen_name"))
	        	this.in_reply_to_screen_name = jsons.getString("in_reply_to_screen_name");
	        if(jsons.has("original_pic"))
	        	this.originalPic = jsons.getString("original_pic");
	        if(jsons.has("bmiddle_pic"))
	        	this.bMiddlePic = jsons.getString("bmiddle_pic");
	        if(jsons.has("thumbnail_pic")){
	        	this.thumbnail_pic = jsons.getString("thumbnail_pic");
	        }
	       
	        if(jsons.has("reposts_count"))
	        {
	        	this.reposts_count = jsons.getInt("reposts_count");
	        }
	        if(jsons.has("comments_count"))
	        {
	        	this.comments_count = jsons.getInt("comments_count");
	        }
	        
	        if(jsons.has("user"))
	        {
	        	this.user = new User();
	        	if(!jsons.isNull("user"))
	    			this.user.parseWeiboUser(jsons.getJSONObject("user"));
	        }
	        
	        ret = 1;
		} catch (JSONException e) {
			LogUtils.PST(e);
			LogUtils.DebugLog("parseWeiboStatus:" + e);
		}
		return ret;
    }


    
    /**
     * Reads only idstr, created_at, id, mid and text, all required. Unlike the other parsers, it
     * rethrows JSONException and never uses the context.
     */
    public void parseTopicsStatus(JSONObject json) throws JSONException {
        this.idstr = json.getString("idstr");
		this.created_at = json.getString("created_at");
        this.id = json.getString("id");
        this.mid = json.getString("mid");	                
        this.text = json.getString("text");
        
    }
    public User getUser(){
    	return user;
    }
    public void setUser(User user){
    	this.user = user;
    }
    
    
    /**
     * Splits the age in milliseconds into whole days, leftover hours and leftover minutes, then
     * reports only the largest non-zero unit followed by a localized suffix. For an age of
     * 90,061,000 ms, day, hour and min are each 1, so the result is "1" plus the day suffix. Ages
     * under a minute, and future dates where every unit is zero or negative, fall through to the
     * time_time string.
     */
    private String ConvertTime(Date reDate){

   	 Date curDate=new Date(System.currentTimeMillis());//获取当前时间
   	 long rlt = (curDate.getTime()-reDate.getTime());
   	 long day = rlt/(24 * 60 * 60 * 1000);
   	 long hour = (rlt % (24 * 60 * 60 * 1000)/(60 * 60 * 1000));
   	 long min = ((rlt % (60 * 60 * 1000))/(60 * 1000));
   	 long sec = (rlt % (60 * 1000)/1000);
   	if(day>0){
   		return day+this.mcontext.getString(R.string.day_front);
   	 }else if (hour > 0) {
   		return hour+this.mcontext.getString(R.string.hour_front); 
   	 } else if (min > 0) {
   		return min+this.mcontext.getString(R.string.min_front); 
   	 } else {
   		return this.mcontext.getString(R.string.time_time); 
   	 } 
   	 

    }   


}
