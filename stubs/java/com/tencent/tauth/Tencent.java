// Plain stand-in for the QQ SDK entry point (com.tencent.tauth.Tencent): the app only declares
// fields of this type.
package com.tencent.tauth;

public class Tencent {
}
