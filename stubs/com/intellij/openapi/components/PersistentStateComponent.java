// Stand-in for the host platform's com.intellij.openapi.components.PersistentStateComponent.
package com.intellij.openapi.components;

/** A component whose state the host saves and gives back; the stand-in keeps it in the component itself. */
public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);

  default void noStateLoaded() {
  }

  default void initializeComponent() {
  }
}
