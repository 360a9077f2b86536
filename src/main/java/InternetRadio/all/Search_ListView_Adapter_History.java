/*
 * Turns a list of SearchListItemData rows into views for the search history list, and turns taps
 * on them into searches. getView picks a layout from the orientation flag and the row's type. It
 * reuses a recycled row only when that row's tag holds the matching holder, and it stores each
 * keyword as the tag of the TextView that shows it. onClick is shared by every keyword cell: it
 * reads that tag back, records the keyword through the fragment's addHistory and opens
 * SearchActivity with it. The title row's delete button instead calls the fragment's clearHistory.
 */
package InternetRadio.all;

import InternetRadio.all.bean.SearchListItemData;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;

import java.util.ArrayList;

/**
 * Adapter for the search screen's history list. Each SearchListItemData row is drawn by its type:
 * 0 for hot keywords, 1 for a section title with a delete button, 2 for history entries. When
 * SolteTroApplication.getScreenOrientation() returns true it uses the plain layouts, otherwise the
 * "_hor" layouts.
 */
public class Search_ListView_Adapter_History extends BaseAdapter implements View.OnClickListener{
	private Context mContext;
	/**
	 * Holds the caller's list itself, not a copy: the constructor replaces this empty list with
	 * the one passed in, so rows the caller adds or removes are seen on the next getCount and
	 * getView calls.
	 */
	ArrayList<SearchListItemData> listData = new ArrayList<SearchListItemData>();
	/**
	 * The owning fragment, which receives every keyword tap and every delete tap, so it must be
	 * set before any row is clicked.
	 */
	private SearchFragment_Child fragment;
	
	
	public Search_ListView_Adapter_History(Context mContext, ArrayList<SearchListItemData> listData, SearchFragment_Child fragment) {
		this.mContext = mContext;
		this.listData= listData;
		this.fragment = fragment;
	
	}
	@Override
	public int getCount() {
		return listData.size();
	}
	
	 /**
	  * Views of one hot-keyword row in the wide layout, with up to eight keyword cells; a cell
	  * whose title is empty is hidden.
	  */
	 private class HotHolderHor
	    {
		 TextView text1;
		 TextView text2;
		 TextView text3;
		 TextView text4;
		 TextView text5;
		 TextView text6;
		 TextView text7;
		 TextView text8;
	    }
	
	/**
	 * Views of one hot-keyword row in the plain layout, with three keyword cells.
	 */
	private class HotHolder
	    {
			TextView text1;
			TextView text2;
			TextView text3;
	    }
	 
	 /**
	  * Views of one history row in the wide layout, with up to three history entries side by side.
	  */
	 private class HistoryHolderHor
	    {
		 TextView text1;
		 TextView text2;
		 TextView text3;
	    }
	
	private class HistoryHolder
    {
		TextView text;
    }
	/**
	 * Views of the section title row; the delete button calls the fragment's clearHistory.
	 */
	private class TitleHolder
    {
		TextView text;
		Button delete;
    }

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the SearchListItemData; callers that need the
		// row's data must index listData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position outside listData throws here; for a type other than 0, 1 or 2 no case matches
		// and convertView is returned unchanged.
		SearchListItemData data = listData.get(position);
		if(SolteTroApplication.getScreenOrientation())
		{
			switch(data.type)
			{
				case 0: // hot
					HotHolder holder = null;
					// convertView can come from a row of another type, so it is reused only when
					// its tag is a HotHolder; otherwise a fresh view is inflated and the passed-in
					// one is dropped.
					if(convertView != null)
					{
						Object object = convertView.getTag();
						if(object != null && object instanceof HotHolder)
						{
							holder = (HotHolder)object;
						}
					}
					if(holder == null)
					{
						holder = new HotHolder();
						convertView = View.inflate(mContext,R.layout.item_hot_search, null);
						holder.text1 = (TextView)convertView.findViewById(R.id.text1);
						holder.text2 = (TextView)convertView.findViewById(R.id.text2);
						holder.text3 = (TextView)convertView.findViewById(R.id.text3);
						convertView.setTag(holder);
					}
					holder.text1.setText(data.title1);
					holder.text2.setText(data.title2);
					holder.text3.setText(data.title3);
					// The tag carries the keyword to onClick, which reads it back from the clicked
					// view; it is reset on every bind so a recycled cell searches for its current
					// title.
					holder.text1.setTag(data.title1);
					holder.text2.setTag(data.title2);
					holder.text3.setTag(data.title3);

					holder.text1.setOnClickListener(this);
					holder.text2.setOnClickListener(this);
					holder.text3.setOnClickListener(this);
					break;
				case 1://title
					TitleHolder titleHolder = null;
					if(convertView != null)
					{
						Object object = convertView.getTag();
						if(object != null && object instanceof TitleHolder)
						{
							titleHolder = (TitleHolder)object;
						}
					}
					if(titleHolder == null)
					{
						titleHolder = new TitleHolder();
						convertView = View.inflate(mContext,R.layout.item_title_search, null);
						titleHolder.text = (TextView)convertView.findViewById(R.id.text);
						titleHolder.delete = (Button)convertView.findViewById(R.id.delete);
						convertView.setTag(titleHolder);
					}
					titleHolder.text.setText(data.title1);
					// A new listener is made on each bind; it ignores the row's data and always
					// calls clearHistory.
					titleHolder.delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							fragment.clearHistory();						
						}
					});
					break;
				case 2://history
					HistoryHolder historyHolder = null;
					if(convertView != null)
					{
						Object object = convertView.getTag();
						if(object != null && object instanceof HistoryHolder)
						{
							historyHolder = (HistoryHolder)object;
						}
					}
					if(historyHolder == null)
					{
						historyHolder = new HistoryHolder();
						convertView = View.inflate(mContext,R.layout.search_listview_item_history, null);
						historyHolder.text = (TextView)convertView.findViewById(R.id.text);
						convertView.setTag(historyHolder);
					}
					// Each history row in this layout shows one entry, title1, which is also the
					// tag the shared listener searches for.
					historyHolder.text.setText(data.title1);
					historyHolder.text.setTag(data.title1);
					historyHolder.text.setOnClickListener(this);
					break;
				
			}	
		}else
		{
			switch(data.type)
			{
				case 0: // hot
					HotHolderHor holder = null;
					if(convertView != null)
					{
						Object object = convertView.getTag();
						if(object != null && object instanceof HotHolderHor)
						{
							holder = (HotHolderHor)object;
						}
					}
					if(holder == null)
					{
						holder = new HotHolderHor();
						convertView = View.inflate(mContext,R.layout.item_hot_search_hor, null);
						holder.text1 = (TextView)convertView.findViewById(R.id.text1);
						holder.text2 = (TextView)convertView.findViewById(R.id.text2);
						holder.text3 = (TextView)convertView.findViewById(R.id.text3);
						holder.text4 = (TextView)convertView.findViewById(R.id.text4);
						holder.text5 = (TextView)convertView.findViewById(R.id.text5);
						holder.text6 = (TextView)convertView.findViewById(R.id.text6);
						holder.text7 = (TextView)convertView.findViewById(R.id.text7);
						holder.text8 = (TextView)convertView.findViewById(R.id.text8);
						convertView.setTag(holder);
					}
					// SetText hides cells whose title is empty, so a row with five keywords shows
					// five cells and leaves the last three GONE; every title must be non-null for
					// this check.
					SetText(holder.text1, data.title1);
					SetText(holder.text2, data.title2);
					SetText(holder.text3, data.title3);
					SetText(holder.text4, data.title4);
					SetText(holder.text5, data.title5);
					SetText(holder.text6, data.title6);
					SetText(holder.text7, data.title7);
					SetText(holder.text8, data.title8);
					// Tags are set even on hidden cells, but a GONE view takes no taps.
					holder.text1.setTag(data.title1);
					holder.text2.setTag(data.title2);
					holder.text3.setTag(data.title3);
					holder.text4.setTag(data.title4);
					holder.text5.setTag(data.title5);
					holder.text6.setTag(data.title6);
					holder.text7.setTag(data.title7);
					holder.text8.setTag(data.title8);

					holder.text1.setOnClickListener(this);
					holder.text2.setOnClickListener(this);
					holder.text3.setOnClickListener(this);
					holder.text4.setOnClickListener(this);
					holder.text5.setOnClickListener(this);
					holder.text6.setOnClickListener(this);
					holder.text7.setOnClickListener(this);
					holder.text8.setOnClickListener(this);
					break;
				case 1://title
					TitleHolder titleHolder = null;
					if(convertView != null)
					{
						Object object = convertView.getTag();
						if(object != null && object instanceof TitleHolder)
						{
							titleHolder = (TitleHolder)object;
						}
					}
					if(titleHolder == null)
					{
						titleHolder = new TitleHolder();
						convertView = View.inflate(mContext,R.layout.item_title_search, null);
						titleHolder.text = (TextView)convertView.findViewById(R.id.text);
						titleHolder.delete = (Button)convertView.findViewById(R.id.delete);
						convertView.setTag(titleHolder);
					}
					titleHolder.text.setText(data.title1);
					titleHolder.delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							fragment.clearHistory();						
						}
					});
					break;
				case 2://history
					HistoryHolderHor historyHolderHor = null;
					if(convertView != null)
					{
						Object object = convertView.getTag();
						if(object != null && object instanceof HistoryHolderHor)
						{
							historyHolderHor = (HistoryHolderHor)object;
						}
					}
					if(historyHolderHor == null)
					{
						historyHolderHor = new HistoryHolderHor();
						convertView = View.inflate(mContext,R.layout.search_listview_item_history_hor, null);
						historyHolderHor.text1 = (TextView)convertView.findViewById(R.id.text1);
						historyHolderHor.text2 = (TextView)convertView.findViewById(R.id.text2);
						historyHolderHor.text3 = (TextView)convertView.findViewById(R.id.text3);
						convertView.setTag(historyHolderHor);
					}
					// History cells fill left to right. Only cells with a non-empty title get a
					// click listener; the blank ones lose a recycled row's. When title1 is empty,
					// or title2 is empty while title3 is not, nothing is bound here.
					if(!data.title1.equals(""))
					{
						if(!data.title2.equals(""))
						{
							// Example: for titles "rock", "jazz" and "" the else branch below
							// binds all three texts but gives text3 a null listener, so only the
							// two filled cells start a search.
							if(!data.title3.equals(""))
							{
								historyHolderHor.text1.setText(data.title1);
								historyHolderHor.text2.setText(data.title2);
								historyHolderHor.text3.setText(data.title3);
								historyHolderHor.text1.setTag(data.title1);
								historyHolderHor.text2.setTag(data.title2);
								historyHolderHor.text3.setTag(data.title3);
								historyHolderHor.text1.setOnClickListener(this);
								historyHolderHor.text2.setOnClickListener(this);
								historyHolderHor.text3.setOnClickListener(this);
							}else
							{
								historyHolderHor.text1.setText(data.title1);
								historyHolderHor.text2.setText(data.title2);
								historyHolderHor.text3.setText(data.title3);
								historyHolderHor.text1.setTag(data.title1);
								historyHolderHor.text2.setTag(data.title2);
								historyHolderHor.text3.setTag(data.title3);
								historyHolderHor.text1.setOnClickListener(this);
								historyHolderHor.text2.setOnClickListener(this);
								historyHolderHor.text3.setOnClickListener(null);
							}
						}else
						{	
							// With title2 empty, only the single-entry case (title3 also empty) is
							// bound: text1 keeps the listener and the other two cells show empty
							// text with no listener.
							if(data.title3.equals(""))
							{
								historyHolderHor.text1.setText(data.title1);
								historyHolderHor.text2.setText(data.title2);
								historyHolderHor.text3.setText(data.title3);
								historyHolderHor.text1.setTag(data.title1);
								historyHolderHor.text2.setTag(data.title2);
								historyHolderHor.text3.setTag(data.title3);
								historyHolderHor.text1.setOnClickListener(this);
								historyHolderHor.text2.setOnClickListener(null);
								historyHolderHor.text3.setOnClickListener(null);
							}
						}
					}
					break;
			}
		}
		return convertView;
	}

	
	@Override
	public void onClick(View v) {
		// Only views tagged in getView carry a keyword, and a view with no tag does nothing; the
		// tag is cast to String, so another tag type would throw.
		if(v.getTag() != null)
		{
			String searchCondition = (String)v.getTag();
			fragment.addHistory(searchCondition);
			Intent intent = new Intent();
			intent.setClass(mContext, SearchActivity.class);
			intent.putExtra("kwd", searchCondition);
			ActivityUtils.startActivity(mContext, intent);
		}
	}
	
	/**
	 * Shows str in the cell, or hides it when str is empty; VISIBLE is set again because a
	 * recycled cell may have been hidden for an earlier row. str must not be null.
	 */
	private void SetText(TextView textView, String str)
	{
		if(str.equals(""))
		{
			textView.setVisibility(View.GONE);
		}else
		{
			textView.setVisibility(View.VISIBLE);
			textView.setText(str);
		}
	}
}
