// Stand-in for ShareSDK's OnekeyShare: show hands the share to Android's share sheet, as Platform.share does.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
	private final Platform.ShareParams mParams = new Platform.ShareParams();
	private String mTitleUrl;
	private boolean mSilent;
	private boolean mDialogMode;
	private boolean mSSODisabled;

	public void setTitle(String title) {
		mParams.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		mTitleUrl = titleUrl;
	}

	public void setText(String text) {
		mParams.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		mParams.setImageUrl(imageUrl);
	}

	public void setUrl(String url) {
		mParams.setUrl(url);
	}

	public void setSilent(boolean silent) {
		mSilent = silent;
	}

	public void setDialogMode() {
		mDialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		mSSODisabled = true;
	}

	public void show(Context context) {
		mParams.open(context);
	}
}
