// Stand-in for ShareSDK's entry point (a sign-in and share service that no registry here serves).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	public static Platform getPlatform(Context context, String name) {
		return Wechat.NAME.equals(name) ? new Wechat() : null;
	}
}
