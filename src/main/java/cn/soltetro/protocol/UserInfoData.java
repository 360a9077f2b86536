/*
 * Holds one user's profile. parse copies each string field from the JSON key of the same name and
 * hands the first_qqzone object to the prebuilt FirstQQData. Every field is a string, including
 * rank and available_points, so callers convert numbers themselves.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户信息(getUserInfo 与第三方登录返回)
 */
public class UserInfoData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String register_name = "";
	/**
	 * The field and its JSON key are both spelled resister_password. Renaming only one of them
	 * would stop the value being read.
	 */
	public String resister_password = "";
	public String nickname = "";
	public String sex = "";// male / female
	public String birthday = "";
	public String email = "";
	public String mobilephone = "";
	public String industry = "";
	public String occupation = "";
	public String interest = "";
	public String photo = "";
	public String rank = "";
	public String available_points = "";
	// 第三方登录
	public String first_login = "";
	public String friend_ids = "";
	public String sina_weibo_token = "";
	public String sina_weibo_id = "";
	public String first_weibo_text = "";
	public String first_weibo_pic = "";
	public FirstQQData qqData = new FirstQQData();

	public void parse(JSONObject jo)
	{
		register_name = JsonUtils.getString(jo, "register_name");
		resister_password = JsonUtils.getString(jo, "resister_password");
		nickname = JsonUtils.getString(jo, "nickname");
		sex = JsonUtils.getString(jo, "sex");
		birthday = JsonUtils.getString(jo, "birthday");
		email = JsonUtils.getString(jo, "email");
		mobilephone = JsonUtils.getString(jo, "mobilephone");
		industry = JsonUtils.getString(jo, "industry");
		occupation = JsonUtils.getString(jo, "occupation");
		interest = JsonUtils.getString(jo, "interest");
		photo = JsonUtils.getString(jo, "photo");
		rank = JsonUtils.getString(jo, "rank");
		available_points = JsonUtils.getString(jo, "available_points");
		first_login = JsonUtils.getString(jo, "first_login");
		friend_ids = JsonUtils.getString(jo, "friend_ids");
		sina_weibo_token = JsonUtils.getString(jo, "sina_weibo_token");
		sina_weibo_id = JsonUtils.getString(jo, "sina_weibo_id");
		first_weibo_text = JsonUtils.getString(jo, "first_weibo_text");
		first_weibo_pic = JsonUtils.getString(jo, "first_weibo_pic");
		// qqData is never replaced, only parsed in place, so references held to it stay valid
		// across parse calls.
		qqData.parse(JsonUtils.getJSONObject(jo, "first_qqzone"));
	}
}
