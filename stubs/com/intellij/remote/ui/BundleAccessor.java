// Stand-in for the host platform's com.intellij.remote.ui.BundleAccessor.
package com.intellij.remote.ui;

/** Gives the texts of a remote interpreter dialog from a message bundle. */
public interface BundleAccessor {
  String message(String key, Object... params);

  String messageOrNull(String key, Object... params);
}
