/*
 * Binds play-history entries to list rows and tracks which rows are marked for deletion. isDelete
 * holds one flag per entry by index; it is sized in the constructor and rebuilt by setSelectState,
 * and the activity reads it through getIsDelete to pass on for removal. Each row shows a name, a
 * subtitle, an icon chosen by whether the entry has details, and an elapsed time. Outside select
 * mode, the row's two buttons load the saved list from the entry's file, either to play it or to
 * open a details screen. Inside select mode, both buttons and the check image toggle the row's
 * flag and update the shared select-all box.
 */
package InternetRadio.all;

import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.HistoryPlayData;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;

import java.util.ArrayList;

public class NewHistoryPlay_Adapter extends BaseAdapter implements View.OnClickListener
{
	private Context mContext;
	private ArrayList<HistoryPlayData> mDataList;
	/**
	 * When true, rows show the check image, and button taps toggle flags instead of navigating.
	 */
	private boolean isSelectState = false;
	/**
	 * Parallel to mDataList by index. getView reads isDelete.get(position), so this list must be
	 * at least as long as the data list.
	 */
	private ArrayList<Boolean> isDelete = new ArrayList<Boolean>();
	/**
	 * The activity's select-all box; after every single-row toggle the adapter sets it to match
	 * isSelectAll.
	 */
	private CheckBox selectAllBt;

	public NewHistoryPlay_Adapter(Context context, ArrayList<HistoryPlayData> data, CheckBox selectAllBt)
	{
		this.mContext = context;
		this.mDataList = data;
		this.selectAllBt = selectAllBt;
		for(int i = 0; i < mDataList.size(); i++)
		{
			isDelete.add(false);
		}
	}
	
	public void setDataList(ArrayList<HistoryPlayData> dataList)
	{
		// Only the reference is replaced; the flags are left alone until setSelectState rebuilds
		// them.
		mDataList = dataList;
	}

	public int getCount()
	{
		return this.mDataList.size();
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View content;
		StationViewHolder holder;
		// New rows are inflated and their views cached in a holder on the tag; recycled rows reuse
		// that holder.
		if (convertView == null)
		{
			content = LayoutInflater.from(this.mContext).inflate(R.layout.historyplay_list_item, null);
			holder = new StationViewHolder();
			holder.selectCheck = (ImageView) content.findViewById(R.id.selectCheck);
			holder.playLayout = (Button) content.findViewById(R.id.click_item);
			holder.detailLayout = (Button) content.findViewById(R.id.click_details);
			holder.title = (TextView) content.findViewById(R.id.title);
			holder.subTitle = (TextView) content.findViewById(R.id.subTitle);
			holder.time = (TextView) content.findViewById(R.id.time);
			holder.imageView = (ImageView) content.findViewById(R.id.playImage);
			content.setTag(holder);
		}
		else
		{
			content = convertView;
			holder = (StationViewHolder) convertView.getTag();
		}
		

		HistoryPlayData item = this.mDataList.get(position);
		holder.title.setText(item.name);
		holder.subTitle.setText(item.subText);
		if (item.isHaveDetail)
		{
			holder.imageView.setImageResource(R.drawable.comm_0026);
		}
		else
		{
			holder.imageView.setImageResource(R.drawable.comm_00261);
		}

		setSeekTimeText(holder.time, item.time);
		if(isSelectState){
			holder.selectCheck.setVisibility(View.VISIBLE);
			if(isDelete.get(position)){
				CommUtils.setViewBackgroundResource(holder.selectCheck, R.drawable.page_6_11);
			}else{
				CommUtils.setViewBackgroundResource(holder.selectCheck, R.drawable.page_6_12);
			}
		}else{
			holder.selectCheck.setVisibility(View.GONE);
		}
		// Listeners are set again on every bind because each one captures this call's position;
		// otherwise a recycled row would act on its previous entry.
		holder.selectCheck.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				selectOneItem(position);
				notifyDataSetChanged();
				if (isSelectAll())
				{
					selectAllBt.setChecked(true);
				}
				else
				{
					selectAllBt.setChecked(false);
				}
			}
		});
		
		holder.playLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				HistoryPlayData data = mDataList.get(position);
				// Loads the serialized list saved at the entry's path; if that fails or the type
				// is unknown, the tap does nothing in either mode.
				BaseListData listData = getListData(data.type, data.filePath);
				if(listData != null){
					if(!isSelectState){
						// Playback starts at the index stored in the loaded list.
						ActivityUtils.startPlayActivity(mContext, listData, listData.playIndex);
					}else{
						if(isDelete.get(position))
						{
							isDelete.set(position, false);
						}
						else
						{
							isDelete.set(position, true);
						}
						notifyDataSetChanged();
						if (isSelectAll())
						{
							selectAllBt.setChecked(true);
						}
						else
						{
							selectAllBt.setChecked(false);
						}
					}
				}
			}
		});
		// The context must be a BaseSecondFragmentActivity, otherwise this cast throws.
		holder.playLayout.setOnTouchListener((BaseSecondFragmentActivity)this.mContext);
		

		holder.detailLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				HistoryPlayData data = mDataList.get(position);
				BaseListData listData = getListData(data.type, data.filePath);
				if(listData != null){
					if(!isSelectState){
						GeneralBaseData gdata = listData.getCurPlayData();
						if (gdata instanceof RadioData) 
						{
							if (CommUtils.isFromSrvRadio(data.id))
							{// 是从服务器来的电台
								ActivityUtils.startRadioDetailsActivity(mContext, gdata);
							}
						} 
						else if (gdata instanceof AodData)
						{
							// Audio-on-demand details open only when the url begins with http;
							// other urls are ignored.
							if (gdata.url.indexOf("http") == 0) 
							{
								ActivityUtils.startAodDetailsActivity(mContext, gdata);
							}
						} 
						else if (gdata instanceof ChaptersData) 
						{
							ActivityUtils.startChapterDetailsActivity(mContext, gdata);
						}else if(gdata instanceof RecordItemBean){
							
						}
					}else{
						if(isDelete.get(position))
						{
							isDelete.set(position, false);
						}
						else
						{
							isDelete.set(position, true);
						}
						notifyDataSetChanged();
						if (isSelectAll())
						{
							selectAllBt.setChecked(true);
						}
						else
						{
							selectAllBt.setChecked(false);
						}
					}
				}
			}
		});
		
		return content;
	}

	@Override
	public void onClick(View v)
	{
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	public void setSelectState(boolean isSelectState)
	{
		this.isSelectState = isSelectState;
		// The list is cleared and refilled in place, so any caller holding it from getIsDelete
		// afterwards sees all false, sized to the current data.
		isDelete.clear();
		for(int i = 0; i < mDataList.size(); i++)
		{
			isDelete.add(false);
		}
	}
	
	public boolean isSelectState()
	{
		return isSelectState;
	}
	
	public void selectAll(boolean isAll)
	{
		for (int i = 0; i < isDelete.size(); i++)
		{
			isDelete.set(i, isAll);
		}
	}
	
	/**
	 * Stops at the first false flag; an empty flag list counts as all selected.
	 */
	public boolean isSelectAll()
	{
		boolean isAll = true;
		for (int i = 0; i < isDelete.size(); i++)
		{
			if (!isDelete.get(i))
			{
				isAll = false;
				break;
			}
		}
		return isAll;
	}
	
	public void selectOneItem(int position)
	{
		boolean f = isDelete.get(position);
		isDelete.set(position, !f);
	}
	
	public ArrayList<Boolean> getIsDelete()
	{
		for (int i = 0; i < isDelete.size(); i++)
		{
			LogUtils.DebugLog("isDelete:getIsDelete" + i + "-"
					+ String.valueOf(isDelete.get(i)));
		}
		// Returns the live list, so later changes here show through the caller's reference.
		return isDelete;
	}
	
	private void setSeekTimeText(TextView tv, int time)
	{
		// Negative times show an empty label.
		if(time < 0)
		{
			tv.setText("");
		}
		else
		{
			// Treats time as seconds. For example, 3725 gives hour 1, minute (3725-3600)/60 = 2
			// and second 3725-3600-120 = 5, and each part is passed through
			// CommUtils.getDoubleTime and joined with colons.
			int hour = time/3600;
			int minute = (time - hour*3600) / 60;
			int second = time - hour*3600 - minute*60;
			tv.setText(CommUtils.getDoubleTime(String.valueOf(hour))+":" + CommUtils.getDoubleTime(String.valueOf(minute))+":" + CommUtils.getDoubleTime(String.valueOf(second)));
			
		}
	}
	
	private BaseListData getListData(String type, String savePath){
		// The loaded object is cast to the list class named by type: radio, aod, album or record.
		// An unknown type or a failed load gives null, and a stored object of a different class
		// makes the cast throw.
		Object data = ObjectUtils.loadObjectData(savePath);
		if(data != null)
		{
			if(type.equals("radio")){
				data = (RadioListData)data;
			}else if(type.equals("aod")){
				data = (AodListData)data;
			}else if(type.equals("album")){
				data = (AlbumChaptersListData)data;
			}else if(type.equals("record")){
				data = (RecordListData)data;
			}else{
				data = null;
			}
		}else{
			data = null;
		}
		return (BaseListData)data;
	}

	private class StationViewHolder
	{
		ImageView selectCheck;
		Button playLayout;
		Button detailLayout;
		TextView title;
		TextView subTitle;
		TextView time;
		ImageView imageView;
	}
}
