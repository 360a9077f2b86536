/*
 * Shows a web page named by the launching intent and reads results back from it. onCreate takes
 * the URL from the intent extra, sets up the WebView with script enabled and a "handler" bridge,
 * finds the title and buttons, then loads the page. After every page finishes, MyWebViewClient
 * runs script that passes the body's HTML to Handler.show. Handler.show parses that HTML as JSON
 * and, depending on which fields are present, updates and saves the bean held by FreeFlowManager.
 * The prev and next buttons step through the WebView history, load errors swap in a bundled 404
 * page, and downloads are handed to other apps.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.SecondActivityTitleFragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.soltetro.FreeFlow.FreeFlowManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Unicon_Web extends BaseSecondFragmentActivity
{
	Unicon_Web pList = this;
	
	/**
	 * Assigned in initWebView and used by the buttons, the bridge and the client, so every later
	 * step relies on initWebView having run first.
	 */
	ProgressWebView ActionwebView;

	/**
	 * The first page to open, read from the intent extra in onCreate and loaded by RunLoadWebView.
	 */
	private String actionPageURL = "";
	
	private String title = "";

	private SecondActivityTitleFragment fragment;
	
	Button prevButton,nextButton;
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unicom_web);
		
		// Read before RunLoadWebView runs, because that method loads whatever this field holds.
		actionPageURL = getIntent().getStringExtra(
				"internetradio.all.action_page");
		
		initWebView();
		
		// Must run before ListenerButton, which attaches click listeners to the buttons found
		// here.
		initTitle();

		RunLoadWebView();
		
		ListenerButton();

	}
	
	public void initTitle()
	{
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		fragment.setTitleText("联通免流量");
		
		prevButton = (Button) findViewById(R.id.ButtonPrev);
		nextButton = (Button) findViewById(R.id.ButtonNext);
	}
	
	private void ListenerButton() {
		new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.BtnBack:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						CommUtils.setViewBackgroundResource(v,
								R.drawable.playbutton_ground);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						CommUtils.setViewBackgroundResource(v,
								R.drawable.background);
					}
					break;

				}
				return false;
			}
		};
		
    	// Back and forward only move when the WebView history allows it, so a tap at either end of
    	// the history does nothing.
    	prevButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(ActionwebView.canGoBack())
				{
					ActionwebView.goBack();
				}
			}
		});
    	
    	nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(ActionwebView.canGoForward())
				{
					ActionwebView.goForward();
				}
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		ActionwebView = (ProgressWebView) findViewById(R.id.webview);
		ActionwebView.getSettings().setJavaScriptEnabled(true);
        ActionwebView.setHorizontalScrollBarEnabled(false);
        ActionwebView.setVerticalScrollBarEnabled(false);
        
        // Makes Handler visible to page script as window.handler; onPageFinished calls its show
        // method through this name.
        ActionwebView.addJavascriptInterface(new Unicon_Web.Handler(), "handler");
        
        ActionwebView.setBackgroundColor(0);
        // Pages are never taken from the cache, so every load asks the server again.
        ActionwebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        ActionwebView.setDownloadListener(new MyWebViewDownLoadListener());
        ActionwebView.setOnTouchListener(this);
   }


	public void RunLoadWebView() {
		if (ActionwebView != null) {
			// Clearing the history and cache first means the back button cannot reach pages from
			// an earlier load.
			ClearHistory();
			ActionwebView.loadUrl(actionPageURL);
			ActionwebView.setWebViewClient(new MyWebViewClient());
		}

		LogUtils.DebugLog("SolteTro_Action url: " + actionPageURL);
	}

	public void ClearHistory() {
		if (ActionwebView != null) {
			ActionwebView.clearHistory();
			ActionwebView.clearCache(true);
		}
	}
	
	class Handler
	{
		@JavascriptInterface
		public void show(String data)
		{
			// Null or empty input does nothing. Input that is not JSON, such as an ordinary HTML
			// page, throws JSONException, which is caught and printed, so most pages change
			// nothing.
			if(data != null && !data.equals(""))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(data);
					String usermob = JsonUtils.getString(jsonObject, "usermob");
					String flowwarn = JsonUtils.getString(jsonObject, "flowwarn");
					String pay = JsonUtils.getString(jsonObject, "pay");
					
					String key = JsonUtils.getString(jsonObject, "key");
					
					// The branches are tested in order, so at most one applies: usermob with
					// flowwarn wins over usermob with key, and pay is checked only when neither
					// pair is complete. For example, {"usermob":"a","key":"b"} takes the second
					// branch, sets isOrder to true and shows a dialog. TextUtils.isEmpty treats
					// null and empty alike.
					if(!TextUtils.isEmpty(usermob) && !TextUtils.isEmpty(flowwarn))
					{
						FreeFlowManager.getInstance().mFreeFlowBean.usermob = usermob;
						FreeFlowManager.getInstance().mFreeFlowBean.flowwarn = flowwarn;
						
						// The bean is saved before the next page loads. When that page finishes,
						// its body comes back through show again.
						FreeFlowManager.getInstance().saveOrder();
						
						ActionwebView.loadUrl(FreeFlowManager.getInstance().getOrderUrl());
						
					}
					else if(!TextUtils.isEmpty(usermob) && !TextUtils.isEmpty(key))
					{
						FreeFlowManager.getInstance().mFreeFlowBean.usermob = usermob;
						FreeFlowManager.getInstance().mFreeFlowBean.key = key;
						FreeFlowManager.getInstance().mFreeFlowBean.isOrder = true;
						
						FreeFlowManager.getInstance().saveOrder();
						
						new AlertDialog.Builder(Unicon_Web.this)
						.setTitle("提示")
						.setMessage("联通免流量订购成功!")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {


							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Confirming the dialog closes this activity.
								finish();
							}
						}).show();
					}
					else if(!TextUtils.isEmpty(pay) && pay.equals("3"))
					{
						// Clears only the key and the order flag; usermob keeps its stored value.
						FreeFlowManager.getInstance().mFreeFlowBean.key = "";
						FreeFlowManager.getInstance().mFreeFlowBean.isOrder = false;
						
						FreeFlowManager.getInstance().saveOrder();
						
						new AlertDialog.Builder(Unicon_Web.this)
						.setTitle("提示")
						.setMessage("联通免流量退订成功!")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {


							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						}).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	

	final class MyWebViewClient extends WebViewClient {
		// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.DebugLog("shouldOverrideUrlLoading:" + url);
			// 如果不需要其他对点击链接事件的处理返回true，否则返回false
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
			// Runs after every page, including pages that show itself loads, and hands the whole
			// body HTML to the bridge. This is the only way server results reach Handler.
			view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
			super.onPageFinished(view, url);
			LogUtils.DebugLog("onPageFinished:" + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the failed page with a bundled error page: false from getScreenOrientation
			// picks 404_l.html, and true picks 404.html.
			if(!SolteTroApplication.getScreenOrientation())
			{
				ActionwebView.loadUrl("file:///android_asset/404_l.html");
			}
			else
			{
				ActionwebView.loadUrl("file:///android_asset/404.html");
			}
			
		}
		
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener
	{

	    @Override
	    public void onDownloadStart(String url, String userAgent,
	            String contentDisposition, String mimetype, long contentLength)
	    {
	        // The download URL goes to whichever app handles ACTION_VIEW for it; this activity
	        // saves nothing itself.
	        Uri uri = Uri.parse(url);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);
	    }
	}

}
