/*
 * Draws rows of a plain FileData list as files, folders or a back entry, using a single row
 * layout. A file row shows its size in MB, a folder row shows its folder and file counts, and a
 * back row shows the last path segment. The same data decides the icons and whether the selection
 * icon is visible. The file and folder branch of DownLond_Adapter uses the same binding logic.
 */
package InternetRadio.all;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils.FileData;

import java.io.File;
import java.util.ArrayList;

public class DownLond_Adapter1 extends BaseAdapter
{
	private ArrayList<FileData> downloadFileList = new ArrayList<FileData>();
	private LayoutInflater inflater;
	
	private boolean isOperate = false;
			
	public DownLond_Adapter1(Context context, ArrayList<FileData> downloadFileList)
	{
		this.downloadFileList = downloadFileList;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return downloadFileList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; the entries are reachable through
		// getDownloadFileList().
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("UseValueOf")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		final FileData data = downloadFileList.get(position);
		
		ViewHolder mHolder = null;
        // With a single layout, every row this adapter inflates carries a ViewHolder tag, so the
        // tag is cast without a type check.
        if (convertView == null) 
        {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.download_adapter_child1, null);
            mHolder.size_tView = (TextView)convertView.findViewById(R.id.file_size);
    		mHolder.title_tView = (TextView)convertView.findViewById(R.id.file_title);
    		mHolder.iView = (ImageView)convertView.findViewById(R.id.select_button);
    		mHolder.fileOrFolder = (ImageView)convertView.findViewById(R.id.file_or_folder);
            convertView.setTag(mHolder);
        } else {
        	mHolder = (ViewHolder)convertView.getTag();
        }  
        // The icon is tagged with its row position each time the row is bound.
        mHolder.iView.setTag(new Integer(position));
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if(isOperate)
		{
			mHolder.iView.setVisibility(View.VISIBLE);
		}
		else
		{
			mHolder.iView.setVisibility(View.GONE);
		}
		
		// The mark is drawn in both modes; the visibility set above decides whether it shows.
		if(data.mIsDelete)
		{
			CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.page_6_11);
		}
		else
		{
			CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.page_6_12);
		}
		
		// Bytes to MB, used only for non-folder entries, e.g. length 1572864 gives "1.50M".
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
				// Shows the text after the last separator; with no separator, lastIndexOf returns
				// -1, so the whole path is shown.
				mHolder.size_tView.setText(data.filePath.substring(data.filePath.lastIndexOf(File.separator) + File.separator.length()));
			}
			else
			{
				mHolder.size_tView.setText(data.floderCount+" 个文件夹，"+data.fileCount+" 个文件");
			}
			CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_folder);
		}
		// This is checked after the folder branch, so a back entry ends with the back icon and a
		// hidden selection icon even in edit mode.
		if(data.isBackPath)
		{
			CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_back);
			mHolder.iView.setVisibility(View.GONE);
		}
		mHolder.title_tView.setText(data.fileName);
        
		return convertView;
    }
	
	/**
	 * It takes effect on the next redraw; the caller must call notifyDataSetChanged.
	 */
	public void setIsEdite(boolean isOperate)
	{
		this.isOperate = isOperate;
	}
	
	public void setDownloadFileList(ArrayList<FileData> pDownloadFileList)
	{
		// Swaps the list reference only; getCount and getView read the new list after the next
		// notifyDataSetChanged.
		downloadFileList = pDownloadFileList;
	}
	
	public ArrayList<FileData> getDownloadFileList()
	{
		return downloadFileList;
	}
	
	class ViewHolder
	{
		TextView size_tView;
		TextView title_tView;
		TextView  length_tView;
		ImageView iView;
		ImageButton iButton;
		ImageView fileOrFolder;
	}
}
