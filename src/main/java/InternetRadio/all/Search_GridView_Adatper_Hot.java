/*
 * Adapter that shows each string of the given list as one text cell, reusing views through a
 * holder kept in the view tag. The list is the caller's own, so its size and contents decide the
 * cells at each redraw.
 */
package InternetRadio.all;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Search_GridView_Adatper_Hot extends BaseAdapter {

	static class ContentViewHolder {
		TextView text;
	}

	private final Context mContext;
	private ArrayList<String> textList = new ArrayList<String>();
	
	public Search_GridView_Adatper_Hot(Context c, ArrayList<String> textList) {
		mContext = c;
		this.textList = textList;
	}

	@Override
	public int getCount() {
		return textList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ContentViewHolder holder;
		
		View content = convertView;
		if (content == null) {
			content = LayoutInflater.from(mContext).inflate(
					R.layout.search_gridview_item, null);
			holder = new ContentViewHolder();
			holder.text = (TextView) content.findViewById(R.id.text);
			content.setTag(holder);
		} else {
			holder = (ContentViewHolder) convertView.getTag();
		}
		holder.text.setText(textList.get(position));
		
		return content;
	}

}
