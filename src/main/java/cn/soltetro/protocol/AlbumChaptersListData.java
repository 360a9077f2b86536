/*
 * A chapter play list that also carries the album the chapters belong to.
 */
package cn.soltetro.protocol;

/**
 * 专辑章节播放列表
 */
public class AlbumChaptersListData extends BaseListData {

	private static final long serialVersionUID = 1L;
	public AlbumData album = new AlbumData();

	/**
	 * Builds a one-chapter list; playIndex stays 0, so that chapter is the current item.
	 */
	public static AlbumChaptersListData createListData(ChaptersData d)
	{
		AlbumChaptersListData list = new AlbumChaptersListData();
		list.album = d.album;
		list.mList.add(d);
		return list;
	}
}
