/*
 * Binds a list of play-history entries into rows, each showing a title, a kind label, an icon and,
 * for on-demand, downloaded, chapter and recording entries, a saved resume position. A list of
 * booleans parallel to the data list holds which rows are marked for deletion. When multi-select
 * mode is off, the row buttons open the player or a detail screen. When it is on, the same buttons
 * toggle that row's flag and redraw the list. The caller turns the mode on with setSelectState,
 * which resets every flag to false, and later reads the flags with getIsDelete, using the same
 * indexes as the data list.
 */
package InternetRadio.all;

import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayPosLog;

import java.util.ArrayList;

public class HistoryPlay_Adapter extends BaseAdapter implements OnClickListener {
	
	private Context mContext;//上下文
	private ArrayList<BaseListData> mDataList;//数据源
	private boolean isSelectState = false;//是否是多选状态
	/**
	 * Indexed by row position like mDataList; only the constructor and setSelectState size it,
	 * from the data list's size at that moment.
	 */
	private ArrayList<Boolean> isDelete = new ArrayList<Boolean>();
	
	public HistoryPlay_Adapter(Context context, ArrayList<BaseListData> data) {
		mContext = context;
		mDataList = data;
		for(int i=0;i<mDataList.size();i++){
			isDelete.add(false);
		}
	}
	
	/**
	 * Only the data reference changes; the selection flags keep their old length until
	 * setSelectState rebuilds them.
	 */
	public void setDataList(ArrayList<BaseListData> list) {
		mDataList = list;
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// The Integer position itself is returned, not the entry at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		StationViewHolder holder;
		// The item layout is inflated and its children are cached in a holder only when no
		// recycled row is offered; recycled rows reuse the holder from their tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.historyplay_list_item, null);
			holder = new StationViewHolder();
			holder.selectCheck = (ImageView) view.findViewById(R.id.selectCheck);
			holder.playLayout = (Button) view.findViewById(R.id.click_item);
			holder.detailLayout = (Button) view.findViewById(R.id.click_details);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subTitle = (TextView) view.findViewById(R.id.subTitle);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.imageView = (ImageView) view.findViewById(R.id.playImage);
			view.setTag(holder);
		} else {
			holder = (StationViewHolder) view.getTag();
		}
		BaseListData mBaseListData = mDataList.get(position);
		// The row text comes from the entry's current play data, except the recording branch,
		// which reads the entry itself.
		GeneralBaseData data = mBaseListData.getCurPlayData();
		
		holder.title.setText(data.name);
		// Radio rows have no resume position, so the time text is cleared; otherwise a recycled
		// row would keep the time of the entry it showed before.
		if (data instanceof RadioData) {
			if (!CommUtils.isFromSrvRadio(data.id)) {
				holder.subTitle.setText("自定义");
				holder.imageView.setImageResource(R.drawable.comm_00261);
				holder.time.setText("");
			} else {
				holder.subTitle.setText("电台");
				holder.imageView.setImageResource(R.drawable.comm_0026);
				holder.time.setText("");
			}
		} else if (data instanceof AodData) {
			// Aod的播放记录分两种，一种是点播，一种是下载，点播和下载的区别是url的不同
			if (data.url.indexOf("http") == 0) {
				holder.subTitle.setText("点播");
				holder.imageView.setImageResource(R.drawable.comm_0026);
				setSeekTimeText(holder.time, PlayPosLog.getInstance().getPosTime(data));
			} else {
				holder.subTitle.setText("下载");
				holder.imageView.setImageResource(R.drawable.comm_00261);
				setSeekTimeText(holder.time, PlayPosLog.getInstance().getPosTime(data));
			}
		} else if (data instanceof ChaptersData) {
			holder.title.setText(((ChaptersData)data).album.name);
			holder.subTitle.setText(((ChaptersData)data).name);
			holder.imageView.setImageResource(R.drawable.comm_0026);
			setSeekTimeText(holder.time, PlayPosLog.getInstance().getPosTime(data));
		} else if(mBaseListData instanceof RecordListData){
			holder.title.setText(((RecordListData)mBaseListData).getCurRecordItemBean().fileName);
			holder.subTitle.setText("录音");
			holder.imageView.setImageResource(R.drawable.comm_00261);
			setSeekTimeText(holder.time, PlayPosLog.getInstance().getPosTime(data));
		}
		//多选状态
		if(isSelectState){
			holder.selectCheck.setVisibility(View.VISIBLE);
			// The get requires the flag list to be at least as long as the data list.
			if(isDelete.get(position)){
				CommUtils.setViewBackgroundResource(holder.selectCheck, R.drawable.page_6_11);
			}else{
				CommUtils.setViewBackgroundResource(holder.selectCheck, R.drawable.page_6_12);
			}
		}else{
			holder.selectCheck.setVisibility(View.GONE);
		}
		// All three listeners are set again on every bind, so the position they capture matches
		// the entry now shown in a recycled row.
		holder.selectCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//点选框的点选操作
				selectOneItem(position);
				//刷新界面
				notifyDataSetChanged();
				for(int i=0;i<isDelete.size();i++){
					LogUtils.DebugLog("isDelete:" + i  + "-" + isDelete.get(i));
				}
			}
		});
		holder.playLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSelectState) {//编辑状态无点击事件
					ActivityUtils.startPlayActivity(mContext, mDataList.get(position), mDataList.get(position).playIndex);
				}else{//编辑状态下的点选效果
					if(isDelete.get(position)){
						isDelete.set(position, false);
					}else{
						isDelete.set(position, true);
					}
					notifyDataSetChanged();
				}
			}
		});
		// The context must be a BaseSecondFragmentActivity, or this cast throws
		// ClassCastException.
		holder.playLayout.setOnTouchListener((BaseSecondFragmentActivity)mContext);
		holder.detailLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSelectState) {//编辑状态无点击事件
					GeneralBaseData data = mDataList.get(position).getCurPlayData();
					// Detail screens open only for server radios, on-demand entries with an http
					// URL, and chapters; all other entries do nothing.
					if (data instanceof RadioData) {
						// 电台详情只有从服务器获取的才需要，自定义和最近播放时的电台是没有详显示的
						if (CommUtils.isFromSrvRadio(data.id)) {
							ActivityUtils.startRadioDetailsActivity(mContext, data);
						}
					} else if (data instanceof AodData) {
						// 点播只有从服务器获取的才进入详情，本地缓存的不处理
						if (data.url.indexOf("http") == 0) {
							ActivityUtils.startAodDetailsActivity(mContext, data);
						}
					}else if(data instanceof ChaptersData){
						//直接进入播放详情界面
						ActivityUtils.startChapterDetailsActivity(mContext, data);
					}else if(data instanceof RecordItemBean){
					}
				}else{//编辑状态下的点选效果
					if(isDelete.get(position)){
						isDelete.set(position, false);
					}else{
						isDelete.set(position, true);
					}
					notifyDataSetChanged();
				}
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
	}


	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void setSelectState (boolean isSelectState) {
		this.isSelectState = isSelectState;
		isDelete.clear();//点击编辑时无论点了保存还是取消后再点修改时都应该是恢复默认而非上次点击的状态
		// Refilled to the current data list size, so calling this after the list changes keeps the
		// flag indexes in step with the rows.
		for(int i=0;i<mDataList.size();i++){
			isDelete.add(false);
		}
	}

	public boolean isSelectState() {
		return isSelectState;
	}
	
	private class StationViewHolder {
		ImageView selectCheck;//点选框
		Button playLayout;
		Button detailLayout;
		TextView title;
		TextView subTitle;
		TextView time;
		ImageView imageView;
	}
	//全选或全不选
	public void selectAll(boolean isAll){
		// Only the flags change here; no redraw happens, so the caller must call
		// notifyDataSetChanged to update the check boxes.
		for(int i=0;i<isDelete.size();i++){
			isDelete.set(i, isAll);
		}
	}
	//点击一个item选择或去除选择
	public void selectOneItem(int position){
		boolean f = isDelete.get(position);
		// Toggles one flag without redrawing; the check-box listener redraws right after calling
		// this.
		isDelete.set(position, !f);
	}
	//返回选择结果
	public ArrayList<Boolean> getIsDelete(){
		for(int i=0;i<isDelete.size();i++){
			LogUtils.DebugLog("isDelete:getIsDelete" + i  + "-" + isDelete.get(i));
		}
		// The live list is returned, so changes the caller makes to it also change the adapter's
		// selection.
		return isDelete;
	}
	
	/**
	 * 设置指定放时间文本信息
	 * @param tv
	 * 需要设置的TextView
	 * @param time
	 * 放时的时间，单位为秒
	 */
	private void setSeekTimeText(TextView tv, int time) {
		// Example: 3725 seconds gives hour 1, minute (3725 - 3600) / 60 = 2 and second 5; each
		// part goes through CommUtils.getDoubleTime and the parts are joined with colons. Hours
		// are not wrapped at 24.
		int hour = time / 3600;
		int minute = (time - hour * 3600) / 60;
		int second = (time - hour * 3600 - minute * 60);
		tv.setText(CommUtils.getDoubleTime(String.valueOf(hour)) + ":"
				+ CommUtils.getDoubleTime(String.valueOf(minute)) + ":"
				+ CommUtils.getDoubleTime(String.valueOf(second)));
	}
}
