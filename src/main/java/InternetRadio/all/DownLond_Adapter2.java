/*
 * Draws DownloadData rows for the download list screen: a name, the current size over the total
 * size, a percent and one icon. In edit mode the icon shows the deletion mark, and otherwise it
 * shows whether the download is running. Every getView call inflates a new row and ignores
 * convertView. The data comes from the list given to the constructor or to setDownloadFileList.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class DownLond_Adapter2 extends BaseAdapter
{
	private ArrayList<DownloadData> downloadFileList = new ArrayList<DownloadData>();
	private LayoutInflater inflater;
	
	private boolean isOperate = false;
			
	public DownLond_Adapter2(Context context, ArrayList<DownloadData> pDownloadFileList)
	{
		downloadFileList = pDownloadFileList;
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
		// A fresh row is inflated on every call, so nothing is left over from a recycled view, at
		// the cost of one inflation per bound row.
		ViewHolder mHolder = new ViewHolder();
		convertView = inflater.inflate(
				R.layout.download_adpater_child2, null);

		mHolder.per_tView = (TextView) convertView
			.findViewById(R.id.file_per);
		mHolder.title_tView = (TextView) convertView
				.findViewById(R.id.file_title);
		mHolder.size_tView = (TextView) convertView
				.findViewById(R.id.file_totalSize);
		mHolder.curSize_tView = (TextView) convertView
				.findViewById(R.id.file_curSize);
		mHolder.iView = (ImageView) convertView
				.findViewById(R.id.select_button);

		convertView.setTag(mHolder);

		
		final int index = position;
		mHolder.iView.setTag(new Integer(position));
		// The single select_button icon means two things: the mIsDelete mark while editing, and
		// the run state otherwise.
		if (isOperate){
			if(downloadFileList.get(index).mIsDelete){
				CommUtils.setViewBackgroundResource(mHolder.iView,R.drawable.page_6_11);
			}else{
				CommUtils.setViewBackgroundResource(mHolder.iView,R.drawable.page_6_12);
			}
		} else {
			if(downloadFileList.get(index).running()){
				CommUtils.setViewBackgroundResource(mHolder.iView,R.drawable.page_6_10);
			}else{
				CommUtils.setViewBackgroundResource(mHolder.iView,R.drawable.page_6_09);
			}
		}
			
		// A zero fileSize is shown as "0M" and "0%" so the percent never divides by zero; e.g.
		// fileSize 2097152 and curSize 524288 give "2.00M" and 25%.
		if(downloadFileList.get(index).fileSize != 0)
		{
			double size = downloadFileList.get(index).fileSize;
			mHolder.size_tView.setText(String.format("%.2f", size / 1024.0 / 1024.0)+"M");
				
			// The percent is truncated toward zero and not clamped, so curSize above fileSize
			// shows more than 100%.
			int percent = (int) (downloadFileList.get(index).curSize * 100.0 / size);
			mHolder.per_tView.setText(percent + "%");
		}
		else
		{
			mHolder.size_tView.setText("0M");
			mHolder.per_tView.setText("0%");
		}
		mHolder.title_tView.setText(downloadFileList.get(index).name);
		// Current size in MB followed by "/", read together with the total size view.
		double size = downloadFileList.get(index).curSize / 1024.0 / 1024.0;
		mHolder.curSize_tView.setText(String.format("%.2f", size)+"/");
        
		return convertView;
    }
	
	public void setIsEdite(boolean isOperate)
	{
		this.isOperate = isOperate;
	}
	
	public void setDownloadFileList(ArrayList<DownloadData> pDownloadFileList)
	{
		// Replaces the reference only; the fragment calls notifyDataSetChanged after each swap.
		downloadFileList = pDownloadFileList;
	}
	
	public ArrayList<DownloadData> getDownloadFileList()
	{
		return downloadFileList;
	}
	
	@Override
	public void notifyDataSetChanged() 
	{
		super.notifyDataSetChanged();
	}
	
	class ViewHolder
	{
		TextView size_tView;
		TextView title_tView;
		TextView  length_tView;
		ImageView iView;
		TextView curSize_tView;
		TextView per_tView;
	}
}
