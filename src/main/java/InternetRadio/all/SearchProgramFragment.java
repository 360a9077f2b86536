/*
 * Shows program search results for a keyword and loads them page by page through SearchPage, which
 * reports back through a Handler. The first request goes out in onActivityCreated with the keyword
 * from the "kwd" argument. search() restarts at offset 0 for a new keyword, and onLoadMore asks
 * for the next offset. The handler uses pageIndex to decide between replacing mData for a first
 * page and appending for later pages, and it advances pageIndex after each success. The list
 * adapter shares mData, so rows change only through it followed by notifyDataSetChanged.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.PullDownListView;

import android.graphics.drawable.Drawable;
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

public class SearchProgramFragment extends BaseFragment implements PullDownListView.OnRefreshListioner{
	private PullDownListView mPullDownView;
	private ListView listView;
	private Classity_Adapter listAdapter;
	private ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();

	private LinearLayout failLayout;
	private TextView showText;
	private SearchPage searchPage;
	private UploadSearchData uploadData;
	private String kwd = "";
	/**
	 * Offset sent with the next request; 0 marks a first-page load. It grows by the page size only
	 * on success, so after a failure the next load-more asks for the same offset again.
	 */
	private int pageIndex = 0;
	private final String searchtype = "program";
	private Handler handler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.search_fragment_layout_4_2, null);
		mPullDownView = (PullDownListView)mView.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		listView = mPullDownView.mListView;
		Drawable star = SolteTroApplication.mContext.getResources().getDrawable(R.drawable.comm_005);
		listView.setDivider(star);
		showText = (TextView)mView.findViewById(R.id.showText);
		failLayout = (LinearLayout)mView.findViewById(R.id.failLayout);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Bundle.getString returns null when the key is missing, which would leave kwd null.
			kwd = bundle.getString("kwd");
		}
		// A Handler created without a Looper binds to the current thread, so the UI thread running
		// onCreateView receives these messages and may touch views.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				/*activity销毁了，不处理请求返回数据 **/
				if(getActivity() == null || getActivity().isFinishing())
				{
					return ;
				}
				
				// MSG_WHAT_OK is handled as success. Any other value is handled as failure.
				if(msg.what == SearchPage.MSG_WHAT_OK)
				{
					LogUtils.DebugLog("station搜索成功");
					((SearchActivity)getActivity()).hideWaitDialog();
					if(pageIndex != 0)
					{
						mPullDownView.onLoadMoreComplete();
						for(int i=0;i<searchPage.mData.size();i++)
						{
							mData.add(searchPage.mData.get(i));
						}
						// A page at least as long as the page size suggests more results, so
						// load-more stays on; a shorter page turns load-more off for this keyword.
						if(searchPage.mData.size()>=CommUtils.IntegerObject("10"))
						{
							mPullDownView.setMore(true);
						}
						else
						{
							mPullDownView.setMore(false);
							mPullDownView.setHasMore(false);
						}
						pageIndex += CommUtils.IntegerObject("10");
						listAdapter.notifyDataSetChanged();
					}
					else
					{
						mData.clear();
						for(int i=0;i<searchPage.mData.size();i++)
						{
							mData.add(searchPage.mData.get(i));
						}
						if(searchPage.mData.size()>=CommUtils.IntegerObject("10"))
						{
							mPullDownView.setMore(true);
						}
						else
						{
							mPullDownView.setMore(false);
							mPullDownView.setHasMore(false);
						}
						// Only an empty first page shows the no-results message; an empty later
						// page just ends load-more.
						if(searchPage.mData.size()==0)
						{
							failLayout.setVisibility(View.VISIBLE);
							showText.setText(getResources().getString(R.string.nosearch_program));
						}
						pageIndex += CommUtils.IntegerObject("10");
						listAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					((SearchActivity)getActivity()).hideWaitDialog();
					// A failed first page clears the list and shows the failure text; a failed
					// later page keeps the rows already shown.
					if(pageIndex == 0)
					{
						failLayout.setVisibility(View.VISIBLE);
						showText.setText(getResources().getString(R.string.search_fail));
						mData.clear();
						listAdapter.notifyDataSetChanged();
					}
					mPullDownView.onLoadMoreComplete();
					mPullDownView.setMore(false);
					LogUtils.DebugLog("station搜索失败");
				}
			}
		};
		// SearchPage is told not to show its own wait dialog; search() shows one and the handler
		// hides it.
		searchPage = new SearchPage(handler,(BaseFragmentActivity) getActivity());
		searchPage.setShowWaitDialogState(false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Load-more and pull-to-refresh stay off until the first response sets them.
		mPullDownView.setMore(false);
		mPullDownView.setRefresh(false);
		listAdapter = new Classity_Adapter(getActivity(),mData,false);
		listView.setAdapter(listAdapter);
		
		pageIndex = 0;
		uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		searchPage.refresh(uploadData);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of mData indices: position 1 maps to mData.get(0).
				mData.get(position - 1).onClick(getActivity());
			}
		});

	}

	/**
	 * Resetting pageIndex to 0 makes the handler replace the old results rather than append to
	 * them.
	 */
	public void search(String searchCondition)
	{
		failLayout.setVisibility(View.GONE);
		showText.setText("");
		((BaseFragmentActivity)getActivity()).showWaitDialog(getResources().getString(R.string.on_search));
		kwd = searchCondition;
		pageIndex = 0;
		uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		searchPage.refresh(uploadData);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Uses the current keyword and the offset the last successful page left, so each success
		// moves the next request one page further.
		uploadData = CommUtils.setUploadSearchData(searchtype, kwd, pageIndex);
		searchPage.refresh(uploadData);
	}
}
