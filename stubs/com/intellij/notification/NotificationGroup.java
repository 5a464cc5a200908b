// Stand-in for the host platform's com.intellij.notification.NotificationGroup.
package com.intellij.notification;

public class NotificationGroup {
}
