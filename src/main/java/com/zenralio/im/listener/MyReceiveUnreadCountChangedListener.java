/*
 * Unread-count callback for RongIM that ignores the new count it receives.
 */
package com.zenralio.im.listener;

import io.rong.imkit.RongIM;

public class MyReceiveUnreadCountChangedListener implements RongIM.OnReceiveUnreadCountChangedListener {
    /**
     * 收到未读消息数变化
     * @param count 新的未读消息数
     */
    @Override
    public void onMessageIncreased(int count) {}
}
