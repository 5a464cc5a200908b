// Stand-in for the host platform's com.intellij.notification.NotificationType.
package com.intellij.notification;

/** How serious a notification is. */
public enum NotificationType {
  INFORMATION, WARNING, ERROR, IDE_UPDATE
}
