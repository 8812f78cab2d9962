// Stand-in for ShareSDK's OnekeyShare: show hands the share to Android's share sheet, as Platform.share does.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
	private final Platform.ShareParams mParams = new Platform.ShareParams();

	public void setTitle(String title) {
		mParams.setTitle(title);
	}

	// The title link, silent mode, dialog mode and SSO have no place in Android's share sheet.
	public void setTitleUrl(String titleUrl) {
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
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void show(Context context) {
		mParams.open(context);
	}
}
