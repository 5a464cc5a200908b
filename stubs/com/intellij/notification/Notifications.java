// Stand-in for the host platform's com.intellij.notification.Notifications.
package com.intellij.notification;

public class Notifications {
}
