// Plain stand-in for the RongCloud push message (io.rong.notification.PushNotificationMessage):
// the app only receives it in its push listener.
package io.rong.notification;

public class PushNotificationMessage {
}
