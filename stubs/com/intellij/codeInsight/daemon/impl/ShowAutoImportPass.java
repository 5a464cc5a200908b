// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.ShowAutoImportPass.
package com.intellij.codeInsight.daemon.impl;

/** The auto-import hint's text. */
public class ShowAutoImportPass {
  /**
   * The shortcut is fixed here; the platform's hint shows the keymap's shortcut for showing
   * intention actions.
   */
  public static String getMessage(boolean multiple, String name) {
    return (multiple ? name + "? (multiple choices...)" : name + "?") + " Alt+Enter";
  }
}
