/*
 * Shows the album favorites read by CommUtils.ReadFavorates_Album and lets the user open an album,
 * delete it, or move it within the list through a context menu. Depending on screen orientation,
 * the list goes into a ListView or a GridView that share one adapter. updateCollectionList reloads
 * the favorites on resume and after each edit. startSync shows a wait dialog and runs SyncCheck on
 * a worker thread, which posts LoadOK or LoadFail to mHandler. On success with differing data,
 * SynchronizationDialog lets the user choose merge, server-to-local or local-to-server.
 * onActivityCreated depends on the view that onCreateView picked, so onCreateView must run first.
 */
package InternetRadio.all;

import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.soltetro.adapter.CloudCollectionAdapter_album;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.util.Vector;

/**
 * 专辑收藏界面
 */
@SuppressLint("HandlerLeak")
public class CollectionFragment_Child_Album extends BaseFragment {
    /**
     * Position of the row last long-pressed, written by both long-click listeners just before the
     * context menu is built; Menu reads the matching bean from it.
     */
    protected int longClickIndex;
    private CloudCollectionAdapter_album cloudCollectionAdapter;
    private ListView channel_list;
    private LinearLayout failLayout;
    private GridView gridView;
    /**
     * Current snapshot of the stored album favorites; it may be null, and each
     * updateCollectionList call replaces it. Click positions index straight into it.
     */
    private Vector<RadioItemBean> collectionLists;
    private Context mContext;

    private RadioButton radio1, radio2, radio3;
    private RadioGroup radiogroup;
    /**
     * 同步dialog对象
     */
    private android.app.AlertDialog syncDialog;
    /**
     * Message codes that SyncCheck's worker thread sends to mHandler; they only need to differ
     * from each other.
     */
    private final int LoadOK = 100;
    private final int LoadFail = 101;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so results from
     * the worker thread are handled there, where dialogs and toasts can be shown.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the fragment is detached or the activity is finishing, the result is dropped.
            // Otherwise the wait dialog opened by startSync is hidden before either outcome is
            // reported.
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((BaseFragmentActivity) getActivity()).hideWaitDialog();
                switch (msg.what) {
                    case LoadOK:
                        // When the fetched online favorites match the local ones, only a "latest"
                        // toast is shown; otherwise the user is asked how to reconcile them.
                        if (!CommUtils.isSameData_Album()) {
                            SynchronizationDialog();
                        } else {
                            LogUtils.ShowToast(getActivity(), getActivity().getString(R.string.last_new), Toast.LENGTH_LONG);
                        }
                        break;
                    case LoadFail:
                        Toast.makeText(getActivity(), "同步失败", Toast.LENGTH_SHORT).show();
                        break;

                }

            }

        }


    };
    /**
     * Sync modes picked in SynchronizationDialog; selectType holds the current choice until the
     * confirm button reads it.
     */
    private static final int SelectTypeMerge = 0;
    private static final int SelectTypeSrv2Loc = 1;
    private static final int SelectTypeLoc2Srv = 2;
    private int selectType = SelectTypeMerge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.DebugLog("CollectionFragment_Child.java View created...");
        // Both orientations inflate this layout, and the list or grid is looked up under the same
        // id channel_list.
        View retView = inflater.inflate(R.layout.collection_center_child_3_album, null);
        mContext = retView.getContext();
        // 按屏幕方向选择列表或网格展示
        if (SolteTroApplication.getScreenOrientation()) {
            channel_list = (ListView) retView.findViewById(R.id.channel_list);
        } else {
            gridView = (GridView) retView.findViewById(R.id.channel_list);
        }
        // failLayout and the adapter must exist before updateCollectionList, which sets the
        // layout's visibility and hands the data to the adapter.
        failLayout = (LinearLayout) retView.findViewById(R.id.failLayout);
        cloudCollectionAdapter = new CloudCollectionAdapter_album(mContext);
        updateCollectionList();
        return retView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 按屏幕方向选择列表或网格展示
        if (SolteTroApplication.getScreenOrientation()) {
            initListView();
            initListViewListener();
        } else {
            initGridView();
            initGridViewListener();
        }
    }

    /**
     * Wires the ListView: a tap opens album details with the entry's ChannelAddress and ChannelID,
     * a long press records its position, and the context menu is built by Menu.
     */
    private void setCollectionList() {
        channel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //数据纠错
                if (collectionLists == null || position >= collectionLists.size()) return;

                if (collectionLists != null && collectionLists.size() > 0) {

                    ActivityUtils.startAlbumDetailsActivity(getActivity(), collectionLists.get(position).ChannelAddress, collectionLists.get(position).ChannelID);
                }
            }
        });
        channel_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longClickIndex = position;
                // Returning false leaves the long press unconsumed, so the view goes on to open
                // the context menu.
                return false;
            }
        });
        channel_list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                Menu(menu);
            }
        });
    }

    /**
     * Item ids are 0 delete, 2 top, 3 bottom, 4 front and 5 next; onContextItemSelected dispatches
     * on exactly these ids.
     */
    private void Menu(ContextMenu menu) {
        menu.setHeaderTitle(getString(R.string.Option));
        menu.add(0, 0, 0, getString(R.string.del_current_favorate_album));
        RadioItemBean bean = collectionLists.get(longClickIndex);
        menu.add(0, 2, 2, getString(R.string.album_to_top));
        menu.add(0, 3, 3, getString(R.string.album_to_bottom));
        menu.add(0, 4, 4, getString(R.string.album_to_front));
        menu.add(0, 5, 5, getString(R.string.album_to_next));
    }

    /**
     * Re-reads the favorites from storage and shows failLayout when the result is null or empty.
     * The possibly null list is then passed to the adapter, and its views are refreshed.
     */
    private void updateCollectionList() {
        LogUtils.DebugLog("CollectionFragment_Child.java  start to update Collection list...");
        collectionLists = CommUtils.ReadFavorates_Album();
        LogUtils.DebugLog("CollectionFragment_Child.java  collectionLists==null?" + (collectionLists == null));
        if (collectionLists != null && collectionLists.size() > 0) {
            failLayout.setVisibility(View.GONE);
        } else {
            failLayout.setVisibility(View.VISIBLE);
        }
        cloudCollectionAdapter.setData(collectionLists);
        cloudCollectionAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (!getUserVisibleHint()) {
            return false; // the menu belongs to the page shown, not this one
        }
        if (item.getItemId() == 0) {
            // Each branch looks up the row by the menu info's id cast to int, so the lookup
            // matches the tapped row only as far as the adapter's item ids equal list positions.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            RadioItemBean bean = collectionLists.get((int) info.id);
            Warning(bean);
        }
        if (item.getItemId() == 2) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            RadioItemBean bean = collectionLists.get((int) info.id);
            // Move-to-top is a removal followed by a re-add, tried only when removal returns 1. If
            // removal returns anything else, no toast is shown and the list is not reloaded; the
            // success toast needs both calls to return 1.
            int ret = CommUtils.RemoveChannelfromFavorateFile_Album(bean);
            if (ret == 1) {
                ret = CommUtils.AddChanneltoFavorateFile_Album(bean);
                if (ret < 0) {
                    LogUtils.ShowToast(mContext, getString(R.string.to_error), Toast.LENGTH_SHORT);
                }
                updateCollectionList();
            }
            if (ret == 1) {
                LogUtils.ShowToast(mContext, getString(R.string.to_ok), Toast.LENGTH_SHORT);
            }
        }
        if (item.getItemId() == 3) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            RadioItemBean bean = collectionLists.get((int) info.id);
            // Errors are reported only for a negative result, and the list is reloaded in either
            // case so it reflects the stored order.
            int ret = CommUtils.AddChanneltoBottom_Album(bean);
            if (ret < 0) {
                LogUtils.ShowToast(mContext, getString(R.string.to_error), Toast.LENGTH_SHORT);
            }
            updateCollectionList();
            if (ret >= 0) {
                LogUtils.ShowToast(mContext, getString(R.string.to_ok), Toast.LENGTH_SHORT);
            }
        }
        if (item.getItemId() == 4) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            RadioItemBean bean = collectionLists.get((int) info.id);
            // A negative result shows the already-at-top message; after that the list is reloaded
            // and the success toast appears whatever the result.
            int ret = CommUtils.UPfromFavorateFile_Album(bean);
            if (ret < 0) {
                LogUtils.ShowToast(mContext, getString(R.string.already_to_top), Toast.LENGTH_SHORT);
            }
            updateCollectionList();
            LogUtils.ShowToast(mContext, getString(R.string.to_ok), Toast.LENGTH_SHORT);
        }
        if (item.getItemId() == 5) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            RadioItemBean bean = collectionLists.get((int) info.id);
            // Same pattern as the move-forward branch, using DownfromFavorateFile_Album.
            int ret = CommUtils.DownfromFavorateFile_Album(bean);
            if (ret < 0) {
                LogUtils.ShowToast(mContext, getString(R.string.already_to_top), Toast.LENGTH_SHORT);
            }
            updateCollectionList();
            LogUtils.ShowToast(mContext, getString(R.string.to_ok), Toast.LENGTH_SHORT);
        }
        // The superclass result is returned even when a branch above handled the item.
        return super.onContextItemSelected(item);
    }


    /**
     * Asks for confirmation before deleting; the favorite is removed only on the positive button,
     * and the negative button closes the dialog without changes.
     */
    private void Warning(final RadioItemBean bean) {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.set_Warning)).setMessage(R.string.set_Confirmation_album).setPositiveButton(R.string.Warn_Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int ret = CommUtils.RemoveChannelfromFavorateFile_Album(bean);
                if (ret < 0) {
                    LogUtils.ShowToast(mContext, getString(R.string.to_error), Toast.LENGTH_SHORT);
                }
                updateCollectionList();
                LogUtils.ShowToast(mContext, getString(R.string.to_ok), Toast.LENGTH_SHORT);
            }
        }).setNegativeButton(R.string.Warn_No1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                /* User clicked Cancel */
            }
        }).show();
    }

    @Override
    public void onResume() {
        // Reloading here makes the list match the favorites file each time the fragment resumes,
        // not only when its view is created.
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
     * 同步提示
     */
    public void SynchronizationDialog() {
        // Reset to merge so that it agrees with radio1, which is checked below, each time the
        // dialog opens.
        selectType = SelectTypeMerge;

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View DialogView = factory.inflate(R.layout.sync_favorate, null);
        radiogroup = (RadioGroup) DialogView.findViewById(R.id.radiogroup1);
        radio1 = (RadioButton) DialogView.findViewById(R.id.radiobutton1);
        radio2 = (RadioButton) DialogView.findViewById(R.id.radiobutton2);
        radio3 = (RadioButton) DialogView.findViewById(R.id.radiobutton3);
        radio1.setChecked(true);
        // Keeps selectType in step with the checked button; the positive button reads it when
        // pressed.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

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
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle("专辑收藏").setMessage(R.string.save_select)
                .setView(DialogView)
                .setPositiveButton(getActivity().getString(R.string.Warn_Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The results of the sync calls are not checked; the success toast and the
                        // reload follow whichever mode ran.
                        if(selectType == SelectTypeMerge){
                            CommUtils.MergeFavorate_Album();
                        }else if(selectType == SelectTypeSrv2Loc){
                            CommUtils.RenameFavorate_Album();
                        }else if(selectType == SelectTypeLoc2Srv){
                            CommUtils.UpLoad_Album();
                        }

                        Toast.makeText(getActivity(), "同步成功", Toast.LENGTH_SHORT).show();
                        updateCollectionList();
                    }
                }).setNeutralButton(getActivity().getString(R.string.Warn_No1), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        // A tap outside the dialog dismisses it without syncing, just like the neutral button.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        // The footer is added before setAdapter, which older ListView versions require, and it is
        // clickable so taps on it reach the item listener and are filtered there.
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_item, null);
        footView.setClickable(true);
        channel_list.addFooterView(footView);
        channel_list.setAdapter(cloudCollectionAdapter);

    }

    private void initListViewListener() {
        setCollectionList();
    }

    private void initGridView() {
        gridView.setAdapter(cloudCollectionAdapter);
    }

    private void initGridViewListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //数据纠错
                if (collectionLists == null || position >= collectionLists.size()) return;

                if (collectionLists != null && collectionLists.size() > 0) {

                    ActivityUtils.startAlbumDetailsActivity(getActivity(), collectionLists.get(position).ChannelAddress, collectionLists.get(position).ChannelID);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longClickIndex = position;
                return false;
            }
        });
        gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                Menu(menu);
            }
        });
    }

    /**
     * 开始同步
     */
    public void startSync() {
        ((BaseFragmentActivity) getActivity()).showWaitDialog("正在同步,请稍后");
        // The wait dialog stays up until mHandler receives the thread's result and hides it.
        SyncCheck();
    }

    /**
     * 同步检查
     */
    private void SyncCheck() {
        // The online fetch runs off the calling thread; only a return value of 1 counts as
        // success, and every other value is reported as a failure.
        Thread loadThread = new Thread() {
            public void run() {
                super.run();
                int ret = CommUtils.GetOnLineFavorate_Album();
                if (ret == 1) {
                    mHandler.sendEmptyMessage(LoadOK);
                } else {
                    mHandler.sendEmptyMessage(LoadFail);
                }
            }
        };
        loadThread.start();
    }
}
