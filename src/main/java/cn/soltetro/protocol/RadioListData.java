/*
 * Builds a one-item radio play list by adding the given RadioData to the inherited mList.
 */
package cn.soltetro.protocol;

/**
 * 电台播放列表
 */
public class RadioListData extends BaseListData {

	private static final long serialVersionUID = 1L;

	public static RadioListData createListData(RadioData d)
	{
		RadioListData list = new RadioListData();
		list.mList.add(d);
		return list;
	}
}
