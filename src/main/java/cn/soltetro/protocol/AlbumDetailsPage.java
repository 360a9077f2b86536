/*
 * Requests getAlbumDetails for one album id and turns the first result object into an
 * AlbumChaptersListData. The album comes from its "album" object, and each entry of "chapters"
 * becomes one ChaptersData. Responses are cached on file, so the constructor may already fill
 * mData from the last saved response. Every later successful request replaces mData through
 * setData on the worker thread before the handlers are told.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.CommUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑详情页: 专辑与它的章节(作为章节播放列表)
 */
public class AlbumDetailsPage extends BaseProtocolPage {

	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 390;
	public static final int MSG_WHAT_FAIL = 391;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 392;
	// No initializer: one would run after super() and drop the data loaded from the cache.
	public AlbumChaptersListData mData;

	// url is the album's own address, not a service address; id is the album's id.
	public AlbumDetailsPage(String url, String id, Handler h, BaseFragmentActivity a, boolean loadCache)
	{
		super(null, id, h, a, loadCache);
		if (null == mData)
		{
			mData = new AlbumChaptersListData();
		}
	}

	public boolean supportCacheFile()
	{
		return true;
	}

	public int getMsgWhatOk()
	{
		return MSG_WHAT_OK;
	}

	public int getMsgWhatDataNotChange()
	{
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	public int getMsgWhatError()
	{
		return MSG_WHAT_FAIL;
	}

	public String getActionName()
	{
		return "getAlbumDetails";
	}

	public String getExtParam(Object param)
	{
		// The id is URL-encoded before it goes into the query, so id 12 gives "ali=12". A param
		// that is not a String fails the cast.
		return "ali=" + CommUtils.ToEncoder((String) param);
	}

	public Object parserJson(byte[] response)
	{
		JSONArray jsonArray = getJsonArray(response);
		// Only the first element is read. A failed errcode, a missing result or an empty array all
		// return null, which startRequest reports as MSG_WHAT_FAIL.
		JSONObject jo = jsonArray == null ? null : jsonArray.optJSONObject(0);
		if (null == jo)
		{
			return null;
		}
		AlbumChaptersListData res = new AlbumChaptersListData();
		res.album.parse(jo.optJSONObject("album"));
		JSONArray chapters = jo.optJSONArray("chapters");
		// A missing "chapters" array leaves the album with an empty list. Otherwise every entry
		// adds one item, so list positions match array positions.
		for (int i = 0; chapters != null && i < chapters.length(); i++)
		{
			ChaptersData d = new ChaptersData();
			d.parse(chapters.optJSONObject(i));
			res.mList.add(d);
		}
		return res;
	}

	void setData(Object data)
	{
		mData = (AlbumChaptersListData) data;
	}
}
