/*
 * Shows downloads in progress together with the finished files in the download folder, and lets
 * the user start or pause a download, browse into sub-folders, play a file or, in edit mode, mark
 * rows and delete them. initData and initData(path) rebuild mFileList in place, and the adapter
 * redraws it after setDownloadFileList or notifyDataSetChanged. DownloadManager posts progress to
 * mHandler, which either redraws rows or rebuilds the whole list through update(). The state
 * shared across methods is mIsOperate (edit mode), isRefresh (whether root rebuilds may overwrite
 * a folder listing) and mCurPath. onCreateView and onActivityCreated must run before any public
 * method, because those methods use the views and mDownload_adapter.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownFile;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;

/**
 * 下载页面的子fragment，包含管理页面与内容页面
 *
 *
 */
public class NewDownLondFragment_Child  extends BaseFragment {
	/**
	 * 管理界面的ListView
	 */
	private ListView mListView = null;
	/**
	 * Rows on screen. After a root rebuild, LOADING entries from DownloadManager come first,
	 * followed by FINISHLOAD entries for files and folders.
	 */
	public ArrayList<DownFile> mFileList = new ArrayList<DownFile>();
	public DownLond_Adapter mDownload_adapter = null;
	/**
	 * Edit mode, set through edite(). While it is true, a row tap toggles that row's delete mark
	 * instead of starting, pausing, opening or playing it.
	 */
	private boolean mIsOperate;
	int []flag;
	/**
	 * Playable entries for the folder currently listed. It is passed to the play activity together
	 * with the index from getAodListIndex.
	 */
	private AodListData mAodListData = new AodListData();
	/**从内容界面返回文件夹时，是否要刷新列表*/
	private boolean isRefresh = true;
	private String mCurPath;//当前界面是文件路径列表的path
	/**
	 * Empty-state view, shown whenever mFileList has no rows after a rebuild.
	 */
	private LinearLayout failLayout;
	private CheckBox selectAllBt;
	private LinearLayout checkBoxLayout;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.new_download_fragment_child, null);

		mListView = (ListView) mView.findViewById(R.id.download_list1);
		failLayout = (LinearLayout) mView.findViewById(R.id.failLayout);
		selectAllBt = (CheckBox) mView.findViewById(R.id.check_box);
		checkBoxLayout = (LinearLayout) mView.findViewById(R.id.checkbox_layout);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		// Shows the empty-state view when neither downloads nor files exist.
		if(mFileList.size()>0){
			failLayout.setVisibility(View.GONE);
		}else{
			failLayout.setVisibility(View.VISIBLE);
		}
		// The adapter is given mFileList, and later code rebuilds that same list in place before
		// asking the adapter to redraw.
		mDownload_adapter=new DownLond_Adapter(getActivity(), mFileList);
		mListView.setAdapter(mDownload_adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ImageView imageView = (ImageView) view.findViewById(R.id.select_button);
				// Download rows. They are either marked in edit mode or started and paused
				// otherwise.
				if(mFileList.get(position).getType() == DownFile.LOADING){
					if (mIsOperate){
						if (mFileList.get(position).getIsDelete()){
							imageView.setVisibility(View.VISIBLE);
							CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_12);
							mFileList.get(position).setIsDelete(false);
							selectAllBt.setChecked(false);
						}else{
							imageView.setVisibility(View.VISIBLE);
							CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_11);
							mFileList.get(position).setIsDelete(true);
							// Marking a running download also stops it, so a download is never
							// running while marked for deletion.
							if(mFileList.get(position).getType() == DownFile.LOADING && mFileList.get(position).getDownloadData().running()){
								mFileList.get(position).getDownloadData().stop();
							}
							// Calling setChecked(true) fires the select-all listener, which pauses
							// every download and marks every row 500 ms later.
							if (isAllSelect()){
								selectAllBt.setChecked(true);
							}
						}
					}else{
						// Starting one download first stops all the others, so at most one
						// download runs after a tap. Tapping the running row calls pause(), which
						// stops every download, not only this one.
						if(mFileList.get(position).getType() == DownFile.LOADING){
							if(!mFileList.get(position).getDownloadData().running()){
								DownloadManager dm = DownloadManager.getInstance();
								dm.stopAllRunning();
								CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_09);
								dm.start(mHandler, mFileList.get(position).getDownloadData());
							}else{
								CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_10);
								pause();
							}
						}
					}
					mDownload_adapter.setDownloadFileList(mFileList);
					mDownload_adapter.notifyDataSetChanged();
				}else{
					FileUtils.FileData data = mFileList.get(position).getFileData();
					if(mIsOperate){
						// A back-path row (the way up to the parent folder) can never be marked.
						if(!data.isBackPath){
							if (mFileList.get(position).getIsDelete()){
								imageView.setVisibility(View.VISIBLE);
								CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_12);
								mFileList.get(position).setIsDelete(false);
								selectAllBt.setChecked(false);
							}else{
								imageView.setVisibility(View.VISIBLE);
								CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_11);
								mFileList.get(position).setIsDelete(true);
								if (isAllSelect()){
									selectAllBt.setChecked(true);
								}
							}
							mDownload_adapter.setDownloadFileList(mFileList);
							mDownload_adapter.notifyDataSetChanged();
						}
					}else{
						// Plays the file or opens the folder only when position is within
						// mFileList.
						if(position < mFileList.size() ){
							onItemonClick(data, position);
						}else{
							LogUtils.DebugLog("Magina data is empty!");
						}
					}
				}
			}
		});

		// Browsing starts at the download root. refreshList(path) moves mCurPath into sub-folders.
		mCurPath = FileUtils.getDownloadPath();
		DownloadManager dm = DownloadManager.getInstance();
		// Registers for progress messages. onDestroy unregisters again.
		dm.setUiHandler(mHandler);
		
		selectAllBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checking stops every download first, then selects all rows 500 ms later through
				// handler; unchecking drops a select-all still pending.
				handler.removeMessages(0);
				if (isChecked){
					pause();
					handler.sendEmptyMessageDelayed(0, 500);

				}else if (isAllSelect()){
					select(false);
				}
			}
			
		});
	}

	 /**
	  * Any message marks every row. The only message queued is what 0, scheduled by the select-all
	  * listener.
	  */
	 private Handler handler = new Handler() {
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 select(true);
		 }
	 };

	 private Handler mHandler
		 = new Handler() {
			 @Override
			 public void handleMessage(Message msg) {
				 Bundle data = msg.getData();
				 if(data != null){
					 if(data.getInt("isSizeChange") == 1){
						 mDownload_adapter.notifyDataSetChanged();
					 }else{
						 update();
					 }
				 }else{
					 update();
				 }
			 }
		 };
		 

	 /**
		 * 下载列表和本地文件列表
		 * 
		 * @param fileData
		 */
		private void onItemonClick(FileUtils.FileData fileData, int position) {
			// The back entry sets isRefresh to true and rebuilds the root. Opening a folder sets
			// it to false, so later root rebuilds from update() or refreshList() leave the folder
			// listing alone.
			if (fileData.isPath) {
				if (fileData.isBackPath){
					isRefresh = true;
					initData();
					mDownload_adapter.notifyDataSetChanged();
					
				}else{
					isRefresh = false;
					refreshList(fileData.filePath);
				}
			} else {
				ActivityUtils.startPlayActivity(getActivity(),mAodListData,getAodListIndex(fileData));
			}
		}
		
		/**
		 * 获取AodListData索引值
		 * @param fileData
		 * @return mAodListData对应的索引值
		 */
		private int getAodListIndex(FileUtils.FileData fileData) {
			// Matches by url against the file path. With entries A, B and C and a path equal to
			// B's url, the result is 1. When nothing matches, the result is 0, so the first entry
			// plays.
			for(int i = 0; i < mAodListData.mList.size(); i++){
				if(mAodListData.mList.get(i).url.equals(fileData.filePath)){
					return i;
				}
			}
			return 0;
		}

		/**
		 * Lists only the files in path, with no download rows, and rebuilds mAodListData from that
		 * same folder.
		 */
		public void refreshList(String path) {
			mCurPath = path;
			initData(path);
			
			if(mFileList.size()>0){
				failLayout.setVisibility(View.GONE);
			}else{
				failLayout.setVisibility(View.VISIBLE);
			}
			mAodListData = AodListData.convertListData(FileUtils.getFileList(path));
			mDownload_adapter.setDownloadFileList(mFileList);
			mDownload_adapter.notifyDataSetChanged();
		}

		/**
		 * 改变编辑状态
		 */
		public void edite(boolean isOperate) {
			mIsOperate = isOperate;
			mDownload_adapter.setIsEdite(isOperate);
			mDownload_adapter.setDownloadFileList(mFileList);
			mDownload_adapter.notifyDataSetChanged();
		}

		/**
		 * Sets the mark on every row, including LOADING and back-path rows.
		 */
		public void select(boolean isAll) {
			if (isAll){
				for (int i=0;i<mFileList.size();i++){
					mFileList.get(i).setIsDelete(true);
				}
			}else{
				for (int i=0;i<mFileList.size();i++){
					mFileList.get(i).setIsDelete(false);
				}
			}
			mDownload_adapter.notifyDataSetChanged();
		}

		/**
		 * Ignores back-path rows and returns true for an empty list. For the rows [marked
		 * download, back path], it returns true.
		 */
		public boolean isAllSelect(){
			boolean isAll = true;
			for (int i=0;i< mFileList.size();i++){
				DownFile downfile = mFileList.get(i);
				
				if(downfile.getType() == DownFile.LOADING){
					if (!downfile.getIsDelete()) {
						isAll = false;
						break;
					}
				}else{
					if (!downfile.getIsDelete() && !downfile.getFileData().isBackPath) {
						isAll = false;
						break;
					}
				}
			}
			return isAll;
		}

		/**
		 * Does nothing to the rows while isRefresh is false, apart from the empty-state check and
		 * a redraw.
		 */
		public void refreshList() {

			initData();
			
			if(mFileList.size()>0){
				failLayout.setVisibility(View.GONE);
			}else{
				failLayout.setVisibility(View.VISIBLE);
			}
			mDownload_adapter.notifyDataSetChanged();
		}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Runs for every progress message that is not a size change. Like refreshList(), it leaves a
	 * folder listing untouched while isRefresh is false.
	 */
	public void update(){
		initData();
		if(mFileList.size()>0){
			failLayout.setVisibility(View.GONE);
		}else{
			failLayout.setVisibility(View.VISIBLE);
		}
		mDownload_adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Stops DownloadManager from posting to this fragment's handler after it is destroyed, and
	 * detaches the adapter from the ListView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DownloadManager dm = DownloadManager.getInstance();
		dm.setUiHandler(null);
		if(mListView != null){
			mListView.setAdapter(null);
		}
	}

	/**
	 * Acts only when some row other than a back path is marked. If a marked finished file is the
	 * current play url and the player reports state 4, it shows a warning instead of the
	 * confirmation dialog.
	 */
	public void delete() {
	
		if(isHaveDelete(mFileList)){
			boolean isContentPlay = false;
			String url = PlayManager.getInstance().getPlayUrl();
			String fileName = "";
			for (int i = 0; i <  mFileList.size(); i++) {
				if(mFileList.get(i).getType() == DownFile.FINISHLOAD){
					String currentUrl = mFileList.get(i).getFileData().filePath;
					if (mFileList.get(i).getIsDelete() && currentUrl.equals(url)){
						isContentPlay  = true;
						fileName = mFileList.get(i).getFileData().fileName;
						break;
					}
				}
			}
			if(isContentPlay && PlayManager.getInstance().getPlayState() == 4){
				new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("《" + fileName + "》正在播放,请先停止播放再删除")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}else{
				new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("确定要删除吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						DownloadManager dm = DownloadManager.getInstance();
						ArrayList<DownloadData> list = dm.getFileList();
						int i = 0;
						// i advances only past entries that are kept, so after dm.delete(i) the
						// same index is checked again. With the marks [yes, no, yes], it deletes
						// at 0, moves past the kept entry, then deletes at 1.
						while (i < list.size() ) {
							if (list.get(i).mIsDelete) {
								list.get(i).stop();
								dm.delete(i, getActivity());
							}else{
								i++;
							}
						}
						
						// A marked back-path entry sets isRefresh to false, so the current folder
						// is listed again. Any other marked entry has its file or folder removed
						// from disk.
						for (i = 0; i < mFileList.size(); i++) {
							if (mFileList.get(i).getType() == DownFile.FINISHLOAD && mFileList.get(i).getFileData().mIsDelete) {
								if(mFileList.get(i).getFileData().isBackPath){
									isRefresh = false;
								}else{
									FileUtils.deleteFileOrPath(mFileList.get(i).getFileData().filePath);
								}
							}
						}
						// Inside a folder, the folder is listed again. At the root, the select-all
						// box is cleared and the full list is rebuilt.
						if(!isRefresh){
							refreshList(mCurPath);
							
						}else{
							selectAllBt.setChecked(false);
							update();
							
						}
						
						LogUtils.ShowToast(getActivity(), getString(R.string.Select_Del_Success),Toast.LENGTH_LONG);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}
		}
	}

	/**
	 * Returns at the first marked row, ignoring back-path rows.
	 */
	private boolean isHaveDelete(ArrayList<DownFile> fileList) {
		boolean isHave = false;
		for (int i=0; i < fileList.size(); i++){
			DownFile downfile = mFileList.get(i);
			if(downfile.getType() == DownFile.LOADING){
				if (downfile.getIsDelete()) {
					return true;
				}
			}else{
				if (downfile.getIsDelete() && !downfile.getFileData().isBackPath) {
					return true;
				}
			}
		}
		return isHave;
	}
	
	/**
	 * Rebuilds the root list only while isRefresh is true. The previous rows and their marks are
	 * dropped.
	 */
	private void initData() {
		
		if(isRefresh){
			DownloadManager dm = DownloadManager.getInstance();
			ArrayList<DownloadData> list = dm.getFileList();
			DownFile downFile = null;
			
			mFileList.clear();
			for(int i = 0;i < list.size(); i++){
				downFile = new DownFile();
				downFile.setType(DownFile.LOADING); //下载项目
				downFile.setDownloadData(list.get(i));
				mFileList.add(downFile);
			}
			
			// The download folder is read twice: once for the rows and once for the playable list.
			ArrayList<FileUtils.FileData> fileList = FileUtils.getFileList(FileUtils.getDownloadPath());
			mAodListData = AodListData.convertListData(FileUtils.getFileList(FileUtils.getDownloadPath()));

			for(int i = 0;i < fileList.size(); i++){
				downFile = new DownFile();
				downFile.setType(DownFile.FINISHLOAD); 
				downFile.setFileData(fileList.get(i));
				mFileList.add(downFile);
			}
		}
	}
	
	/**
	 * Replaces the rows with the contents of path alone. This does not depend on isRefresh.
	 */
	private void initData(String path) {
		ArrayList<FileUtils.FileData> fileList = FileUtils.getFileList(path);
		mFileList.clear();
		for(int i = 0;i < fileList.size(); i++){
			DownFile downFile = new DownFile();
			downFile.setType(DownFile.FINISHLOAD); 
			downFile.setFileData(fileList.get(i));
			mFileList.add(downFile);
		}
		
	}

	/**
	 * 返回AodListData数据
	 * @param fileList
	 * @return
	 */
	public static AodListData convertListData(ArrayList<FileUtils.FileData> fileList){
		// Skips folders and sets id to an empty string. For [folder X, file a.mp3], the result
		// holds one entry, whose url is a.mp3's path and whose name is its file name.
		AodListData list = new AodListData();
		for (int i = 0; i < fileList.size(); i++) {
			 FileUtils.FileData d = fileList.get(i);
			 
			 if(d.isPath){
				 continue;
			 }
			 AodData data = new AodData();
			 data.id = "";
			 data.url = d.filePath;
			 data.name = d.fileName;
			 list.mList.add(data);			 
		}
		return list;
	}
	
	/**
	 * Stops every download known to DownloadManager, not only the selected ones, and then redraws
	 * the rows.
	 */
	public void pause(){
		
		DownloadManager dm = DownloadManager.getInstance();
		ArrayList<DownloadData> list = dm.getFileList();
		
		for (int i = 0; i < list.size(); i++) {
			list.get(i).stop();
		}
		
		mDownload_adapter.notifyDataSetChanged();
		
	}
	public void showCheckLayout() {
		checkBoxLayout.setVisibility(View.VISIBLE);
	}
	public void hideCheckLayout() {
		checkBoxLayout.setVisibility(View.GONE);
		
	}
	/**
	 * Changing the state fires the select-all listener, so checking the box also pauses downloads
	 * and schedules the select-all.
	 */
	public void setChecked(boolean isCheck){
		selectAllBt.setChecked(isCheck);
	}
	
	public boolean ismIsOperate() {
		return mIsOperate;
	}

}
