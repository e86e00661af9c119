// Stand-in for ShareSDK's Platform (a sign-in service). There is no WeChat client on this machine, so
// showUser answers onError, unless a test has handed in a signed-in user's profile (onComplete) or a cancel.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
	/** The signed-in user's profile; set by tests only. */
	public static HashMap<String, Object> user;
	/** Whether the user cancels the sign-in; set by tests only. */
	public static boolean cancel;

	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		if (listener == null) {
			return;
		}
		if (cancel) {
			listener.onCancel(this, 0);
		} else if (user != null) {
			listener.onComplete(this, 0, new HashMap<String, Object>(user));
		} else {
			listener.onError(this, 0, new IllegalStateException("no WeChat client"));
		}
	}
}
