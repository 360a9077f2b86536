/*
 * Base for list items built from one server JSON object. parse fills the id, name and url
 * inherited from BaseData, plus type, logo and both intro strings. onClick then uses type as an
 * index into DETAILS_ACTIVITY to open a details screen, passing url, id and name as the URL, ID
 * and TITLE extras. Subclasses supply getKey.
 */
package cn.soltetro.protocol;

import InternetRadio.all.AlbumDetailsActivity;
import InternetRadio.all.ChannelInformation;
import InternetRadio.all.ClassifyMain;
import InternetRadio.all.NewChapterDetailsActivity;
import InternetRadio.all.NewDJDetailsActivity;
import InternetRadio.all.NewDemandDetailsActivity;
import InternetRadio.all.NewProgramInformation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 列表项数据基类(电台、节目、点播、DJ、分类、专辑、章节...)
 * type: 1点播 2电台 3节目 4DJ 5分类 6专辑 7章节
 */
public abstract class GeneralBaseData extends BaseData {

	private static final long serialVersionUID = 1L;
	public int type;
	public String logo = "";
	public String intro = "";
	public String introduction = "";

	/**
	 * 各类型点击后打开的详情页, 以type为下标; 详情页都从"URL"、"ID"两个参数取数据
	 */
	private static final Class<?>[] DETAILS_ACTIVITY = {null,
		NewDemandDetailsActivity.class, ChannelInformation.class,
		NewProgramInformation.class, NewDJDetailsActivity.class,
		ClassifyMain.class, AlbumDetailsActivity.class,
		NewChapterDetailsActivity.class};

	public void parse(JSONObject jo)
	{
		// A null object leaves every field at its previous value.
		if (null != jo)
		{
			id = JsonUtils.getString(jo, "id");
			name = JsonUtils.getString(jo, "name");
			url = JsonUtils.getString(jo, "url");
			type = JsonUtils.getInt(jo, "type");
			logo = JsonUtils.getString(jo, "logo");
			intro = JsonUtils.getString(jo, "intro");
			introduction = JsonUtils.getString(jo, "introduction");
		}
	}

	//播放位置等记录用的关键字
	public abstract String getKey();

	//有可播放的地址
	public boolean isAvailable()
	{
		// TextUtils.isEmpty treats both null and "" as empty, so either makes the item
		// unavailable.
		return !TextUtils.isEmpty(url);
	}

	//打开该项的详情页
	public void onClick(Context context)
	{
		// The three checks keep the array read in range and skip slot 0, which holds null. So type
		// 0 (its value before parse) or an unknown type such as 9 opens nothing, while type 6
		// opens AlbumDetailsActivity.
		if (type > 0 && type < DETAILS_ACTIVITY.length && null != DETAILS_ACTIVITY[type])
		{
			Intent intent = new Intent(context, DETAILS_ACTIVITY[type]);
			intent.putExtra("URL", url);
			intent.putExtra("ID", id);
			intent.putExtra("TITLE", name);
			ActivityUtils.startActivity(context, intent);
		}
	}
}
