/*
 * BaseAdapter over a Vector of RadioItemBean that shows each ChannelName in the platform
 * simple_list_item_1 row. Data starts as an empty Vector, not null.
 */
package cn.soltetro.adapter;

import InternetRadio.all.bean.RadioItemBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * 电台选择列表(SelectRadio): 每行一个电台名称
 */
public class Adapter_Search extends BaseAdapter {
	private final Context mContext;
	private Vector<RadioItemBean> mData = new Vector<RadioItemBean>();

	public Adapter_Search(Context context) {
		mContext = context;
	}

	public void setData(Vector<RadioItemBean> data) {
		// Swaps the reference without notifying. A null vector would make getCount throw.
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(mData.get(position).ChannelName);
		return convertView;
	}
}
