/*
 * Empty subclass that inherits all WeChat callback handling from WXCallbackActivity.
 */
package cn.velvofen.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
