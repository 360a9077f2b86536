/*
 * Logs the user in against the application server. login checks that both fields are non-empty and
 * shows a wait dialog. It then resolves the host and sends the request on a background thread,
 * reduces the reply to a status code and posts it to handler. The handler runs on the main thread
 * and hides the dialog. On success it stores the credentials, sets a one-entry user info list and
 * marks UserManager as logged in before closing the screen. The register button replaces this
 * screen with the registration screen.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * 用户登录: 向应用服务器的userLogin.jsp提交用户名与密码, 成功后设置UserManager的登录状态
 */
public class LoginActivity extends BaseSecondFragmentActivity
{
    private EditText userName;
    private EditText password;
    /**
     * Assigned at the end of onCreate; login only runs from a click after that, so the worker
     * thread always finds it set.
     */
    private Handler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title)).setTitleText("用户登录");
        userName = (EditText) findViewById(R.id.userName);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                login();
            }
        });
        findViewById(R.id.registerBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityUtils.startActivity(LoginActivity.this, RegisterActivity.class);
                // Finishes this screen so backing out of registration does not return here.
                ActivityUtils.finishActivity(LoginActivity.this);
            }
        });
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // The worker may reply after the user has left the screen; in that case the
                // message is ignored.
                if (isFinishing())
                {
                    return;
                }
                hideWaitDialog();
                // Status codes: 1 means success and -3 means rejected credentials. Anything else,
                // including the default -2 for exceptions or unrecognised replies, shows the
                // generic failure.
                if (msg.what == 1)
                {
                    String name = userName.getText().toString().trim();
                    CommUtils.WriteRegisterINFO(name, password.getText().toString().trim(), "0", "0", "0");
                    ArrayList<UserInfoData> userInfoData = new ArrayList<UserInfoData>();
                    UserInfoData data = new UserInfoData();
                    data.register_name = name;
                    userInfoData.add(data);
                    // Only register_name is filled in on this entry.
                    UserManager.getInstance().setUserInfoData(userInfoData);
                    UserManager.getInstance().setLogin(true);
                    CommUtils.showToast(LoginActivity.this, getString(R.string.LoginSucceed));
                    ActivityUtils.finishActivity(LoginActivity.this);
                }
                else if (msg.what == -3)
                {
                    CommUtils.showToast(LoginActivity.this, "用户名或密码错误");
                }
                else
                {
                    CommUtils.showToast(LoginActivity.this, getString(R.string.LoginFaild));
                }
            }
        };
    }
    
    private void login()
    {
        final String name = userName.getText().toString().trim();
        final String pwd = password.getText().toString().trim();
        // An empty user name is reported first; the password message appears only when a name is
        // present.
        if (name.length() == 0 || pwd.length() == 0)
        {
            CommUtils.showToast(this, getString(name.length() == 0 ? R.string.UserNameNotNull : R.string.PasswordNotNull));
            return;
        }
        showWaitDialog("正在登录...");
        new Thread()
        {
            public void run()
            {
                // Stays -2 when any step throws, or when the reply is neither exact word, so the
                // handler shows the generic failure.
                int what = -2;
                try
                {
                    // Resolves the server name to a numeric address first; if the lookup fails it
                    // throws into the catch below.
                    String host = InetAddress.getByName(AppServerUtils.getInstance().getServerIpFromServer())
                            .getHostAddress();
                    // Inner spaces are removed from the password before encoding; leading and
                    // trailing spaces were already trimmed.
                    String para = CommUtils.GetEncryptPara(CommUtils.GetCommonParameter1(name) + "&pwd="
                            + CommUtils.ToEncoder(pwd.replace(" ", "")));
                    byte[] result = CommUtils.GetHttpURLData(host, "userLogin.jsp", para);
                    // A null reply becomes an empty string, which matches neither status word.
                    String tmpdata = result == null ? "" : CommUtils.ReplaceBlank(new String(result, "utf-8"));
                    if (tmpdata.equals("Success"))
                    {
                        what = 1;
                    }
                    else if (tmpdata.equals("Fail"))
                    {
                        what = -3;
                    }
                }
                catch (Exception e)
                {
                    LogUtils.PST(e);
                }
                // Sent on every path, including after an exception, so the wait dialog is always
                // dismissed.
                handler.sendEmptyMessage(what);
            }
        }.start();
    }
}
