/*
 * Gets and sets the version requirement of the gem that runs a configuration.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import org.jetbrains.annotations.Nullable;

public interface RGemRunnerBasedParams {
  @Nullable
  String getRunnerGemVersion();

  void setRunnerGemVersion(@Nullable String versionRequirement);
}
