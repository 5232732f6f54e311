// Plain stand-in for the Umeng social share controller (com.umeng.socialize.controller.UMSocialService):
// it keeps the share content it is given and its share board is a plain dialog showing that
// content; nothing is sent to any platform.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private String title;
    private String targetUrl;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /** The share board: title, text and link of the content, and a button to close it. */
    public void openShare(Activity activity, boolean forceSso) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(shareContent + "\n" + targetUrl)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
