/*
 * Combines the download manager's active downloads and the finished files in the download folder
 * into one list of DownFile rows, with active rows first, and handles taps on them. Outside edit
 * mode a tap starts or pauses a download, opens a folder or plays a file. In edit mode a tap
 * toggles the row's delete mark, and delete() acts on the marks after a confirmation dialog.
 * initData() rebuilds the list only while isRefresh is true, so once a subfolder is open, messages
 * arriving on mHandler no longer replace that listing. onCreateView must run before
 * onActivityCreated, and edite, select, refreshList, update and pause use mDownload_adapter, which
 * stays null until onActivityCreated has run.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownFile;
import InternetRadio.all.downloadmanager.DownloadData;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.BaseFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;

public class DownLondFragment_Child extends BaseFragment
{
	//下载文件列表
	private ListView mListView = null;
	
	int[] flag;
	
	/**
	 * Rows shown by the list. At the download root there is one LOADING row per manager entry
	 * followed by one FINISHLOAD row per folder entry; inside a subfolder there are FINISHLOAD
	 * rows only. The same list object is handed to the adapter and is refilled in place by clear()
	 * and add(), never replaced.
	 */
	public ArrayList<DownFile> mFileList = new ArrayList<DownFile>();
	
    public DownLond_Adapter mDownload_adapter = null;
    /**
     * Folder being shown. It starts at the download path and is changed by refreshList(String);
     * delete() reloads it after removing files while a subfolder is open.
     */
    private String mCurPath;
    /**
     * Edit mode, set by edite(). While it is true, taps toggle delete marks instead of starting
     * downloads or opening entries.
     */
    private boolean mIsOperate;
    /**
     * Playlist built from the shown folder's listing. getAodListIndex searches it, and it is
     * passed whole to the play activity.
     */
    private AodListData mAodListData = new AodListData();
    private LinearLayout failLayout;
    
    /**
     * True while the download root is shown. Opening a subfolder sets it false, which turns
     * initData() into a no-op, so update() and refreshList() then only redraw; tapping the back
     * row sets it true again.
     */
    private boolean isRefresh = true;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mView =  inflater.inflate( R.layout.download_fragment_child2, null);
        
        mListView = (ListView) mView.findViewById(R.id.download_list1);
        
        failLayout = (LinearLayout) mView.findViewById(R.id.failLayout);
        
        return mView;
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The list is filled before the empty-state layout is chosen and before the adapter is
        // built around it.
        initData();
        
        if ( mFileList.size() > 0 )
        {
        	failLayout.setVisibility(View.GONE);
        }
        else
        {
        	failLayout.setVisibility(View.VISIBLE);
        }
        
        mDownload_adapter = new DownLond_Adapter(getActivity(), mFileList);
        
        mListView.setAdapter(mDownload_adapter);
        
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The row's select button is restyled at once; notifyDataSetChanged below then
				// redraws the rows from the adapter's data.
				ImageView imageView = (ImageView)view.findViewById(R.id.select_button);
				if ( mFileList.get(position).getType() == DownFile.LOADING )
				{
					if ( mIsOperate )
					{
						// In edit mode a loading row toggles its mark. Marking it also stops that
						// download if it is running, while unmarking leaves it stopped.
						if ( mFileList.get(position).getIsDelete() )
						{
							imageView.setVisibility(View.VISIBLE);
							CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_12);
							mFileList.get(position).setIsDelete(false);
						}
						else
						{
							imageView.setVisibility(View.VISIBLE);
							CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_11);
							mFileList.get(position).setIsDelete(true);
							
							//设置选中，停止下载
							if ( mFileList.get(position).getType() == DownFile.LOADING )
							{
								if ( mFileList.get(position).getDownloadData().running() )
								{
									mFileList.get(position).getDownloadData().stop();
								}
							}
						}
					}
					else
					{
						if ( mFileList.get(position).getType() == DownFile.LOADING )
				        {
							if ( !mFileList.get(position).getDownloadData().running() )
							{
								// Taps run one download at a time: every running download is
								// stopped before the tapped one is started, with mHandler passed
								// to the manager.
								DownloadManager.getInstance().stopAllRunning();
								CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_09);
					            DownloadManager.getInstance().start(mHandler, mFileList.get(position).getDownloadData() );
							}
							else
							{
								CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_10);
								// Tapping a running row calls pause(), which stops every download
								// in the manager, not only this one.
								pause();
							}
				        }
					}
					mDownload_adapter.setDownloadFileList(mFileList);
					mDownload_adapter.notifyDataSetChanged();
				}
				else
				{
					
					FileUtils.FileData data = mFileList.get(position).getFileData();
					if ( mIsOperate )
					{
						// The back row, which leads out of a folder, cannot be marked; tapping it
						// in edit mode does nothing.
						if (data.isBackPath == false)
			            {
			                if ( mFileList.get(position).getIsDelete())
							{
			                	imageView.setVisibility(View.VISIBLE);
								CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_12);
								mFileList.get(position).setIsDelete(false);
							}
							else
							{
								imageView.setVisibility(View.VISIBLE);
								CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_11);
								mFileList.get(position).setIsDelete(true);
							}
			                mDownload_adapter.setDownloadFileList(mFileList);
					        mDownload_adapter.notifyDataSetChanged();
			            }
					}
					else
					{
						if (position < mFileList.size()) {
			                // 处理List列表单击事件
			            	onItemonClick(data, position);
			            }
			            else {
			                LogUtils.DebugLog("Magina data is empty!");
			            }
					}
		            
				}
			}

        });
        
        
        mCurPath = FileUtils.getDownloadPath();
        // Download state changes are posted to mHandler from here until onDestroy clears it.
        DownloadManager.getInstance().setUiHandler(mHandler);
    }
	
	/**
	 * Folder rows navigate and file rows play. The back row returns straight to the download root
	 * by re-running initData() with isRefresh true, at whatever depth it was tapped. Any other
	 * folder is listed by refreshList(String) after isRefresh is cleared. A file starts the play
	 * activity with mAodListData and the file's index in it.
	 */
	private void onItemonClick(FileUtils.FileData fileData, int position)
    {
        if (fileData.isPath) {
            if (fileData.isBackPath) {
                isRefresh = true;
                initData();
                mDownload_adapter.notifyDataSetChanged();
            }
            else {
            	isRefresh = false;
                refreshList(fileData.filePath);
            }
        } else {
            //播放音频
            ActivityUtils.startPlayActivity(getActivity(), mAodListData, getAodListIndex(fileData));
        }
    }
    
    /**
     * Linear search comparing each playlist url with the file's path. It stops at the first match
     * and returns 0 when none matches, so an unknown file starts playback at the first entry.
     * Example: urls [a, b, c] with path b give 1, and path d gives 0.
     */
    private int getAodListIndex(FileUtils.FileData fileData)
    {
        int ret = 0;
        for (int i = 0; i < mAodListData.mList.size(); i++)
        {
            if (mAodListData.mList.get(i).url.equals(fileData.filePath ))
            {
                ret = i;
                break;
            }
        }
        return ret;
    }
	
	/**
	 * Shows only the finished files of path, without download rows, and rebuilds mAodListData from
	 * the same folder so that playback uses this folder's files.
	 */
	public void refreshList( String path ) {
        mCurPath = path;
        
        initData(path);
        
        if ( mFileList.size() > 0 )
        {
        	failLayout.setVisibility(View.GONE);
        }
        else
        {
        	failLayout.setVisibility(View.VISIBLE);
        }
        
        mAodListData = AodListData.convertListData(FileUtils.getFileList(path));
        
        mDownload_adapter.setDownloadFileList(mFileList);
		mDownload_adapter.notifyDataSetChanged();
    }
	
	/**
	 * Switches edit mode for both this fragment's tap handling and the adapter's drawing.
	 */
	public void edite( boolean flag )
    {
		mIsOperate = flag;
		mDownload_adapter.setIsEdite( flag );
		mDownload_adapter.setDownloadFileList(mFileList);
	    mDownload_adapter.notifyDataSetChanged();
    }
	
	/**
	 * Sets or clears the mark on every row, loading rows included, in one pass, then redraws.
	 */
	public void select( boolean flag )
    {
		if ( flag )
		{
			for ( int i = 0; i < mFileList.size(); i++)
			{
				mFileList.get(i).setIsDelete(true);
			}
		}
		else
		{
			for ( int i = 0; i < mFileList.size(); i++)
			{
				mFileList.get(i).setIsDelete(false);
			}
		}
		mDownload_adapter.notifyDataSetChanged();
    }
	
	/**
	 * Reloads the root listing only while isRefresh is true; in a subfolder it just redraws the
	 * current rows. update() behaves the same way.
	 */
	public void refreshList()
	{
		initData();
        
        if ( mFileList.size() > 0 )
        {
        	failLayout.setVisibility(View.GONE);
        }
        else
        {
        	failLayout.setVisibility(View.VISIBLE);
        }
        
        mDownload_adapter.notifyDataSetChanged();
	}
	
	@Override
    public void onPause() {
        super.onPause();

    }
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
	public void update()
    {
		initData();
        
        if ( mFileList.size() > 0 )
        {
        	failLayout.setVisibility(View.GONE);
        }
        else
        {
        	failLayout.setVisibility(View.VISIBLE);
        }
        
        mDownload_adapter.notifyDataSetChanged();
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager's UI handler is cleared so it no longer posts to this fragment, and the
        // adapter is detached from the list.
        DownloadManager.getInstance().setUiHandler(null);
        if (mListView != null) {
            mListView.setAdapter(null);
        }
    }
	
    /**
     * 下载状态变化时回调：isSizeChange为1时只刷新列表显示，否则重新加载列表数据。
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg)
    	{
    	    Bundle bundle = msg.getData();
            if ( bundle != null )
            {
                // Bundle.getInt returns 0 when the key is absent, so a message without it leads to
                // a full update().
                int isSizeChange = bundle.getInt("isSizeChange");
                if ( isSizeChange == 1 )
                {
                    mDownload_adapter.notifyDataSetChanged();
                }
                else
                {
                    update();
                }
            }
            else
            {
                update();
            }
    	}
    };
    
    /**
     * Does nothing unless some row is marked. A marked finished file whose path equals the
     * player's current URL blocks deletion with a notice while the player state is 4; only the
     * first such file is named. Otherwise a confirmation dialog is shown, and its positive button
     * does the work.
     */
    public void delete()
	{
		if ( isHaveDelete(mFileList) )
		{
			//判断是否要删除的有正在播放的，弹出提示，不删除
			boolean isContentPlay = false;
			
			String url = PlayManager.getInstance().getPlayUrl();
			String fileName = "";
			for ( int i = 0; i < mFileList.size(); i++ )
			{
			    // Only finished rows carry file data to compare, so loading rows are skipped.
			    if ( mFileList.get(i).getType() != DownFile.FINISHLOAD )
			    {
			        continue;
			    }
			    
				String currentUrl = mFileList.get(i).getFileData().filePath;
				if ( mFileList.get(i).getIsDelete() && currentUrl.equals(url))
				{
					isContentPlay = true;
					fileName = mFileList.get(i).getFileData().fileName;
					break;
				}
			}
			if ( isContentPlay && PlayManager.getInstance().getPlayState() == 4 )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setTitle("提示").setMessage("《" + fileName + "》正在播放,请先停止播放再删除").
		                    setPositiveButton
		                    (
		                        "确定", new DialogInterface.OnClickListener()
		                        {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        
                                    }
		                            
		                        }

		                    ).show();
			}
			else
			{
				//弹出提示框，是否要删除
		        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setTitle("提示").setMessage("确定要删除吗?").
		                    setPositiveButton
		                    (
		                        "确定", new DialogInterface.OnClickListener()
		                        {
		                            public void onClick(DialogInterface dialog, int which)
		                            {
		                                DownloadManager dm = DownloadManager.getInstance();
		                                ArrayList<DownloadData> list = dm.getFileList();
		                                int i = 0;
		                                // i advances only past unmarked entries. After
		                                // dm.delete(i) the same index is examined again, so the
		                                // loop ends once no entry from i onward is marked. Each
		                                // marked download is stopped before it is deleted.
		                                while ( i < list.size() )
		                                {
		                                    if ( list.get(i).mIsDelete )
		                                    {
		                                        list.get(i).stop();
		                                        dm.delete(i, getActivity());
		                                    }
		                                    else
		                                    {
		                                        i++;
		                                    }
		                                }
		                                
		                                //删除下载的文件内容
		        						for(int i1= 0; i1<mFileList.size(); i1++)
		        		                {
		        			                // Every marked finished file or folder is then removed
		        			                // from disk.
		        			                if ( mFileList.get(i1).getType() == DownFile.FINISHLOAD )
		        			                {
		        			                	if ( mFileList.get(i1).getFileData().mIsDelete )
		        				                {
		        					                FileUtils.deleteFileOrPath(mFileList.get(i1).getFileData().filePath);
		        				                }
		        			                }
		        		                }
		                                
		                                // Reloads what is shown: the open subfolder through
		                                // refreshList(mCurPath), or the root through update().
		                                if ( !isRefresh )
		                                {
		                                    refreshList(mCurPath);
		                                }
		                                else
		                                {
		                                    update();
		                                }
                                        LogUtils.ShowToast(getActivity(), getString(R.string.Select_Del_Success),  Toast.LENGTH_LONG);
		                            }

		                            
		                        }

		                    ).
		                    setNegativeButton
		                    (
		                        "取消", new DialogInterface.OnClickListener()
		                        {
		                            public void onClick(DialogInterface dialog, int which)
		                            {
		                                
		                            }
		                        }
		                    ).
		                    show();
			}
		}
	}
	
	/**
	 * Returns true as soon as one row is marked, and false for an empty list.
	 */
	private boolean isHaveDelete( ArrayList<DownFile> list )
	{
		boolean state = false;
		for ( int i = 0; i < list.size(); i++ )
		{
			if ( list.get(i).getIsDelete() )
			{
				state = true;
				break;
			}
		}
		return state;
	}
    
    /**
     * Builds the root listing: one LOADING row per manager entry, then one FINISHLOAD row per
     * entry of the download folder. The folder is listed a second time to build mAodListData.
     */
    private void initData()
    {
    	if ( isRefresh)
    	{
	    	//获取下载列表
			DownloadManager dm = DownloadManager.getInstance();
	        ArrayList<DownloadData> list = dm.getFileList();
	        mFileList.clear();
	        for ( int i = 0; i < list.size(); i++ )
	        {
	        	DownFile file = new DownFile();
	            file.setType(DownFile.LOADING);
	            file.setDownloadData(list.get(i));
	            mFileList.add(file);
	        }
	        
	        //获取下载文件内容
	        ArrayList<FileUtils.FileData> fileList = FileUtils.getFileList(FileUtils.getDownloadPath());
	        
	        mAodListData = AodListData.convertListData(FileUtils.getFileList(FileUtils.getDownloadPath()));
	        
	        for ( int i = 0; i < fileList.size(); i++ )
	        {
	        	DownFile file = new DownFile();
	            file.setType(DownFile.FINISHLOAD);
	            file.setFileData(fileList.get(i));
	            mFileList.add(file);
	        }
    	}
    }
    
    /**
     * Replaces all rows with the finished entries of path; download rows are dropped.
     */
    private void initData(String path)
    {
        //获取下载文件内容
        ArrayList<FileUtils.FileData> fileList = FileUtils.getFileList(path);
        
        mFileList.clear();
        for ( int i = 0; i < fileList.size(); i++ )
        {
            DownFile file = new DownFile();
            file.setType(DownFile.FINISHLOAD);
            file.setFileData(fileList.get(i));
            mFileList.add(file);
        }
    }
    
    /**
     * Builds a playlist from a folder listing, skipping folder entries and copying each file's
     * path into url and its name into name. Example: a listing of folder X, a.mp3 and b.mp3 yields
     * two entries, with a.mp3 at index 0 and b.mp3 at index 1.
     */
    public static AodListData convertListData(ArrayList<FileUtils.FileData> fileList)
    {
        AodListData listData = new AodListData();
        for (int i = 0; i < fileList.size(); i++)
        {
            FileUtils.FileData d = fileList.get(i);
            if (d.isPath == false)
            {
                AodData data = new AodData();
                data.id = "";
                data.url = d.filePath;
                data.name = d.fileName;
                
                listData.mList.add(data);
            }
        }
        return listData;
    }
	
	/**
	 * Calls stop() on every download the manager holds, then redraws.
	 */
	public void pause()
	{
	    //获取下载列表
		DownloadManager dm = DownloadManager.getInstance();
		ArrayList<DownloadData> list = dm.getFileList();
		for ( int i = 0; i < list.size(); i++ )
		{
		    list.get(i).stop();
		}
		mDownload_adapter.notifyDataSetChanged();
	}
}
