// Stand-in for ShareSDK (no registry serves it): the five platforms this app names, with no servers behind them.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {
	private static final Platform[] sPlatforms = { new SinaWeibo(), new Wechat(), new WechatMoments(),
			new WechatFavorite(), new QQ() };
	private static Context sContext;

	/**
	 * Unlike the library's initSDK, which sets up the SDK, this one only keeps the context that
	 * Platform.share opens its share sheet from.
	 */
	public static void initSDK(Context context) {
		sContext = context;
	}

	static Context getContext() {
		return sContext;
	}

	public static Platform[] getPlatformList() {
		return sPlatforms.clone();
	}

	public static Platform getPlatform(String name) {
		for (Platform platform : sPlatforms) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
		getPlatform(name).devInfo = devInfo;
	}
}
