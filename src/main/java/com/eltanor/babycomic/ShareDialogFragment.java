/*
 * Shows a row of share buttons, one for each supported platform in the sharing SDK's list, and
 * shares a web page to the platform the user taps. A caller builds the fragment with newInstance,
 * which parses the title, image URL, description and link into the fragment arguments.
 * onCreateView copies those arguments into fields that makeShare later reads, so the view must
 * exist before any click. Each button's click handler picks the platform by view id, starts the
 * share and closes the dialog. Platform results pass through the listener and sendMessage to the
 * handler callback, which shows a short toast.
 */
package com.eltanor.babycomic;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialogFragment extends DialogFragment {
	private static final String TAG = "qmlog";
	private String mTitle;
	private String mUrlImage;
	private String mDesc;
	private String mLink;

	/**
	 * Four distinct view ids given to the buttons. The click handler maps each id back to its
	 * platform name, so no two may be equal.
	 */
	private static final int SINAWEIBO_ID = 788537088;
	private static final int WECHAT_ID = 788537089;
	private static final int WECHATMOMENTS_ID = 788537090;
	private static final int WECHATFAVORITE_ID = 788537091;

	/**
	 * Static, so every instance shares it, and each newInstance call replaces it.
	 */
	private static CallbackContext mCallbackContext;
	
	/**
	 * Keys read from the share JSON, indexed by position: 0 is the title, 1 the image URL, 2 the
	 * description and 3 the link.
	 */
	private static final String[] sKeyWord = { "title", "urlImage", "desc", "link" };
	
	/**
	 * Codes that sendMessage puts in msg.what and the handler callback switches on.
	 */
	private static final int MSG_AUTH_CANCEL = 1;
	private static final int MSG_AUTH_ERROR= 2;
	private static final int MSG_AUTH_COMPLETE = 3;
	
	/**
	 * Expects the first array element to be a JSON string with title, urlImage, desc and link. The
	 * bundle keys are written only after all four are read. A missing key or a malformed string
	 * leaves the bundle empty, reports the error to the callback and closes the dialog.
	 */
	public static ShareDialogFragment newInstance(JSONArray jsonData, CallbackContext callbackContext) {
		mCallbackContext = callbackContext;
		ShareDialogFragment frag = new ShareDialogFragment();
		Bundle args = new Bundle();

		try {
			// Only the first array element is read; any later elements are ignored.
			String jsonString = jsonData.getString(0);
			JSONObject jsonObject = new JSONObject(jsonString);
			String title = jsonObject.getString(sKeyWord[0]);
			String urlImage = jsonObject.getString(sKeyWord[1]);
			String desc = jsonObject.getString(sKeyWord[2]);
			String link = jsonObject.getString(sKeyWord[3]);
			
			Log.v(TAG, String.format("newInstance title: %s imageUrl: %s desc: %s link: %s", title, urlImage, desc, link));
			
			args.putString("key_title", title);
			args.putString("key_urlImage", urlImage);
			args.putString("key_desc", desc);
			args.putString("key_link", link);
		} catch (JSONException e) {
			callbackContext.error(e.getMessage());
		}

		// Arguments are set even after a parse failure, so onCreateDialog receives the empty
		// bundle and can detect the failure.
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Both are set before super.onCreateDialog, which builds the dialog with the theme that
		// setStyle stores.
		this.setCancelable(true);
		this.setStyle(STYLE_NO_TITLE, R.style.VideoExitDialog);		
		// An empty bundle means newInstance did not get all four values.
		if (getArguments().isEmpty()) {
			dismiss();
		}
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Copied into fields because makeShare runs later, from a click handler, and reads these
		// values there.
		mTitle = getArguments().getString("key_title");
		mUrlImage = getArguments().getString("key_urlImage");
		mDesc = getArguments().getString("key_desc");
		mLink = getArguments().getString("key_link");		
		
		Log.v(TAG, String.format("onCreateView title: %s imageUrl: %s desc: %s link: %s", mTitle, mUrlImage, mDesc, mLink));
		// The buttons and their drawables use the application context, while the layout itself
		// uses the activity.
		Context context = getActivity().getApplicationContext();
		LinearLayout mainLayout = new LinearLayout(getActivity());
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// A button is added only for a platform whose name matches one of the four handled names,
		// and other platforms are skipped. The buttons therefore appear in the order of the SDK's
		// list.
		Platform[] pts = ShareSDK.getPlatformList();
		for (int i = 0; i < pts.length; i++) {
			String platName = pts[i].getName();
			if (platName.equals(SinaWeibo.NAME)) {
				addShareView(context, mainLayout, R.drawable.logo_sinaweibo, SINAWEIBO_ID);
			}
			else if (platName.equals(Wechat.NAME)) {
				addShareView(context, mainLayout, R.drawable.logo_wechat, WECHAT_ID);
			}
			else if (platName.equals(WechatMoments.NAME)) {
				addShareView(context, mainLayout, R.drawable.logo_wechatmoments, WECHATMOMENTS_ID);
			}
			else if (platName.equals(WechatFavorite.NAME)) {
				addShareView(context, mainLayout, R.drawable.logo_wechatfavorite, WECHATFAVORITE_ID);			
			}
		}

		return mainLayout;
	}

	/**
	 * Creates one button with the given icon and id and adds it to the row with weight 1, so all
	 * buttons get equal weight across the row.
	 */
	private void addShareView(Context context, LinearLayout layout, int 
			iconId, int buttonId) {
		ImageButton imageButton = new ImageButton(context);
		imageButton.setImageDrawable(context.getResources().getDrawable(iconId));
		imageButton.setId(buttonId);
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id set in addShareView selects the platform. An unknown id shares nothing,
				// but the dialog still closes below.
				switch (v.getId()) {
				case SINAWEIBO_ID:
					Log.v(TAG, "sina weibo click");
					makeShare(SinaWeibo.NAME);
					break;
					
				case WECHAT_ID:
					Log.v(TAG, "sina wechat click");
					makeShare(Wechat.NAME);
					break;
					
				case WECHATMOMENTS_ID:
					Log.v(TAG, "sina wechatmoments click");
					makeShare(WechatMoments.NAME);
					break;
					
				case WECHATFAVORITE_ID:
					Log.v(TAG, "sina wechatfavorite click");
					makeShare(WechatFavorite.NAME);
					break;
					
				default:
					break;
				}
				
				dismiss();
			}
		});
		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1);
		layout.addView(imageButton, llparams);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	/**
	 * Each callback maps to one message code and goes through sendMessage, which forwards only
	 * some actions.
	 */
	private PlatformActionListener listener = new PlatformActionListener() {
	
		@Override
		public void onError(Platform plat, int action, Throwable t) {
			Log.v(TAG, "onError");
			sendMessage(action, MSG_AUTH_ERROR);
			
			t.printStackTrace();
		}
	
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			Log.v(TAG, "onComplete action: " + action);
			sendMessage(action, MSG_AUTH_COMPLETE);
		}
	
		@Override
		public void onCancel(Platform plat, int action) {
			Log.v(TAG, "onCancel");
			sendMessage(action, MSG_AUTH_CANCEL);
		}
	};
	
	/**
	 * Builds web-page share parameters from the fields filled in onCreateView. The listener is
	 * attached before share() so that this share's results reach it.
	 */
	private void makeShare(String platType) {
		Log.v(TAG, "makeShare platType: " + platType);
		
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(mTitle);
		sp.setText(mDesc);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(mLink);
		sp.setImageUrl(mUrlImage);
		
		Platform plat = ShareSDK.getPlatform(platType);
		plat.setPlatformActionListener(listener); 
		plat.share(sp);
	}
	
	private void sendMessage(int action, int event) {
		// only user info results are forwarded to the UI handler
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = event;
			UIHandler.sendMessage(msg, mHandlerCallback);
		}
	}
	
	/**
	 * Runs through the UI handler and shows a short toast for each of the three codes; any other
	 * code shows nothing. It always returns false.
	 */
	private Handler.Callback mHandlerCallback = new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			Context context = getActivity().getApplicationContext();
			switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				Toast.makeText(context, "cancel", Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();				
			}
			break;
			case MSG_AUTH_COMPLETE: {
				Toast.makeText(context, "complete", Toast.LENGTH_SHORT).show();
			}
			break;
			}
			return false;
		}
	};	
}
