// Stand-in for the host platform's com.intellij.util.messages.Topic.
package com.intellij.util.messages;

/** A named channel on a message bus; its listeners implement one interface. */
public class Topic<L> {
  public enum BroadcastDirection {TO_CHILDREN, NONE, TO_PARENT}

  private final String myDisplayName;
  private final Class<L> myListenerClass;
  private final BroadcastDirection myDirection;

  public Topic(String displayName, Class<L> listenerClass) {
    this(displayName, listenerClass, BroadcastDirection.TO_CHILDREN);
  }

  public Topic(String displayName, Class<L> listenerClass, BroadcastDirection direction) {
    myDisplayName = displayName;
    myListenerClass = listenerClass;
    myDirection = direction;
  }

  public Topic(Class<L> listenerClass) {
    this(listenerClass.getSimpleName(), listenerClass);
  }

  public Topic(Class<L> listenerClass, BroadcastDirection direction) {
    this(listenerClass.getSimpleName(), listenerClass, direction);
  }

  public static <L> Topic<L> create(String displayName, Class<L> listenerClass) {
    return new Topic<>(displayName, listenerClass);
  }

  public static <L> Topic<L> create(String displayName, Class<L> listenerClass, BroadcastDirection direction) {
    return new Topic<>(displayName, listenerClass, direction);
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public Class<L> getListenerClass() {
    return myListenerClass;
  }

  public BroadcastDirection getBroadcastDirection() {
    return myDirection;
  }

  @Override
  public String toString() {
    return myDisplayName;
  }
}
