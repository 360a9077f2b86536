/*
 * Keeps a newest-first history of up to 30 HistoryPlayData summaries in historyPlay.dat, with each
 * entry's full list object saved in its own file beside it. addRecord classifies the current item
 * and derives the entry's file name. It then replaces any matching entry together with its file,
 * and writes both the index and the list object. getBaseListData later reloads an entry's list
 * object from that file according to its type.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RecordListData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class NewHistoryPlayPage{
	private final int MaxRecord = 30;
	public String savePath = null;
	public String folderPath = SolteTroApplication.gFileFolderHistoryPlay + File.separator;
	public ArrayList<HistoryPlayData> mData = new ArrayList<HistoryPlayData>();
		
	
	public NewHistoryPlayPage()
	{
		savePath = SolteTroApplication.gFileFolderHistoryPlay + File.separator + "historyPlay.dat";
		Object data = ObjectUtils.loadObjectData(savePath);
		if(data != null){
			mData = (ArrayList<HistoryPlayData>) data;
		}
	}
	
	
	public void addRecord(BaseListData iData)
	{
		GeneralBaseData data = iData.getCurPlayData();
		HistoryPlayData historydata = new HistoryPlayData();
		
		// Radio entries have no resume position, so time is -1; only server stations get
		// isHaveDetail.
		if (data instanceof RadioData) {
            if (!CommUtils.isFromSrvRadio(data.id)) {
            	// 自定义电台
            	historydata.id = data.id;
            	historydata.name = data.name;
            	historydata.subText = "自定义";
            	historydata.time = -1;
            	historydata.isHaveDetail = false;
            	historydata.type = "radio";
            }else{
            	// 从服务器来的电台
            	historydata.id = data.id;
            	historydata.name = data.name;
            	historydata.subText = "电台";
            	historydata.time = -1;
            	historydata.isHaveDetail = true;
            	historydata.type = "radio";
            }
		}else if (data instanceof AodData) {
			// A url starting with http marks on-demand audio; any other url is treated as a local
			// download or recording.
			if(data.url.indexOf("http") == 0){
               // 点播的url
				historydata.id = data.id;
				historydata.name = data.name;
				historydata.subText = "点播";
				historydata.time = PlayPosLog.getInstance().getPosTime(data);
				historydata.isHaveDetail =true;		
				historydata.type = "aod";
			}
			else {
				// 下载或录音
				historydata.id = data.id;
				historydata.name = data.name;
				historydata.subText = "下载";
				historydata.time = PlayPosLog.getInstance().getPosTime(data);
				historydata.isHaveDetail = false;
				historydata.type = "aod";
			}
        }else if (data instanceof ChaptersData) {
        	// Chapters are keyed by their album's id and name, so playing another chapter replaces
        	// the album's earlier entry; the chapter name goes in subText.
        	historydata.id = ((ChaptersData) data).album.id;
        	historydata.name = ((ChaptersData) data).album.name;
        	historydata.subText = ((ChaptersData) data).name;
        	historydata.time = PlayPosLog.getInstance().getPosTime(data);
        	historydata.isHaveDetail = true;
        	historydata.type = "album";
        }else if (iData instanceof RecordListData) {
        	historydata.id = "";
        	historydata.name = ((RecordListData) iData).getCurRecordItemBean().fileName;
        	historydata.subText = "录音";
			historydata.time = PlayPosLog.getInstance().getPosTime(data);
			historydata.isHaveDetail = false;
	        historydata.type = "record";
        }
		// For example, type radio, name News and id 12 give folderPath + radio_News_12_.dat, so
		// equal type, name and id always map to the same file.
		historydata.filePath = folderPath + historydata.type + "_" + historydata.name + "_" + historydata.id + "_" + ".dat";
		// Removing the match first makes a replay move the entry to the front instead of
		// duplicating it.
		removeSame(historydata);
		mData.add(0,historydata);
		
		// 删除超出最大值的 数据
		if(mData.size() > MaxRecord){
			// The evicted entry's file is deleted before the entry is removed, while its path is
			// still at hand.
			deleteFile(mData.get(mData.size()-1).filePath);
			mData.remove(mData.size()-1);
		}
		ObjectUtils.saveObjectData(mData, savePath);
		ObjectUtils.saveObjectData(iData, historydata.filePath);
	}
	
	private void deleteFile(String filePath)
	{
		File file = new File(filePath);
		if(file.exists()) file.delete();
	}
	
	/**
	 * Flags run parallel to mData; flagged entries lose their file, and only indices covered by
	 * both lists and flagged false are kept.
	 */
	public void removeRecord(ArrayList<Boolean> isDelete)
	{
		ArrayList<HistoryPlayData> tempData = new ArrayList<HistoryPlayData>();
		for(int i=0;i<isDelete.size() && i<mData.size();i++){
			if(!isDelete.get(i)){
				tempData.add(mData.get(i));
			}else{
				deleteFile(mData.get(i).filePath);
			}
		}
		mData = tempData;
		ObjectUtils.saveObjectData(mData, savePath);
	}
	
	public void clearRecord()
	{
		mData.clear();
		ObjectUtils.saveObjectData(mData, savePath);
		FileUtils.deleteFileOrPath(folderPath);
	}
	
	
	public void removeSame(HistoryPlayData data)
	{
		// 删除相同的记录及其文件
		Iterator<HistoryPlayData> sListIterator = mData.iterator();
		while (sListIterator.hasNext()) {
			HistoryPlayData listData = sListIterator.next();
			if (listData.equals(data)) {
				deleteFile(listData.filePath);
				sListIterator.remove();
			}
		}
	}
	
	
	/**
	 * Returns null when index is past the end, the entry file cannot be loaded, or the type is not
	 * one of the four handled.
	 */
	public BaseListData getBaseListData(int index)
	{
		if(index < mData.size())
			return getListData(mData.get(index).type, mData.get(index).filePath);
		else 
			return null;
	}
	
	
	/**
	 * Casts by the stored type: a radio entry must load as RadioListData and so on, otherwise the
	 * cast throws.
	 */
	private BaseListData getListData(String type, String savePath)
	{
		BaseListData data = null;
		Object obj = ObjectUtils.loadObjectData(savePath);
		if(obj != null){
		    if(type.equals("radio")){
		    	data = (RadioListData) obj ;
		    }else if(type.equals("aod")){
		    	data = (AodListData) obj ;
		    }else if(type.equals("album")){
		    	data = (AlbumChaptersListData) obj ;
		    }else if(type.equals("record")){
		    	data = (RecordListData) obj ;
		    }
		}
		return data;
	}
}
