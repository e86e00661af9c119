/*
 * Exposes native Wechat login and share to page JavaScript. Each method turns a call into a
 * WechatEvent posted on the event bus for the activity. postMessage parses a JSON request. For a
 * login with a site callback URL, it saves that URL in the "App" preferences before posting,
 * because the login completion reads it back.
 */
package com.obrarex.jiqing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.obrarex.jiqing.ui.MainActivity;

import org.json.JSONObject;

/**
 * js控制类
 */
public class JavascriptController {
	private Context mContext;
	public JavascriptController(Context context) {
		mContext = context;
	}
	
	@JavascriptInterface
	public void wechatLogin(){
		Log.d("asuka", "wechatLogin!!!!");
		EventBusUtils.post(new WechatEvent(WechatEvent.ACT_LOGIN));
	}
	
	@JavascriptInterface
	public void wechatShare(String title, String content, String url, String imgUrl){
		Log.d("asuka", "wechatShare!!!! title:" + title + " content:" + content + " url:" + url + " imgUrl:" + imgUrl);
		EventBusUtils.post(new WechatEvent(new ShareBean(title, content, url, imgUrl)));
	}

	@JavascriptInterface
	public void postMessage(String json){
		Log.d("Log1111", json);
		try {
			JSONObject api = new JSONObject(json);
			// A missing key makes getString throw, and the empty catch then drops the request, so
			// nothing is saved or posted.
			String functionName = api.getString("functionName");
			if (functionName.equals("wechatLogin") && MainActivity.isSiteUrl(api.getString("url"))) {//回调url只能是本站的
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("App", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("url", api.getString("url"));
				editor.commit();
				EventBusUtils.post(new WechatEvent(WechatEvent.ACT_LOGIN));
			}
		}catch (Exception e) {
		}
	}
}
