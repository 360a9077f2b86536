/*
 * parse reads run and the nested data object. The data's type picks a GeneralBaseData subclass,
 * which then parses the same object. onClick dispatches on run, and actionOnClick runs only the
 * first action of a list.
 */
package cn.soltetro.protocol;

import android.content.Context;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 内容项的点击动作: {"run":"details"|"play"|"web", "data":{...}}
 * details打开数据的详情页, play播放, web打开网页(data.url)。不认识的动作忽略。
 */
public class Action implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String RUN_DETAILS = "details";
	public static final String RUN_PLAY = "play";
	public static final String RUN_WEB = "web";
	public String run = "";
	public GeneralBaseData data;
	public String url = "";
	public String name = "";

	public void parse(JSONObject jo) {
		run = JsonUtils.getString(jo, "run");
		JSONObject d = JsonUtils.getJSONObject(jo, "data");
		// url and name come from the data object and are used only by the web action.
		url = JsonUtils.getString(d, "url");
		name = JsonUtils.getString(d, "name");
		// An unknown type leaves data null, so details and play then do nothing.
		data = createData(JsonUtils.getInt(d, "type"));
		if (data != null) {
			data.parse(d);
		}
	}

	// 按type创建数据对象
	static GeneralBaseData createData(int type) {
		switch (type) {
		case 1:
			return new AodData();
		case 2:
			return new RadioData();
		case 3:
			return new ProgramData();
		case 4:
			return new DjData();
		case 5:
			return new CategoryData();
		case 6:
			return new AlbumData();
		case 7:
			return new ChaptersData();
		default:
			return null;
		}
	}

	public void onClick(Context context) {
		LogUtils.DebugLog("Action.onClick " + run);
		// The checks are separate ifs, but each run string matches at most one of them.
		if (RUN_DETAILS.equals(run) && data != null) {
			data.onClick(context);
		}
		if (RUN_PLAY.equals(run) && data != null) {
			// Only RadioData, AodData and ChaptersData get a list built from the item.
			BaseListData list = null;
			if (data instanceof RadioData) {
				list = RadioListData.createListData((RadioData) data);
			} else if (data instanceof AodData) {
				list = AodListData.createListData((AodData) data);
			} else if (data instanceof ChaptersData) {
				list = AlbumChaptersListData.createListData((ChaptersData) data);
			}
			ActivityUtils.startPlayActivity(context, list, 0);
		}
		if (RUN_WEB.equals(run)) {
			ActivityUtils.startWebView(context, url, name);
		}
	}

	// 执行列表中的第一个动作
	public static void actionOnClick(ArrayList<Action> list, Context context) {
		// A null or empty list does nothing, and later actions are never run.
		if (list != null && list.size() > 0) {
			list.get(0).onClick(context);
		}
	}
}
