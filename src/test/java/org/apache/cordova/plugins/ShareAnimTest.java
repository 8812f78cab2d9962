/*
 * Drives the ShareAnim plugin the way the JavaScript bridge does, through PluginManager.exec, and
 * reads back the encoded reply from the web view's message queue. The ShareSDK stubs stand in for
 * the platforms: a share starts an Android send intent, and a sign-in succeeds only for the
 * account a test set with setTestAccount.
 */
package org.apache.cordova.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.eltanor.babycomic.MainActivity;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Share, social login and unknown actions: calls as the JavaScript bridge makes them, through Cordova's PluginManager. */
@RunWith(RobolectricTestRunner.class)
public class ShareAnimTest {
	private CordovaWebView appView;
	private NativeToJsMessageQueue queue;

	@Before
	public void setUp() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		appView = ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();
		// The queue is private to CordovaWebViewImpl, so it is read by reflection; a renamed field
		// makes getDeclaredField throw and every test fail in setUp.
		Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
		field.setAccessible(true);
		queue = (NativeToJsMessageQueue) field.get(appView);
		queue.setBridgeMode(0);
	}

	/** What JavaScript receives for one call. */
	private String exec(String action, JSONArray args) {
		appView.getPluginManager().exec("ShareAnim", action, "cb1", args.toString());
		// Each encoded reply starts with its length, then S or F, a keep-callback digit and the
		// status ordinal, so "F07" is INVALID_ACTION, "F08" JSON_EXCEPTION, "F09" ERROR and "S11"
		// OK with the callback kept; string payloads carry an s prefix.
		return queue.popAndEncode(false);
	}

	@Test
	public void shareOpensOneShareSheetPerElement() throws Exception {
		JSONObject full = new JSONObject().put("title", "Tom").put("urlImage", "http://x/t.png")
				.put("desc", "A cat").put("link", "http://x/tom");
		JSONObject noLink = new JSONObject().put("title", "Jerry").put("urlImage", "u").put("desc", "d");

		// The one missing a key opens no share and reports the error.
		assertTrue(exec("Share", new JSONArray().put(full.toString()).put(noLink.toString()))
				.contains("F09 cb1 sNo value for link"));
		// The first element's share starts the only intent; the missing link stops just the second
		// element, whose JSONException message becomes the error.
		Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("Tom", first.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("A cat\nhttp://x/tom\nhttp://x/t.png", first.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// An element that is not JSON fails parsing and gives JSON_EXCEPTION.
		assertTrue(exec("Share", new JSONArray().put("not json")).contains("F08 cb1"));
	}

	@Test
	public void loginSendsTheProfileAndKeepsTheCallback() throws Exception {
		// Each row holds the action, the platform name, then the platform's own keys for the
		// display name and avatar URL, which the plugin must map to name and headImg.
		String[][] cases = {
				{ "WeichatAuth", Wechat.NAME, "nickname", "headimgurl" },
				{ "QQAuth", QQ.NAME, "nickname", "figureurl_qq_1" },
				{ "WeiboAuth", SinaWeibo.NAME, "name", "profile_image_url" } };
		for (String[] c : cases) {
			HashMap<String, Object> fields = new HashMap<String, Object>();
			fields.put(c[2], "Ann " + c[1]);
			fields.put(c[3], "http://img/" + c[1]);
			ShareSDK.getPlatform(c[1]).setTestAccount("id-" + c[1], fields);

			String sent = exec(c[0], new JSONArray());
			assertTrue(sent, sent.contains("S11 cb1 "));
			// The profile is the JSON payload after the header, so parsing starts at the first
			// brace.
			JSONObject profile = new JSONObject(sent.substring(sent.indexOf('{')));
			assertEquals("id-" + c[1], profile.getString("openID"));
			assertEquals("Ann " + c[1], profile.getString("name"));
			assertEquals("http://img/" + c[1], profile.getString("headImg"));
		}
	}

	@Test
	public void loginRemovesTheStoredAccountAndReportsErrors() throws Exception {
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("nickname", "Ann");
		fields.put("headimgurl", "h");
		wechat.setTestAccount("id1", fields);
		exec("WeichatAuth", new JSONArray());
		assertTrue(wechat.isValid());

		wechat.setTestAccount(null, null);
		assertTrue(exec("WeichatAuth", new JSONArray()).contains("F09 cb1 sno account to sign in"));
		// The failed sign-in stores no id, so false here shows that the id from the first login
		// was removed during this call.
		assertFalse(wechat.isValid());
		// The log line appears only after the main looper runs the posted work.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("ShareAnim").stream().anyMatch(l -> l.msg.equals("handleMessage error")));
	}

	@Test
	public void unknownActionIsInvalid() throws Exception {
		// The length 23 counts "F07 cb1 sInvalid action": 3 + 1 + 3 + 1 + 15 characters.
		assertEquals("23 F07 cb1 sInvalid action", exec("Logout", new JSONArray()));
	}
}
