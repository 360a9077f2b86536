/*
 * Reuses UserInfoPage's parsing and mData, but sends userLoginByThirdParty with the platform,
 * token and third-party uid, and reports with 1330 to 1332 instead of 310 to 312.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;

/**
 * 第三方(新浪微博, QQ)登录, 参数为UpLoginByThirdPartyData; 返回该帐号的用户信息
 */
public class UserLoginByThirdPartyPage extends UserInfoPage {

	private static final long serialVersionUID = 1L;

	public UserLoginByThirdPartyPage(Object param, Handler h, BaseFragmentActivity a)
	{
		super(param, h, a);
	}

	public int getMsgWhatOk()
	{
		return 1330;
	}

	public int getMsgWhatError()
	{
		return 1331;
	}

	public int getMsgWhatDataNotChange()
	{
		return 1332;
	}

	public String getActionName()
	{
		return "userLoginByThirdParty";
	}

	public String getExtParam(Object param)
	{
		UpLoginByThirdPartyData d = (UpLoginByThirdPartyData) param;
		// All three values are encoded; param must be an UpLoginByThirdPartyData.
		return "tpf=" + CommUtils.ToEncoder(d.tpf) + "&ats=" + CommUtils.ToEncoder(d.ats) + "&uid="
				+ CommUtils.ToEncoder(d.uid);
	}
}
