/*
 * Hosts the site in a WebView with a JavaScript bridge and keeps navigation inside it to site
 * URLs, sending other URLs to the system. Page calls arrive as event-bus WechatEvents in onEvent,
 * which starts the inherited login or share. When login completes, the user info is encoded and
 * appended as a param to the saved callback URL, which is loaded and then copied to the clipboard.
 * Back walks WebView history first, then needs a second press within three seconds to exit.
 */
package com.obrarex.jiqing.ui;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obrarex.jiqing.EventBusUtils;
import com.obrarex.jiqing.HashMapToJson;
import com.obrarex.jiqing.JavascriptController;
import com.obrarex.jiqing.R;
import com.obrarex.jiqing.WechatEvent;

import java.net.URLEncoder;
import java.util.HashMap;

/*
 *继承第三方登陆activit是为了让子类处理回调 onLoginComplete，在子类处理完后再加载web回调url
 *
 */
public class MainActivity extends ThirdPartyLoginActivity {
	private static final int REQUEST_CODE_SCAN = 1;

	private static final String WEB_URL = "https://app.example";

	//本站链接：回调url和WebView里打开的链接只能是本站的
	public static boolean isSiteUrl(String url) {
		return url.startsWith(WEB_URL + "/");
	}

	private WebView mWebView;
	private View mErrorView;
	private View mProgressBar;
	/**
	 * Header map sent with every site-page load this activity makes, so the server sees the client
	 * type.
	 */
	private HashMap<String, String> mHttpHeader = new HashMap<String, String>(){
		{
			put("clientType", "android");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		// Registration comes before the first page load because the bridge posts events that
		// onEvent receives; onDestroy unregisters.
		EventBusUtils.register(this);//Eventbus注册  onEvent
		
		mWebView = findViewById(R.id.webView);
		mErrorView = findViewById(R.id.error_layout);
		mProgressBar = findViewById(R.id.progressBar);
		
		initWebView();
		
		mWebView.loadUrl(WEB_URL, mHttpHeader);
	}
	
	@Override
	protected void onDestroy() {
		EventBusUtils.unregister(this);
		super.onDestroy();
	}

	private void initWebView(){
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		} else {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setAppCacheEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setBlockNetworkImage(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);


		
		// 设置可以访问文件
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Page script reaches this object as androidJs, and the navigation rules below keep
		// off-site pages out of this WebView.
		mWebView.addJavascriptInterface(new JavascriptController(this), "androidJs"); // 为js设置 android 接口

		// 为mWebView 设置WebChromeClient，一般用于页面上的控制
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		// 为 mWebView 设置WebViewClient，一般用于 拦截
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("asuka", " load url : " + url);
				// Both branches end by returning true, so the WebView never loads the URL itself;
				// site links are reloaded here with the header map.
				if(url.startsWith("tel:") || !isSiteUrl(url)){//电话和站外链接交给系统，不在带js接口的WebView里打开
					Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
					startActivity(intent);
				}else{
					view.loadUrl(url, mHttpHeader);
				}
				
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only main-frame failures show the error layout, and subresource errors leave it
				// hidden. onReload hides it again.
				if (request.isForMainFrame()) {
					mErrorView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void onReload(View view){
		mErrorView.setVisibility(View.GONE);
		mWebView.reload();
	}
	
	public void onBack(View view){
		mWebView.goBack();
	}
	
	/**
	 * 事件应答
	 * @param event
	 */
	public void onEvent(WechatEvent event){
		// Called by the event bus for each posted WechatEvent; any act other than login or share
		// is ignored.
		switch (event.act) {
		case WechatEvent.ACT_LOGIN:
			wechatLogin(); //微信登陆
			break;
		case WechatEvent.ACT_SHARE:
			share(event.share);
			break;
		default:
			break;
		}
	}

	//javascript 调用登陆接口时会传入一个回调url，登陆得到的用户信息以参数的形式附在这个url后面
	//回调的URL参数为param：回调url?param={...}
	// param是一个josn,需经过url编码后才能附在请求后面
	@Override
	protected void onLoginComplete(HashMap dictionary) {//dictionary 是微信登陆返回的用户信息
		//微信登陆成功
		SharedPreferences sharedPreferences = getSharedPreferences("App", Context.MODE_PRIVATE);
		// Reads the callback URL saved by JavascriptController.postMessage; if none was saved it
		// is empty, and the result is only the query.
		String url = sharedPreferences.getString("url", "");
		String param = HashMapToJson.hashMapToJson(dictionary);//HashMap转json得到业务参数
		try {
			// If encoding throws, the raw JSON stays in param.
			param = URLEncoder.encode(param, "UTF-8");		//android SDK自带的urlEncode
		} catch (Exception e) {
		}
		
		param =  param.replace("%27", "%22"); //单引号 %27 替换为双引号 %22
		url = url + "?param=" + param;//拼接url:回调url + ？ +param=+ 登陆参数
		
		Log.d("asuka", url);
		mWebView.loadUrl(url, mHttpHeader);
		
		//设置剪切板
		ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("text", url);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//url含用户信息，标为敏感内容
			PersistableBundle extras = new PersistableBundle();
			extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
			clip.getDescription().setExtras(extras);
		}
		// The full callback URL, including the user info, replaces the clipboard contents.
		clipboard.setPrimaryClip(clip);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to a successful scan request, and loads the "code" extra directly without
		// the header map.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
			String urlContent = data.getStringExtra("code");
			
			mWebView.loadUrl(urlContent);
		}
	}

	/**
	 * Set by a back press at the start of history and cleared 3000 ms later by a posted runnable;
	 * a press while it is set finishes the activity.
	 */
	private boolean mIsCanExit = false;
	private void onBackExit() {
		if(mIsCanExit){
			this.finish();
		}else{
			Toast.makeText(MainActivity.this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
			mIsCanExit = true;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mIsCanExit = false;
				}
			}, 3000);
		}
	}
	
	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed: it navigates WebView history when possible and otherwise
			// goes through the double-press exit.
			if(mWebView.canGoBack()) {
				mWebView.goBack();
			}
			else
				onBackExit();
			ret = true;
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
