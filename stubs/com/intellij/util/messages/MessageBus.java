// Stand-in for the host platform's com.intellij.util.messages.MessageBus.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers messages on the calling thread: a publisher hands each call to every handler subscribed to
 * the topic on this bus, and then on the child buses (or the parent bus), as the topic says.
 */
public class MessageBus implements Disposable {
  private final MessageBus myParent;
  private final List<MessageBus> myChildren = new CopyOnWriteArrayList<>();
  private final Map<Topic<?>, List<Object>> myHandlers = new ConcurrentHashMap<>();
  private final Map<Topic<?>, Object> myPublishers = new ConcurrentHashMap<>();
  private volatile boolean myDisposed;

  public MessageBus(MessageBus parent) {
    myParent = parent;
    if (parent != null) parent.myChildren.add(this);
  }

  public MessageBus getParent() {
    return myParent;
  }

  public MessageBusConnection connect() {
    return new MessageBusConnection(this);
  }

  public MessageBusConnection connect(Disposable parentDisposable) {
    MessageBusConnection connection = connect();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  <L> void addHandler(Topic<L> topic, L handler) {
    myHandlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
  }

  void removeHandler(Topic<?> topic, Object handler) {
    List<Object> handlers = myHandlers.get(topic);
    if (handlers != null) handlers.remove(handler);
  }

  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(Topic<L> topic) {
    return (L)myPublishers.computeIfAbsent(topic, t -> Proxy.newProxyInstance(
      topic.getListenerClass().getClassLoader(), new Class<?>[]{topic.getListenerClass()},
      (proxy, method, args) -> {
        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
        deliver(topic, method, args);
        return null;
      }));
  }

  private void deliver(Topic<?> topic, Method method, Object[] args) throws Throwable {
    if (myDisposed) return;
    // A handler's exception stops delivery here, so later handlers miss the call; the platform's
    // bus still calls them and rethrows afterwards.
    for (Object handler : targets(topic)) {
      try {
        method.setAccessible(true);
        method.invoke(handler, args);
      }
      catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
  }

  private List<Object> targets(Topic<?> topic) {
    List<Object> result = new ArrayList<>();
    List<Object> own = myHandlers.get(topic);
    if (own != null) result.addAll(own);
    if (topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_CHILDREN) {
      for (MessageBus child : myChildren) result.addAll(child.targets(topic));
    }
    else if (topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_PARENT && myParent != null) {
      List<Object> parent = myParent.myHandlers.get(topic);
      if (parent != null) result.addAll(parent);
    }
    return result;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    if (myParent != null) myParent.myChildren.remove(this);
    myHandlers.clear();
  }
}
