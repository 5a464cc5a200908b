// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.CucumberBundle.
package org.jetbrains.plugins.cucumber;

import com.intellij.AbstractBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Messages read from the properties file of the same name beside this stand-in.
 */
public final class CucumberBundle {
  private static final AbstractBundle BUNDLE = new AbstractBundle("org.jetbrains.plugins.cucumber.CucumberBundle");

  private CucumberBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return BUNDLE.getMessage(key, params);
  }
}
