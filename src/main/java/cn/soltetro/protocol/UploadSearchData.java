/*
 * Search parameters; a new search starts at offset 0 with 10 results per page.
 */
package cn.soltetro.protocol;

/**
 * 搜索请求的参数: 类型(radio/program/dj/album)、关键字、起始位置和每页条数
 */
public class UploadSearchData {
	public String searchtype = "";
	public String kwd = "";
	public int offset = 0;
	public int limit = 10;
}
