// Stand-in for the host platform's com.intellij.idea.ActionsBundle.
package com.intellij.idea;

import com.intellij.AbstractBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Messages read from the properties file of the same name beside this stand-in.
 */
public final class ActionsBundle {
  private static final AbstractBundle BUNDLE = new AbstractBundle("com.intellij.idea.ActionsBundle");

  private ActionsBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return BUNDLE.getMessage(key, params);
  }
}
