package org.jetbrains.plugins.ruby.wizard;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.Nullable;

/**
 * What the pages of the new project wizard share while the user switches between project kinds: the chosen SDK
 * and the project's location.
 */
public class RubyProjectSharedSettings {
  /**
   * Both fields stay null until a wizard page sets them; clear() puts them back to null.
   */
  @Nullable public Sdk sdk;
  @Nullable public String projectLocation;

  /**
   * Forgets the choices, for a new run of the wizard.
   */
  public void clear() {
    sdk = null;
    projectLocation = null;
  }
}
