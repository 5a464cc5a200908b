// Stand-in for the host platform's com.intellij.util.ui.update.Activatable.
package com.intellij.util.ui.update;

/** Told when a component is shown and hidden. */
public interface Activatable {
  default void showNotify() {
  }

  default void hideNotify() {
  }

  class Adapter implements Activatable {
  }
}
