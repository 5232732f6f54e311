// Plain stand-in for the RongCloud IMLib message model (io.rong.imlib.model.Message): the app
// only passes it through its listeners.
package io.rong.imlib.model;

public class Message {
}
