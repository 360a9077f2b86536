/*
 * Shows the play history as a list with an edit mode for deleting entries. onCreate wires the
 * header buttons, loads history records from a NewHistoryPlayPage into mDataList, and hands that
 * same list object to NewHistoryPlay_Adapter, so later reloads refill the adapter's data in place.
 * The edit button toggles the adapter's select state. The select-all check box and the per-item
 * checks stay in step through the adapter's isDelete flags. The delete button asks for
 * confirmation, removes the flagged records, reloads the list and leaves edit mode, and onResume
 * reloads the list and clears any selection each time the screen returns.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.PlayStateFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.HistoryPlayData;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NewHistoryPlayPage;

import java.util.ArrayList;

public class NewHistoryPlayActivity extends BaseSecondFragmentActivity
{
	private final int LoadOK = 100;
	private ListView listView;
	private ImageButton editBtn;
	private ImageButton deleteBtn;
	private ImageButton backBtn;
	private CheckBox selectAllBt;
	private LinearLayout checkBoxLayout;
	/**
	 * The page instance built by the latest getDataList call. removeRecord is called on it, so the
	 * flag indices must match the mData it was copied from.
	 */
	NewHistoryPlayPage historyPlayPage;
	
	private NewHistoryPlay_Adapter adapter;
	
	/**
	 * Passed by reference to the adapter. getDataList clears and refills this same object rather
	 * than replacing it, which keeps the adapter's view of the data current.
	 */
	public ArrayList<HistoryPlayData> mDataList = new ArrayList<HistoryPlayData>();
	
	private PlayStateFragment playFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historyplay);
		
		// Runs right after setContentView because it looks up the header buttons itself.
		backListener();
		
		listView = (ListView) findViewById(R.id.listView);
		editBtn = (ImageButton) findViewById(R.id.editBtn);
		selectAllBt = (CheckBox) findViewById(R.id.check_box);
		checkBoxLayout = (LinearLayout) findViewById(R.id.checkbox_layout);
		
		playFragment = (PlayStateFragment) getSupportFragmentManager().findFragmentById(R.id.playstatebar);
		playFragment.hideHistory();
		
		
		deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);
		
		// Loaded before the adapter is built, since the adapter's constructor sizes its delete
		// flags from the list's current length.
		getDataList();
		View footView = LayoutInflater.from(this).inflate(R.layout.bottom_item, null);
		listView.addFooterView(footView);
		adapter = new NewHistoryPlay_Adapter(this, mDataList, selectAllBt);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(this);
		
		// The adapter also sets this box when a single item is toggled. For example, with three
		// items all checked, unchecking the second leaves flags [true,false,true] and the box is
		// set unchecked; isSelectAll is then false, so the other two items stay checked.
		selectAllBt.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if (isChecked)
				{
					adapter.selectAll(isChecked);
				}  
				else
				{
					// Only clear the items when the uncheck did not come from a single item being deselected
					if(adapter.isSelectAll())
					{
						adapter.selectAll(isChecked);
					}
				}
				adapter.notifyDataSetChanged();
			}
			
		});
		editBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(adapter.isSelectState())
				{
					// Unchecking first fires the listener above, which clears all flags if every
					// item was selected; setSelectState below resets the flags either way.
					selectAllBt.setChecked(false);
					deleteBtn.setVisibility(View.GONE);
					checkBoxLayout.setVisibility(View.GONE);
					CommUtils.setCacheImageResource(NewHistoryPlayActivity.this,editBtn, R.drawable.page_6_02_1);
					
					adapter.setSelectState(false);
					adapter.notifyDataSetChanged();
				}
				else
				{
					// Edit mode is entered only when the list has rows; with no history the button
					// does nothing.
					int count = adapter.getCount();
					if(count > 0)
					{
						deleteBtn.setVisibility(View.VISIBLE);
						checkBoxLayout.setVisibility(View.VISIBLE);
						CommUtils.setCacheImageResource(NewHistoryPlayActivity.this,editBtn, R.drawable.page_6_01_1);
						
						adapter.setSelectState(true);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// This is the adapter's live flag list, not a copy.
				final ArrayList<Boolean> isDelete = adapter.getIsDelete();
				for (int i = 0; i < isDelete.size(); i++)
				{
					LogUtils.DebugLog("isDelete.get(i):"
							+ String.valueOf(isDelete.get(i)));
				}
				// The confirmation dialog appears only if at least one item is flagged.
				if(isHaveDelete(isDelete)){
					new AlertDialog.Builder(NewHistoryPlayActivity.this)
							.setTitle("提示")
							.setMessage("确定要删除吗?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog,
												int which)
										{ 
											// Must run before setSelectState below, which clears
											// and refills this same list object in place and would
											// leave nothing flagged.
											historyPlayPage.removeRecord(isDelete);
											
											
											
											// Reloads through a new page so the list reflects the
											// removal; setDataList receives the same object the
											// adapter already holds.
											getDataList();
											adapter.setDataList(mDataList);
											
											selectAllBt.setChecked(false);
											deleteBtn.setVisibility(View.GONE);
											checkBoxLayout.setVisibility(View.GONE);
											CommUtils.setCacheImageResource(NewHistoryPlayActivity.this,
													editBtn, R.drawable.page_6_02_1);

											adapter.setSelectState(false);
											adapter.notifyDataSetChanged();
											LogUtils.ShowToast(NewHistoryPlayActivity.this, getString(R.string.Select_Del_Success), 1);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).show();
				}
			}
		});
	}
	
	private void backListener()
	{
		View.OnTouchListener listener = new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
				}
				// Returning false lets the click listeners still receive the event after the
				// background swap.
				return false;
			}
		};
		editBtn = (ImageButton) findViewById(R.id.editBtn);
		deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnTouchListener(listener);
		editBtn.setOnTouchListener(listener);
		deleteBtn.setOnTouchListener(listener);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				ActivityUtils.finishActivity(NewHistoryPlayActivity.this);
			}
		});
		
	}
	
	private void getDataList()
	{
		// A fresh page is built on each call, replacing the one later used for deletion.
		historyPlayPage = new NewHistoryPlayPage();
		mDataList.clear();
		for (int i = 0; i < historyPlayPage.mData.size(); i++)
		{
			mDataList.add(historyPlayPage.mData.get(i));
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		getDataList();
		selectAllBt.setChecked(false);
		// Passing the current mode keeps edit mode as it was while rebuilding the flags all false,
		// sized to the reloaded list.
		adapter.setSelectState(adapter.isSelectState());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns true as soon as one flag is set; an empty list gives false.
	 */
	private boolean isHaveDelete(ArrayList<Boolean> isDelete){
		for(int i = 0;i<isDelete.size();i++){
			if(isDelete.get(i))
				return true;
		}
		return false;
	}
}
