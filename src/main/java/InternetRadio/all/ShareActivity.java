/*
 * Sends a comment as the logged-in user and reports the outcome through a main-thread Handler.
 * onCreate reads the serializable "data" extra and the optional "Name" title, then wires the send
 * button. A click checks login, copies the trimmed text into data.content and hands data plus the
 * handler to SendCommentPage. When the reply arrives, MSG_WHAT_OK broadcasts a refresh action
 * chosen from data.rtp, shows a toast and closes the page; any other what value only shows an
 * error toast.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.soltetro.protocol.SendCommentPage;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

/**
 * 发表评论: 以登录用户向Intent的"data"(UploadCommentData)所指的对象发送评论, 成功后发出刷新广播
 * (点播"aod"为android.demand.action.flash, 其他为android.chapter.action.flash)并关闭; 未登录时提示登录
 */
public class ShareActivity extends BaseSecondFragmentActivity
{
    /**
     * Action string for the refresh broadcast sent when the commented item has rtp "aod"; all
     * other items use AlbumCommentActivity's chapter action.
     */
    public static final String DEMAND_DETAILS_FLASH = "android.demand.action.flash";
    private UploadCommentData data;
    private EditText commentText;

    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // A reply that arrives after the page has begun closing is dropped, so no toast or
            // broadcast is issued for a screen the user already left.
            if (isFinishing())
            {
                return;
            }
            if (msg.what == SendCommentPage.MSG_WHAT_OK)
            {
                sendBroadcast(new Intent("aod".equals(data.rtp) ? DEMAND_DETAILS_FLASH
                        : AlbumCommentActivity.CHAPTER_DETAILS_FLASH));
                CommUtils.showToast(ShareActivity.this, getString(R.string.to_ok));
                ActivityUtils.finishActivity(ShareActivity.this);
            }
            else
            {
                CommUtils.showToast(ShareActivity.this, getString(R.string.to_error));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        data = (UploadCommentData) getIntent().getSerializableExtra("data");
        String name = getIntent().getStringExtra("Name");
        ((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
                .setTitleText(name == null || name.length() == 0 ? getString(R.string.send_comment) : name);
        commentText = (EditText) findViewById(R.id.commentText);
        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Login is checked before the text is read, so a logged-out user only sees the
                // login dialog and data is left untouched.
                if (!UserManager.getInstance().isLogin())
                {
                    CommUtils.LoginDialog(ShareActivity.this, getString(R.string.send_comment_no_login));
                    return;
                }
                // data is changed in place; an empty or whitespace-only entry becomes "" and is
                // still passed on for sending.
                data.content = commentText.getText().toString().trim();
                new SendCommentPage(data, handler, ShareActivity.this).refresh(data);
            }
        });
    }
}
