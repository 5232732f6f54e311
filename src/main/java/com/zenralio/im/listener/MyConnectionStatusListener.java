/*
 * Connection-state callback for the RongIM client that names the states of interest but currently
 * takes no action on any of them.
 */
package com.zenralio.im.listener;

import io.rong.imlib.RongIMClient;

public class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        // Each listed case only breaks, and statuses not listed match nothing.
        switch (connectionStatus) {
            case CONNECTED://连接成功。
            break;
            case DISCONNECTED://断开连接。
            break;
            case CONNECTING://连接中。
            break;
            case NETWORK_UNAVAILABLE://网络不可用。
            break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
            break;
        }
    }
}
