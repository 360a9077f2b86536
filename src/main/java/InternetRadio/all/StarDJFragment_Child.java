/*
 * Shows the Content items of a StartDjPage in a grid. The grid has two columns when
 * SolteTroApplication.getScreenOrientation() is true and six otherwise. The column count goes both
 * to the GridView and to StarDJ_Adapter, which uses it to size square cells. initData copies the
 * page's contentList into the list the adapter was given, and the handler repeats the copy and
 * redraws when MSG_WHAT_OK arrives.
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

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.StartDjPage;

import java.util.ArrayList;

/**
 * Description:首页明星电台
 * 
 */
public class StarDJFragment_Child extends BaseCenterFragment
{
    private StartDjPage page;
    private GridView gridview_dj;
    private StarDJ_Adapter adapter;
    private ArrayList<Content> contentList = new ArrayList<Content>();
    /**
     * Reset in every onCreateView, so this default only holds before the first view is created.
     */
    private int HorItemCount = 2;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.star_dj_child, null);
        gridview_dj = (GridView)mView.findViewById(R.id.gridview_dj);
        HorItemCount = 2;
        if(!SolteTroApplication.getScreenOrientation())
        {
            HorItemCount = 6;
        }
        gridview_dj.setNumColumns(HorItemCount);
        return mView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        page = new StartDjPage(null, null, handler, null);
        page.setShowWaitDialogState( false );
        // Fill from whatever the page already holds before the adapter is built. refresh("") then
        // requests fresh data, which arrives as MSG_WHAT_OK.
        initData();
        // The adapter divides the screen width by this same count, so it must match setNumColumns
        // or the cells would be sized for a different number of columns.
        adapter = new StarDJ_Adapter(getActivity(), contentList, HorItemCount);
        gridview_dj.setAdapter(adapter);
        page.refresh("");
    }
    
    private void initData()
    {
    	// Clearing first keeps each refresh from appending duplicates to the list the adapter
    	// shows.
    	contentList.clear();
        ArrayList<Content> dataList = page.mData.contentList;
        for(int i = 0; i < dataList.size(); i++)
        {
        	contentList.add(dataList.get(i));
        }
    }
    
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage( msg );
            // Late messages after the activity is gone or finishing are ignored.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                // page data loaded
                case StartDjPage.MSG_WHAT_OK: {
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
