/*
 * On-demand play list built three ways. parse appends items from a server "aod" array,
 * createListData wraps a single item, and convertListData turns local files into items whose url
 * is the file path and whose id is empty.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点播播放列表
 */
public class AodListData extends BaseListData {

	private static final long serialVersionUID = 1L;
	public String djName = "";
	public String programName = "";

	//解析"aod"数组, 追加到列表
	public void parse(JSONObject jo)
	{
		try {
			JSONArray jsonArray = JsonUtils.getJSONArray(jo, "aod");
			if (null != jsonArray && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					AodData item = new AodData();
					mList.add(item);
					item.parse((JSONObject) jsonArray.get(i));
				}
			}
		} catch (JSONException e) {
			// A JSON error ends the loop, and the items added before it stay in the list.
			LogUtils.PST(e);
		}
	}

	public static AodListData createListData(AodData d)
	{
		AodListData list = new AodListData();
		list.mList.add(d);
		return list;
	}

	//本地文件列表(不含文件夹)转为点播列表
	public static AodListData convertListData(ArrayList<FileUtils.FileData> fileList)
	{
		AodListData listData = new AodListData();
		for (int i = 0; i < fileList.size(); i++)
		{
			FileUtils.FileData d = fileList.get(i);
			// Folders are skipped, so an item's list position can differ from its position in
			// fileList.
			if (d.isPath == false)
			{
				AodData data = new AodData();
				// An empty id gives keys such as "aod__/sdcard/a.mp3", and equals then matches
				// items by path alone.
				data.id = "";
				data.url = d.filePath;
				data.name = d.fileName;
				listData.mList.add(data);
			}
		}
		return listData;
	}
}
