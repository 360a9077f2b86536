/*
 * Sends upUserInfo with the six profile fields of an UploadUserInfoData, each passed through
 * ToEncoder. UpBasePage derives the unchanged code 322 from 320.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;

/**
 * 修改用户资料, 参数为UploadUserInfoData; 成功320, 失败321
 */
public class UpUserInfoPage extends UpBasePage {

	private static final long serialVersionUID = 1L;

	public UpUserInfoPage(Handler h, BaseFragmentActivity a)
	{
		super(null, h, a, 320);
	}

	public String getActionName()
	{
		return "upUserInfo";
	}

	public String getExtParam(Object param)
	{
		UploadUserInfoData d = (UploadUserInfoData) param;
		// param must be an UploadUserInfoData, since it is cast before use.
		return "unk=" + CommUtils.ToEncoder(d.unk) + "&usx=" + CommUtils.ToEncoder(d.usx) + "&ubd="
				+ CommUtils.ToEncoder(d.ubd) + "&uir=" + CommUtils.ToEncoder(d.uir) + "&uit="
				+ CommUtils.ToEncoder(d.uit) + "&uop=" + CommUtils.ToEncoder(d.uop);
	}
}
