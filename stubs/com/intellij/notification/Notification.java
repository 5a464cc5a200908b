// Stand-in for the host platform's com.intellij.notification.Notification.
package com.intellij.notification;

public class Notification {
}
