/*
 * A play list: the items plus the index of the one that is playing. getCurPlayData turns an
 * out-of-range index into null, and equals compares two lists only by that current item.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 播放列表: 列表数据和当前播放项
 */
public class BaseListData implements Serializable {

	private static final long serialVersionUID = 1L;
	public ArrayList<GeneralBaseData> mList = new ArrayList<GeneralBaseData>();
	public int playIndex = 0;

	//当前播放项, 下标越界时为null
	public GeneralBaseData getCurPlayData()
	{
		if (playIndex >= 0 && playIndex < mList.size())
		{
			return mList.get(playIndex);
		}
		return null;
	}

	/**
	 * Two lists are equal when their current items are equal, so the play history keeps one
	 * entry per item.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof BaseListData)
		{
			GeneralBaseData d = getCurPlayData();
			// A list with no current item equals nothing, not even itself.
			return null != d && d.equals(((BaseListData) o).getCurPlayData());
		}
		return false;
	}
}
