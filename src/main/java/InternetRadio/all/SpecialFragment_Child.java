/*
 * Shows the SpecialData items held by a SpecialPage in a grid. onCreateView finds the grid and
 * sets its column count. onActivityCreated builds the page, copies its current list into
 * contentList, binds the adapter to that list and asks the page to refresh. When the handler
 * receives MSG_WHAT_OK, the list is copied again and the adapter is told to redraw.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseCenterFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.soltetro.protocol.SpecialData;
import cn.soltetro.protocol.SpecialPage;

import java.util.ArrayList;

/**
 * Grid of SpecialData items. It has one column when SolteTroApplication.getScreenOrientation() is
 * true and two otherwise.
 */
public class SpecialFragment_Child extends BaseCenterFragment
{
    private SpecialPage page;
    private GridView gridview_dj;
    private SpecialListAdapter adapter;
    /**
     * Filled in place by initData and handed once to the adapter, so assigning a new list to this
     * field would not reach the adapter.
     */
    private ArrayList<SpecialData> contentList = new ArrayList<SpecialData>();
    private int HorItemCount = 1;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.special_center_child, null);
        gridview_dj = (GridView)mView.findViewById(R.id.gridview_dj);
        HorItemCount = 1;
        if(!SolteTroApplication.getScreenOrientation())
        {
            HorItemCount = 2;
        }
        gridview_dj.setNumColumns(HorItemCount);
        return mView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The page reports back through handler, so a finished load arrives as MSG_WHAT_OK and
        // refreshes the grid.
        page = new SpecialPage(null, null, handler, null);
        page.setShowWaitDialogState( false );
        // Must come after the page is built, because initData reads page.mData.
        initData();
        adapter = new SpecialListAdapter(getActivity(), contentList);
        gridview_dj.setAdapter(adapter);
        page.refresh("");
    }
    
    /**
     * Clears contentList before copying page.mData.specilList into it, so calling this again on
     * each MSG_WHAT_OK replaces the items instead of adding duplicates.
     */
    private void initData()
    {
    	contentList.clear();
        ArrayList<SpecialData> dataList = page.mData.specilList;
        for(int i = 0; i < dataList.size(); i++)
        {
        	contentList.add(dataList.get(i));
        }
    }
    
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage( msg );
            // Messages that arrive once the activity is gone or finishing are dropped, so the grid
            // and adapter are not touched while the screen closes.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                // page data loaded
                case SpecialPage.MSG_WHAT_OK: {
                    initData();
                    adapter.notifyDataSetChanged();
                }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setViewPagerIndex(boolean islock)
    {
    }
}
