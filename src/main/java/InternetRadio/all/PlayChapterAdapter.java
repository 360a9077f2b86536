/*
 * List adapter for chapter entries held in a BaseListData. Each row shows the entry's name, and
 * the entry equal to PlayManager's current play data is drawn in red. Rows are recycled through a
 * tag-stored view holder.
 */
package InternetRadio.all;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.utils.PlayManager;

public class PlayChapterAdapter extends BaseAdapter implements View.OnClickListener {
	private BaseListData mDataList;

	/**
	 * Exposes the same list instance the adapter reads, so changes to it show up after the list is
	 * refreshed.
	 */
	public BaseListData getDataList() {
		return mDataList;
	}

	private Context mContext;

	public PlayChapterAdapter(Context context, BaseListData list) {
		this.mContext = context;
		mDataList = list;
	}

	@Override
	public int getCount() {
		return mDataList.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StationViewHolder viewHolder;
		// Inflates and caches the child views only for new rows; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.playchapter_item, null);
			viewHolder = new StationViewHolder();
			viewHolder.playImage = (ImageView) convertView.findViewById(R.id.playImage);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StationViewHolder) convertView.getTag();
		}
		
		viewHolder.title.setText(mDataList.mList.get(position).name);
		// The colour is set in both branches because a recycled row may still carry red from an
		// earlier position.
		if (mDataList.mList.get(position).equals(PlayManager.getInstance().getCurPlayData())) {
			viewHolder.title.setTextColor(Color.RED);
		} else {
			viewHolder.title.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	private class StationViewHolder {
		ImageView playImage;
		TextView title;
	}
	
	
	@Override
	public void onClick(View v) {
	}

}
