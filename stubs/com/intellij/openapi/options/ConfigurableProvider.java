// Stand-in for the host platform's com.intellij.openapi.options.ConfigurableProvider.
package com.intellij.openapi.options;

/** Creates a settings page, when the page can be shown. */
public abstract class ConfigurableProvider {
  public abstract Configurable createConfigurable();

  public boolean canCreateConfigurable() {
    return true;
  }
}
