// Stand-in for the host platform's com.intellij.execution.ExecutionBundle.
package com.intellij.execution;

import com.intellij.AbstractBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Messages read from the properties file of the same name beside this stand-in.
 */
public final class ExecutionBundle {
  private static final AbstractBundle BUNDLE = new AbstractBundle("com.intellij.execution.ExecutionBundle");

  private ExecutionBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return BUNDLE.getMessage(key, params);
  }
}
