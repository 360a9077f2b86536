/*
 * Account side panel. showState switches between the logged-out buttons and the logged-in ones and
 * sets the user name text. The fragment listens to UserManager from onCreateView until
 * onDestroyView. Each login change posts a redraw to the handler and, on login, requests the user
 * info; that reply comes back to the same handler and is copied into UserManager. All buttons
 * share one click listener that picks the action by view identity.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.LoginStateInterface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.UserInfoPage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.android.ui.AuthorizeActivity;

/**
 * 右侧帐号面板: 未登录时提供登录与注册; 登录后显示用户名, 打开个人资料、修改密码, 注销。
 * 登录后也可绑定新浪微博与QQ。随UserManager的登录状态变化, 登录后取用户信息供个人资料界面使用。
 */
public class RightFragment extends BaseFragment implements LoginStateInterface, View.OnClickListener
{
    private TextView userName;
    private View loginBtn;
    private View registerBtn;
    private View userDetailBtn;
    private View passwordBtn;
    private View logoutBtn;
    private View bindSinaBtn;
    private View bindQQBtn;
    
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Copies the fetched data only while still logged in and only when the list is
            // non-empty, so a reply after logout, or an empty reply, changes nothing.
            if (msg.what == UserInfoPage.MSG_WHAT_OK && UserManager.getInstance().isLogin()
                    && UserManager.getInstance().getmUserInfoPageData().size() > 0)
            {
                UserManager.getInstance().setUserInfoData(UserManager.getInstance().getmUserInfoPageData());
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_right, container, false);
        userName = (TextView) view.findViewById(R.id.right_user_name);
        loginBtn = view.findViewById(R.id.right_login);
        registerBtn = view.findViewById(R.id.right_register);
        userDetailBtn = view.findViewById(R.id.right_user_detail);
        passwordBtn = view.findViewById(R.id.right_password);
        logoutBtn = view.findViewById(R.id.right_logout);
        bindSinaBtn = view.findViewById(R.id.right_bind_sina);
        bindQQBtn = view.findViewById(R.id.right_bind_qq);
        // Every button uses this fragment as its listener; onClick matches the views by identity.
        for (View v : new View[] { loginBtn, registerBtn, userDetailBtn, passwordBtn, logoutBtn, bindSinaBtn, bindQQBtn })
        {
            v.setOnClickListener(this);
        }
        UserManager.getInstance().attach(this);
        showState(UserManager.getInstance().isLogin());
        return view;
    }
    
    @Override
    public void onDestroyView()
    {
        UserManager.getInstance().detach(this);
        super.onDestroyView();
    }
    
    @Override
    public void update(boolean isLogin)
    {
        // 调用者在setLogin之后才设置是否第三方登录: 等它做完再显示
        handler.post(new Runnable()
        {
            public void run()
            {
                // Reads the login state again instead of using the parameter, because it may have
                // changed by the time this runs.
                showState(UserManager.getInstance().isLogin());
            }
        });
        if (isLogin)
        {
            UserManager.getInstance().getUserInfo(handler, null);
        }
    }
    
    private void showState(boolean isLogin)
    {
        userName.setText(isLogin ? UserManager.getInstance().getUserName() : getString(R.string.right_not_login));
        int in = isLogin ? View.VISIBLE : View.GONE;
        int out = isLogin ? View.GONE : View.VISIBLE;
        loginBtn.setVisibility(out);
        registerBtn.setVisibility(out);
        userDetailBtn.setVisibility(in);
        // Hidden for third-party logins; the password change is offered only for the app's own
        // accounts.
        passwordBtn.setVisibility(isLogin && !UserManager.getInstance().isMyLoginByThird() ? View.VISIBLE : View.GONE);
        logoutBtn.setVisibility(in);
        bindSinaBtn.setVisibility(in);
        bindQQBtn.setVisibility(in);
    }
    
    @Override
    public void onClick(View v)
    {
        if (v == loginBtn)
        {
            ActivityUtils.startLoginActivity(getActivity());
        }
        else if (v == registerBtn)
        {
            ActivityUtils.startActivity(getActivity(), RegisterActivity.class);
        }
        else if (v == userDetailBtn)
        {
            ActivityUtils.startActivity(getActivity(), UserDetailActivity.class);
        }
        else if (v == passwordBtn)
        {
            ActivityUtils.startActivity(getActivity(), ResetPasswordActivity.class);
        }
        else if (v == bindSinaBtn)
        {
            ActivityUtils.startActivity(getActivity(), AuthorizeActivity.class);
        }
        else if (v == bindQQBtn)
        {
            ActivityUtils.startActivity(getActivity(), QQBind.class);
        }
        else
        {
            // Among the registered views, only logoutBtn reaches this branch.
            UserManager.getInstance().userCancel();
        }
    }
}
