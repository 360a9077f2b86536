/*
 * Adapter whose rows keep a Holder in the view tag, so the tag of these rows must not be reused
 * for anything else. A null list gives zero rows. setmDataList replaces the list without
 * notifying, so callers must call notifyDataSetChanged.
 */
package cn.soltetro.adapter;

import InternetRadio.all.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * 列表项(电台、节目、DJ、专辑、点播...)的列表/表格适配器: 每项显示图标、名称和简介。
 * 点击由列表的OnItemClickListener交给GeneralBaseData.onClick。
 */
public class Classity_Adapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<GeneralBaseData> mDataList;

	// 第三个参数: 调用处都传false, 只有这一种显示方式
	public Classity_Adapter(Context context, ArrayList<GeneralBaseData> list, boolean flag) {
		mContext = context;
		mDataList = list;
	}

	public void setmDataList(ArrayList<GeneralBaseData> list) {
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

	/**
	 * Holds the row's child views, so findViewById runs only once per inflated row.
	 */
	private class Holder {
		ImageView logo;
		TextView name;
		TextView intro;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.classity_list_item, null);
			holder = new Holder();
			holder.logo = (ImageView) convertView.findViewById(R.id.classity_logo);
			holder.name = (TextView) convertView.findViewById(R.id.classity_name);
			holder.intro = (TextView) convertView.findViewById(R.id.classity_intro);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GeneralBaseData d = mDataList.get(position);
		holder.name.setText(d.name);
		holder.intro.setText(d.intro);
		// Items with type 4 pass 2 as the last argument; all others pass 0.
		CommUtils.SetImage(holder.logo, d.logo, d.type == 4 ? 2 : 0);
		return convertView;
	}
}
