/*
 * Carries the three string parameters of a third-party login; all start empty.
 */
package cn.soltetro.protocol;

/**
 * 第三方登录的参数: 平台(sina_weibo / qq)、access token、第三方用户id
 */
public class UpLoginByThirdPartyData {
	public String tpf = "";
	public String ats = "";
	public String uid = "";
}
