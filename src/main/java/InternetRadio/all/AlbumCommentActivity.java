/*
 * Shows a paged list of comments for one item, whose ID, name and type come from the starting
 * intent. Each request is an UploadCommentData with rid, rtp and mcd, where mcd is "-1" for the
 * first page and otherwise the id of the last comment already shown. A fresh CommentPage is built
 * for every request and replaces commPage, and commentHandler reads that page's mData when the
 * result arrives. A CHAPTER_DETAILS_FLASH broadcast empties the list and reloads from the first
 * page; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

public class AlbumCommentActivity extends BaseSecondFragmentActivity {

    private ListView commentList;
    private LinearLayout moreLayout;
    private TextView add_msg;
    private Comment_list_Adapter adapter; // 评论列表
    /**
     * Accumulates every comment loaded so far and is the list the adapter displays, so pages are
     * appended rather than replaced.
     */
    private ArrayList<CommentData> mData = new ArrayList<CommentData>();
    private CommentPage commPage;// 评论信息列表
    private String ID = "";
    private String name ="";
    private String type ="";
    private LinearLayout commentLayout;//评论、分享栏
    private LinearLayout failLayout;
    private LinearLayout loading;
    private SecondActivityTitleFragment fragment;
    public static final String CHAPTER_DETAILS_FLASH = "android.chapter.action.flash";// 刷新广播

    public Handler commentHandler = new Handler() {

        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            // Skips replies that arrive after the activity has started finishing, so views are not
            // touched once it is being torn down.
            if (AlbumCommentActivity.this.isFinishing()) {
                return;
            }
            switch (msg.what) {
            case CommentPage.MSG_WHAT_OK: // 评论数据返回，追加到列表
                LogUtils.DebugLog("刷新章节信息界面数据");
                add_msg.setVisibility(View.VISIBLE);
				// initData must run before notifyDataSetChanged so the adapter already sees the
				// appended comments.
				initData();
				adapter.notifyDataSetChanged();
                break;
            case CommentPage.MSG_WHAT_FAIL: // 请求结束，恢复“加载更多”
                // On failure the "more" footer stays only if earlier pages exist, so an empty list
                // does not offer paging.
                if (mData.size() > 0) {
                	moreLayout.setVisibility(View.VISIBLE);
                } else {
	            	moreLayout.setVisibility(View.GONE);
                }
                add_msg.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }

            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        /** 注册刷新广播 */
		IntentFilter intentFilter = new IntentFilter(
				AlbumCommentActivity.CHAPTER_DETAILS_FLASH);
		// Registered before any view lookup; the matching unregisterReceiver is in onDestroy.
		registerReceiver(mReceiver, intentFilter);
		commentLayout = (LinearLayout)findViewById(R.id.commentLayout);
        commentList = (ListView) findViewById(R.id.commentList);
        failLayout = (LinearLayout)findViewById(R.id.failLayout);
        View footView = LayoutInflater.from(this).inflate(
                R.layout.bottom_item_addmore, null);
        moreLayout = (LinearLayout) footView.findViewById(R.id.moreLayout);
        add_msg = (TextView) footView.findViewById(R.id.add_msg);
        moreLayout.setVisibility(View.VISIBLE);
        add_msg.setVisibility(View.GONE);
        loading=(LinearLayout)footView.findViewById(R.id.loading);
        // Type must be present in the intent, because type.equals is called on it directly below.
        ID = getIntent().getStringExtra("ID");
        name = getIntent().getStringExtra("Name");
        type = getIntent().getStringExtra("Type");
		fragment = (SecondActivityTitleFragment)getSupportFragmentManager().findFragmentById(R.id.title);
        // Picks the title from the item type; any unlisted type gets the generic title.
        if (type.equals("album")) {
        	fragment.setTitleText("专辑评论");
        } else if(type.equals("dj")) {
        	fragment.setTitleText("dj评论");
        } else if(type.equals("program")) {
        	fragment.setTitleText("节目评论");
        } else if(type.equals("chapter")) {
        	fragment.setTitleText("章节评论");
        } else if(type.equals("aod")) {
        	fragment.setTitleText("点播评论");
        } else {
        	fragment.setTitleText("评论");
        }

        
        commentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 未登陆时，提示登陆
				if (!UserManager.getInstance().isLogin()) {
					CommUtils.LoginDialog(AlbumCommentActivity.this,getString(R.string.send_comment_no_login));
					return;
				}
				// Only rid and rtp are set here; name is passed separately to the compose screen.
				UploadCommentData upLoadCommentData = new UploadCommentData();
				upLoadCommentData.rid = ID;
				upLoadCommentData.rtp = type;
				ActivityUtils.startShareActivity(AlbumCommentActivity.this,
						upLoadCommentData, name);
			}

		});
        UploadCommentData uploadCommentData = new UploadCommentData();
		uploadCommentData.rtp = type;
		uploadCommentData.rid = ID;
		// "-1" asks for the first page, with no earlier comment as a cursor.
		uploadCommentData.mcd = "-1";
		commPage = new CommentPage(null, uploadCommentData,
				commentHandler,this);
		commPage.setShowWaitDialogState(false);
		commPage.refresh(uploadCommentData);
        adapter = new Comment_list_Adapter(this, mData);

        add_msg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Hidden so it cannot be tapped again while a request is pending; the reply, ok or
            	// failed, shows it again.
            	add_msg.setVisibility(View.GONE);
				UploadCommentData uploadCommenData = new UploadCommentData();
				uploadCommenData.rtp = type;
				uploadCommenData.rid = ID;
				// Uses the last shown comment's id as the cursor; for example, if the last id is
				// "57" the next page is requested after it.
				if (mData.size() > 0) {
					uploadCommenData.mcd = mData.get(mData.size() - 1).id;
				}else{
					uploadCommenData.mcd = "-1";
				}
				// Replacing commPage matters because initData reads commPage.mData, which must be
				// the page just requested.
				commPage = new CommentPage(null, uploadCommenData,
						commentHandler,AlbumCommentActivity.this);
				commPage.setShowWaitDialogState(false);
				commPage.refresh(uploadCommenData);
            }
            
        });
        
        // The footer holds the "more" control and is added before setAdapter.
        commentList.addFooterView(footView);
        commentList.setAdapter(adapter);
    }
    
    /**
     * Appends the entries of commPage.mData whose moryType is not "more", then sets the visibility
     * of the empty-state and footer views. A trailing "more" entry means further pages exist: a
     * page [a, b, more] appends a and b and shows the footer, while [a, b] hides it. failLayout is
     * shown only when nothing at all has been loaded.
     */
    private void initData() {
		for (int i = 0; i < commPage.mData.size(); i++) {
			// Every entry needs a non-null moryType, since equals is called on it.
			if(!commPage.mData.get(i).moryType.equals("more")){
				mData.add(commPage.mData.get(i));
			}
		}
		if (mData.size() > 0) {
        	failLayout.setVisibility(View.GONE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
		}
        //如果有更多则显示
        if (mData.size() > 0) {
        	if((commPage.mData.size() > 0 && commPage.mData.get(commPage.mData.size() - 1).moryType.equals("more"))){
        		moreLayout.setVisibility(View.VISIBLE);
        	}else{
        		moreLayout.setVisibility(View.GONE);
        	}
        } else {
            moreLayout.setVisibility(View.GONE);
        }
    }
    
    /**
	 * 刷新广播监听
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing and notifying before the request empties the visible list at once, and the
			// reload starts again from the first page.
			mData.clear();
			adapter.notifyDataSetChanged();
			// 请求评论数据
			UploadCommentData uploadCommenData = new UploadCommentData();
			uploadCommenData.rtp = type;
			uploadCommenData.rid = ID;
			uploadCommenData.mcd = "-1";
			commPage = new CommentPage(null, uploadCommenData,
					commentHandler,AlbumCommentActivity.this);
			commPage.setShowWaitDialogState(false);
			commPage.refresh(uploadCommenData);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
}
