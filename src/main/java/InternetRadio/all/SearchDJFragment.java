/*
 * Loads DJ search results for a keyword into a pull-down list, one page at a time by offset.
 * Results are grouped into rows of one or two entries depending on
 * SolteTroApplication.getScreenOrientation(). onActivityCreated sends the first request with the
 * argument keyword, search restarts at offset 0, and onLoadMore requests from pageIndex. The
 * handler built in onCreateView clears the rows for a first page, then calls addData to append the
 * new results as rows, and advances pageIndex on success.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.PullDownListView;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.SearchPage;
import cn.soltetro.protocol.UploadSearchData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

public class SearchDJFragment extends BaseFragment implements PullDownListView.OnRefreshListioner{
	private PullDownListView mPullDownView;
	private ListView listView;
	private Handler handler;

	private TextView showText;
	private LinearLayout failLayout;
	private Search_DJ_Adapter listAdapter;
	
	/**
	 * Each inner list is one row for Search_DJ_Adapter: one DJ when the orientation flag is true,
	 * otherwise up to two.
	 */
	private ArrayList<ArrayList<GeneralBaseData>> mData = new ArrayList<ArrayList<GeneralBaseData>>();

	private SearchPage searchPage;
	private UploadSearchData uploadData;
	private String kwd = "";
	private int pageIndex = 0;
	private final String searchtype = "dj";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.search_fragment_layout_4_3, null);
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
				// the handler touches views and the host activity.
				if (SearchDJFragment.this.getActivity() == null || SearchDJFragment.this.getActivity().isFinishing()) {
					return;
				}
				
				if (msg.what == SearchPage.MSG_WHAT_OK) {		//搜索成功
					LogUtils.DebugLog("station搜索成功");
					if (pageIndex != 0) {
						mPullDownView.onLoadMoreComplete();
						
						addData();
						
						// Compared against the raw item count of the page, not the number of rows
						// built from it. A full page keeps load-more on and a short page turns it
						// off.
						if (searchPage.mData.size() >= CommUtils.IntegerObject("10").intValue()) {
							mPullDownView.setMore(true);
						} else {
							mPullDownView.setMore(false);		//标记没有更多数据
							mPullDownView.setHasMore(false);
						}
						pageIndex = pageIndex + CommUtils.IntegerObject("10").intValue();
						listAdapter.notifyDataSetChanged();
					} else {
						((SearchActivity)SearchDJFragment.this.getActivity()).hideWaitDialog();
						// Cleared before addData, so a new search replaces the old rows instead of
						// appending to them.
						mData.clear();

						addData();
						
						if (searchPage.mData.size() >= CommUtils.IntegerObject("10").intValue()) {
							mPullDownView.setMore(true);
						} else {
							mPullDownView.setMore(false);		//标记没有更多数据
							mPullDownView.setHasMore(false);
						}
						
						// An empty first page shows the no-DJ message over the empty list.
						if (searchPage.mData.size() == 0) {
							failLayout.setVisibility(View.VISIBLE);
							showText.setText(getResources().getString(R.string.nosearch_dj));
						}
						
						pageIndex = pageIndex + CommUtils.IntegerObject("10").intValue();
						listAdapter.notifyDataSetChanged();
					}
				} else {
					((SearchActivity)SearchDJFragment.this.getActivity()).hideWaitDialog();
					// On failure, earlier rows survive unless this was the first page, and
					// load-more is turned off either way.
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
		// The Handler must exist before SearchPage is built, because results are posted back to
		// it.
		searchPage = new SearchPage(handler, (BaseFragmentActivity)getActivity());
		searchPage.setShowWaitDialogState(false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mPullDownView.setMore(false);
		mPullDownView.setRefresh(false);
		
		listAdapter = new Search_DJ_Adapter(getActivity(), mData);
		listView.setAdapter(listAdapter);
		
		// The initial request shows no wait dialog, though the handler still calls hideWaitDialog
		// on its result.
		pageIndex = 0;
		UploadSearchData uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		searchPage.refresh(uploadData);

		//设置参数，并刷新请求，结果是在对应回调中实现的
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
	
	/**
	 * Appends to mData and never clears it, so the caller clears it first when the rows should be
	 * replaced.
	 */
	private void addData() {
        if (SolteTroApplication.getScreenOrientation() == true) {			//每行一项，否则每行两项
            for (int i = 0; i < searchPage.mData.size(); i++) {
                ArrayList<GeneralBaseData> array = new ArrayList<GeneralBaseData>();
                array.add(searchPage.mData.get(i));
                mData.add(array);
            }
        } else {
            ArrayList<GeneralBaseData> array = null;
            // Pairs items two per row. For a, b, c: i=0 starts [a]; i=1 makes [a,b], which is
            // added, and a fresh list begins; i=2 is last and even, so c gets a new row [c]. Five
            // items give [[a,b],[c,d],[e]], and an empty page adds nothing.
            for (int i = 0; i < searchPage.mData.size(); i++) {
                if (i == 0) {
                    array = new ArrayList<GeneralBaseData>();
                }
                
                array.add(searchPage.mData.get(i));
                
                if (i % 2 == 1) {
                    if (i != 0) {
                        mData.add(array);
                    }
                    array = new ArrayList<GeneralBaseData>();
                }
                
                if (i == (searchPage.mData.size() - 1) && i % 2 == 0) {
                    array = new ArrayList<GeneralBaseData>();
                    array.add(searchPage.mData.get(i));
                    mData.add(array);
                }
            }
        }
	}
	
}
