/*
 * Shows a WebView dialog that runs a token-in-fragment OAuth flow against the app server's QQ
 * authorize endpoint and hands the result to a QQLoginListener. onCreate builds the authorize URL
 * with response_type=token and the redirect URI, then loads it. MyWebViewClient checks navigations
 * with isRedirectUrl, and on a match handleRedirectUrl reads query and fragment parameters through
 * parseUrl and decodeUrl. The back key and the back button only dismiss the dialog.
 */
package InternetRadio.all;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.NetUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * QQLoginDialog,仅仅用来登录获取授权后的access_token openid
 */
public class QQLoginDialog extends Dialog {

	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private final String SCOPE = "get_simple_userinfo,get_info,add_weibo,add_t del_t,add_pic_t,get_repost_list,get_other_info get_fanslistget_idollist,add_idol,del_idol,add_share,check_page_fans";
	/**
	 * Built once, when the dialog object is constructed, from the server address and port that
	 * NetUtils returns.
	 */
	private String getTokenUrl = "http://" + NetUtils.GetServerIPSync() + ":" + NetUtils.getServerPort() + "/qq/oauth2.0/m_authorize";
	private QQLoginListener listener;
	private WebView webView;
	private String redirect_uri = "http://www.radioapp.example";

	public QQLoginDialog(Context context, QQLoginListener listener) {
		super(context, R.style.ContentOverlay);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qq_login);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		webView = (WebView) findViewById(R.id.webView);
		backListener();

		webView.setWebViewClient(new MyWebViewClient());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 支持js
		// Scope and redirect URI are appended without URL encoding.
		String url = getTokenUrl + "?response_type=token&client_id=" + APP_ID + "&scope=" + SCOPE + "&redirect_uri="
				+ this.redirect_uri + "&display=mobile";
		webView.loadUrl(url);
	}
	/**
	 * 返回监听
	 */
	private void backListener(){
		View.OnTouchListener listener = new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the touch still reaches the click listener, which dismisses the
				// dialog.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
				}
				return false;
			}
		};
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnTouchListener(listener);

		backBtn.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}});
	}
	/**
	 * 判断回调地址
	 * 
	 * @param url
	 */
	private void handleRedirectUrl(String url) {
		// The token comes in the fragment after '#'. The dialog completes and closes only when both
		// access_token and openid are found; otherwise it stays open.
		Bundle values = parseUrl(url);
		String access_token = values.getString("access_token");
		String openid = values.getString("openid");
		if (access_token != null && openid != null) {
			listener.onComplete(values);
			dismiss();
			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isRedirectUrl(String url) {
		try {
			URL target = new URL(url);
			URL expected = new URL(redirect_uri);
			int targetPort = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
			int expectedPort = expected.getPort() == -1 ? expected.getDefaultPort() : expected.getPort();
			return expected.getProtocol().equalsIgnoreCase(target.getProtocol())
					&& expected.getHost().equalsIgnoreCase(target.getHost())
					&& targetPort == expectedPort
					&& target.getPath().startsWith(expected.getPath());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	public Bundle parseUrl(String url) {
		// Rewrites the weiboconnect scheme to http so java.net.URL can parse such URLs.
		url = url.replace("weiboconnect", "http");
		try {
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			// Fragment parameters are added after query parameters and replace any with the same
			// key.
			b.putAll(decodeUrl(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			// An unparsable URL yields an empty bundle, so handleRedirectUrl finds no token and
			// the dialog stays open.
			return new Bundle();
		}
	}

	/**
	 * Parse a URL query and fragment parameters into a key-value bundle.
	 * 
	 * @param s
	 * @return
	 */
	public Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				// Pairs without a value are skipped ("a=" splits to one element), and "a=b=c"
				// keeps only "b".
				String v[] = parameter.split("=");
				if (v.length > 1)
					params.putString(URLDecoder.decode(v[0]), URLDecoder.decode(v[1]));
			}
		}
		return params;
	}

	final class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returns true: matching URLs are consumed, and any other URL is loaded into
			// the same view.
			if (isRedirectUrl(url)) {
				handleRedirectUrl(url);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Checked here too because shouldOverrideUrlLoading is not called for every load, such
			// as the one started by loadUrl.
			if (isRedirectUrl(url)) {
				handleRedirectUrl(url);
				return;
			}
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

}
