// Stand-in for the host platform's com.intellij.util.messages.MessageBusConnection.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.List;

/** A set of subscriptions on one bus, dropped together on disconnect. */
public class MessageBusConnection implements Disposable {
  private final MessageBus myBus;
  private final List<Object[]> mySubscriptions = new ArrayList<>();

  MessageBusConnection(MessageBus bus) {
    myBus = bus;
  }

  public <L> void subscribe(Topic<L> topic, L handler) {
    synchronized (mySubscriptions) {
      mySubscriptions.add(new Object[]{topic, handler});
    }
    myBus.addHandler(topic, handler);
  }

  public void disconnect() {
    synchronized (mySubscriptions) {
      for (Object[] subscription : mySubscriptions) myBus.removeHandler((Topic<?>)subscription[0], subscription[1]);
      mySubscriptions.clear();
    }
  }

  @Override
  public void dispose() {
    disconnect();
  }
}
