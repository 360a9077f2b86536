/*
 * Changes the current user's password: the old password and two copies of the new one are checked
 * locally, then handed to UpUserPasswordPage together with this activity's handler. The handler
 * acts on two codes, 400 for success and 401 for failure. On success it closes the screen and
 * stores the new password with the user name held by UserManager.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soltetro.protocol.UpUserPasswordPage;
import cn.soltetro.protocol.UploadUserPasswordData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

/**
 * 修改密码
 */
public class ResetPasswordActivity extends BaseSecondFragmentActivity
{
    private SecondActivityTitleFragment fragment;
    private EditText oldPassword;
    private EditText password1;
    private EditText password2;
    private TextView yesBtn;
    /**
     * Opened in onCreate with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences preferences;
    private Handler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);
        preferences = getSharedPreferences("SolteTro", 0);
        getViewById();
        // The handler is created after the listener, but it is first used only when a click
        // reaches upUserPassword, which cannot happen before onCreate returns.
        setListener();
        setHandler();
    }
    
    private void setHandler()
    {
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Once the activity is finishing, results are ignored, and the wait dialog is not
                // hidden.
                if (isFinishing())
                {
                    return;
                }
                switch (msg.what)
                {
                    // 400 is the success code. The new password is read from the field, untrimmed,
                    // and stored with the three flags at "0". The field can still be read after
                    // finishActivity because the activity object still exists.
                    case 400:
                        hideWaitDialog();
                        CommUtils.showToast(ResetPasswordActivity.this, "\u5bc6\u7801\u4fee\u6539\u6210\u529f");
                        ActivityUtils.finishActivity(ResetPasswordActivity.this);
                        // 更新保存修改信息
                        CommUtils.WriteRegisterINFO(UserManager.getInstance().getUserName(),
                                password1.getText().toString(), "0", "0", "0");
                        break;
                    // 401 leaves the screen open so the user can correct the input and try again.
                    case 401:
                        hideWaitDialog();
                        CommUtils.showToast(ResetPasswordActivity.this,
                                "\u5bc6\u7801\u4fee\u6539\u5931\u8d25,\u8bf7\u91cd\u8bd5");
                        break;
                }
            }
        };
    }
    
    private void setListener()
    {
        yesBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });
    }
    
    private void submit()
    {
        // All three fields must be 6 to 18 characters long, and only the first failing check shows
        // its toast; for example, an old password of "12345" (length 5) stops here.
        if (oldPassword.getText().toString().length() < 6 || oldPassword.getText().toString().length() > 18)
        { // 旧密码位数不准确
            CommUtils.showToast(this, getString(R.string.LoginPasswordLen));
        }
        else if (password1.getText().toString().length() < 6 || password1.getText().toString().length() > 18)
        { // 密码1位数不准确
            CommUtils.showToast(this, getString(R.string.LoginPasswordLen));
        }
        else if (password2.getText().toString().length() < 6 || password2.getText().toString().length() > 18)
        { // 密码2位数不准确
            CommUtils.showToast(this, getString(R.string.LoginPasswordLen));
        }
        else if (!password1.getText().toString().equals(password2.getText().toString()))
        { // 两次输入密码不一致
            CommUtils.showToast(this,
                    "\u4e24\u6b21\u8f93\u5165\u5bc6\u7801\u4e0d\u540c\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
        }
        else
        {
            // 上传修改密码
            upUserPassword();
        }
        
    }
    
    private void upUserPassword()
    {
        showWaitDialog("\u6b63\u5728\u4fee\u6539\u5bc6\u7801");
        // Passwords are sent exactly as typed, without trimming.
        String opw = oldPassword.getText().toString();
        String npw = password1.getText().toString();
        
        // The handler goes both to the constructor and to refresh, and is the one that receives
        // 400 or 401. The dialog shown just above is the one this activity's handler hides.
        UpUserPasswordPage upPassword = new UpUserPasswordPage(handler, this);
        upPassword.setShowWaitDialogState(false);
        UploadUserPasswordData data = new UploadUserPasswordData();
        data.opw = opw;
        data.npw = npw;
        upPassword.refresh(null, data, handler, this);
    }
    
    private void getViewById()
    {
        fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        fragment.setTitleText("\u4fee\u6539\u5bc6\u7801");
        oldPassword = (EditText) findViewById(R.id.oldPassword);
        password1 = (EditText) findViewById(R.id.password1);
        password2 = (EditText) findViewById(R.id.password2);
        yesBtn = (TextView) findViewById(R.id.yesBtn);
    }
    
}
