/*
 * Builds the rows of a settings list and reacts to taps on them. Callers fill the list in display
 * order through the add overloads, and each row carries a layout type and an item code. getView
 * inflates or reuses the layout for the row's type, draws on/off or checkbox images from the
 * SettingManager singleton, and puts the item code in a view tag so that one click listener per
 * layout can act on it. A tap on the version-check row registers mHandler with GetConf, starts the
 * check and shows a wait dialog. mHandler later dismisses that dialog when message 8 arrives.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.FreeFlow.FreeFlowManager;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SettingManager;

import java.util.ArrayList;

/**
 * Adapter for the settings list. Each row stores a layout type (TYPE_SWITCH..TYPE_VALUE), which
 * picks the row layout, and an item code (ItemInfo.position), which picks what the row shows and
 * does on click.
 */
@SuppressLint("HandlerLeak")
public class SettingListViewAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * Rows in display order; a row's index here is the list position that getView receives.
	 */
	private ArrayList<ItemInfo> itemInfoList = new ArrayList<ItemInfo>();
	private SettingManager settingManager;
	/**
	 * Used to inflate views, start activities, build dialogs and read strings.
	 */
	private Context mContext = null;
	/**
	 * Used for the finishing check in mHandler, the main-activity version call and the exit
	 * dialog.
	 */
	private Activity mActivity;
	/**
	 * Set by Dialog() and dismissed by mHandler, so the wait dialog can be closed from the message
	 * callback.
	 */
	private AlertDialog mProgressDialog;
	
	public static final int TYPE_NUM = 4;
    // 行布局: 开关, 间隔, 分隔线, 可点的行, 右边带文字的行
    public static final int TYPE_SWITCH = 0;
    public static final int TYPE_GAP = 1;
    public static final int TYPE_LINE = 2;
    public static final int TYPE_ITEM = 3;
    public static final int TYPE_VALUE = 4;
    /**
     * Item codes kept in ItemInfo.position; they pick a row's content and click action. They are
     * separate from the layout types above, even where the numbers match (1 is both TYPE_GAP and
     * CHANNEL_DISPLAY).
     */
    public static final int CHANNEL_DISPLAY = 1,NET_REMIND = 2,UPDATE_VERSION=3	,USER_COMM=5,YOU_TING=6,
    		RECOM=7,PLAY_BUFFER=8,FLOW_MONITOR=9,VERSION_INFO=10,PROBLEM=11,AUTO_UPDATE=12,NOW_CHECK=13,EXIT=14,
    		UNICON_OK=15,UNICON_FAIL=16,UNICON_NO=17;
    //处理程序中的消息
 	public Handler mHandler = new Handler() {
 		// Does nothing once the activity is finishing, so no dialog or activity method is touched
 		// after it closes.
 		public void handleMessage(android.os.Message msg) {
			if(!mActivity.isFinishing()){
				switch (msg.what) {
				// Arrives through the handler that the NOW_CHECK click gives to GetConf; it closes
				// the wait dialog and then asks the main activity to check for a new version.
				case 8:
					LogUtils.DebugLog("取消升级检测对话框");
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					if(mActivity instanceof SolteTroMainActivity){
						((SolteTroMainActivity)mActivity).CheckNewVersion(true, false);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
 		}
	};
 	
 	
	//定义每一个条目有标题和内容，背景图
	private class ItemInfo{
		/**
		 * One of TYPE_SWITCH..TYPE_VALUE; getItemViewType returns it unchanged.
		 */
		public int layoutType;
		public String viewContent;
		public int sourceId_on;//表示on图片的id
		/**
		 * Item code such as CHANNEL_DISPLAY or EXIT, not the row's index in the list.
		 */
		public int position;
		/**
		 * Starts empty; refresh() uses a non-empty value to find the row it rewrites.
		 */
		public String rightContent = "";//添加右对齐文字
	}
	
	public SettingListViewAdapter(Context context,Activity activity){
		super();
		mContext = context;
		mActivity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		settingManager = SettingManager.getInstance();
	}
	
	@Override
	public int getCount() {
		return itemInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public int getItemViewType(int position) { 
      // The result must lie in 0..TYPE_VALUE, or the list's view recycling breaks.
      return itemInfoList.get(position).layoutType;
    }
	
	@Override
    public int getViewTypeCount() {
		//布局类型从TYPE_SWITCH到TYPE_VALUE
		return TYPE_VALUE + 1;
    }
	
	/**
	 * Shows the on/off switch image for a TYPE_SWITCH row.
	 */
	void setSetOnOffImgId(ImageButton btn,boolean v)
	{
		if(v)
			CommUtils.setViewBackgroundResource(btn, R.drawable.setting_on);
		else
			CommUtils.setViewBackgroundResource(btn, R.drawable.setting_off);
	}
	
	/**
	 * Shows the checkbox image on an ImageButton; the ImageView overloads do the same for image
	 * views.
	 */
	void setCheckBoxImgId(ImageButton btn,boolean v)
	{
		if(v)
			CommUtils.setViewBackgroundResource(btn, R.drawable.setting_checkon);
		else
			CommUtils.setViewBackgroundResource(btn, R.drawable.setting_checkoff);
	}
	
	void setCheckBoxImgViewId(ImageView btn,boolean v){
		if(v)
			CommUtils.setViewBackgroundResource(btn, R.drawable.setting_checkon);
		else
			CommUtils.setViewBackgroundResource(btn, R.drawable.setting_checkoff);
	}
	
	@SuppressLint("UseValueOf")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row's settings live in item, while the views come from convertView or a fresh
		// inflate.
		ItemInfo item = itemInfoList.get(position);
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		ViewHolder4 holder4 = null;
		ViewHolder5 holder5 = null;
		int layoutType = getItemViewType(position);
		switch (layoutType) {
		case TYPE_SWITCH:
			// A recycled view is reused only when its tag holds the holder class for this layout;
			// otherwise a new layout is inflated.
			if (convertView != null) {
				Object object = convertView.getTag();
				if (object != null && object instanceof ViewHolder1) {
					holder1 = (ViewHolder1)object;
				}
			}
			if(holder1 == null){
				holder1 = new ViewHolder1();
				convertView = inflater.inflate(R.layout.setting_type1,null);
			}
			// Child views are looked up again on every call, including when the view is reused.
			holder1.tView = (TextView)convertView.findViewById(R.id.itemName);
			holder1.iButton = (ImageButton)convertView.findViewById(R.id.imageButton);

			convertView.setTag(holder1);
			// The button's tag carries the item code, so the shared listener below can tell which
			// setting to flip.
			holder1.iButton.setTag(new Integer(item.position));
			
			holder1.tView.setText(item.viewContent);
			// The switch image reflects the stored setting each time the row is drawn; codes other
			// than these two leave the image as it is.
			switch(item.position)
			{
				case CHANNEL_DISPLAY:
					setSetOnOffImgId(holder1.iButton, settingManager.isAvailableChannel());
					break;
				case NET_REMIND:
					setSetOnOffImgId(holder1.iButton, settingManager.isServiceProvider());
					break;
				default:
					break;
			}
			// Captured so the listener can redraw the same button right after flipping the
			// setting.
			final ViewHolder1 click_holder = holder1;
			holder1.iButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Integer pos = (Integer)arg0.getTag();
					switch(pos)
					{
						case CHANNEL_DISPLAY:
							// Flips the stored boolean and then redraws from the new stored value,
							// so the image follows the saved state.
							settingManager.setAvailableChannel(settingManager.isAvailableChannel()?false:true);
							setSetOnOffImgId(click_holder.iButton, settingManager.isAvailableChannel());
							break;
						case NET_REMIND:
							settingManager.setServiceProvider(settingManager.isServiceProvider()?false:true);
							setSetOnOffImgId(click_holder.iButton, settingManager.isServiceProvider());
							break;
					}
				}
			});
			break;
		case TYPE_GAP:
			if (convertView != null) {
				Object object = convertView.getTag();
				if (object != null && object instanceof ViewHolder2) {
					holder2 = (ViewHolder2)object;
				}
			}
			if(holder2 == null){  
				holder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.setting_type2,null); 
			}
			holder2.tView = (TextView)convertView.findViewById(R.id.emptyTextView);
			convertView.setTag(holder2);
			break;
		case TYPE_LINE:
			if (convertView != null) {
				Object object = convertView.getTag();     
				if (object != null && object instanceof ViewHolder3) {
					holder3 = (ViewHolder3)object;
				}
			}
			if(holder3 == null){    
				holder3 = new ViewHolder3();
				convertView = inflater.inflate(R.layout.setting_type3, null); 
			}
			holder3.iView = (ImageView)convertView.findViewById(R.id.xuxian);
			holder3.iButton = (ImageButton)convertView.findViewById(R.id.empty_Button);
			convertView.setTag(holder3);
			break;
		case TYPE_ITEM:
			if (convertView != null) {
				Object object = convertView.getTag();    
				if (object != null && object instanceof ViewHolder4) {
					holder4 = (ViewHolder4)object;
				}
			}
			if(holder4 == null){    
				holder4 = new ViewHolder4();
				convertView = inflater.inflate(R.layout.setting_type4, null); 
			}
			holder4.iView = (ImageView)convertView.findViewById(R.id.imageView);
			holder4.tView = (TextView)convertView.findViewById(R.id.itemName1);
			holder4.rLayout = (RelativeLayout)convertView.findViewById(R.id.seleck_item);
			convertView.setTag(holder4);//将Holder存储到convertView中

			// The EXIT row hides its icon but keeps its space. A reused view sets the icon visible
			// again for other rows.
			if(item.position == EXIT)
			{
				holder4.iView.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder4.iView.setVisibility(View.VISIBLE);
			}
			if(item.position != UPDATE_VERSION)
				holder4.iView.setBackgroundResource(item.sourceId_on);
			else
				setCheckBoxImgViewId(holder4.iView, settingManager.isCheckUpdate());//自动检查更新设置
			
			if(item.position == AUTO_UPDATE)
				setCheckBoxImgViewId(holder4.iView, settingManager.isCheckUpdate());
			holder4.tView.setText(item.viewContent);
			
			// The item code goes into the layout's tag; the click listener reads it back to choose
			// an action.
			holder4.rLayout.setTag(Integer.valueOf(item.position));
			holder4.rLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					switch(index)
					{
						case USER_COMM:
							// Opens SolteTro_Forum with the page URL and title passed as intent
							// extras under the action_page and action_title keys.
							String urlDiscuss = CommUtils.getUrl(); // 讨论区连接
							Intent intent = new Intent(
									mContext,
									SolteTro_Forum.class);// 创建Intent对象
							intent.putExtra(
									"internetradio.all.action_page",
									urlDiscuss);
							intent.putExtra(
									"internetradio.all.action_title",
									mContext.getString(R.string.user_talk));
							ActivityUtils.startActivity(mContext,intent);
							break;
						case YOU_TING:
							String urlAction = GetConf.getInstance().getActionPagePath();
							ActivityUtils.startWebView(mContext,
									urlAction,
									mContext.getString(R.string.
											new_Action));
							break;
						case PLAY_BUFFER:
							//设置播放缓存大小
							if(!SolteTroApplication.getScreenOrientation()){
								ActivityUtils.startActivity(mContext,PlayBuffer_land.class);
							}else if(SolteTroApplication.getScreenOrientation()){
								ActivityUtils.startActivity(mContext,PlayBuffer.class);
							}
							break;
							
							case FLOW_MONITOR://流量监控
								ActivityUtils.startActivity(mContext, FlowMonitor.class);
								//流量监控
								break;
							case VERSION_INFO:
								ActivityUtils.startActivity(mContext,Version_Info.class);
								//版本信息
								break;
							case PROBLEM:
								ActivityUtils.startActivity(mContext,HelpInfo.class);
								//常见问题
								break;				
						case AUTO_UPDATE:
							//自动检查更新
							ImageView iView = (ImageView)v.findViewById(R.id.imageView);
							// Flips the stored auto-update flag, then redraws the checkbox from
							// the stored value. This call goes to the private ImageView overload.
							settingManager.setCheckUpdate(settingManager.isCheckUpdate()?false:true);
							setCheckBoxImgId(iView, settingManager.isCheckUpdate());
							break;
						case NOW_CHECK:
							// Registers mHandler before starting the check, so the reply reaches
							// this adapter; the wait dialog is shown afterwards. Without a
							// connection only a toast is shown.
							if(CommUtils.isConnect(mContext)){
								GetConf.getInstance().SetHandler(mHandler);
								GetConf.getInstance().CheckNewVersion();
								Dialog();
							}else
								LogUtils.ShowToast(mContext,mContext.getString(R.string.Warn_isp),Toast.LENGTH_LONG);
							break;
						case EXIT:
							CommUtils.showExitProgramDialog(mActivity);
							break;
						// These codes are handled in both the TYPE_ITEM and TYPE_VALUE listeners, so a
						// row of either layout can carry them.
						case UNICON_OK://连接流量代理
							FreeFlowManager.getInstance().cancelUseExplorer();
							break;
						case UNICON_FAIL://连接流量代理
							FreeFlowManager.getInstance().to2Auth();
							break;
						case UNICON_NO:
							FreeFlowManager.getInstance().FreeFlowDialog();
							break;
					}
				}
				
			});
			break;
			
		case TYPE_VALUE:
			if (convertView != null) {
				Object object = convertView.getTag();    
				if (object != null && object instanceof ViewHolder5) {
					holder5 = (ViewHolder5)object;
				}
			}
			if(holder5 == null){    
				holder5 = new ViewHolder5();
				// TYPE_VALUE uses the setting_type7 layout, which adds a right-side text view for
				// rightContent.
				convertView = inflater.inflate(R.layout.setting_type7, null); 
			}
			holder5.tView = (TextView)convertView.findViewById(R.id.itemName1);
			holder5.text = (TextView)convertView.findViewById(R.id.text);
			holder5.rLayout = (RelativeLayout)convertView.findViewById(R.id.seleck_item);
			convertView.setTag(holder5);
			
			holder5.tView.setText(item.viewContent);
			holder5.text.setText(item.rightContent);
			
			holder5.rLayout.setTag(Integer.valueOf(item.position));
			holder5.rLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					switch(index)
					{
						case UNICON_OK://连接流量代理
							FreeFlowManager.getInstance().cancelUseExplorer();
							break;
						case UNICON_FAIL://连接流量代理
							FreeFlowManager.getInstance().to2Auth();
							break;
						case UNICON_NO:
							FreeFlowManager.getInstance().FreeFlowDialog();
							break;
					}
				}
				
			});
			break;
		default:
			break;
		}
			
		return convertView;
	}
	
	/**
	 * Builds and shows the wait dialog. A tap outside it also closes it, so mHandler may later
	 * find it already dismissed.
	 */
	public void Dialog(){
		View DialogView = null;
		DialogView = LayoutInflater.from(mContext).inflate(R.layout.sync_update_wait, null);
		mProgressDialog = new AlertDialog.Builder(mContext)
		.setView(DialogView)  
		.create();
		mProgressDialog.setCanceledOnTouchOutside(true);
		mProgressDialog.show();		
	}
	//用来存放item的UI资源
		class ViewHolder1{
			TextView tView;
			ImageButton iButton;
		}
		class ViewHolder2{
			TextView tView;
		}
		class ViewHolder3{
			ImageView iView;
			ImageButton iButton;
		}
		class ViewHolder4{
			ImageView iView;
			TextView tView;
			RelativeLayout rLayout;
		}
		class ViewHolder5{
			TextView tView;
			TextView text;
			RelativeLayout rLayout;
		}
		
		/**
		 * Adds a row with item code 0, which no case matches, so the row has no switch image logic
		 * and no click action.
		 */
		public int add(int layoutType,String viewContent,int sourceId_on,int sourceId_off){
			return add(layoutType,viewContent,sourceId_on,sourceId_off,0);
		}
		
		/**
		 * Adds a row with an empty rightContent, which refresh() skips.
		 */
		public int add(int layoutType,String viewContent,int sourceId_on,int sourceId_off,int pos){
			ItemInfo itemInfo = new ItemInfo();
			itemInfo.layoutType = layoutType;
			itemInfo.viewContent = viewContent;
			itemInfo.sourceId_on = sourceId_on;
			itemInfo.position = pos;
			itemInfoList.add(itemInfo);
			return 0;
		}
		/**
		 * A row added with non-empty rightContent is the one that refresh() rewrites.
		 */
		public int add(int layoutType,String viewContent,int sourceId_on,int sourceId_off,int pos,String rightContent){
			ItemInfo itemInfo = new ItemInfo();
			itemInfo.layoutType = layoutType;
			itemInfo.viewContent = viewContent;
			itemInfo.sourceId_on = sourceId_on;
			itemInfo.position = pos;
			itemInfo.rightContent = rightContent;
			itemInfoList.add(itemInfo);
			return 0;
		}

		private void setCheckBoxImgId(ImageView btn, boolean v) {
			if(v)
				CommUtils.setViewBackgroundResource(btn, R.drawable.setting_checkon);
			else
				CommUtils.setViewBackgroundResource(btn, R.drawable.setting_checkoff);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		/**
		 * Replaces the label and item code of the first row whose rightContent is non-empty. For
		 * example, rows with right texts "" and "x" lead it to change only the second row. If no
		 * row matches, the list is only redrawn. rightContent itself is left unchanged.
		 */
		public void refresh(String text,int position){
			for(int i = 0; i < itemInfoList.size(); i++)
			{
				ItemInfo item = itemInfoList.get(i);
				if(!item.rightContent.equals("")){
					item.viewContent = text;
					item.position = position;
					break;
				}		
			}		
			notifyDataSetChanged();
		}
		
}
