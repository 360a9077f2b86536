/*
 * Lets the user pick a default profile photo from a grid and returns the choice to the caller.
 * onCreate builds the handler first, then creates a DefaultUserPhotosPage with it and starts its
 * refresh while a wait dialog shows. When the handler gets MSG_WHAT_OK, it fills the grid from
 * page.mData. Tapping a cell asks for confirmation; on yes, the activity returns that photo's id
 * and url with RESULT_OK and finishes.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import cn.soltetro.protocol.DefaultUserPhotosPage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

/**
 * 个人头像设置
 *
 */
public class SelectUserHeadActivity extends BaseSecondFragmentActivity
{
	private GridView gridView;
	private SecondActivityTitleFragment fragment;
	private Handler handler;
	private DefaultUserPhotosPage page;
	public static final int resultCode = 14;
	
    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.selectheadimage);
        
        gridView = (GridView)findViewById(R.id.gridView);
        
        // The grid gets six columns when the orientation flag is false; otherwise the column count
        // set by the layout stays.
        if(!SolteTroApplication.getScreenOrientation())
        {
        	gridView.setNumColumns(6);
        }
        
        fragment = (SecondActivityTitleFragment)getSupportFragmentManager().findFragmentById(R.id.title);
        fragment.setTitleText("系统头像");
        
        // setHandler must run before getDefaultUserPhotos, because the page is built from the
        // handler field and would otherwise receive null.
        setHandler();
        getDefaultUserPhotos();
        setListener();
    }
    
    private void setListener()
    {
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// arg2 is the tapped grid position; it is final so the dialog's listener can read
				// it after this method returns.
				new AlertDialog.Builder(SelectUserHeadActivity.this)
				.setTitle("提示")
				.setMessage("确定用此图片作为头像吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("id", page.mData.get(arg2).id);
						intent.putExtra("url", page.mData.get(arg2).url);
						// RESULT_OK with the extras "id" and "url" is what the caller reads back;
						// the negative button returns nothing and leaves the activity open.
						SelectUserHeadActivity.this.setResult(Activity.RESULT_OK, intent);
						ActivityUtils.finishActivity(SelectUserHeadActivity.this);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}
			).show();
				
			}
    		
		});
    }
    
    private void getDefaultUserPhotos()
    {
    	// The activity shows the wait dialog itself and passes false to setShowWaitDialogState;
    	// handleMessage hides the dialog on whatever message the page sends.
    	showWaitDialog("正在下载...");
    	page=new DefaultUserPhotosPage(handler, this);
		page.setShowWaitDialogState(false);
		page.refresh(null,null,handler,this);
    }
   
    private void setHandler()
    {
        // Created on the main thread inside onCreate, so handleMessage runs on that thread and may
        // touch the grid directly.
        handler = new Handler() 
        { 
            @Override 
            public void handleMessage(Message msg) 
            { 
                super.handleMessage(msg); 
                // A reply that arrives after the activity has started finishing is dropped, so
                // neither the dialog nor the grid is touched.
                if(isFinishing()){
                	return;
                }
                // The wait dialog is hidden for every message. Only MSG_WHAT_OK builds the grid adapter
                // from page.mData.
                hideWaitDialog();
                switch (msg.what) 
                { 
                	case DefaultUserPhotosPage.MSG_WHAT_OK:
                		// The adapter is built from page.mData, the same list the click listener
                		// indexes, so a grid position and the id and url returned for it line up.
                		SelectHead_GridView_Adapter adapter = new SelectHead_GridView_Adapter(SelectUserHeadActivity.this, page.mData);
                		gridView.setAdapter(adapter);
                    
                    default:
                        break;
                } 
            } 
        }; 
    }
    
    /** 
     * 返回键监听 
     */ 
    private ImageButton backBtn; 
    private void backListener() 
    { 
        // 按压效果监听 
        View.OnTouchListener listener = new View.OnTouchListener() 
        { 
            public boolean onTouch(View v, MotionEvent event) 
            { 
                if (event.getAction() == MotionEvent.ACTION_DOWN) 
                { 
                    // 改变为按下时的背景图片 
                    CommUtils.setViewBackgroundResource(v, 
                            R.drawable.comm_pressed); 
                } 
                else if (event.getAction() == MotionEvent.ACTION_UP) 
                { 
                    // 改变为抬起时的图片 
                    CommUtils.setViewBackgroundResource(v, 
                            R.drawable.comm_unpressed); 
                } 

                return false; 
            } 
        }; 

        // 返回 
        backBtn = (ImageButton) findViewById(R.id.backBtn); 
        backBtn.setOnTouchListener(listener); 

        backBtn.setOnClickListener(new View.OnClickListener() 
        { 
            
            @Override 
            public void onClick(View arg0) 
            {
                ActivityUtils.finishActivity(SelectUserHeadActivity.this); 
            } 
        }); 
    } 

}
