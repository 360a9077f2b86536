/*
 * Holds one Weibo user as a Serializable value so it can be passed in Intent extras.
 * parseWeiboUser fills the Weibo fields from an API JSON object, while the DJ fields (fromDJ,
 * ownerID, raiseType, currentProgramme) are only ever set by callers through setters. Every string
 * field starts as an empty string rather than null.
 */
package com.weibo.android.model;

import com.weibo.org.json.JSONException;
import com.weibo.org.json.JSONObject;

import java.io.Serializable;

/**
 * 新浪微博用户(parseWeiboUser解析API返回的user)。从主播详情打开主播微博时, 同一对象还带着主播的
 * 信息: 微博uid, 主播id(OwnerID), 名字, 头像, 赞的类型, 当前节目; fromDJ为0时名字取自主播, -1时取自微博昵称。
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uid = "";
	private String screen_name = "";
	private String name = "";
	private String profile_image_url = "";
	private String avatar_large = "";
	private boolean verified = false;
	private int fromDJ = 0;
	private String ownerID = "";
	private String raiseType = "";
	private String currentProgramme = "";

	/**
	 * idstr and screen_name are read with getString, so a reply missing either ends parsing with
	 * JSONException; uid is assigned first and keeps its new value if screen_name is the missing
	 * one. name falls back to screen_name and avatar_large to profile_image_url, so a reply that
	 * lacks them still yields a usable display name and large avatar.
	 */
	public void parseWeiboUser(JSONObject json) throws JSONException {
		uid = json.getString("idstr");
		screen_name = json.getString("screen_name");
		name = json.optString("name", screen_name);
		profile_image_url = json.optString("profile_image_url");
		avatar_large = json.optString("avatar_large", profile_image_url);
		verified = json.optBoolean("verified");
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getScreenName() {
		return screen_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfileImageUrl() {
		return profile_image_url;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}

	public boolean isVerified() {
		return verified;
	}

	public int getFromDJ() {
		return fromDJ;
	}

	public void setFromDJ(int fromDJ) {
		this.fromDJ = fromDJ;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public String getRaiseType() {
		return raiseType;
	}

	public void setRaiseType(String raiseType) {
		this.raiseType = raiseType;
	}

	public String getCurrentProgramme() {
		return currentProgramme;
	}

	public void setCurrentProgramme(String currentProgramme) {
		this.currentProgramme = currentProgramme;
	}
}
