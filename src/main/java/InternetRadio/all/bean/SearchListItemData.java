/*
 * Describes one row of the search page; unused word slots hold "" rather than null, so they can be
 * passed to views directly.
 */
package InternetRadio.all.bean;

/**
 * 搜索页列表的一行: type 0热门搜索, 1标题, 2搜索历史; 每行最多8个词, 空位为""
 */
public class SearchListItemData {
	public int type;
	public String title1 = "";
	public String title2 = "";
	public String title3 = "";
	public String title4 = "";
	public String title5 = "";
	public String title6 = "";
	public String title7 = "";
	public String title8 = "";
}
