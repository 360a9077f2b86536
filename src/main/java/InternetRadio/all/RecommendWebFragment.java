/*
 * Shows a recommend page as web content: onCreateView looks up the page item for the "Index"
 * argument and keeps its data_url, and onActivityCreated loads that URL into the web view.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.CostomWebView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soltetro.protocol.RecommendPageItem;
import cn.soltetro.protocol.RecommendPageList;

public class RecommendWebFragment extends BaseFragment {
	private CostomWebView webView;
	private int index;
	private RecommendPageItem recommendPageItem;
	/**
	 * Stays empty when the fragment has no arguments.
	 */
	private String url = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.rec_1_5, null); 
		webView = (CostomWebView) mView.findViewById(R.id.webView);
		// The host must be SolteTroMainActivity; its content pager is handed to the web view.
		webView.setmPager(((SolteTroMainActivity)getActivity()).getContentViewPager());
		Bundle bundle = getArguments();
		if (bundle != null) {
			index = bundle.getInt("Index");
			recommendPageItem = RecommendPageList.getInstance()
					.getItem(index);
			url = recommendPageItem.data_url;
		}
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		webView.loadUrl(url);
	}
}
