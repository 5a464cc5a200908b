// Stand-in for the host platform's com.intellij.history.LocalHistoryAction.
package com.intellij.history;

/** A named group of changes in the local history, ended by finish. */
public interface LocalHistoryAction {
  LocalHistoryAction NULL = () -> { };

  void finish();
}
