package InternetRadio.all;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.protocol.RecommendPageItem;

import java.util.ArrayList;

/**
 * Adapter that shows the title text of each RecommendPageItem in a single-TextView row, recycling
 * rows through a tag-stored holder.
 */
public class PopListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private ArrayList<RecommendPageItem> data = new ArrayList<RecommendPageItem>();

	public PopListAdapter(Context context, ArrayList<RecommendPageItem> data) {
		this.mContext = context;
		// Replaces the empty list created by the field initialiser, so the adapter reads the
		// caller's list directly.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the RecommendPageItem, so callers must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProgramViewHolder viewHolder;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_list_item, null);
			viewHolder = new ProgramViewHolder();

			viewHolder.title = (TextView) convertView.findViewById(R.id.popText);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ProgramViewHolder) convertView.getTag();
		}

		// Reads title.text of the item at this position, so each item needs a non-null title.
		viewHolder.title.setText(data.get(position).title.text);
		

		return convertView;
	}

	private class ProgramViewHolder {
		TextView title;
	}

	@Override
	public void onClick(View v) {

	}

}
