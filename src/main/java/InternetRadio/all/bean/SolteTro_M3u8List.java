/*
 * Holds one segment address from an m3u8 list; it defaults to empty.
 */
package InternetRadio.all.bean;

/**
 * m3u8列表中的一个分段地址
 */
public class SolteTro_M3u8List {
	public String url = "";
}
