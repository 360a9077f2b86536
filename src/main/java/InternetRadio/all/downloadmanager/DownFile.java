/*
 * Wraps either an in-progress download or a finished file for one list row. LOADING selects the
 * DownloadData; any other type value selects the FileUtils.FileData. The delete flag is read and
 * written on whichever side the type selects.
 */
package InternetRadio.all.downloadmanager;

import cn.soltetro.utils.FileUtils;

public class DownFile {
	public static final int LOADING = 1;//正在下载
	public static final int FINISHLOAD = 0;//已经下载完成

	private FileUtils.FileData fileData;
	private DownloadData downloadData;
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public FileUtils.FileData getFileData() {
		return fileData;
	}

	public void setFileData(FileUtils.FileData fileData) {
		this.fileData = fileData;
	}

	public DownloadData getDownloadData() {
		return downloadData;
	}

	public void setDownloadData(DownloadData downloadData) {
		this.downloadData = downloadData;
	}

	/**
	 * The object for the selected side must be set first, or this throws NullPointerException.
	 */
	public void setIsDelete(boolean isDelete) {
		if (type == LOADING) {
			downloadData.mIsDelete = isDelete;
		} else {
			fileData.mIsDelete = isDelete;
		}
	}

	public boolean getIsDelete() {
        return type == LOADING ? downloadData.mIsDelete : fileData.mIsDelete;
	}

}
