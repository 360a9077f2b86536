/*
 * Describes one recorded audio file: its name, wave-format header values, display names, size,
 * durations, channel and per-codec timing values. Two beans are equal when their file names match,
 * and the list key is "record_" plus that name.
 */
package InternetRadio.all.bean;

import android.content.Context;

import cn.soltetro.protocol.GeneralBaseData;

public class RecordItemBean extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	public String fileName = "";
	public String cbSize;
	public String wFormatTag;
	public String nChannels;
	public String nSamplesPerSec;
	public String nAvgBytesPerSec;
	public String nBlockAlign;
	public String wBitsPerSample;
	public String showEnName;
	public String showName;
	public String chineseName;
	public int size = 0;
	public String durationSeconds;
	public int durationSec;
	public String startTime;
	public String channelID;
	public int errorFormat;
	public String encoudOptPara;
	public int AudioMode;
	public int nChannels_decoder;
	public int aacSample_Index;
	public int haveTimeStamp;
	public int aacCurTime;
	public int mp3Mtaint;
	public int mp3CurTime;
	public int standardWmaTime;
	public int raCurTime;
	public String timestamp;

	@Override
	public boolean equals(Object obj)
	{
		boolean ret = false;
		
		if(obj instanceof RecordItemBean)
		{
			RecordItemBean data = (RecordItemBean) obj;
			// fileName starts empty. If it was set to null, this call throws NullPointerException,
			// while a null name on the other bean just gives false.
			ret = fileName.equals(data.fileName);
		}
		
		return ret;
	}

    @Override
    public String getKey() {
        return "record_" + fileName;
    }

    @Override
    public void onClick(Context context) {

    }
}
