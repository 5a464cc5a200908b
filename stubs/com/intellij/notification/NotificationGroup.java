// Stand-in for the host platform's com.intellij.notification.NotificationGroup.
package com.intellij.notification;

import com.intellij.openapi.ui.MessageType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A named kind of notification, shown in a balloon, over a tool window, or only in the log. */
public final class NotificationGroup {
  private static final Map<String, NotificationGroup> ourRegisteredGroups = new ConcurrentHashMap<>();

  /** Where a group's notifications show. */
  public enum DisplayType { BALLOON, STICKY_BALLOON, TOOL_WINDOW, NONE }

  private final String myDisplayId;
  private final DisplayType myDisplayType;
  private final boolean myLogByDefault;
  private final String myToolWindowId;

  public NotificationGroup(String displayId, DisplayType displayType, boolean logByDefault) {
    this(displayId, displayType, logByDefault, null);
  }

  public NotificationGroup(String displayId, DisplayType displayType, boolean logByDefault, String toolWindowId) {
    myDisplayId = displayId;
    myDisplayType = displayType;
    myLogByDefault = logByDefault;
    myToolWindowId = toolWindowId;
    ourRegisteredGroups.put(displayId, this);
  }

  public static NotificationGroup balloonGroup(String displayId) {
    return new NotificationGroup(displayId, DisplayType.BALLOON, true);
  }

  public static NotificationGroup logOnlyGroup(String displayId) {
    return new NotificationGroup(displayId, DisplayType.NONE, true);
  }

  public static NotificationGroup toolWindowGroup(String displayId, String toolWindowId) {
    return toolWindowGroup(displayId, toolWindowId, true);
  }

  public static NotificationGroup toolWindowGroup(String displayId, String toolWindowId, boolean logByDefault) {
    return new NotificationGroup(displayId, DisplayType.TOOL_WINDOW, logByDefault, toolWindowId);
  }

  public static NotificationGroup findRegisteredGroup(String displayId) {
    return displayId == null ? null : ourRegisteredGroups.get(displayId);
  }

  public String getDisplayId() { return myDisplayId; }
  public String getToolWindowId() { return myToolWindowId; }

  public Notification createNotification(String content, NotificationType type) {
    return createNotification("", content, type, null);
  }

  public Notification createNotification(String content, MessageType type) {
    NotificationType notificationType = type == MessageType.ERROR ? NotificationType.ERROR
                                        : type == MessageType.WARNING ? NotificationType.WARNING : NotificationType.INFORMATION;
    return createNotification(content, notificationType);
  }

  public Notification createNotification(String title, String content, NotificationType type, NotificationListener listener) {
    return new Notification(myDisplayId, title, content, type, listener);
  }

  public Notification createNotification(String title, String content, NotificationType type) {
    return createNotification(title, content, type, null);
  }
}
