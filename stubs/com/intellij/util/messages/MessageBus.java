// Stand-in for the host platform's com.intellij.util.messages.MessageBus.
package com.intellij.util.messages;

public class MessageBus {
}
