/*
 * Customizes the ShareSDK authorization page by hiding the ShareSDK logo once the page is created.
 */
package com.ixvalia.yueme.Global.adapters;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ThridLoginUIAdapter extends AuthorizeAdapter{
	@Override
	public void onCreate() {
		 //隐藏分享到的平台显示的ShareSDK的Logo 
		hideShareSDKLogo();
	}
}
