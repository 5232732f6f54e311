// Plain stand-in for the Umeng share configuration (com.umeng.socialize.bean.SocializeConfig):
// no platform sign-in (SSO) is set up, so there is no handler for any request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
