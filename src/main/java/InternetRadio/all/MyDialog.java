/*
 * A login chooser dialog: each of its three rows starts one login route and then dismisses the
 * dialog. The QQLoginUtil and LoginSina rows cast the stored context to BaseFragmentActivity, so
 * the dialog must be built with such an activity for those rows to work. The third row needs only
 * a Context to open the login screen through ActivityUtils.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.soltetro.utils.ActivityUtils;

import com.weibo.android.ui.LoginSina;

public class MyDialog extends Dialog {


    public MyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Kept from the constructor because the click handlers run later and need it for login.
     */
    Context context;
    private RelativeLayout qqWeiBoLogin;
    private RelativeLayout woLogin;
    private RelativeLayout radioLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        qqWeiBoLogin = (RelativeLayout) findViewById(R.id.qqWeiBoLogin);
        woLogin = (RelativeLayout) findViewById(R.id.woLogin);
        radioLogin = (RelativeLayout) findViewById(R.id.radioLogin);

        qqWeiBoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQLoginUtil qqLoginUtil = new QQLoginUtil();
                qqLoginUtil.Login((BaseFragmentActivity) context);
                dismiss();
            }
        });

        woLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginSina loginSina = new LoginSina();
                loginSina.Login((BaseFragmentActivity) context);
                dismiss();
            }
        });

        radioLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            /**
             与我们广播账号登录
             */
            public void onClick(View v) {
                ActivityUtils.startLoginActivity(context);
                dismiss();
            }
        });


    }
}
