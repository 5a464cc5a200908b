package org.jetbrains.plugins.ruby.version.management.rvm;

import org.jetbrains.annotations.NotNull;

/**
 * Whether RVM is used for an SDK, and where RVM is installed.
 */
public interface RvmSettings {
  boolean isRvmSupportEnabled();

  /**
   * Declared non-null whether or not RVM support is enabled.
   */
  @NotNull
  String getRvmHomePath();
}
