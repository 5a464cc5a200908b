// Stand-in for the host platform's com.intellij.util.messages.Topic.
package com.intellij.util.messages;

public class Topic<T> {
}
