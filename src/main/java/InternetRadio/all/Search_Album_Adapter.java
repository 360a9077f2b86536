/*
 * Adapter that inflates one search_listview_item_album view per row for a fixed list of ten
 * generated strings. Rows are counted from data; contentList, listView and the click handler are
 * not read elsewhere in the class.
 */
package InternetRadio.all;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.Content;

import java.util.ArrayList;

public class Search_Album_Adapter extends BaseAdapter implements View.OnClickListener {

	private class AlbumViewHolder {
		TextView title;
		ImageView playImage;
	}

	private final Context mContext;
	private ArrayList<Content> contentList = new ArrayList<Content>();
	private ArrayList<String> data = new ArrayList<String>();
	private ListView listView;
	
	public Search_Album_Adapter(Context context, ListView listView) {
		mContext = context;
		this.listView = listView;
		// Fills data with the same prefix followed by 0 to 9, so getCount always returns 10.
		for (int i = 0; i < 10; i++) {
			data.add("河北人民广播电台" + i);
		}
	}

	@Override
	public int getCount() {
		return data.size();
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
		
		AlbumViewHolder holder;
		
		View content = convertView;
		// The holder is only attached as the view tag; none of its fields are filled or read.
		if (content == null) {
			content = LayoutInflater.from(mContext).inflate(
					R.layout.search_listview_item_album, null);
			holder = new AlbumViewHolder();
			content.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}
		return content;
	}

	@Override
	public void onClick(View v) {
		

	}

}
