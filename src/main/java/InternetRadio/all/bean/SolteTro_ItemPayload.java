/*
 * Carries one downloaded audio chunk, an end flag and an error code.
 */
package InternetRadio.all.bean;

/**
 * 下载到的一块音频数据; 只带错误码(errorcode)时data为null
 */
public class SolteTro_ItemPayload {
	public byte[] data = null;
	public boolean lastBlock = false;
	public int errorcode = 0;
	public int rangeSize = 0; // 整个文件的长度

	public int getLen() {
		// Returns 0 for payloads that carry only an error code.
		return data == null ? 0 : data.length;
	}
}
