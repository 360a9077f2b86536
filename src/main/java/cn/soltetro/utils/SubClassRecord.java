/*
 * Keeps a newest-first list of browsed category entries, each with a title, ID and URL, in a
 * static list shared by every instance. The list is persisted as a saved object file under the app
 * base path. The constructor replaces the list with the saved copy when one loads. addRecord
 * removes entries with the same title, puts the new entry first, trims the list to five entries
 * and saves it.
 */
package cn.soltetro.utils;

import java.util.ArrayList;
import java.util.Iterator;

/*************************************************

* 类名：SubClassRecord

* 功能：记录用户当前最新浏览的5条分类频道列表。

**************************************************/

public class SubClassRecord {
	
	// Subclass Item Data
	public static ArrayList<SubClassItemData> mData = new ArrayList<SubClassItemData>();
	
	/**
	 * Each construction reloads the shared list from disk; if loading returns null, the list
	 * already in memory stays.
	 */
	public SubClassRecord()
	{		
		String savePath = FileUtils.getAppBasePath() + "subClassRecord.dat";
		
		Object data = ObjectUtils.loadObjectData(savePath);
		if(data != null)
		{
			mData = (ArrayList<SubClassItemData>)data;			
		}
	}
	
	/**
	* 增加一条记录
	* @param title 节目名称
	* @param id 分类ID
	* @param url url
	*/  
	public void addRecord(String title, String id, String url)
	{
		SubClassItemData itemData = new SubClassItemData();
		itemData.title = title;
		itemData.id = id;
		itemData.url = url;
		
		// Entries are matched by title only, so revisiting a title moves it to the front carrying
		// the new ID and URL.
		boolean isRemove = removeSameData(title);

		if(isRemove)
		{// 如果已有同名记录 则删除旧数据 并插入到第一行
			// No trim is needed here because at least one entry was just removed, so the size has
			// not grown.
			mData.add(0, itemData);
		}else
		{
			mData.add(0, itemData);
			// 保存5条记录 
			if(mData.size() > 5)
			{// 删除最后一条数据
				// For example, five stored entries plus a new title make six, and the oldest,
				// which is last, is dropped.
				mData.remove(mData.size() - 1);
			}
		}
		
		String savePath = FileUtils.getAppBasePath() + "subClassRecord.dat";

		// The whole list is saved after every add.
		ObjectUtils.saveObjectData(mData, savePath);
	}
	
	private boolean removeSameData(String title)
	{
		boolean isRemove = false;
		Iterator<SubClassItemData> sListIterator = mData.iterator();  
		SubClassItemData item;
		while (sListIterator.hasNext()) 
		{
			item = sListIterator.next();
			if(item.title.equals(title))
			{
				// Removing through the iterator lets every matching entry go during the loop
				// without a ConcurrentModificationException.
				sListIterator.remove();
				isRemove = true;
			}
		}  
		
		return isRemove;
	}
}
