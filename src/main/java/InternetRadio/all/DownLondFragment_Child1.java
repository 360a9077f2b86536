/*
 * Browses the download folder tree as rows of FileUtils.FileData read straight from disk, with no
 * download-manager entries. A tap opens a folder, moves up through the back row or plays a file
 * through the play activity. In edit mode a tap toggles the row's mark instead, and delete()
 * removes marked entries from disk after a confirmation dialog. refreshList(String) does each
 * reload: it replaces mFileList with a new list, hands it to the adapter and rebuilds the
 * playlist. onActivityCreated must run before edite, select or refreshList, because it builds the
 * adapter they use.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.protocol.AodListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class DownLondFragment_Child1 extends BaseFragment
{
    /**
     * Rows of the folder being shown. refreshList(String) replaces this with a new list on each
     * reload, so code holding an earlier reference keeps the old rows.
     */
    public ArrayList<FileUtils.FileData> mFileList = new ArrayList<FileUtils.FileData>();
	/**
	 * Playlist rebuilt from mFileList on each reload.
	 */
	private AodListData mAodListData = new AodListData();
	private ListView mListView = null;
	/**
	 * Folder being shown. refreshList() reloads it, and delete() uses it to find the parent
	 * folder.
	 */
	private String mCurPath;
    public DownLond_Adapter1 mDownload_adapter1 = null;
    /**
     * Edit mode, set by edite(). While it is true, taps toggle delete marks.
     */
    private boolean mIsOperate;
    private LinearLayout failLayout;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mView =  inflater.inflate( R.layout.download_fragment_child1, null);
        
        mListView = (ListView) mView.findViewById(R.id.download_list1);
        
        failLayout = (LinearLayout) mView.findViewById(R.id.failLayout);
        return mView;
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        
        // mFileList is still the empty initial list here, so the empty-state layout shows until
        // refreshList() at the end of this method loads the download folder.
        if ( mFileList.size() > 0 )
        {
        	failLayout.setVisibility(View.GONE);
        }
        else
        {
        	failLayout.setVisibility(View.VISIBLE);
        }
        
        mDownload_adapter1 = new DownLond_Adapter1(getActivity(), mFileList);
        
        mListView.setAdapter(mDownload_adapter1);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				ImageView imageView = (ImageView)view.findViewById(R.id.select_button);
				
				// The mark is stored on the row's own FileData, which is the same object the
				// adapter draws from.
				FileUtils.FileData data = mFileList.get(position);
				if ( mIsOperate )
				{
					// The back row can never be marked; tapping it in edit mode does nothing.
					if ( data.isBackPath == false )
					{
						if ( data.mIsDelete)
						{
							imageView.setVisibility(View.VISIBLE);
							CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_12);
							data.mIsDelete = false;
		                }
						else
						{
							imageView.setVisibility(View.VISIBLE);
							CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_11);
							data.mIsDelete = true;
						}
						mDownload_adapter1.setDownloadFileList(mFileList);
				        mDownload_adapter1.notifyDataSetChanged();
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
			
		});
        
        
        // The view starts at the download root. It is loaded after the adapter exists because
        // refreshList uses the adapter.
        mCurPath = FileUtils.getDownloadPath();
        
        refreshList();
    }
	
	/**
	 * Folders are listed by refreshList. The back row lists the folder part of its own path, which
	 * is everything up to and including the last separator, so "/sd/dl/music" becomes "/sd/dl/". A
	 * file starts the play activity with the current playlist and its index in it.
	 */
	private void onItemonClick(FileUtils.FileData fileData, int position)
    {
        if (fileData.isPath) {
            if (fileData.isBackPath) {
                String path = fileData.filePath;
                String backPath = path.substring(0, path.lastIndexOf(File.separator) + 1);
                refreshList(backPath);
            }
            else {
                refreshList(fileData.filePath);
            }
        } else {
            //播放音频
            ActivityUtils.startPlayActivity(getActivity(), mAodListData, getAodListIndex(fileData));
        }
    }
    
    /**
     * Returns the index of the first playlist entry whose url equals the file's path, or 0 when
     * none does. Example: urls [a, b] with path b give 1.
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
	
	public void edite( boolean flag )
    {
		mDownload_adapter1.setIsEdite( flag );
		mIsOperate = flag;
		mDownload_adapter1.setIsEdite(flag);
	    mDownload_adapter1.notifyDataSetChanged();
    }
	
	/**
	 * Sets or clears the mark on every row of the current list, then redraws.
	 */
	public void select( boolean flag )
    {
		if ( flag )
		{
			Iterator<FileUtils.FileData> iter = mFileList.iterator();
			while ( iter.hasNext() )
	        {
				FileUtils.FileData fd = iter.next();
				fd.mIsDelete = true;
	        }
		}
		else
		{
			Iterator<FileUtils.FileData> iter = mFileList.iterator();
			while ( iter.hasNext() )
	        {
	            FileUtils.FileData fd = iter.next();
	            fd.mIsDelete = false;
	        }
		}
		mDownload_adapter1.notifyDataSetChanged();
    }
	
	public void refreshList()
	{
		refreshList(mCurPath);
	}
	
	/**
	 * Also shows the empty-state layout when the folder has no entries.
	 */
	public void refreshList(String path)
    {
        mCurPath = path;
        mFileList = FileUtils.getFileList(path);
        
        if ( mFileList.size() > 0 )
        {
        	failLayout.setVisibility(View.GONE);
        }
        else
        {
        	failLayout.setVisibility(View.VISIBLE);
        }
        
        mAodListData = AodListData.convertListData(mFileList);
        
        mDownload_adapter1.setDownloadFileList(mFileList);
        mDownload_adapter1.notifyDataSetChanged();
    }
	
	/**
	 * Works on fileList, the list shown when delete() is called; the confirmation callback keeps
	 * that reference even though refreshList replaces mFileList. A marked file whose path equals
	 * the player's URL blocks deletion while the player state is 4, and only the first such file
	 * is named.
	 */
	public void delete()
	{
		final ArrayList<FileUtils.FileData> fileList = mFileList;
		if ( isHaveDelete(fileList) )
		{
			if ( fileList.size() > 0 )
			{
			    //判断是否要删除的有正在播放的，弹出提示，不删除
	            boolean isContentPlay = false;
	            
	            String url = PlayManager.getInstance().getPlayUrl();
	            String fileName = "";
	            for ( int i = 0; i < fileList.size(); i++ )
	            {
	                String currentUrl = fileList.get(i).filePath;
	                if ( fileList.get(i).mIsDelete && currentUrl.equals(url))
	                {
	                    isContentPlay = true;
	                    fileName = fileList.get(i).fileName;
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
	                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	                builder.setTitle("提示").setMessage("确定要删除吗?").
	                            setPositiveButton
	                            (
	                                "确定", new DialogInterface.OnClickListener()
	                                {
	                                    public void onClick(DialogInterface dialog, int which)
	                                    {
	                                        // Removes every marked file or folder of that list
	                                        // from disk.
	                                        for(int i= 0; i<fileList.size(); i++)
	                                        {
	                                            if ( fileList.get(i).mIsDelete )
	                                            {
	                                                FileUtils.deleteFileOrPath(fileList.get(i).filePath);
	                                            }
	                                        }
	                                        
	                                        if ( fileList.size() != 0 )
                                            {
                                                LogUtils.ShowToast(getActivity(), getString(R.string.Select_Del_Success),  Toast.LENGTH_LONG);
                                            }
	                                        
	                                        // If listing the current folder yields null, the
	                                        // folder itself is deleted and the view moves to its
	                                        // parent; otherwise the same folder is reloaded.
	                                        File folderFile = new File(mCurPath);
	                                        if ( folderFile.listFiles() == null )
	                                        {
	                                            File delFile = new File(mCurPath);
	                                            delFile.delete();
	                                            // Moves to the parent; for example, "/a/b/c" becomes
	                                            // "/a/b/". No row in the parent is marked.
	                                            int pos = mCurPath.lastIndexOf(File.separator);
	                                            refreshList(mCurPath.substring(0, pos + 1));
	                                            select(false);
	                                        }
	                                        else
	                                        {
	                                            refreshList();
	                                        }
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
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (mListView != null) {
	        mListView.setAdapter(null);
	    }
	}
	
	/**
	 * Returns true as soon as one row is marked, and false for an empty list.
	 */
	private boolean isHaveDelete( ArrayList<FileUtils.FileData> list )
	{
		boolean state = false;
		for ( int i = 0; i < list.size(); i++ )
		{
			if ( list.get(i).mIsDelete )
			{
				state = true;
				break;
			}
		}
		return state;
	}
}
