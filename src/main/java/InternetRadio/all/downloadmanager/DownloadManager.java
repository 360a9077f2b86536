/*
 * Runs the app's download queue. Every task lives in mList, which is saved to down.cnf after each
 * change and reloaded when the manager is built. downloadingList holds the tasks allowed to run at
 * once, up to canDownloadCount. Tasks report back through mHandler: a completed task is removed,
 * refreshDownloadingList starts the next waiting task, and every message is copied on to the UI
 * handler. Callers get the shared instance from getInstance, queue work with add or addNoToast,
 * and control it with start, stop and the stop-all methods.
 */
package InternetRadio.all.downloadmanager;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;

import java.io.File;
import java.util.ArrayList;

/*
 * 数据的保存放在 mList
 * 可下载列表 downloadingList 是用来方便处理下载任务的添加和启动的
 */
public class DownloadManager {
	private ArrayList<DownloadData> mList = new ArrayList<DownloadData>();
	/**
	 * Each adding path checks its size against canDownloadCount first.
	 */
	public ArrayList<DownloadData> downloadingList = new ArrayList<DownloadData>();// 可下载列表在这个数据里面

	/**
	 * With 1, a task starts only after the active one leaves downloadingList.
	 */
	private int canDownloadCount = 1;
	private Handler uiHandler;

	public void setUiHandler(Handler handler)
	{
		this.uiHandler = handler;
	}

	public DownloadManager()
	{
		// Field initializers run before this body, including mConfigFile and mHandler further
		// down, so the config path and the task handler are already set here.
		mList = (ArrayList<DownloadData>)ObjectUtils.loadObjectData(mConfigFile);
		if (mList == null)
		{
			mList = new ArrayList<DownloadData>();
		}

		setDownloadingList();
		startDownload();
	}

	/**
	 * 获取下载任务管理器对象
	 * @return
	 */
	public static DownloadManager getInstance()
	{
		// One shared instance lives in SolteTroApplication.gDownloadManager and is created on
		// first use.
		if(SolteTroApplication.gDownloadManager == null){
			SolteTroApplication.gDownloadManager = new DownloadManager();
		}
		return SolteTroApplication.gDownloadManager;
	}

	private void remove(DownloadData downloadData)
	{
		LogUtils.DebugLog("DownloadManager.remove");
		for (int i = 0 ; i < mList.size() ; i++)
		{
			if (mList.get(i).equals(downloadData))
			{
				LogUtils.DebugLog("DownloadManager.remove i: " + i);
				mList.remove(i);
				break;
			}
		}
	}

	/**
	 * 消息通知
	 * @param msg 消息
	 * @param isNeedRefrush 是否需要刷新界面
	 */
	protected void notifyUiDataChange(Message msg, int isNeedRefrush)
	{
		if (uiHandler != null)
		{
			// A copy is built because Android refuses to send a Message that is still being
			// dispatched; what, arg1, arg2 and obj carry over.
			Message uiMessage = uiHandler.obtainMessage(msg.what, msg.arg1, msg.arg2);
			uiMessage.obj = msg.obj;
			Bundle b = new Bundle();
			// The UI reads isSizeChange from the bundle: 1 for a progress report, -1 for any other
			// message.
			b.putInt("isSizeChange", isNeedRefrush);
			uiMessage.setData(b);
			uiHandler.sendMessage(uiMessage);
		}

	}

	/**
	 * 设置为下载管理设置为实例化
	 * @param manager
	 */
	public static void setInstance(DownloadManager manager)
	{
		// Old tasks are stopped only when the instance is cleared with null; passing a new manager
		// replaces the old one without stopping it.
		if (SolteTroApplication.gDownloadManager != null && manager == null)
		{
			SolteTroApplication.gDownloadManager.release();
		}
		SolteTroApplication.gDownloadManager = manager;
	}

	/**
	 * 释放下载管理器
	 */
	private void release()
	{
		for (int i = 0; i < mList.size(); i++)
		{
			mList.get(i).stop();
		}
	}

	/**
	 * 设置可下载列表
	 */
	public void setDownloadingList()
	{
		// Scans mList in order and keeps tasks saved as running until canDownloadCount is reached;
		// with 1, only the first such task is kept.
		for (int i = 0; i < mList.size(); i++)
		{
			if (mList.get(i).running())
			{
				mList.get(i).stop(); // the saved flag: no thread runs it yet, so startDownload starts it
				mList.get(i).setIsWaiting(false);
				downloadingList.add(mList.get(i));
				if (downloadingList.size() == canDownloadCount)
				{
					return;
				}
			}
		}
	}

	/**
	 * Computed while the manager is built, before the constructor body reads it.
	 */
	private String mConfigFile = getDownloadPath() + "down.cnf";

	/**
	 * 开始下载
	 * 
	 * downloadingList 只有要下载的任务，没有 处于完成状态的任务
	 */
	public void startDownload()
	{
		// mHandler is passed so each started task reports progress and end states back here.
		for (DownloadData data : downloadingList)
		{
			if (!data.running())
			{
				data.start(mHandler, data);
			}
		}
	}

	// /////////////////////////////////////////////
	// 数据接口

	/**
	 * 刷新下载列表
	 */
	public void refreshDownloadingList()
	{
		ArrayList<Integer> deleteArray = new ArrayList<Integer>();
		
		//移除已经完成的下载
		for (int i = 0 ; i < downloadingList.size() ; i++)
		{
			if(downloadingList.get(i).running() == false)
			{
				deleteArray.add(i);
			}
		}
		
		// 从后往前按下标移除，避免下标错位
		for (int i = deleteArray.size() - 1 ; i >= 0 ; i--)
		{
			downloadingList.remove(deleteArray.get(i).intValue());
		}
		
		//重新添加选集的文件
		if (downloadingList.size() < canDownloadCount)
		{
			for (DownloadData data : mList)
			{
				if (data.getIsWaiting())
				{
					if (downloadingList.size() >= canDownloadCount)
					{
						break;
					}
					if(downloadingList.contains(data))
					{
						break;
					}
					
					downloadingList.add(data);
					data.setIsWaiting(false);
				}
			}
			LogUtils.DebugLog("downloadingList.size()" + downloadingList.size());
			startDownload();
		}
		else
		{
			startDownload();
		}
	}

	/**
	 * Built without a Looper argument, so it delivers on the thread that constructs the manager.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			int isSizeChange = -1;
			DownloadData dData;
			switch(msg.what)
			{
			// A finished task leaves both lists and the saved file; the refresh then gives its
			// slot to the next waiting task.
			case DownloadData.MsgWhatCompleted:
				dData = (DownloadData)msg.obj;
				remove(dData);
				ObjectUtils.saveObjectData(mList, mConfigFile);
				if(downloadingList.contains(dData)){
					downloadingList.remove(dData);
				}
				refreshDownloadingList();
				break;
			case DownloadData.MsgWhatDownloadInfo:
				isSizeChange = 1;
				ObjectUtils.saveObjectData(mList, mConfigFile);
				break;
			// Failed and stopped tasks (this case and the next) give up their slot, but no refresh
			// follows, so no waiting task is started here.
			case DownloadData.MsgWhatFailed:
				dData = (DownloadData)msg.obj;
				if(downloadingList.contains(dData)){			
					downloadingList.remove(dData);
				}
				ObjectUtils.saveObjectData(mList, mConfigFile);
				break;
			case DownloadData.MsgWhatStoped:
				dData = (DownloadData)msg.obj;
				if(downloadingList.contains(dData)){
					downloadingList.remove(dData);
				}
				ObjectUtils.saveObjectData(mList, mConfigFile);
				break;
			case DownloadData.MsgWhatGetFileLengthFailed:
				ObjectUtils.saveObjectData(mList, mConfigFile);
				break;
			default:
				break;
			}
			notifyUiDataChange(msg, isSizeChange);
		};
	};

	// 返回下载任务：新加入或已在队列中的任务，出错或本地已下载时为null
	public DownloadData add(GeneralBaseData data, Context context)
	{
		DownloadData downloadData = null;
		// Checks run in order: SD card, download point, non-empty URL, same URL already queued,
		// then a same-named .mp3 under the download folder.
		if (!CommUtils.HaveSdcard())
		{
			CommUtils.showToast(context, "请插入SD卡");
			return downloadData;
		}
		// 99999 is what getDownoadPoint returns for null data or for types other than AodData and
		// ChaptersData.
		if (getDownoadPoint(data) != 99999)
		{
			if (isCanDown(data))
			{
				//判断是否已经存在
				downloadData = getDownloadData(data);
				if (downloadData != null)
				{
					Toast.makeText(context, "下载队列中已经存在此任务。", Toast.LENGTH_LONG).show();
					return downloadData;
				}
				//判断本地是否已经存在
				if (hasDownloaded(data.name + ".mp3", FileUtils.getDownloadPath()))
				{
					CommUtils.showToast(context, "您已下载过此文件");
				}
				else
				{
					downloadData = new DownloadData(data);
					mList.add(downloadData);
					refreshDownloadingList();
					ObjectUtils.saveObjectData(mList, mConfigFile);
					CommUtils.showToast(context, "已经添加到下载列表");
				}
			}
			else
			{
				Toast.makeText(context, "此资源暂不支持下载。", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(context, "此资源暂不支持下载。", Toast.LENGTH_LONG).show();
		}
		return downloadData;
	}	
	
	public int addNoToast(GeneralBaseData data, Context context) // 1为正常加入列表 0为出现任何错误 -1为重复的文件
	{
		// Runs the same checks as add, but silently and without the SD card test.
		int ret = 0;
		//检查下载点
		int point = getDownoadPoint(data);
		if (point == 99999){
			return ret;
		}
		//检查下载地址
		if (isCanDown(data) == false)
		{
			return ret;
		}
		//判断是否已经添加
		DownloadData downloadData = getDownloadData(data);
		if (downloadData != null)
		{
			ret = -1;
			return ret;
		}
		//判断文件是否已经下载
		if (hasDownloaded(data.name + ".mp3", FileUtils.getDownloadPath()))
		{
			ret = -1;
			return ret;
		}
		//加入到下载列表中
		downloadData = new DownloadData(data);
		mList.add(downloadData);
		ret = 1;
		refreshDownloadingList();
		ObjectUtils.saveObjectData(mList, mConfigFile);
		
		return ret;
	}


	/**
	 * i indexes the list returned by getFileList. No refresh runs, so the freed slot is filled
	 * only by a later refresh.
	 */
	public void delete(int i, Context context) {
		if (i < mList.size())
		{
			mList.get(i).stopAndDel();
			if(downloadingList.contains(mList.get(i))){
				downloadingList.remove(mList.get(i));
			}
			mList.remove(i);
			ObjectUtils.saveObjectData(mList, mConfigFile);
		}
		else
		{
			Toast.makeText(context, "找不到此任务信息。", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<DownloadData> getFileList() {
		return mList;
	}

	
	//从mList中查找存在的，查看是否存在
	private DownloadData getDownloadData(GeneralBaseData data)
	{
		DownloadData downloadData =null;
		// Tasks are identified by download URL; the first task in mList with an equal url is
		// returned.
		String url="";
		if(data instanceof AodData){
			url = ((AodData)data).download_url;
		}else if(data instanceof ChaptersData){
			url = ((ChaptersData)data).download_url;
		}
		
		for (int i = 0;i < mList.size();i++){
			if(mList.get(i).url.equals(url)){
				downloadData = mList.get(i);
				break;
			}
		}
		return downloadData;
		
	}
	
	/**
	 * 判断是否可以下载
	 * @param data
	 * @return
	 */
	private boolean isCanDown(GeneralBaseData data)
	{
		String downloadUrl = "";

		if (data instanceof AodData)
		{
			downloadUrl = ((AodData) data).download_url;
		}
		else if (data instanceof ChaptersData)
		{
			downloadUrl = ((ChaptersData) data).download_url;
		}

		if (TextUtils.isEmpty(downloadUrl) == false)
		{
			return true;
		}
		return false;
	}

	/**
	 * 获取下载点
	 * @param data 数据
	 * @return 下载点
	 */
	private int getDownoadPoint(GeneralBaseData data)
	{
		if (data != null)
		{
			if (data instanceof AodData)
			{
				return ((AodData) data).download_point;
			}
			else if (data instanceof ChaptersData)
			{
				return ((ChaptersData) data).download_point;
			}
		}
		return 99999;
	}

    
	/**
	 * 所有文件夹是否包含要下载的文件
	 * @param fileName 文件名
	 * @param dirPath 文件夹路径
	 * @return true 包含 false 不包含
	 */
	private boolean hasDownloaded(final String fileName, final String dirPath)
	{
		boolean ret = false;
		File saveDir = new File(dirPath);
		// Depth-first search through all subfolders for an exact, case-sensitive name; it returns
		// at the first match.
		File[] files = saveDir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				if(hasDownloaded(fileName, files[i].getPath()))
				{
					return true;
				}
			}
			else if (files[i].getName().equals(fileName))
			{
				return true;
			}
		}
		return ret;
	}

	
	
	/**
	 * 获取文件下载路径
	 * @return 文件下载路径
	 */
	private static String getDownloadPath()
	{
		// Static so that the mConfigFile initializer can call it; the trailing slash lets a file
		// name be appended directly.
		String savePath = SolteTroApplication.gFileFolderDownload + "/";
		CommUtils.makesureFileExist(savePath);
		return savePath;
	}

	//待下载的，是否可再下载看下载数
	public void start(Handler handler, DownloadData downloadData)
	{
		this.uiHandler = handler;
		// Every task is stopped and only those in this task's folder are marked waiting. This task
		// is then either queued into a free slot or left to the refresh.
		setAlbumWait(downloadData.saveFloder);
		downloadData.setIsWaiting(true);
		if (downloadingList.size() >= canDownloadCount)
		{
			refreshDownloadingList();
		}
		else
		{
			downloadingList.add(downloadData);
			startDownload();
		}
	}
	
	
	
	//点击停止，避免任何地方再调用stop()
	public void stop(DownloadData downloadData)
	{
		// Clearing the flag stops the refresh from picking this task again, and the refresh then
		// fills the freed slot.
		downloadData.stop();
		downloadData.setIsWaiting(false);
		if(downloadingList.contains(downloadData)){
			downloadingList.remove(downloadData);
		}
		refreshDownloadingList();
	}

	/**
	 * 是否显示通知
	 * @return true 显示通知
	 */
	public boolean isShowNotify()
	{
		return (mList.size() <= 1);
	}


	/** 将downloadingList的任务停止 */
	public void stopAllRunning()
	{
		// Waiting flags are left unchanged, so a later refresh can resume those tasks.
		for (int i = 0; i < downloadingList.size(); i++)
		{
			downloadingList.get(i).stop();
		}
		downloadingList.clear();
	}

	/**
	 * 停止所有任务，并清除等待状态
	 */
	public void stopAll()
	{
		for (int i = 0; i < mList.size(); i++)
		{
			DownloadData downloadData = mList.get(i);
			downloadData.stop();
			//处于等待状态才继续添加到downloadingList中
			downloadData.setIsWaiting(false);
		}
		downloadingList.clear();
		refreshDownloadingList();
	}

	public void setAlbumWait(String folder)
	{
		// Example: tasks in folders A, A and B with folder A: all three stop, the first two are
		// marked waiting and the third is not.
		for (int i = 0; i < mList.size(); i++)
		{
			DownloadData downloadData = mList.get(i);
			downloadData.stop();
			boolean found = false;
			if (downloadData.saveFloder.equals(folder))
			{
				found = true;
			}
			if (found)
			{
				downloadData.setIsWaiting(true);
			}
			else
			{
				downloadData.setIsWaiting(false);
			}
		}
	}
}
