/*
 * Robolectric tests that drive MainActivity by calling its WebView client and its "androidJs"
 * bridge directly, as the WebView would, and then check loads, views, intents, toasts and the
 * clipboard. start builds a fresh activity for each test, and stop tears it down and resets the
 * static sign-in state of the Platform stub. Tests that go through the bridge idle the main looper
 * before asserting, so their results are checked only after the queued main-thread work has run.
 */
package com.obrarex.jiqing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrarex.jiqing.HashMapToJson;
import com.obrarex.jiqing.JavascriptController;
import com.obrarex.jiqing.R;

import cn.sharesdk.framework.Platform;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The URL the activity loads at startup; assertLoaded(HOME) later in a test shows that nothing
	 * else has been loaded since.
	 */
	private static final String HOME = "https://app.example";
	/**
	 * A bridge message that asks for wechatLogin with a callback under HOME;
	 * messagesThatAreNotJson... shows that a callback on another host is ignored.
	 */
	private static final String LOGIN = "{\"functionName\":\"wechatLogin\",\"url\":\"https://app.example/cb\"}";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private ShadowWebView web;
	private WebViewClient client;
	private JavascriptController bridge;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webView);
		web = shadowOf(webView);
		client = web.getWebViewClient();
		// The object the activity registered under the name "androidJs"; the cast requires it to
		// be a JavascriptController.
		bridge = (JavascriptController) web.getJavascriptInterface("androidJs");
	}

	@After
	public void stop() {
		// Platform.user and Platform.cancel are static and outlive the activity, so they are
		// cleared here; otherwise one test's signed-in user or cancel would answer the next test's
		// sign-in.
		controller.pause().stop().destroy();
		Platform.user = null;
		Platform.cancel = false;
	}

	/**
	 * Checks the header as well as the URL, so every load checked this way must have been made
	 * with clientType=android.
	 */
	private void assertLoaded(String url) {
		assertEquals(url, web.getLastLoadedUrl());
		assertEquals("android", web.getLastAdditionalHttpHeaders().get("clientType"));
	}

	/**
	 * onKeyDown must return true for the back key on every press, including the press that
	 * finishes the activity.
	 */
	private void pressBack() {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	/**
	 * After this, the Platform stub answers showUser through onComplete with a copy of the profile
	 * {nickname: Ann}.
	 */
	private void signIn() {
		Platform.user = new HashMap<String, Object>();
		Platform.user.put("nickname", "Ann");
	}

	@Test
	public void opensWebAppAndShowsProgressWhileLoading() {
		// The progress bar starts hidden and is expected to be visible only between onPageStarted
		// and onPageFinished.
		assertLoaded(HOME);
		View progress = activity.findViewById(R.id.progressBar);
		assertEquals(View.GONE, progress.getVisibility());
		client.onPageStarted(webView, HOME, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(webView, HOME);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void telAndOutsideLinksLeaveOwnLinksLoadInWebView() {
		// A tel: link is consumed, and the activity starts an ACTION_VIEW intent for it instead of
		// loading it.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals(Uri.parse("tel:10086"), dial.getData());
		assertLoaded(HOME);
		// A link under HOME is also consumed, but the activity loads it in its own WebView with
		// the header, so the override returns true for all three kinds of link.
		assertTrue(client.shouldOverrideUrlLoading(webView, HOME + "/news"));
		assertLoaded(HOME + "/news");
		// A link to another host is opened through an ACTION_VIEW intent, and the WebView stays on
		// /news.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/"));
		assertEquals(Uri.parse("https://other.example/"), shadowOf(activity).getNextStartedActivity().getData());
		assertLoaded(HOME + "/news");
	}

	/**
	 * A dynamic proxy in which every boolean method, such as isForMainFrame, returns mainFrame and
	 * every other method returns Uri HOME. Only boolean methods and getUrl therefore give usable
	 * answers.
	 */
	private WebResourceRequest request(boolean mainFrame) {
		return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? mainFrame : Uri.parse(HOME));
	}

	@Test
	public void pageLoadErrorShowsErrorViewAndReloadHidesIt() {
		View error = activity.findViewById(R.id.error_layout);
		// A subframe error leaves the error view hidden; passing a null error shows that the error
		// object is not read in that case.
		client.onReceivedError(webView, request(false), null);
		assertEquals(View.GONE, error.getVisibility());
		// A main-frame error shows the error layout. The reload button then hides it and calls
		// reload exactly once.
		client.onReceivedError(webView, request(true), new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "offline"; }
		});
		assertEquals(View.VISIBLE, error.getVisibility());
		activity.findViewById(R.id.reload).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(1, web.getReloadInvocations());
	}

	@Test
	public void backGoesBackInHistoryThenSecondBackKeyExits() {
		// Three history entries allow two steps back: the back button goes from /about to /news,
		// and the first back key goes from /news to HOME. With no history left, the next key only
		// shows the "press again to exit" toast, and the key after that finishes the activity.
		for (String page : new String[] {HOME, HOME + "/news", HOME + "/about"}) {
			web.pushEntryToHistory(page);
		}
		activity.findViewById(R.id.back).performClick();
		assertEquals(1, web.getGoBackInvocations());
		pressBack();
		assertEquals(2, web.getGoBackInvocations());
		pressBack();
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstBackKeyIsForgottenAfterThreeSeconds() {
		// With no history, the first press shows the toast. After three seconds of looper time,
		// the second press counts as a first press again and does not finish the activity.
		pressBack();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		pressBack();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pageLoginLoadsCallbackWithProfileAndCopiesIt() {
		signIn();
		bridge.postMessage(LOGIN);
		shadowOf(Looper.getMainLooper()).idle();
		// The expected URL is the message's callback url plus "?param=" plus the profile as
		// URL-encoded JSON: {"nickname":"Ann"} becomes %7B%22nickname%22%3A%22Ann%22%7D.
		String url = HOME + "/cb?param=%7B%22nickname%22%3A%22Ann%22%7D";
		assertLoaded(url);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// The same URL is copied to the clipboard, and the clip is marked with EXTRA_IS_SENSITIVE.
		assertTrue(clipboard.getPrimaryClip().getDescription().getExtras().getBoolean(ClipDescription.EXTRA_IS_SENSITIVE));
	}

	@Test
	public void loginErrorAndCancelToastAndWechatLoginUsesKeptUrl() {
		// With no user and no cancel, the stub answers onError, and the activity shows a toast
		// asking for the latest WeChat client.
		bridge.postMessage(LOGIN);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请确认手机已经安装最新版本微信客户端", ShadowToast.getTextOfLatestToast());
		Platform.cancel = true;
		// wechatLogin takes no url, so the callback for the cancelled login and for the later
		// successful one comes from the earlier LOGIN message. A cancel shows a "login cancelled"
		// toast and loads nothing.
		bridge.wechatLogin();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
		assertLoaded(HOME);
		Platform.cancel = false;
		signIn();
		bridge.wechatLogin();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.getLastLoadedUrl().startsWith(HOME + "/cb?param="));
	}

	@Test
	public void messagesThatAreNotJsonOrNameAnotherFunctionDoNothing() {
		signIn();
		// A message that is not JSON, a message that names another function, and a callback on
		// another host are all ignored. Nothing is loaded, and no "url" is saved in the "App"
		// preferences.
		bridge.postMessage("wechatLogin");
		bridge.postMessage("{\"functionName\":\"wechatShare\",\"url\":\"https://app.example/cb\"}");
		bridge.postMessage("{\"functionName\":\"wechatLogin\",\"url\":\"https://other.example/cb\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertLoaded(HOME);
		assertNull(activity.getSharedPreferences("App", Context.MODE_PRIVATE).getString("url", null));
	}

	@Test
	public void pageShareOpensShareSheetWithImageOnlyWhenGiven() {
		// An empty image url must produce no image line: the text is just text, a newline and the
		// page url. The chooser's title is app_name.
		bridge.wechatShare("Title", "Text", HOME + "/a", "");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.app_name), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text\n" + HOME + "/a", send.getStringExtra(Intent.EXTRA_TEXT));
		// When an image url is given, it is added as a third line.
		bridge.wechatShare("Title", "Text", HOME + "/a", HOME + "/a.png");
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Text\n" + HOME + "/a\n" + HOME + "/a.png", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void scanResultLoadsCodeOnlyWhenOkForScan() {
		Intent result = new Intent().putExtra("code", HOME + "/scan");
		// A result with the wrong request code (2) and a cancelled result with request code 1 are
		// both ignored. Only request 1 with RESULT_OK loads the "code" extra. These checks use
		// getLastLoadedUrl, so the header is not checked here.
		activity.onActivityResult(2, Activity.RESULT_OK, result);
		activity.onActivityResult(1, Activity.RESULT_CANCELED, result);
		assertEquals(HOME, web.getLastLoadedUrl());
		activity.onActivityResult(1, Activity.RESULT_OK, result);
		assertEquals(HOME + "/scan", web.getLastLoadedUrl());
	}

	@Test
	public void menuItemClicksReachListenerIfAny() {
		MenuView menu = new MenuView(activity);
		// A click made before any listener is set must not throw. After the listener is set, each
		// item calls its own method, in click order.
		menu.findViewById(R.id.item_scan).performClick();
		List<String> clicks = new ArrayList<String>();
		menu.setOnMenuItemClickListener(new MenuView.OnMenuItemClickListener() {
			public void onScanClick(View v) { clicks.add("scan"); }
			public void onCallClick(View v) { clicks.add("call"); }
			public void onFeedbackClick(View v) { clicks.add("feedback"); }
		});
		for (int id : new int[] {R.id.item_scan, R.id.item_call, R.id.item_feedback}) {
			menu.findViewById(id).performClick();
		}
		assertEquals(Arrays.asList("scan", "call", "feedback"), clicks);
	}

	@Test
	public void hashMapToJsonQuotesKeysAndValues() {
		assertEquals("{}", HashMapToJson.hashMapToJson(new HashMap()));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("a", "1");
		map.put("b", "2");
		// The order is HashMap's iteration order: "a" and "b" hash to 97 and 98, which fall in
		// buckets 1 and 2 of the default 16-slot table, so a comes before b.
		assertEquals("{'a':'1','b':'2'}", HashMapToJson.hashMapToJson(map));
	}
}
