// Stand-in for the host platform's com.intellij.notification.Notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/** A message to the user in a group, with a title, an HTML text, a type, link listener and actions. */
public class Notification {
  /** The notification whose action runs, in the action's data context. */
  public static final DataKey<Notification> KEY = DataKey.create("Notification");

  private final String myGroupId;
  private String myTitle;
  private String myContent;
  private final NotificationType myType;
  private NotificationListener myListener;
  private final List<AnAction> myActions = new ArrayList<>();
  private final List<Runnable> myWhenExpired = new ArrayList<>();
  private Icon myIcon;
  private String mySubtitle;
  private boolean myImportant;
  private boolean myExpired;

  public Notification(String groupId, String title, String content, NotificationType type) {
    this(groupId, title, content, type, null);
  }

  public Notification(String groupId, String title, String content, NotificationType type, NotificationListener listener) {
    myGroupId = groupId;
    myTitle = title == null ? "" : title;
    myContent = content == null ? "" : content;
    myType = type;
    myListener = listener;
  }

  public Notification(String groupId, Icon icon, String title, String subtitle, String content, NotificationType type,
                      NotificationListener listener) {
    this(groupId, title, content, type, listener);
    myIcon = icon;
    mySubtitle = subtitle;
  }

  /** The notification an action of it runs for. */
  public static Notification get(AnActionEvent e) {
    return e.getRequiredData(KEY);
  }

  public String getGroupId() { return myGroupId; }
  public String getTitle() { return myTitle; }
  public Notification setTitle(String title) { myTitle = title == null ? "" : title; return this; }
  public Notification setSubtitle(String subtitle) { mySubtitle = subtitle; return this; }
  public String getContent() { return myContent; }
  public Notification setContent(String content) { myContent = content == null ? "" : content; return this; }
  public NotificationType getType() { return myType; }
  public Icon getIcon() { return myIcon; }
  public Notification setIcon(Icon icon) { myIcon = icon; return this; }
  public Notification setListener(NotificationListener listener) { myListener = listener; return this; }
  public Notification setImportant(boolean important) { myImportant = important; return this; }

  public Notification addAction(AnAction action) {
    myActions.add(action);
    return this;
  }

  public List<AnAction> getActions() {
    return myActions;
  }

  public Notification whenExpired(Runnable whenExpired) {
    myWhenExpired.add(whenExpired);
    return this;
  }

  public boolean isExpired() {
    return myExpired;
  }

  /**
   * Only sets the flag and runs the whenExpired callbacks; the platform's expire also hides the
   * notification's balloon if one is showing.
   */
  public void expire() {
    if (myExpired) return;
    myExpired = true;
    for (Runnable runnable : myWhenExpired) runnable.run();
  }

  public void notify(Project project) {
    Notifications.Bus.notify(this, project);
  }

  @Override
  public String toString() {
    return myType + " [" + myGroupId + "] " + (myTitle.isEmpty() ? "" : myTitle + ": ") + myContent;
  }
}
