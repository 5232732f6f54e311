// Plain stand-in for the Umeng platform sign-in handler (com.umeng.socialize.sso.UMSsoHandler):
// the type the app forwards sign-in results to; no sign-in is rebuilt.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
