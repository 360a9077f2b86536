/*
 * Grid adapter over a list fixed at construction. The list must not be null, since getCount
 * dereferences it. Each bind looks up the name and logo views, then loads the image through
 * CommUtils.SetImage with mode 0.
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
 * 分类表格的适配器: 每格显示分类的图片和名称
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<GeneralBaseData> mDataList;

	public ImageAdapter(Context context, ArrayList<GeneralBaseData> list) {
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
			convertView = View.inflate(mContext, R.layout.image_adapter_item, null);
		}
		GeneralBaseData d = mDataList.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(d.name);
		CommUtils.SetImage((ImageView) convertView.findViewById(R.id.logo), d.logo, 0);
		return convertView;
	}
}
