/*
 * Loads album search results for a keyword into a pull-down list, one page at a time by offset.
 * onCreateView reads the keyword argument and builds the Handler that receives SearchPage's
 * results. onActivityCreated attaches the adapter and sends the first request, search restarts at
 * offset 0 with new text, and onLoadMore asks for the next offset. The handler replaces the list
 * when pageIndex is 0 and appends otherwise, so pageIndex both holds the next offset and tells a
 * first page from a later one.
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

public class SearchAlbumFragment extends BaseFragment  implements PullDownListView.OnRefreshListioner{
	private PullDownListView mPullDownView;
	private ListView listView;
	private Handler handler;

	private TextView showText;
	private LinearLayout failLayout;
	private Classity_Adapter listAdapter;
	
	/**
	 * Given to Classity_Adapter by reference; the handler edits it in place and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();

	private SearchPage searchPage;
	private UploadSearchData uploadData;
	private String kwd = "";
	/**
	 * Advances by the page size after each successful response, never after a failure.
	 */
	private int pageIndex = 0;
	private final String searchtype = "album";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.search_fragment_layout_4_2, null);
		mPullDownView = (PullDownListView) mView.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		listView = mPullDownView.mListView;
		showText = (TextView) mView.findViewById(R.id.showText);
		failLayout = (LinearLayout) mView.findViewById(R.id.failLayout);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			kwd = bundle.getString("kwd");
		}
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Results that arrive after the activity is gone or finishing are dropped, because
				// the code below touches views, resources and the host activity.
				if (SearchAlbumFragment.this.getActivity() == null || SearchAlbumFragment.this.getActivity().isFinishing()) {
					return;
				}
				if (msg.what == SearchPage.MSG_WHAT_OK) {		//搜索成功
					LogUtils.DebugLog("station搜索成功");
					if (pageIndex != 0) {
						mPullDownView.onLoadMoreComplete();
						for (int i = 0; i < searchPage.mData.size(); i++) {
							mData.add(searchPage.mData.get(i));
						}
						// A full page keeps load-more on and a short one turns it off. With a page
						// size of 10, a first page of 10 rows sets pageIndex to 10 and enables
						// more; a follow-up of 4 rows is appended, disables more and moves
						// pageIndex to 20.
						if (searchPage.mData.size() >= CommUtils.IntegerObject("10").intValue()) {
							mPullDownView.setMore(true);
						} else {
							mPullDownView.setMore(false);		//标记没有更多数据
							mPullDownView.setHasMore(false);
						}
						pageIndex = pageIndex + CommUtils.IntegerObject("10").intValue();
						listAdapter.notifyDataSetChanged();
					} else {
						((SearchActivity)SearchAlbumFragment.this.getActivity()).hideWaitDialog();
						mData.clear();
						for (int i = 0; i < searchPage.mData.size(); i++) {
							mData.add(searchPage.mData.get(i));
						}
						
						if (searchPage.mData.size() >= CommUtils.IntegerObject("10").intValue()) {
							mPullDownView.setMore(true);
						} else {
							mPullDownView.setMore(false);		//标记没有更多数据
							mPullDownView.setHasMore(false);
						}
						
						// An empty first page leaves the list empty and shows the no-album
						// message.
						if (searchPage.mData.size() == 0) {
							failLayout.setVisibility(View.VISIBLE);
							showText.setText(getResources().getString(R.string.nosearch_album));
						}
						
						pageIndex = pageIndex + CommUtils.IntegerObject("10").intValue();
						listAdapter.notifyDataSetChanged();
					}
				} else {
					((SearchActivity)SearchAlbumFragment.this.getActivity()).hideWaitDialog();
					// A failed first page clears the list and shows the failure text. A failed
					// later page keeps the rows already shown and only stops load-more.
					if (pageIndex == 0) {
						failLayout.setVisibility(View.VISIBLE);
						showText.setText(getResources().getString(R.string.search_fail));
						mData.clear();
						listAdapter.notifyDataSetChanged();
					}
					mPullDownView.onLoadMoreComplete();
					mPullDownView.setMore(false);
					LogUtils.DebugLog("station搜索失败");
				}
			};
		};
		searchPage = new SearchPage(handler, (BaseFragmentActivity)getActivity());
		searchPage.setShowWaitDialogState(false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mPullDownView.setMore(false);
		mPullDownView.setRefresh(false);
		
		listAdapter = new Classity_Adapter(getActivity(), mData, false);
		listView.setAdapter(listAdapter);
		
		// The initial request uses the argument keyword and shows no dialog, though the handler
		// still calls hideWaitDialog on its result.
		pageIndex = 0;
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		searchPage.refresh(uploadData);

		//设置参数，并刷新请求，结果是在对应回调中实现的
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			    // List positions run one ahead of mData indices, so the row is looked up at
			    // position minus one, and the item handles its own click.
			    mData.get(arg2 - 1).onClick(getActivity());
			}
		});
	}

	/**
	 * Usable only after onCreateView, since it touches failLayout, showText and searchPage.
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
	
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		// Uses the pageIndex that the last success already moved past the rows shown.
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		searchPage.refresh(uploadData);
	}
	
}
