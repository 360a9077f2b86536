/*
 * Shows the download manager's list of downloads and lets the user pause or resume an entry, or,
 * in edit mode, mark entries and delete them. onActivityCreated binds a DownLond_Adapter2 to the
 * list returned by DownloadManager.getInstance().getFileList() and registers mHandler as the
 * manager's UI handler. Every message that reaches mHandler runs update(), which shows or hides
 * the empty-state layout and redraws the rows. edite(), select() and delete() are public entry
 * points that read or change the mIsDelete flags on that same manager list, and onDestroy
 * unregisters the handler.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadData;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.BaseFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

public class DownLondFragment_Child2 extends BaseFragment 
{
	private ListView mListView = null;
	public DownLond_Adapter2 mDownload_adapter2 = null;
	/**
	 * Edit-mode flag, set only by edite(); when true, a row tap toggles the entry's deletion mark
	 * instead of starting or stopping its download.
	 */
	private boolean mIsOperate ;
	/**
	 * The no-arg Handler binds to the looper of the thread that constructs the fragment;
	 * handleMessage ignores the message's contents, so any message triggers a full update().
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			update();
		}
	};
	int[] flag;
	/**
	 * Empty-state view, shown only when the manager's file list has no entries.
	 */
	private LinearLayout failLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
    	View mView = inflater.inflate(R.layout.download_fragment_child2, null);
    	mListView = (ListView) mView.findViewById(R.id.download_list1);
    	failLayout = (LinearLayout) mView.findViewById(R.id.failLayout);
        return mView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	
    	DownloadManager dm = DownloadManager.getInstance();
    	ArrayList<DownloadData> list = dm.getFileList();
    	// An empty list hides the ListView content behind the fail layout; it is re-evaluated in
    	// update() and refreshList().
    	if (list.size() > 0) {
    		failLayout.setVisibility(View.GONE);
    	} else {
    		failLayout.setVisibility(View.VISIBLE);
    	}
    	// The adapter is given the list instance returned above, so later flag changes on its
    	// elements show up on the next notifyDataSetChanged.
    	mDownload_adapter2 = new DownLond_Adapter2(getActivity(), list);
       	mListView.setAdapter(mDownload_adapter2);
       	
       	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's icon is restyled immediately; the adapter redraw at the end of
				// this handler rebuilds the row from the entry's state anyway.
				ImageView imageView = (ImageView) view.findViewById(R.id.select_button);				
				DownloadManager dm = DownloadManager.getInstance();
    	    	// The list is fetched again at tap time, so position indexes whatever the manager
    	    	// holds now rather than the list captured at creation.
    	    	ArrayList<DownloadData> list = dm.getFileList();
				// In edit mode a tap toggles mIsDelete; marking a running entry also stops it,
				// while unmarking does not restart it.
				if(mIsOperate)
				{
					if(list.get(position).mIsDelete)
					{
						imageView.setVisibility(View.VISIBLE);
						CommUtils.setViewBackgroundResource(imageView,
								R.drawable.page_6_12);
						list.get(position).mIsDelete = false;
					}
					else
					{
						imageView.setVisibility(View.VISIBLE);
						CommUtils.setViewBackgroundResource(imageView,
								R.drawable.page_6_11);
						list.get(position).mIsDelete = true;
						if (list.get(position).running()) {
							list.get(position).stop();
						}
					}
				}
				else
				{
					// In normal mode a tap toggles the download: start hands mHandler to the
					// manager together with the entry, and stop takes just the entry.
					if (!list.get(position).running()) 
					{
						CommUtils.setViewBackgroundResource(imageView,
							R.drawable.page_6_09);
						dm.start(mHandler, list.get(position));
					} 
					else 
					{
						CommUtils.setViewBackgroundResource(imageView,
								R.drawable.page_6_10);
						dm.stop(list.get(position));
					}
				}
				// Rebinds the freshly fetched list and redraws, so every row's icon matches the
				// updated flags and run state.
				mDownload_adapter2.setDownloadFileList(list);
				mDownload_adapter2.notifyDataSetChanged();
			}
		});
       	
       	dm.setUiHandler(mHandler);
    }
    
    /**
     * Requires onActivityCreated to have run, since mDownload_adapter2 is null before then.
     */
    public void edite(boolean isOperate)
    {
    	mIsOperate = isOperate;
    	mDownload_adapter2.setIsEdite(isOperate);
    	mDownload_adapter2.setDownloadFileList(DownloadManager.getInstance().getFileList());
    	mDownload_adapter2.notifyDataSetChanged();
    }
    
    /**
     * Sets the mark on every entry to isAll; the adapter draws the marks only while edit mode is
     * on.
     */
    public void select(boolean isAll) 
    {
    	if(isAll)
    	{
    		for(DownloadData tFile:DownloadManager.getInstance().getFileList())
    		{
    			tFile.mIsDelete = true;
    		}
    	}
    	else
    	{
	    	for(DownloadData tFile:DownloadManager.getInstance().getFileList())
			{
				tFile.mIsDelete = false;
			}
    	}
    	mDownload_adapter2.notifyDataSetChanged();
	}
    
    /**
     * 监听下载list有了状态变化改变列表
     */
    public void refreshList()
    {
        // Same steps as update(): toggle the empty-state layout, then redraw.
        DownloadManager dm = DownloadManager.getInstance();
        ArrayList<DownloadData> list = dm.getFileList();
        if (list.size() > 0) {
    		failLayout.setVisibility(View.GONE);
    	} else {
    		failLayout.setVisibility(View.VISIBLE);
    	}
        mDownload_adapter2.notifyDataSetChanged();
    }
    @Override
    public void onPause()
    {
    	super.onPause();
    }

    @Override
    public void onResume()
    {
    	super.onResume(); 
    }
    
    /**
     * Called for every message on mHandler and after a confirmed delete.
     */
    public void update()
    {
    	DownloadManager dm = DownloadManager.getInstance();
    	ArrayList<DownloadData> list = dm.getFileList();
    	if (list.size() > 0) {
    		failLayout.setVisibility(View.GONE);
    	} else {
    		failLayout.setVisibility(View.VISIBLE);
    	}
    	mDownload_adapter2.notifyDataSetChanged();
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
        // The handler is cleared before the adapter is detached from the list.
        DownloadManager.getInstance().setUiHandler(null);
   		if(mListView != null){
   			mListView.setAdapter(null);
    	}
    }

    public void delete() 
    {
		// With no marked entry no dialog is shown, and the call does nothing.
		if(isHaveDelete(DownloadManager.getInstance().getFileList()))
		{
			new AlertDialog.Builder(getActivity())
			.setTitle("提示")
			.setMessage(
					"确定要删除吗?").setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
					    			DownloadManager dm = DownloadManager.getInstance();
					    			ArrayList<DownloadData> list = dm.getFileList();
									// i advances only past unmarked entries, so the loop ends only
									// if dm.delete removes entry i from this list; e.g. [A*, B*,
									// C]: delete A, delete B at index 0, then C is unmarked, i
									// becomes 1 and the loop stops.
									for(int i=0;i<list.size();)
									{
						    			if(list.get(i).mIsDelete ==true)
						    			{
						    				// Each marked entry is stopped before it is removed.
						    				list.get(i).stop();
						    				dm.delete(i, getActivity());
						    			}
						    			else
						    			{
						    				i++;
						    			}
									} 
									update();
									LogUtils.ShowToast(getActivity(), getString(R.string.Select_Del_Success), Toast.LENGTH_LONG);
								}
							}).setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {
										// Cancel only dismisses the dialog; the marks stay set.
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
		}	
    	
	}
    /**
     * Returns true at the first marked entry, and false for an empty list.
     */
    private boolean isHaveDelete(ArrayList<DownloadData> fileList)
    {
    	for(int i=0;i<fileList.size();i++)
    	{
    		if(fileList.get(i).mIsDelete == true)
    		{
    			return true;
    		}
    	}
       	return false;
    }
}
