// Stand-in for the host platform's com.intellij.openapi.actionSystem.DataContext.
package com.intellij.openapi.actionSystem;

/** Answers data ids (see {@link DataKey}) for the place where an action runs. */
public interface DataContext {
  DataContext EMPTY_CONTEXT = dataId -> null;

  Object getData(String dataId);

  default <T> T getData(DataKey<T> key) {
    return key.getData(this);
  }
}
