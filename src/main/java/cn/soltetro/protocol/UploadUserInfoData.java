/*
 * Carries six profile strings that start empty and are sent encoded by UpUserInfoPage.
 */
package cn.soltetro.protocol;

/**
 * 修改用户资料的参数: 昵称、性别、生日、兴趣、行业、职业
 */
public class UploadUserInfoData {
	public String unk = "";
	public String usx = "";
	public String ubd = "";
	public String uir = "";
	public String uit = "";
	public String uop = "";
}
