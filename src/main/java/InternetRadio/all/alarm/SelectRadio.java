/*
 * Lets the user pick a radio station for an alarm timer. Loading the full station list starts in
 * the background, and the list arrives in mHandler as a message with what equal to 1. Typing in
 * the search box filters that list into gSearchItems by substring. Tapping a row hands the chosen
 * station to AddedTimer, refreshes the alarm label in SetAlarm and closes the screen.
 */
package InternetRadio.all.alarm;

import InternetRadio.all.R;
import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.soltetro.adapter.Adapter_Search;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetRadio;
import cn.soltetro.utils.LogUtils;

import java.util.Vector;

@SuppressLint("HandlerLeak") 
public class SelectRadio extends BaseSecondFragmentActivity{
	private Adapter_Search adpater_recommend;
	private ListView listView;
	private EditText textSearch;
	/**
	 * Holds the current matches. It is emptied whenever the search box is cleared or a new search
	 * runs, so a click indexes the list that is actually on screen.
	 */
	private Vector<RadioItemBean> gSearchItems = new Vector<RadioItemBean>();
	/**
	 * Starts as an empty vector and is replaced by the vector that the loader posts to the
	 * handler.
	 */
	private Vector<RadioItemBean> AllRadio = new Vector<RadioItemBean>();
	private SecondActivityTitleFragment fragment;
	
	public Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				// If the message carries a null list, the wait dialog stays up and nothing is
				// displayed.
				AllRadio = (Vector<RadioItemBean>) msg.obj;
				if(AllRadio != null){
					LogUtils.DebugLog("所有电台准备完毕 :"+AllRadio.size());
					hideWaitDialog();
					DisplayResult(AllRadio);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R. layout.view_search_result);
		initView();
	}
	

	private void initView() {
		fragment = (SecondActivityTitleFragment)getSupportFragmentManager().findFragmentById(R.id.title);
		fragment.setTitleText(getString(R.string.please_set_timing_channels));
		
		listView = (ListView)findViewById(R.id.ListChannels);
		textSearch = (EditText) findViewById(R.id.search_key_id);
		adpater_recommend = new Adapter_Search(this);
		
		textSearch.addTextChangedListener(textWatcher);		
		
		showWaitDialog();
		// Until the loader's message arrives, AllRadio is empty, so a search typed now finds
		// nothing and shows the not-found notice.
		new GetRadio(mHandler, this);
		
		ClickListener();

	}
	
	private void ClickListener(){
		new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.BtnBack:
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						CommUtils.setViewBackgroundResource(v, R.drawable.playbutton_ground);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						CommUtils.setViewBackgroundResource(v, R.drawable.background);
					}
					break;
				default:
					break;
				}
				
				return false;
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list shown is gSearchItems when it has matches, otherwise AllRadio. The same
				// test picks which vector the clicked position indexes, so the row and the stored
				// station agree.
				if(gSearchItems != null || AllRadio != null){
					if(gSearchItems != null && gSearchItems.size() > 0){
						AddedTimer.setData(SelectRadio.this, gSearchItems.get(position));
					}else if(AllRadio != null && AllRadio.size() > 0){
						AddedTimer.setData(SelectRadio.this,AllRadio.get(position));
					}
					// The station is stored before the label refresh so the label can show it, and
					// only then is the screen finished.
					SetAlarm.updateLabelItem();
					ActivityUtils.finishActivity(SelectRadio.this);
				}				
			}
		
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The keyboard is hidden only when a finger starts dragging the list, not on
				// flings or when scrolling stops.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setOnTouchListener(this);
	}
	
	private void DisplayResult(Vector<RadioItemBean> data){
		adpater_recommend.setData(data);
		listView.setAdapter(adpater_recommend);
		adpater_recommend.notifyDataSetChanged();
	}
	
	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The text is lowercased and then trimmed. For example, "  FM " becomes "fm" and runs
			// a search, while an input of only spaces trims to "" and restores the full list.
			String kwd = CommUtils.TrimString(s.toString().toLowerCase());
			if(!kwd.equals("")&&!kwd.equals(" ")){
				LogUtils.DebugLog("查询关键字："+kwd);
				SearchFile(kwd);
			}else{
				// the full list is shown again, so stale search results must not be picked on click
				if(gSearchItems != null){
					gSearchItems.clear();
				}
				DisplayResult(AllRadio);
				fragment.setTitleText(getString(R.string.please_set_timing_channels));
			}
		}
		
	};
	
	private void StatisticNumber(){
		// Sets the title to the search label followed by the match count, for example 3 when three
		// stations matched.
		fragment.setTitleText(getString(R.string.channels_search)+"("+getString(R.string.search_number)+gSearchItems.size()+")");
	}
	
	private void NoFound(){
		fragment.setTitleText(getString(R.string.no_found_input));
		LogUtils.ShowToast(this, getString(R.string.no_found_retry), 1);
	}
	
	@Override
	protected void onDestroy() {
		LogUtils.DebugLog("查询销毁");
		// Once these are null, the click handler and getResult skip their work because of their
		// null checks.
		gSearchItems = null;
		AllRadio = null;
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/************************************Search****************************************/

	private void SearchFile(String kwd) {
		// getResult refills gSearchItems. On any match, the count goes in the title and the
		// matches are shown. Otherwise the full list is shown again and a not-found toast appears.
		getResult(CommUtils.TrimString(kwd));
		if(gSearchItems!=null&&gSearchItems.size()>0){
			StatisticNumber();
			DisplayResult(gSearchItems);
		}else{
			DisplayResult(AllRadio);
			NoFound();
		}
	}
	
	public void getResult(String strSearch){
		// The old matches are cleared first, and the adapter is notified because it may be
		// displaying this same vector.
		if(gSearchItems != null && gSearchItems.size()>0){
			gSearchItems.clear();
			adpater_recommend.notifyDataSetChanged();
		}
		if(AllRadio != null &&AllRadio.size()>0){
			// The scan runs in AllRadio order, so matches keep the original station order, and
			// each station is added at most once.
			for(int i = 0 ;i<AllRadio.size();i++){
				// The keyword arrives lowercased and trimmed, and TrimString lowercases the channel
				// names too. A station matches if the keyword is a substring of any of its three
				// names.
				if(CommUtils.TrimString(AllRadio.get(i).ChannelName).indexOf(strSearch)>=0 ||
						CommUtils.TrimString(AllRadio.get(i).ChannelEnName).indexOf(strSearch)>=0||
						CommUtils.TrimString(AllRadio.get(i).FMChannelName).indexOf(strSearch)>=0)
					gSearchItems.addElement(AllRadio.get(i));
			}
		}
	}
}
