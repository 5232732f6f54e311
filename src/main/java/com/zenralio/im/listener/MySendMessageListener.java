package com.zenralio.im.listener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

/**
 * Sent messages pass through unchanged.
 */
public class MySendMessageListener implements RongIM.OnSendMessageListener {
    @Override
    public Message onSend(Message message) {
        // Returning the message lets it be sent as it is.
        return message;
    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        // Returning false leaves the sent message to the SDK default handling.
        return false;
    }
}
