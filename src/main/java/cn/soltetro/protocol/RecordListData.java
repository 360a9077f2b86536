/*
 * Wraps recorded items as a play list. The constructor adds all given beans to mList and sets
 * playIndex, and getCurRecordItemBean casts the current play item back to RecordItemBean.
 */
package cn.soltetro.protocol;

import InternetRadio.all.bean.RecordItemBean;

import java.util.ArrayList;

/**
 * 录音播放列表
 */
public class RecordListData extends BaseListData {

	private static final long serialVersionUID = 1L;

	public RecordListData(ArrayList<RecordItemBean> list, int index)
	{
		mList.addAll(list);
		playIndex = index;
	}

	public RecordItemBean getCurRecordItemBean()
	{
		return (RecordItemBean) getCurPlayData();
	}
}
