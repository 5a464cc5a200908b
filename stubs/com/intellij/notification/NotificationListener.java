// Stand-in for the host platform's com.intellij.notification.NotificationListener.
package com.intellij.notification;

public interface NotificationListener {
}
