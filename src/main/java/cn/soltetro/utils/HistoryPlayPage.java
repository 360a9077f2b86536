/*
 * Keeps a newest-first play history of list objects, capped at 30. It is loaded from
 * historyPlay.dat in the app base folder at construction and written back after every change.
 */
package cn.soltetro.utils;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.RecordListData;

import java.util.ArrayList;
import java.util.Iterator;

public class HistoryPlayPage{
	private final int MaxRecord = 30;
	public String savePath = null;
	public ArrayList<BaseListData> mData = new ArrayList<BaseListData>();
		
	
	public HistoryPlayPage()
	{
		savePath = FileUtils.getAppBasePath() + "historyPlay.dat";
		Object data = ObjectUtils.loadObjectData(savePath);
		if(data != null){
			mData = (ArrayList<BaseListData>) data;
		}
	}
	
	
	/**
	 * Record lists are always stored; other lists only when their current item exists and reports
	 * itself available. An equal entry is removed first so a replay moves to the front. For an
	 * album, every other entry with the same album name is dropped too, keeping one chapter per
	 * album. A 31st entry pushes out the oldest.
	 */
	public void addRecord(BaseListData iData)
	{
		if (iData instanceof RecordListData) {
			if(mData.contains(iData))
				mData.remove(iData);
			mData.add(0,iData);
			if(mData.size() > MaxRecord){
				mData.remove( mData.size()-1);
			}
			ObjectUtils.saveObjectData(mData, savePath);
		}
		else if(iData.getCurPlayData() != null && iData.getCurPlayData().isAvailable()){
			if(mData.contains(iData))
				mData.remove(iData);
			if (iData instanceof AlbumChaptersListData) {
				AlbumChaptersListData d = ((AlbumChaptersListData) iData);
				removeSameAlbum(d.album.name);
			}
			mData.add(0,iData);
			if(mData.size() > MaxRecord){
				mData.remove(mData.size()-1);
			}
			ObjectUtils.saveObjectData(mData, savePath);
		}
	}
	
	
	/**
	 * isDelete runs parallel to mData; only indices covered by both lists and flagged false are
	 * kept.
	 */
	public void removeRecord(ArrayList<Boolean> isDelete)
	{
		ArrayList<BaseListData> tempData = new ArrayList<BaseListData>();
		for(int i=0;i<isDelete.size() && i<mData.size();i++){
			if(!isDelete.get(i)){
				tempData.add(mData.get(i));
			}
		}
		mData = tempData;
		ObjectUtils.saveObjectData(mData, savePath);
	}
	
	public void clearRecord()
	{
		mData.clear();
		ObjectUtils.saveObjectData(mData, savePath);
	}
	
	
	// 去除重复专辑，多集删除其他集,只保留最新的一集
	public void removeSameAlbum(String name)
	{
		// 删除相同专辑名的专辑
		Iterator<BaseListData> sListIterator = mData.iterator();
		while (sListIterator.hasNext()) {
			BaseListData listData = sListIterator.next();
			if (listData instanceof AlbumChaptersListData) {
				AlbumChaptersListData data = (AlbumChaptersListData) listData;
				if (data.album.name.equals(name)) {
					sListIterator.remove();
				}
			}
		}
	}
}
