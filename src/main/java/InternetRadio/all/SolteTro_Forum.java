/*
 * Shows a forum web page from intent extras in a plain WebView, falling back to the bundled 404
 * asset when the address extra is missing or empty. When the user is not logged in, a toast warns
 * on start. The prev/next buttons keep their layout visibility and move through history only when
 * a move is possible. The hardware Back key walks the WebView history and finishes the activity
 * only at its start. The WebViewClient is attached in RunLoadWebView, and on load errors it shows
 * the single 404 asset.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

public class SolteTro_Forum extends BaseSecondFragmentActivity {
	WebView ActionwebView;
	SolteTro_Forum pList = this;
	private SecondActivityTitleFragment fragment;
	Button prevButton, nextButton;
	private String actionPageURL = "";
	private String title = "";
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_action_main);
		actionPageURL = getIntent().getStringExtra("internetradio.all.action_page");
		title = getIntent().getStringExtra("internetradio.all.action_title");
		// Guards against a missing or empty extra, so loadUrl always gets a loadable address.
		if(actionPageURL == null || actionPageURL.equals("")){
			actionPageURL = "file:///android_asset/404.html";
		}
		initWebView();
		initTitle();
		RunLoadWebView(); //加载webview
		ListenerButton();
		// This only informs the user; the page still loads, and nothing here blocks the forum when
		// logged out.
		if(!UserManager.getInstance().isLogin()){
			CommUtils.showToast(this, "您还没有登录,登录后可发帖、回复。");
		}
	}
	
    public void initTitle()
    {
    	fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
    	fragment.setTitleText(title);
    	fragment.setImageButtonResource(R.drawable.collection_flush_1);
    	fragment.setCommentBtnListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ActionwebView.reload();
			}
    	});
    	// Unlike the title setup above, the visibility of these buttons is never changed in this
    	// class.
    	prevButton = (Button)findViewById(R.id.ButtonPrev);
        nextButton = (Button)findViewById(R.id.ButtonNext);
    }
    
	private void ListenerButton() {
		View.OnTouchListener listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId())
				{
				case R.id.BtnBack:
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						CommUtils.setViewBackgroundResource(v, R.drawable.playbutton_ground);
					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						CommUtils.setViewBackgroundResource(v, R.drawable.background);
					}
					return false;
				}
				return false;
			}
		};
		
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When no history entry exists, the click does nothing, with no toast.
				if(ActionwebView.canGoBack()){
					ActionwebView.goBack();
				}
			}});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(ActionwebView.canGoForward()){
					ActionwebView.goForward();
				}
			}});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		ActionwebView = (WebView) findViewById(R.id.webview);
		ActionwebView.getSettings().setJavaScriptEnabled(true);// 设置WebView属性,能够执行Javascript脚本
		ActionwebView.setHorizontalScrollBarEnabled(true);ActionwebView.setVerticalScrollBarEnabled(true);
		ActionwebView.setScrollBarStyle(0);
		ActionwebView.setBackgroundColor(Color.TRANSPARENT);
		ActionwebView.setDownloadListener(new MyWebViewDownLoadListener());
		ActionwebView.setOnTouchListener(this);
		
	}

	// 加载WEB;
	public void RunLoadWebView() {
		if (ActionwebView != null) {
			ActionwebView.loadUrl(actionPageURL);
			// Attached only here, right after loadUrl, and every later navigation, reload and
			// history move goes through this client.
			ActionwebView.setWebViewClient(new MyWebViewClient());
		}
		LogUtils.DebugLog("SolteTro_Action url: " + actionPageURL);
	}

	/**
	 * Same query building as for the discuss page: the current play id and fixed parameters are
	 * encrypted and appended to the discuss address, and any exception gives null.
	 */
	private String getUrl() {
		GeneralBaseData data = PlayManager.getInstance().getCurPlayData();
		String id = data.id;
		String para;
		try {
			para = CommUtils.GetCommonParameter() + "&chi="+ CommUtils.ToEncoder(id)
					+ "&kwd="+ CommUtils.ToEncoder("")
					+ "&plt="+ CommUtils.ToEncoder("android")
					+ "&log="+ CommUtils.ToEncoder("1");// 常用参数
			para = CommUtils.GetEncryptPara(para);
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
		String url = GetConf.getInstance().getDiscussAddress() + "?" + para;
		LogUtils.DebugLog("soltetro discuss url:" + url);
		return  url;
	}

	/**
	 * Clears the back/forward list and the cache including disk files, which also makes the Back
	 * key below finish the activity next time.
	 */
	public void ClearHistory() {
		if (ActionwebView != null) {
			LogUtils.d("*", "清除缓存");
			ActionwebView.clearHistory();
			ActionwebView.clearCache(true);
		}
	}
	
	/**
	 * Hands each download URL to another app through ACTION_VIEW instead of fetching it in the
	 * WebView.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
    @Override  
    public boolean onDown(MotionEvent e) {
    	return super.onDown(e);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through page history and finishes only when there is none; returning
        // true stops the base class from handling Back as well.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { 
        	if(ActionwebView.canGoBack()){
        		ActionwebView.goBack();
        	}else{
        		this.finish();
        	}
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	final class MyWebViewClient extends WebViewClient{
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.DebugLog("shouldOverrideUrlLoading:" + url);
			view.loadUrl(url);
			return true;
		 }
		 
		 @Override
	     public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 LogUtils.DebugLog("onPageStarted:" + url);
			 super.onPageStarted(view, url, favicon);
	     }

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtils.DebugLog("onPageFinished:" + url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// One fixed error page, whatever the screen orientation.
			ActionwebView.loadUrl("file:///android_asset/404.html");
		}
	 }
	
}
