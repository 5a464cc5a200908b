// Stand-in for the host platform's com.intellij.openapi.application.ApplicationBundle.
package com.intellij.openapi.application;

import com.intellij.AbstractBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Messages read from the properties file of the same name beside this stand-in.
 */
public final class ApplicationBundle {
  private static final AbstractBundle BUNDLE = new AbstractBundle("com.intellij.openapi.application.ApplicationBundle");

  private ApplicationBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return BUNDLE.getMessage(key, params);
  }
}
