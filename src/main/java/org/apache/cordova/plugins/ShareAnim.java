/*
 * A Cordova plugin that handles four JavaScript actions. Share opens the one-key share dialog once
 * for each JSON string in the arguments. The three auth actions log in to WeChat, Weibo or QQ and
 * request the user's profile. execute saves the callback in a field that the platform listener
 * uses later, so each call replaces the callback that earlier requests report to. A completed
 * profile request returns openID, name and headImg as a kept OK result. Unknown actions return
 * false.
 */
package org.apache.cordova.plugins;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareAnim extends CordovaPlugin {
	// event def
	private static final String EVENT_SHARE = "Share";
	/**
	 * Action names that JavaScript passes to execute; each auth action selects the platform given
	 * to authLogin.
	 */
	private static final String EVENT_WEICHAT_AUTH = "WeichatAuth";
	private static final String EVENT_WEIBO_AUTH = "WeiboAuth";
	private static final String EVENT_QQ_AUTH = "QQAuth";
		
	// share check def
	private static final String[] sKeyWord = { "title", "urlImage", "desc", "link" };

	// callback
	private CallbackContext mCallbackContext;
	
	private static final String TAG = "ShareAnim";
	/**
	 * Codes that sendMessage puts in msg.what for the handler callback.
	 */
	private static final int MSG_AUTH_CANCEL = 1;
	private static final int MSG_AUTH_ERROR= 2;
	private static final int MSG_AUTH_COMPLETE = 3;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Overwritten on every call, so a pending login result goes to whichever callback was
		// stored last.
		mCallbackContext = callbackContext;
		boolean rlt = true;
		Context context = cordova.getActivity().getApplicationContext();
		Log.v(TAG, action);
		if (action.equals(EVENT_SHARE)) {
			// Each argument must be a JSON string. One that is not valid JSON throws out of
			// execute and stops the loop, and no dialog is shown for later arguments.
			int length = args.length();
			for (int i = 0; i < length; i++) {
				Log.v(TAG, "json data: " + args.getString(i));
				String jsonData = args.getString(i);
				JSONObject jsonObject = new JSONObject(jsonData);	
				showShare(context, jsonObject);			
			}
		}
		else if (action.equals(EVENT_WEICHAT_AUTH)) {
			authLogin(context, Wechat.NAME);
		}
		else if (action.equals(EVENT_WEIBO_AUTH)) {
			authLogin(context, SinaWeibo.NAME);
		}
		else if (action.equals(EVENT_QQ_AUTH)) {
			authLogin(context, QQ.NAME);
		}
		else {
			// Returning false tells Cordova that the action is not handled.
			rlt = false;
		}

		return rlt;
	}
	
	private void showShare(Context context, JSONObject jsonObject) {
		Log.v(TAG, "showShare");
		OnekeyShare oks = new OnekeyShare();
		
		// The setters run only after all four keys are read. A missing key is reported to
		// JavaScript, and no dialog is shown.
		try {
			String title = jsonObject.getString(sKeyWord[0]);
			String urlImage = jsonObject.getString(sKeyWord[1]);
			String desc = jsonObject.getString(sKeyWord[2]);
			String link = jsonObject.getString(sKeyWord[3]);
			
			oks.setTitle(title);
			// The link serves both as the title's URL and as the shared page URL.
			oks.setTitleUrl(link);
			oks.setText(desc);
			oks.setImageUrl(urlImage);
			oks.setUrl(link);

		} catch (JSONException e) {
			mCallbackContext.error(e.getMessage());
			return;
		}
		oks.setSilent(false);
		oks.setDialogMode();

		oks.disableSSOWhenAuthorize();

		//启动分享
		oks.show(context);
	}
	
	/**
	 * If the platform already holds a valid account with a user id, that account is removed first,
	 * with the listener cleared so the removal cannot reach it. Each auth action thus starts a
	 * fresh login. Always returns true.
	 */
	private boolean authLogin(Context context, String platName) {
		Platform plat = ShareSDK.getPlatform(context, platName);
		Log.v(TAG, "authLogin: " + plat.getName());
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (userId != null) {
				Log.v(TAG, "authLogin, userId; " + userId + " name: " + plat.getName());
				plat.setPlatformActionListener(null);
				plat.removeAccount(true);
			}
		}

		plat.setPlatformActionListener(listener);
		// SSO is turned off, then showUser requests the profile, and the result comes back through
		// the listener.
		plat.SSOSetting(false);
		plat.showUser(null);
		
		return true;
	}
	
	private PlatformActionListener listener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform plat, int action, Throwable t) {
			Log.v(TAG, "onError");
			sendMessage(action, MSG_AUTH_ERROR);
			// Unlike sendMessage, this callback is not filtered by action code, so any error
			// reaches JavaScript.
			mCallbackContext.error(t.getMessage());
			
			t.printStackTrace();
		}
	
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			Log.v(TAG, "onComplete id: " + platform.getDb().getUserId() + " name: " + platform.getName());
			
			// These stay null if the platform name matches none of the three branches below.
			String openid = null;
			String nickname = null;
			String headimgurl = null;
			
			// get the user info
			if (platform.getName().equals(Wechat.NAME)) {
				openid = platform.getDb().getUserId();
				nickname = res.get("nickname").toString();
				headimgurl = res.get("headimgurl").toString();
			}
			else if (platform.getName().equals(QQ.NAME)) {
				openid = platform.getDb().getUserId();
				nickname = res.get("nickname").toString();
				headimgurl = res.get("figureurl_qq_1").toString();
			}
			else if (platform.getName().equals(SinaWeibo.NAME)) {
				openid = platform.getDb().getUserId();
				nickname = res.get("name").toString();
				headimgurl = res.get("profile_image_url").toString();				
			}
			
			// openID, name and headImg are the keys that JavaScript receives.
			Map<String, String> data = new HashMap<String, String>();
			data.put("openID", openid);
			data.put("name", nickname);
			data.put("headImg", headimgurl);
			JSONObject jsonData = new JSONObject(data);
			Log.v(TAG, "onComplete jsonString: " + jsonData.toString());
			
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonData);
			// Keeping the callback open lets later results for the same request still use it.
			pluginResult.setKeepCallback(true);
			// A completed login sends OK. Errors and cancels send an error.
			mCallbackContext.sendPluginResult(pluginResult);
			
			sendMessage(action, MSG_AUTH_COMPLETE);
		}
	
		@Override
		public void onCancel(Platform plat, int action) {
			Log.v(TAG, "onCancel");
			sendMessage(action, MSG_AUTH_CANCEL);
			mCallbackContext.error("cancel");
		}
	};

	/**
	 * This path only feeds the log. JavaScript is answered directly by the listener, whatever the
	 * action code.
	 */
	private void sendMessage(int action, int event) {
		// only user info results are forwarded to the UI handler
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = event;
			UIHandler.sendMessage(msg, mHandlerCallback);
		}
	}
	
	/**
	 * Logs the outcome through the UI handler and always returns false.
	 */
	private Handler.Callback mHandlerCallback = new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			String authMsg = "handleMessage";
			switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				Log.v(TAG, authMsg + " cancel");				
			}
				break;
			case MSG_AUTH_ERROR: {
				Log.v(TAG, authMsg + " error");
			}
			break;
			case MSG_AUTH_COMPLETE: {
				Log.v(TAG, authMsg + " complete");			
			}
			break;
			}
			return false;
		}
	};
}
