/*
 * Adapter over the list given to the constructor. The list is kept by reference, so later changes
 * to it appear after notifyDataSetChanged. The list must not be null, since getCount dereferences
 * it.
 */
package cn.soltetro.adapter;

import InternetRadio.all.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.protocol.ProgramData;

import java.util.ArrayList;

/**
 * 电台节目单的适配器: 每行显示节目的起止时间和名称, 正在播出的节目加标记; 行的tag为其ProgramData
 */
public class ChannelInformationAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ProgramData> mDataList;

	public ChannelInformationAdapter(Context context, ArrayList<ProgramData> list) {
		mContext = context;
		mDataList = list;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent root.
			convertView = View.inflate(mContext, R.layout.channel_information_item, null);
		}
		ProgramData d = mDataList.get(position);
		((TextView) convertView.findViewById(R.id.program_time)).setText(d.start_time + "-" + d.end_time);
		((TextView) convertView.findViewById(R.id.program_name)).setText(d.name);
		// The marker is set on every bind, so recycled rows do not keep another program's state.
		convertView.findViewById(R.id.program_playing).setVisibility(d.isCurProgram() ? View.VISIBLE : View.GONE);
		// Click handlers can read the ProgramData back from the row view.
		convertView.setTag(d);
		return convertView;
	}
}
