// Stand-in for the host platform's com.intellij.util.messages.MessageBusConnection.
package com.intellij.util.messages;

public class MessageBusConnection {
}
