/*
 * Sends upUserPassword with the old and new passwords of an UploadUserPasswordData as opw and npw.
 * UpBasePage derives the unchanged code 402 from 400.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;

/**
 * 修改密码, 参数为UploadUserPasswordData; 成功400, 失败(如旧密码错误)401
 */
public class UpUserPasswordPage extends UpBasePage {

	private static final long serialVersionUID = 1L;

	public UpUserPasswordPage(Handler h, BaseFragmentActivity a)
	{
		super(null, h, a, 400);
	}

	public String getActionName()
	{
		return "upUserPassword";
	}

	public String getExtParam(Object param)
	{
		UploadUserPasswordData d = (UploadUserPasswordData) param;
		return "opw=" + CommUtils.ToEncoder(d.opw) + "&npw=" + CommUtils.ToEncoder(d.npw);
	}
}
