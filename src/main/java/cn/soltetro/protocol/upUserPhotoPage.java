/*
 * Sends upUserPhoto with the three UpUserPhotoData strings, each encoded. The constructor passes
 * the data as the request parameter and 390 as the success code.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;

/**
 * 上传头像, 参数为UpUserPhotoData; 成功390, 失败391
 */
public class upUserPhotoPage extends UpBasePage {

	private static final long serialVersionUID = 1L;

	public upUserPhotoPage(UpUserPhotoData param, Handler h, BaseFragmentActivity a)
	{
		super(param, h, a, 390);
	}

	public String getActionName()
	{
		return "upUserPhoto";
	}

	public String getExtParam(Object param)
	{
		UpUserPhotoData d = (UpUserPhotoData) param;
		return "phc=" + CommUtils.ToEncoder(d.phc) + "&phe=" + CommUtils.ToEncoder(d.phe) + "&phd="
				+ CommUtils.ToEncoder(d.phd);
	}
}
