// Stand-in for the host platform's com.intellij.notification.NotificationListener.
package com.intellij.notification;

import javax.swing.event.HyperlinkEvent;

/** Hears the links clicked in a notification's text. */
public interface NotificationListener {
  void hyperlinkUpdate(Notification notification, HyperlinkEvent event);

  /** A listener that only hears activated links. */
  abstract class Adapter implements NotificationListener {
    @Override
    public final void hyperlinkUpdate(Notification notification, HyperlinkEvent event) {
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) hyperlinkActivated(notification, event);
    }

    protected abstract void hyperlinkActivated(Notification notification, HyperlinkEvent e);
  }
}
