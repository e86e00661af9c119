/*
 * Base activity that runs Wechat login and one-key share through ShareSDK and leaves login results
 * to a subclass. The platform listener only packs each outcome into a Message for mHandler.
 * mHandler then completes the login, toasts a cancel, or toasts the error text.
 */
package com.obrarex.jiqing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.obrarex.jiqing.R;
import com.obrarex.jiqing.ShareBean;

import java.util.HashMap;

public abstract class ThirdPartyLoginActivity extends Activity{
	private static final int MSG_AUTH_COMPLETE = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	
	/**
	 * Handler() binds to the looper of the thread that constructs it, and activity fields are
	 * built on the main thread, so the toasts and onLoginComplete run there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AUTH_COMPLETE:
				Log.d("asuka", "onComplete");
				Bundle b = msg.getData();
				//获得的user是hashmap
				HashMap dictionary = (HashMap) b.getSerializable("HashMap");
				onLoginComplete(dictionary);//处理结果
				break;
				
			case MSG_AUTH_CANCEL: 
				Toast.makeText(ThirdPartyLoginActivity.this, "登录取消", Toast.LENGTH_SHORT).show();
				break;
				
			case MSG_AUTH_ERROR: {
				Bundle bundle = msg.getData();
				Toast.makeText(ThirdPartyLoginActivity.this, bundle.getString("content"), Toast.LENGTH_SHORT).show();
			}
				break;
			default: 
				break;
			}
		}
	};
	
	protected abstract void onLoginComplete(HashMap dictionary);
	
	public void wechatLogin(){
		Log.d("asuka", "start wechatLogin");
		Platform wechat = ShareSDK.getPlatform(this,  Wechat.NAME);			//微信授权
		wechat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int result, HashMap<String, Object> dictionary) {
				//dictionary是key-value形式的用户信息
				Message msg = new Message();		
				msg.what = MSG_AUTH_COMPLETE;
				Bundle bundle = new Bundle();
				bundle.putSerializable("HashMap", dictionary);	
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onError(Platform platform, int result, Throwable t) {
				Message msg = new Message();
				msg.what = MSG_AUTH_ERROR;
				Bundle bundle = new Bundle();
				// The Throwable is dropped, so every error shows the same install hint.
				bundle.putString("content", "请确认手机已经安装最新版本微信客户端");
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onCancel(Platform platform, int result) {
				mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);//提示登录取消
			}
		});
		wechat.SSOSetting(true);
		// showUser(null) asks for the authorizing user's info, and the results arrive in the
		// listener set above.
		wechat.showUser(null);
	}
	
	public void share(ShareBean bean){
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(bean.title);
		oks.setText(bean.content);
		// The image is set only when imgUrl is non-empty; title, text and url are passed as given.
		if(!TextUtils.isEmpty(bean.imgUrl)){
			oks.setImageUrl(bean.imgUrl);
		}
		oks.setUrl(bean.url);
		
		oks.setSite(getString(R.string.app_name));
		// The share link doubles as the site URL, with the app name as the site label.
		oks.setSiteUrl(bean.url);

		oks.show(this);
	}
}
