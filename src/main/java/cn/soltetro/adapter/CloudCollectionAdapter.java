/*
 * Adapter that reuses the classity_list_item layout but has no holder, so it looks up the child
 * views on every bind. A null vector gives zero rows. setData keeps the reference and does not
 * notify.
 */
package cn.soltetro.adapter;

import InternetRadio.all.R;
import InternetRadio.all.bean.RadioItemBean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

import java.util.Vector;

/**
 * 收藏电台的适配器: 每行显示图标、名称和地址; 行id即其在列表中的位置
 */
public class CloudCollectionAdapter extends BaseAdapter {
	private Context mContext;
	private Vector<RadioItemBean> mDataList;

	public CloudCollectionAdapter(Context context) {
		mContext = context;
	}

	public void setData(Vector<RadioItemBean> list) {
		mDataList = list;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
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
			convertView = View.inflate(mContext, R.layout.classity_list_item, null);
		}
		RadioItemBean d = mDataList.get(position);
		((TextView) convertView.findViewById(R.id.classity_name)).setText(d.ChannelName);
		((TextView) convertView.findViewById(R.id.classity_intro)).setText(d.ChannelAddress);
		// Uses image mode 0, the same as the other plain adapters.
		CommUtils.SetImage((ImageView) convertView.findViewById(R.id.classity_logo), d.RadioLogo, 0);
		return convertView;
	}
}
