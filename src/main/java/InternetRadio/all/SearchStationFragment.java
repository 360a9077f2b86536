/*
 * Shows paged station search results in a pull-down list and loads more pages on demand.
 * onActivityCreated sends the first request for the keyword from the arguments, search restarts
 * with a new keyword, and onLoadMore asks for the next page. Every request goes through one
 * SearchPage, whose replies arrive as messages at the Handler built in onCreateView. pageIndex
 * tells that Handler whether a reply is a first page, which replaces mData, or a later page, which
 * is appended; mData is the list shown by Classity_Adapter.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.PullDownListView;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.adapter.Classity_Adapter;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.SearchPage;
import cn.soltetro.protocol.UploadSearchData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

public class SearchStationFragment extends BaseFragment implements PullDownListView.OnRefreshListioner{
	
	private Classity_Adapter listAdapter;
	private PullDownListView mPullDownView;
	private Handler handler;
	private ListView listView;
	private TextView showText;
	private LinearLayout failLayout;
	private SearchPage searchPage;
	
	/**
	 * Taken from the "kwd" argument or set by search; if the bundle lacks that key,
	 * Bundle.getString returns null and that value is sent.
	 */
	private String kwd = "";
	/**
	 * 当前的页码索引    
	 */
	private int pageIndex = 0;
	
	/**
	 * 搜索标记    
	 */
	private final String searchtype = "radio";
	
	/**
	 * 需要显示的数据集合    
	 */
	private ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.search_fragment_layout_4_2, null);
		mPullDownView = (PullDownListView)mView.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		listView = mPullDownView.mListView;
		
		showText = (TextView)mView.findViewById(R.id.showText);
    	failLayout = (LinearLayout)mView.findViewById(R.id.failLayout);
		
		Bundle bundle = getArguments();
		if(bundle != null) {
			kwd = bundle.getString("kwd");
		}
		
		// Replies may arrive after the fragment has left its activity, and getResources or the
		// activity cast would then fail, so such messages are dropped.
		handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	if (getActivity() == null || getActivity().isFinishing()) {
    				return;
    			}
            	
            	if(msg.what == SearchPage.MSG_WHAT_OK) {
        			LogUtils.DebugLog("station搜索成功");
            		// A non-zero pageIndex means this reply answers onLoadMore: items are appended
            		// and the pull-down footer is told the load has finished.
            		if(pageIndex != 0) {
            			mPullDownView.onLoadMoreComplete();
	    	    		for(int i = 0; i < searchPage.mData.size(); i++) {
	    	    			mData.add(searchPage.mData.get(i));
	    	    		}
	    	    		// A page as large as the requested page size may have more behind it; a
	    	    		// shorter one, e.g. 4 items, ends paging.
	    	    		if(searchPage.mData.size() >= CommUtils.IntegerObject("10")) {
	    	    			mPullDownView.setMore(true);
							mPullDownView.setHasMore(true);
	    	    		}
	    	    		else {
	    	    			mPullDownView.setMore(false);
							mPullDownView.setHasMore(false);
	    	    		}
	    	    		// Advances by one page size after each success, e.g. from 10 to 20 if that
	    	    		// size is 10, so the next onLoadMore requests the following page.
	    	    		pageIndex += CommUtils.IntegerObject("10");
	    	    		listAdapter.notifyDataSetChanged();
            		}
            		else {
            			((BaseFragmentActivity)getActivity()).hideWaitDialog();
    	        		// pageIndex 0 marks a first page from onActivityCreated or search, so
    	        		// earlier results are replaced rather than appended.
    	        		mData.clear();
    	        		for(int i = 0; i < searchPage.mData.size(); i++) {
    	        			mData.add(searchPage.mData.get(i));
    	        		}
    	        		if(searchPage.mData.size() >= CommUtils.IntegerObject("10")) {
    	        			mPullDownView.setMore(true);
    	        		}
    	        		else {
    	        			mPullDownView.setMore(false);
							mPullDownView.setHasMore(false);
    	        		}
    	        		
    	        		if(searchPage.mData.size() == 0) {
    	        			failLayout.setVisibility(View.VISIBLE);
    	        			showText.setText(getResources().getString(R.string.nosearch_station));
    	        		}
    	        		
    	        		pageIndex += CommUtils.IntegerObject("10");
    	        		listAdapter.notifyDataSetChanged();
            		}
                } else {
                	// A failed first page empties the list and shows the failure text; a failed
                	// later page keeps the rows already loaded and only stops load-more.
                	if(pageIndex == 0) {
                		failLayout.setVisibility(View.VISIBLE);
            			showText.setText(getResources().getString(R.string.search_fail));
            			mData.clear();
            			listAdapter.notifyDataSetChanged();
            		}
                	
                	((BaseFragmentActivity)getActivity()).hideWaitDialog();
                	
                	mPullDownView.onLoadMoreComplete();
	                mPullDownView.setMore(false);
	                LogUtils.DebugLog("station搜索失败");
                }
            }
		};
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullDownView.setMore(false);
		mPullDownView.setRefresh(false);
		
		// searchPage needs the Handler built in onCreateView, and listAdapter must exist before
		// the first reply reaches the Handler, so both are set up before refresh is called.
		searchPage = new SearchPage(handler, (BaseFragmentActivity)getActivity());
		searchPage.setShowWaitDialogState(false);
		
		listAdapter = new Classity_Adapter(getActivity(), mData, false);
		listView.setAdapter(listAdapter);
		
		pageIndex = 0;
		((BaseFragmentActivity)getActivity()).showWaitDialog(getResources().getString(R.string.on_search));
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		searchPage.refresh(uploadData);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is shifted down by one before indexing mData, so position 1
				// opens mData.get(0).
				mData.get(position-1).onClick(getActivity());
			}
        });
	}
	
	/**
	 * Starts a new search from page 0; the reply takes the first-page branch, which clears the old
	 * rows, and the failure view is hidden meanwhile.
	 */
	public void search(String searchCondition) {
		failLayout.setVisibility(View.GONE);
		showText.setText("");
		((BaseFragmentActivity)getActivity()).showWaitDialog(getResources().getString(R.string.on_search));
		
		kwd = searchCondition;
		pageIndex = 0;
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		searchPage.refresh(uploadData);
	}

	/**
	 * Refresh is switched off in onActivityCreated, and this callback does nothing.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Sends the current pageIndex, which the Handler advanced after the last success; if no
		// page has yet succeeded it is still 0, and the reply replaces the list.
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		searchPage.refresh(uploadData);
	}
	
}
