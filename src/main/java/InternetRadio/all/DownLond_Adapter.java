/*
 * Adapter for a mixed list of DownFile entries, where each position is drawn either as a
 * download-in-progress row or as a local file or folder row. The choice is made per position by
 * comparing getType() with DownFile.LOADING. Each branch has its own layout and holder class, and
 * a recycled view is reused only when its tag is that branch's holder type; otherwise a fresh row
 * is inflated. The isOperate flag, set through setIsEdite, controls whether the selection icon is
 * shown. Neither setter notifies the list, so callers follow them with notifyDataSetChanged.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownFile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class DownLond_Adapter extends BaseAdapter
{
	private ArrayList<DownFile> downloadFileList = new ArrayList<DownFile>();
	private LayoutInflater inflater;
	private Context mContext;
	
	private boolean isOperate = false;
			
	public DownLond_Adapter(Context context, ArrayList<DownFile> pDownloadFileList)
	{
		downloadFileList = pDownloadFileList;
		mContext = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return downloadFileList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so getItemAtPosition gives null; the entries are
		// reachable through getDownloadFileList().
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	/**
	 * The UseValueOf suppression covers the new Integer(position) tags below.
	 */
	@SuppressLint("UseValueOf")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		// Download entries use DownloadData from getDownloadData(); every other type uses FileData
		// from getFileData().
		if(downloadFileList.get(position).getType() == DownFile.LOADING)
		{
			ViewHolder mHolder = null;
			// A recycled row is reused only if its tag is a ViewHolder, because a file row carries
			// a ViewHolderFile tag and a different layout.
			if (convertView != null) 
	        {
	        	Object object = convertView.getTag();
	        	if(object != null && object instanceof ViewHolder){
		    		mHolder = (ViewHolder)object;
		    	}
	        } 
			if(mHolder == null){
	            mHolder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.newdownload_adpater_child2, null);
	            mHolder.per_tView = (TextView)convertView.findViewById(R.id.file_per);
	    		mHolder.title_tView = (TextView)convertView.findViewById(R.id.file_title);
	    		mHolder.size_tView = (TextView)convertView.findViewById(R.id.file_totalSize);
	    		mHolder.curSize_tView = (TextView)convertView.findViewById(R.id.file_curSize);
	    		mHolder.iView = (ImageView)convertView.findViewById(R.id.select_button);
	    		mHolder.loadState = (TextView)convertView.findViewById(R.id.loadState);
	    		mHolder.isDown = (ImageView)convertView.findViewById(R.id.isDown);
	    		mHolder.loadProgress = (ProgressBar)convertView.findViewById(R.id.loadProgress);
	            convertView.setTag(mHolder);
	        }
			final int index = position;
			mHolder.iView.setTag(new Integer(position));
			// In edit mode the icon shows the entry's mIsDelete mark; otherwise it is hidden.
			if(isOperate)
			{
				mHolder.iView.setVisibility(View.VISIBLE);
				if(downloadFileList.get(index).getDownloadData().mIsDelete)
				{
					CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.page_6_11);
				} else {
					CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.page_6_12);
				}
			} else {
				mHolder.iView.setVisibility(View.GONE);
			}
			if (downloadFileList.get(index).getDownloadData().running()) {
				CommUtils.setViewBackgroundResource(mHolder.isDown, R.drawable.page_6_10);
			} else {
				CommUtils.setViewBackgroundResource(mHolder.isDown, R.drawable.page_6_09);
			}
			// A running entry reads as downloading; a stopped one with nonzero fileSize reads as
			// paused, and with fileSize 0 as waiting.
			if(downloadFileList.get(index).getDownloadData().running())
			{
				mHolder.loadState.setText("下载中");
			} else if(!downloadFileList.get(index).getDownloadData().running() && downloadFileList.get(index).getDownloadData().fileSize != 0)
			{
				mHolder.loadState.setText("已暂停");
			} else if(!downloadFileList.get(index).getDownloadData().running() && downloadFileList.get(index).getDownloadData().fileSize == 0)
			{
				mHolder.loadState.setText("等待下载");
			}
			// The fileSize check keeps the division below from dividing by zero; e.g. fileSize
			// 5242880 and curSize 1310720 give "5.00M" and (int)(131072000/5242880) = 25, so
			// "25%".
			if(downloadFileList.get(index).getDownloadData().fileSize != 0)
			{
				double size = downloadFileList.get(index).getDownloadData().fileSize;
				mHolder.size_tView.setText(String.format("%.2f", size / 1024.0 / 1024.0)+"M");
				int percent = (int) (downloadFileList.get(index).getDownloadData().curSize * 100.0 / size);
				mHolder.per_tView.setText(percent + "%");
				// The bar is updated only for 0..100; outside that range the percent text is still
				// shown and the bar keeps its previous value.
				if( percent >= 0 && percent <= 100){
					mHolder.loadProgress.setProgress(percent);
				}
			} else {
				mHolder.size_tView.setText("0M");
				mHolder.per_tView.setText("0%");
				mHolder.loadProgress.setProgress(0);
			}
			mHolder.title_tView.setText(downloadFileList.get(index).getDownloadData().name);
			// Current size in MB with a trailing slash, shown beside the total, e.g. curSize
			// 1310720 gives "1.25/".
			double size = downloadFileList.get(index).getDownloadData().curSize / 1024.0 / 1024.0;
			mHolder.curSize_tView.setText(String.format("%.2f", size)+"/");
		} else {
			final FileUtils.FileData data = downloadFileList.get(position).getFileData();
			ViewHolderFile mHolder = null;
	        if (convertView != null) 
	        {
	        	Object object = convertView.getTag();
	        	if(object != null && object instanceof ViewHolderFile){
		    		mHolder = (ViewHolderFile)object;
		    	}
	        } 
	        // As above, the recycled view is reused only when its tag is a ViewHolderFile.
	        if(mHolder == null){
	            mHolder = new ViewHolderFile();
	            convertView = inflater.inflate(R.layout.newdownload_adapter_child1, null);
	            mHolder.size_tView = (TextView)convertView.findViewById(R.id.file_size);
	    		mHolder.title_tView = (TextView)convertView.findViewById(R.id.file_title);
	    		mHolder.iView = (ImageView)convertView.findViewById(R.id.select_button);
	    		mHolder.fileOrFolder = (ImageView)convertView.findViewById(R.id.file_or_folder);
	            convertView.setTag(mHolder);
	        }
	        mHolder.iView.setTag(new Integer(position));
	        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			if(isOperate)
			{
				mHolder.iView.setVisibility(View.VISIBLE);
			} else {
				mHolder.iView.setVisibility(View.GONE);
			}
			
			// The mark icon is styled whatever the mode; the visibility set above decides whether
			// it appears.
			if(data.mIsDelete)
			{
				CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.page_6_11);
			} else {
				CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.page_6_12);
			}
			
			// Bytes to MB, shown only for plain files; e.g. length 3145728 gives "3.00M".
			double size = data.length / 1024.0 / 1024.0;
			if(!data.isPath)
			{
				mHolder.size_tView.setText(String.format("%.2f", size)+"M");
				CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_file);
			}
			else
			{
				if(data.isBackPath)
				{
					// Shows the last path segment; e.g. "/sdcard/radio" gives "radio", and a path
					// with no separator gives lastIndexOf -1 + 1 = 0, so the whole path.
					mHolder.size_tView.setText(data.filePath.substring(data.filePath.lastIndexOf(File.separator) + File.separator.length()));
				}
				else
				{
					mHolder.size_tView.setText(data.floderCount+" 个文件夹，"+data.fileCount+" 个文件");
				}
				CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_folder);
			}
			// A back entry replaces the folder icon and hides the selection icon even in edit
			// mode.
			if(data.isBackPath)
			{
				CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_back);
				mHolder.iView.setVisibility(View.GONE);
			}
			mHolder.title_tView.setText(data.fileName);
		}
        
		return convertView;
    }
	
	public void setIsEdite(boolean isOperate)
	{
		this.isOperate = isOperate;
	}
	
	/**
	 * Replaces the list reference without notifying the ListView.
	 */
	public void setDownloadFileList(ArrayList<DownFile> pDownloadFileList)
	{
		downloadFileList = pDownloadFileList;
	}
	
	public ArrayList<DownFile> getDownloadFileList()
	{
		return downloadFileList;
	}
	
	@Override
	public void notifyDataSetChanged() 
	{
		super.notifyDataSetChanged();
	}
	
	/**
	 * Holder for the file and folder layout; it caches the views found at inflation so rebinding
	 * skips findViewById.
	 */
	class ViewHolderFile
	{
		TextView size_tView;
		TextView title_tView;
		TextView  length_tView;
		ImageView iView;
		ImageButton iButton;
		ImageView fileOrFolder;
	}
	
	/**
	 * Holder for the download layout, including the state label, the run icon and the progress
	 * bar.
	 */
	class ViewHolder
	{	
		TextView per_tView;
		TextView size_tView;
		TextView title_tView;
		TextView  length_tView;
		ImageView iView;
		TextView curSize_tView;
		TextView loadState;
		ImageView isDown;
		ProgressBar loadProgress;
	}
}
