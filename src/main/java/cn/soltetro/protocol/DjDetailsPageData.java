/*
 * Builds a DJ detail page from one JSON object. The DJ and the audio list are read from the root
 * object itself, the weibo data from its dj_weibo member, and each program entry into its own
 * ProgramData.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DjDetailsPageData implements Serializable
{
	private static final long serialVersionUID = 1L;
	public DjData dj = new DjData();
	public DjWeiboData dj_weibo = new DjWeiboData();

	public ArrayList<ProgramData> program = new ArrayList<ProgramData>();
	public AodListData aodListData = new AodListData();

	public void parse(JSONObject jo) 
	{
		if (jo != null)
		{
			dj.parse(jo);
			dj_weibo.parse(JsonUtils.getJSONObject(jo, "dj_weibo"));

			try 
			{
				JSONArray jaProgram = JsonUtils.getJSONArray(jo, "program");
				if (jaProgram != null && jaProgram.length() > 0) {
					for (int i = 0; i < jaProgram.length(); ++i) {
						ProgramData item = new ProgramData();
						// The item is added before jaProgram.get runs, so a JSONException there
						// leaves an unparsed item in the list.
						program.add(item);
						item.parse((JSONObject) jaProgram.get(i));
					}
				}
				// Skipped when the program loop throws. djName is set afterwards, so this parse
				// cannot overwrite it.
				aodListData.parse(jo);
				aodListData.djName = this.dj.name;
			} 
			catch (JSONException e) 
			{
				LogUtils.PST(e);
			}
		}
		printMe();
	}

	private void printMe() 
	{
		LogUtils.DebugLog("printMe "+this.getClass().getName());
	}

}
