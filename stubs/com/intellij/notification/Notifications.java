// Stand-in for the host platform's com.intellij.notification.Notifications.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Hears notifications; {@link Bus} delivers them. */
public interface Notifications {
  void notify(Notification notification);

  /** Delivers notifications: the stand-in host prints each to standard output and keeps it in a log. */
  final class Bus {
    private static final List<Notification> ourLog = Collections.synchronizedList(new ArrayList<>());

    private Bus() {
    }

    public static void notify(Notification notification) {
      notify(notification, null);
    }

    /**
     * Prints the notification and keeps it in the log, ignoring the project. The platform instead
     * publishes it on the project's or application's message bus for display.
     */
    public static void notify(Notification notification, Project project) {
      ourLog.add(notification);
      NotificationGroup group = NotificationGroup.findRegisteredGroup(notification.getGroupId());
      String where = group != null && group.getToolWindowId() != null ? " (" + group.getToolWindowId() + ")" : "";
      System.out.println("[notification] " + notification + where);
    }

  }
}
