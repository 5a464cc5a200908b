// Stand-in for the host platform's com.intellij.openapi.components.ComponentManager.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

/** The application or a project: holds services, created on first use. */
public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(Class<T> serviceClass);

  default <T> T getComponent(Class<T> componentClass) {
    return getService(componentClass);
  }

  boolean isDisposed();

  MessageBus getMessageBus();

  /**
   * Unlike the platform, this creates the service.
   */
  default <T> T getServiceIfCreated(Class<T> serviceClass) {
    return getService(serviceClass);
  }
}
