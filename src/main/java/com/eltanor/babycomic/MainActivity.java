/*
 * Starts the Cordova web view at its launch URL, then initializes the sharing SDK and gives both
 * WeChat platforms one settings map with BypassApproval set to false.
 */
package com.eltanor.babycomic;

import android.os.Bundle;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.loadUrl(launchUrl);

		ShareSDK.initSDK(this);
		HashMap<String,Object> devInfo = new HashMap<String,Object>();
		devInfo.put("BypassApproval",false);
		ShareSDK.setPlatformDevInfo(Wechat.NAME, devInfo); 
		ShareSDK.setPlatformDevInfo(WechatMoments.NAME, devInfo); 
	}   
}
