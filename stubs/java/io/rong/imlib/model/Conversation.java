// Plain stand-in for the RongCloud IMLib conversation model (io.rong.imlib.model.Conversation):
// only the conversation types the app names.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, CHATROOM
    }
}
