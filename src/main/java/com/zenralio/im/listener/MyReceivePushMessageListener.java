package com.zenralio.im.listener;

import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

public class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {
    /**
     * 收到 push 的处理。
     *
     * @param pushNotificationMessage push 的消息。
     * @return 收到push消息是否处理完成，true 表示用户自己处理了收到消息的处理，false走融云默认处理方式。
     */
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
        // Returning false leaves every push to the SDK default handling. The message is not read
        // here.
        return false;
    }
}
