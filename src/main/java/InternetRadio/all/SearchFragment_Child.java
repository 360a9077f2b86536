/*
 * Lets the user type a keyword and shows one list that mixes hot searches with the user's own
 * search history. Submitting a non-empty keyword moves it to the front of the history, saves the
 * history to a file under the app base path and opens SearchActivity with the keyword in the "kwd"
 * extra. onActivityCreated loads the saved history and the hot-search file, then initListData
 * flattens both into listData rows of type 0 for hot searches, 1 for the history header and 2 for
 * history entries. The adapter holds that same listData instance, so every change rebuilds it in
 * place and then calls notifyDataSetChanged. Row packing depends on the screen orientation flag
 * from the application.
 */
package InternetRadio.all;

import InternetRadio.all.bean.SearchListItemData;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.ObjectUtils;

import java.util.ArrayList;

/**
 * 搜索
 */
public class SearchFragment_Child extends BaseFragment{

	private ImageView searchImage;
	private EditText search_edit;
	private ListView historylistView;
	private Search_ListView_Adapter_History listAdapter;
	/**
	 * Stays empty until onActivityCreated sets it, so addHistory and clearHistory depend on that
	 * step having run.
	 */
	private String savePath = "";//存放地址

	private ArrayList<String> searchHistory = new ArrayList<String>();//搜索历史
	private ArrayList<String> hotHistory = new ArrayList<String>();//热门搜索
	/**
	 * This instance is given to the list adapter once; initListData clears and refills it and
	 * never replaces it, so the adapter keeps seeing current rows.
	 */
	private ArrayList<SearchListItemData> listData = new ArrayList<SearchListItemData>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.search_center_child_4, null);
		searchImage = (ImageView)mView.findViewById(R.id.searchImage);
		historylistView = (ListView)mView.findViewById(R.id.historylistView);
		search_edit = (EditText)mView.findViewById(R.id.search_edit);
		searchImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String kwd = search_edit.getText().toString();
				// An empty keyword only shows a toast: the history and the screen stay as they
				// are.
				if(!TextUtils.isEmpty(kwd))
				{
					// kwd was already read, so the box can be cleared before the keyword goes into
					// the intent.
					addHistory(kwd);
					search_edit.setText("");
					Intent intent = new Intent();
					intent.setClass(getActivity(), SearchActivity.class);
					intent.putExtra("kwd", kwd);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in,
							R.anim.no_anim);
				}
				else
				{
					CommUtils.showToast(getActivity(),getResources().getString(R.string.edit_search_title));
				}
			}
		});
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		savePath = FileUtils.getAppBasePath() + "searchHistory.dat";
		Object data = ObjectUtils.loadObjectData(savePath);
		if(data!=null)
		{
			// When loading returns null, for example when no history file exists yet, the empty
			// list from the field initializer is kept.
			searchHistory = (ArrayList<String>)data;
		}
		String pFilePath = SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_hotsearch.dat";
		// May be null; initListData checks for that before building hot rows.
		hotHistory = CommUtils.ReadHotSearchFileToArray(pFilePath);
		initListData();
		View footView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_item, null);
		// The footer is added before setAdapter, which older ListView versions require.
		historylistView.addFooterView(footView);
		listAdapter = new Search_ListView_Adapter_History(getActivity(),listData,SearchFragment_Child.this);
		historylistView.setAdapter(listAdapter);
		historylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		
	}
	
	/**
	 * Moves the keyword to the front, dropping an earlier copy, and keeps at most 20 entries.
	 * Example: [a, b, c] plus b gives [b, a, c]; a 21st entry pushes out the oldest, at the end.
	 * It needs listAdapter, so it works only after onActivityCreated.
	 */
	public void addHistory(String condition)
	{
		if(searchHistory.contains(condition))
		{
			searchHistory.remove(condition);
		}
		searchHistory.add(0,condition);
		if(searchHistory.size()>20)
		{
			searchHistory.remove(searchHistory.size()-1);
		}
		ObjectUtils.saveObjectData(searchHistory, savePath);
		initListData();
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds listData from hotHistory and searchHistory; the orientation flag picks between two
	 * packings.
	 */
	private void initListData()
	{
		listData.clear();
		SearchListItemData data = null; 
		if(SolteTroApplication.getScreenOrientation())
		{
			// 热门搜索每行3个，历史搜索每行1个
			if(hotHistory!=null)
			{
				// Takes up to 9 hot searches, three per row, and appends a row once its third slot
				// (i%3 == 2) is filled. Example: with 9 items, rows hold items 0-2, 3-5 and 6-8.
				for(int i=0;i<hotHistory.size()&&i<9;i++)
				{
					if(i==0)
					{
						data = new SearchListItemData();
						data.type = 0;
					}
					if(i%3==0)
					{
						data.title1 = hotHistory.get(i);
					}
					else if(i%3==1)
					{
						data.title2 = hotHistory.get(i);
					}
					else if(i%3==2)
					{
						data.title3 = hotHistory.get(i);
					}
					if(i%3==2)
					{
						if(i!=0)
						{
							listData.add(data);
						}
						data = new SearchListItemData();
						data.type = 0;
					}
				}
			}
			// Header row of type 1 that separates hot searches from history; it is added even when
			// the history is empty.
			SearchListItemData data1 = new SearchListItemData();
			data1.type = 1;
			data1.title1 = getResources().getString(R.string.history_search);
			listData.add(data1);
			// Portrait places one history entry per type-2 row, newest first, in the order
			// searchHistory keeps.
			for (int i = 0; i < searchHistory.size(); i++) {
				SearchListItemData data2 = new SearchListItemData(); 
				data2.type = 2;
				data2.title1 = searchHistory.get(i);
				listData.add(data2);
			}
		}
		else
		{
			// 热门搜索一行8个，历史搜索每行3个
			if(hotHistory!=null)
			{
				// Takes up to 8 hot searches into a single row of eight slots, which is appended
				// when the eighth slot (i%8 == 7) is filled.
				for(int i=0;i<hotHistory.size()&&i<8;i++)
				{
					if(i==0)
					{
						data = new SearchListItemData();
						data.type = 0;
					}
					if(i%8==0)
					{
						data.title1 = hotHistory.get(i);
					}
					else if(i%8==1)
					{
						data.title2 = hotHistory.get(i);
					}
					else if(i%8==2)
					{
						data.title3 = hotHistory.get(i);
					}
					else if(i%8==3)
					{
						data.title4 = hotHistory.get(i);
					}
					else if(i%8==4)
					{
						data.title5 = hotHistory.get(i);
					}
					else if(i%8==5)
					{
						data.title6 = hotHistory.get(i);
					}
					else if(i%8==6)
					{
						data.title7 = hotHistory.get(i);
					}
					else if(i%8==7)
					{
						data.title8 = hotHistory.get(i);
					}
					if(i%8==7)
					{
						if(i!=0)
						{
							listData.add(data);
						}
						data = new SearchListItemData();
						data.type = 0;
					}
				}
			}
			SearchListItemData data1 = new SearchListItemData();
			data1.type = 1;
			data1.title1 = getResources().getString(R.string.history_search);
			listData.add(data1);
			// Landscape packs history three per type-2 row: full rows are appended inside the
			// loop, and the last, partly filled row is handled after it. Example: 5 entries give
			// [0, 1, 2] in the loop and [3, 4] after it.
			for (int i = 0; i < searchHistory.size(); i++) {
				if (i == 0) {
					data1 = new SearchListItemData();
					data1.type = 2;
				}
				
				if(i%3==0)
				{
					data1.title1 = searchHistory.get(i);
				}
				else if(i%3==1)
				{
					data1.title2 = searchHistory.get(i);
				}
				else if(i%3==2)
				{
					data1.title3 = searchHistory.get(i);
				}

				if(i%3==2)
				{
					if(i!=0)
					{
						listData.add(data1);
					}
					data1 = new SearchListItemData();
					data1.type = 2;
				}
			}
			// With empty history, data1 is still the type-1 header, so the type check stops it
			// from being added a second time.
			if (data1.type == 2&&!data1.title1.equals("")) {
				listData.add(data1);
			}
		}
	}
	
	/**
	 * Does nothing when the history is empty. Otherwise it asks for confirmation, and only the
	 * positive button clears the list, saves the empty list and rebuilds the rows, leaving the hot
	 * rows and the header.
	 */
	public void clearHistory()
	{
		if(searchHistory.size()>0)
		{
			new AlertDialog.Builder(this.getActivity())
			.setTitle("提示")
			.setMessage("确定要删除搜索历史吗?")
			.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						searchHistory.clear();
						ObjectUtils.saveObjectData(searchHistory, savePath);
						initListData();
						listAdapter.notifyDataSetChanged();//删除保存
					}
				}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
					}
				}).show();
		}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if(historylistView != null)
		{
			// Drops the adapter so the list no longer refers to this fragment's data.
			historylistView.setAdapter(null);
		}
	}
}
