/*
 * A list adapter for station search results backed by ten generated titles, each a fixed prefix
 * plus its index from 0 to 9, built once in the constructor. getView inflates
 * search_listview_item_station on first use and caches its play image and title views in a
 * StationViewHolder tag. On every call, whether the row is recycled or new, it sets the title from
 * data at the position.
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

public class Search_Station_Adapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private ListView listView;
	private ArrayList<Content> contentList = new ArrayList<Content>();
	private ArrayList<String> data = new ArrayList<String>();

	public Search_Station_Adapter(Context context, ListView parent) 
	{
		mContext = context;
		this.listView = parent;
		for(int i = 0;i < 10;i++)
		{
			data.add("河北人民广播电台"+i);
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
	
	private class StationViewHolder
    {
		ImageView playImage;
		TextView title;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StationViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_listview_item_station, null);
			holder = new StationViewHolder();
			holder.playImage = (ImageView)convertView.findViewById(R.id.playImage);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		}else
		{
			// Assumes each recycled view was inflated by this adapter, so that its tag is a
			// StationViewHolder; any other tag would fail the cast.
			holder = (StationViewHolder)convertView.getTag(); 
			
		}
		// Set on every call so a recycled row shows its new position's title; for example,
		// position 3 gets the string ending in 3.
		holder.title.setText(data.get(position));
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		
	}

	
}
