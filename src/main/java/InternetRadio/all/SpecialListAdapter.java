/*
 * Adapts a list of SpecialData into rows showing an image, a name and an intro, and runs each
 * item's action list on tap. Row views are recycled through a ViewHolder kept in the view tag. The
 * adapter itself is the single click listener, and it finds the tapped item through that holder
 * rather than through a position.
 */
package InternetRadio.all;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.SpecialData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * 专场列表: 图片、名称、简介; 点击执行该专场的动作
 */
public class SpecialListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private ArrayList<SpecialData> listData;

	public SpecialListAdapter(Context context, ArrayList<SpecialData> listData) {
		mContext = context;
		this.listData = listData;
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.special_list_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.special_image);
			holder.name = (TextView) convertView.findViewById(R.id.special_name);
			holder.intro = (TextView) convertView.findViewById(R.id.special_intro);
			convertView.setTag(holder);
			// The listener is attached only once per inflated view; clicks still resolve to the
			// right item because the holder's data is refreshed on every bind below.
			convertView.setOnClickListener(this);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SpecialData data = listData.get(position);
		// This must be set on every bind: when a view recycled from position 2 is reused for
		// position 7, its holder would otherwise still point at item 2's actions.
		holder.data = data;
		CommUtils.SetImage(holder.image, data.pic_url);
		holder.name.setText(data.name);
		holder.intro.setText(data.intro);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Reads the item from the clicked row's holder, which is why getView keeps holder.data
		// current.
		ArrayList<Action> actionList = ((ViewHolder) v.getTag()).data.actionList;
		Action.actionOnClick(actionList, mContext);
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
		TextView intro;
		SpecialData data;
	}
}
