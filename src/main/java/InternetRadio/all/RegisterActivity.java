/*
 * Collects a user name, password and email, checks them on the device, and sends a registration
 * request on a worker thread; the worker turns the server's reply string into a result code and
 * posts it to handlerRegister. When that code is 1, the handler calls login(), which sends the
 * same user name and password to a login endpoint on a second worker thread and posts its code to
 * handlerLogin. Both handlers are built in onCreate on the main thread, so only they touch
 * dialogs, toasts and navigation, while the worker threads read the fields and post messages. The
 * wait dialog is shown before each request and hidden by the handler that receives the result.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;

import java.net.InetAddress;
import java.util.ArrayList;

public class RegisterActivity extends BaseSecondFragmentActivity
{
    private ScrollView mScrollView;
    private EditText userName;
    private EditText password1;
    private EditText password2;
    private EditText email;
    private TextView cancelBtn;
    private TextView yesBtn;
    /**
     * Receives login result codes from the thread started by login(); built in setLoginHandler.
     */
    private Handler handlerLogin;
    
    private ImageButton backBtn;
    
    /**
     * Login result codes shared by the login thread, which sets them on the message, and
     * handlerLogin, which switches on them; they must match on both sides.
     */
    private final int SUCCESS = 1;
    private final int FAIL = -3;
    private final int PARAMETER_ERROR = -4;
    private final int NOACTIV = -5;
    
    private SecondActivityTitleFragment fragment;
    
    private Handler handlerRegister; // 注册用的handler
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Portrait and landscape use different layouts, so both must define every view id that
        // getViewById looks up.
        if (SolteTroApplication.getScreenOrientation())
        {
            setContentView(R.layout.activity_register);
        }
        else
        {
            setContentView(R.layout.activity_register_land);
        }
        // Must run after setContentView, because findViewById searches only the layout that has
        // already been inflated.
        getViewById();
        
        // Handlers only need to exist before a request thread posts to them, and that can only
        // happen after the confirm button is clicked, so creating them here is early enough.
        setRegisterHandler();
        setLoginHandler();
    }
    
    private void setLoginHandler()
    {
        // The no-argument Handler constructor binds to the Looper of the thread that creates it,
        // which is the main thread here, so handleMessage may update the UI.
        handlerLogin = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Results that arrive while the activity is already finishing are dropped
                // entirely, including the hideWaitDialog call.
                if (!isFinishing())
                {
                    hideWaitDialog();
                    // Codes come from login(): SUCCESS, FAIL for "Fail", PARAMETER_ERROR, NOACTIV,
                    // -2 for a null or empty reply, and -1 from its catch block. Every code except
                    // SUCCESS sends the user to the login screen and then shows a toast. A reply
                    // that matches none of these leaves what at 0, so only the dialog is hidden.
                    switch (msg.what)
                    {
                        case SUCCESS:
                            CommUtils.showToast(RegisterActivity.this, "\u767b\u5f55\u6210\u529f");
                            UserManager.getInstance().setLogin(true);
                            // The name and password are read again from the fields on the main
                            // thread rather than passed from the worker, trimmed the same way the
                            // worker trims them.
                            String userNameStr = userName.getText().toString().trim();
                            String passwordStr = password1.getText().toString().trim();
                            String saveStr = "0";
                            String aotuStr = "0";
                            // Saves the name and password with the three remaining flags all set
                            // to "0".
                            CommUtils.WriteRegisterINFO(userNameStr, passwordStr, saveStr, aotuStr, "0");
                            // 存储相关用户信息
                            ArrayList<UserInfoData> userInfoData = new ArrayList<UserInfoData>();
                            UserInfoData data = new UserInfoData();
                            data.register_name = userNameStr;
                            userInfoData.add(data);
                            UserManager.getInstance().setUserInfoData(userInfoData);
                            ActivityUtils.finishActivity(RegisterActivity.this);
                            break;
                        case FAIL:
                            toLoginActivity();
                            CommUtils.showToast(RegisterActivity.this,
                                    "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef");
                            break;
                        // -1 is posted from the login thread's catch block, so any exception
                        // during the login request ends up here.
                        case -1:
                            toLoginActivity();
                            CommUtils.showToast(RegisterActivity.this,
                                    "\u6ce8\u518c\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001");
                            break;
                        case -2:
                            toLoginActivity();
                            CommUtils.showToast(RegisterActivity.this,
                                    "\u7531\u4e8e\u7f51\u7edc\u6216\u8005\u670d\u52a1\u5668\u539f\u56e0\uff0c\u767b\u5f55\u5931\u8d25");
                            break;
                        case PARAMETER_ERROR:
                            toLoginActivity();
                            CommUtils.showToast(RegisterActivity.this, "\u767b\u5f55\u53c2\u6570\u9519\u8bef");
                            break;
                        case NOACTIV:
                            toLoginActivity();
                            CommUtils.showToast(RegisterActivity.this,
                                    "\u8bf7\u8fdb\u5165\u90ae\u7bb1\uff0c\u6fc0\u6d3b\u5e10\u53f7");
                            break;
                    }
                }
            }
        };
    }
    
    private void setRegisterHandler()
    {
        handlerRegister = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Codes mirror registerThread's reply parsing: -2 for an empty reply or any
                // exception, -3 "DupUserName", -4 "Parameter_Error", -5 "Fail" or any unrecognised
                // reply, -6 "RegSucToActiv", 1 "Success". In every case the wait dialog is hidden
                // and the activity stays open.
                super.handleMessage(msg);
                if (!isFinishing())
                {
                    switch (msg.what)
                    {
                        case -1:
                        {
                            hideWaitDialog();
                            CommUtils.showToast(RegisterActivity.this, getString(R.string.KeyFileError));
                            break;
                        }
                        case -2:
                        {
                            hideWaitDialog();
                            CommUtils.showToast(RegisterActivity.this, getString(R.string.registerFailedByNet));
                            break;
                        }
                        case -3:
                        {
                            hideWaitDialog();
                            CommUtils.showToast(RegisterActivity.this, getString(R.string.DupUserName));
                            break;
                        }
                        case -4: // 注册参数错误
                        {
                            hideWaitDialog();
                            CommUtils.showToast(RegisterActivity.this,
                                    getString(R.string.Parameter_Error_Register));
                            break;
                        }
                        case -5: // 注册失败
                        {
                            hideWaitDialog();
                            CommUtils.showToast(RegisterActivity.this, getString(R.string.RegisterFailed));
                            break;
                        }
                        // Registration went through, but the account is not yet active, so no
                        // automatic login is attempted.
                        case -6: // 注册成功，待激活
                        {
                            hideWaitDialog();
                            CommUtils.showToast(RegisterActivity.this, getString(R.string.RegisterNoActiv));
                            break;
                        }
                        case 1: // 注册成功后自动登录
                        {
                            hideWaitDialog();
                            // login() replaces the wait dialog with its own and starts the login
                            // thread; the success toast below shows while that request is running.
                            login();
                            CommUtils
                                    .showToast(RegisterActivity.this, getString(R.string.RegisterSucceed));
                            
                            break;
                        }
                    }
                }
            }
        };
    }
    
    /**
     * Starts the login screen before finishing this one, so the user always lands somewhere after
     * a failed automatic login.
     */
    private void toLoginActivity()
    {
        ActivityUtils.startLoginActivity(this);
        ActivityUtils.finishActivity(this);
    }
    
    private void getViewById()
    {
        // The title bar is a fragment declared in the layout under R.id.title; this cast assumes
        // both layouts declare it with that type.
        fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        fragment.setTitleText("\u7528\u6237\u6ce8\u518c");
        
        mScrollView = (ScrollView) findViewById(R.id.sv);
        
        userName = (EditText) findViewById(R.id.userName);
        password1 = (EditText) findViewById(R.id.password1);
        password2 = (EditText) findViewById(R.id.password2);
        email = (EditText) findViewById(R.id.email);
        
        cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        yesBtn = (TextView) findViewById(R.id.yesBtn);
        
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityUtils.finishActivity(RegisterActivity.this);
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener()
        {
            // 完成
            @Override
            public void onClick(View v)
            {
                register();
            }
        });
        // Passing the activity itself as the touch listener compiles only because the base class
        // implements View.OnTouchListener.
        mScrollView.setOnTouchListener(this);
    }
    
    /**
     * 注册用户名密码
     */
    private void register()
    {
        // Checks run in order and only the first failure shows a toast, so at most one message
        // appears per click. Lengths are counted on the untrimmed text, while registerThread trims
        // before sending. For example, the user name "abc" has length 3 and fails the 6–18 range
        // below, while "abcdef" passes.
        if (userName.getText().toString().length() == 0 || userName.getText().toString().length() == 0) // 有空
                                                                                                      // ，则返回错误提示
            CommUtils.showToast(this, getString(R.string.UserNameNotNull));
        else if (userName.getText().toString().length() < 6 || userName.getText().toString().length() > 18)
        { // 用户名长度不准确
            CommUtils.showToast(this, getString(R.string.LoginUserNameLen));
        }
        else if (password1.getText().toString().length() < 6 || password1.getText().toString().length() > 18)
        { // 密码1位数不准确
            CommUtils.showToast(this, getString(R.string.LoginPasswordLen));
        }
        else if (password2.getText().toString().length() < 6 || password2.getText().toString().length() > 18)
        { // 密码2位数不准确
            CommUtils.showToast(this, getString(R.string.LoginPasswordLen));
        }
        else if (email.getText().toString().length() < 6 || email.getText().toString().length() > 38)
        { // 邮箱长度不准确
            CommUtils.showToast(this, getString(R.string.LoginEMailLen));
        }
        else if (email.getText().toString().indexOf("@") < 0 || email.getText().toString().indexOf(".") < 0)
        { // 缺少@或.
            CommUtils.showToast(this, getString(R.string.EMailFormatError));
        }
        else if (!password1.getText().toString().equals(password2.getText().toString()))
        { // 两次输入密码不一致
            CommUtils.showToast(this,
                    "\u4e24\u6b21\u8f93\u5165\u5bc6\u7801\u4e0d\u540c\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
        }
        else
        {
            // The only path that starts a network request, reached only when every check above has
            // passed.
            registerThread();
        }
    }
    
    private void registerThread()
    {
        // Shown on the main thread before the worker starts; the -2 to 1 cases in handlerRegister
        // hide it.
        showWaitDialog("\u6b63\u5728\u6ce8\u518c...");
        new Thread()
        {
            public void run()
            {
                CommUtils.setThreadPriorityNormal();
                try
                {
                    String userNameStr = userName.getText().toString().trim();
                    String passwordStr = password1.getText().toString().trim();
                    String emailStr = email.getText().toString().trim();
                    // The name is saved to preferences before the request is sent, whatever the
                    // outcome.
                    PrefUtils.setPrefString(RegisterActivity.this, "userName", userNameStr);
                    // Builds the query from the common parameters for the name, plus pwd and eml.
                    // Spaces are removed from the password and email, and each value goes through
                    // ToEncoder before the whole string goes through GetEncryptPara. For example,
                    // "abc 123456" is sent as "abc123456", even though its length was checked with
                    // the space included.
                    String para1 = CommUtils.GetCommonParameter1(userNameStr) + "&pwd="
                            + CommUtils.ToEncoder(passwordStr.replace(" ", ""))
                            + "&eml="
                            + CommUtils.ToEncoder(emailStr.replace(" ", ""));
                    String para = CommUtils.GetEncryptPara(para1);
                    byte[] result = CommUtils.GetHttpURLData(GetConf.getInstance()
                            .getRegisterAddress(), GetConf.getInstance().getInterface(), para);
                    // A null or empty reply is reported as -2, and the return keeps new String
                    // from running on a null array.
                    if (result == null || result.length <= 0)
                    {
                        LogUtils.DebugLog("Register faild: " + result);
                        // 发送消息提示网络错误
                        Message msg = handlerRegister.obtainMessage();
                        msg.what = -2;
                        handlerRegister.sendMessage(msg);
                        return;
                    }
                    // The reply is decoded as UTF-8 and passed through ReplaceBlank before the
                    // exact string comparisons below.
                    String tmpdata = CommUtils.ReplaceBlank(new String(result, "utf-8"));
                    
                    Message message = handlerRegister.obtainMessage();
                    LogUtils.DebugLog("Register Success: " + tmpdata);
                    if (tmpdata.equals("DupUserName"))
                    {
                        message.what = -3;
                    }
                    else if (tmpdata.equals("Parameter_Error"))
                    {
                        message.what = -4;
                    }
                    else if (tmpdata.equals("Fail"))
                    {
                        message.what = -5;
                    }
                    else if (tmpdata.equals("RegSucToActiv"))
                    {
                        message.what = -6;
                    }
                    else if (tmpdata.equals("Success"))
                    {
                        message.what = 1;
                    }
                    else
                    {
                        message.what = -5;
                    }
                    handlerRegister.sendMessage(message);
                }
                catch (Exception io)
                {
                    // Any exception, such as an encoding or network error, gets the same -2 code
                    // as an empty reply.
                    LogUtils.PST(io);
                    handlerRegister.sendEmptyMessage(-2);
                }
            }
        }.start();
    }
    
    private void login()
    {
        // Swaps the registration wait dialog for one with the login text; handlerLogin hides it
        // when the result arrives.
        hideWaitDialog();
        showWaitDialog("\u6b63\u5728\u767b\u5f55...");
        new Thread()
        {
            public void run()
            {
                CommUtils.setThreadPriorityNormal();
                try
                {
                    String userNameStr = userName.getText().toString().trim();
                    String passwordStr = password1.getText().toString().trim();
                    PrefUtils.setPrefString(RegisterActivity.this, "userName", userNameStr);
                    
                    // The server host comes from AppServerUtils at call time and is resolved here.
                    // This can involve a DNS lookup, so it has to stay on the worker thread.
                    InetAddress serverAddr = InetAddress.getByName(AppServerUtils.getInstance()
                            .getServerIpFromServer());
                    
                    // Same parameter building as registration, but without the email.
                    String para1 = CommUtils.GetCommonParameter1(userNameStr) + "&pwd="
                            + CommUtils.ToEncoder(passwordStr.replace(" ", ""));
                    String para = CommUtils.GetEncryptPara(para1);
                    byte[] result = CommUtils
                            .GetHttpURLData(serverAddr.getHostAddress(), "userLogin.jsp", para);
                    
                    // obtainMessage starts what at 0, so a reply matching none of the strings
                    // below is posted as 0, which handlerLogin ignores except for hiding the
                    // dialog.
                    Message msg = handlerLogin.obtainMessage();
                    if (result == null || result.length <= 0)
                    { // 如果为空返回错误
                        msg.what = -2;
                    }
                    String tmpdata = CommUtils.ReplaceBlank(new String(result, "utf-8"));
                    LogUtils.d("@", "result" + tmpdata);
                    
                    if (tmpdata.equals("Fail"))
                    {
                        msg.what = -3;
                    }
                    else if (tmpdata.equals("Parameter_Error"))
                    {
                        msg.what = PARAMETER_ERROR;
                    }
                    else if (tmpdata.equals("NoActiv"))
                    {
                        msg.what = NOACTIV;
                    }
                    else if (tmpdata.equals("Success"))
                    {
                        msg.what = SUCCESS;
                    }
                    handlerLogin.sendMessage(msg);
                }
                catch (Exception io)
                {
                    LogUtils.PST(io);
                    // Every exception on this thread becomes -1, which handlerLogin reports and
                    // then sends the user to the login screen.
                    Message msg = handlerLogin.obtainMessage();
                    msg.what = -1;
                    handlerLogin.sendMessage(msg);
                }
            }
            
        }.start();
    }
    
}
