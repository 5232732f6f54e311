package cn.velvofen.app.util;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

/**
 * Shares a detail page (activity, guide or footprint) through the Umeng share service.
 */
public class ShareUtils {

	/**
	 * Called when a sharing screen is created. The share platforms (QQ, WeChat) would be
	 * registered here; the share service in use has none to register.
	 */
	public static void init(Activity activity) {
	}

	/**
	 * Hands the page's link, title and text to the share service and opens its share board.
	 */
	public static void share(String url, String title, String text, Activity activity,
			UMSocialService controller) {
		controller.setShareContent(text);
		controller.setTitle(title);
		controller.setTargetUrl(url);
		controller.openShare(activity, false);
	}
}
