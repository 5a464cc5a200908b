// Stand-in for the host platform's com.intellij.ui.AnActionButtonRunnable.
package com.intellij.ui;

/** What a toolbar button of a decorated component does. */
public interface AnActionButtonRunnable {
  void run(AnActionButton button);
}
