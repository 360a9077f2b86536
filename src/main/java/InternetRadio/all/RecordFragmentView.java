/*
 * Shows the recordings found by CommUtils.getRecordItemBeanList() in a list. It lets the user play
 * a recording, delete one or several, or rename one. gListRecordItems is reloaded by ListRecord()
 * whenever files change or the fragment resumes, and it is handed to Record_Adapter. List
 * positions, the adapter's check list and context-menu ids are all used as indexes into that
 * shared list. deleteFlag, set from outside and applied by refresh(), switches row taps between
 * starting playback and toggling selection. Deletes go through the Warning() confirmation. Renames
 * go through a dialog that filters the typed name and checks it against the recording folder
 * before renaming the file.
 */
package InternetRadio.all;

import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.adapter.Record_Adapter;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RecordFragmentView  extends BaseFragment{
	private Activity mActivity;
	private Record_Adapter adpater_record;
	

	private ListView lv;
	private LinearLayout checkBoxLayout,failLayout;
	private CheckBox selectAllBt;
	private EditText mRecordNameEdit;
	private String newFileName = "";
	/**
	 * Shared source of truth for row order; every index from clicks, checkboxes or menus is looked
	 * up here, so it must be replaced only through ListRecord() to stay in step with the adapter.
	 */
	private ArrayList<RecordItemBean> gListRecordItems = new ArrayList<RecordItemBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		View mView = inflater.inflate(R.layout.record_center_child, null);
		checkBoxLayout = (LinearLayout)mView.findViewById(R.id.checkbox_layout);
		failLayout = (LinearLayout)mView.findViewById(R.id.failLayout);
		selectAllBt = (CheckBox)mView.findViewById(R.id.check_box);
		lv = (ListView) mView.findViewById(R.id.listview);

		// The adapter must exist before ListRecord(), because UpdateRecordList() hands it the data
		// and attaches it to lv.
		adpater_record = new Record_Adapter(mActivity);
		ListRecord();
		Listener();

		return mView;
	}
	
	/**
	 * 是否可以删除
	 */
	private boolean deleteFlag = false;  
	/**设置数据页面上删除标志**/  
	public void setDeleteFlag(boolean flag) {
		deleteFlag = flag;
	}  
	
	/**获取页面上删除标志**/  
	public boolean getDeleteFlag() {
		return deleteFlag;
	}  
	
	/**
	 * Applies deleteFlag to the UI. Entering delete mode clears all selections and shows the
	 * checkbox bar. Leaving it unchecks the select-all box and hides the bar. Adapter changes
	 * happen only when the list has rows, but the bar is hidden whenever deleteFlag is false, even
	 * for an empty list.
	 */
	public void refresh(){
		if(adpater_record.getCount() > 0){
			if(deleteFlag) {
				// 前台界面每项加上复选框
				adpater_record.setlectAll(false);
				checkBoxLayout.setVisibility(View.VISIBLE);
				adpater_record.setIsDelete(true);
				adpater_record.notifyDataSetChanged();
			} else {
				// 删除完后步骤
				selectAllBt.setChecked(false);
				checkBoxLayout.setVisibility(View.GONE);
				adpater_record.setIsDelete(false);
				adpater_record.notifyDataSetChanged();
			}
		}
		if(!deleteFlag) {
			checkBoxLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Collects checked rows by index. Checked indexes beyond gListRecordItems are skipped, so a
	 * check list longer than the data cannot throw. With nothing selected, only an information
	 * dialog is shown.
	 */
	public void deleteAll(){
		ArrayList<Boolean> checkList = adpater_record.getCheckList();
		for(int i = 0 ; i < checkList.size(); i++)
		{
			LogUtils.DebugLog("i:"+i+",checkList.get(i):" + String.valueOf(checkList.get(i)));
		}
		
		ArrayList<RecordItemBean> beans = new ArrayList<RecordItemBean>();
		for(int i = 0; i < checkList.size(); i++)
		{
			if(checkList.get(i) == true && i < gListRecordItems.size()) {
				beans.add(gListRecordItems.get(i));
			}
		}
		
		if(beans.size() == 0) {
			new AlertDialog.Builder(getActivity())
			.setTitle("提示")
			.setMessage("请选择要删除的录音文件")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			Warning(beans);
		}
	}
	
	/**
	 * Re-reads recordings from storage and redraws; called after every delete and rename and on
	 * resume.
	 */
	public void ListRecord() {
		gListRecordItems = CommUtils.getRecordItemBeanList();
		UpdateRecordList();
	}
	
	public void UpdateRecordList() {
		LogUtils.DebugLog("gListRecordItems.size():"
				+ gListRecordItems.size());
		// failLayout acts as the empty-state view, e.g. zero recordings shows it.
		if (gListRecordItems.size() > 0) {
			failLayout.setVisibility(View.GONE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
		}
		adpater_record.setData(gListRecordItems);
		lv.setAdapter(adpater_record);
		adpater_record.notifyDataSetChanged();
	}

	public void Listener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The bounds check guards against a tap on a position the current list no longer
				// holds.
				if (gListRecordItems != null
						&& position < gListRecordItems.size()) {
					if(deleteFlag) {
						// 多删除
						adpater_record.selectOneItem(position);
						adpater_record.notifyDataSetChanged();
						// Keeps the select-all box in sync: selecting the last unselected row
						// checks it, deselecting any row unchecks it.
						if(adpater_record.isAllSelect()) {
							selectAllBt.setChecked(true);
						} else {
							selectAllBt.setChecked(false);
						}
					} else {
						if(gListRecordItems != null && gListRecordItems.size() > 0) {
							RecordListData rd = new RecordListData(gListRecordItems, position);
							// The whole list plus the tapped position is passed on, so the player
							// receives every recording along with the chosen start index.
							ActivityUtils.startPlayActivity(mActivity, rd, position);
						}
					}
				}
			}
		});

		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(getString(R.string.Option));
				// Menu item ids 0 (delete) and 1 (rename) are the ids onContextItemSelected
				// branches on.
				menu.add(0, 0, 0, getString(R.string.File_Del));
				menu.add(0, 1, 1, getString(R.string.File_Edit));
			}
		});
		
		selectAllBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {
					adpater_record.setlectAll(true);
				} else {
					// Unchecking clears selections only when every row is selected. When an item
					// tap unchecks the box in code because one row was deselected, the other
					// selections stay as they are.
					if(adpater_record.isAllSelect()) {
						adpater_record.setlectAll(false);
					}
				}
				LogUtils.DebugLog("**************");
				adpater_record.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// info.id is used directly as the list index, so this lookup is right only when the
			// adapter's item ids equal row positions.
			RecordItemBean bean = gListRecordItems.get((int) info.id);
			ArrayList<RecordItemBean> beans = new ArrayList<RecordItemBean>();
			beans.add(bean);
			PlayManager pm = PlayManager.getInstance();
			LogUtils.DebugLog("录音正播放的url：" + pm.getPlayUrl());
			LogUtils.DebugLog("录音要修改的url：" + bean.fileName);
			LogUtils.DebugLog("录音正播放的状态：" + pm.getPlayState() + " 4");

			// The item is refused while the player reports state 4 with this file as its URL;
			// otherwise the confirmation dialog is shown.
			if (pm.getPlayState() == 4
					&& pm.getPlayUrl().equals(bean.fileName))
				LogUtils.ShowToast(mActivity, getString(R.string.Record_Playing_Warn),
						Toast.LENGTH_LONG);
			else {
				Warning(beans);
			}
		}
		
		if (item.getItemId() == 1) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			RecordItemBean bean = gListRecordItems.get((int) info.id);
			PlayManager pm = PlayManager.getInstance();
			LogUtils.DebugLog("录音正播放的url：" + pm.getPlayUrl());
			LogUtils.DebugLog("录音要修改的url：" + bean.fileName);
			LogUtils.DebugLog("录音正播放的状态：" + pm.getPlayState() + " 4");

			if (pm.getPlayState() == 4
					&& pm.getPlayUrl().equals(bean.fileName))
				LogUtils.ShowToast(mActivity, getString(R.string.Record_Playing_edit_Warn),
						Toast.LENGTH_LONG);
			else {
				// Renaming is blocked under the same state-4 and matching-URL condition as
				// deleting.
				EditRecordFileName(bean);
			}
		}
		return super.onContextItemSelected(item);
	}
	
	private void EditRecordFileName(RecordItemBean bean) {
		final RecordItemBean mybean = bean;
		LayoutInflater li;
		final View dialogView;

		li = LayoutInflater.from(mActivity);
		dialogView = li.inflate(R.layout.record_edit_dialog, null);
		mRecordNameEdit = (EditText) dialogView.findViewById(R.id.radioname_id);
		if(CommUtils.isChinese(mActivity))
			mRecordNameEdit.setText(bean.showName);
		else
			mRecordNameEdit.setText(bean.showEnName);
		// Places the cursor at the end of the prefilled name.
		mRecordNameEdit.setSelection(mRecordNameEdit.getText().length());

		AlertDialog dlg = new AlertDialog.Builder(mActivity)
				.setTitle(getString(R.string.File_modi_name))
				.setView(dialogView)
				.setPositiveButton(getString(R.string.Warn_Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 得到录入的名字
								newFileName = getInputFileName();
								if (newFileName.equals("")
										|| newFileName.length() < 1) {
									LogUtils.ShowToast(mActivity,
											getString(R.string.File_name_error),
											Toast.LENGTH_LONG);
								} else {
									// 判断是不是有重名的
									if (isSame(getInputFileName())) {
										LogUtils.ShowToast(mActivity,
												getString(R.string.file_is_sname),
												Toast.LENGTH_LONG);
									} else {
										RenameRecordFile(newFileName, mybean);
										// Reloads the list so the renamed file shows up.
										ListRecord();
									}
								}
							}
						})
				.setNeutralButton(getString(R.string.Warn_No1),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
	
	/**
	 * Returns true when any entry in the recording folder matches fileName after spaces are
	 * removed from both. For example "my rec" clashes with an existing "myrec". The entered name
	 * is compared to whole file names, extension included. A missing folder or a null listing
	 * means no clash.
	 */
	private boolean isSame(String fileName) {
		String filePath = SolteTroApplication.gFileFolderAudio + "/";// 取得目录取本地 SD
																// 上的录音文件
		File f = new File(filePath);
		boolean same = false;
		// 判断是不是存在录音目录，如果存在
		if (f.exists()) {
			File[] files = f.listFiles();
			// 判断该目录下面有录音文件
			// 先得到目录下的文件数量，应用在 for 循环中来遍历
			if (files != null) {
				final int count = files.length;
				for (int i = 0; i < count; i++) {
					LogUtils.DebugLog("扫描录音文件：" + files[i].getName());
					String src = files[i].getName()
							.replaceAll(" ", "");
					String dst = fileName.replaceAll(" ", "");
					LogUtils.DebugLog("扫描录音src：" + fileName);
					LogUtils.DebugLog("扫描录音dst：" + files[i].getName());
					if (src.equals(dst)) {
						return true;
					}
				}

			}

		}
		return same;
	}
	
	/**
	 * Strips characters listed in the class, such as / : * ? < > | " plus newline and tab. For
	 * example "a:b*c" becomes "abc".
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		String regEx = "[/\\:*?<>|\"\n\t]"; // 要过滤掉的字符
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("");
	}
	
	/**
	 * If filtering changed the text, the user is warned and the cleaned text is written back into
	 * the field, so the returned value is always the filtered one.
	 */
	private String getInputFileName() {
		String editable = mRecordNameEdit.getText().toString();
		String str = stringFilter(editable);
		if (!editable.equals(str)) {
			CommUtils.showToast(SolteTroApplication.mContext,"请勿输入特殊字符");
			mRecordNameEdit.setText(str);
		} 
		return mRecordNameEdit.getText().toString();
	}
	
	/**
	 * Renames the file whose whole name equals bean.fileName to fileName inside the recording
	 * folder. Nothing happens when the new name equals the current one, when the folder is absent
	 * or when no file matches.
	 */
	private void RenameRecordFile(String fileName,RecordItemBean bean) {
		String filePath = SolteTroApplication.gFileFolderAudio + "/";// 取得目录取本地 SD
																// 上的录音文件
		File f = new File(filePath);

		if (fileName.equals(bean.fileName) == false) {
			// 判断是不是存在录音目录，如果存在
			if (f.exists()) {
				File[] files = f.listFiles();
				// 判断该目录下面有录音文件
				// 先得到目录下的文件数量，应用在 for 循环中来遍历
				if (files != null) {
					final int count = files.length;
					for (int i = 0; i < count; i++) {
						int ret;
						if (CommUtils.isChinese(mActivity)){
						  // Only the chosen file (its whole name) is renamed to fileName, not every
						  // file whose name contains the display name. Which display name is used
						  // depends on the locale check.
						  ret =   files[i].getName().indexOf(bean.showName);
						}else
						  ret = 	files[i].getName().indexOf(bean.showEnName);
						if (ret >= 0 && files[i].getName().equals(bean.fileName)) {
								// 设置要改成的文件名
								File newf = new File(filePath + fileName);
								// renameTo returns false on failure, and then the original file is
								// left untouched.
								if (files[i].renameTo(newf)) {
									files[i].delete();
								}
						}
					}
				}
			}
		}

	}
	
	/**
	 * Asks for confirmation, then passes each bean to delete(), which does its own playing check.
	 */
	private void Warning(final ArrayList<RecordItemBean> beans) {
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.set_Warning))
				.setMessage(R.string.del_current_record)
				.setPositiveButton(R.string.Warn_Yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								for(RecordItemBean bean : beans) {
									delete(bean);
								}
								PlayManager pm = PlayManager.getInstance();
								// The success toast is skipped only for a single bean that
								// delete() refused under the state-4 and matching-URL condition,
								// since delete() already showed a warning in that case.
								if(beans.size() != 1 || (beans.size()==1 && (pm.getPlayState() != 4
										|| !pm.getPlayUrl().equals(beans.get(0).fileName))))
								LogUtils.ShowToast(mActivity,
										getString(R.string.Select_Del_Success),
										Toast.LENGTH_LONG);
							}
						})
				.setNegativeButton(R.string.Warn_No1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
	
	/**
	 * Deletes one recording unless the player reports state 4 with this file's URL. A file already
	 * gone from disk produces a warning toast instead of a reload.
	 */
	public void delete(RecordItemBean bean) {
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayState() == 4
				&& pm.getPlayUrl().equals(bean.fileName))
			LogUtils.ShowToast(mActivity, getString(R.string.Record_Playing_Warn),
					Toast.LENGTH_LONG);
		else {

			String filePath = SolteTroApplication.gFileFolderAudio + "/" + bean.fileName;
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
				// Reloads after each removal, so a multi-delete re-reads the folder once per file.
				ListRecord();
			} else
				LogUtils.ShowToast(mActivity, getString(R.string.Record_Warn),
						Toast.LENGTH_LONG);
		}
	}
	
	@Override
	public void onResume() {
		LogUtils.DebugLog("RecordFragmentView onResume");
		// Reloading before the superclass call picks up recordings added or removed while the
		// fragment was hidden.
		ListRecord();
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(lv != null){
			// Detaches the adapter from lv when the fragment is destroyed.
			lv.setAdapter(null);
		}
		
	}

}
