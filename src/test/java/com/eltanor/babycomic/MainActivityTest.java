/*
 * Robolectric tests of MainActivity's start and of ShareDialogFragment. Each test gets a freshly
 * resumed activity. The dialog tests open the fragment through showDialog, which passes one JSON
 * string and records what the fragment reports in result. They then check the button row, the
 * share intent a tap starts, and the error path that closes the dialog.
 */
package com.eltanor.babycomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Collections;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.apache.cordova.plugins.ShareAnim;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, and the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains work posted while the activity started, so it has run before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startLoadsThePageWithThePluginAndShareSDK() {
		WebView webView = (WebView) activity.findViewById(100);
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		// The WebView implements CordovaWebViewEngine.EngineView, which leads back to the
		// CordovaWebView and its plugin manager.
		CordovaWebView appView = ((CordovaWebViewEngine.EngineView) webView).getCordovaWebView();
		assertTrue(appView.getPluginManager().getPlugin("ShareAnim") instanceof ShareAnim);
		assertEquals(5, ShareSDK.getPlatformList().length);
		// The developer info must equal this one-entry map exactly, so any other key set at start
		// fails the test.
		assertEquals(Collections.singletonMap("BypassApproval", false), ShareSDK.getPlatform(Wechat.NAME).getDevInfo());
		assertEquals(Collections.singletonMap("BypassApproval", false),
				ShareSDK.getPlatform(WechatMoments.NAME).getDevInfo());
	}

	/**
	 * Holds the last result the dialog sent; it is null until then, and fresh per test because
	 * JUnit makes a new instance each time.
	 */
	private final PluginResult[] result = new PluginResult[1];

	private ShareDialogFragment showDialog(String json) {
		// The callback has no web view and overrides sendPluginResult, so results land in result
		// instead of going to JavaScript.
		ShareDialogFragment dialog = ShareDialogFragment.newInstance(new JSONArray().put(json),
				new CallbackContext("cb1", null) {
					@Override
					public void sendPluginResult(PluginResult pluginResult) {
						result[0] = pluginResult;
					}
				});
		dialog.show(activity.getFragmentManager(), "share");
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void dialogSharesTheWebpageThroughTheTappedPlatform() throws Exception {
		ViewGroup row = (ViewGroup) showDialog(new JSONObject().put("title", "Tom").put("urlImage", "http://x/t.png")
				.put("desc", "A cat").put("link", "http://x/tom").toString()).getView();
		// Weibo, WeChat, Moments, Favorite in the platform list's order; none for QQ.
		assertEquals(4, row.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(788537088 + i, row.getChildAt(i).getId());
		}
		row.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("Tom", shared.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the description, link and image URL joined by newlines, as the ShareSDK
		// stub's ShareParams.open builds it.
		assertEquals("A cat\nhttp://x/tom\nhttp://x/t.png", shared.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(row.isAttachedToWindow());
	}

	@Test
	public void dialogMissingAKeyReportsTheErrorAndCloses() throws Exception {
		ShareDialogFragment dialog = showDialog(new JSONObject().put("title", "Tom").toString());
		// getStatus gives the status as an int, hence the ordinal; with only a title the fragment
		// reports ERROR, closes and starts no share.
		assertEquals(PluginResult.Status.ERROR.ordinal(), result[0].getStatus());
		assertFalse(dialog.isAdded());
		assertNull(dialog.getDialog());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
