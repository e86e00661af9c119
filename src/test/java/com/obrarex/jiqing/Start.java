/*
 * Runs MainActivity through its full setup lifecycle, drains queued main-looper work, and prints
 * the WebView's last URL and extra headers. It asserts nothing, so it fails only if startup
 * throws.
 */
package com.obrarex.jiqing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.obrarex.jiqing.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: Robolectric, as the Android host, starts MainActivity as Android does and prints what its WebView loads.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks queued on the main looper during setup, so that a load posted rather than
		// made at once is already recorded before it is printed.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
		System.out.println(webView.getLastLoadedUrl() + " " + webView.getLastAdditionalHttpHeaders());
	}
}
