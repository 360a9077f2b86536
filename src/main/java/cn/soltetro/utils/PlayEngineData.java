/*
 * Player metadata bundle passed between components as a Parcelable. Only the URL, play type,
 * channel name, English name, ID, record path, duration and record item cross the parcel. The URL
 * list, the m_ connection fields and m_OrderByProtocol are not written and come back at their
 * defaults. Both the Parcel constructor and CREATOR read the fields back in the order
 * writeToParcel writes them.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.RecordItemBean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soltetro.protocol.PlayUrlData;

import java.util.ArrayList;

/**
 * 封装播放器的元数据
 *
 */
public class PlayEngineData implements Parcelable{
	public static final int DEAMND_TYPE	= 1;
	public static final int LIVE_TYPE	= 2;
	public static final int RECORD_TYPE	= 3;
	
	public String url_t = "";
	public String live_Channel_Name = "";
	public String live_Channel_EnName = "";
	public String live_Channel_ID = "";
	public String live_Channel_RecordPath = "";
	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();
	public String m_protocol = "";
	public String m_address = "";
	public String m_port = "";
	public String m_host = "";
	public String m_path = "";
	public String m_playPara = "";

	public String m_appPath = "";
	public String m_tcUrl = "";
	public String m_shoutcastUrl = "";
	public boolean m_OrderByProtocol = false; // 是否按协议顺序
	public int playType_t;
	public String duration;
	public RecordItemBean recordItemBean;
	
	public PlayEngineData(){}
	
	@Override
	public int describeContents() {
		return 0;
	}	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor and CREATOR read fields back in exactly this sequence, so adding
		// or reordering a field must change all three together.
		dest.writeString(url_t);
		dest.writeInt(playType_t);
		dest.writeString(live_Channel_Name);
		dest.writeString(live_Channel_EnName);
		dest.writeString(live_Channel_ID);
		dest.writeString(live_Channel_RecordPath);
		dest.writeString(duration);
		// Written through Java serialization, so RecordItemBean must be Serializable; a null bean
		// reads back as null.
		dest.writeSerializable(recordItemBean);
	}

	public PlayEngineData(Parcel pl){
		url_t  				= pl.readString();
		playType_t 			= pl.readInt();
		live_Channel_Name 	= pl.readString();
		live_Channel_EnName = pl.readString();
		live_Channel_ID = 	pl.readString();
		live_Channel_RecordPath = pl.readString();
		duration = 	pl.readString();
		recordItemBean = (RecordItemBean)pl.readSerializable();
	}
	
	public static final Parcelable.Creator<PlayEngineData> CREATOR 
		= new Parcelable.Creator<PlayEngineData>(){  
	        @Override  
	        public PlayEngineData createFromParcel(Parcel pl) {   
	        	// Builds the object with the default constructor and repeats the same reads rather
	        	// than calling the Parcel constructor.
	        	PlayEngineData bean = new PlayEngineData();  
	        	bean.url_t  				= pl.readString();
	        	bean.playType_t 			= pl.readInt();
	        	bean.live_Channel_Name 		= pl.readString();
	        	bean.live_Channel_EnName 	= pl.readString();
	        	bean.live_Channel_ID 	= 	pl.readString();
	        	bean.live_Channel_RecordPath = pl.readString();
	        	bean.duration 		 = pl.readString();
	        	bean.recordItemBean = (RecordItemBean)pl.readSerializable();
	            return bean;  
	        }  
	        @Override  
	        public PlayEngineData[] newArray(int size) {  
	            return new PlayEngineData[size];  
	        }  
   }; 
}
