// Stand-in for the host platform's com.intellij.util.EventDispatcher.
package com.intellij.util;

public class EventDispatcher<T> {
}
