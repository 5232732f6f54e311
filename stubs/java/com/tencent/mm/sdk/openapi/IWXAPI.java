// Plain stand-in for the WeChat SDK API (com.tencent.mm.sdk.openapi.IWXAPI): the app only
// declares fields of this type.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
