/*
 * Adapter whose check states live in a Boolean list parallel to mList by index. setData rebuilds
 * that list. The select methods change it, and the caller refreshes the view afterwards.
 */
package cn.soltetro.adapter;

import InternetRadio.all.R;
import InternetRadio.all.bean.RecordItemBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * 录音列表: 每项显示名称、大小和录制时间; 删除模式下每项带勾选框, 勾选状态按位置记在checkList里。
 */
public class Record_Adapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<RecordItemBean> mList = new ArrayList<RecordItemBean>();
	/**
	 * Must keep the same size as mList, because getView reads mCheckList.get(position).
	 */
	private ArrayList<Boolean> mCheckList = new ArrayList<Boolean>();
	private boolean isDelete = false;

	public Record_Adapter(Context context) {
		mContext = context;
	}

	/** 换数据时勾选状态全部清空 */
	public void setData(ArrayList<RecordItemBean> list) {
		mList = list;
		mCheckList = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++)
			mCheckList.add(false);
	}

	public void setIsDelete(boolean delete) {
		isDelete = delete;
	}

	public ArrayList<Boolean> getCheckList() {
		// Returns the live list, not a copy, so callers can read which positions are checked.
		return mCheckList;
	}

	public void setlectAll(boolean select) {
		for (int i = 0; i < mCheckList.size(); i++)
			mCheckList.set(i, select);
	}

	public void selectOneItem(int position) {
		// Toggles one entry; a position out of range throws.
		mCheckList.set(position, !mCheckList.get(position));
	}

	public boolean isAllSelect() {
		// An empty list returns false, so no items never counts as all selected.
		return !mCheckList.isEmpty() && !mCheckList.contains(false);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.record_list_item, null);
		RecordItemBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.record_name))
				.setText(CommUtils.isChinese(mContext) ? bean.showName : bean.showEnName);
		((TextView) convertView.findViewById(R.id.record_info))
				.setText(String.format("%.2fM  %s", bean.size / 1024.0 / 1024.0, bean.startTime));
		CheckBox check = (CheckBox) convertView.findViewById(R.id.record_check);
		check.setVisibility(isDelete ? View.VISIBLE : View.GONE);
		// Set on every bind, even when the box is hidden, so recycled rows do not keep a stale
		// check.
		check.setChecked(mCheckList.get(position));
		return convertView;
	}
}
