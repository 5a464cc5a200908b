// Stand-in for the host platform's com.intellij.notification.NotificationType.
package com.intellij.notification;

public class NotificationType {
}
