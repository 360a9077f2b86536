/*
 * Base for upload requests with no cache. Each subclass passes its own success code, from which
 * the other message codes are derived.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

/**
 * 上传类协议页的基类: 服务器返回成功(errcode 100000)时发送ok消息, 否则发送ok+1
 */
abstract class UpBasePage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	private final int mMsgWhatOk;

	UpBasePage(Object param, Handler h, BaseFragmentActivity a, int msgWhatOk)
	{
		super(null, param, h, a);
		mMsgWhatOk = msgWhatOk;
	}

	public boolean supportCacheFile()
	{
		return false;
	}

	public int getMsgWhatOk()
	{
		return mMsgWhatOk;
	}

	public int getMsgWhatError()
	{
		// For upUserPhotoPage's 390 this gives 391, and getMsgWhatDataNotChange gives 392.
		return mMsgWhatOk + 1;
	}

	public int getMsgWhatDataNotChange()
	{
		return mMsgWhatOk + 2;
	}

	public Object parserJson(byte[] response)
	{
		// The raw array is returned but setData ignores it, so callers learn only the outcome from
		// the message code.
		return getJsonArray(response);
	}

	void setData(Object data)
	{
	}
}
