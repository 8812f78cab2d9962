// Stand-in for ShareSDK's Platform. Shares go to Android's own share sheet; showUser signs in only the account
// that a test gave with setTestAccount, as no sign-in server is here.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private final String mName;
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;
	private String mAccountId;
	private HashMap<String, Object> mAccountFields;
	HashMap<String, Object> devInfo;

	protected Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public HashMap<String, Object> getDevInfo() {
		return devInfo;
	}

	public boolean isValid() {
		return mDb.getUserId() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	// With no sign-in app here, there is no SSO to turn off.
	public void SSOSetting(boolean disabled) {
	}

	/** Only tests call this: the account that showUser signs in. */
	public void setTestAccount(String userId, HashMap<String, Object> fields) {
		mAccountId = userId;
		mAccountFields = fields;
	}

	public void showUser(String account) {
		if (mAccountId == null) {
			if (mListener != null) {
				mListener.onError(this, ACTION_USER_INFOR, new Throwable("no account to sign in on " + mName));
			}
			return;
		}
		mDb.userId = mAccountId;
		if (mListener != null) {
			mListener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(mAccountFields));
		}
	}

	public void removeAccount(boolean removeCookie) {
		mDb.userId = null;
	}

	public void share(ShareParams params) {
		params.open(ShareSDK.getContext());
		if (mListener != null) {
			mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		private String mTitle;
		private String mText;
		private String mUrl;
		private String mImageUrl;

		public void setTitle(String title) {
			mTitle = title;
		}

		public void setText(String text) {
			mText = text;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public void setImageUrl(String imageUrl) {
			mImageUrl = imageUrl;
		}

		// Android's share sheet takes every share as text.
		public void setShareType(int shareType) {
		}

		/** Hands the share to Android's share sheet; fields never set are left out. */
		public void open(Context context) {
			Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (mTitle != null) {
				intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
			}
			StringBuilder body = new StringBuilder();
			for (String part : new String[] { mText, mUrl, mImageUrl }) {
				if (part != null) {
					body.append(body.length() > 0 ? "\n" : "").append(part);
				}
			}
			if (body.length() > 0) {
				intent.putExtra(Intent.EXTRA_TEXT, body.toString());
			}
			context.startActivity(intent);
		}
	}
}
