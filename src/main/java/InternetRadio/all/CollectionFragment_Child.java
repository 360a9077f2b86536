/*
 * Shows the user's saved radio stations, read through CommUtils.ReadFavorates, in a ListView or a
 * GridView depending on screen orientation, and lets the user play, delete, edit, reorder and sync
 * them. updateCollectionList is the single refresh path: each change made through the context menu
 * or a dialog is written through CommUtils and then the whole list is reread into the shared
 * adapter. A Handler registered with CommUtils between onCreateView and onDestroyView receives
 * sync codes and drives the wait dialog, the sync-choice dialog and the result toasts. Building
 * the context menu relies on the long-click listener having stored longClickIndex first.
 */
package InternetRadio.all;

import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.soltetro.adapter.CloudCollectionAdapter;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import java.lang.reflect.Field;
import java.util.Vector;

@SuppressLint("HandlerLeak")
public class CollectionFragment_Child extends BaseFragment {

	// 我的收藏（每一行）适配器
	private CloudCollectionAdapter cloudCollectionAdapter;
	/**
	 * Latest snapshot from CommUtils.ReadFavorates, replaced on every refresh and possibly null,
	 * which the click handlers check for; view positions and menu ids are used as indices into it.
	 */
	private Vector<RadioItemBean> collectionLists;
	/**
	 * Empty-state layout, visible only when the favourites list is null or empty.
	 */
	private LinearLayout failLayout;
	/**
	 * Set only when getScreenOrientation() is false; channel_list is set otherwise, so after
	 * onCreateView exactly one of the two views is non-null.
	 */
	private GridView gridView;
	// 收藏同步消息处理
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				CommUtils.RunUploadThread();
				break;
			case 6:
				hideWaitDialog();
				// When local and server favourites match, only a toast is shown; otherwise the
				// user is asked how to reconcile them.
				if (CommUtils.isSameData()) {
					LogUtils.ShowToast(getActivity(), getActivity().getString(
							R.string.last_new), Toast.LENGTH_LONG);
				} else {
					SynchronizationDialog();
				}
				break;
			case 7:
				SyncDialog(getActivity());
				break;
			case 8:
				hideWaitDialog();
				// Reloading before the toast means the list already shows the synced data.
				updateCollectionList();
				ToastSyncOK();
				break;
			case 9:
				hideWaitDialog();
				ToastSyncFaild();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Taken from the inflated view and used for the adapter, toasts and starting activities.
	 */
	private Context mContext;

	// 合并模式下列表的处理
	private static final int SelectTypeMerge = 0;

	// 本地收藏到服务器
	private static final int SelectTypeLoc2Srv = 2;

	// 将服务器收藏本地化
	private static final int SelectTypeSrv2Loc = 1;
	/**
	 * Position of the last long-pressed item; Menu reads it to decide whether the edit entry is
	 * offered.
	 */
	protected int longClickIndex;
	private ListView channel_list;
	private RadioGroup radiogroup;
	private RadioButton radio1, radio2, radio3;
	/**
	 * Reset to merge whenever SynchronizationDialog opens and changed by its radio group; values
	 * 0, 1 and 2 correspond to radiobutton1, radiobutton3 and radiobutton2 respectively, and only
	 * the dialog's confirm button reads it.
	 */
	private int selectType = SelectTypeMerge;
	/**
	 * Wait dialog created by SyncDialog and closed through hideWaitDialog.
	 */
	private AlertDialog syncDialog;
	private Button rl_add_custom_channel;// 添加自定义电台的按钮

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.DebugLog("CollectionFragment_Child.java View created...");
		View retView = inflater.inflate(R.layout.collection_center_child_3,
				null);
		mContext = retView.getContext();
		// Registering here lets sync messages reach this fragment while its view exists.
		CommUtils.SetFavorateHandler(mHandler);
		rl_add_custom_channel = (Button) retView.findViewById(R.id.click_item);
		// The same id is cast to ListView or GridView according to orientation; onActivityCreated
		// and onDestroy branch on the same check.
		if (SolteTroApplication.getScreenOrientation()) {
			channel_list = (ListView) retView.findViewById(R.id.channel_list);
		} else {
			gridView = (GridView) retView.findViewById(R.id.channel_list);
		}
		failLayout = (LinearLayout) retView.findViewById(R.id.failLayout);

		rl_add_custom_channel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adding a custom station requires a logged-in user; otherwise a login prompt
				// appears instead.
				if (!UserManager.getInstance().isLogin()) {
					CommUtils.LoginDialog(
							getActivity(),
							CollectionFragment_Child.this
									.getString(R.string.login_warnning));
				} else {
					ActivityUtils.startCustomRadioActivity(mContext);
				}
			}
		});

		// The adapter must exist before updateCollectionList hands it data; it is attached to a
		// view only later, in onActivityCreated.
		cloudCollectionAdapter = new CloudCollectionAdapter(mContext);
		updateCollectionList();
		return retView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (SolteTroApplication.getScreenOrientation()) {
			initListView();
			initListViewListener();
		} else {
			initGridView();
			initGridViewListener();
		}
	}

	/**
	 * Wires tap, long-press and context-menu handling for list mode.
	 */
	private void setCollectionList() {
		// 点击列表项监听
		channel_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position must be below the list size because list mode adds a footer after
				// the items: with 3 favourites the footer sits at position 3, so tapping it does
				// nothing.
				if (collectionLists != null
						&& arg2 < collectionLists.size()
						&& collectionLists != null
						&& collectionLists.size() > 0) {
					// All favourites go into the play list so the player starts at the tapped
					// position and can move on through the rest.
					RadioListData r = new RadioListData();
					for (int i = 0; i < collectionLists.size(); i++) {
						r.mList.add(collectionLists.get(i).convert2RadioData());
					}
					ActivityUtils
							.startPlayActivity(mContext, r, arg2);
				}
			}
		});

		// 长按列表项监听
		channel_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				longClickIndex = arg2;
				// Returning false leaves the long press unconsumed, so the view goes on to build
				// its context menu through Menu.
				return false;
			}
		});
		// 长按列表触发菜单
		channel_list
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenuInfo menuInfo) {
						Menu(menu);
					}
				});
	}

	/**
	 * Item ids 0 to 5 are the ids onContextItemSelected dispatches on; changing one here requires
	 * the same change there.
	 */
	private void Menu(ContextMenu menu) {
		menu.setHeaderTitle(getString(R.string.Option));
		menu.add(0, 0, 0, getString(R.string.del_current_favorate));

		// Uses the index stored by the long-click listener, which fires before the menu is
		// created.
		RadioItemBean data = collectionLists.get(longClickIndex);
		// The edit entry (id 1) is added only for stations that CommUtils.isFromSrvRadio does not
		// flag.
		if (data != null && !CommUtils.isFromSrvRadio(data.ChannelID)) {
			menu.add(0, 1, 1, getString(R.string.edit_define_radio));
		}
		menu.add(0, 2, 2, getString(R.string.channels_to_top));
		menu.add(0, 3, 3, getString(R.string.channels_to_bottom));
		menu.add(0, 4, 4, getString(R.string.channels_to_front));
		menu.add(0, 5, 5, getString(R.string.channels_to_next));
	}

	/**
	 * Rereads favourites from CommUtils, toggles the empty-state layout and pushes the result into
	 * the adapter; called on create, on resume, after each menu action, after a successful edit
	 * and on sync success.
	 */
	private void updateCollectionList() {
		LogUtils.DebugLog("CollectionFragment_Child.java  start to update Collection list...");
		collectionLists = CommUtils.ReadFavorates();
		LogUtils.DebugLog("CollectionFragment_Child.java  collectionLists==null?"
				+ (collectionLists == null));

		// A null result and an empty list both show failLayout.
		if (collectionLists != null && collectionLists.size() > 0) {
			failLayout.setVisibility(View.GONE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
		}
		// The adapter receives the same Vector reference, even when it is null.
		cloudCollectionAdapter.setData(collectionLists);
		cloudCollectionAdapter.notifyDataSetChanged();
	}

	/**
	 * Each branch takes its target from collectionLists using the menu info's id as the index,
	 * applies the matching CommUtils operation, then refreshes the list.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (!getUserVisibleHint()) {
			return false; // the menu belongs to the page shown, not this one
		}
		// 删除
		if (item.getItemId() == 0) {
			// 得到当前被选中的item信息
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
					.getMenuInfo();
			RadioItemBean bean = collectionLists.get((int) info.id);
			Warning(bean);

		}
		if (item.getItemId() == 1) {
			// 得到当前被选中的item信息
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
					.getMenuInfo();
			RadioItemBean bean = collectionLists.get((int) info.id);
			// Only ChannelIDs longer than six characters are treated as editable custom stations;
			// shorter ones get a toast instead.
			if (bean.ChannelID.length() > 6) {

				// 创建修改对话窗口
				EditDefineRadio(bean);
			} else {
				LogUtils.ShowToast(getActivity(),
						getString(R.string.no_define_no_edit),
						Toast.LENGTH_SHORT);
			}
		}
		if (item.getItemId() == 2) {
			// 得到当前被选中的item信息
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
					.getMenuInfo();
			RadioItemBean bean = collectionLists.get((int) info.id);
			// Moving to the top is a remove followed by an add. If removal returns 1, ret is
			// replaced by the add result, so the success toast needs the add to return 1 as well;
			// if removal returns anything else, there is no refresh and no toast.
			int ret = CommUtils.RemoveChannelfromFavorateFile(bean);
			if (ret == 1) {
				ret = CommUtils.AddChanneltoFavorateFile(bean);
				if (ret < 0) {
					LogUtils.ShowToast(mContext,
							getString(R.string.to_error), Toast.LENGTH_SHORT);
				}
				updateCollectionList();
			}
			if (ret == 1) {
				LogUtils.ShowToast(mContext, getString(R.string.to_ok),
						Toast.LENGTH_SHORT);
			}

		}
		if (item.getItemId() == 3) {
			// 得到当前被选中的item信息
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
					.getMenuInfo();
			RadioItemBean bean = collectionLists.get((int) info.id);
			// The list is refreshed whatever the result; a negative return gives the error toast,
			// any other value the success toast.
			int ret = CommUtils.AddChanneltoBottom(bean);
			if (ret < 0) {
				LogUtils.ShowToast(mContext, getString(R.string.to_error),
						Toast.LENGTH_SHORT);
			}
			updateCollectionList();
			if (ret >= 0) {
				LogUtils.ShowToast(mContext, getString(R.string.to_ok),
						Toast.LENGTH_SHORT);
			}
		}

		if (item.getItemId() == 4) {
			// 得到当前被选中的item信息
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
					.getMenuInfo();
			RadioItemBean bean = collectionLists.get((int) info.id);
			// A negative return shows the already-at-top message, and the success toast follows in
			// every case.
			int ret = CommUtils.UPfromFavorateFile(bean);
			if (ret < 0) {
				LogUtils.ShowToast(mContext,
						getString(R.string.already_to_top), Toast.LENGTH_SHORT);
			}
			updateCollectionList();
			LogUtils.ShowToast(mContext, getString(R.string.to_ok),
					Toast.LENGTH_SHORT);

		}
		if (item.getItemId() == 5) {
			// 得到当前被选中的item信息
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
					.getMenuInfo();
			RadioItemBean bean = collectionLists.get((int) info.id);
			// Same result handling as moving up, including the already-at-top message.
			int ret = CommUtils.DownfromFavorateFile(bean);
			if (ret < 0) {
				LogUtils.ShowToast(mContext,
						getString(R.string.already_to_top), Toast.LENGTH_SHORT);
			}
			updateCollectionList();
			LogUtils.ShowToast(mContext, getString(R.string.to_ok),
					Toast.LENGTH_SHORT);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Only the positive button changes the stored favourites; the negative button just closes the
	 * dialog.
	 */
	private void Warning(final RadioItemBean bean) {
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.set_Warning))
				.setMessage(R.string.set_Confirmation)
				.setPositiveButton(R.string.Warn_Yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								int ret = CommUtils
										.RemoveChannelfromFavorateFile(bean);
								if (ret < 0) {
									LogUtils.ShowToast(mContext,
											getString(R.string.to_error),
											Toast.LENGTH_SHORT);
								}
								// The list is reread even after a failed removal, and the success
								// toast is shown after either outcome.
								updateCollectionList();
								LogUtils.ShowToast(mContext,
										getString(R.string.to_ok),
										Toast.LENGTH_SHORT);
							}

						})
				.setNegativeButton(R.string.Warn_No1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								;
							}
						}).show();
	}

	@Override
	public void onResume() {
		// Rereading before super.onResume picks up favourites changed while the fragment was in
		// the background.
		updateCollectionList();
		super.onResume();
		LogUtils.DebugLog("CollectionFragment_Child onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.DebugLog("CollectionFragment_Child onStart");
	}

	/**
	 * Does nothing when no wait dialog was ever created or it is already closed; codes 6, 8 and 9
	 * all call it.
	 */
	private void hideWaitDialog() {
		if (syncDialog != null && syncDialog.isShowing()) {
			syncDialog.dismiss();
		}
	}

	/**
	 * Offers three ways to reconcile differing favourites: merge them, take the server copy via
	 * RenameFavorate, or upload the local copy.
	 */
	public void SynchronizationDialog() {
		// Reset together with checking radio1, so every new dialog starts with the displayed
		// choice and the stored choice in agreement.
		selectType = SelectTypeMerge;
		View DialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.sync_favorate, null);
		radiogroup = (RadioGroup) DialogView.findViewById(R.id.radiogroup1);
		radio1 = (RadioButton) DialogView.findViewById(R.id.radiobutton1);
		radio2 = (RadioButton) DialogView.findViewById(R.id.radiobutton2);
		radio3 = (RadioButton) DialogView.findViewById(R.id.radiobutton3);
		radio1.setChecked(true);

		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radio1.getId()) {
							selectType = SelectTypeMerge;
						} else if (checkedId == radio2.getId()) {
							selectType = SelectTypeSrv2Loc;
						} else if (checkedId == radio3.getId()) {
							selectType = SelectTypeLoc2Srv;
						}
					}
				});

		AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setMessage(R.string.save_select)
				.setView(DialogView)
				.setPositiveButton(
						getActivity().getString(R.string.Warn_Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Only the confirm button acts on selectType; cancelling or
								// touching outside leaves both copies unchanged.
								if (selectType == SelectTypeMerge) {
									CommUtils.MergeFavorate();
								} else if (selectType == SelectTypeSrv2Loc) {
									CommUtils.RenameFavorate();
								} else if (selectType == SelectTypeLoc2Srv) {
									CommUtils.RunUploadThread();
								}
							}
						}).setNeutralButton(
						getActivity().getString(R.string.Warn_No1),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								;
							}
						}).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	public void ToastSyncOK() {
		LogUtils.ShowToast(getActivity(), getActivity().getString(
				R.string.loading_ok), Toast.LENGTH_LONG);
	}

	public void ToastSyncFaild() {
		LogUtils.ShowToast(getActivity(), getActivity().getString(
				R.string.loading_error), Toast.LENGTH_LONG);
	}

	@Override
	public void onDestroyView() {
		// Unregistering stops sync messages from reaching a fragment whose views are gone.
		CommUtils.SetFavorateHandler(null);
		super.onDestroyView();
	}

	/**
	 * Starts the sync check; the outcome arrives later as handler messages, not as a return value.
	 */
	public void startSync() {
		CommUtils.SyncCheck();
	}

	/**
	 * 显示同步等待窗口
	 */
	public void SyncDialog(Context context) {
		// The context argument is not used; the dialog is built from mContext.
		View DialogView = LayoutInflater.from(mContext).inflate(
				R.layout.sync_favorate_wait, null);
		syncDialog = new AlertDialog.Builder(mContext).setView(DialogView)
				.create();
		syncDialog.setCanceledOnTouchOutside(true);
		syncDialog.show();
	}

	/**
	 * 修改模拟电台对话窗口
	 */
	private void EditDefineRadio(final RadioItemBean bean) {

		// The edit dialog changes the given bean in place and saves it through
		// AddChanneltoFavorateFile.
		View DialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.define_radio_edit_dialog, null);
		final EditText DefineRadioName = (EditText) DialogView
				.findViewById(R.id.radioname_id);
		DefineRadioName.setText(bean.ChannelName);

		// Places the cursor at the end of the prefilled name.
		DefineRadioName.setSelection(bean.ChannelName.length());
		final EditText DefineRadioAddress = (EditText) DialogView
				.findViewById(R.id.radioaddress_id);
		DefineRadioAddress.setText(bean.ChannelAddress);

		AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.edit_define_radio))
				.setView(DialogView)
				.setPositiveButton(getString(R.string.Warn_Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The bean is changed before the address check, so it holds the
								// typed values even when the address is rejected; ChannelEnName
								// gets the same text as ChannelName.
								bean.ChannelName = DefineRadioName.getText()
										.toString();
								bean.ChannelEnName = DefineRadioName.getText()
										.toString();
								bean.ChannelAddress = DefineRadioAddress
										.getText().toString();
								// 对地址进行检查，合结构则保存
								if (!CommUtils.isUrl(bean.ChannelAddress
										.toLowerCase())) {
									LogUtils.ShowToast(
											getActivity(),
											getString(R.string.address_error),
											Toast.LENGTH_LONG);
									// 地址有误时保持对话框不关闭
									try {
										// Setting the Dialog superclass's private mShowing flag to
										// false makes this dismiss, and the one the button
										// triggers, do nothing, so the dialog stays open for
										// correction. If the field lookup throws, the exception is
										// ignored and the dialog closes as usual.
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
										dialog.dismiss();
									} catch (Exception e) {
									}

								} else {
									LogUtils.DebugLog("修改后电台名称："
											+ bean.ChannelName);

									int ret = CommUtils
											.AddChanneltoFavorateFile(bean);
									if (ret < 0) {
										LogUtils.ShowToast(getActivity(),
												getString(R.string.modi_error),
												Toast.LENGTH_LONG);
									} else {
										LogUtils.ShowToast(getActivity(),
												getString(R.string.modi_ok),
												Toast.LENGTH_LONG);
										updateCollectionList();
									}
									try {
										// mShowing is set back to true so that this dismiss really
										// closes a dialog an earlier rejected address left marked
										// as hidden.
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
										dialog.dismiss();
									} catch (Exception e) {
									}
								}
							}
						})
				.setNeutralButton(getString(R.string.Warn_No1),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Same reset as the confirm path, so cancel still closes the
								// dialog after a rejected address.
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						}).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	/**
	 * Detaches the adapter from whichever of the two views was created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (channel_list != null) {
			channel_list.setAdapter(null);
		}
		if (gridView != null) {
			gridView.setAdapter(null);
		}
	}

	private void initListView() {
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.bottom_item, null);
		footView.setClickable(true);
		// The footer adds one position after the items, which the tap handler excludes by
		// comparing against the list size.
		channel_list.addFooterView(footView);
		channel_list.setAdapter(cloudCollectionAdapter);
	}

	private void initListViewListener() {
		setCollectionList();

	}

	private void initGridView() {
		gridView.setAdapter(cloudCollectionAdapter);
	}

	/**
	 * Grid mode uses the same long-press and context-menu wiring as list mode, but a tap plays
	 * differently.
	 */
	private void initGridViewListener() {
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (collectionLists != null
						&& arg2 < collectionLists.size()
						&& collectionLists != null
						&& collectionLists.size() > 0) {
					// Unlike list mode, only the tapped station is passed to the player, at index
					// 0.
					ActivityUtils
					.startPlayActivity(
							getActivity(),
							RadioListData.createListData(collectionLists
									.get(arg2).convert2RadioData()), 0);
				}
			}
		});

		// 长按列表项监听
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Stored for Menu exactly as in list mode; returning false lets the context menu
				// follow.
				longClickIndex = arg2;
				return false;
			}
		});
		// 长按列表触发菜单
		gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				Menu(menu);
			}
		});
	}
}
