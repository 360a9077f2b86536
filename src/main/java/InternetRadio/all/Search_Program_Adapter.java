/*
 * A list adapter for program search results whose row count comes from ten strings built in the
 * constructor, each a fixed prefix followed by its index from 0 to 9. getView inflates
 * search_listview_item_program for a new row and attaches an empty ProgramViewHolder as its tag,
 * and it reuses the view when one is recycled.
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

public class Search_Program_Adapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private ListView listView;
	private ArrayList<Content> contentList = new ArrayList<Content>();
	private ArrayList<String> data = new ArrayList<String>();

	public Search_Program_Adapter(Context context, ListView parent) 
	{
		mContext = context;
		this.listView = parent;
		// Fills data before the list asks for getCount, giving exactly ten rows.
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
		// Hands back the position, not the string stored at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ProgramViewHolder
    {
		ImageView playImage;
		TextView title;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_listview_item_program, null);
			ProgramViewHolder holder = new ProgramViewHolder();
			convertView.setTag(holder);
		}else
		{
			ProgramViewHolder holder = (ProgramViewHolder)convertView.getTag(); 
			
		}
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
